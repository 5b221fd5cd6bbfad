/*
 * A self-rescheduling task on the service's main-thread Handler calls checkClocks at once and then
 * every minute while running is true. checkClocks reads the due rows from UserDatabase, shows and
 * deletes each one, then beeps once.
 */
package cc.miterio.wioi.ir.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import cc.miterio.wioi.R;
import cc.miterio.wioi.ir.dao.UserDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Programme reminders: once a minute it looks in table ir_clock_timming for reminders whose
 * clockTime ("yyyy-MM-dd HH:mm") has come, shows each (programme and channel) with the beep sound,
 * and removes it. Started with startService after login; runs until stopped.
 */
public class ClockHintService extends Service {
	private static final long CHECK_INTERVAL = 60 * 1000;
	private Handler handler;
	private boolean running;

	private final Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			checkClocks();
			if (running) {
				handler.postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The guard stops a repeated startService from posting a second chain, which would check
		// twice a minute.
		if (!running) {
			running = true;
			handler.post(checkTask);
		}
		// After a kill the system recreates the service with running false, so the chain starts
		// again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacks(checkTask);
		super.onDestroy();
	}

	private void checkClocks() {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
		UserDatabase database = new UserDatabase(this);
		List<String[]> due = database.queryDueClockTimmings(now);
		for (String[] row : due) {
			// Row columns are id, programme and channel: {"5","News","CCTV"} gives "News (CCTV)
			// 即将开始".
			String text = row[1] + (row[2] != null ? " (" + row[2] + ")" : "") + " 即将开始";
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			// Deleting the row keeps each reminder from being shown on later checks.
			database.deleteClockTimming(row[0]);
		}
		if (!due.isEmpty()) {
			beep();
		}
	}

	private void beep() {
		try {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player is released only after playback ends.
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
