package cc.miterio.wioi.camera.core;

import android.os.Environment;
import android.util.Log;

import cc.miterio.wioi.activity.CameraPlayActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.LocalVideoPictureBean;
import cc.miterio.wioi.camera.dao.LocalVideoPictureDao;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the live MJPEG view of a camera to a local video file. It registers itself as the play
 * screen's {@link CameraPlayActivity.VideoRecorder}; while recording, every frame is appended as a
 * record of
 * <pre>
 *   [4 bytes FRAME_SYNC][4 bytes JPEG length L][4 bytes ms since the previous frame][L bytes JPEG]
 * </pre>
 * each int little-endian, as {@code ShowLocalVideoActivity.byteToInt} reads it. The file is
 * {@code <ext>/wioi/video/<yyyy-MM-dd_HH_mm_ss>_<did>.vdo} (the first 10 characters of the name are
 * the date the album groups by). When recording stops, a file with at least one frame is entered in
 * the cameravidpic table as type "video"; an empty one is deleted.
 */
public class CustomVideoRecord implements CameraPlayActivity.VideoRecorder {

	private static final String TAG = "CustomVideoRecord";
	/** Marks the start of each frame record. */
	public static final int FRAME_SYNC = 0x00FF00FF;
	public static final String FILE_SUFFIX = ".vdo";

	private final CameraPlayActivity activity;
	private final String did;
	private OutputStream out;
	private File file;
	private String createTime;
	private int frames;
	private int videoType;

	public CustomVideoRecord(CameraPlayActivity activity, String did) {
		this.activity = activity;
		this.did = did;
		activity.setVideoRecord(this);
	}

	/** Opens a new file; videoType 2 is MJPEG (the only type written). */
	public synchronized void startRecordVideo(int type) {
		closeQuietly();
		videoType = type;
		frames = 0;
		Date now = new Date();
		createTime = new SimpleDateFormat("yyyy-MM-dd_HH_mm").format(now);
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/wioi/video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		file = new File(dir, new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(now) + "_" + did
				+ FILE_SUFFIX);
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException e) {
			Log.e(TAG, "cannot record to " + file + ": " + e);
			out = null;
			file = null;
		}
	}

	/** Closes the file and stores its row (type "video"), or deletes it when it has no frame. */
	public synchronized void stopRecordVideo() {
		if (file == null) {
			return;
		}
		File done = file;
		int count = frames;
		closeQuietly();
		if (count == 0) {
			done.delete();
			return;
		}
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		LocalVideoPictureBean bean = new LocalVideoPictureBean();
		bean.setDid(did);
		bean.setFilePath(done.getPath());
		bean.setCreateTime(createTime);
		bean.setType("video");
		bean.setUsername(app != null ? app.getU_id() : null);
		new LocalVideoPictureDao(activity).insLocalVideoPictureBean(bean);
	}

	public synchronized boolean isRecording() {
		return out != null;
	}

	@Override
	public synchronized void VideoRecordData(int type, byte[] data, int width, int height, int timetamp) {
		if (out == null || data == null || type != videoType) {
			return;
		}
		int len = jpegLength(data);
		try {
			out.write(intToByte(FRAME_SYNC));
			out.write(intToByte(len));
			out.write(intToByte(Math.max(0, timetamp)));
			out.write(data, 0, len);
			frames++;
		} catch (IOException e) {
			Log.e(TAG, "write: " + e);
			File kept = file;
			closeQuietly();
			file = kept;
		}
	}

	/** Length of the JPEG in data: up to its end marker FF D9 when present, else the whole array. */
	static int jpegLength(byte[] data) {
		for (int i = data.length - 2; i >= 2; i--) {
			if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD9) {
				return i + 2;
			}
		}
		return data.length;
	}

	/** An int as 4 little-endian bytes (the inverse of ShowLocalVideoActivity.byteToInt). */
	public static byte[] intToByte(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private void closeQuietly() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// nothing more to write
			}
		}
		out = null;
		file = null;
	}
}
