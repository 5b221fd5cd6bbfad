/*
 * Stand-in for the Yunduo's FTP server, the way the app reaches the files on the device's card: a plain stand-in
 * (Apache FtpServer) on 127.0.0.1 that takes the anonymous login with any password, and lets the app list,
 * upload and create folders. Its login folder holds the card's folders sda1/music, sda1/song, sda1/story and
 * sda1/sleep, each with a few sample tracks; it keeps what is uploaded (songs, and the play lists song.lst,
 * story.lst and sleep.lst) in a temporary folder until it stops. Test scope only.
 */
package cc.miterio.wioi.host;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Yunduo's card over FTP. {@link #start(int)} binds 127.0.0.1 (0 = any free port, see {@link #port()}),
 * {@link #stop()} ends it and forgets the files.
 */
public class YunduoFtp {
	/** The card's folders (under sda1) and the sample tracks each starts with. */
	private static final String[][] FOLDERS = { { "music", "Morning Song.mp3", "Rain.mp3", "Sunny Day.mp3" },
			{ "song", "Little Frog.mp3", "Twinkle Star.mp3" }, { "story", "Red Hood.mp3", "Three Pigs.mp3" },
			{ "sleep", "Night Wind.mp3", "Waves.mp3" } };

	private File root;
	private FtpServer server;
	private Listener listener;

	public synchronized YunduoFtp start(int port) throws IOException, FtpException {
		root = Files.createTempDirectory("yunduo-card").toFile();
		for (String[] folder : FOLDERS) {
			File dir = new File(root, "sda1/" + folder[0]);
			dir.mkdirs();
			for (int i = 1; i < folder.length; i++) {
				Files.write(new File(dir, folder[i]).toPath(), ("track " + folder[i]).getBytes(StandardCharsets.UTF_8));
			}
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listen = new ListenerFactory();
		listen.setServerAddress("127.0.0.1");
		listen.setPort(port);
		listener = listen.createListener();
		factory.addListener("default", listener);
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setAnonymousLoginEnabled(true);
		factory.setConnectionConfig(connections.createConnectionConfig());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.getAbsolutePath());
		anonymous.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(anonymous);
		server = factory.createServer();
		server.start();
		return this;
	}

	public synchronized int port() {
		return listener.getPort();
	}

	/** Stops taking connections, as when the card's server is down (the files stay until {@link #stop()}). */
	public synchronized void suspend() {
		if (server != null) {
			server.suspend();
		}
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (root != null) {
			delete(root);
			root = null;
		}
	}

	/** The card's folder sda1/name. */
	public synchronized File folder(String name) {
		return new File(root, "sda1/" + name);
	}

	/** The names of the files in sda1/name, sorted. */
	public List<String> files(String name) {
		String[] names = folder(name).list();
		List<String> out = new ArrayList<String>(names == null ? Collections.<String> emptyList() : Arrays.asList(names));
		Collections.sort(out);
		return out;
	}

	/** The lines of a file in sda1/name (a play list), or an empty list. */
	public List<String> lines(String name, String file) throws IOException {
		File f = new File(folder(name), file);
		return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : Collections.<String> emptyList();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
