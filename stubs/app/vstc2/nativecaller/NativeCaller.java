package vstc2.nativecaller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the P2P IP-camera SDK (package vstc2.nativecaller), which in the real app is a native
 * library that talks to cameras by their DID. This plain Java class plays ONE stand-in camera, a
 * device, written only from how the app calls the SDK:
 * <ul>
 * <li>the LAN search finds it ({@link #CAMERA_DID});</li>
 * <li>StartPPPP answers the connection states 0, 1, 2 (online); 8 for a wrong user or password; 5
 * for any other DID;</li>
 * <li>while live it streams small JPEG frames (about 10 a second) and, when listening, silent PCM;</li>
 * <li>it keeps the settings it is sent (image controls, alarm, SD recording, users, clock, Wi-Fi)
 * and reports them back when asked; setting calls are answered with a result of 1;</li>
 * <li>it sees the Wi-Fi networks in {@link #NETWORKS}; its SD card holds recordings (three at
 * first, none after FormatSD), listed on request and played back as JPEG frames.</li>
 * </ul>
 * Every answer goes through the {@link Callbacks} registered with {@link #SetCallbacks} (the app's
 * BridgeService), always on a worker thread, never inside the call itself. The camera's state lives
 * in memory for the life of the process.
 */
public class NativeCaller {

	/** DID of the stand-in camera. */
	public static final String CAMERA_DID = "WIOI-000001-STAND";
	/** User and password the stand-in camera accepts at first. */
	public static final String CAMERA_USER = "admin";
	public static final String CAMERA_PWD = "888888";
	/** Name, MAC and port the LAN search reports. */
	public static final String CAMERA_NAME = "IPCAM";
	public static final String CAMERA_MAC = "02:00:00:00:57:01";
	public static final int CAMERA_PORT = 81;

	/** Message type of connection states (BSMsgNotifyData type 0). */
	public static final int MSG_TYPE_PPPP_STATUS = 0;
	/** Message type carrying the stream codec (0 = MJPEG). */
	public static final int MSG_TYPE_STREAM_TYPE = 2;

	public static final int PPPP_STATUS_CONNECTING = 0;
	public static final int PPPP_STATUS_INITIALING = 1;
	public static final int PPPP_STATUS_ON_LINE = 2;
	public static final int PPPP_STATUS_DISCONNECT = 4;
	public static final int PPPP_STATUS_INVALID_ID = 5;
	public static final int PPPP_STATUS_USER_ERROR = 8;

	/** Parameter groups of PPPPGetSystemParams (and paramType of setting results). */
	public static final int PARAMS_CAMERA = 2;
	public static final int PARAMS_USER = 3;
	public static final int PARAMS_ALARM = 4;
	public static final int PARAMS_DATETIME = 5;
	public static final int PARAMS_RECORD = 22;
	public static final int PARAMS_WIFI = 6;
	public static final int PARAMS_WIFI_SCAN = 7;

	/** Alarm type of a motion alarm pushed by the camera. */
	public static final int ALARM_MOTION = 1;

	/** What the SDK calls back into the app (implemented by BridgeService). */
	public interface Callbacks {
		void onSearchResult(int cameraType, String mac, String name, String did, String ip, int port);

		void onMessage(String did, int type, int param);

		/** One frame; h264 is 1 for H.264, 0 for a JPEG; the array is new for every frame. */
		void onVideoData(String did, byte[] data, int h264, int len, int width, int height);

		void onAudioData(String did, byte[] pcm, int len);

		void onCameraParams(String did, int resolution, int brightness, int contrast, int hue,
				int saturation, int flip);

		/** The 33 alarm values in the order of PPPPAlarmSetting. */
		void onAlarmParams(String did, int[] values);

		/** cover, timer, size, time_enable, 21 schedule values, sd status, total MB, free MB. */
		void onRecordParams(String did, int[] values);

		void onUserParams(String did, String user1, String pwd1, String user2, String pwd2,
				String user3, String pwd3);

		void onDateTimeParams(String did, int now, int tz, int ntpEnable, String ntpServer);

		void onSetResult(String did, int paramType, int result);

		void onAlarm(String did, int alarmType);

		/** The camera's Wi-Fi: authtype as the security of a scan result. */
		void onWifiParams(String did, int enable, String ssid, int channel, int mode, int authtype,
				String wpaPsk);

		/** One network the camera sees; security 0 open, 1 WEP, 2/3 WPA-PSK, 4/5 WPA2-PSK; dbm0 the signal in %; bEnd 1 on the last. */
		void onWifiScanResult(String did, String ssid, String mac, int security, int dbm0, int dbm1,
				int mode, int channel, int bEnd);

		/** One recording of the SD card (size in bytes); bEnd 1 on the last; an empty card sends one null name. */
		void onRecordFile(String did, String filename, int fileSize, int recordCount, int pageCount,
				int pageIndex, int pageSize, int bEnd);

		/** One frame of the recording being played back (as onVideoData). */
		void onPlaybackVideoData(String did, byte[] data, int h264, int len, int width, int height);
	}

	private static volatile Callbacks callbacks;

	private static final ScheduledExecutorService worker = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "standin-camera");
					t.setDaemon(true);
					return t;
				}
			});

	private static final Object lock = new Object();

	/** One P2P session per DID. */
	private static class Session {
		final String did;
		boolean online;
		ScheduledFuture<?> video;
		ScheduledFuture<?> audio;
		ScheduledFuture<?> playback;
		boolean talking;

		Session(String did) {
			this.did = did;
		}
	}

	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static ScheduledFuture<?> search;

	// ---- the camera's kept settings ----
	private static final String[][] accounts = { { "", "" }, { "", "" }, { CAMERA_USER, CAMERA_PWD } };
	/** resolution, brightness, contrast, hue, saturation, flip */
	private static final int[] image = { 0, 128, 128, 128, 128, 0 };
	private static int powerMode = 0;
	private static int ir = 0;
	private static final int[] alarm = new int[33];
	private static final int[] record = new int[28];
	private static int dateTz = 0;
	private static int dateNtpEnable = 0;
	private static String dateNtpServer = "";
	private static long clockOffsetSeconds = 0;
	private static int lastPtz = -1;
	private static final boolean[] presets = new boolean[16];
	private static long talkBytes = 0;
	private static int frameNo = 0;
	/** The Wi-Fi networks in reach of the camera: SSID, MAC, security, signal %, channel. */
	public static final Object[][] NETWORKS = { { "Home-2.4G", "02:00:00:00:10:01", 4, 90, 6 },
			{ "Guest", "02:00:00:00:10:02", 0, 62, 11 }, { "Office", "02:00:00:00:10:03", 5, 31, 1 } };
	private static int wifiEnable = 1;
	private static String wifiSsid = "Home-2.4G";
	private static int wifiChannel = 6;
	private static int wifiAuth = 4;
	private static String wifiKey = "";
	/** Recordings on the SD card (yyyyMMddHHmmss_010.h264), oldest first, and their sizes in bytes. */
	private static final List<String> recordings = new ArrayList<String>(Arrays.asList(
			"20240601083000_010.h264", "20240601090000_010.h264", "20240601093000_010.h264"));
	private static final int RECORDING_SIZE = 2 * 1024 * 1024;
	/** Frames a recording plays back (10 a second). */
	private static final int RECORDING_FRAMES = 30;

	static {
		alarm[1] = 5; // motion sensitivity
		alarm[5] = 1; // output level high
		for (int i = 12; i < 33; i++) {
			alarm[i] = -1;
		}
		record[0] = 1; // overwrite when full
		record[1] = 15; // minutes per file
		for (int i = 4; i < 25; i++) {
			record[i] = -1;
		}
		record[25] = 1; // card present
		record[26] = 7580; // total MB
		record[27] = 7102; // free MB
	}

	/** Registers the receiver of every answer (the app's BridgeService). */
	public static void SetCallbacks(Callbacks c) {
		callbacks = c;
	}

	private static void later(long ms, Runnable r) {
		worker.schedule(guard(r), ms, TimeUnit.MILLISECONDS);
	}

	private static Runnable guard(final Runnable r) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};
	}

	private static Session online(String did) {
		synchronized (lock) {
			Session s = did == null ? null : sessions.get(did);
			return s != null && s.online ? s : null;
		}
	}

	private static void message(String did, int type, int param) {
		Callbacks c = callbacks;
		if (c != null) {
			c.onMessage(did, type, param);
		}
	}

	private static void result(final String did, final int type, final int value) {
		later(30, new Runnable() {
			@Override
			public void run() {
				Callbacks c = callbacks;
				if (c != null) {
					c.onSetResult(did, type, value);
				}
			}
		});
	}

	// ---- platform ----

	public static int Init() {
		return 0;
	}

	public static int PPPPInitial(String svr) {
		return 0;
	}

	public static int PPPPNetworkDetect() {
		return 0;
	}

	// ---- LAN search ----

	/** Starts a LAN search: the stand-in camera answers about half a second later. */
	public static int StartSearch() {
		synchronized (lock) {
			if (search != null) {
				search.cancel(false);
			}
			search = worker.schedule(guard(new Runnable() {
				@Override
				public void run() {
					Callbacks c = callbacks;
					if (c != null) {
						c.onSearchResult(0, CAMERA_MAC, CAMERA_NAME, CAMERA_DID,
								InetAddress.getLoopbackAddress().getHostAddress(), CAMERA_PORT);
					}
				}
			}), 500, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public static int StopSearch() {
		synchronized (lock) {
			if (search != null) {
				search.cancel(false);
				search = null;
			}
		}
		return 0;
	}

	// ---- sessions ----

	/** Opens a session: states 0 and 1, then 2 (online), 8 (wrong user/password) or 5 (unknown DID). */
	public static int StartPPPP(final String did, final String user, final String pwd) {
		final Session s = new Session(did);
		synchronized (lock) {
			if (did != null) {
				stop(sessions.put(did, s));
			}
		}
		later(20, new Runnable() {
			@Override
			public void run() {
				if (current(s)) {
					message(did, MSG_TYPE_PPPP_STATUS, PPPP_STATUS_CONNECTING);
				}
			}
		});
		later(60, new Runnable() {
			@Override
			public void run() {
				if (!current(s)) {
					return;
				}
				if (did == null || !CAMERA_DID.equalsIgnoreCase(did.trim())) {
					message(did, MSG_TYPE_PPPP_STATUS, PPPP_STATUS_INVALID_ID);
					return;
				}
				message(did, MSG_TYPE_PPPP_STATUS, PPPP_STATUS_INITIALING);
				if (!accepts(user, pwd)) {
					message(did, MSG_TYPE_PPPP_STATUS, PPPP_STATUS_USER_ERROR);
					return;
				}
				synchronized (lock) {
					s.online = true;
				}
				message(did, MSG_TYPE_PPPP_STATUS, PPPP_STATUS_ON_LINE);
			}
		});
		return 0;
	}

	private static boolean current(Session s) {
		synchronized (lock) {
			return s.did != null && sessions.get(s.did) == s;
		}
	}

	private static boolean accepts(String user, String pwd) {
		synchronized (lock) {
			for (String[] a : accounts) {
				if (a[0].length() > 0 && a[0].equals(user) && a[1].equals(pwd)) {
					return true;
				}
			}
			return false;
		}
	}

	private static void stop(Session s) {
		if (s == null) {
			return;
		}
		s.online = false;
		if (s.video != null) {
			s.video.cancel(false);
			s.video = null;
		}
		if (s.audio != null) {
			s.audio.cancel(false);
			s.audio = null;
		}
		if (s.playback != null) {
			s.playback.cancel(false);
			s.playback = null;
		}
	}

	/** Closes the session; nothing is reported. */
	public static int StopPPPP(String did) {
		synchronized (lock) {
			if (did != null) {
				stop(sessions.remove(did));
			}
		}
		return 0;
	}

	// ---- live video and audio ----

	/** Starts the JPEG stream of an online session (the stream type is reported as 0, MJPEG). */
	public static int StartPPPPLivestream(final String did, int streamType, int substream) {
		synchronized (lock) {
			final Session s = online(did);
			if (s == null || s.video != null) {
				return s == null ? -1 : 0;
			}
			later(10, new Runnable() {
				@Override
				public void run() {
					message(did, MSG_TYPE_STREAM_TYPE, 0);
				}
			});
			s.video = worker.scheduleAtFixedRate(guard(new Runnable() {
				@Override
				public void run() {
					if (online(did) != s) {
						return;
					}
					byte[] jpeg = frame(did, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					Callbacks c = callbacks;
					if (c != null) {
						c.onVideoData(did, jpeg, 0, jpeg.length, FRAME_W, FRAME_H);
					}
				}
			}), 50, 100, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public static int StopPPPPLivestream(String did) {
		synchronized (lock) {
			Session s = did == null ? null : sessions.get(did);
			if (s != null && s.video != null) {
				s.video.cancel(false);
				s.video = null;
			}
		}
		return 0;
	}

	/** Lists the recordings of the SD card, one answer each (page size ignored: one page). */
	public static int PPPPGetSDCardRecordFileList(final String did, final int pageIndex, final int pageSize) {
		if (online(did) == null) {
			return -1;
		}
		later(30, new Runnable() {
			@Override
			public void run() {
				Callbacks c = callbacks;
				List<String> files;
				synchronized (lock) {
					files = new ArrayList<String>(recordings);
				}
				if (c == null) {
					return;
				}
				if (files.isEmpty()) {
					c.onRecordFile(did, null, 0, 0, 0, pageIndex, pageSize, 1);
				}
				for (int i = 0; i < files.size(); i++) {
					c.onRecordFile(did, files.get(i), RECORDING_SIZE, files.size(), 1, pageIndex, pageSize,
							i == files.size() - 1 ? 1 : 0);
				}
			}
		});
		return 0;
	}

	/** Plays a recording of the SD card from offset (seconds): its frames, 10 a second, then stops. */
	public static int StartPlayBack(final String did, final String filename, final int offset) {
		synchronized (lock) {
			final Session s = online(did);
			if (s == null || !recordings.contains(filename)) {
				return -1;
			}
			if (s.playback != null) {
				s.playback.cancel(false);
			}
			final int[] n = { offset * 10 };
			s.playback = worker.scheduleAtFixedRate(guard(new Runnable() {
				@Override
				public void run() {
					Callbacks c = callbacks;
					if (online(did) != s) {
						return;
					}
					if (n[0] >= RECORDING_FRAMES) {
						StopPlayBack(did);
						return;
					}
					String t = filename.substring(0, 4) + "-" + filename.substring(4, 6) + "-"
							+ filename.substring(6, 8) + " " + filename.substring(8, 10) + ":"
							+ filename.substring(10, 12) + ":" + String.format("%02d", n[0]++ / 10);
					byte[] jpeg = frame(filename, t);
					if (c != null) {
						c.onPlaybackVideoData(did, jpeg, 0, jpeg.length, FRAME_W, FRAME_H);
					}
				}
			}), 50, 100, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public static int StopPlayBack(String did) {
		synchronized (lock) {
			Session s = did == null ? null : sessions.get(did);
			if (s != null && s.playback != null) {
				s.playback.cancel(false);
				s.playback = null;
			}
		}
		return 0;
	}

	/** Starts listening: 8 kHz 16-bit mono PCM (silence) in 40 ms chunks. */
	public static int PPPPStartAudio(final String did) {
		synchronized (lock) {
			final Session s = online(did);
			if (s == null || s.audio != null) {
				return s == null ? -1 : 0;
			}
			s.audio = worker.scheduleAtFixedRate(guard(new Runnable() {
				@Override
				public void run() {
					Callbacks c = callbacks;
					if (c != null && online(did) == s) {
						byte[] pcm = new byte[640];
						c.onAudioData(did, pcm, pcm.length);
					}
				}
			}), 40, 40, TimeUnit.MILLISECONDS);
		}
		return 0;
	}

	public static int PPPPStopAudio(String did) {
		synchronized (lock) {
			Session s = did == null ? null : sessions.get(did);
			if (s != null && s.audio != null) {
				s.audio.cancel(false);
				s.audio = null;
			}
		}
		return 0;
	}

	public static int PPPPStartTalk(String did) {
		synchronized (lock) {
			Session s = online(did);
			if (s != null) {
				s.talking = true;
			}
		}
		return 0;
	}

	public static int PPPPStopTalk(String did) {
		synchronized (lock) {
			Session s = online(did);
			if (s != null) {
				s.talking = false;
			}
		}
		return 0;
	}

	/** Accepts microphone PCM while talking (the stand-in only counts it). */
	public static int PPPPTalkAudioData(String did, byte[] data, int len) {
		synchronized (lock) {
			Session s = online(did);
			if (s != null && s.talking && len > 0) {
				talkBytes += len;
			}
		}
		return 0;
	}

	// ---- controls ----

	/**
	 * Image control: param 0 resolution, 1 brightness, 2 contrast, 3 power frequency / outdoor mode,
	 * 5 mirror/flip, 14 IR. Returns 1 when the camera is online (kept), else 0.
	 */
	public static int PPPPCameraControl(String did, int param, int value) {
		synchronized (lock) {
			if (online(did) == null) {
				return 0;
			}
			switch (param) {
			case 0:
				image[0] = value;
				break;
			case 1:
				image[1] = value;
				break;
			case 2:
				image[2] = value;
				break;
			case 3:
				powerMode = value;
				break;
			case 5:
				image[5] = value;
				break;
			case 14:
				ir = value;
				break;
			default:
				break;
			}
			return 1;
		}
	}

	/** Pan/tilt, cruise and presets (30+2i sets preset i, 31+2i recalls it). */
	public static int PPPPPTZControl(String did, int command) {
		synchronized (lock) {
			if (online(did) == null) {
				return 0;
			}
			lastPtz = command;
			if (command >= 30 && command < 30 + 2 * presets.length && command % 2 == 0) {
				presets[(command - 30) / 2] = true;
			}
			return 1;
		}
	}

	// ---- parameters ----

	/** Reports a parameter group (see PARAMS_*) of an online camera. */
	public static int PPPPGetSystemParams(final String did, final int type) {
		if (online(did) == null) {
			return -1;
		}
		later(30, new Runnable() {
			@Override
			public void run() {
				Callbacks c = callbacks;
				if (c == null || online(did) == null) {
					return;
				}
				switch (type) {
				case PARAMS_CAMERA: {
					int[] v;
					synchronized (lock) {
						v = image.clone();
					}
					c.onCameraParams(did, v[0], v[1], v[2], v[3], v[4], v[5]);
					break;
				}
				case PARAMS_USER: {
					String[][] a;
					synchronized (lock) {
						a = new String[][] { accounts[0].clone(), accounts[1].clone(), accounts[2].clone() };
					}
					c.onUserParams(did, a[0][0], a[0][1], a[1][0], a[1][1], a[2][0], a[2][1]);
					break;
				}
				case PARAMS_ALARM: {
					int[] v;
					synchronized (lock) {
						v = alarm.clone();
					}
					c.onAlarmParams(did, v);
					break;
				}
				case PARAMS_DATETIME: {
					int now;
					int tz;
					int ntp;
					String svr;
					synchronized (lock) {
						now = (int) (System.currentTimeMillis() / 1000 + clockOffsetSeconds);
						tz = dateTz;
						ntp = dateNtpEnable;
						svr = dateNtpServer;
					}
					c.onDateTimeParams(did, now, tz, ntp, svr);
					break;
				}
				case PARAMS_RECORD: {
					int[] v;
					synchronized (lock) {
						v = record.clone();
					}
					c.onRecordParams(did, v);
					break;
				}
				case PARAMS_WIFI: {
					int enable;
					String ssid;
					int channel;
					int auth;
					String key;
					synchronized (lock) {
						enable = wifiEnable;
						ssid = wifiSsid;
						channel = wifiChannel;
						auth = wifiAuth;
						key = wifiKey;
					}
					c.onWifiParams(did, enable, ssid, channel, 0, auth, key);
					break;
				}
				case PARAMS_WIFI_SCAN:
					for (int i = 0; i < NETWORKS.length; i++) {
						Object[] n = NETWORKS[i];
						c.onWifiScanResult(did, (String) n[0], (String) n[1], (Integer) n[2], (Integer) n[3], 0,
								0, (Integer) n[4], i == NETWORKS.length - 1 ? 1 : 0);
					}
					break;
				default:
					break;
				}
			}
		});
		return 0;
	}

	/** Keeps the alarm settings; arming motion detection makes the camera report one motion alarm. */
	public static int PPPPAlarmSetting(final String did, int motion_armed, int motion_sensitivity,
			int input_armed, int ioin_level, int iolinkage, int ioout_level, int alermpresetsit,
			int mail, int snapshot, int record, int upload_interval, int schedule_enable,
			int sun_0, int sun_1, int sun_2, int mon_0, int mon_1, int mon_2,
			int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2,
			int thu_0, int thu_1, int thu_2, int fri_0, int fri_1, int fri_2,
			int sat_0, int sat_1, int sat_2) {
		int[] v = { motion_armed, motion_sensitivity, input_armed, ioin_level, iolinkage,
				ioout_level, alermpresetsit, mail, snapshot, record, upload_interval, schedule_enable,
				sun_0, sun_1, sun_2, mon_0, mon_1, mon_2, tue_0, tue_1, tue_2, wed_0, wed_1, wed_2,
				thu_0, thu_1, thu_2, fri_0, fri_1, fri_2, sat_0, sat_1, sat_2 };
		boolean newlyArmed;
		synchronized (lock) {
			if (online(did) == null) {
				result(did, PARAMS_ALARM, 0);
				return -1;
			}
			newlyArmed = alarm[0] != 1 && motion_armed == 1;
			System.arraycopy(v, 0, alarm, 0, v.length);
		}
		result(did, PARAMS_ALARM, 1);
		if (newlyArmed) {
			later(2000, new Runnable() {
				@Override
				public void run() {
					Callbacks c = callbacks;
					boolean armed;
					synchronized (lock) {
						armed = alarm[0] == 1;
					}
					if (c != null && armed && online(did) != null) {
						c.onAlarm(did, ALARM_MOTION);
					}
				}
			});
		}
		return 0;
	}

	/** Keeps the SD-card recording settings. */
	public static int PPPPSDRecordSetting(String did, int record_conver_enable, int record_timer,
			int record_size, int record_time_enable,
			int sun_0, int sun_1, int sun_2, int mon_0, int mon_1, int mon_2,
			int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2,
			int thu_0, int thu_1, int thu_2, int fri_0, int fri_1, int fri_2,
			int sat_0, int sat_1, int sat_2) {
		int[] v = { record_conver_enable, record_timer, record_size, record_time_enable,
				sun_0, sun_1, sun_2, mon_0, mon_1, mon_2, tue_0, tue_1, tue_2, wed_0, wed_1, wed_2,
				thu_0, thu_1, thu_2, fri_0, fri_1, fri_2, sat_0, sat_1, sat_2 };
		synchronized (lock) {
			if (online(did) == null) {
				result(did, PARAMS_RECORD, 0);
				return -1;
			}
			System.arraycopy(v, 0, record, 0, v.length);
		}
		result(did, PARAMS_RECORD, 1);
		return 0;
	}

	/** Empties the SD card. */
	public static int FormatSD(String did) {
		synchronized (lock) {
			if (online(did) == null) {
				return -1;
			}
			record[27] = record[26];
			recordings.clear();
		}
		return 0;
	}

	/** Replaces the three user accounts (empty user = unused slot). */
	public static int PPPPUserSetting(String did, String user1, String pwd1, String user2,
			String pwd2, String user3, String pwd3) {
		synchronized (lock) {
			if (online(did) == null) {
				result(did, PARAMS_USER, 0);
				return -1;
			}
			String[][] n = { { nz(user1), nz(pwd1) }, { nz(user2), nz(pwd2) }, { nz(user3), nz(pwd3) } };
			for (int i = 0; i < 3; i++) {
				accounts[i][0] = n[i][0];
				accounts[i][1] = n[i][1];
			}
		}
		result(did, PARAMS_USER, 1);
		return 0;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Keeps the Wi-Fi the camera is to use (WEP takes key1, WPA takes wpa_psk). */
	public static int PPPPWifiSetting(String did, int enable, String ssid, int channel, int mode,
			int authtype, int encryp, int keyformat, int defkey, String key1, String key2, String key3,
			String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
		synchronized (lock) {
			if (online(did) == null) {
				result(did, PARAMS_WIFI, 0);
				return -1;
			}
			wifiEnable = enable;
			wifiSsid = nz(ssid);
			wifiChannel = channel;
			wifiAuth = authtype;
			wifiKey = authtype == 1 ? nz(key1) : nz(wpa_psk);
		}
		result(did, PARAMS_WIFI, 1);
		return 0;
	}

	/** Sets the camera clock (now in seconds since 1970, tz as the offset in seconds). */
	public static int PPPPDatetimeSetting(String did, int now, int tz, int ntp_enable, String ntp_svr) {
		synchronized (lock) {
			if (online(did) == null) {
				result(did, PARAMS_DATETIME, 0);
				return -1;
			}
			clockOffsetSeconds = now - System.currentTimeMillis() / 1000;
			dateTz = tz;
			dateNtpEnable = ntp_enable;
			dateNtpServer = nz(ntp_svr);
		}
		result(did, PARAMS_DATETIME, 1);
		return 0;
	}

	/** Reboots the camera: every session closes and reports state 4 (disconnected). */
	public static int PPPPRebootDevice(final String did) {
		synchronized (lock) {
			if (online(did) == null) {
				return -1;
			}
			stop(sessions.remove(did));
		}
		later(200, new Runnable() {
			@Override
			public void run() {
				message(did, MSG_TYPE_PPPP_STATUS, PPPP_STATUS_DISCONNECT);
			}
		});
		return 0;
	}

	// ---- frames ----

	private static final int FRAME_W = 320;
	private static final int FRAME_H = 240;

	/** Draws one frame (time, DID or recording, frame number) and encodes it as JPEG. */
	private static byte[] frame(String did, String time) {
		int n;
		int[] v;
		synchronized (lock) {
			n = ++frameNo;
			v = image.clone();
		}
		try {
			Bitmap bmp = Bitmap.createBitmap(FRAME_W, FRAME_H, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			int level = Math.max(0, Math.min(255, v[1] / 2 + 40));
			canvas.drawColor(Color.rgb(level / 3, level / 2, level));
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			p.setTextSize(18);
			p.setAntiAlias(true);
			canvas.drawText(time, 16, 40, p);
			canvas.drawText(did, 16, 70, p);
			canvas.drawText("#" + n, 16, 100, p);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawRect(4, 4, FRAME_W - 4, FRAME_H - 4, p);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
			bmp.recycle();
			byte[] b = out.toByteArray();
			if (b.length > 0) {
				return b;
			}
		} catch (Throwable t) {
			// fall back to the fixed picture below
		}
		return Base64.decode(STILL_JPEG, Base64.DEFAULT);
	}

	/** A fixed 160x120 JPEG, used when a frame cannot be drawn. */
	private static final String STILL_JPEG = ""
			+ "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAx"
			+ "NDQ0Hyc5PTgyPC4zNDL/2wBDAQkJCQwLDBgNDRgyIRwhMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIyMjIy"
			+ "MjIyMjIyMjL/wAARCAB4AKADASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUF"
			+ "BAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVW"
			+ "V1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi"
			+ "4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAEC"
			+ "AxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVm"
			+ "Z2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq"
			+ "8vP09fb3+Pn6/9oADAMBAAIRAxEAPwDjtN02xuNMu7+/vbi3igmihAt7ZZmZpFkPd0wAIz69af8AZvDX/QW1b/wWR/8AyRRbf8iX"
			+ "qf8A2EbP/wBF3NY1d5ymz9m8Nf8AQW1b/wAFkf8A8kUfZvDX/QW1b/wWR/8AyRWNRRbzC5s/ZvDX/QW1b/wWR/8AyRR9m8Nf9BbV"
			+ "v/BZH/8AJFY1FFvMLmz9m8Nf9BbVv/BZH/8AJFH2bw1/0FtW/wDBZH/8kVjUUW8wubP2bw1/0FtW/wDBZH/8kUfZvDX/AEFtW/8A"
			+ "BZH/APJFY1FFvMLmz9m8Nf8AQW1b/wAFkf8A8kUfZvDX/QW1b/wWR/8AyRWNRRbzC5s/ZvDX/QW1b/wWR/8AyRR9m8Nf9BbVv/BZ"
			+ "H/8AJFY1FFvMLmz9m8Nf9BbVv/BZH/8AJFH2bw1/0FtW/wDBZH/8kVjUUW8wubP2bw1/0FtW/wDBZH/8kUfZvDX/AEFtW/8ABZH/"
			+ "APJFY1FFvMLmz9m8Nf8AQW1b/wAFkf8A8kUzUtNsbfTLS/sL24uIp5pYSLi2WFlaNYz2d8giQenSsmtm5/5EvTP+wjef+i7agAtv"
			+ "+RL1P/sI2f8A6Luaxq2bb/kS9T/7CNn/AOi7msahdQYUUUUxBRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAVs3P8AyJemf9hG"
			+ "8/8ARdtWNWzc/wDIl6Z/2Ebz/wBF21J9BoLb/kS9T/7CNn/6Luaxq2bb/kS9T/7CNn/6LuaxqF1BhRRRTEFFFFABRRRQAUUUUAFF"
			+ "FFABRRRQAUUUUAFFFFABWzc/8iXpn/YRvP8A0XbVjVs3P/Il6Z/2Ebz/ANF21J9BoLb/AJEvU/8AsI2f/ou5rGrZtv8AkS9T/wCw"
			+ "jZ/+i7msahdQYVpyeHdchuYLaXRtRSefd5MTWrhpNoy20YycDk46VBpFzPZ61YXVsITPDcRyRiZgqbgwI3EkADI5JI47itnWdJ/s"
			+ "/RWk+watpO64jX7JqEu77T8r/Oo8tPudDw3+tHI7jeoJGTfaFq+mQrNf6VfWkTNsD3Fu8alsE4yR1wD+VM/sjUv7S/s3+zrv7f8A"
			+ "8+vkt5vTd9zGenPTpzXSrbQT+NbCW7MIs7TTrK6nM6kxbUtYmCvgHAdtqdDy4wGJAOhbtI11ZaxBq6X17DY6hBcXlu0u8SLbzPG7"
			+ "u6qwYqxVeOkPBOCFnmY7HCQWlzdY+z280uZFiHloWy7Z2rx3ODgdTg1Nf6RqWleX/aOnXdn5mdn2iFo92MZxuAzjI/Ou70GGKZNO"
			+ "1e2jSKC+8R6fvhjUKkEymcvGo/u4ZGHHAcLklSa5qPTr7RtF1ZNYs7izW5hjW2juomQyTCVDuVWGSRH5oLDoHwSN4BObULGHBaXN"
			+ "1j7PbzS5kWIeWhbLtnavHc4OB1ODQ1pcpJcRvbzK9tnz1KEGLDBTuH8PzEDnuQK7XwsljHNaCwuLieL+39LJa4gWJg2bjjAd+MY5"
			+ "z+FVYP8AiaeGfEGtD/Xizitr0er+fb7JcnkmQI5bqdyMxI3gB82oWOUtLS5v7lLazt5rid87YoULs2Bk4A5PAJp8WnX0+oGwis7i"
			+ "S9DMht0iYyBlzuG3GcjBz6YNaekQy3uhalYWMby6jNNAywxKTJLCokLqAOWG4xMVGfuhsYQkaWlW11p0OpXl/qiabqCrFZW09w8m"
			+ "+NsKzbGjVmDIiLGy4G0S7SV+6RsLHKCGVoWmEbmJGCM4U7VYgkAn1IVsfQ+lTW2nX168SWlncTtMzJEIomYuygFgMDkgEE46Aiu7"
			+ "kaysbfXkMkK6Lq95ZkyQI3lRxSx3DgoMAsIpAOAFJMJUhckCaxmgvo9IsrOOa7sbb+17S2SHKvOos0JK5BIMjs7gENtL45AApcwc"
			+ "pxEnh3XIbmC2l0bUUnn3eTE1q4aTaMttGMnA5OOlVb7Tr7TJlhv7O4tJWXeEuImjYrkjOCOmQfyrrLDTotN1yIzaBrOnRPY35db2"
			+ "YbplFtJkITCuCAeuG6jj1fpkGn3sekT28XlaLYXE91erfP53lyBUIWRlQARyCONF+XJYyABsAE5gscbd2lzYXL215bzW86Y3RTIU"
			+ "ZcjIyDyOCDUNdL4kjF1pun6kNTh1Odd9rd3EXmMWYEujSNIqtkqxUZB4h4JwQvNVSd0JhWzc/wDIl6Z/2Ebz/wBF21Y1bNz/AMiX"
			+ "pn/YRvP/AEXbUPoCC2/5EvU/+wjZ/wDou5rGrZtv+RL1P/sI2f8A6LuaxqF1BhRRRTEFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAF"
			+ "FFFABWzc/wDIl6Z/2Ebz/wBF21Y1bNz/AMiXpn/YRvP/AEXbUn0Ggtv+RL1P/sI2f/ou5rGrZtv+RL1P/sI2f/ou5rGoXUGFFFFM"
			+ "QUUUUAFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFbNz/yJemf9hG8/wDRdtWNWzc/8iXpn/YRvP8A0XbUn0Ggtv8AkS9T/wCwjZ/+"
			+ "i7msatm2/wCRL1P/ALCNn/6LuaxqF1BhRRRTEFFFFABRRRQAUUUUAFFFFABRRRQAUUUUAFFFFABWzc/8iXpn/YRvP/RdtWNWzc/8"
			+ "iXpn/YRvP/RdtSfQaGabqVjb6Zd2F/ZXFxFPNFMDb3KwsrRrIO6PkESH06U/7T4a/wCgTq3/AIM4/wD5HooosFw+0+Gv+gTq3/gz"
			+ "j/8Akej7T4a/6BOrf+DOP/5HooosFw+0+Gv+gTq3/gzj/wDkej7T4a/6BOrf+DOP/wCR6KKLBcPtPhr/AKBOrf8Agzj/APkej7T4"
			+ "a/6BOrf+DOP/AOR6KKLBcPtPhr/oE6t/4M4//kej7T4a/wCgTq3/AIM4/wD5HooosFw+0+Gv+gTq3/gzj/8Akej7T4a/6BOrf+DO"
			+ "P/5HooosFw+0+Gv+gTq3/gzj/wDkej7T4a/6BOrf+DOP/wCR6KKLBcPtPhr/AKBOrf8Agzj/APkej7T4a/6BOrf+DOP/AOR6KKLB"
			+ "cPtPhr/oE6t/4M4//kej7T4a/wCgTq3/AIM4/wD5HooosFw+0+Gv+gTq3/gzj/8AkemalqVjcaZaWFhZXFvFBNLMTcXKzMzSLGOy"
			+ "JgARj160UUWC5//Z";
}
