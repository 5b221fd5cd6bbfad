/*
 * Covers a Yunduo alarm through the screens that edit it: adding it with its days and ring,
 * switching it off and on, editing, dropping the ring, and deleting it. Each step is checked
 * against the device's tables and the phone's timing store. A YunduoRun supplies the logged-in app
 * and the device host, and it is ended after each test. The second test drives the day picker
 * alone and checks the week bitmask it broadcasts back.
 */
package cc.miterio.wioi.yun;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;
import cc.miterio.wioi.yun.activity.RingingSongActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;
import cc.miterio.wioi.yun.activity.YunduoTimmingListActivity;
import cc.miterio.wioi.yun.activity.YunduoTimmingSetActivity;
import cc.miterio.wioi.yun.activity.yunduoPeriodSelectActivity;
import cc.miterio.wioi.yun.dao.MusicRadioTimingDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static cc.miterio.wioi.yun.Screens.open;
import static cc.miterio.wioi.yun.Screens.rows;
import static cc.miterio.wioi.yun.Screens.tap;
import static cc.miterio.wioi.yun.Screens.tapRow;
import static cc.miterio.wioi.yun.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Yunduo's alarms: kept on the device (tables 3, 7, 8) and on the phone, with their days and ring. */
@RunWith(RobolectricTestRunner.class)
public class YunduoAlarmTest {
	/**
	 * Owns the device hosts and the app for one test; end() shuts them down even when the test
	 * fails.
	 */
	private final YunduoRun run = new YunduoRun();

	@After
	public void end() throws Exception {
		run.end();
	}

	@Test
	public void anAlarmIsAddedWithItsDaysAndRingSwitchedOffEditedAndDeleted() throws Exception {
		run.start();
		Devices.Device yunduo = run.devices.yunduo;
		YunduoMainActivity main = run.yunduoMain();
		tap(main, R.id.yun_timming_show);
		ActivityController<YunduoTimmingListActivity> listScreen = open(main, YunduoTimmingListActivity.class);
		YunduoTimmingListActivity timers = listScreen.get();
		ListView list = (ListView) timers.findViewById(R.id.list2);
		assertEquals(1, list.getCount()); // the "add" row only

		list.getAdapter().getView(0, null, list).findViewById(R.id.yun_timming_add_ll).performClick();
		ActivityController<YunduoTimmingSetActivity> set = open(timers, YunduoTimmingSetActivity.class);
		YunduoTimmingSetActivity adding = set.get();
		((WheelView) set.get().findViewById(R.id.hour_wv)).setCurrentItem(7);
		((WheelView) set.get().findViewById(R.id.min_wv)).setCurrentItem(30);
		// Opens the day picker from the new alarm.
		tap(set.get(), R.id.timming_period_ll);
		ActivityController<yunduoPeriodSelectActivity> days = open(set.get(), yunduoPeriodSelectActivity.class);
		ListView dayList = (ListView) days.get().findViewById(R.id.period_choose_lv);
		// Rows 1 and 2 are Sunday and Monday, as the bitmask test below confirms (193).
		tapRow(dayList, 1);
		tapRow(dayList, 2);
		Screens.back(days, R.id.ivTitleBtnLeft);
		// The period text may carry spaces around it, hence the trim.
		Waits.until(() -> "Sun Mon".equals(text(adding, R.id.timming_period_show_tv).trim()));
		tap(set.get(), R.id.ringingsong);
		ActivityController<RingingSongActivity> ring = open(set.get(), RingingSongActivity.class);
		((Spinner) ring.get().findViewById(R.id.spinner)).setSelection(1);
		ListView rings = (ListView) ring.get().findViewById(R.id.ringlist);
		// Waits because the song rows arrive from the device after the spinner changes.
		Waits.until(() -> rows(rings).equals(Arrays.asList("Little Frog.mp3", "Twinkle Star.mp3")));
		tapRow(rings, 1);
		Screens.back(ring, R.id.ivTitleBtnLeft);
		Waits.until(() -> "Twinkle Star.mp3".equals(text(adding, R.id.time_radio_music_name_tv)));
		assertNull(shadowOf(adding).peekNextStartedActivity()); // the ring list opened once
		// Saving writes the alarm to the device and the ring row for it, then finishes the screen.
		tap(set.get(), R.id.right);
		Waits.until(() -> adding.isFinishing());
		assertEquals(adding.getString(R.string.oper_success), ShadowToast.getTextOfLatestToast());
		JSONObject timer = yunduo.table(3).get(1);
		// 193 is 0b11000001: the always-set top bit, Sunday at bit 6 and Monday at bit 0, and
		// value 1 means on.
		assertEquals(Arrays.asList(7, 30, 193, 1), Arrays.asList(timer.getIntValue("hour"), timer.getIntValue("minute"),
				timer.getIntValue("week"), timer.getIntValue("value")));
		JSONObject ringRow = yunduo.table(8).get(1);
		assertEquals("/mnt/sda1/song/Twinkle Star.mp3", ringRow.getString("ringLink"));
		// The ring row is tied to the alarm's number, 1.
		assertEquals(1, ringRow.getIntValue("timeNo"));
		Screens.close(set);

		// back on the list: shown, then switched off
		List<Intent> replies = Screens.heard(Constant.yunduoTimmingListActivity);
		// Pausing and resuming makes the list read the device again, so it now has the alarm row
		// plus the add row.
		listScreen.pause().resume();
		Waits.until(() -> list.getCount() == 2 && rows(list).get(0).equals("07:30"));
		View row = list.getAdapter().getView(0, null, list);
		((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1).performClick();
		// The last child of a row is its on/off switch; the tap is done when the device holds
		// value 0 and the success toast shows.
		Waits.until(() -> yunduo.table(3).get(1).getIntValue("value") == 0
				&& timers.getString(R.string.oper_success).equals(ShadowToast.getTextOfLatestToast()));

		// once the screen's read and the reply are in, the Yunduo stops answering: the row stays off
		Waits.until(() -> replies.size() == 2);
		// From here on the device does not answer.
		yunduo.off();
		ViewGroup tapped = (ViewGroup) list.getAdapter().getView(0, null, list);
		tapped.getChildAt(tapped.getChildCount() - 1).performClick();
		// Lets time pass while the toast is still not the failure one, then shows the switch has
		// not moved.
		Waits.whileTimePasses(() -> timers.getString(R.string.oper_fail).equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup shown = (ViewGroup) list.getAdapter().getView(0, null, list);
		ImageView onOff = (ImageView) shown.getChildAt(shown.getChildCount() - 1);
		assertEquals(R.drawable.kaiguan1, shadowOf(onOff.getDrawable()).getCreatedFromResId());
		yunduo.on(); // answering again: the next tap logs in again and switches it on
		shown.getChildAt(shown.getChildCount() - 1).performClick();
		Waits.until(() -> yunduo.table(3).get(1).getIntValue("value") == 1);

		// edit: another minute, the ring stays
		tap(timers, R.id.right);
		// With the list in edit mode, tapping a row opens that alarm in the set screen.
		tapRow(list, 0);
		set = open(timers, YunduoTimmingSetActivity.class);
		assertEquals("Twinkle Star.mp3", text(set.get(), R.id.time_radio_music_name_tv));
		((WheelView) set.get().findViewById(R.id.min_wv)).setCurrentItem(45);
		tap(set.get(), R.id.right);
		ActivityController<YunduoTimmingSetActivity> edited = set;
		Waits.until(() -> edited.get().isFinishing());
		assertEquals(45, yunduo.table(3).get(1).getIntValue("minute"));
		// Only the minute changed, so the days stay at 193 and the ring name is still held on the
		// device.
		assertEquals(193, yunduo.table(3).get(1).getIntValue("week"));
		assertEquals("Twinkle Star.mp3", yunduo.table(8).get(1).getString("ringName"));
		Screens.close(set);

		// edit with the ring switched off: its row goes from the Yunduo and from the phone
		listScreen.pause().resume();
		Waits.until(() -> rows(list).get(0).equals("07:45"));
		tapRow(list, 0);
		set = open(timers, YunduoTimmingSetActivity.class);
		// Switches the ring off before saving.
		tap(set.get(), R.id.ringname_blchoose);
		tap(set.get(), R.id.right);
		ActivityController<YunduoTimmingSetActivity> ringOff = set;
		Waits.until(() -> ringOff.get().isFinishing());
		assertTrue(yunduo.table(8).isEmpty());
		// The ring is gone from both the device's table 8 and the phone's timing store for alarm
		// 1.
		assertTrue(new MusicRadioTimingDao(run.app).queryAllMusicRadioTiming(YunduoRun.U, yunduo.uid, 1).isEmpty());
		Screens.close(set);

		// delete
		listScreen.pause().resume();
		Waits.until(() -> rows(list).get(0).equals("07:45"));
		tapRow(list, 0);
		set = open(timers, YunduoTimmingSetActivity.class);
		// Deletion removes the alarm and its ring from the device, and after a reload the list
		// again holds the add row only.
		tap(set.get(), R.id.delete_timing_ll);
		ActivityController<YunduoTimmingSetActivity> deleting = set;
		Waits.until(() -> deleting.get().isFinishing());
		assertTrue(yunduo.table(3).isEmpty() && yunduo.table(8).isEmpty());
		Screens.close(set);
		listScreen.pause().resume();
		Waits.until(() -> list.getCount() == 1);
	}

	@Test
	public void theRepeatDaysAreOneBitADayUnderAnAlwaysSetTopBitWithOnceZeroAndEveryDay255() {
		assertEquals(193, days(0, 1, 2)); // Sunday is bit 6, Monday bit 0: 0b11000001
		// 146 is 0b10010010: the top bit, Tuesday at bit 1 and Friday at bit 4, after Sunday and
		// Monday are tapped off.
		assertEquals(0b10010010, days(193, 1, 2, 3, 6)); // Sunday and Monday off, Tuesday (bit 1) and Friday (bit 4) on
		// Row 8 is every day, which sets all bits: 255.
		assertEquals(255, days(146, 8));
		assertEquals(0b10000100, days(255, 4)); // a day after "every day" is that day alone (Wednesday, bit 2)
		// Row 0 is once, which clears every bit, the top one included.
		assertEquals(0, days(146, 0));
	}

	/** The repeat days the picker sends back when opened with week and the rows tapped. */
	private int days(int week, int... tapped) {
		// Listening starts before the picker is built, so its reply cannot be missed.
		List<Intent> sent = Screens.heard(Constant.yunduoTimmingSet_action);
		ActivityController<yunduoPeriodSelectActivity> picker = Robolectric.buildActivity(yunduoPeriodSelectActivity.class,
				new Intent().putExtra("week", week)).setup();
		for (int row : tapped) {
			tapRow((ListView) picker.get().findViewById(R.id.period_choose_lv), row);
		}
		Screens.back(picker, R.id.ivTitleBtnLeft);
		Waits.until(() -> !sent.isEmpty());
		// The first broadcast carries the week; -1 would mean it had none.
		return sent.get(0).getIntExtra("week", -1);
	}
}
