/*
 * Covers the Yunduo's child mode and sleep mode screens against the device and its card. Each mode
 * can be switched on or off; the right button enters edit mode, and its second tap saves. A save
 * writes a record to the device's table 9, a play list to the card, and a copy to the phone's
 * YunModel table. anotherPhoneSavesASleepMode writes a record over UDP, as a second phone would,
 * while an edit is open; the last two tests use it to show how a save resolves that clash.
 */
package cc.miterio.wioi.yun;

import android.os.Environment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.core.TableOperationCmd;
import cc.miterio.wioi.core.TransactionOperationBo;
import cc.miterio.wioi.core.TransactionOperationCmd;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.yun.activity.ChildModelActivity;
import cc.miterio.wioi.yun.activity.ModelRGBSelectActivity;
import cc.miterio.wioi.yun.activity.MusicOrStoryActivity;
import cc.miterio.wioi.yun.activity.SleepModelActivity;
import cc.miterio.wioi.yun.activity.SleepMusicActivity;
import cc.miterio.wioi.yun.activity.SleepTimeActivity;
import cc.miterio.wioi.yun.activity.TimeSetActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;
import cc.miterio.wioi.yun.bo.YunModel;
import cc.miterio.wioi.yun.dao.YunModelDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import static cc.miterio.wioi.yun.Screens.image;
import static cc.miterio.wioi.yun.Screens.open;
import static cc.miterio.wioi.yun.Screens.shown;
import static cc.miterio.wioi.yun.Screens.tap;
import static cc.miterio.wioi.yun.Screens.tapRow;
import static cc.miterio.wioi.yun.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Child mode and sleep mode of the Yunduo: switched, edited and saved on the device (table 9) and the phone. */
@RunWith(RobolectricTestRunner.class)
public class YunduoModesTest {
	private final YunduoRun run = new YunduoRun();

	@Before
	public void storage() {
		// Every test opens a music picker, so storage must read as mounted beforehand.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void end() throws Exception {
		run.end();
		// Removes the play lists after the run ends, so the next test starts without the lists
		// saved here.
		Screens.removePlayLists();
	}

	@Test
	public void childSongsAreSwitchedOnThenTheirTimerPlayListModeAndLightAreSaved() throws Exception {
		run.start();
		Devices.Device yunduo = run.devices.yunduo;
		YunduoMainActivity main = run.yunduoMain();
		tap(main, R.id.childmodel);
		ChildModelActivity child = open(main, ChildModelActivity.class).get();
		tap(child, R.id.listen_control);
		// Switching child songs on must set the device's currentType to 4 and currentOrder to 1,
		// show the kaiguan2 switch image and show the child music section.
		Waits.until(() -> yunduo.currentType == 4 && yunduo.currentOrder == 1
				&& image(child, R.id.listen_control) == R.drawable.kaiguan2 && shown(child, R.id.child_music));

		// The first tap enters edit mode; the edits below are saved by the second tap.
		tap(child, R.id.right);
		songTimerOf30Minutes(child);
		tap(child, R.id.child_choose_music);
		ActivityController<MusicOrStoryActivity> songs = open(child, MusicOrStoryActivity.class);
		Screens.soon(() -> ((ListView) songs.get().findViewById(R.id.lis)).getAdapter().getCount() == 2);
		tap(songs.get(), R.id.orderplay);
		tap(songs.get(), R.id.check);
		Screens.back(songs, R.id.ivTitleBtnLeft);
		Waits.until(() -> "按序播放".equals(text(child, R.id.childmusic)));
		tap(child, R.id.song_rgb_chose);
		ActivityController<ModelRGBSelectActivity> light = open(child, ModelRGBSelectActivity.class);
		tap(light.get(), R.id.lampcenterig);
		// Tapping the centre and then saving picks white light, which the child screen shows as
		// "白灯".
		tap(light.get(), R.id.save_rgb_time_button);
		Screens.close(light);
		Waits.until(() -> "白灯".equals(text(child, R.id.child_light)));

		tap(child, R.id.right);
		// The button's label becomes "编辑" once the save is done, and table 9 then holds exactly
		// one record, keyed 1.
		Waits.until(() -> "编辑".equals(text(child, R.id.right)) && yunduo.table(9).size() == 1);
		JSONObject saved = yunduo.table(9).get(1);
		assertEquals(4, saved.getIntValue("modelType"));
		// Order play is stored as cycleMode 2; the sleep test's single loop is stored as 1.
		assertEquals(2, saved.getIntValue("cycleMode"));
		// 30 minutes times 60 gives 1800 seconds; white light is stored as cluster "0800".
		assertEquals(1800, saved.getIntValue("second"));
		assertEquals("0800", saved.getString("cluSters"));
		assertEquals(Arrays.asList("Little Frog.mp3", "Twinkle Star.mp3"), run.devices.ftp.lines("song", "song.lst"));
		// The phone's copy must agree with the device's record.
		YunModel kept = new YunModelDao(run.app).queryAllYunNoByUidAndNameAndType(yunduo.uid, YunduoRun.U, 4);
		assertEquals(1800, kept.getSecond());
		assertEquals("0800", kept.getCluSters());
		// Saving leaves child songs playing on the device.
		Waits.until(() -> yunduo.currentType == 4 && yunduo.currentOrder == 1);
	}

	@Test
	public void sleepModeIsSwitchedOnEditedSavedAndThenSwitchedOff() throws Exception {
		run.start();
		Devices.Device yunduo = run.devices.yunduo;
		YunduoMainActivity main = run.yunduoMain();
		SleepModelActivity sleep = Screens.sleepMode(main);
		tap(sleep, R.id.sleep_control);
		// Switching sleep mode on must set currentType 5 and currentOrder 1, show kaiguan2 and
		// show the sleep settings.
		Waits.until(() -> yunduo.currentType == 5 && yunduo.currentOrder == 1
				&& image(sleep, R.id.sleep_control) == R.drawable.kaiguan2 && shown(sleep, R.id.sleepset));

		tap(sleep, R.id.right);
		tap(sleep, R.id.sleeptime);
		ActivityController<SleepTimeActivity> time = open(sleep, SleepTimeActivity.class);
		// Row 1 of the time list is 10 minutes, saved below as 600 seconds.
		tapRow((ListView) time.get().findViewById(R.id.choose_time), 1);
		Screens.back(time, R.id.ivTitleBtnLeft);
		Waits.until(() -> "10 minutes".equals(text(sleep, R.id.time)));
		tap(sleep, R.id.music_model);
		ActivityController<SleepMusicActivity> music = open(sleep, SleepMusicActivity.class);
		ListView list = (ListView) music.get().findViewById(R.id.lis);
		Screens.soon(() -> list.getAdapter().getCount() == 2);
		// Single loop with row 1 picked saves cycleMode 1 and a sleep.lst holding only
		// "Waves.mp3".
		tap(music.get(), R.id.danquloop);
		tapRow(list, 1);
		Screens.back(music, R.id.ivTitleBtnLeft);
		Waits.until(() -> "单曲循环".equals(text(sleep, R.id.music_cycle_model)));

		tap(sleep, R.id.right);
		Waits.until(() -> "编辑".equals(text(sleep, R.id.right)) && yunduo.table(9).size() == 1);
		JSONObject saved = yunduo.table(9).get(1);
		assertEquals(5, saved.getIntValue("modelType"));
		assertEquals(600, saved.getIntValue("second"));
		assertEquals(1, saved.getIntValue("cycleMode"));
		assertEquals(Collections.singletonList("Waves.mp3"), run.devices.ftp.lines("sleep", "sleep.lst"));
		assertNotNull(new YunModelDao(run.app).queryAllYunNoByUidAndNameAndType(yunduo.uid, YunduoRun.U, 5));
		Waits.until(() -> yunduo.currentType == 5 && yunduo.currentOrder == 1);

		// A second tap switches sleep mode off: currentOrder 0 and the kaiguan1 image.
		tap(sleep, R.id.sleep_control);
		Waits.until(() -> yunduo.currentOrder == 0 && image(sleep, R.id.sleep_control) == R.drawable.kaiguan1);
	}

	@Test
	public void aSaveThatMeetsASleepModeAnotherPhoneSavedReadsTheTableAgainAndSavesOverIt() throws Exception {
		run.start();
		Devices.Device yunduo = run.devices.yunduo;
		YunduoMainActivity main = run.yunduoMain();
		SleepModelActivity sleep = Screens.sleepMode(main);
		tap(sleep, R.id.right);
		tap(sleep, R.id.sleeptime);
		ActivityController<SleepTimeActivity> time = open(sleep, SleepTimeActivity.class);
		// Row 5 of the time list, which the save below must store as 2400 seconds.
		tapRow((ListView) time.get().findViewById(R.id.choose_time), 5);
		Screens.back(time, R.id.ivTitleBtnLeft);

		// The other phone writes record 1 with 300 seconds while this edit is still open.
		anotherPhoneSavesASleepMode(yunduo);

		// The save must still end with one record, carrying this screen's 2400 seconds rather than
		// the other phone's 300, and the phone copy must match.
		tap(sleep, R.id.right);
		Waits.until(() -> "编辑".equals(text(sleep, R.id.right)));
		assertEquals(1, yunduo.table(9).size());
		assertEquals(2400, yunduo.table(9).get(1).getIntValue("second"));
		assertEquals(2400, new YunModelDao(run.app).queryAllYunNoByUidAndNameAndType(yunduo.uid, YunduoRun.U, 5).getSecond());
	}

	@Test
	public void aChildModeSaveThatMeetsASleepModeAnotherPhoneSavedTakesTheNextFreeNumber() throws Exception {
		run.start();
		Devices.Device yunduo = run.devices.yunduo;
		YunduoMainActivity main = run.yunduoMain();
		tap(main, R.id.childmodel);
		ChildModelActivity child = open(main, ChildModelActivity.class).get();
		tap(child, R.id.right);
		songTimerOf30Minutes(child);

		anotherPhoneSavesASleepMode(yunduo);

		// Record 1 already holds the other phone's sleep mode (type 5), so the child mode must
		// land in record 2 with its 1800 seconds.
		tap(child, R.id.right);
		Waits.until(() -> "编辑".equals(text(child, R.id.right)) && yunduo.table(9).size() == 2);
		assertEquals(5, yunduo.table(9).get(1).getIntValue("modelType"));
		assertEquals(1800, yunduo.table(9).get(2).getIntValue("second"));
	}

	/** Picks the child songs' timer, 30 minutes, on the child mode screen in edit mode. */
	private void songTimerOf30Minutes(ChildModelActivity child) {
		tap(child, R.id.child_time_set);
		ActivityController<TimeSetActivity> time = open(child, TimeSetActivity.class);
		tapRow((ListView) time.get().findViewById(R.id.choose_time), 4);
		Screens.back(time, R.id.ivTitleBtnLeft);
		Waits.until(() -> "30 minutes".equals(text(child, R.id.childtime)));
	}

	/** What another phone does: logs in to the Yunduo and adds a sleep mode as record 1 of its table 9 in a "to" transaction. */
	private void anotherPhoneSavesASleepMode(Devices.Device yunduo) throws Exception {
		// Record number 1 of model type 5 with 300 seconds, saved under a different user name than
		// this phone's.
		YunModel model = new YunModel();
		model.setUid(yunduo.uid);
		model.setUsername("someone else");
		model.setModelNo(1);
		model.setModelType(5);
		model.setSecond(300);
		try (DatagramSocket s = new DatagramSocket()) {
			// The 3 s timeout makes a missing reply throw a SocketTimeoutException instead of
			// blocking the test.
			s.setSoTimeout(3000);
			// The login goes first on the same socket as the transaction; its reply is not
			// checked.
			exchange(s, CmdUtil.getUdpLoginCmd(yunduo.uid, yunduo.passwordHex()));
			TransactionOperationBo add = new TransactionOperationBo();
			add.setCmd(new TableOperationCmd().getModifyTableCmd(0, model, "yunModel"));
			// One modify-table operation is sent in a single transaction, and byte 22 of the reply
			// must be 0.
			assertEquals(0, exchange(s, new TransactionOperationCmd().getTransactionOperationCmd(yunduo.uid, 0, Arrays.asList(add)))[22]);
		}
	}

	private byte[] exchange(DatagramSocket s, byte[] frame) throws Exception {
		// The devices answer on loopback at run.devices.port().
		s.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), run.devices.port()));
		// A 2048-byte buffer; any longer datagram would be cut off at 2048.
		DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
		s.receive(reply);
		// Trims the copy to the received length, so index checks like [22] read only real reply
		// bytes.
		return Arrays.copyOf(reply.getData(), reply.getLength());
	}
}
