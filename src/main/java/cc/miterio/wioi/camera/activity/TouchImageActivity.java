/*
 * Full-screen viewer that opens on one photo from the list in the Intent and moves to its
 * neighbours with horizontal flings. onCreate reads the extras and keeps only entries ending in
 * "jpg" in photos; if the opened file was filtered out, it is put first. It then builds the screen
 * in code and calls show for the starting index. The gesture detector, fed by the image view's
 * touch listener, calls show with index plus or minus one, and show clamps and stores index, which
 * the next fling reads. Back starts the grid screen again with the unfiltered list and original
 * position, then finishes this one.
 */
package cc.miterio.wioi.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows one local camera photo full screen; a horizontal swipe goes to the previous or next photo
 * of the same date. Extras: "list" (the date's files; only the .jpg ones are shown here),
 * "filepath", "position", "date", "did", "cameraName". Back returns to the date's grid
 * (ShowLocalPicGridActivity). The screen is built in code.
 */
public class TouchImageActivity extends Activity {

	/** Least horizontal move, in pixels, that counts as a swipe. */
	private static final int SWIPE_MIN = 80;

	/**
	 * The list as received, left unfiltered so Back can hand it on unchanged.
	 */
	private ArrayList<String> list;
	/**
	 * Paths ending in "jpg" plus the opened file; show and index refer to this list, not to list.
	 */
	private final ArrayList<String> photos = new ArrayList<String>();
	private String cameraName;
	private String date;
	private String did;
	/**
	 * Not used for display; only passed back to the grid screen on Back.
	 */
	private int position;
	/**
	 * Current place in photos; show keeps it within 0..size-1 and the fling handler steps from it.
	 */
	private int index;

	private ImageView imageView;
	private TextView titleView;
	private GestureDetector gestureDetector;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra becomes an empty list, so the filter loop and Back still have a list to
		// work on.
		list = (ArrayList<String>) intent.getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<String>();
		}
		String filepath = intent.getStringExtra("filepath");
		position = intent.getIntExtra("position", 0);
		date = intent.getStringExtra("date");
		did = intent.getStringExtra("did");
		cameraName = intent.getStringExtra("cameraName");
		for (String path : list) {
			if (path != null && path.endsWith("jpg")) {
				photos.add(path);
			}
		}
		// An opened file that was not kept (for example a video path) goes to the front, so
		// indexOf below finds it at 0.
		if (filepath != null && !photos.contains(filepath)) {
			photos.add(0, filepath);
		}
		// indexOf gives -1 for a null filepath, which max turns into 0. For example, list [a.mp4,
		// b.jpg, c.jpg] with filepath c.jpg gives photos [b.jpg, c.jpg] and index 1.
		index = Math.max(0, photos.indexOf(filepath));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		// 10 dp in pixels; on a density of 3.0 this is 30.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		titleView.setPadding(pad, pad, pad, pad);
		root.addView(titleView);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 gives the image all the height the title leaves.
		root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is needed; otherwise the detector does not see the rest
				// of the gesture and onFling is never called.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Either event can be null when the detector did not see the start of the gesture.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) < SWIPE_MIN) {
					return false;
				}
				// A leftward fling (negative dx) goes to the next photo and a rightward one to the
				// previous. At either end show clamps the value, so the same photo is simply
				// redrawn.
				show(dx < 0 ? index + 1 : index - 1);
				return true;
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		show(index);
	}

	/** Shows photo i (kept within the list), decoded no larger than about the screen. */
	private void show(int i) {
		// With no photos, only the camera name is shown and index stays as it was.
		if (photos.isEmpty()) {
			titleView.setText(cameraName != null ? cameraName : "");
			return;
		}
		// Clamp: on a list of 3, i=-1 gives 0 and i=3 gives 2.
		index = Math.max(0, Math.min(photos.size() - 1, i));
		String path = photos.get(index);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass reads only the size into outWidth and outHeight and decodes no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int screen = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		// Doubles sample while one more halving would still be at least the screen's longer side.
		// A 4000x3000 photo on a 1920 screen gives 2000 >= 1920, so sample 2; then 1000 < 1920
		// stops the loop, so it decodes at 2000x1500. An unreadable file reports -1 sizes, so the
		// loop does not run.
		while (o.outWidth / (sample * 2) >= screen || o.outHeight / (sample * 2) >= screen) {
			sample *= 2;
		}
		// Fresh options so that inJustDecodeBounds is off for the real decode.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, o);
		imageView.setImageBitmap(bmp);
		// Title reads as the date, two spaces, then "2/5", counting from 1.
		titleView.setText((date != null ? date : "") + "  " + (index + 1) + "/" + photos.size());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the grid with the extras this screen was started with and finishes this
		// screen, in place of the default back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ShowLocalPicGridActivity.class);
			intent.putExtra("did", did);
			intent.putExtra("date", date);
			intent.putExtra("cameraName", cameraName);
			intent.putExtra("list", list);
			intent.putExtra("position", position);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
