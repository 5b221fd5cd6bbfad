package cc.miterio.wioi.constants;

/**
 * 定义设备的开关状态值
 * 
 */
public class DeviceStatusVal {

	/**
	 * Codes run 0 to 6 without gaps. Only 0 and 1 describe the switch position itself.
	 */
	public static final int DEVICE_CLOSE = 0;// 设备关闭
	public static final int DEVICE_OPEN = 1;// 设备打开
	public static final int DEVICE_OFFLINE = 2;// 设备离线
	public static final int DEVICE_CONNECTING = 3;// 设备连接中
	public static final int DEVICE_CONNECTING_TIMEOUT = 4;// 设备连接超时
	public static final int DEVICE_UNBIND = 5;// 设备 不可用 隐藏
	public static final int DEVICE_STATUS_SNY = 6;// 设备状态同步

}
