package cc.miterio.wioi.mina;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import cc.miterio.wioi.activity.CameraPlayActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.activity.AlarmSetActivity;
import cc.miterio.wioi.camera.activity.CameraPwdSetActivity;
import cc.miterio.wioi.camera.bo.AlarmLogBean;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.AlarmLogDao;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.fragment.HomePageFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import vstc2.nativecaller.NativeCaller;

/**
 * The bridge between the camera SDK (NativeCaller) and the screens. It registers itself as the
 * SDK's callback receiver and hands each answer to the screen that registered for it:
 * <ul>
 * <li>search results to the {@link AddCameraInterface};</li>
 * <li>connection states and other messages to the {@link IpcamClientInterface} (one slot: the
 * screen in front registers again in its onResume);</li>
 * <li>video, audio, camera parameters and messages to the play screen given to
 * {@link #getPlayParams};</li>
 * <li>alarm settings to the fragment given to {@link #getAlermParams}, user accounts to the screen
 * given to {@link #getUserParams}, SD-card settings to the {@link SDCardInterface}, the camera clock
 * to the {@link DateTimeInterface}, the camera's Wi-Fi and the networks it sees to the
 * {@link WifiInterface}; each setting result to the holder of its parameter group;</li>
 * <li>the SD card's recordings and their playback frames to the {@link PlayBackTFInterface}.</li>
 * </ul>
 * A camera alarm is written to the alarm log and announced with the broadcast "com.intent.ALARM".
 * The SDK answers on its own thread; every receiver posts to its Handler.
 */
public class BridgeService extends Service {

	private static final String TAG = "BridgeService";
	/** Action of the broadcast sent on a camera alarm (see AlarmInfoBroadCastReceiver). */
	public static final String ACTION_ALARM = "com.intent.ALARM";

	private static volatile AddCameraInterface addCameraInterface;
	private static volatile IpcamClientInterface ipcamClientInterface;
	private static volatile SDCardInterface sdCardInterface;
	private static volatile DateTimeInterface dateTimeInterface;
	private static volatile WifiInterface wifiInterface;
	private static volatile PlayBackTFInterface playBackTFInterface;
	private static volatile CameraPlayActivity playActivity;
	private static volatile AlarmSetActivity alarmSetActivity;
	private static volatile CameraPwdSetActivity userSetActivity;

	private static final Dispatcher DISPATCHER = new Dispatcher();

	static {
		// Registered as soon as the class is used, so answers are routed even before the
		// service itself is created.
		NativeCaller.SetCallbacks(DISPATCHER);
	}

	private final ControllerBinder binder = new ControllerBinder();

	/** The binder handed to bound screens. */
	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	/** Results of the LAN search (camera add screen). */
	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName,
				String strDeviceID, String strIpAddr, int port);
	}

	/** Connection states (type 0) and other messages of the cameras. */
	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2,
				String pwd2, String user3, String pwd3);

		void CameraStatus(String did, int status);
	}

	/** SD-card recording settings and their setting result. */
	public interface SDCardInterface {
		void callBackRecordSchParams(String did, int record_cover_enable, int record_timer,
				int record_size, int record_time_enable,
				int sun_0, int sun_1, int sun_2, int mon_0, int mon_1, int mon_2,
				int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2,
				int thu_0, int thu_1, int thu_2, int fri_0, int fri_1, int fri_2,
				int sat_0, int sat_1, int sat_2,
				int record_sd_status, int sdtotal, int sdfree);

		void callBackSetSystemParamsResult(String did, int paramType, int result);
	}

	/** The camera clock and its setting result (DeviceClockSetActivity). */
	public interface DateTimeInterface {
		/** now: seconds since 1970 on the camera; tz: offset in seconds. */
		void callBackDatetimeParams(String did, int now, int tz, int ntp_enable, String ntp_svr);

		void callBackSetSystemParamsResult(String did, int paramType, int result);
	}

	/** The camera's Wi-Fi, the networks it sees, and the setting result (WiFiSetActivity). */
	public interface WifiInterface {
		void callBackWifiParams(String did, int enable, String ssid, int channel, int mode,
				int authtype, String wpa_psk);

		void callBackWifiScanResult(String did, String ssid, String mac, int security, int dbm0,
				int dbm1, int mode, int channel, int bEnd);

		void callBackSetSystemParamsResult(String did, int paramType, int result);
	}

	/** The recordings of a camera's SD card and the frames of one played back (CameraTFVideoActivity). */
	public interface PlayBackTFInterface {
		void callBackRecordFileSearchResult(String did, String filename, int fileSize,
				int recordCount, int pageCount, int pageIndex, int pageSize, int bEnd);

		void callBackPlaybackVideoData(String did, byte[] videobuf, int h264Data, int len, int width,
				int height);
	}

	public static void setWifiInterface(WifiInterface i) {
		wifiInterface = i;
	}

	public static void setPlayBackTFInterface(PlayBackTFInterface i) {
		playBackTFInterface = i;
	}

	public static void setAddCameraInterface(AddCameraInterface i) {
		addCameraInterface = i;
	}

	public static void setIpcamClientInterface(IpcamClientInterface i) {
		ipcamClientInterface = i;
	}

	public static void setSDCardInterface(SDCardInterface i) {
		sdCardInterface = i;
	}

	public static void setDateTimeInterface(DateTimeInterface i) {
		dateTimeInterface = i;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NativeCaller.SetCallbacks(DISPATCHER);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The play screen receives video, audio, camera parameters and messages from now on; its
	 * camera's parameters are asked for now, so that their reply reaches this screen.
	 */
	public void getPlayParams(CameraPlayActivity activity) {
		playActivity = activity;
		NativeCaller.PPPPGetSystemParams(CameraPlayActivity.cDid, NativeCaller.PARAMS_CAMERA);
	}

	/** The alarm fragment receives the alarm settings of did, which are asked for now. */
	public void getAlermParams(AlarmSetActivity fragment, String did, int type) {
		alarmSetActivity = fragment;
		NativeCaller.PPPPGetSystemParams(did, NativeCaller.PARAMS_ALARM);
	}

	/** The password screen receives the user accounts of did, which are asked for now. */
	public void getUserParams(CameraPwdSetActivity activity, String did, int type) {
		userSetActivity = activity;
		NativeCaller.PPPPGetSystemParams(did, NativeCaller.PARAMS_USER);
	}

	/**
	 * Drops the receivers of the caller named by tag ("PlayActivity", "AlarmSetActivity",
	 * "ModifyCameraActivity" for the password screen, "HomePage"), so nothing reaches a screen
	 * that is gone.
	 */
	public void unbindSetNull(String tag) {
		if ("PlayActivity".equals(tag)) {
			if (ipcamClientInterface == playActivity) {
				ipcamClientInterface = null;
			}
			playActivity = null;
		} else if ("AlarmSetActivity".equals(tag)) {
			alarmSetActivity = null;
		} else if ("ModifyCameraActivity".equals(tag)) {
			userSetActivity = null;
		} else if ("HomePage".equals(tag)) {
			if (ipcamClientInterface instanceof HomePageFragment) {
				ipcamClientInterface = null;
			}
		}
	}

	/** Stores a camera alarm in the alarm log and announces it. */
	private static void onCameraAlarm(String did, int alarmType) {
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		if (app == null) {
			return;
		}
		Context context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
		String content = alarmType == NativeCaller.ALARM_MOTION ? "Motion Alarm" : "Alarm";
		String userId = app.getU_id();
		String name = did;
		try {
			Camera camera = new CameraDao(context).queryAllCameraByDid(userId, did);
			if (camera == null) {
				return;
			}
			name = camera.getName();
			AlarmLogBean bean = new AlarmLogBean();
			bean.setDid(did);
			bean.setContent(content);
			bean.setCreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			bean.setUsername(userId);
			new AlarmLogDao(context).insAlarmLog(bean);
		} catch (Exception e) {
			Log.e(TAG, "alarm log: " + e);
		}
		Intent intent = new Intent(ACTION_ALARM);
		intent.putExtra("camera_name", name);
		intent.putExtra("content", content);
		context.sendBroadcast(intent);
	}

	/** Receives every answer of the SDK and routes it. */
	private static class Dispatcher implements NativeCaller.Callbacks {

		@Override
		public void onSearchResult(int cameraType, String mac, String name, String did,
				String ip, int port) {
			AddCameraInterface i = addCameraInterface;
			if (i != null) {
				i.callBackSearchResultData(cameraType, mac, name, did, ip, port);
			}
		}

		@Override
		public void onMessage(String did, int type, int param) {
			IpcamClientInterface i = ipcamClientInterface;
			if (i != null) {
				i.BSMsgNotifyData(did, type, param);
			}
			CameraPlayActivity play = playActivity;
			if (play != null) {
				play.callBackMessageNotify(did, type, param);
			}
		}

		@Override
		public void onVideoData(String did, byte[] data, int h264, int len, int width,
				int height) {
			CameraPlayActivity play = playActivity;
			if (play != null && did != null && did.equals(CameraPlayActivity.cDid)) {
				play.callBaceVideoData(data, h264, len, width, height);
			}
		}

		@Override
		public void onAudioData(String did, byte[] pcm, int len) {
			CameraPlayActivity play = playActivity;
			if (play != null && did != null && did.equals(CameraPlayActivity.cDid)) {
				play.callBackAudioData(pcm, len);
			}
		}

		@Override
		public void onCameraParams(String did, int resolution, int brightness, int contrast,
				int hue, int saturation, int flip) {
			CameraPlayActivity play = playActivity;
			if (play != null) {
				play.callBackCameraParamNotify(did, resolution, brightness, contrast, hue,
						saturation, flip);
			}
		}

		@Override
		public void onAlarmParams(String did, int[] v) {
			AlarmSetActivity f = alarmSetActivity;
			if (f != null && v.length >= 33) {
				f.callBackAlarmParams(did, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8],
						v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19],
						v[20], v[21], v[22], v[23], v[24], v[25], v[26], v[27], v[28], v[29], v[30],
						v[31], v[32]);
			}
		}

		@Override
		public void onRecordParams(String did, int[] v) {
			SDCardInterface i = sdCardInterface;
			if (i != null && v.length >= 28) {
				i.callBackRecordSchParams(did, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7],
						v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18],
						v[19], v[20], v[21], v[22], v[23], v[24], v[25], v[26], v[27]);
			}
		}

		@Override
		public void onUserParams(String did, String user1, String pwd1, String user2,
				String pwd2, String user3, String pwd3) {
			CameraPwdSetActivity a = userSetActivity;
			if (a != null) {
				a.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
			}
			IpcamClientInterface i = ipcamClientInterface;
			if (i != null) {
				i.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
			}
		}

		@Override
		public void onDateTimeParams(String did, int now, int tz, int ntpEnable, String ntpServer) {
			DateTimeInterface i = dateTimeInterface;
			if (i != null) {
				i.callBackDatetimeParams(did, now, tz, ntpEnable, ntpServer);
			}
		}

		@Override
		public void onSetResult(String did, int paramType, int result) {
			AlarmSetActivity alarm = alarmSetActivity;
			CameraPwdSetActivity user = userSetActivity;
			SDCardInterface sd = sdCardInterface;
			DateTimeInterface clock = dateTimeInterface;
			WifiInterface wifi = wifiInterface;
			boolean known = paramType == NativeCaller.PARAMS_ALARM
					|| paramType == NativeCaller.PARAMS_USER
					|| paramType == NativeCaller.PARAMS_RECORD
					|| paramType == NativeCaller.PARAMS_DATETIME
					|| paramType == NativeCaller.PARAMS_WIFI;
			// Each group goes to its own holder; an unknown group goes to every holder.
			if (alarm != null && (!known || paramType == NativeCaller.PARAMS_ALARM)) {
				alarm.callBackSetSystemParamsResult(did, paramType, result);
			}
			if (user != null && (!known || paramType == NativeCaller.PARAMS_USER)) {
				user.callBackSetSystemParamsResult(did, paramType, result);
			}
			if (sd != null && (!known || paramType == NativeCaller.PARAMS_RECORD)) {
				sd.callBackSetSystemParamsResult(did, paramType, result);
			}
			if (clock != null && (!known || paramType == NativeCaller.PARAMS_DATETIME)) {
				clock.callBackSetSystemParamsResult(did, paramType, result);
			}
			if (wifi != null && (!known || paramType == NativeCaller.PARAMS_WIFI)) {
				wifi.callBackSetSystemParamsResult(did, paramType, result);
			}
		}

		@Override
		public void onAlarm(String did, int alarmType) {
			onCameraAlarm(did, alarmType);
		}

		@Override
		public void onWifiParams(String did, int enable, String ssid, int channel, int mode,
				int authtype, String wpaPsk) {
			WifiInterface i = wifiInterface;
			if (i != null) {
				i.callBackWifiParams(did, enable, ssid, channel, mode, authtype, wpaPsk);
			}
		}

		@Override
		public void onWifiScanResult(String did, String ssid, String mac, int security, int dbm0,
				int dbm1, int mode, int channel, int bEnd) {
			WifiInterface i = wifiInterface;
			if (i != null) {
				i.callBackWifiScanResult(did, ssid, mac, security, dbm0, dbm1, mode, channel, bEnd);
			}
		}

		@Override
		public void onRecordFile(String did, String filename, int fileSize, int recordCount,
				int pageCount, int pageIndex, int pageSize, int bEnd) {
			PlayBackTFInterface i = playBackTFInterface;
			if (i != null) {
				i.callBackRecordFileSearchResult(did, filename, fileSize, recordCount, pageCount,
						pageIndex, pageSize, bEnd);
			}
		}

		@Override
		public void onPlaybackVideoData(String did, byte[] data, int h264, int len, int width,
				int height) {
			PlayBackTFInterface i = playBackTFInterface;
			if (i != null) {
				i.callBackPlaybackVideoData(did, data, h264, len, width, height);
			}
		}
	}
}
