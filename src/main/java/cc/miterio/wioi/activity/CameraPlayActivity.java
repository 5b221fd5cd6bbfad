/*
 * Shows live video from one network camera and lets the user control it. Frames, audio and status
 * arrive through the BridgeService callbacks and are handed to Handlers on the main thread. The
 * callback and the frame Handler share videodata, videoDataLen and the bDisplayFinished flag, so
 * only one frame is in flight at a time. Each onResume binds the service, registers this activity
 * for callbacks and starts the stream if the camera is already online. onPause reverses this: it
 * saves a thumbnail, stops listening, talking, tours and recording, then stops the stream and
 * unbinds. Button clicks, swipes and popup lists send camera commands through NativeCaller, keyed
 * by the camera id in cDid.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.activity.AlarmLogActivity;
import cc.miterio.wioi.camera.activity.CameraTFVideoActivity;
import cc.miterio.wioi.camera.activity.LocalPictureAndVideoActivity;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.bo.LocalVideoPictureBean;
import cc.miterio.wioi.camera.bo.Position;
import cc.miterio.wioi.camera.core.CustomAudioRecorder;
import cc.miterio.wioi.camera.core.CustomVideoRecord;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.camera.dao.FirstPictureDao;
import cc.miterio.wioi.camera.dao.LocalVideoPictureDao;
import cc.miterio.wioi.camera.dao.PresentDao;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.util.AnimationUtil;
import cc.miterio.wioi.util.AudioPlayer;
import cc.miterio.wioi.util.CustomBuffer;
import cc.miterio.wioi.util.CustomBufferData;
import cc.miterio.wioi.util.CustomBufferHead;
import cc.miterio.wioi.util.ImageTool;
import cc.miterio.wioi.util.PopupViewUtils;
import cc.miterio.wioi.util.PopupWindowUtil;
import cc.miterio.wioi.util.ScreenInfo;
import cc.miterio.wioi.util.ToastUtil;
import cc.miterio.wioi.wifioutlet.adapter.FeedbackAadpter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像头播放类,操作与显示视频
 * 播放界面
 * 
 */
public class CameraPlayActivity extends BaseFragmentActivity implements View.OnTouchListener,
		GestureDetector.OnGestureListener, View.OnClickListener, CustomAudioRecorder.AudioRecordResult,
		BridgeService.IpcamClientInterface {
	/**
	 * Also passed to playbridgeservice.unbindSetNull in onPause, so the tag identifies this screen
	 * to the service as well as to the log.
	 */
	private static final String LOG_TAG = "PlayActivity";
	private float oldDist;
	/**
	 * Id of the camera on screen, read from the application in initView. Every NativeCaller
	 * command targets it, and the status handlers compare incoming ids against it.
	 */
	public static String cDid;
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	private boolean videoisTouch = false;
	private ImageView videoImage;
	private ImageButton cameraTF;

	/**
	 * Latest compressed frame handed from callBaceVideoData to mHandler; it is replaced only while
	 * bDisplayFinished is true.
	 */
	private byte[] videodata = null;
	/**
	 * Number of valid bytes in videodata; mHandler decodes only this prefix of the buffer.
	 */
	private int videoDataLen = 0;

	/**
	 * Stamped into the header of every PCM chunk that callBackAudioData queues for the player.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;

	/**
	 * True while the microphone is sending; AudioRecordData drops recorded PCM whenever it is
	 * false.
	 */
	private boolean bAudioRecordStart = false;
	private TextView playDateTime;
	/**
	 * Frame size as reported by the native callback, not the decoded bitmap size; these values are
	 * what videoRecorder receives.
	 */
	public int nVideoWidths = 0;
	public int nVideoHeights = 0;
	private MicroSmartApplication application;
	// 进度条
	private boolean bProgress = true;
	private LinearLayout loadlayout;
	private ImageButton camera_play_setpopview; // 设置//
	private ImageButton camera_play_position; // 定位按钮
	private TextView textView_top_show;

	/**
	 * Holds one key for the chosen resolution, 0 for the first choice and 1 for any other, as
	 * exchanged with the choose popup in onClick.
	 */
	private Map<Integer, Integer> selected_map;// 用于初始化分辨率

	/**
	 * Optional external sink set through setVideoRecord; while recording, mHandler passes each
	 * MJPEG frame to it.
	 */
	public VideoRecorder videoRecorder;

	private ImageButton videorecord;

	private ImageButton photograph;// 拍照功能

	private ImageView videoView;//

	private Bitmap mBmp;

	/**
	 * mBaseMatrix and mSuppMatrix are combined by getImageViewMatrix; the scale read by getScale
	 * comes from mSuppMatrix alone.
	 */
	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array reused by getValue, so every call overwrites the previous values.
	 */
	private final float[] mMatrixValues = new float[9];

	float originalScale;
	float baseValue;
	/**
	 * zoomTo clamps any requested scale into the range from mMinZoom to mMaxZoom.
	 */
	float mMaxZoom = 2f;
	float mMinZoom = 0.3125f;

	private CustomVideoRecord myvideoRecorder;
	/**
	 * onTouch forwards every touch event to this detector, which calls back into onFling and the
	 * other gesture methods below.
	 */
	private GestureDetector gestureDetector = new GestureDetector(this);
	private ImageButton ptzAudio;// 扬声器
	private ImageButton microphone;// 麦克风
	private ImageButton pixel;// 分辨率

	private ImageButton ptzHoriTour;
	private ImageButton ptzVertTour;

	/**
	 * Resolution index; callBackCameraParamNotify sets it from the device, and the pixel popup
	 * sets it to 0 or 1.
	 */
	private int nResolution = 0; // VGA

	/**
	 * Attached to the main looper, so DateTimeThread can post the formatted clock text here and
	 * the TextView is only touched on the UI thread.
	 */
	Handler dateTimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			playDateTime.setText((String) msg.obj);
		}
	};

	/**
	 * Brightness and contrast are kept one below the device value, so the slider range 0 to 254
	 * stands for device values 1 to 255.
	 */
	private int nBrightness = 0;
	private int nContrast = 0;
	/**
	 * Set by callBackCameraParamNotify; until then setBrightOrContrast returns without opening the
	 * slider, because there are no current values to show.
	 */
	private boolean bInitCameraParam = false;
	/**
	 * When true, callBackMessageNotify ignores every notification.
	 */
	private boolean bManualExit = false;
	private int streamType = 3;

	/**
	 * Frame gate: callBaceVideoData accepts a new buffer only while this is true, and clears it
	 * until mHandler has handled that frame.
	 */
	private boolean bDisplayFinished = true;

	/**
	 * Shared queue: callBackAudioData adds chunks to it and the audioPlayer built on it in
	 * initView plays them.
	 */
	private CustomBuffer AudioBuffer = null;
	private AudioPlayer audioPlayer = null;
	private boolean bAudioStart = false;

	private int nStreamCodecType;

	private BridgeService playbridgeservice;
	/**
	 * The relay countdown starts only when this equals RELAY_MODE; with the initial value 1,
	 * setViewVisible skips the countdown.
	 */
	private int nP2PMode = 1;
	private static final int RELAY_MODE = 2;
	private TextView textTimeoutTextView = null;
	private boolean bTimeoutStarted = false;
	/**
	 * Seconds left before the relay session ends; timeoutHandle counts it down once per second.
	 */
	private int nTimeoutRemain = 180;

	private CameraDao cameradao;

	/**
	 * Made visible by PPPPMsgHandlers when a connection status means failure, replacing the
	 * loading layout.
	 */
	private LinearLayout camera_unline_ll; // 当camera不在线时出现

	/**
	 * Loaded from CameraDao by user id and cDid; findView reads its name for the title, so it has
	 * to be non-null before findView runs.
	 */
	private Camera camera;
	// 是否正在录像
	private boolean isTakeVideo = false;
	// ptz云台数据
	private boolean isLeftRight = false;
	/**
	 * Vertical tour flag, mirroring isLeftRight for the horizontal tour; onPause stops whichever
	 * tour is still running.
	 */
	private boolean isUpDown = false;

	// 亮度调节
	private final int BRIGHT = 1;
	// 对比度调节
	private final int CONTRAST = 2;

	/**
	 * Brightness or contrast slider popup. dismissBrightAndContrastProgress closes it and sets it
	 * back to null before most other actions.
	 */
	private PopupWindow mPopupWindowProgress;

	/**
	 * Time of the last recorded frame in milliseconds; mHandler passes the gap since this time to
	 * the recorder.
	 */
	private long videotime;

	/**
	 * Lets another object receive MJPEG frames while recording; passing null stops the hand-off,
	 * because mHandler checks for null.
	 */
	public void setVideoRecord(VideoRecorder mVideoRecorder) {
		this.videoRecorder = mVideoRecorder;
	}

	/**
	 * Builds the notice from a prefix string, the remaining seconds and a suffix string, for
	 * example prefix + 179 + suffix.
	 */
	private void updateTimeout() {
		textTimeoutTextView.setText(getResources().getString(R.string.p2p_relay_mode_time_out)
				+ nTimeoutRemain +
				getResources().getString(R.string.str_second));
	}

	/**
	 * Each message takes one second off the counter, updates the text and posts the next message
	 * 1000 ms later, so 180 runs out in about 180 seconds. At zero the chain ends: a toast is
	 * shown unless isExit is set, and a thumbnail of the last frame is saved.
	 */
	private Handler timeoutHandle = new Handler() {
		public void handleMessage(Message msg) {
			if (nTimeoutRemain > 0) {
				nTimeoutRemain--;
				updateTimeout();
				Message msgMessage = new Message();
				timeoutHandle.sendMessageDelayed(msgMessage, 1000);
			} else {
				if (!isExit)
					Toast.makeText(context, R.string.p2p_view_time_out, Toast.LENGTH_SHORT).show();
				savefirstpicture(cDid);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void startTimeout() {
		// bTimeoutStarted keeps a second call from starting a parallel chain that would count down
		// twice as fast.
		if (!bTimeoutStarted) {
			Message msgMessage = new Message();
			timeoutHandle.sendMessageDelayed(msgMessage, 1000);
			bTimeoutStarted = true;
		}
	}

	/**
	 * Runs its body once, on the first frame, because bProgress is cleared on that first pass.
	 */
	private void setViewVisible() {
		if (bProgress == true) {
			bProgress = false;
			if (nP2PMode == RELAY_MODE) {
				updateTimeout();
				startTimeout();
			}
		}
	}

	/**
	 * Handles frames posted by callBaceVideoData: what 1 for H.264 and 2 for MJPEG. Only MJPEG is
	 * decoded and shown here. What 3, sent by callBackCameraParamNotify, falls through to default.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg_play) {

			// Both frame kinds mark the first frame and reopen the gate. The gate is reopened
			// before decoding, so the callback can already hand over the next buffer.
			if (msg_play.what == 1 || msg_play.what == 2) {
				setViewVisible();
				bDisplayFinished = true;
			}
			switch (msg_play.what) {
			case 2:
				// Decodes the compressed bytes; a result of null means the data was not a
				// decodable image.
				mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
				if (mBmp == null) {
					Log.d(LOG_TAG, "bmp can't be decode...");
					bDisplayFinished = true;
					return;
				}
				int nVideoWidth = mBmp.getWidth();
				int nVideoHeight = mBmp.getHeight();
				Log.e("hahahha", String.valueOf(nVideoWidth) + "hehe" + String.valueOf(nVideoHeight));
				// Recording gap example: frames at 1000 ms and 1066 ms give k2 = 66, and videotime
				// moves to the newer time.
				if (isTakeVideo) {
					long l2 = new Date().getTime();
					int k2 = (int) (l2 - videotime);
					Log.d("tag", "play  tspan:" + k2);
					videotime = l2;
					if (videoRecorder != null) {
						videoRecorder.VideoRecordData(2, videodata, nVideoWidths, nVideoHeights, k2);
					}
				}
				// Frames are only put on screen in portrait. videoisTouch also turns on here, so
				// touch gestures stay ignored until the first portrait frame has been shown.
				if ((getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)) {
					loadlayout.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					videoView.setImageBitmap(mBmp);
					videoisTouch = true;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives what 1 from callBackMessageNotify when a status notification arrives for cDid.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Posted by callBackMessageNotify after it stores a new value in nStreamCodecType.
	 */
	private Handler msgStreamCodecHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * ScreenInfo dimensions drive the sizes of the video area, the popups and the saved
	 * thumbnails.
	 */
	private ScreenInfo screenInfo;
	/**
	 * One fifth of the screen width; used as the width of each preset item. A 1080 px screen gives
	 * 216.
	 */
	private int POSITION_WIDTH_L;
	/**
	 * One third of the screen width; used as the height of each preset item. A 1080 px screen
	 * gives 360.
	 */
	private int DEVICE_WIDTH_L;
	private Context context;

	/**
	 * Binding callbacks for BridgeService; playbridgeservice stays null until the connection is
	 * made, and onPause unbinds only when it is set.
	 */
	ServiceConnection coon = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder cb = (BridgeService.ControllerBinder) service;
			playbridgeservice = (BridgeService) cb.getBridgeService();// 获取到服务啦

			// Registers this activity with the service as the receiver of play data.
			playbridgeservice.getPlayParams(CameraPlayActivity.this);

		}
	};
	/**
	 * Row of preset items inside the preset popup; assigned when positionbtn shows the popup, and
	 * later refilled by mypositionhandler.
	 */
	private LinearLayout position_ll;
	private View camera_poption_popbg;
	private PopupWindow camera_poption_pop;

	/**
	 * Six preset thumbnails loaded by positionbtn; an entry is null where no image file exists.
	 */
	private List<Bitmap> images;
	private FirstPictureDao firstpicdao;
	private LocalVideoPictureDao localVideoPictureDao;

	/**
	 * Loop flag for DateTimeThread; onResume sets it true and onPause sets it false, which ends
	 * the loop within about a second.
	 */
	private Boolean istime;

	private ImageView AdCameraShow;

	private FrameLayout frameLayoutaaa;

	/**
	 * context is assigned first because the DAOs and ScreenInfo take it. The camera is loaded
	 * before findView, which reads its name. The audio player is built on the same buffer that
	 * callBackAudioData fills.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		application = MicroSmartApplication.getInstance();
		screenInfo = new ScreenInfo(CameraPlayActivity.this);
		// Screen-derived item sizes, computed once here and then used by getPositionView.
		this.DEVICE_WIDTH_L = this.screenInfo.getWidth() / 3;
		this.POSITION_WIDTH_L = this.screenInfo.getWidth() / 5;
		cameradao = new CameraDao(context);
		cDid = application.getCameraDid();
		// The camera is looked up for the current user, so the same id under another user gives a
		// different result.
		camera = cameradao.queryAllCameraByDid(application.getU_id(), cDid);
		firstpicdao = new FirstPictureDao(context);
		localVideoPictureDao = new LocalVideoPictureDao(context);
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		// The recorder reports back to this activity, so recorded PCM arrives in AudioRecordData.
		customAudioRecorder = new CustomAudioRecorder(this);

		findView();
	}

	/**
	 * Clock thread: once a second it formats the current time and posts it to dateTimeHandler
	 * until istime turns false.
	 */
	private class DateTimeThread extends Thread {
		public DateTimeThread() {

		}

		@Override
		public void run() {
			try {
				while (istime) {

					// The pattern gives text such as year-month-day followed by
					// hours:minutes:seconds on a 24-hour clock.
					String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
					dateTimeHandler.sendMessage(dateTimeHandler.obtainMessage(100, date));
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the clock thread and creates a fresh recorder for cDid. It then shows the loading
	 * layout, binds the service and registers for callbacks. If the state map already holds 2 for
	 * this camera, the stream is requested at once; otherwise the stream is started later by
	 * PPPPMsgHandlers when the status 2 notification arrives.
	 */
	@Override
	public void onResume() {
		istime = true;
		Thread myThread = new DateTimeThread();
		myThread.start();
		if (mypositionhandler != null) {
			myvideoRecorder = null;
		}
		myvideoRecorder = new CustomVideoRecord(this, cDid);
		// 广告显示
		AdCameraShow.setVisibility(View.GONE);
		loadlayout.setVisibility(View.VISIBLE);

		bindService(new Intent(context, BridgeService.class), coon, BIND_AUTO_CREATE);
		BridgeService.setIpcamClientInterface(this);
		// Status 2 is the value that PPPPMsgHandlers shows as online.
		if (application.getStatemap().get(cDid) != null) {
			if (application.getStatemap().get(cDid) == 2) {
				NativeCaller.PPPPGetSystemParams(cDid, 2);
				NativeCaller.StartPPPPLivestream(cDid, 10, 0);
				textView_top_show.setText(R.string.pppp_status_online);
			}
		}
		super.onResume();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.play;
	}

	/**
	 * isMcriophone tracks talking through the microphone and isTalking tracks listening through
	 * the speaker. Each toggle turns the other one off first, so at most one of them is true.
	 */
	private boolean isMcriophone = false;
	/**
	 * Read only by timeoutHandle, which skips its timeout toast when this is set.
	 */
	private boolean isExit = false;
	private boolean isTalking = false;

	/**
	 * Toggles listening. If the microphone is active, talking is stopped first and listening then
	 * starts, so one tap switches modes. bAudioStart and isTalking are always changed together.
	 */
	private void goAudio() {

		dismissBrightAndContrastProgress();
		if (isMcriophone == false) {
			if (bAudioStart) {
				isTalking = false;
				bAudioStart = false;

				ptzAudio.setImageResource(R.drawable.ptz_microphone_off);
				StopAudio();
			} else {
				isTalking = true;
				bAudioStart = true;
				ptzAudio.setImageResource(R.drawable.ptz_microphone_on);
				StartAudio();
			}
		} else {
			isMcriophone = false;
			bAudioRecordStart = false;
			microphone.setImageResource(R.drawable.ptz_audio_off);
			StopTalk();

			isTalking = true;
			bAudioStart = true;
			ptzAudio.setImageResource(R.drawable.ptz_microphone_on);
			StartAudio();
		}
	}

	/**
	 * Clears old chunks before the player starts so nothing queued earlier is played, then asks
	 * the camera to send audio. Holding the monitor keeps a start and a stop from overlapping.
	 */
	private void StartAudio() {
		synchronized (this) {
			AudioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			NativeCaller.PPPPStartAudio(cDid);
		}
	}

	private void StopAudio() {
		synchronized (this) {
			// The player is stopped before the buffer is cleared, so it cannot read chunks that
			// are being discarded.
			audioPlayer.AudioPlayStop();

			AudioBuffer.ClearAll();
			NativeCaller.PPPPStopAudio(cDid);
		}

	}

	/**
	 * Created in initView with this activity as its result listener; StartTalk and StopTalk skip
	 * all work while it is null.
	 */
	private CustomAudioRecorder customAudioRecorder;

	/**
	 * Toggles talking. If listening is active it is stopped first and talking then starts.
	 * bAudioRecordStart is set before StartTalk, so AudioRecordData forwards the first recorded
	 * chunk.
	 */
	private void goMicroPhone() {
		dismissBrightAndContrastProgress();
		if (isTalking == false) {
			if (bAudioRecordStart) {
				isMcriophone = false;
				bAudioRecordStart = false;
				microphone.setImageResource(R.drawable.ptz_audio_off);
				StopTalk();
			} else {
				isMcriophone = true;
				bAudioRecordStart = true;
				microphone.setImageResource(R.drawable.ptz_audio_on);
				StartTalk();
			}
		} else {
			isTalking = false;
			bAudioStart = false;

			ptzAudio.setImageResource(R.drawable.ptz_microphone_off);
			StopAudio();
			isMcriophone = true;
			bAudioRecordStart = true;
			microphone.setImageResource(R.drawable.ptz_audio_on);
			StartTalk();
		}
	}

	private void StartTalk() {
		synchronized (this) {
			// Local recording starts before the camera is told to accept talk data.
			if (customAudioRecorder != null) {
				Log.e("info", "startTalk");
				customAudioRecorder.StartRecord();
				NativeCaller.PPPPStartTalk(cDid);
			}
		}
	}

	private void StopTalk() {
		synchronized (this) {
			if (customAudioRecorder != null) {
				Log.e("info", "stopTalk");
				customAudioRecorder.StopRecord();
				NativeCaller.PPPPStopTalk(cDid);
			}
		}
	}

	// 开始或停止录像
	private void goTakeVideo() {
		// Toggles recording. Starting stores the start time in videotime, so the first frame's gap
		// is measured from the moment the tap happened; stopping clears the blinking indicator.
		if (isTakeVideo) {
			ToastUtil.showToast(context, R.string.play_take_video_end);
			isTakeVideo = false;
			myvideoRecorder.stopRecordVideo();
			videoImage.clearAnimation();
			videoImage.setVisibility(View.GONE);
			videorecord.setImageResource(R.drawable.videotape0001);
		} else {
			isTakeVideo = true;
			videorecord.setImageResource(R.drawable.videotape0002);
			videotime = new Date().getTime();
			myvideoRecorder.startRecordVideo(2);
			ToastUtil.showToast(context, R.string.play_take_video_begin);
			videoImage.setVisibility(View.VISIBLE);
			AnimationUtil.alphaAnimation(videoImage);
		}
	}

	private TextView titleContent;

	private ImageView titleBack;

	/**
	 * Binds the views of the play layout and their listeners. It depends on camera being loaded,
	 * for the title and for the extras sent to the TF video screen.
	 */
	private void findView() {
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(camera.getName() + "");
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setImageResource(R.drawable.more);
		titleMore.setOnClickListener(this);
		cameraConnect = (Button) getView(R.id.cameraConnect);
		textView_top_show = (TextView) getView(R.id.textView_top_show);
		playDateTime = (TextView) getView(R.id.playDateTime);
		videoImage = (ImageView) getView(R.id.videoImage);
		imageLeft = (ImageView) getView(R.id.imageLeft);
		imageTop = (ImageView) getView(R.id.imageTop);
		imageRight = (ImageView) getView(R.id.imageRight);
		imageDown = (ImageView) getView(R.id.imageDown);

		pixel = (ImageButton) getView(R.id.pixel);
		pixel.setOnClickListener(this);

		videorecord = (ImageButton) getView(R.id.videorecord);
		videoView = (ImageView) getView(R.id.vedioview);
		videoView.setOnTouchListener(this);

		videoView.setOnClickListener(this);

		cameraTF = (ImageButton) getView(R.id.cameraTF);
		cameraTF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the TF video screen for this camera, passing its id and its name.
				Intent intentVid = new Intent(context, CameraTFVideoActivity.class);
				intentVid.putExtra("cameraDid", cDid);
				intentVid.putExtra("cameraName", camera.getName());
				startActivity(intentVid);

			}
		});

		ptzHoriTour = (ImageButton) getView(R.id.horizontal);
		ptzVertTour = (ImageButton) getView(R.id.vertical);
		camera_play_setpopview = (ImageButton) getView(R.id.camera_play_setpopview);
		camera_play_position = (ImageButton) getView(R.id.camera_play_position);
		ptzAudio = (ImageButton) getView(R.id.trumpet);
		microphone = (ImageButton) getView(R.id.microphone);
		photograph = (ImageButton) getView(R.id.photograph);
		ptzHoriTour.setOnClickListener(this);
		ptzVertTour.setOnClickListener(this);
		ptzAudio.setOnClickListener(this);
		microphone.setOnClickListener(this);
		photograph.setOnClickListener(this);
		camera_play_setpopview.setOnClickListener(this);
		camera_play_position.setOnClickListener(this);
		videorecord.setOnClickListener(this);
		AdCameraShow = (ImageView) getView(R.id.AdCameraShow);
		camera_unline_ll = (LinearLayout) getView(R.id.camera_unline_ll);
		loadlayout = (LinearLayout) getView(R.id.playprogressLayout);

		frameLayoutaaa = (FrameLayout) this.getView(R.id.vedio_detail);
		// The video area is given a 4:3 box: a 1080 px wide screen gives a height of 810.
		LinearLayout.LayoutParams aa = new LinearLayout.LayoutParams(screenInfo.getWidth(), screenInfo.getWidth() * 3 / 4);
		frameLayoutaaa.setLayoutParams(aa);
	}

	/**
	 * Replaces the zoom matrices with identities, so getScale returns 1 after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mBaseMatrix = new Matrix();

		mSuppMatrix = new Matrix();
		mDisplayMatrix = new Matrix();
	}

	private boolean isDown = false;
	/**
	 * Gesture mode, DRAG after one finger goes down and ZOOM once a second finger lands more than
	 * 10 px away.
	 */
	private int mode;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();

	/**
	 * Ignores touches until a frame has been shown, and still consumes them by returning true. The
	 * action is masked so that second-finger events are seen. A second finger that lands more than
	 * 10 px away switches to ZOOM and records the midpoint. Every event is also passed to
	 * gestureDetector, whose result is returned.
	 */
	@Override
	public boolean onTouch(View src, MotionEvent ev) {
		if (videoisTouch) {
			dismissBrightAndContrastProgress();
			if (!isDown) {
				isDown = true;
			}
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(ev.getX(), ev.getY());
				mode = DRAG;
				// Scale of mSuppMatrix at the moment the first finger goes down.
				originalScale = getScale();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == ZOOM) {

					float newDist = spacing(ev);
					if (newDist > 0.0f) {
						if ((newDist / oldDist) <= 2) {
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				isDown = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(ev);
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, ev);
					mode = ZOOM;
				}
				break;
			}
			return gestureDetector.onTouchEvent(ev);
		}
		return true;

	}

	/**
	 * Clamps the target scale and applies only the ratio to the current scale. For example,
	 * current 1 and target 3 clamp to 2, giving a ratio of 2. Current 2 and target 0.25 clamp to
	 * 0.3125, giving a ratio of 0.15625.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		Log.d("zoomTo", "zoomTo scale:" + scale);
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		} else if (scale < mMinZoom) {
			scale = mMinZoom;
		}

		float oldScale = getScale();
		float deltaScale = scale / oldScale;
		Log.d("deltaScale", "deltaScale:" + deltaScale);
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
	}

	/**
	 * The base transform is applied first and the user's zoom after it; the same mDisplayMatrix
	 * object is reused on every call.
	 */
	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * Returns the scale value from the supplied Matrix
	 */
	protected float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Helper method that 'unpacks' a Matrix and returns the required value
	 * 
	 * @param matrix
	 *            - Matrix to unpack
	 * @param whichValue
	 *            - Which value from Matrix.M* to return
	 * @return float - the result
	 */
	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	/**
	 * Helper method that returns the current scale value
	 * 
	 * @return float - current scale value
	 */
	protected float getScale() {
		// Uses MSCALE_X of mSuppMatrix alone, on the assumption that the zoom is uniform.
		return getScale(mSuppMatrix);
	}

	/**
	 * 计算两点之间的距离
	 */
	private float spacing(MotionEvent event) {
		// With only one pointer, getX(1) throws before x is assigned, so 0 is returned and callers
		// treat it as no pinch. Fingers at (100,100) and (400,500) give sqrt(300*300 + 400*400) =
		// 500.
		float x = 0.0f;
		try {
			x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);

			x = (float) Math.sqrt(x * x + y * y);// 返回两点的距离
		} catch (Exception e) {
		}
		return x;
	}

	/**
	 * 计算两点之间的中间点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Averages the first two pointers; fingers at (100,100) and (400,500) give (250,300).
		float x = 0f;
		float y = 0f;
		x = event.getX(0) + event.getX(1);
		y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 水平巡航

	private boolean isHorizontalMirror = false;
	/**
	 * Local copy of the mirror state. Control 5 is sent the sum of 2 when the horizontal mirror is
	 * on and 1 when the vertical mirror is on, so 0, 1, 2 or 3.
	 */
	private boolean isVerticalMirror = false;

	/**
	 * Toggles the horizontal tour, sending 28 to start and 29 (through stopHorizontal) to stop,
	 * and swaps the button image to match.
	 */
	private void goHorizontalTour() {
		dismissBrightAndContrastProgress();
		if (isLeftRight) {
			stopHorizontal();
			Log.d("tag", "水平巡视停止:" + 29);
		} else {
			isLeftRight = true;
			ptzHoriTour.setImageResource(R.drawable.horizontal0002);
			NativeCaller.PPPPPTZControl(cDid, 28);
			Log.d("tag", "水平巡视开始:" + 28);

		}
	}

	/**
	 * Also called by onPause, so the flag, the button image and the camera are reset together.
	 */
	private void stopHorizontal() {
		isLeftRight = false;
		ptzHoriTour.setImageResource(R.drawable.horizontal0001);
		NativeCaller.PPPPPTZControl(cDid, 29);
	}

	/**
	 * Vertical counterpart of goHorizontalTour, sending 26 to start and 27 to stop.
	 */
	private void goVerticalTour() {
		dismissBrightAndContrastProgress();
		if (isUpDown) {
			stopVertical();
			Log.d("tag", "垂直巡视停止:" + 27);
		} else {
			isUpDown = true;
			ptzVertTour.setImageResource(R.drawable.vertical0002);
			NativeCaller.PPPPPTZControl(cDid, 26);
			Log.d("tag", "垂直巡视开始:" + 26);
		}
	}

	private void stopVertical() {
		isUpDown = false;
		ptzVertTour.setImageResource(R.drawable.vertical0001);
		NativeCaller.PPPPPTZControl(cDid, 27);
	}

	private View oldView;

	private PopupWindow popupWindow;

	/**
	 * Shows a full-screen list of image settings. The position of each entry in items must match
	 * the case numbers in the click listener below, so reordering one requires reordering the
	 * other.
	 */
	public void initsetpopview() {

		// 取得自定义View
		View view = LayoutInflater.from(context).inflate(R.layout.listview_popup, null);

		ListView listView = (ListView) view.findViewById(R.id.listview);
		ImageView timezone_cancel = (ImageView) view.findViewById(R.id.timezone_cancel);
		timezone_cancel.setOnClickListener(new View.OnClickListener() {
			/**
			 * 关闭PopupWindow
			 */
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// A new popup is built on every call; the cancel button closes the one held in popupWindow
		// at that time.
		popupWindow = null;
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		popupWindow.setOutsideTouchable(true);
		// 居中显示popupWindow
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		String[] items = {
				getString(R.string.palyset_IR_ON),
				getString(R.string.palyset_IR_OFF),
				getString(R.string.palyset_hormirror),
				getString(R.string.palyset_vermirror),
				getString(R.string.palyset_default_value),
				getString(R.string.palyset_frequency_50),
				getString(R.string.palyset_frequency_60),
				getString(R.string.palyset_brightness),
				getString(R.string.palyset_contrast),
				getString(R.string.palyset_outdoor_mode)
		};

		FeedbackAadpter aadpter = new FeedbackAadpter(items, (Activity) context);
		listView.setAdapter(aadpter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped position, counted from 0 in the same order as items.
				switch (arg2) {
				case 0:

					// A return value of 1 is reported as success and any other value as failure.
					int ispalyset_IR_ON = NativeCaller.PPPPCameraControl(cDid, 14, 1);
					if (ispalyset_IR_ON == 1) {

						ToastUtil.showToast(context, R.string.openIRSucceed);

					} else {
						ToastUtil.showToast(context, R.string.openIRFail);
					}
					break;
				case 1:
					int ispalyset_IR_OFF = NativeCaller.PPPPCameraControl(cDid, 14, 0);
					if (ispalyset_IR_OFF == 1) {

						ToastUtil.showToast(context, R.string.closeIRSucceed);
					} else {
						ToastUtil.showToast(context, R.string.closeIRFail);
					}

					break;
				// Example: with only the vertical mirror on, tapping horizontal sets it on and
				// sends 3; tapping again sends 1.
				case 2:
					if (isHorizontalMirror) {
						if (isVerticalMirror) {
							isHorizontalMirror = false;
							NativeCaller.PPPPCameraControl(cDid, 5, 1);
							Log.e("tag", "点击垂直镜像：1");
						} else {
							isHorizontalMirror = false;
							NativeCaller.PPPPCameraControl(cDid, 5, 0);
						}

					} else {
						if (isVerticalMirror) {
							isHorizontalMirror = true;
							NativeCaller.PPPPCameraControl(cDid, 5, 3);
							Log.e("tag", "水平垂直镜像：1");
						} else {
							isHorizontalMirror = true;
							NativeCaller.PPPPCameraControl(cDid, 5, 2);
							Log.e("tag", "水平镜像：2");
						}
					}
					break;
				// Mirrors case 2 with the roles of the two flags swapped.
				case 3:
					// 同水平
					if (isVerticalMirror) {
						if (isHorizontalMirror) {
							isVerticalMirror = false;
							NativeCaller.PPPPCameraControl(cDid, 5, 2);
						} else {
							isVerticalMirror = false;
							NativeCaller.PPPPCameraControl(cDid, 5, 0);

							Log.e("tag", "垂直镜像还原：0");
						}
					} else {
						if (isHorizontalMirror) {
							isVerticalMirror = true;
							NativeCaller.PPPPCameraControl(cDid, 5, 3);
						} else {
							isVerticalMirror = true;
							NativeCaller.PPPPCameraControl(cDid, 5, 1);
							Log.e("tag", "垂直镜像：1");
						}
					}
					break;
				// Resets brightness and contrast on the camera and in the fields the slider reads.
				case 4:
					defaultVideoParams();
					break;
				case 5:
					NativeCaller.PPPPCameraControl(cDid, 3, 0);
					break;
				case 6:
					NativeCaller.PPPPCameraControl(cDid, 3, 1);
					break;
				// Any open slider is closed before a new one opens; the list is then closed even
				// when setBrightOrContrast showed nothing because the parameters had not yet
				// arrived.
				case 7:
					if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
						mPopupWindowProgress.dismiss();
					}
					setBrightOrContrast(BRIGHT);
					popupWindow.dismiss();
					break;
				case 8:
					if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
						mPopupWindowProgress.dismiss();
					}
					setBrightOrContrast(CONTRAST);
					popupWindow.dismiss();
					break;
				case 9:
					NativeCaller.PPPPCameraControl(cDid, 3, 2);
					break;
				}
			}
		});

	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d("tag", "onDown");

		return false;
	}

	private static final int DRAG = 1;
	private static final int NONE = 0;
	private static final int ZOOM = 2;

	/**
	 * Picks the axis with the larger absolute movement and acts only when that movement is over 80
	 * px. Example: (500,300) to (300,320) gives xx = 200 and yy = 20, moving toward smaller x, so
	 * command 6 is sent and the right arrow fades. Larger x sends 4, smaller y sends 2 and larger
	 * y sends 0. Returns false, so the event is not reported as consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();
		float xx;
		float yy;
		if (x1 > x2) {
			xx = x1 - x2;
		} else {
			xx = x2 - x1;
		}
		if (y1 > y2) {
			yy = y1 - y2;
		} else {
			yy = y2 - y1;
		}

		if (xx > yy) {
			if (x1 > x2) {
				if (xx > 80) {
					NativeCaller.PPPPPTZControl(cDid, 6);
					imageRight.setBackgroundResource(R.drawable.image_right);
					Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.imageview_yin_xian);
					imageRight.startAnimation(alphaAnimation);
					imageRight.setVisibility(View.INVISIBLE);
				}
			} else if (x1 < x2) {
				if (xx > 80) {
					NativeCaller.PPPPPTZControl(cDid, 4);
					imageLeft.setBackgroundResource(R.drawable.image_left);
					Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.imageview_yin_xian);
					imageLeft.startAnimation(alphaAnimation);
					imageLeft.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (y1 > y2) {
				if (yy > 80) {
					NativeCaller.PPPPPTZControl(cDid, 2);
					imageDown.setBackgroundResource(R.drawable.image_down);
					Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.imageview_yin_xian);
					imageDown.startAnimation(alphaAnimation);
					imageDown.setVisibility(View.INVISIBLE);
				}
			} else if (y1 < y2) {

				if (yy > 80) {
					NativeCaller.PPPPPTZControl(cDid, 0);
					imageTop.setBackgroundResource(R.drawable.image_top);
					Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.imageview_yin_xian);
					imageTop.startAnimation(alphaAnimation);
					imageTop.setVisibility(View.INVISIBLE);
				}
			}
		}

		return false;
	}

	private ImageView imageLeft;
	private ImageView imageTop;
	private ImageView imageRight;
	private ImageView imageDown;
	private final int MINLEN = 80;

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * Button bound in findView without a listener.
	 */
	private Button cameraConnect;
	private ImageView titleMore;
	/**
	 * Holds the "more" menu; popupWindow, with a capital W, holds the settings list.
	 */
	private PopupWindow popupwindow;

	/**
	 * Every click first closes the brightness or contrast slider, then dispatches on the view id.
	 */
	@Override
	public void onClick(View v) {
		// 关掉亮度对比度调节器
		dismissBrightAndContrastProgress();
		switch (v.getId()) {
		case R.id.trumpet:
			// A failure while starting or stopping audio is reported with a toast instead of
			// ending the activity.
			try {
				goAudio();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(context, R.string.initFail, 0);
			}
			break;
		case R.id.microphone:
			try {
				goMicroPhone();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(context, R.string.initFail, 0);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.horizontal:
			goHorizontalTour();
			break;
		case R.id.vertical:
			goVerticalTour();
			break;

		case R.id.photograph:

			dismissBrightAndContrastProgress();

			// The snapshot is written only when external storage is mounted; it uses the last
			// decoded frame.
			if (existSdcard()) {
				takePicture(mBmp);
			}
			break;
		case R.id.camera_play_position:
			positionbtn();
			break;
		case R.id.camera_play_setpopview:
			if (camera_set_pop != null && camera_set_pop.isShowing()) {
				camera_set_pop.dismiss();
			} else {
				initsetpopview();
			}
			break;
		case R.id.pixel:
			// Rebuilds the selection so that only the current resolution is marked: 0 maps to key
			// 0 and any other value to key 1.
			if (selected_map != null) {
				selected_map.clear();
			} else {
				selected_map = new HashMap<Integer, Integer>();
			}
			if (nResolution == 0) {
				selected_map.put(0, 0);
			} else {
				selected_map.put(1, 1);
			}
			PopupViewUtils.getInstance().showChoosePop(context, R.string.definition, selected_map,
					context.getResources().getStringArray(R.array.definition),
					new View.OnClickListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View v) {
							// The popup returns the chosen selection in the view tag; key 0 sends
							// resolution value 0, anything else sends 1.
							selected_map = (Map<Integer, Integer>) v.getTag();
							if (selected_map.containsKey(0)) {
								NativeCaller.PPPPCameraControl(cDid, 0, 0);// 清晰度
								nResolution = 0;
							} else {
								NativeCaller.PPPPCameraControl(cDid, 0, 1);
								nResolution = 1;
							}
							PopupViewUtils.getInstance().dismissPop();
						}
					});
			break;
		case R.id.videorecord:
			goTakeVideo();
			break;

		case R.id.title_more:
			// A second tap on the more button closes the open menu instead of stacking another
			// one.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				popupwindow = null;
			} else {
				initMorePopupView(v);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Drops a full-screen menu below the more button. Touching any part of its content closes it,
	 * and its two buttons open the local media screen and the alarm log for the current camera.
	 */
	private void initMorePopupView(View v) {
		View view = getLayoutInflater().inflate(R.layout.ca_popupsecurity, null);
		popupwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		popupwindow.showAsDropDown(v, 0, 5);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		Button localImageVideo = (Button) view.findViewById(R.id.localImageVideo);
		localImageVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LocalPictureAndVideoActivity.class));
				popupwindow.dismiss();
			}
		});
		Button alarmLog = (Button) view.findViewById(R.id.alarmLog);
		alarmLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlarmLogActivity.class);
				intent.putExtra("cameraid", application.getCameraDid());
				startActivity(intent);
				popupwindow.dismiss();
			}
		});

	}

	/**
	 * True only when external storage is mounted and writable.
	 */
	private boolean existSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Message 0, sent after setpositionpic saves a thumbnail, reloads the six preset images and
	 * refills position_ll. This list belongs to the preset popup that positionbtn created, which
	 * is where the Setposition click came from.
	 */
	private Handler mypositionhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				List<Bitmap> images = new ArrayList<Bitmap>();

				PresentDao presentdao = new PresentDao(context);
				// Slots 0 to 5 are always added, with null for a missing file, so the list index
				// stays equal to the preset number.
				for (int i = 0; i < 6; i++) {
					Bitmap bit = null;

					String path = presentdao.queryAllPositionByid(cDid, String.valueOf(i), MicroSmartApplication.getInstance().getU_id());
					if (path != null) {
						File file = new File(path);
						if (file.exists()) {
							bit = BitmapFactory.decodeFile(path);
						}

					}

					images.add(i, bit);
				}

				initPositionList(position_ll, images);

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Preset index, as the text "0" to "5", taken from the name label that was tapped.
	 */
	private String theposition; // 定位选择

	// 保存预置位截图
	private void setpositionpic(final String theposition, final Bitmap bitmap) {
		// 压缩图片
		Thread myThread = new Thread() {
			@Override
			public void run() {
				// Works on a background thread. The frame is scaled to 84/480 of the screen width
				// and 63/800 of its height; a 1080 by 1920 screen gives a 189 by 151 thumbnail,
				// because the products are computed in integers.
				if (bitmap == null) {
					return;
				}
				// 设置图片高宽
				float width = screenInfo.getWidth() * 84 / 480;
				float hight = screenInfo.getHeight() * 63 / 800;
				// 获得图片的高宽
				int rawHeight = bitmap.getHeight();
				int rawWidth = bitmap.getWidth();
				// 计算缩放比例
				float heightScale = hight / rawHeight;
				float widthScale = width / rawWidth;
				// 产生reSize后的bitmap对象
				Matrix matrix = new Matrix();
				matrix.postScale(widthScale, heightScale);
				try {
					// Saved under the camera id and preset index; the refresh runs only if saving
					// does not throw.
					Bitmap positionmBap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeight, matrix, true);
					ImageTool.saveMypopBitmap(cDid, positionmBap, theposition);
					// Refreshes the preset list 100 ms after saving, through the handler, so the
					// work runs on the main thread.
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							mypositionhandler.sendEmptyMessage(0);
						}
					};
					timer.schedule(task, 100);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		myThread.start();
	}

	// 将截图保存到本地
	private synchronized void takePicture(final Bitmap mBm) {
		// Writes the frame as a quality 100 JPEG under the takepic folder. The name is the minute
		// stamp, the DAO's count for that minute and the camera id joined by underscores, which
		// keeps names distinct within one minute.
		Thread myThread = new Thread() {
			@Override
			public void run() {
				try {
					Date d = new Date();
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
					int i = localVideoPictureDao.getCurrentMinPicCount(cDid, f.format(d),
							MicroSmartApplication.getInstance().getU_id());

					final String imgName = f.format(d) + "_" + i + "_" + cDid;
					File file = new File(Environment
							.getExternalStorageDirectory()
							.getPath()
							+ "/wioi"
							+ "/takepic/");
					// The folder is created on the first use.
					if (!file.exists()) {
						file.mkdirs();
					}
					String fileName = file.getAbsolutePath() + "/" + imgName + ".jpg";
					File pic = new File(fileName);
					pic.createNewFile();
					FileOutputStream fOut = new FileOutputStream(pic);
					// The database record is added only if compression succeeds, and the success
					// toast appears only when the insert returns 0.
					if (mBm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
						LocalVideoPictureBean picture = new LocalVideoPictureBean();
						picture.setCreateTime(f.format(d));
						picture.setDid(cDid);
						picture.setFilePath(fileName);
						picture.setType("picture");
						picture.setUsername(MicroSmartApplication.getInstance().getU_id());
						int k = localVideoPictureDao.insLocalVideoPictureBean(picture);
						if (k == 0) {
							CameraPlayActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast(context, R.string.play_take_photo_success);
								}
							});
						}
					}
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
				}
			}

		};
		myThread.start();
	}

	// 隐藏亮度调节器
	private void dismissBrightAndContrastProgress() {
		// Also nulls the field, so a later isShowing check cannot act on a dismissed window.
		if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
			mPopupWindowProgress.dismiss();
			mPopupWindowProgress = null;
		}
	}

	// 亮度调节
	private void setBrightOrContrast(final int type) {
		// Shows a slider over the bottom of the video for brightness (type 1) or contrast (type
		// 2). The slider runs from 0 to 254 and, when released, sends progress + 1 to the camera:
		// 0 sends 1 and 254 sends 255.
		Log.e(LOG_TAG, "type:" + type + "  bInitCameraParam:" + bInitCameraParam);
		if (!bInitCameraParam) {
			return;
		}
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.brightprogress, null);
		// The popup height is 58/800 of the screen height; on a 1920 px screen that is 139.
		LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (screenInfo.getHeight() * 58) / 800);
		layout.setLayoutParams(pl);
		SeekBar seekBar = (SeekBar) layout.findViewById(R.id.brightseekBar1);
		// The slider is 386/480 of the screen width; on a 1080 px screen that is 868.
		LinearLayout.LayoutParams al = new LinearLayout.LayoutParams((screenInfo.getWidth() * 386) / 480, LinearLayout.LayoutParams.WRAP_CONTENT);
		seekBar.setLayoutParams(al);
		seekBar.setMax(254);
		// 让thumb无缝契合
		seekBar.setThumbOffset(0);
		switch (type) {
		case 1:
			seekBar.setProgress(nBrightness);
			break;
		case 2:
			seekBar.setProgress(nContrast);
			break;
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The camera is updated only when the finger lifts, not on every step of the drag.
				int progress = seekBar.getProgress();
				switch (type) {
				case 1:
					nBrightness = progress + 1;
					NativeCaller.PPPPCameraControl(cDid, 1, nBrightness);
					break;
				case 2:
					nContrast = progress + 1;
					NativeCaller.PPPPCameraControl(cDid, 2, nContrast);
					break;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

			}
		});
		mPopupWindowProgress = new PopupWindow(layout, screenInfo.getWidth(), (screenInfo.getHeight() * 58) / 800);
		// The negative offset, equal to the popup height, lifts the popup so it covers the bottom
		// strip of the video view.
		mPopupWindowProgress.showAsDropDown(videoView, 0, -(screenInfo.getHeight() * 58) / 800);
	}

	// 定位
	private void positionbtn() {
		// Loads the six preset thumbnails off the main thread, then builds and shows the preset
		// popup at the bottom and fills its row.
		new AsyncTask<Void, Void, List<Bitmap>>() {
			@Override
			protected List<android.graphics.Bitmap> doInBackground(Void... params) {
				images = null;

				images = new ArrayList<Bitmap>();

				PresentDao presentdao = new PresentDao(context);
				for (int i = 0; i < 6; i++) {
					Bitmap bitmap = null;
					String path = presentdao.queryAllPositionByid(cDid, String.valueOf(i), MicroSmartApplication.getInstance().getU_id());

					if (path != null) {

						File file = new File(path);
						if (file.exists()) {
							bitmap = BitmapFactory.decodeFile(path);
						}
					}

					images.add(i, bitmap);

				}
				return images;

			}

			@Override
			protected void onPostExecute(List<Bitmap> result) {

				// The popup is rebuilt on every open; the cancel listener closes the instance held
				// in the field.
				camera_poption_pop = null;

				camera_poption_popbg = LayoutInflater.from(context).inflate(R.layout.camera_paly_positionpopup, null);
				position_ll = (LinearLayout) camera_poption_popbg.findViewById(R.id.position_ll);

				ImageView cancel_setposition = (ImageView) camera_poption_popbg.findViewById(R.id.cancel_setposition);

				cancel_setposition.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						camera_poption_pop.dismiss();
					}
				});

				camera_poption_pop = new PopupWindow(camera_poption_popbg, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(camera_poption_pop, getResources().getDrawable(R.color.transparent));

				camera_poption_pop.showAtLocation(camera_play_position, Gravity.BOTTOM, 0, 0);
				initPositionList(position_ll, result);

			}
		}.execute();

	}

	/**
	 * Builds one preset item. The image view gets content description "index|flag", where the flag
	 * is 1 if a thumbnail exists, and the name label gets "index". Runposition and Setposition
	 * parse these. Labels are numbered from 1, so index 0 shows as position 1.
	 */
	private View getPositionView(Setposition setposition, Runposition runposition, Bitmap bitmap, final int i) {
		View view = LayoutInflater.from(context).inflate(R.layout.camera_position_item, null);

		view.setLayoutParams(new LinearLayout.LayoutParams(this.POSITION_WIDTH_L, this.DEVICE_WIDTH_L));

		ImageView positionimage = (ImageView) view.findViewById(R.id.position_image);

		TextView positionname = (TextView) view.findViewById(R.id.position_name);
		String bitmapfalg;
		if (bitmap != null) {
			positionimage.setImageBitmap(bitmap);
			positionname.setTextColor(getResources().getColor(R.color.white));
			bitmapfalg = "1";
		} else {
			positionimage.setImageResource(R.drawable.positionnoimage);
			positionname.setTextColor(getResources().getColor(R.color.gray));
			bitmapfalg = "0";
		}
		positionname.setText(getString(R.string.position) + (i + 1));
		positionimage.setOnClickListener(runposition);
		positionimage.setContentDescription(String.valueOf(i) + "|" + bitmapfalg);

		positionname.setOnClickListener(setposition);
		positionname.setContentDescription(String.valueOf(i));

		return view;

	}

	/**
	 * Clears the row and adds one item per bitmap in list order. An empty or null list leaves the
	 * row empty.
	 */
	private void initPositionList(LinearLayout position_ll, List<Bitmap> result) {

		try {
			position_ll.removeAllViews();
		} catch (Exception e) {
		}
		position_ll.destroyDrawingCache();
		if (result == null || result.size() == 0) {
			return;
		}

		for (int i = 0; i < result.size(); i++) {
			position_ll.addView(getPositionView(new Setposition(), new Runposition(), result.get(i), i));
		}

	}

	/**
	 * savefirstpicture runs first, while mBmp still holds the last frame. Audio and talk are
	 * stopped through their toggles, which is correct because at most one of them is on. The
	 * stream is stopped and the service unbound only if the service connection was made.
	 */
	@Override
	public void onPause() {
		super.onPause();
		savefirstpicture(cDid);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		istime = false;
		if (isTalking) {
			goAudio();
		}
		if (isMcriophone) {
			goMicroPhone();
		}
		if (isLeftRight) {
			stopHorizontal();
		}
		if (isUpDown) {
			stopVertical();
		}
		if (isTakeVideo) {
			isTakeVideo = false;
			myvideoRecorder.stopRecordVideo();
			videoImage.clearAnimation();
			videoImage.setVisibility(View.GONE);
		}
		Log.d("tag", "PlayActivity onDestroy");
		if (playbridgeservice != null) {
			NativeCaller.StopPPPPLivestream(cDid);
			NativeCaller.StopPlayBack(cDid);
			playbridgeservice.unbindSetNull(LOG_TAG);
			this.context.unbindService(this.coon);
		}
	}

	/**
	 * Only for a camera whose state is 2 and only once a frame exists. A background thread scales
	 * mBmp to 236/480 of the screen width and 177/800 of its height, 531 by 424 on a 1080 by 1920
	 * screen, and saves it as the device picture.
	 */
	private void savefirstpicture(final String selectDid) {
		// 如果状态是在线那么保存第一张图片为设备图片
		if (application.getStatemap().get(selectDid) != null
				&& application.getStatemap().get(selectDid) == 2) {
			if (mBmp != null) {
				Thread myThread = new Thread() {
					@Override
					public void run() {
						// 设置图片高宽
						float width = screenInfo.getWidth() * 236 / 480;
						float hight = screenInfo.getHeight() * 177 / 800;
						// 获得图片的高宽
						int rawHeight = mBmp.getHeight();
						int rawWidth = mBmp.getWidth();
						// 计算缩放比例
						float heightScale = hight / rawHeight;
						float widthScale = width / rawWidth;
						// 产生reSize后的bitmap对象
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						try {

							Bitmap firstbitBap = Bitmap.createBitmap(mBmp, 0, 0, rawWidth, rawHeight, matrix, true);
							ImageTool.saveMyfirstBitmap(selectDid, firstbitBap);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				myThread.start();
			}
		}
	}

	/**
	 * Resets the stored values to 0 and 127 and sends them plus 1, which is 1 for brightness and
	 * 128 for contrast.
	 */
	private void defaultVideoParams() {
		nBrightness = 0;
		nContrast = 127;
		NativeCaller.PPPPCameraControl(cDid, 1, nBrightness + 1);
		NativeCaller.PPPPCameraControl(cDid, 2, nContrast + 1);
		ToastUtil.showToast(context, R.string.ptz_default_vedio_params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Stores brightness and contrast one below the device values, so device 128 puts the slider at
	 * 127. It records the resolution and enables the slider by setting bInitCameraParam.
	 */
	public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation,
			int flip) {
		Log.e("info", "CameraParamNotify...did:" + did + " brightness: " + brightness + " resolution: " + resolution
				+ " contrast: "
				+ contrast + " hue: " + hue + " saturation: " + saturation + " flip: " + flip);
		Log.d("tag", "contrast:" + contrast + " brightness:" + brightness);
		nBrightness = brightness - 1;
		nContrast = contrast - 1;
		nResolution = resolution;
		Log.d("VGA", nResolution + "");
		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);
		bInitCameraParam = true;
	}

	@Override
	public void CameraStatus(String did, int status) {

	}

	/**
	 * Accepts a frame only while the gate is open; otherwise it drops the frame. An h264Data value
	 * of 1 posts what 1 and any other value posts what 2, which mHandler decodes as MJPEG.
	 */
	public void callBaceVideoData(byte[] videobuf, int h264Data, int len, int width, int height) {
		Log.e("info", "Call VideoData...h264Data: " + h264Data + " len: " + len + " videobuf len: " + videobuf.length + "width=="
				+ width + "height==" + height);

		if (bDisplayFinished) {
			bDisplayFinished = false;
			videodata = videobuf;
			videoDataLen = len;

			nVideoWidths = width;
			nVideoHeights = height;

		} else {
			Log.d("info", "return bDisplayFinished");
			return;
		}

		Message msg = new Message();
		if (h264Data == 1) /*
							 * h264
							 */{
			Log.e("info", "h264Data....");
			msg.what = 1;
		} else /*
				 * mjpeg
				 */{
			Log.e("info", "MJPEG....");
			msg.what = 2;
		}
		mHandler.sendMessage(msg);

	}

	/**
	 * Type 2 stores a new codec type; type 0 for this camera posts what 1 to msgHandler; other
	 * types are only logged.
	 */
	public void callBackMessageNotify(String did, int msgType, int param) {
		Log.e("tag", "MessageNotify did: " + did + " msgType: " + msgType + " param: " + param);

		if (bManualExit) {
			return;
		}
		if (msgType == 2) {
			nStreamCodecType = param;
			Message msgMessage = new Message();
			msgStreamCodecHandler.sendMessage(msgMessage);
		} else if (msgType == 0 && did.equals(cDid)) {
			Message msg = new Message();
			msg.what = 1;
			msgHandler.sendMessage(msg);
		}

	}

	/**
	 * Runs connection status messages on the main thread. Each code is mapped to a status text for
	 * this camera and stored in the state map. Status 2 starts the stream. Codes 3, 5, 6, 7 and 8
	 * stop the connection and, for this camera, show the offline layout; code 4 does neither.
	 */
	private Handler PPPPMsgHandlers = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
			String did = bd.getString(STR_DID);
			switch (msgType) {
			case 0: // 连接状态
				int resid;
				switch (msgParam) {
				case 0:
					resid = R.string.pppp_status_connecting;
					break;
				case 1:
					resid = R.string.pppp_status_initialing;
					break;
				case 2:
					resid = R.string.pppp_status_online;
					break;
				case 3:
					resid = R.string.pppp_status_connect_failed;
					break;
				case 4:
					resid = R.string.pppp_status_disconnect;
					break;
				case 5:
					resid = R.string.pppp_status_invalid_id;
					break;
				case 6:
					resid = R.string.device_not_on_line;
					break;
				case 7:
					resid = R.string.pppp_status_connect_timeout;
					break;
				case 8:
					resid = R.string.pppp_status_pwd_error;
					break;
				default:
					resid = R.string.pppp_status_unknown;
				}
				if (did.equals(cDid)) {
					textView_top_show.setText(resid);
				}
				// 更新状态表
				if (camera != null && camera.getDid().equals(did)) {
					// Keeps the state map current so onResume and savefirstpicture see the latest
					// status.
					application.getStatemap().put(camera.getDid(), msgParam);
				}
				if (msgParam == 2 && (did.equals(cDid))) {
					NativeCaller.PPPPGetSystemParams(cDid, 2);
					NativeCaller.StartPPPPLivestream(cDid, 10, 0);
				}
				// 连接失败时停止连接
				if (msgParam == 5
						|| msgParam == 3
						|| msgParam == 6
						|| msgParam == 7
						|| msgParam == 8) {
					NativeCaller.StopPPPP(did);
					if (did.equals(cDid)) {
						NativeCaller.StopPPPPLivestream(cDid);
						camera_unline_ll.setVisibility(View.VISIBLE);
						loadlayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called by the service; the type and parameter are copied into a Bundle and posted, so all
	 * view changes happen in PPPPMsgHandlers on the main thread.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d("ip", "did:" + did + "type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandlers.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandlers.sendMessage(msg);
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	private PopupWindow camera_set_pop;

	/**
	 * Moves to a preset only when its flag is 1, meaning a thumbnail exists, by sending 31 + 2 *
	 * index; index 2 sends 35.
	 */
	public class Runposition implements View.OnClickListener {
		public void onClick(View v) {
			String contentdescription = (String) v.getContentDescription();
			int splite = contentdescription.indexOf("|");
			String position_flag = contentdescription.substring(splite + 1);
			if (position_flag.equals("1")) {
				String positionstring = contentdescription.substring(0, splite);
				int position = Integer.valueOf(positionstring);
				NativeCaller.PPPPPTZControl(cDid, 31 + position * 2);
			}
		}
	}

	/**
	 * Saves the current frame as the preset thumbnail, sends 30 + 2 * index to the camera (index 2
	 * sends 34) and records the preset path in the database on a background thread.
	 */
	public class Setposition implements View.OnClickListener {
		public void onClick(View v) {
			theposition = (String) v.getContentDescription();

			setpositionpic(theposition, mBmp);
			String postionstring = (String) v.getContentDescription();
			int position = Integer.parseInt(postionstring);
			NativeCaller.PPPPPTZControl(cDid, 30 + position * 2);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The path is built from external storage, the preset index and the camera id;
					// it is stored for positionbtn and mypositionhandler to load later.
					String filepath = Environment
							.getExternalStorageDirectory()
							.getPath()
							+ "/wioi"
							+ "/present" + "/phone" + theposition + "/" + cDid + ".jpg";
					PresentDao presentdao = new PresentDao(context);
					Position position = new Position();
					position.setDid(cDid);
					position.setPosition(theposition);
					position.setFilepath(filepath);
					position.setUsername(MicroSmartApplication.getInstance().getU_id());
					presentdao.insPresent(position);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				}
			}.execute();
		}
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

	}

	/**
	 * Queues PCM only while the player is running, so audio that arrives after StopAudio is
	 * dropped. Each chunk carries its length and the start code in its header.
	 */
	public void callBackAudioData(byte[] pcm, int len) {
		Log.d(LOG_TAG, "AudioData: len :+ " + len);
		if (audioPlayer.isAudioPlaying()) {
			CustomBufferHead head = new CustomBufferHead();
			CustomBufferData data = new CustomBufferData();

			head.length = len;
			head.startcode = AUDIO_BUFFER_START_CODE;

			data.head = head;
			data.data = pcm;
			AudioBuffer.addData(data);
		}

	}

	public void callBackH264Data(byte[] h264, int type, int size) {
		Log.d("tag", "CallBack_H264Data type:" + type + " size:" + size);

	}

	/**
	 * Sends microphone PCM to the camera only while talking is on and the chunk is not empty.
	 */
	@Override
	public void AudioRecordData(byte[] data, int len) {
		if (bAudioRecordStart == false || len <= 0) {
			return;
		}
		NativeCaller.PPPPTalkAudioData(cDid, data, len);
		Log.e("info", "aaaaaaaaaa");
	}

	/**
	 * Receives recorded MJPEG frames together with their size and the milliseconds since the
	 * previous recorded frame.
	 */
	public interface VideoRecorder {

		public void VideoRecordData(int videoType, byte[] data, int width, int height, int timetamp);
	}

}
