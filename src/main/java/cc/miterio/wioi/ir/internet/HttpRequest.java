/*
 * Each call from getInstance's single object goes through send, which hands the work to a shared
 * thread pool. On the worker, exchange builds the URL, talks to the server and returns the body;
 * the callback's own parse then turns it into the result type. Any exception from either step, or
 * the result, is passed to deliver.
 */
package cc.miterio.wioi.ir.internet;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cc.miterio.wioi.util.LogUtil;

/**
 * The HTTP calls of the screens: each request runs on a worker thread with HttpURLConnection and
 * answers its {@link BaseRequestCallBack} on the main thread. Query-string parameters are added
 * to the URL (for POST too); body parameters form a form-encoded POST body.
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";
	private static final int TIMEOUT_MS = 15000;
	private static HttpRequest instance;

	/**
	 * The cached pool makes threads on demand and reuses idle ones, with no cap on how many run at
	 * once. Daemon threads do not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpRequest");
			t.setDaemon(true);
			return t;
		}
	});

	private HttpRequest() {
	}

	/**
	 * Synchronized so that two first calls racing on different threads cannot each create an
	 * instance with its own pool.
	 */
	public static synchronized HttpRequest getInstance() {
		if (instance == null) {
			instance = new HttpRequest();
		}
		return instance;
	}

	/** Sends a GET request. */
	public <T> void sendRequest(BaseRequestCallBack<T> callBack, String url, RequestParams params) {
		send("GET", callBack, url, params);
	}

	/** Sends a POST request. */
	public <T> void sendPostRequest(BaseRequestCallBack<T> callBack, String url, RequestParams params) {
		send("POST", callBack, url, params);
	}

	private <T> void send(final String method, final BaseRequestCallBack<T> callBack, final String url,
			final RequestParams params) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				String error = null;
				try {
					String body = exchange(method, url, params);
					// Parse failures, such as an empty body, land in the same catch as network
					// errors, so they also reach failureCallBack.
					result = callBack.parse(body);
				} catch (Exception e) {
					LogUtil.w(TAG, method + " " + url + " failed: " + e);
					// A null error is what deliver reads as success, so a message is always set on
					// failure, falling back to toString when getMessage is null.
					error = e.getMessage() != null ? e.getMessage() : e.toString();
				}
				// Called once, outside the try, so each request ends in exactly one callback.
				deliver(callBack, result, error);
			}
		});
	}

	private <T> void deliver(final BaseRequestCallBack<T> callBack, final T result, final String error) {
		// The main looper is passed in explicitly, because a Handler created on the worker thread
		// would otherwise have no looper to bind to.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callBack.successCallBack(result);
				} else {
					callBack.failureCallBack(error);
				}
			}
		});
	}

	/**
	 * Performs one request.
	 *
	 * @return the reply body decoded in the params' charset
	 * @throws Exception on a network error or an HTTP status other than 2xx
	 */
	private String exchange(String method, String url, RequestParams params) throws Exception {
		String charset = params != null ? params.getCharset() : "UTF-8";
		String query = params != null ? params.encodeQueryString() : "";
		String target = url;
		if (query.length() > 0) {
			target = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if ("POST".equals(method)) {
				byte[] body = (params != null ? params.encodeBody() : "").getBytes(charset);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				// Fixed-length mode sends the Content-Length header and streams the body instead
				// of buffering it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				// A 404, for example, becomes the failure message "HTTP 404".
				throw new Exception("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// The body is decoded in the params' charset; any charset in the response headers is
			// ignored.
			return new String(buf.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}
}
