/*
 * Robolectric tests that start from the camera play screen and check the screens it leads to: the
 * local photo and video album grouped by day, the alarm toast and alarm log, and the list of
 * recordings on the camera's SD card. Before each test the play screen is opened and the test
 * waits for its first video frame, so the stream is running. From there each test clicks a button,
 * and `next` builds whichever activity the previous one started, chaining one screen into the
 * next. Captures land under wioi/takepic and wioi/video on external storage, and the album also
 * reads rows kept by LocalVideoPictureDao. `store` and `rows` write and count those rows, and the
 * teardown stops the native connection for DID.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Views;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.camera.activity.AlarmLogActivity;
import cc.miterio.wioi.camera.activity.CameraTFVideoActivity;
import cc.miterio.wioi.camera.activity.LocalPictureAndVideoActivity;
import cc.miterio.wioi.camera.activity.ShowLocalPicGridActivity;
import cc.miterio.wioi.camera.activity.ShowLocalVideoActivity;
import cc.miterio.wioi.camera.activity.TouchImageActivity;
import cc.miterio.wioi.camera.bo.LocalVideoPictureBean;
import cc.miterio.wioi.camera.dao.LocalVideoPictureDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import vstc2.nativecaller.NativeCaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the play screen: the local album, the alarm notice and log, the SD card's recordings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRecordsTest {

	/**
	 * The camera id used by every native call and every database row in these tests.
	 */
	private static final String DID = NativeCaller.CAMERA_DID;
	/**
	 * Kept alongside the activity so the SD-card test can pause the play screen before building
	 * the screen it started.
	 */
	private ActivityController<CameraPlayActivity> controller;
	private CameraPlayActivity play;

	@Before
	public void playScreenOfTheOnlineCamera() {
		controller = CameraPlayTest.openPlayScreen();
		play = controller.get();
		// `bitmap` returns null until the view holds a BitmapDrawable, so this waits for the first
		// decoded frame before any button is clicked.
		Waits.until(() -> bitmap((ImageView) play.findViewById(R.id.vedioview)) != null);
	}

	@After
	public void tearDown() {
		// Ends the connection to DID that the setup opened, so the next test's setup connects
		// afresh.
		NativeCaller.StopPPPP(DID);
	}

	@Test
	public void albumGroupsPhotosByDayDeletesADayAndShowsAPhoto() throws Exception {
		play.findViewById(R.id.photograph).performClick();
		Waits.until(() -> play.getString(R.string.play_take_photo_success).equals(ShadowToast.getTextOfLatestToast()));
		// The photo just taken is the only file in the folder at this point, so index 0 is that
		// photo.
		File photo = new File(Environment.getExternalStorageDirectory(), "wioi/takepic").listFiles()[0];
		// The first ten characters of the file name are its day, which is what the album groups by
		// and shows in pictureTime.
		String today = photo.getName().substring(0, 10);
		// A copy named with an earlier day gives the album a second group; the name keeps the same
		// layout, so `store` takes its first 16 characters as the creation time.
		File earlier = new File(photo.getParentFile(), "2024-05-01_10_00_1_" + DID + ".jpg");
		Files.copy(photo.toPath(), earlier.toPath());
		// The file alone is not listed; the album reads database rows, so a picture row is
		// inserted for the copy.
		store(earlier, "picture");

		LocalPictureAndVideoActivity album = (LocalPictureAndVideoActivity) fromMoreMenu(R.id.localImageVideo);
		GridView days = (GridView) album.findViewById(R.id.PicturesListView);
		assertEquals(2, days.getCount());
		// The cell is built straight from the adapter; position 0 holds today's group, so the
		// newer day comes first.
		View cell = days.getAdapter().getView(0, null, days);
		assertEquals(today, text(cell, R.id.pictureTime));
		assertEquals("1", text(cell, R.id.pictureCount));
		// the cell decodes the photo downsampled
		assertTrue(bitmap((ImageView) cell.findViewById(R.id.firstPicture)).getWidth() < 320);

		// A long press on position 1 puts the earlier day into delete mode; the cell is then built
		// again, because a view built before the press would not show the mode.
		days.getOnItemLongClickListener().onItemLongClick(days, null, 1, 1);
		View earlierDay = days.getAdapter().getView(1, null, days);
		assertEquals(View.VISIBLE, earlierDay.findViewById(R.id.isselected_delete).getVisibility());
		earlierDay.findViewById(R.id.delete_iv).performClick();
		// Deleting removes the group, the file on disk and its database row, which leaves only
		// today's photo.
		assertEquals(1, days.getCount());
		assertFalse(earlier.exists());
		assertEquals(1, rows("picture"));

		// Opening a day finishes the album and starts that day's grid.
		days.performItemClick(null, 0, 0);
		assertTrue(album.isFinishing());
		ShowLocalPicGridActivity day = (ShowLocalPicGridActivity) next(album);
		// The grid title is the day, a slash, then the number of files in it.
		assertEquals(today + "/1", text(day.findViewById(android.R.id.content), R.id.PicGridTitle));
		GridView files = (GridView) day.findViewById(R.id.gridview);
		// Grid thumbnails load in the background, so the test waits for one before opening it.
		Waits.until(() -> bitmap((ImageView) CameraAddTest.find(files.getAdapter().getView(0, null, files), ImageView.class)) != null);
		files.performItemClick(null, 0, 0);
		TouchImageActivity viewer = (TouchImageActivity) next(day);
		// The full viewer shows the photo 320 pixels wide, unlike the downsampled album cell.
		assertEquals(320, bitmap((ImageView) CameraAddTest.find(viewer.findViewById(android.R.id.content), ImageView.class)).getWidth());
	}

	@Test
	public void aDaysVideoPlaysFrameByFrameAndEditModeDeletesIt() {
		// The first click starts recording; the wait below needs one file larger than 20000 bytes
		// so that frames were written, and the second click stops it.
		play.findViewById(R.id.videorecord).performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "wioi/video");
		Waits.until(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 20000);
		play.findViewById(R.id.videorecord).performClick();
		File video = dir.listFiles()[0];

		LocalPictureAndVideoActivity album = (LocalPictureAndVideoActivity) fromMoreMenu(R.id.localImageVideo);
		GridView days = (GridView) album.findViewById(R.id.PicturesListView);
		View cell = days.getAdapter().getView(0, null, days);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.PalyVideo).getVisibility());
		// A video's album cell shows a thumbnail 140 pixels wide.
		assertEquals(140, bitmap((ImageView) cell.findViewById(R.id.firstPicture)).getWidth());
		days.performItemClick(null, 0, 0);
		ShowLocalPicGridActivity day = (ShowLocalPicGridActivity) next(album);
		GridView files = (GridView) day.findViewById(R.id.gridview);
		// Waits until the grid's static thumbnail cache holds an entry for the video's path, so
		// the item click opens a ready cell.
		Waits.until(() -> ShowLocalPicGridActivity.gridviewBitmapCaches.containsKey(video.getPath()));
		files.performItemClick(null, 0, 0);

		ShowLocalVideoActivity player = (ShowLocalVideoActivity) next(day);
		View screen = player.findViewById(android.R.id.content);
		// `find` returns the matching text or null, so this waits until the player shows its end
		// text after playing every frame.
		Waits.until(() -> player.getString(R.string.play_end).equals(find(screen, player.getString(R.string.play_end))));
		assertEquals(240, bitmap((ImageView) CameraAddTest.find(screen, ImageView.class)).getHeight());
		// Back starts the day grid again, so `next(player)` gives a fresh grid instead of the old
		// one.
		CameraAddTest.click(screen, player.getString(R.string.back));

		day = (ShowLocalPicGridActivity) next(player);
		files = (GridView) day.findViewById(R.id.gridview);
		// In edit mode an item click deletes the file instead of opening it.
		day.findViewById(R.id.PicGridEditBtn).performClick();
		files.performItemClick(null, 0, 0);
		assertFalse(video.exists());
		assertEquals(0, rows("video"));
		// The title's count falls to 0 once the only video is gone.
		assertTrue(text(day.findViewById(android.R.id.content), R.id.PicGridTitle).endsWith("/0"));
	}

	@Test
	public void aCameraAlarmIsAnnouncedLoggedAndListed() {
		try {
			// the camera's motion detection is armed; it reports a motion soon after
			motionDetection(0);
			// Setting it off and then on lets the camera report a motion once it is armed.
			motionDetection(1);
			// The toast text is the camera name and the alarm text, joined by two spaces.
			Waits.until(() -> "Door  Motion Alarm".equals(ShadowToast.getTextOfLatestToast()));
			AlarmLogActivity log = (AlarmLogActivity) fromMoreMenu(R.id.alarmLog);
			assertEquals("Door", text(log.findViewById(android.R.id.content), R.id.AlarmLogCameraName));
			assertEquals(View.GONE, log.findViewById(R.id.no_log).getVisibility());
			ListView list = (ListView) log.findViewById(R.id.cameraAlarmLogListView);
			assertEquals(1, list.getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertTrue(find(row, "Door  Motion Alarm") != null);
			// The row also carries a timestamp in date and time form.
			assertTrue(find(row, "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") != null);
			list.performItemClick(null, 0, 0);
			assertTrue(log.isFinishing());
		} finally {
			// Disarms again even when an assertion fails, so later tests get no alarm toasts.
			motionDetection(0);
		}
	}

	@Test
	public void sdCardRecordingsAreListedAndPlayedBack() {
		play.findViewById(R.id.cameraTF).performClick();
		Intent intent = shadowOf(play).getNextStartedActivity();
		assertEquals("Door", intent.getStringExtra("cameraName"));
		// The play screen is paused before the recordings screen is built, as happens on a device
		// when one activity covers another.
		controller.pause();
		CameraTFVideoActivity recordings = Robolectric.buildActivity(CameraTFVideoActivity.class, intent).setup().get();
		View screen = recordings.findViewById(android.R.id.content);
		ListView list = (ListView) CameraAddTest.find(screen, ListView.class);
		// The list fills in the background from the camera's card, which lists three recordings.
		Waits.until(() -> list.getCount() == 3);
		assertEquals("20240601083000_010.h264", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		// Clicking the second entry plays that recording in the screen's single ImageView.
		list.performItemClick(null, 1, 1);
		ImageView video = (ImageView) CameraAddTest.find(screen, ImageView.class);
		Waits.until(() -> video.getVisibility() == View.VISIBLE && bitmap(video) != null && bitmap(video).getWidth() == 320);
		assertTrue(find(screen, "20240601090000_010.h264") != null);
	}

	/** The play screen's "more" menu, one of its buttons, and the screen it opens. */
	private Activity fromMoreMenu(int button) {
		// Opens the popup menu, clicks the given button in the latest popup window, and builds the
		// screen that the play screen started.
		play.findViewById(R.id.title_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return next(play);
	}

	/**
	 * Takes the next intent the activity started, loads its class by name and builds it with that
	 * intent. An unknown class fails the test with an AssertionError; if no activity was started,
	 * the intent is null and `getComponent` throws.
	 */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Inserts a row for DID under user u1, the same user that `rows` queries, with its creation
	 * time cut from the first 16 characters of the file name.
	 */
	private static void store(File file, String type) {
		LocalVideoPictureBean bean = new LocalVideoPictureBean();
		bean.setDid(DID);
		bean.setCreateTime(file.getName().substring(0, 16));
		bean.setFilePath(file.getPath());
		bean.setType(type);
		bean.setUsername("u1");
		new LocalVideoPictureDao(RuntimeEnvironment.getApplication()).insLocalVideoPictureBean(bean);
	}

	/**
	 * Counts the rows of one type for DID and u1, closing the cursor before returning.
	 */
	private static int rows(String type) {
		Cursor c = new LocalVideoPictureDao(RuntimeEnvironment.getApplication()).queryAllPictureOrVideo(DID, type, "u1");
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void motionDetection(int armed) {
		// The first value after the id is the only one these tests change; the rest are passed the
		// same on every call.
		NativeCaller.PPPPAlarmSetting(DID, armed, 5, 0, 1, 0, 1, 0, 0, 0, 0, 0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
	}

	/**
	 * Returns null for any other drawable, including none, which is what the waits poll on.
	 */
	private static Bitmap bitmap(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of a TextView under root that matches the pattern, or null. */
	private static String find(View v, String pattern) {
		// `String.matches` must match the whole text, so plain texts act as literal patterns here.
		View found = Views.find(v, view -> view instanceof TextView && ((TextView) view).getText().toString().matches(pattern));
		return found == null ? null : ((TextView) found).getText().toString();
	}
}
