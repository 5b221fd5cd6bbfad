package cc.miterio.wioi.util;

import android.graphics.Bitmap;
import android.os.Environment;

import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.camera.bo.CameraFirstPicture;
import cc.miterio.wioi.camera.dao.FirstPictureDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves camera pictures on external storage:
 * preset thumbnails as {@code <ext>/wioi/present/phone<position>/<did>.jpg} (the path the present
 * table holds) and the camera's last view as {@code <ext>/wioi/firstpic/<did>.jpg} (recorded in the
 * firstpic table).
 */
public class ImageTool {

	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/wioi";
	}

	/** Path of the thumbnail of preset position of camera did. */
	public static String getPresetPath(String did, String position) {
		return getRootPath() + "/present/phone" + position + "/" + did + ".jpg";
	}

	/** Path of the last-view thumbnail of camera did. */
	public static String getFirstPicturePath(String did) {
		return getRootPath() + "/firstpic/" + did + ".jpg";
	}

	/** Saves a preset thumbnail (JPEG). */
	public static void saveMypopBitmap(String did, Bitmap bitmap, String position) throws IOException {
		save(bitmap, new File(getPresetPath(did, position)));
	}

	/** Saves the camera's last view (JPEG) and records it in the firstpic table. */
	public static void saveMyfirstBitmap(String did, Bitmap bitmap) throws IOException {
		File file = new File(getFirstPicturePath(did));
		save(bitmap, file);
		MicroSmartApplication app = MicroSmartApplication.getInstance();
		if (app != null) {
			CameraFirstPicture picture = new CameraFirstPicture();
			picture.setDid(did);
			picture.setFilepath(file.getPath());
			picture.setUsername(app.getU_id());
			new FirstPictureDao(app).insPresent(picture);
		}
	}

	private static void save(Bitmap bitmap, File file) throws IOException {
		if (bitmap == null) {
			throw new IOException("no picture");
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
