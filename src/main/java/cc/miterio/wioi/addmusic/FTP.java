package cc.miterio.wioi.addmusic;

import android.util.Log;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Uploads files to the Yunduo's FTP server (port 21, anonymous login). Progress is reported
 * through {@link UploadProgressListener} with the step texts of {@link AddMusicActivity}
 * (FTP_UPLOAD_LOADING with the bytes sent so far, then FTP_UPLOAD_SUCCESS or FTP_UPLOAD_FAIL,
 * once per file). Call it off the main thread.
 */
public class FTP {

	private static final String TAG = "FTP";
	/** The device's FTP port, 21; setting wioi.ftpPort (runs and tests point it at the stand-in's). */
	public static int PORT = Integer.getInteger("wioi.ftpPort", 21);
	public static final String USER = "anonymous";
	public static final String PASSWORD = "";

	/**
	 * Told how an upload goes.
	 */
	public interface UploadProgressListener {
		/**
		 * @param currentStep one of the AddMusicActivity.FTP_* texts
		 * @param uploadSize bytes of file sent so far (for FTP_UPLOAD_LOADING)
		 * @param file the local file concerned
		 */
		void onUploadProgress(String currentStep, long uploadSize, File file);
	}

	private final String hostName;
	private final int port;
	private final String userName;
	private final String password;
	private FTPClient ftpClient;

	public FTP(String hostName) {
		this(hostName, PORT, USER, PASSWORD);
	}

	public FTP(String hostName, int port, String userName, String password) {
		this.hostName = hostName;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Uploads one file into remoteDir (created if missing), replacing a file of the same name.
	 *
	 * @throws IOException if the connection breaks off in an unexpected way
	 */
	public void uploadSingleFile(File singleFile, String remoteDir, UploadProgressListener listener) throws IOException {
		if (!openConnect()) {
			listener.onUploadProgress(AddMusicActivity.FTP_CONNECT_FAIL, 0, singleFile);
			listener.onUploadProgress(AddMusicActivity.FTP_UPLOAD_FAIL, 0, singleFile);
			return;
		}
		listener.onUploadProgress(AddMusicActivity.FTP_CONNECT_SUCCESSS, 0, singleFile);
		try {
			if (!changeToDir(remoteDir)) {
				listener.onUploadProgress(AddMusicActivity.FTP_UPLOAD_FAIL, 0, singleFile);
				return;
			}
			uploadOne(singleFile, listener);
		} finally {
			closeConnect();
			listener.onUploadProgress(AddMusicActivity.FTP_DISCONNECT_SUCCESS, 0, singleFile);
		}
	}

	/**
	 * Uploads the files one after another into remoteDir (created if missing) over one
	 * connection; each file is reported on its own.
	 *
	 * @throws IOException if the connection breaks off in an unexpected way
	 */
	public void uploadMultiFile(List<File> fileList, String remoteDir, UploadProgressListener listener) throws IOException {
		if (fileList == null || fileList.isEmpty()) {
			return;
		}
		File first = fileList.get(0);
		if (!openConnect()) {
			listener.onUploadProgress(AddMusicActivity.FTP_CONNECT_FAIL, 0, first);
			for (File f : fileList) {
				listener.onUploadProgress(AddMusicActivity.FTP_UPLOAD_FAIL, 0, f);
			}
			return;
		}
		listener.onUploadProgress(AddMusicActivity.FTP_CONNECT_SUCCESSS, 0, first);
		try {
			if (!changeToDir(remoteDir)) {
				for (File f : fileList) {
					listener.onUploadProgress(AddMusicActivity.FTP_UPLOAD_FAIL, 0, f);
				}
				return;
			}
			for (File f : fileList) {
				uploadOne(f, listener);
			}
		} finally {
			closeConnect();
			listener.onUploadProgress(AddMusicActivity.FTP_DISCONNECT_SUCCESS, 0, first);
		}
	}

	private void uploadOne(final File file, final UploadProgressListener listener) throws IOException {
		if (file == null || !file.isFile()) {
			listener.onUploadProgress(AddMusicActivity.FTP_UPLOAD_FAIL, 0, file);
			return;
		}
		listener.onUploadProgress(AddMusicActivity.FTP_UPLOAD_LOADING, 0, file);
		final long total = file.length();
		InputStream in = new FilterInputStream(new FileInputStream(file)) {
			private long sent;
			private long lastPercent = -1;

			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b >= 0) {
					progress(1);
				}
				return b;
			}

			@Override
			public int read(byte[] buffer, int off, int len) throws IOException {
				int n = super.read(buffer, off, len);
				if (n > 0) {
					progress(n);
				}
				return n;
			}

			private void progress(int n) {
				sent += n;
				long percent = total > 0 ? sent * 100 / total : 100;
				if (percent != lastPercent) {
					lastPercent = percent;
					listener.onUploadProgress(AddMusicActivity.FTP_UPLOAD_LOADING, sent, file);
				}
			}
		};
		boolean ok;
		try {
			ok = ftpClient.storeFile(file.getName(), in);
		} catch (IOException e) {
			Log.e(TAG, "upload of " + file + " failed: " + e);
			ok = false;
		} finally {
			in.close();
		}
		listener.onUploadProgress(ok ? AddMusicActivity.FTP_UPLOAD_SUCCESS : AddMusicActivity.FTP_UPLOAD_FAIL, ok ? total : 0, file);
	}

	/**
	 * Changes to dir, creating its missing parts on the way. A leading "/" starts at the root,
	 * otherwise the path is taken from the login folder.
	 */
	private boolean changeToDir(String dir) throws IOException {
		if (dir == null || dir.length() == 0 || ftpClient.changeWorkingDirectory(dir)) {
			return true;
		}
		if (dir.startsWith("/") && !ftpClient.changeWorkingDirectory("/")) {
			return false;
		}
		for (String part : dir.split("/")) {
			if (part.length() == 0) {
				continue;
			}
			if (!ftpClient.changeWorkingDirectory(part)) {
				if (!ftpClient.makeDirectory(part) || !ftpClient.changeWorkingDirectory(part)) {
					Log.e(TAG, "cannot enter " + dir + ": " + ftpClient.getReplyString());
					return false;
				}
			}
		}
		return true;
	}

	private boolean openConnect() {
		ftpClient = FTPUtils.connect(hostName, port, userName, password);
		return ftpClient != null;
	}

	private void closeConnect() {
		FTPUtils.disconnect(ftpClient);
	}
}
