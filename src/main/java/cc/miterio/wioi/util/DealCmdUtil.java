/*
 * Handles binary replies from devices. Each method pulls a device uid as a hex string from a fixed
 * region of the reply buffer, updates the shared in-memory status maps in DeviceStatusManage or a
 * DAO, and then calls the listeners registered in CmdListenerManage. The status values stored here
 * are the ones DeviceIconAndStatusUtil reads to choose icons and labels, so the codes written
 * (such as 2 for offline) must match that mapping. A device reported back online is queued on
 * StartWifidevice rather than stored.
 */
package cc.miterio.wioi.util;

import android.content.Context;
import android.content.Intent;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.core.ProgressData;
import cc.miterio.wioi.core.StartWifidevice;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.dao.DeviceStatusDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DealCmdUtil {
	/**
	 * Listeners are notified only when ProgressData.progressQuery returns a device, and they
	 * always receive status 0 rather than a value read from the reply.
	 */
	public static void dealQGcmd(byte[] buf, Context context) { // 查询设备回复

		String uid = (StringUtil.bytesToHexString(buf, 7, 12)).trim();// 获取uid

		WifiDevices device = ProgressData.progressQuery(context, buf);// 处理用户设备列表
		if (device != null) {
			List<ICmdListener.QGListener> qgListeners = CmdListenerManage.getQGlister();
			if (qgListeners == null || qgListeners.size() <= 0)
				return;
			for (ICmdListener.QGListener expandamle : qgListeners) {
				expandamle.onQueryDevice(uid, 0);
			}
		}
	}

	/**
	 * The uid's stored status is sampled before and after progressLogin so that listeners fire
	 * only when login changed it. For example, null then 1 notifies, and 1 then 1 does not. A
	 * progressLogin result of -1, or no stored status afterwards, skips notification.
	 */
	public static void dealCLcmd(byte[] buf, Context context) { // 登陆设备回复
		String uid = (StringUtil.bytesToHexString(buf, 6, 12)).trim();// 获取uid
		Integer status1 = DeviceStatusManage.getDeviceStatus().get(uid);
		int loginresult = ProgressData.progressLogin(context, buf);
		Integer status2 = DeviceStatusManage.getDeviceStatus().get(uid);
		if (loginresult != -1 && status2 != null) {
			// intValue() is compared because == on two Integer objects compares references, which
			// can differ even when the numbers are equal.
			if (status1 == null || status1.intValue() != status2.intValue()) {// 状态有改变就集体执行通知
				List<ICmdListener.CLListener> clListeners = CmdListenerManage.getCllister();
				if (clListeners == null || clListeners.size() <= 0)
					return;
				for (ICmdListener.CLListener expandamle : clListeners) {
					expandamle.onLoginDevice(uid, 0);
				}
			}
		}
	}

	/**
	 * Only "dc" and "sf" replies update status, and a status read is also sent as flag 2 (extras
	 * uid, status) on testdevice_action. For any other CMD, listeners still get uid "" and -1 for
	 * both statuses.
	 */
	public static void dealSocketStatuscmd(byte[] buf, Context context, WifiDevicesDao outletDao) { // socket状态改变回复

		String uid = "", socketModel = "";
		int status = -1;
		int lightStatus = -1;
		// The command code selects the branch: "dc" and "sf" are parsed, and any other code falls
		// straight through to the listener loop.
		String CMD = StringUtil.bytesToString(buf, 2, 4);
		if (CMD.equals("dc")) {
			try {
				uid = (StringUtil.bytesToHexString(buf, 6, 12)).trim();
				// The model is looked up by uid for the current user. A null or empty model means
				// the device is unknown, so nothing is stored and status stays -1.
				if (outletDao.queryModelByUid(uid,
						MicroSmartApplication.getInstance().getU_id()) != null
						&& !"".equals(outletDao.queryModelByUid(uid,
								MicroSmartApplication.getInstance().getU_id()))) {
					// Only the first three characters of the trimmed model identify the family. A
					// shorter model throws here, and the catch below leaves status at -1, so no
					// broadcast is sent.
					socketModel = outletDao.queryModelByUid(uid,
							MicroSmartApplication.getInstance().getU_id())
							.trim().substring(0, 3);
					if(socketModel==null||"".equals(socketModel)){
						return ;
					}
					Map<String, Integer> m1 = DeviceStatusManage.getDeviceStatus();
					Map<String, Integer> m2 = DeviceStatusManage.getNightStatus();
					socketModel = socketModel.substring(0,3);
					if ("OLT".equalsIgnoreCase(socketModel)) {
						// & 0xFF turns the signed byte into 0..255, so a byte of -1 is read as 255
						// rather than -1.
						status = buf[23] & 0xFF;
						m1.put(uid, status);

						lightStatus = buf[24] & 0xFF;
						m2.put(uid, lightStatus);
					}
				}
			} catch (Exception e) {
			}
		} else if (CMD.equals("sf")) { 
			// This branch has no try/catch, so exceptions thrown by the lookups or by substring
			// propagate to the caller.
			uid = (StringUtil.bytesToHexString(buf, 6, 12)).trim();

			if (outletDao.queryModelByUid(uid,
					MicroSmartApplication.getInstance().getU_id()) != null
					&& !"".equalsIgnoreCase(outletDao.queryModelByUid(uid,
							MicroSmartApplication.getInstance().getU_id()))) {
				socketModel = outletDao.queryModelByUid(uid,
						MicroSmartApplication.getInstance().getU_id()).trim();
			} else {
				// These early returns also skip the listener loop, unlike the "dc" branch, which
				// always reaches it.
				return;
			}
			if(socketModel==null||"".equals(socketModel)){
				return ;
			}
			Map<String, Integer> m1 = DeviceStatusManage.getDeviceStatus();
			Map<String, Integer> m2 = DeviceStatusManage.getNightStatus();
			socketModel = socketModel.substring(0,3);
			// In "sf" replies the status byte sits one position earlier than in "dc" replies. It
			// is read for every model, so a non-OLT device still triggers the broadcast even
			// though neither map is updated.
			status = buf[22] & 0xFF;
			if ("OLT".equalsIgnoreCase(socketModel)) {

				lightStatus = buf[23] & 0xFF;
				m1.put(uid, status);
				m2.put(uid, lightStatus);
			}
		}
		// A broadcast needs both a parsed uid and a parsed status. A "dc" reply for a non-OLT
		// model therefore sends nothing, but listeners still get its uid.
		if (uid.length() > 0 && status != -1) {
			Intent intent = new Intent(Constant.testdevice_action);
			intent.putExtra("flag", 2);
			intent.putExtra("uid", uid);
			intent.putExtra("status", status);
			BroadcastUtil.sendBroadcast(context, intent);
		}
		List<ICmdListener.SocketStatusChangeListener> socketStatusListeners = CmdListenerManage.getSocketChangelister();
		if (socketStatusListeners == null || socketStatusListeners.size() <= 0)
			return;
		for (ICmdListener.SocketStatusChangeListener expandamle : socketStatusListeners) {
			expandamle.onSocketStatusChange(uid, status, lightStatus);
		}
	}

	/**
	 * Byte 24 selects the reply kind: 1 carries timer data and 2 carries favourite and playback
	 * data, and each is written through DeviceStatusDao. Listeners then receive the raw buffer and
	 * this kind for any value. Any exception, such as a buffer that is too short, is printed and
	 * skips the listeners.
	 */
	public static void dealYunduoDfcmd(byte[] buf, Context context) { // 云多定时回复
		try {
			if(buf != null){
				DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
				String uid = StringUtil.bytesToHexString(buf, 6, 12).trim();
				int status = buf[24] & 0xFF; 
				// 1、定时回复
				if(status==1){
					String cluSters = StringUtil.bytesToHexString(buf, 25, 2).trim();
					int commandIdentifierField = buf[27] & 0xFF;
					// The six payload bytes are joined as signed decimals with commas. For
					// example, bytes 1, -2, 0, 0, 0, 5 give "1,-2,0,0,0,5" after the trailing
					// comma is removed.
					byte[] playloadArr = new byte[6];
					System.arraycopy(buf, 28, playloadArr, 0, 6);
					String playload = "";
					for (int k = 0; k < 6; k++) {
						playload += playloadArr[k] + ",";
					}
					if (!"".equals(playload)) {
						playload = playload.substring(0,
								playload.length() - 1);
					}
					int second = StringUtil.byte2Int2(buf, 34);
					deviceStatusDao.updYunDuoStatus(MicroSmartApplication.getInstance().getU_id(), uid, cluSters, commandIdentifierField, playload, second);
				}
				// 2、收藏回复
				if(status==2){
					int volume = StringUtil.byte2Int2(buf, 25);
					int currentType = buf[27] & 0xFF;
					int currentOrder = buf[28] & 0xFF;
					int cycleMode = buf[29] & 0xFF;
					int linkType = buf[30] & 0xFF;
					int linkLength = StringUtil.byte2Int2(buf, 31);
					// The bounds check keeps the name copy starting at byte 33 inside buf. For a
					// 40-byte buffer the length may be at most 7; larger or negative lengths
					// return without updating or notifying.
					if (linkLength < 0 || linkLength > buf.length - 33) {
						return;
					}
					byte[] ringNameBuf = new byte[linkLength];
					for (int i = 0; i < ringNameBuf.length; i++) {
						ringNameBuf[i] = buf[i+33];
					}
					String ringName = StringUtil.bytesToUtf8String(ringNameBuf).trim();
					deviceStatusDao.updYunDuoStatus(MicroSmartApplication.getInstance().getU_id(), uid, volume, currentType, currentOrder, cycleMode, linkType, ringName);
				}
				List<ICmdListener.YunduoDfChangeListener> yunduoDfChangeListeners = CmdListenerManage.getYunduoDfChangeListener();
				if (yunduoDfChangeListeners == null || yunduoDfChangeListeners.size() <= 0)
					return;
				for (ICmdListener.YunduoDfChangeListener expandamle : yunduoDfChangeListeners) {
					expandamle.onYunduoDfChangeListener(uid,buf,status);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Byte 18 of the reply is the network state, and it is acted on only for uids the current user
	 * owns. A value of 0 stores status 2 (offline) and notifies the DN listeners. A value of 1
	 * hands the device to StartWifidevice as a one-element list without notifying anyone. Other
	 * values are ignored.
	 */
	public static void dealDNcmd(byte[] buf, Context context) { // 设备断网回复

		String rUid = StringUtil.bytesToHexString(buf, 6, 12).trim();// 获取uid
		int status = buf[18] & 0xFF;
		if (status == 0) {// 代表断网
			WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
			WifiDevices wifiDevice = wifiDevicesDao.queryOutletByUid(rUid,
					MicroSmartApplication.getInstance().getU_id());
			if (wifiDevice != null) {
				Map<String, Integer> m1 = DeviceStatusManage.getDeviceStatus();
				m1.put(rUid, 2);
				List<ICmdListener.DNListener> dnListener = CmdListenerManage.getDnlister();
				if (dnListener == null || dnListener.size() <= 0)
					return;
				for (ICmdListener.DNListener expandamle : dnListener) {
					expandamle.onDeviceNetStatus(rUid, status);
				}
			}
		} else if (status == 1) {
			WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
			WifiDevices wifiDevice = wifiDevicesDao.queryOutletByUid(rUid,
					MicroSmartApplication.getInstance().getU_id());
			List<WifiDevices> needConnDevices = new ArrayList<WifiDevices>();
			if (wifiDevice != null) {
				needConnDevices.add(wifiDevice);
				StartWifidevice.getInstance().addFirstDevice(needConnDevices);// 讲此设备放到队列中，有空闲线程去处理
			}
		}

	}

}
