/*
 * Drives the Yunduo's song, story and sleep music pickers against the card's FTP folders. It
 * checks that a confirmed choice is written as a .lst play list in that folder. It also checks
 * that a phone track uploaded from the add-music screen lands in the folder and then shows in the
 * picker. run starts the app and the devices, @After ends them and removes the play lists, and the
 * second test suspends the FTP server to show that a failed save or upload leaves the card as it
 * was.
 */
package cc.miterio.wioi.yun;

import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.ListView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.addmusic.AddMusicActivity;
import cc.miterio.wioi.yun.activity.ChildModelActivity;
import cc.miterio.wioi.yun.activity.MusicOrStoryActivity;
import cc.miterio.wioi.yun.activity.SleepModelActivity;
import cc.miterio.wioi.yun.activity.SleepMusicActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static cc.miterio.wioi.yun.Screens.open;
import static cc.miterio.wioi.yun.Screens.rows;
import static cc.miterio.wioi.yun.Screens.tap;
import static cc.miterio.wioi.yun.Screens.tapRow;
import static cc.miterio.wioi.yun.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Songs and stories on the Yunduo's card (FTP) chosen as play lists, and phone music uploaded to the card. */
@RunWith(RobolectricTestRunner.class)
public class YunduoFilesTest {
	private final YunduoRun run = new YunduoRun();

	@Before
	public void phone() throws Exception {
		// The add-music screen later lists "Lullaby" and "Sea Song"; for that, storage must read
		// as mounted, PhoneSongs.write() must run, and the PhoneSongs provider must be created
		// under the "media" authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneSongs.write();
		Robolectric.buildContentProvider(PhoneSongs.class).create("media");
	}

	@After
	public void end() throws Exception {
		run.end();
		// Runs after run.end(), so the next test starts without the play lists this one saved.
		Screens.removePlayLists();
	}

	@Test
	public void songsAndStoriesOnTheCardBecomePlayListsThereAndPhoneMusicIsUploadedToThem() throws Exception {
		run.start();
		YunduoMainActivity main = run.yunduoMain();
		tap(main, R.id.childmodel);
		ChildModelActivity child = open(main, ChildModelActivity.class).get();
		tap(child, R.id.right);
		tap(child, R.id.child_choose_music);
		ActivityController<MusicOrStoryActivity> songs = open(child, MusicOrStoryActivity.class);
		ListView list = (ListView) songs.get().findViewById(R.id.lis);
		Screens.soon(() -> rows(list).equals(Arrays.asList("Little Frog.mp3", "Twinkle Star.mp3")));
		tap(songs.get(), R.id.orderplay);
		tap(songs.get(), R.id.check);
		// With order play and check set, confirming writes both card songs to song/song.lst, in
		// list order.
		tap(songs.get(), R.id.sure);
		// lines() gives an empty list while the file cannot be read, so the wait keeps polling
		// instead of stopping at the first IOException.
		Waits.until(() -> lines("song", "song.lst").equals(Arrays.asList("Little Frog.mp3", "Twinkle Star.mp3")));

		tap(songs.get(), R.id.right);
		ActivityController<AddMusicActivity> add = open(songs.get(), AddMusicActivity.class);
		ListView phone = (ListView) add.get().findViewById(R.id.lv);
		assertEquals(Arrays.asList("Lullaby", "Sea Song"), rows(phone));
		// Row 0 is "Lullaby", which arrives in the song folder under the file name "lullaby.mp3".
		tapRow(phone, 0);
		tap(add.get(), R.id.sure);
		Waits.until(() -> "文件上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(run.devices.ftp.files("song").contains("lullaby.mp3"));
		// Once the upload succeeds, the progress dialog must be closed; its message names the
		// track on a second line.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertEquals("正在上传\nLullaby", shadowOf(progress).getMessage().toString());
		Screens.back(add, R.id.ivTitleBtnLeft);
		// Leaving the add screen makes the picker list the folder again, with the uploaded file
		// now last.
		Waits.until(() -> rows(list).equals(Arrays.asList("Little Frog.mp3", "Twinkle Star.mp3", "lullaby.mp3")));
		Screens.back(songs, R.id.ivTitleBtnLeft);
		// Leaving the picker puts the chosen play mode on the child screen.
		Waits.until(() -> "按序播放".equals(text(child, R.id.childmusic)));

		// stories: one chosen, its list goes to the story folder
		tap(child, R.id.story_control);
		tap(child, R.id.story_choose_music);
		ActivityController<MusicOrStoryActivity> stories = open(child, MusicOrStoryActivity.class);
		ListView storyList = (ListView) stories.get().findViewById(R.id.lis);
		Screens.soon(() -> rows(storyList).equals(Arrays.asList("Red Hood.mp3", "Three Pigs.mp3")));
		// Single play with row 1 picked writes only "Three Pigs.mp3" to story/story.lst.
		tap(stories.get(), R.id.danqu);
		tapRow(storyList, 1);
		tap(stories.get(), R.id.sure);
		Waits.until(() -> lines("story", "story.lst").equals(Arrays.asList("Three Pigs.mp3")));
		// Saving the stories must leave song.lst as the song save wrote it.
		assertEquals(Arrays.asList("Little Frog.mp3", "Twinkle Star.mp3"), lines("song", "song.lst"));
	}

	@Test
	public void whenTheCardCannotBeReachedSavingAndUploadingFailWithAMessageAndNothingChanges() throws Exception {
		run.start();
		YunduoMainActivity main = run.yunduoMain();
		SleepModelActivity sleep = Screens.sleepMode(main);
		tap(sleep, R.id.right);
		tap(sleep, R.id.music_model);
		ActivityController<SleepMusicActivity> music = open(sleep, SleepMusicActivity.class);
		ListView list = (ListView) music.get().findViewById(R.id.lis);
		Screens.soon(() -> list.getAdapter().getCount() == 2);
		tap(music.get(), R.id.danqu);
		tapRow(list, 1);
		Screens.back(music, R.id.ivTitleBtnLeft);
		Waits.until(() -> "单曲播放".equals(text(sleep, R.id.music_cycle_model)));

		// With the FTP server suspended, saving shows oper_fail. The right button still reads
		// "保存", as it does before a save, and table 9 on the device stays empty.
		run.devices.ftp.suspend();
		tap(sleep, R.id.right);
		Waits.until(() -> sleep.getString(R.string.oper_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("保存", text(sleep, R.id.right));
		assertTrue(run.devices.yunduo.table(9).isEmpty());

		// Reopening the picker and uploading row 1 also fails, and the sleep folder still holds
		// only its two tracks.
		tap(sleep, R.id.music_model);
		music = open(sleep, SleepMusicActivity.class);
		tap(music.get(), R.id.right);
		ActivityController<AddMusicActivity> add = open(music.get(), AddMusicActivity.class);
		tapRow((ListView) add.get().findViewById(R.id.lv), 1);
		tap(add.get(), R.id.sure);
		Waits.until(() -> "文件上传失败！！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("Night Wind.mp3", "Waves.mp3"), run.devices.ftp.files("sleep"));
	}

	/**
	 * Reads a play list from the card, turning an IOException into an empty list so it can sit
	 * inside a polling wait.
	 */
	private java.util.List<String> lines(String folder, String file) {
		try {
			return run.devices.ftp.lines(folder, file);
		} catch (java.io.IOException e) {
			return Collections.emptyList();
		}
	}
}
