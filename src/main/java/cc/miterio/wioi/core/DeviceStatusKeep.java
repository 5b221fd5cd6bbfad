/*
 * Reads status tables for queued Wi-Fi devices one at a time. createAndStart builds the sole
 * instance, which registers for read-finish callbacks and starts a polling thread; a second call
 * throws. The thread takes the queue head when not paused, sets isPause and posts to a handler
 * that removes the device and starts its read. onRtFinish for that uid calls connectNextDevice,
 * which reads the next head directly, or clears isPause when the queue empties.
 */
package cc.miterio.wioi.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStatusKeep implements ICmdListener.RtFinishListener {
	private String TAG = "StartWifidevice";
	private static DeviceStatusKeep instance;
	private MicroSmartApplication wa;
	private Context context;
	/**
	 * Static and copy-on-write, so iterators see a snapshot while other threads add or remove.
	 */
	private static List<WifiDevices> needConnDevices = new CopyOnWriteArrayList<WifiDevices>();
	private ReadTablesAction readTablesAction;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Volatile because the polling thread writes it while the handler and onRtFinish read it.
	 */
	private static volatile WifiDevices device;

	private DeviceStatusKeep(Context context) {
		this.context = context;
		wa = MicroSmartApplication.getInstance();
		readTablesAction = new ReadTablesAction(context);
		if (wifiDevicesDao == null) {
			wifiDevicesDao = new WifiDevicesDao(context);
		}
		CmdListenerManage.getInstance().addRtFinishListener(this);
		mThread = new Thread(new myRunnable());
		mThread.start();

	}

	public final synchronized static DeviceStatusKeep getInstance() {
		return instance;
	}

	public final static DeviceStatusKeep createAndStart(Context context) {

		if (instance != null) {
			throw new RuntimeException("Sip Core Manager already initialized!");
		}
		instance = new DeviceStatusKeep(context);
		return instance;
	}

	private boolean flag = true;
	private Thread mThread;
	private boolean isPause = false;

	// Polls the queue and hands the next device to the handler while no read is in progress
	private class myRunnable implements Runnable {

		@Override
		public void run() {
			try {
				while (flag) {
					synchronized (DeviceStatusKeep.this) {
						// wait releases the lock so addFirstDevice can run during the 500 ms
						// pause.
						if (needConnDevices.size() <= 0 || isPause) {
							mHandler.sendEmptyMessage(threadSleep);
							DeviceStatusKeep.this.wait(500);
						} else {
							isPause = true;
							device = needConnDevices.get(0);
							mHandler.sendEmptyMessage(doReadAction);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private int doReadAction = 12;
	private int threadSleep = 13;
	/**
	 * The no-argument Handler binds to the Looper of the thread calling createAndStart.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mHandler != null) {
				switch (msg.what) {
				case 12:
					synchronized (DeviceStatusKeep.this) {
						needConnDevices.remove(device);
						// Types 1 and 2 read table 4, type 3 reads tables 4 and 10, and other
						// types start no read.
						if ("1".equals(device.getType()) || "2".equals(device.getType())) {
							int[] tableNos = { 4 };
							readTablesAction.read(tableNos, device.getUid(), Constant.deviceStatusKeep_action);

						} else if ("3".equals(device.getType())) {
							int[] tableNos = { 4, 10 };
							readTablesAction.read(tableNos, device.getUid(), Constant.deviceStatusKeep_action);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Each device whose uid is not yet queued goes to the front, which reverses input order:
	 * adding [A, B] to an empty queue gives [B, A]. A non-empty queue is unpaused so the thread
	 * picks up the new head.
	 */
	public synchronized void addFirstDevice(List<WifiDevices> devices) {
		Iterator<WifiDevices> it = devices.iterator();
		while (it.hasNext()) {
			WifiDevices wifiDevice = it.next();
			// Local; unrelated to the field that keeps the thread looping.
			boolean flag = false;
			Iterator<WifiDevices> it2 = needConnDevices.iterator();
			while (it2.hasNext()) {
				WifiDevices temp = it2.next();
				if (wifiDevice.getUid().equals(temp.getUid())) {
					flag = true;
				}
			}
			if (!flag) {
				needConnDevices.add(0, wifiDevice);
			}
		}
		if (isPause) {
			if (needConnDevices.size() > 0) {
				isPause = false;
			}
		}
	}

	/**
	 * Removing the current device again changes nothing after the handler removed it; the next
	 * read starts on the caller's thread, not through the handler.
	 */
	private synchronized void connectNextDevice() {
		needConnDevices.remove(device);
		if (needConnDevices.size() == 0) {
			isPause = false;
		} else {
			isPause = true;
			device = needConnDevices.get(0);
			if ("1".equals(device.getType()) || "2".equals(device.getType())) {
				int[] tableNos = { 4 };
				readTablesAction.read(tableNos, device.getUid(), Constant.deviceStatusKeep_action);

			} else if ("3".equals(device.getType())) {
				int[] tableNos = { 4, 10 };
				readTablesAction.read(tableNos, device.getUid(), Constant.deviceStatusKeep_action);
			}

		}

	}

	private void nofifyDeviceStatus() {
		if (device != null) {
			List<ICmdListener.DataUpdateListener> list = CmdListenerManage.getDataUpdateListener();
			if (list != null && list.size() > 0) {
				Iterator<ICmdListener.DataUpdateListener> it = list.iterator();
				while (it.hasNext()) {
					ICmdListener.DataUpdateListener temp = it.next();
					temp.onDataUpdate(device.getUid(), 0);
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	@Override
	public void onRtFinish(String uid, int result) {
		if (device != null) {
			if (uid.equals(device.getUid())) {
				switch (result) {
				case 255:
					nofifyDeviceStatus();
					connectNextDevice();
					break;
				case 11:
					List<WifiDevices> devices = new ArrayList<WifiDevices>();
					devices.add(device);
					StartWifidevice.getInstance().addFirstDevice(devices);
					connectNextDevice();
					break;
				case 259:
					List<WifiDevices> devices11 = new ArrayList<WifiDevices>();
					devices11.add(device);
					StartWifidevice.getInstance().addFirstDevice(devices11);
					connectNextDevice();
					break;
				case 260:
					connectNextDevice();
					break;
				default:
					break;
				}

			}
		}

	}

}
