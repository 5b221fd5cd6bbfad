package cc.miterio.wioi.constants;

public class Table {
	/** 用于操作表的命令 */
	public static final int INSERT = 0; // 插入
	public static final int UPDATE = 1; // 修改
	public static final int DELETE = 2;// 删除
	
	/** 某一个表的版本信息 */
	public static final int VERSION = 1;

	/** 定时的类型定义 */
	/** sockettiming 表 */
	public static final int SOCKETTIMMING = 3; // 插座设备普通定时
	/** wifidevic 表 */
	public static final int WIFIDEVICE = 4; // WIFI公共设备
	/** irtimming 表 */
	public static final int IRTIMMING = 6; // 红外的定时
}
