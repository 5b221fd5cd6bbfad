package cc.miterio.wioi.mina;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.core.CmdListenerManage;
import cc.miterio.wioi.core.DeviceStatusKeep;
import cc.miterio.wioi.core.ICmdListener;
import cc.miterio.wioi.core.StartWifidevice;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.LogUtil;
import cc.miterio.wioi.util.StringUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device link. It owns the UDP socket bound to {@link #udpPort}, on which ReceiveThread reads
 * every reply; it sends frames (see CmdUtil for the layout) to a device's LAN address on
 * {@link #devicePort}, as a broadcast to {@link #broadcastAddress}, or to the server
 * {@link #tcpHost} (model 2). It also starts DeviceStatusKeep and StartWifidevice, hands the user's
 * devices to DeviceStatusKeep at the start and every DelayTime.LSTIMEOUT_UDP_TIME (a device that no
 * longer answers goes on to StartWifidevice, which marks it as not reached), sends the "hb"
 * heartbeat, keeps the session id from its reply, tells NetChangeListeners about connectivity
 * changes and turns Yunduo "df" pushes into the flag 255 / event 267 broadcast the screens expect.
 *
 * Settings (system properties, read once; the static fields may also be set directly):
 * wioi.udpPort (10001), wioi.devicePort (10000), wioi.broadcastAddress (255.255.255.255),
 * wioi.tcpHost (the host of Constant.WEB), wioi.tcpPort (10002).
 */
public class MinaService extends Service implements ICmdListener.YunduoDfChangeListener {
	private static final String TAG = "MinaService";

	/** Local UDP port the app listens on (ReceiveThread). */
	public static int udpPort = Integer.getInteger("wioi.udpPort", 10001);
	/** UDP port devices listen on. */
	public static int devicePort = Integer.getInteger("wioi.devicePort", 10000);
	/** Where "qa" (and LAN "qg") broadcasts go; runs point it at 127.0.0.1. */
	public static String broadcastAddress = System.getProperty("wioi.broadcastAddress", "255.255.255.255");
	/** The server; a send to this "ip" goes over the server link (model 2). */
	public static String tcpHost = System.getProperty("wioi.tcpHost", hostOf(Constant.WEB));
	/** The server's port for the device link. */
	public static int tcpPort = Integer.getInteger("wioi.tcpPort", 10002);
	/** uid -> LAN address learnt from qa/qg replies (null values allowed). */
	public static Map<String, String> outletUidToIpMap = Collections.synchronizedMap(new HashMap<String, String>());

	private static SocketType socketType = SocketType.UDP;
	private static DatagramSocket socket;
	private static Socket tcpSocket;
	private static final Object LOCK = new Object();
	private static ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
	/** The running ReceiveThread and the application object it checks for exit. */
	private static Thread receiveThread;
	private static MicroSmartApplication receiveApp;

	private Handler handler;
	private BroadcastReceiver hbReceiver;
	private BroadcastReceiver netReceiver;
	private Runnable refresh = new Runnable() {
		public void run() {
			MicroSmartApplication wa = MicroSmartApplication.getInstance();
			if (wa != null && DeviceStatusKeep.getInstance() != null) {
				List<WifiDevices> devices = new WifiDevicesDao(MinaService.this).queryAllOutlets(wa.getU_id());
				if (devices.size() > 0) {
					DeviceStatusKeep.getInstance().addFirstDevice(devices);
				}
			}
			if (handler != null) {
				handler.postDelayed(this, DelayTime.LSTIMEOUT_UDP_TIME);
			}
		}
	};
	private Runnable heartbeat = new Runnable() {
		public void run() {
			sendHeartbeat();
			if (handler != null) {
				handler.postDelayed(this, DelayTime.HB_TIME);
			}
		}
	};

	private static String hostOf(String url) {
		try {
			return new URI(url).getHost();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "onCreate()-udpPort=" + udpPort);
		stopReceiving();
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		if (wa != null) {
			wa.setExitApp(false);
		}
		handler = new Handler(Looper.getMainLooper());
		synchronized (LOCK) {
			socket = openSocket();
		}
		receiveApp = wa;
		receiveThread = new ReceiveThread(this, socket);
		receiveThread.start();
		if (DeviceStatusKeep.getInstance() == null) {
			DeviceStatusKeep.createAndStart(getApplicationContext());
		}
		if (StartWifidevice.getInstance() == null) {
			StartWifidevice.createAndStart(getApplicationContext());
		}
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
		hbReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				byte[] buf = intent.getByteArrayExtra("receData");
				if (buf != null && buf.length > CmdUtil.RESULT_OFFSET && (buf[CmdUtil.RESULT_OFFSET] & 0xFF) == 0) {
					MicroSmartApplication app = MicroSmartApplication.getInstance();
					if (app != null) {
						app.setSessionId(StringUtil.byte2Int4(buf, CmdUtil.SESSION_OFFSET));
					}
				}
			}
		};
		BroadcastUtil.recBroadcast(hbReceiver, this, Constant.mina_action);
		netReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (isInitialStickyBroadcast()) {
					return;
				}
				List<ICmdListener.NetChangeListener> list = CmdListenerManage.getNetChangeListener();
				for (ICmdListener.NetChangeListener l : list) {
					l.onNetChange();
				}
			}
		};
		try {
			registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			netReceiver = null;
		}
		handler.postDelayed(heartbeat, DelayTime.HB_TIME);
		handler.post(refresh);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy()");
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		BroadcastUtil.unregisterBroadcast(hbReceiver, this);
		if (netReceiver != null) {
			try {
				unregisterReceiver(netReceiver);
			} catch (Exception e) {
			}
			netReceiver = null;
		}
		if (StartWifidevice.getInstance() != null) {
			StartWifidevice.getInstance().stop();
		}
		stopReceiving();
		synchronized (LOCK) {
			closeTcp();
		}
		super.onDestroy();
	}

	/**
	 * Ends a running ReceiveThread: marks its application as exiting (the loop's condition), closes
	 * the socket so receive() returns, and waits up to 1 s for the thread.
	 */
	private static void stopReceiving() {
		if (receiveApp != null) {
			receiveApp.setExitApp(true);
		}
		synchronized (LOCK) {
			closeSocket();
		}
		Thread t = receiveThread;
		if (t != null && t.isAlive() && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		receiveThread = null;
		receiveApp = null;
	}

	/** Chooses how the server link runs: UDP datagrams (default) or one TCP connection. */
	public static void setSocketType(SocketType type, Context context) {
		if (type == null) {
			return;
		}
		synchronized (LOCK) {
			if (type != socketType) {
				closeTcp();
			}
			socketType = type;
		}
	}

	/**
	 * Sends buf to ip: the server link when ip equals tcpHost, else UDP to ip:devicePort. On the
	 * main thread the send is handed to a worker and counted as done.
	 * 
	 * @return 0 when sent, -1 otherwise
	 */
	public static int send(final byte[] buf, final String ip) {
		if (buf == null || ip == null || ip.trim().length() == 0) {
			LogUtil.e(TAG, "send()-no data or address, ip=" + ip);
			return -1;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			sendExecutor.execute(new Runnable() {
				public void run() {
					doSend(buf, ip.trim());
				}
			});
			return 0;
		}
		return doSend(buf, ip.trim());
	}

	/** UDP broadcast of buf to broadcastAddress:devicePort. @return 0 when sent */
	public static int sendBroadcast(final byte[] buf) {
		if (buf == null) {
			return -1;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			sendExecutor.execute(new Runnable() {
				public void run() {
					udpSend(buf, broadcastAddress, devicePort);
				}
			});
			return 0;
		}
		return udpSend(buf, broadcastAddress, devicePort);
	}

	private static int doSend(byte[] buf, String ip) {
		if (tcpHost != null && ip.equals(tcpHost)) {
			if (socketType == SocketType.TCP) {
				return tcpSend(buf);
			}
			return udpSend(buf, tcpHost, tcpPort);
		}
		return udpSend(buf, ip, devicePort);
	}

	private static int udpSend(byte[] buf, String host, int port) {
		try {
			DatagramSocket s;
			synchronized (LOCK) {
				if (socket == null || socket.isClosed()) {
					socket = openSocket();
				}
				s = socket;
			}
			if (s == null) {
				return -1;
			}
			DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress.getByName(host), port);
			s.send(packet);
			LogUtil.d(TAG, "udpSend()-" + CmdUtil.getCmd(buf) + " to " + host + ":" + port);
			return 0;
		} catch (Exception e) {
			LogUtil.e(TAG, "udpSend()-" + host + ":" + port + " failed: " + e);
			return -1;
		}
	}

	private static DatagramSocket openSocket() {
		try {
			DatagramSocket s = new DatagramSocket(null);
			s.setReuseAddress(true);
			s.setBroadcast(true);
			s.bind(new InetSocketAddress(udpPort));
			return s;
		} catch (Exception e) {
			LogUtil.e(TAG, "openSocket()-port " + udpPort + ": " + e);
			return null;
		}
	}

	private static void closeSocket() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/** Sends over the TCP server link, connecting first when needed. */
	private static int tcpSend(byte[] buf) {
		try {
			Socket s;
			synchronized (LOCK) {
				if (tcpSocket == null || tcpSocket.isClosed()) {
					tcpSocket = new Socket();
					tcpSocket.connect(new InetSocketAddress(tcpHost, tcpPort), DelayTime.TIMEOUT_TCP_TIME);
					startTcpReader(tcpSocket);
				}
				s = tcpSocket;
			}
			OutputStream out = s.getOutputStream();
			out.write(buf);
			out.flush();
			return 0;
		} catch (IOException e) {
			LogUtil.e(TAG, "tcpSend()-" + e);
			synchronized (LOCK) {
				closeTcp();
			}
			return -1;
		}
	}

	/**
	 * Reads frames (length at bytes 2-3) from the server and hands each to ReceiveThread by
	 * sending it to the app's own UDP port on the loopback address.
	 */
	private static void startTcpReader(final Socket s) {
		new Thread("MinaService-tcp") {
			public void run() {
				DatagramSocket relay = null;
				try {
					relay = new DatagramSocket();
					InputStream in = s.getInputStream();
					byte[] head = new byte[4];
					while (!s.isClosed()) {
						readFully(in, head, 4);
						int len = StringUtil.byte2Int(head, 2);
						if (len < 4) {
							continue;
						}
						byte[] frame = new byte[len];
						System.arraycopy(head, 0, frame, 0, 4);
						readFully(in, frame, len - 4, 4);
						relay.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.0.0.1"), udpPort));
					}
				} catch (IOException e) {
					LogUtil.w(TAG, "tcp reader stopped: " + e);
					synchronized (LOCK) {
						if (tcpSocket == s) {
							closeTcp();
						}
					}
				} finally {
					if (relay != null) {
						relay.close();
					}
				}
			}
		}.start();
	}

	private static void readFully(InputStream in, byte[] b, int n) throws IOException {
		readFully(in, b, n, 0);
	}

	private static void readFully(InputStream in, byte[] b, int n, int off) throws IOException {
		int got = 0;
		while (got < n) {
			int r = in.read(b, off + got, n - got);
			if (r < 0) {
				throw new IOException("closed");
			}
			got += r;
		}
	}

	private static void closeTcp() {
		if (tcpSocket != null) {
			try {
				tcpSocket.close();
			} catch (IOException e) {
			}
			tcpSocket = null;
		}
	}

	private void sendHeartbeat() {
		final MicroSmartApplication wa = MicroSmartApplication.getInstance();
		if (wa == null || tcpHost == null) {
			return;
		}
		final String uId;
		try {
			uId = wa.getU_id();
		} catch (Exception e) {
			return;
		}
		if (uId == null || uId.length() == 0) {
			return;
		}
		send(CmdUtil.getHeartbeatCmd(uId, wa.getSessionId()), tcpHost);
	}

	/** A Yunduo state push (df type 1 light, 2 media) becomes flag 255 / event 267 for the screen. */
	@Override
	public void onYunduoDfChangeListener(String uid, byte[] buf, int type) {
		if (buf == null || (type != 1 && type != 2)) {
			return;
		}
		MicroSmartApplication wa = MicroSmartApplication.getInstance();
		if (wa == null) {
			return;
		}
		String action = Constant.getCurrentActivityAction(wa.getCurrentActivityFlag());
		if (action == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra("flag", 255);
		intent.putExtra("event", 267);
		intent.putExtra("uid", uid);
		intent.putExtra("deviceStatus", type);
		BroadcastUtil.sendBroadcast(this, intent);
	}
}
