/*
 * One worker thread plays at a time: startPlay stops any earlier one, starts a new thread and
 * records it in playThread, and the worker keeps reading only while playing is set and it is still
 * that recorded thread. The worker posts each decoded frame, the end and errors to a Handler that
 * owns the views, and on exit posts a cleanup that clears the state only if no newer thread has
 * taken over. onResume starts from the beginning of the file and onPause stops, so there is no
 * saved position.
 */
package cc.miterio.wioi.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.wioi.R;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a local camera video written by CustomVideoRecord: a worker thread reads the frame records
 * ([sync][length][ms since previous frame][JPEG], ints little-endian, see {@link #byteToInt}) and
 * shows each frame after its delay. Extras: "filepath" (the video), "list" (the date's files),
 * "position", "date", "did", "cameraName". Back returns to the date's grid
 * (ShowLocalPicGridActivity). The screen is built in code.
 */
public class ShowLocalVideoActivity extends Activity implements View.OnClickListener {

	private static final int MSG_FRAME = 1;
	private static final int MSG_END = 2;
	private static final int MSG_ERROR = 3;
	/** Longest pause shown between two frames. */
	private static final int MAX_FRAME_GAP_MS = 1000;
	/**
	 * Button glyphs for the two states; the button shows PAUSE while a worker plays and PLAY once
	 * it stops.
	 */
	private static final String PLAY = "\u25B6";
	private static final String PAUSE = "\u275A\u275A";

	private ArrayList<String> list;
	private String filepath;
	private String cameraName;
	private String date;
	private String did;
	private int position;

	private ImageView videoView;
	private TextView statusView;
	private Button playButton;
	/**
	 * Written on the UI thread and read by the worker, hence volatile; clearing it asks the worker
	 * to stop at its next loop check.
	 */
	private volatile boolean playing;
	/**
	 * The current worker; each worker compares itself with this field, so an older thread that
	 * outlives a restart stops instead of posting frames.
	 */
	private volatile Thread playThread;
	private int frameCount;

	/**
	 * Turns 4 bytes into an int, little-endian (b[0] is the lowest byte), the byte order of the
	 * local video files.
	 */
	public static int byteToInt(byte[] b4) {
		// Null or short input reads as 0, which play treats as an invalid length and stops on.
		if (b4 == null || b4.length < 4) {
			return 0;
		}
		// Example: bytes 10 27 00 00 in hex give 0x2710 = 10000; the 0xFF masks keep a negative
		// byte such as -1 from filling the higher bits with ones.
		return (b4[0] & 0xFF) | ((b4[1] & 0xFF) << 8) | ((b4[2] & 0xFF) << 16)
				| ((b4[3] & 0xFF) << 24);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FRAME:
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp != null) {
					videoView.setImageBitmap(bmp);
				}
				// arg1 carries the worker's 1-based frame number, so on the third frame the status
				// reads the date followed by "  #3".
				frameCount = msg.arg1;
				statusView.setText(date + "  #" + frameCount);
				break;
			case MSG_END:
				statusView.setText(R.string.play_end);
				playButton.setText(PLAY);
				break;
			case MSG_ERROR:
				statusView.setText(R.string.no_video);
				playButton.setText(PLAY);
				break;
			default:
				break;
			}
		}
	};

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		filepath = intent.getStringExtra("filepath");
		cameraName = intent.getStringExtra("cameraName");
		date = intent.getStringExtra("date");
		did = intent.getStringExtra("did");
		position = intent.getIntExtra("position", 0);
		list = (ArrayList<String>) intent.getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<String>();
		}
		setContentView(buildView());
	}

	private View buildView() {
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		TextView title = new TextView(this);
		title.setText(cameraName != null ? cameraName : "");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		root.addView(title);

		videoView = new ImageView(this);
		videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		statusView = new TextView(this);
		statusView.setTextColor(Color.WHITE);
		statusView.setGravity(Gravity.CENTER);
		statusView.setPadding(pad, pad, pad, pad);
		statusView.setText(date != null ? date : "");
		root.addView(statusView);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button back = new Button(this);
		back.setText(R.string.back);
		back.setTag("back");
		back.setOnClickListener(this);
		playButton = new Button(this);
		playButton.setText(PAUSE);
		playButton.setTag("play");
		playButton.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(back, lp);
		buttons.addView(playButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		return root;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPlay();
	}

	@Override
	protected void onPause() {
		stopPlay();
		super.onPause();
	}

	private void startPlay() {
		// Stopping first leaves a single live worker; the old thread sees it is no longer
		// playThread and exits.
		stopPlay();
		// With no file path, the error text is shown at once and no thread starts.
		if (filepath == null) {
			handler.sendEmptyMessage(MSG_ERROR);
			return;
		}
		playing = true;
		playButton.setText(PAUSE);
		final String path = filepath;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				play(path);
			}
		}, "ShowLocalVideo");
		playThread.start();
	}

	private void stopPlay() {
		playing = false;
		if (playThread != null) {
			// The interrupt wakes the worker from its frame-delay sleep, ending it through
			// InterruptedException; a file read already under way is not cut short, but the loop
			// condition fails afterwards.
			playThread.interrupt();
			playThread = null;
		}
	}

	/** Reads and shows every frame record of the file, waiting each record's delay. */
	private void play(String path) {
		DataInputStream in = null;
		int n = 0;
		try {
			in = new DataInputStream(new FileInputStream(path));
			byte[] head = new byte[4];
			byte[] size = new byte[4];
			byte[] time = new byte[4];
			// Both the flag and the thread identity are checked before each record, so a pause or
			// restart takes effect between frames.
			while (playing && playThread == Thread.currentThread()) {
				try {
					in.readFully(head);
				} catch (EOFException end) {
					break;
				}
				in.readFully(size);
				in.readFully(time);
				int len = byteToInt(size);
				int gap = byteToInt(time);
				// A length that is zero, negative (top bit set) or above 16 MiB ends playback
				// before anything is allocated; e.g. a length of 20000 reads the next 20000 bytes
				// as one JPEG.
				if (len <= 0 || len > 16 * 1024 * 1024) {
					break;
				}
				byte[] jpeg = new byte[len];
				in.readFully(jpeg);
				// The first frame shows without waiting; later frames wait their recorded gap,
				// capped at MAX_FRAME_GAP_MS, so a stored gap of 5000 ms waits 1000 ms.
				if (n > 0 && gap > 0) {
					Thread.sleep(Math.min(gap, MAX_FRAME_GAP_MS));
				}
				// A record that does not decode still counts as a frame; the handler keeps the
				// previous picture when bmp is null.
				Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, len);
				n++;
				handler.sendMessage(handler.obtainMessage(MSG_FRAME, n, 0, bmp));
			}
			// End or error is reported only if this thread was neither stopped nor replaced, so
			// pausing does not show the end text; reading no frames reports the file as having no
			// video.
			if (playing && playThread == Thread.currentThread()) {
				handler.sendEmptyMessage(n > 0 ? MSG_END : MSG_ERROR);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (IOException e) {
			// A read failure after some frames is shown as the end of playback, and one before any
			// frame as no video.
			handler.sendEmptyMessage(n > 0 ? MSG_END : MSG_ERROR);
		} finally {
			final Thread self = Thread.currentThread();
			// The cleanup runs on the handler's thread and clears the shared state only if this
			// thread is still the current one, so a newer worker started meanwhile is left alone.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playThread == self) {
						playing = false;
						playThread = null;
					}
				}
			});
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// closed
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if ("back".equals(v.getTag())) {
			backToGrid();
		} else if ("play".equals(v.getTag())) {
			// While playing, a tap pauses; after a pause or once a finished worker's cleanup has
			// cleared playing, a tap restarts from the first frame.
			if (playing) {
				stopPlay();
				playButton.setText(PLAY);
			} else {
				startPlay();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here so it reopens the grid with the same extras instead of only
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToGrid();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Reopens the grid of the date's files and closes the player. */
	private void backToGrid() {
		// The worker is stopped before leaving so it does not post into a finished activity; the
		// extras this screen received are passed back unchanged.
		stopPlay();
		Intent intent = new Intent(this, ShowLocalPicGridActivity.class);
		intent.putExtra("did", did);
		intent.putExtra("date", date);
		intent.putExtra("cameraName", cameraName);
		intent.putExtra("list", list);
		intent.putExtra("position", position);
		startActivity(intent);
		finish();
	}
}
