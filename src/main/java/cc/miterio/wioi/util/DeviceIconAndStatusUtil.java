/*
 * Maps a device's current status to drawable and string resource ids for display. Types "1", "2"
 * and "3" read DeviceStatusManage.getDeviceStatus() by device id, and types "01" to "04" read it
 * by IR id. Cameras ("002") read the application's state map. A missing entry counts as status 3.
 * -1 means no resource applies, so callers must check it before using the id.
 */
package cc.miterio.wioi.util;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.bo.DeviceItem;
import cc.miterio.wioi.core.DeviceStatusManage;

import java.util.Map;

public class DeviceIconAndStatusUtil {

	/**
	 * The device type must be non-null because equals is called on it, and an unrecognised type
	 * returns -1. For socket, light and appliance types, statuses 3 and 4 also return -1 through
	 * the empty branch.
	 */
	public static int getDeviceIcon(DeviceItem deviceItem) {
		int picId = -1;
		String deviceId = deviceItem.getDevice_id();
		String deviceType = deviceItem.getDevice_type();
		String irId = deviceItem.getIrId();
		if (deviceType.equals("1")) {// 手机wifi插座功能
			Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
			Integer integer = m.get(deviceId);
			int status = 3;
			if (integer != null) {
				status = integer;
			}
			if (status == 3 || status == 4) {

			} else {
				// Only type "1" distinguishes off from on: 0 gives off_all. Types "2" and "3" show
				// on_all for both 0 and 1.
				picId = getPicIdByOperatetype(status);
			}
		} else if (deviceType.equals("2")) {// 手机wifi智能灯功能

			Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
			Integer integer = m.get(deviceId);
			int status = 3;
			if (integer != null) {
				status = integer;
			}
			if (status == 3 || status == 4) {

			} else {
				switch (status) {
				case 0:// 关灯
					picId = R.drawable.on_all;
					break;
				case 1:// 开灯
					picId = R.drawable.on_all;
					break;
				case 2:// 离线
					picId = R.drawable.offline_all;
					break;
				}
			}
		} else if (deviceType.equals("3")) {// 手机杜尔wifi插座功能

			Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
			Integer integer = m.get(deviceId);
			int status = 3;
			if (integer != null) {
				status = integer;
			}
			if (status == 3 || status == 4) {

			} else {
				switch (status) {
				case 0:// 关灯
					picId = R.drawable.on_all;
					break;
				case 1:// 开灯
					picId = R.drawable.on_all;
					break;
				case 2:// 离线
					picId = R.drawable.offline_all;
					break;
				}
			}
		} else if (deviceType.equals("002")) {// 摄像头
			// The camera state map may be null. The status then stays 3, which shows off_all.
			Map<String, Integer> m = MicroSmartApplication.getInstance().getStatemap();
			int status = 3;
			if (m != null) {
				Integer integer = m.get(deviceId);

				if (integer != null) {
					status = integer;
				}
			}

			// Every camera code has an icon: codes 0 to 8 follow the cases below, and any other
			// code falls to offline_all.
			switch (status) {
			/** 连接未初始化 */
			case 0:
				picId = R.drawable.off_all;
				break;
			/** 正在初始化 */
			case 1:
				picId = R.drawable.on_all;
				break;
			/** 已经连接 */
			case 2:
				picId = R.drawable.on_all;
				break;
			/** 连接失败 */
			case 3:
				picId = R.drawable.off_all;
				break;
			/** 断开连接 */
			case 4:
				picId = R.drawable.off_all;
				break;
			/** UID无效 */
			case 5:
				picId = R.drawable.offline_all;
				break;
			/** 离线 */
			case 6:
				picId = R.drawable.offline_all;
				break;
			/** 连接超时 */
			case 7:
				picId = R.drawable.off_all;
				break;
			/** 密码错误 */
			case 8:
				picId = R.drawable.off_all;
				break;
			default:
				picId = R.drawable.offline_all;
			}
		} else if (deviceType.equals("01") || deviceType.equals("02") || deviceType.equals("03") || deviceType.equals("04")) {// 设备

			Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
			// Appliances are keyed by their IR id, not their device id. A null IR id simply finds
			// no entry and counts as 3, which yields -1.
			Integer integer = m.get(irId);
			int status = 3;
			if (integer != null) {
				status = integer;
			}
			if (status == 3 || status == 4) {

			} else {
				switch (status) {
				case 0:// 关灯
					picId = R.drawable.on_all;
					break;
				case 1:// 开灯
					// For appliances the mapping is inverted compared with the socket: status 0
					// shows on_all and status 1 shows off_all.
					picId = R.drawable.off_all;
					break;
				case 2:// 离线
					picId = R.drawable.offline_all;
					break;
				}
			}
		}
		return picId;
	}

	/** 显示状态 */
	public static int getPicIdByOperatetype(int status) {
		int picId = -1;
		switch (status) {
		case 0:// 关灯
			picId = R.drawable.off_all;
			break;
		case 1:// 开灯
			picId = R.drawable.on_all;
			break;
		case 2:// 离线
			picId = R.drawable.offline_all;
			break;
		case 3:// 连接中
			picId = R.drawable.off_all;
			break;
		case 4:// 连接超时
			picId = R.drawable.off_all;
			break;
		}
		return picId;
	}

	/**
	 * devicetype 类型 1.插座 2.灯 3.寰宇powerplug 002.网络监控 01.电视 02.空调 03.机顶盒
	 * 04.电视盒子
	 **/
	public static int getDeviceTopIcon(String devicetype, int icon_No, int status) {
		int picId = -1;
		if (devicetype.equals("1")) {// 手机wifi插座功能
			picId = R.drawable.socketmain2;
		} else if (devicetype.equals("2")) {
			picId = R.drawable.light;

		} else if (devicetype.equals("3")) {
			picId = R.drawable.cloud_main;
		} else if (devicetype.equals("002")) {

			picId = R.drawable.camera;
		} else if (devicetype.equals("01")) {
			picId = R.drawable.tv;

		} else if (devicetype.equals("02")) {

			picId = R.drawable.air_condition;

		} else if (devicetype.equals("03")) {
			picId = R.drawable.stb;

		} else if (devicetype.equals("04")) {
			picId = R.drawable.telecontrol;

		}
		return picId;
	}

	/** 获取名称下面的状态的id string */
	public static int getDeviceStatusString(DeviceItem deviceItem) {
		int picId = -1;
		String deviceType = deviceItem.getDevice_type();
		String deviceId = deviceItem.getDevice_id();
		if (deviceType.equals("002")) {
			Map<String, Integer> m1 = MicroSmartApplication.getInstance().getStatemap();
			int status = 3;
			if (m1 != null) {
				Integer integer = m1.get(deviceId);
				if (integer != null) {
					status = integer;
				}
			}
			/** 连接未初始化 */
			switch (status) {
			case 0:
				picId = R.string.status_connecting;
				break;
			/** 正在初始化 */
			case 1:
				picId = R.string.status_initialing;
				break;
			/** 已经连接 */
			case 2:
				picId = R.string.status_online;
				break;
			/** 连接失败 */
			case 3:
				picId = R.string.status_connect_failed;
				break;
			/** 断开连接 */
			case 4:
				picId = R.string.status_disconnect;
				break;
			/** UID无效 */
			case 5:
				picId = R.string.status_invalid_id;
				break;
			/** 离线 */
			case 6:
				picId = R.string.status_offline;
				break;
			/** 连接超时 */
			case 7:
				picId = R.string.status_connect_timeout;
				break;
			/** 密码错误 */
			case 8:
				picId = R.string.status_pwd_error;
				break;
			}
		} else if (deviceType.equals("1")) {
			Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
			Integer integer = m.get(deviceId);
			int status = 3;
			if (integer != null) {
				status = integer;
			}
			// Only sockets (type "1") report on or off. Types "2" and "3" and the appliances map
			// both 0 and 1 to status_online.
			switch (status) {
			case 0:
				picId = R.string.status_off;
				break;
			case 1:
				picId = R.string.status_on;
				break;
			case 2:
				picId = R.string.status_offline;
				break;
			case 3:
				picId = R.string.status_connecting;
				break;
			case 4:
				picId = R.string.status_connect_timeout;
				break;
			default:
				picId = R.string.status_offline;
				break;
			}
		} else if (deviceType.equals("2")) {
			Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
			Integer integer = m.get(deviceId);
			int status = 3;
			if (integer != null) {
				status = integer;
			}
			switch (status) {
			case 0:
				picId = R.string.status_online;
				break;
			case 1:
				picId = R.string.status_online;
				break;
			case 2:
				picId = R.string.status_offline;
				break;
			case 3:
				picId = R.string.status_connecting;
				break;
			case 4:
				picId = R.string.status_connect_timeout;
				break;
			default:
				picId = R.string.status_offline;
				break;
			}
		} else if (deviceType.equals("3")) {
			Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
			Integer integer = m.get(deviceId);
			int status = 3;
			if (integer != null) {
				status = integer;
			}
			switch (status) {
			case 0:
				picId = R.string.status_online;
				break;
			case 1:
				picId = R.string.status_online;
				break;
			case 2:
				picId = R.string.status_offline;
				break;
			case 3:
				picId = R.string.status_connecting;
				break;
			case 4:
				picId = R.string.status_connect_timeout;
				break;
			default:
				picId = R.string.status_offline;
				break;
			}
		} else {
			String irId = deviceItem.getIrId();
			// An appliance with no IR id is reported as unbound without checking the map. For
			// example, type "04" with irId "" gives status_unBind, while a set IR id missing from
			// the map gives status_connecting.
			if (irId == null || "".equals(irId)) {
				picId = R.string.status_unBind;
			} else {
				Map<String, Integer> m = DeviceStatusManage.getDeviceStatus();
				Integer integer = m.get(irId);
				int status = 3;
				if (integer != null) {
					status = integer;
				}
				switch (status) {
				case 0:
					picId = R.string.status_online;
					break;
				case 1:
					picId = R.string.status_online;
					break;
				case 2:
					picId = R.string.status_offline;
					break;
				case 3:
					picId = R.string.status_connecting;
					break;
				case 4:
					picId = R.string.status_connect_timeout;
					break;
				default:
					picId = R.string.status_offline;
					break;
				}
			}
		}
		return picId;
	}

}
