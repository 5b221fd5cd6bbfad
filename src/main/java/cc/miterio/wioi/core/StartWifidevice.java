package cc.miterio.wioi.core;

import android.content.Context;

import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Singleton (created by MinaService) that logs queued devices in, one at a time, on its own
 * thread, through ReconnectAction.connectDevice (LAN first, then the server). A success leaves the
 * device's status in DeviceStatusManage (from the cl reply); a failure stores 2 (offline or
 * refused) or 4 (no answer). Either way the DataUpdateListeners are told (result 0 ok, 1 failed).
 */
public class StartWifidevice {
	private static final String TAG = "StartWifidevice";
	private static StartWifidevice instance;

	private final Context context;
	private final LinkedBlockingDeque<WifiDevices> queue = new LinkedBlockingDeque<WifiDevices>();
	private final ReconnectAction reconnectAction;
	private volatile boolean running = true;
	private Thread worker;

	private StartWifidevice(Context context) {
		this.context = context;
		this.reconnectAction = new ReconnectAction(context);
		worker = new Thread(new Runnable() {
			public void run() {
				loop();
			}
		}, TAG);
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized StartWifidevice getInstance() {
		return instance;
	}

	/** Creates and starts the singleton; returns the running one if it already exists. */
	public static synchronized StartWifidevice createAndStart(Context context) {
		if (instance == null) {
			instance = new StartWifidevice(context);
		}
		return instance;
	}

	/** Stops the worker; a later createAndStart makes a new one. */
	public void stop() {
		running = false;
		if (worker != null) {
			worker.interrupt();
		}
		synchronized (StartWifidevice.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Puts each device at the head of the queue unless its uid is already queued. */
	public synchronized void addFirstDevice(List<WifiDevices> devices) {
		if (devices == null) {
			return;
		}
		for (WifiDevices d : devices) {
			if (d == null || d.getUid() == null) {
				continue;
			}
			boolean queued = false;
			Iterator<WifiDevices> it = queue.iterator();
			while (it.hasNext()) {
				if (d.getUid().equals(it.next().getUid())) {
					queued = true;
					break;
				}
			}
			if (!queued) {
				queue.addFirst(d);
			}
		}
	}

	private void loop() {
		while (running) {
			WifiDevices device;
			try {
				device = queue.poll(500, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				break;
			}
			if (device == null) {
				continue;
			}
			String uid = device.getUid();
			int event;
			try {
				event = reconnectAction.connectDevice(device);
			} catch (Exception e) {
				LogUtil.e(TAG, "connect [" + uid + "] failed: " + e);
				event = ReconnectAction.RECONNECT_FAIL;
			}
			LogUtil.i(TAG, "[" + uid + "] login result " + event);
			if (event != ReconnectAction.RECONNECT_SUCCESS) {
				DeviceStatusManage.getDeviceStatus().put(uid, event == ReconnectAction.RECONNECT_OFFLINE ? 2 : 4);
			}
			for (ICmdListener.DataUpdateListener l : CmdListenerManage.getDataUpdateListener()) {
				try {
					l.onDataUpdate(uid, event == ReconnectAction.RECONNECT_SUCCESS ? 0 : 1);
				} catch (Exception e) {
					LogUtil.e(TAG, "DataUpdateListener failed: " + e);
				}
			}
		}
	}
}
