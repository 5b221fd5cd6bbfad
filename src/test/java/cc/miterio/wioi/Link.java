package cc.miterio.wioi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.wioi.activity.WioiBasedFragmentActivity;
import cc.miterio.wioi.addmusic.FTP;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DeviceStatusKeep;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.mina.MinaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the device link in a test: Robolectric records startService but creates no service, so
 * this creates MinaService from the intent the app started it with, on a free local port, with the devices'
 * port, the Yunduo's FTP port and the broadcast address pointed at the stand-in devices on 127.0.0.1 and no server. {@link #end}
 * destroys it, waits for the link's worker threads and forgets its singletons, listener lists and status
 * maps, which would otherwise outlive the test (Robolectric keeps static state from test to test).
 */
public final class Link {
	private static final String TCP_HOST = MinaService.tcpHost;
	private static final int FTP_PORT = FTP.PORT;

	private Link() {
	}

	public static ServiceController<MinaService> host(Intent started, Devices devices) throws Exception {
		DatagramSocket free = new DatagramSocket(0);
		MinaService.udpPort = free.getLocalPort();
		free.close();
		MinaService.devicePort = devices.port();
		MinaService.broadcastAddress = InetAddress.getLoopbackAddress().getHostAddress();
		MinaService.tcpHost = null;
		FTP.PORT = devices.ftp.port();
		return Robolectric.buildService(MinaService.class, started).create().startCommand(0, 1);
	}

	/** Gives the screens' bindService(BridgeService) a created BridgeService, as Android would; Robolectric binds none. */
	public static void bridge() {
		Application app = RuntimeEnvironment.getApplication();
		BridgeService bridge = Robolectric.buildService(BridgeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				bridge.onBind(new Intent(app, BridgeService.class)));
	}

	/**
	 * Follows the start from LoadActivity as Android would: the bridge bound, the splash's time passed and the
	 * gesture lock that opens over home taken (none set: it closes); the home screen's intent.
	 */
	public static Intent toHome(Activity load) {
		bridge();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		shadowOf(load).getNextStartedActivity();
		return Views.next(load, WioiBasedFragmentActivity.class);
	}

	public static void end(ServiceController<MinaService> service) throws Exception {
		if (service != null) {
			service.destroy();
		}
		DeviceStatusKeep keep = DeviceStatusKeep.getInstance();
		if (keep != null) {
			set(keep, "flag", false);
			set(keep, "mHandler", null);
			set(null, DeviceStatusKeep.class, "instance", null);
		}
		Field queue = DeviceStatusKeep.class.getDeclaredField("needConnDevices");
		queue.setAccessible(true);
		((List<?>) queue.get(null)).clear();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Reconnect-") || t.getName().equals("StartWifidevice")) {
				t.join(10000);
			}
		}
		set(null, LocalBroadcastManager.class, "mInstance", null);
		CmdListenerManage.getCllister().clear();
		CmdListenerManage.getQGlister().clear();
		CmdListenerManage.getDnlister().clear();
		CmdListenerManage.getNetChangeListener().clear();
		CmdListenerManage.getDataUpdateListener().clear();
		CmdListenerManage.getSocketChangelister().clear();
		CmdListenerManage.getYunduoDfChangeListener().clear();
		CmdListenerManage.getReListener().clear();
		CmdListenerManage.getRtFinishListener().clear();
		DeviceStatusManage.getDeviceStatus().clear();
		DeviceStatusManage.getNightStatus().clear();
		MinaService.outletUidToIpMap.clear();
		MinaService.tcpHost = TCP_HOST;
		FTP.PORT = FTP_PORT;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		set(target, target.getClass(), name, value);
	}

	private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
