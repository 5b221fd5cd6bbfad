package cc.miterio.wioi.yun.util;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Writes the play lists (one file name a line) that are uploaded to the Yunduo.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * Appends line and CRLF to dirPath + fileName, creating the folder and the file first if
	 * needed. dirPath must end with a separator. The text is written in the platform charset.
	 */
	public void writeTxtToFile(String line, String dirPath, String fileName) {
		File file = makeFilePath(dirPath, fileName);
		if (file == null) {
			return;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write((line + "\r\n").getBytes());
		} catch (Exception e) {
			Log.e(TAG, "Error on write file: " + e);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					// nothing more to do
				}
			}
		}
	}

	/**
	 * Creates the folder and an empty file if they are missing.
	 *
	 * @return the file, or null if it could not be created
	 */
	public File makeFilePath(String dirPath, String fileName) {
		makeRootDirectory(dirPath);
		File file = new File(dirPath + fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "Cannot create " + file + ": " + e);
			return null;
		}
	}

	/**
	 * Creates the folder (and its parents) if it is missing.
	 */
	public static void makeRootDirectory(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
