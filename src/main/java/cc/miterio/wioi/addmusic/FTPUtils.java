package cc.miterio.wioi.addmusic;

import android.util.Log;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of folders on the Yunduo's FTP server. {@link #initFTPSetting} logs in (and
 * drops an earlier session); {@link #searchFilename} then lists a folder. Call it off the main
 * thread.
 */
public class FTPUtils {

	private static final String TAG = "FTPUtils";
	private static FTPUtils instance;
	private FTPClient ftpClient;

	private FTPUtils() {
	}

	public static synchronized FTPUtils getInstance() {
		if (instance == null) {
			instance = new FTPUtils();
		}
		return instance;
	}

	/**
	 * Connects and logs in.
	 *
	 * @return true if logged in
	 */
	public synchronized boolean initFTPSetting(String host, int port, String userName, String password) {
		close();
		ftpClient = connect(host, port == 21 ? FTP.PORT : port, userName, password); // the device's port 21 is the setting FTP.PORT
		return ftpClient != null;
	}

	/**
	 * Names of the files (not folders) in remoteDir, without their path and leaving out the play
	 * lists (*.lst) the app uploads there. Empty if not logged in or the folder cannot be read.
	 */
	public synchronized List<String> searchFilename(String remoteDir) {
		List<String> names = new ArrayList<String>();
		if (ftpClient == null || !ftpClient.isConnected()) {
			return names;
		}
		try {
			FTPFile[] files = ftpClient.listFiles(remoteDir);
			if (files != null) {
				for (FTPFile f : files) {
					if (f == null || f.isDirectory()) {
						continue;
					}
					String name = f.getName();
					int slash = name.lastIndexOf('/');
					if (slash >= 0) {
						name = name.substring(slash + 1);
					}
					if (name.length() == 0 || name.equals(".") || name.equals("..") || name.toLowerCase().endsWith(".lst")) {
						continue;
					}
					names.add(name);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "listing " + remoteDir + " failed: " + e);
		}
		return names;
	}

	/**
	 * Logs out and disconnects, if connected.
	 */
	public synchronized void close() {
		disconnect(ftpClient);
		ftpClient = null;
	}

	/**
	 * A client logged in to host:port, binary and passive, or null if the connection or the login
	 * fails.
	 */
	static FTPClient connect(String host, int port, String userName, String password) {
		FTPClient client = new FTPClient();
		client.setControlEncoding("UTF-8");
		client.setConnectTimeout(10000);
		client.setDefaultTimeout(15000);
		try {
			client.connect(host, port);
			if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(userName, password)) {
				disconnect(client);
				return null;
			}
			client.setSoTimeout(15000);
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();
			return client;
		} catch (IOException e) {
			Log.e(TAG, "login to " + host + ":" + port + " failed: " + e);
			disconnect(client);
			return null;
		}
	}

	/**
	 * Logs client out and disconnects it, if connected.
	 */
	static void disconnect(FTPClient client) {
		if (client == null) {
			return;
		}
		try {
			if (client.isConnected()) {
				try {
					client.logout();
				} catch (IOException e) {
					// the server may already be gone
				}
				client.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "disconnect failed: " + e);
		}
	}
}
