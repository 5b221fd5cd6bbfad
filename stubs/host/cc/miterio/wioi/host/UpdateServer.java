/*
 * Stand-in for the vendor's update server (http://update.vendor.example, port 80; stubs/hosts maps the name to
 * 127.0.0.1): a plain stand-in that serves the files under stubs/update as they are, by path: the version files
 * the app's checks read (wifioutlet/core/HardwareVersionCheck: "key=value" lines) and the firmware files the
 * devices download when told to upgrade. Test scope only; JDK com.sun.net.httpserver.
 */
package cc.miterio.wioi.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Start with {@code new UpdateServer().start()}, stop with {@link #stop()}; a path with no file is 404. */
public class UpdateServer {
	public static final int PORT = 80;
	private final File root = new File("stubs/update");
	private HttpServer server;

	public UpdateServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> {
			File f = new File(root, exchange.getRequestURI().getPath());
			boolean found = f.isFile();
			byte[] body = found ? Files.readAllBytes(f.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
