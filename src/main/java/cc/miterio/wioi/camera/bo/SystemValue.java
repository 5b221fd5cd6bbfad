/*
 * Holds the current device's name, password, id, video channel state and a tag in static fields,
 * shared process-wide, that start null.
 */
package cc.miterio.wioi.camera.bo;

/**
 * 系统的状态对象，用来保存当前摄像机的设备信息和视频状态
 */
public class SystemValue {
	
	public static String deviceName = null;                 //设备名。
	
	public static String devicePass = null;                 //设备密码。
	
	public static String deviceId = null;                   //设备id。
	
	public static Boolean deviceStatus = null;              //视频通道当前的状态
	
	public static String Tag = null;
}
