/*
 * Robolectric tests with native graphics drive CameraPlayActivity for user u1's camera named Door.
 * Before each test, openPlayScreen stores the camera row, marks external storage as mounted and
 * builds the screen, and only then starts the connection through NativeCaller. The test then waits
 * until the video view shows a bitmap frame. Tests tap the screen's controls and check drawables,
 * toasts, pixel colors, files written under external storage and DAO rows. lastPtz reads a private
 * static field of NativeCaller by reflection to see the last pan/tilt command. tearDown stops the
 * connection after each test.
 */
package cc.miterio.wioi.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Views;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.activity.ShowLocalVideoActivity;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.camera.dao.FirstPictureDao;
import cc.miterio.wioi.camera.dao.LocalVideoPictureDao;
import cc.miterio.wioi.camera.dao.PresentDao;
import cc.miterio.wioi.mina.BridgeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play screen of the stand-in camera: live view, sound, talk, pan/tilt, picture settings, photo, video, presets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPlayTest {

	private static final String DID = NativeCaller.CAMERA_DID;
	/**
	 * The controller is kept so tests can pause and resume the screen and see what it stops or
	 * saves.
	 */
	private ActivityController<CameraPlayActivity> controller;
	private CameraPlayActivity play;

	@Before
	public void openOnlineCamera() {
		controller = openPlayScreen();
		play = controller.get();
		// shown() stays null until the video view is visible and holds a bitmap, so this wait
		// means the first frame has arrived.
		Waits.until(() -> shown() != null);
	}

	/** User u1's camera "Door" (the stand-in's), stored as the add screen stores it. */
	static void storeDoorCamera(Context context) {
		Camera camera = new Camera();
		camera.setDid(DID);
		camera.setName("Door");
		camera.setUser("admin");
		camera.setPwd(NativeCaller.CAMERA_PWD);
		camera.setUsername("u1");
		// The row uses the user, password and owner that the add screen stores, so the play screen
		// finds the camera as it would after adding it.
		new CameraDao(context).insCamera(camera);
	}

	/** The play screen of that camera, opened with the card mounted, and the home list's connection started. */
	static ActivityController<CameraPlayActivity> openPlayScreen() {
		Link.bridge();
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		app.setU_id("u1");
		storeDoorCamera(app);
		app.setCameraDid(DID);
		// Photos, videos and thumbnails go under external storage, which counts as mounted only
		// after this call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<CameraPlayActivity> controller = Robolectric.buildActivity(CameraPlayActivity.class).setup();
		// the home list's connection: the screen in front hears the states through the bridge
		NativeCaller.StartPPPP(DID, "admin", NativeCaller.CAMERA_PWD);
		return controller;
	}

	@After
	public void tearDown() {
		NativeCaller.StopPPPP(DID);
	}

	@Test
	public void liveViewShowsFramesStateAndClock() {
		// Frames are 320 pixels wide; the photo and video tests check the same size.
		assertEquals(320, shown().getWidth());
		assertEquals(View.GONE, play.findViewById(R.id.playprogressLayout).getVisibility());
		assertEquals("Door", text(R.id.title_content));
		assertEquals(play.getString(R.string.pppp_status_online), text(R.id.textView_top_show));
		assertEquals(Integer.valueOf(2), MicroSmartApplication.getInstance().getStatemap().get(DID));
		// The clock is filled in after the screen opens, so the test waits for text in yyyy-MM-dd
		// HH:mm:ss form.
		Waits.until(() -> text(R.id.playDateTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void bridgeHandsStatesToTheScreenInFrontAndDropsItWhenItLeaves() {
		// Rebooting the device turns the title text to disconnect and the state map entry to 4.
		NativeCaller.PPPPRebootDevice(DID);
		Waits.until(() -> text(R.id.textView_top_show).equals(play.getString(R.string.pppp_status_disconnect)));
		assertEquals(Integer.valueOf(4), MicroSmartApplication.getInstance().getStatemap().get(DID));

		controller.pause();
		final List<Integer> states = new ArrayList<Integer>();
		// A listener registered while the screen is paused sees the new connection states. This
		// shows the bridge still delivers them after the screen has left.
		BridgeService.setIpcamClientInterface(new BridgeService.IpcamClientInterface() {
			public void BSMsgNotifyData(String did, int type, int param) {
				// Callbacks arrive on another thread, so adding to and reading the list both lock
				// it.
				synchronized (states) {
					states.add(param);
				}
			}

			public void BSSnapshotNotify(String did, byte[] bImage, int len) {
			}

			public void callBackUserParams(String did, String u1, String p1, String u2, String p2, String u3, String p3) {
			}

			public void CameraStatus(String did, int status) {
			}
		});
		NativeCaller.StartPPPP(DID, "admin", NativeCaller.CAMERA_PWD);
		Waits.until(() -> {
			synchronized (states) {
				return states.contains(2);
			}
		});
		// The paused screen keeps its disconnect text and the map keeps 4, although the listener
		// above saw state 2.
		assertEquals(play.getString(R.string.pppp_status_disconnect), text(R.id.textView_top_show));
		assertEquals(Integer.valueOf(4), MicroSmartApplication.getInstance().getStatemap().get(DID));
	}

	@Test
	public void listenAndTalkTakeTurns() {
		ImageView speaker = (ImageView) play.findViewById(R.id.trumpet);
		ImageView mic = (ImageView) play.findViewById(R.id.microphone);
		speaker.performClick();
		// Listening and talking exclude each other: turning one on switches the other's icon off,
		// in either order.
		assertTrue(shows(speaker, R.drawable.ptz_microphone_on));
		mic.performClick();
		assertTrue(shows(speaker, R.drawable.ptz_microphone_off));
		assertTrue(shows(mic, R.drawable.ptz_audio_on));
		speaker.performClick();
		assertTrue(shows(mic, R.drawable.ptz_audio_off));
		assertTrue(shows(speaker, R.drawable.ptz_microphone_on));
	}

	@Test
	public void leavingTheScreenStopsTalkAndTheNextTapStartsIt() {
		ImageView mic = (ImageView) play.findViewById(R.id.microphone);
		mic.performClick();
		controller.pause();
		// Pausing turns talk off, and after resume a single tap turns it back on.
		assertTrue(shows(mic, R.drawable.ptz_audio_off));
		controller.resume();
		mic.performClick();
		assertTrue(shows(mic, R.drawable.ptz_audio_on));
		mic.performClick();
	}

	@Test
	public void swipeMovesTheCameraAndCruisesToggle() throws Exception {
		View video = play.findViewById(R.id.vedioview);
		// A synthetic swipe runs straight down at x 100, from y 20 to y 180 over 40 ms. It starts
		// the top arrow's animation and sends command 0.
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 180, 0));
		assertTrue(play.findViewById(R.id.imageTop).getAnimation() != null);
		assertEquals(0, lastPtz());

		ImageView horizontal = (ImageView) play.findViewById(R.id.horizontal);
		horizontal.performClick();
		// Each tap flips the icon and sends a command: 28 for the first horizontal tap, 29 for the
		// second and 26 for vertical.
		assertTrue(shows(horizontal, R.drawable.horizontal0002));
		assertEquals(28, lastPtz());
		horizontal.performClick();
		assertTrue(shows(horizontal, R.drawable.horizontal0001));
		assertEquals(29, lastPtz());
		play.findViewById(R.id.vertical).performClick();
		assertEquals(26, lastPtz());
	}

	@Test
	public void pictureSettingsReachTheCamera() {
		// back to the home list and the camera, online (state 2), tapped again, with the phone busy
		// for a moment as the screen comes up: the camera answers before the binding is handed over
		controller.pause();
		// The screen is only created, started and post-created, so the busy task below is queued
		// before resume runs.
		ActivityController<CameraPlayActivity> again = Robolectric.buildActivity(CameraPlayActivity.class)
				.create().start().postCreate(null);
		new Handler(Looper.getMainLooper()).post(() -> {
			// 300_000_000 ns is a 300 ms busy wait on the main thread.
			long end = System.nanoTime() + 300_000_000L;
			while (System.nanoTime() < end) {
			}
		});
		play = again.resume().visible().get();
		Waits.until(() -> shown() != null);
		ListView menu = openSettings();
		menu.performItemClick(null, 0, 0);
		// Menu item 0 answers at once with the openIRSucceed toast.
		assertEquals(play.getString(R.string.openIRSucceed), ShadowToast.getTextOfLatestToast());

		// the bar opens once the camera's picture settings have come back
		Waits.until(() -> {
			// Item 7 is tapped repeatedly until its popup contains a SeekBar, which only happens
			// once the camera's settings have arrived.
			menu.performItemClick(null, 7, 7);
			return CameraAddTest.find(latestPopup(), SeekBar.class) != null;
		});
		SeekBar bar = (SeekBar) CameraAddTest.find(latestPopup(), SeekBar.class);
		assertEquals(127, bar.getProgress());
		bar.setProgress(254);
		// setProgress alone does not call onStopTrackingTouch, which normally fires only at the
		// end of a user drag, so the test calls it directly to send the value.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Raising the bar from 127 to 254 makes the sampled pixel at (160, 200) turn bluer than
		// 140. Item 4 then restores the defaults and brings it below 70.
		Waits.until(() -> Color.blue(shown().getPixel(160, 200)) > 140);

		openSettings().performItemClick(null, 4, 4);
		assertEquals(play.getString(R.string.ptz_default_vedio_params), ShadowToast.getTextOfLatestToast());
		Waits.until(() -> Color.blue(shown().getPixel(160, 200)) < 70);

		play.findViewById(R.id.pixel).performClick();
		clickRow("Standard (QVGA)");
		play.findViewById(R.id.pixel).performClick();
		// The chosen resolution's row gains a check mark prefix, which is why rows are found by
		// the end of their text.
		assertTrue(rowText("Standard (QVGA)").startsWith("\u2713"));
	}

	@Test
	public void photoIsSavedWithItsRow() throws Exception {
		play.findViewById(R.id.photograph).performClick();
		Waits.until(() -> play.getString(R.string.play_take_photo_success).equals(ShadowToast.getTextOfLatestToast()));
		File[] files = new File(Environment.getExternalStorageDirectory(), "wioi/takepic").listFiles();
		assertEquals(1, files.length);
		// Names follow date_time_1_ and the camera ID, as in 2024-01-31_12_00_00_1_ plus the DID,
		// followed by .jpg.
		assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_1_" + DID + "\\.jpg"));
		assertEquals(320, decode(files[0].getPath()).getWidth());
		Cursor rows = new LocalVideoPictureDao(play).queryAllPictureOrVideo(DID, "picture", "u1");
		assertTrue(rows.moveToFirst());
		assertEquals(files[0].getPath(), rows.getString(rows.getColumnIndex("filepath")));
		rows.close();
	}

	@Test
	public void videoIsRecordedAsFrameRecordsWithItsRow() throws Exception {
		play.findViewById(R.id.videorecord).performClick();
		assertEquals(play.getString(R.string.play_take_video_begin), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, play.findViewById(R.id.videoImage).getVisibility());
		File dir = new File(Environment.getExternalStorageDirectory(), "wioi/video");
		// The test waits for exactly one non-empty file before stopping the recording, so at least
		// one frame has been written.
		Waits.until(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
		play.findViewById(R.id.videorecord).performClick();
		assertEquals(play.getString(R.string.play_take_video_end), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, play.findViewById(R.id.videoImage).getVisibility());

		File video = dir.listFiles()[0];
		int frames = 0;
		// The file is a run of records, each a 12-byte header and then a JPEG. Header bytes 0 to 3
		// hold the 0x00FF00FF marker and bytes 4 to 7 the JPEG length, both decoded by
		// ShowLocalVideoActivity.byteToInt.
		try (DataInputStream in = new DataInputStream(new FileInputStream(video))) {
			byte[] head = new byte[12];
			// A one-byte read separates a clean end between records from a cut record: readFully
			// throws if the rest of the header or the JPEG is short.
			while (in.read(head, 0, 1) == 1) {
				in.readFully(head, 1, 11);
				assertEquals(0x00FF00FF, ShowLocalVideoActivity.byteToInt(slice(head, 0)));
				byte[] jpeg = new byte[ShowLocalVideoActivity.byteToInt(slice(head, 4))];
				in.readFully(jpeg);
				assertEquals(240, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
				frames++;
			}
		}
		assertTrue(frames > 0);
		Cursor rows = new LocalVideoPictureDao(play).queryAllPictureOrVideo(DID, "video", "u1");
		assertTrue(rows.moveToFirst());
		assertEquals(video.getPath(), rows.getString(rows.getColumnIndex("filepath")));
		rows.close();
	}

	@Test
	public void presetIsSetWithItsThumbnailAndRecalledAndLeavingSavesTheDevicePicture() throws Exception {
		play.findViewById(R.id.camera_play_position).performClick();
		Waits.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& ((LinearLayout) latestPopup().findViewById(R.id.position_ll)).getChildCount() == 6);
		LinearLayout slots = (LinearLayout) latestPopup().findViewById(R.id.position_ll);
		slots.getChildAt(0).findViewById(R.id.position_name).performClick();
		// Setting a preset sends command 30 and tags the slot image with "0|1" once its thumbnail
		// is stored.
		Waits.until(() -> "0|1".equals(slots.getChildAt(0).findViewById(R.id.position_image).getContentDescription()));
		assertEquals(30, lastPtz());
		DisplayMetrics screen = play.getResources().getDisplayMetrics();
		String path = new PresentDao(play).queryAllPositionByid(DID, "0", "u1");
		// The thumbnail scales 84x63 from a 480x800 base: a 480x800 screen gives 84x63, and a
		// 720x1280 screen gives 126x100.
		assertSize(decode(path), screen.widthPixels * 84 / 480, screen.heightPixels * 63 / 800);

		slots.getChildAt(0).findViewById(R.id.position_image).performClick();
		// Tapping the slot image recalls the preset, which sends command 31.
		assertEquals(31, lastPtz());

		controller.pause();
		// Pausing saves the device picture in the background, at 236x177 on the same 480x800 base.
		Waits.until(() -> new FirstPictureDao(play).queryAllfipByid(DID, "u1") != null);
		assertSize(decode(new FirstPictureDao(play).queryAllfipByid(DID, "u1")),
				screen.widthPixels * 236 / 480, screen.heightPixels * 177 / 800);
	}

	private Bitmap shown() {
		ImageView video = (ImageView) play.findViewById(R.id.vedioview);
		Drawable d = video.getDrawable();
		// This returns null when the view is hidden or holds a non-bitmap drawable, which the
		// waits rely on.
		return video.getVisibility() == View.VISIBLE && d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private String text(int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	private boolean shows(ImageView view, int drawable) {
		// Drawables loaded from one resource share a ConstantState through the resources cache, so
		// identity here means the view shows that resource.
		return view.getDrawable().getConstantState() == play.getResources().getDrawable(drawable).getConstantState();
	}

	private ListView openSettings() {
		play.findViewById(R.id.camera_play_setpopview).performClick();
		return (ListView) latestPopup().findViewById(R.id.listview);
	}

	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String rowText(String item) {
		return find(latestPopup(), item).getText().toString();
	}

	private static void clickRow(String item) {
		find(latestPopup(), item).performClick();
	}

	private static TextView find(View view, String item) {
		// Matching on the end of the text finds a row whether or not it carries the check mark
		// prefix.
		return (TextView) Views.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith(item));
	}

	private static void assertSize(Bitmap bitmap, int width, int height) {
		// One pixel of slack allows for integer rounding in the app's scaled sizes.
		assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight(), Math.abs(bitmap.getWidth() - width) <= 1
				&& Math.abs(bitmap.getHeight() - height) <= 1);
	}

	private static Bitmap decode(String path) throws Exception {
		byte[] jpeg = Files.readAllBytes(Paths.get(path));
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	private static byte[] slice(byte[] b, int from) {
		// The four bytes starting at from are copied in order for byteToInt.
		return new byte[] { b[from], b[from + 1], b[from + 2], b[from + 3] };
	}

	/** The last pan/tilt command the stand-in camera received. */
	private static int lastPtz() throws Exception {
		// lastPtz is a private static field, so reflection reads it from the class with a null
		// instance.
		Field field = NativeCaller.class.getDeclaredField("lastPtz");
		field.setAccessible(true);
		return field.getInt(null);
	}
}
