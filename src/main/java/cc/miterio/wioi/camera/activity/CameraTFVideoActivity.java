/*
 * Each bridge callback is checked against this camera's did and handed to a Handler, so only the
 * handler touches the file list and views. File names arrive one per search-result callback, and
 * the one flagged bEnd 1 also replaces the loading status with either nothing or the no-video
 * text. Frames pass a one-slot gate: a frame is decoded only when none is waiting, and the handler
 * reopens the gate after showing it. The activity is the bridge's playback listener from onCreate
 * until onDestroy clears it.
 */
package cc.miterio.wioi.camera.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.mina.BridgeService;

import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * The recordings on a camera's SD (TF) card. Extras: "cameraDid", "cameraName". It asks the camera
 * for the card's recordings (PPPPGetSDCardRecordFileList) and lists what it reports; tapping one
 * plays it back (StartPlayBack), its frames arriving through the bridge's playback callback. The
 * screen is built in code.
 */
public class CameraTFVideoActivity extends Activity implements BridgeService.PlayBackTFInterface {

	/**
	 * Handler codes: a file entry (obj the file name, arg1 the bEnd flag) and a decoded frame (obj
	 * the Bitmap).
	 */
	private static final int MSG_FILE = 1;
	private static final int MSG_FRAME = 2;

	private String cameraDid;
	private String cameraName;
	private TextView status;
	private ImageView video;
	private final List<String> files = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/** Set while a decoded frame waits to be shown; frames arriving meanwhile are dropped. */
	private volatile boolean frameWaiting;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FILE:
				// A null file name still carries its bEnd flag, so the final callback can update
				// the status even without a name.
				if (msg.obj != null) {
					files.add((String) msg.obj);
					adapter.notifyDataSetChanged();
				}
				if (msg.arg1 == 1) {
					// Only on the end flag: the status is cleared if any file arrived and shows
					// the no-video text otherwise; e.g. two names and then an end flag leave an
					// empty status.
					status.setText(files.isEmpty() ? getString(R.string.no_video) : "");
				}
				break;
			case MSG_FRAME:
				video.setVisibility(View.VISIBLE);
				video.setImageBitmap((Bitmap) msg.obj);
				// The gate reopens only after the frame is on screen, so at most one decoded
				// bitmap is queued at a time.
				frameWaiting = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraDid = getIntent().getStringExtra("cameraDid");
		cameraName = getIntent().getStringExtra("cameraName");
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView back = new TextView(this);
		back.setText(R.string.back);
		back.setPadding(pad, pad, pad, pad);
		back.setTextColor(Color.DKGRAY);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);

		TextView title = new TextView(this);
		title.setText(getString(R.string.camera_TFvideo) + "  " + (cameraName != null ? cameraName : ""));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		title.setPadding(pad, pad, pad, pad);
		root.addView(title);

		video = new ImageView(this);
		video.setBackgroundColor(Color.BLACK);
		video.setScaleType(ImageView.ScaleType.FIT_CENTER);
		video.setVisibility(View.GONE);
		// The height is three quarters of the screen width, a 4:3 box; e.g. 1080 px wide gives 810
		// px.
		root.addView(video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().widthPixels * 3 / 4));

		status = new TextView(this);
		status.setText(R.string.getVideoData);
		status.setTextColor(Color.GRAY);
		status.setGravity(Gravity.CENTER);
		status.setPadding(pad, pad, pad, pad);
		root.addView(status);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				status.setText(files.get(position));
				// Any running playback is stopped before the new file starts, so only one playback
				// stream feeds the frame callback.
				NativeCaller.StopPlayBack(cameraDid);
				NativeCaller.StartPlayBack(cameraDid, files.get(position), 0);
			}
		});
		// Height 0 with weight 1 lets the list take whatever height remains below the status text.
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		BridgeService.setPlayBackTFInterface(this);
		// The listener is registered before the request, so results that come back early still
		// reach this screen.
		NativeCaller.PPPPGetSDCardRecordFileList(cameraDid, 0, 500);
	}

	@Override
	protected void onDestroy() {
		// Stopping playback and clearing the listener before the activity goes means no more
		// frames or file names are posted to this handler.
		NativeCaller.StopPlayBack(cameraDid);
		BridgeService.setPlayBackTFInterface(null);
		super.onDestroy();
	}

	public String getCameraDid() {
		return cameraDid;
	}

	@Override
	public void callBackRecordFileSearchResult(String did, String filename, int fileSize, int recordCount,
			int pageCount, int pageIndex, int pageSize, int bEnd) {
		// Results for other cameras are ignored; bEnd travels in arg1 so the handler knows when
		// the list is complete.
		if (did != null && did.equals(cameraDid)) {
			handler.sendMessage(handler.obtainMessage(MSG_FILE, bEnd, 0, filename));
		}
	}

	@Override
	public void callBackPlaybackVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height) {
		// Skipped are frames from other cameras, frames flagged h264Data 1, and any frame arriving
		// while one is still waiting; the rest are decoded as still images with BitmapFactory.
		if (did == null || !did.equals(cameraDid) || h264Data == 1 || frameWaiting) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(videobuf, 0, len);
		// A buffer that does not decode gives null and leaves frameWaiting false, so the next
		// frame is tried.
		if (bmp != null) {
			frameWaiting = true;
			handler.sendMessage(handler.obtainMessage(MSG_FRAME, bmp));
		}
	}
}
