/*
 * Stand-in for the vendor's server (Constant.WEB, http://api.vendor.example:8888): a plain stand-in of its
 * sign-in service, on 127.0.0.1:8888 (stubs/hosts maps the name there). It keeps the accounts registered
 * through it and answers as the app's screens read the replies (MainActivity, RegisterActivity,
 * SafetyCenterActivity), keeps each account's cloud backups (DataBeginBackupActivity, DataReductionActivity,
 * DataReductionByDateActivity), the error logs sent to it (SendErrorLog) and the remote codes shared to it
 * (ControlShareActivity). There is no phone: the captcha it "sends" is kept here and read with captcha().
 * Test scope only; JDK com.sun.net.httpserver.
 */
package cc.miterio.wioi.host;

import cc.miterio.wioi.util.AESutil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vendor server. Start it with {@code new VendorServer().start()} and stop it with {@link #stop()}.
 * <p>
 * Accounts (POST /mUser/..., parameters in the query string or a form body; passwords AES text of
 * cc.miterio.wioi.util.AESutil with key ""; replies JSON with "code"):
 * <ul>
 * <li>loginAuthen ?name&amp;password: 0 with u_id, uOtherName, phoneNumber; 1 no such account; 3 wrong password.</li>
 * <li>loginFrontia ?frontiaUid&amp;frontiaType&amp;uOtherName&amp;gender&amp;userIcon: signs in (first time:
 * creates) the account of that platform identity; 0 as above; 3 identity or type missing.</li>
 * <li>registerPhoneCaptcha ?phoneNumber / recoverPhoneCaptcha ?phoneNumber: 0 captcha issued; 2 number
 * already registered (register) or unknown (recover); 4 asked again within {@link #CAPTCHA_WAIT_MS}.</li>
 * <li>registerPhone / recoverPhone ?phoneNumber&amp;captcha&amp;password: 0 done (the captcha is used up); 2 taken
 * or unknown; 4 wrong captcha; 5 captcha older than {@link #CAPTCHA_LIFE_MS}; -1 password not readable.</li>
 * </ul>
 * Cloud backup (POST /cloudBack/..., u_id being the account's number, as the app decodes it):
 * <ul>
 * <li>cloudbackup (form) u_id&amp;remark&amp;data&amp;type&amp;device: 0 kept; 1 no such account; 3 data is not a
 * JSON object followed by "$$".</li>
 * <li>getHomeCloudBackup ?u_id: 0 with backupList [{cloudBackupId, createDate, remark, device, type}]; 1 (no
 * list) no such account.</li>
 * <li>clouddownload ?u_id&amp;cloudBackupId: 0 with data as uploaded; 1 not a backup of that account; 3 a
 * parameter missing.</li>
 * </ul>
 * Error logs (POST /errorLogUpload/errorUpLoad, form "error"): 0 kept; 3 empty.
 * <p>
 * Remote-code share (POST /irUpload/remoteRed, form u_id&amp;type&amp;equName&amp;equVerName&amp;remoteData): 0 kept;
 * 1 no such account; 3 a field missing or remoteData not a non-empty JSON array.
 * <p>
 * A u_id is the AES text of the account's number, so the app's AESutil.Decode2str gives the number back.
 */
public class VendorServer {

	public static final int PORT = 8888;
	static final long CAPTCHA_WAIT_MS = 60 * 1000L;
	static final long CAPTCHA_LIFE_MS = 5 * 60 * 1000L;

	/** An account: name (the phone number, or "" for a platform identity), password in plain text. */
	static class Account {
		final String uId;
		String name;
		String password;
		String otherName;
		String phoneNumber;

		Account(int number) {
			uId = AESutil.Encode2str(String.valueOf(number), "");
		}
	}

	/** A captcha issued to a phone number for "register" or "recover". */
	private static class Captcha {
		final String purpose;
		final String code;
		final long issued;

		Captcha(String purpose, String code, long issued) {
			this.purpose = purpose;
			this.code = code;
			this.issued = issued;
		}
	}

	private final List<Account> accounts = new ArrayList<Account>();
	/** Platform identity ("frontiaType:frontiaUid") to its account. */
	private final Map<String, Account> frontia = new HashMap<String, Account>();
	private final Map<String, Captcha> captchas = new HashMap<String, Captcha>();
	/** Cloud backups in the order made; each a HomeCloudBackup's fields plus "user" and "data". */
	private final List<JSONObject> backups = new ArrayList<JSONObject>();
	private final List<String> errorLogs = new ArrayList<String>();
	/** Remote codes shared, in the order received: the form as sent. */
	private final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	/** Binds 127.0.0.1:{@link #PORT} and starts answering. */
	public VendorServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/mUser/", exchange -> answer(exchange, mUser(exchange)));
		server.createContext("/cloudBack/", exchange -> answer(exchange, cloudBack(exchange)));
		server.createContext("/errorLogUpload/errorUpLoad", exchange -> answer(exchange, errorLog(params(exchange))));
		server.createContext("/irUpload/remoteRed", exchange -> answer(exchange, share(params(exchange))));
		server.start();
		return this;
	}

	/** Stops answering and frees the port. */
	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** @return the captcha last issued to this phone number, or null (the SMS the user would read) */
	public synchronized String captcha(String phoneNumber) {
		Captcha c = captchas.get(phoneNumber);
		return c == null ? null : c.code;
	}

	/** @return the data of the backups kept for this account number, oldest first */
	public synchronized List<String> backups(String user) {
		List<String> data = new ArrayList<String>();
		for (JSONObject b : backups) {
			if (b.getString("user").equals(user)) {
				data.add(b.getString("data"));
			}
		}
		return data;
	}

	/** @return the error logs received, oldest first */
	public synchronized List<String> errorLogs() {
		return new ArrayList<String>(errorLogs);
	}

	private synchronized JSONObject cloudBack(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String user = p.get("u_id");
		boolean known = byNumber(user) != null;
		switch (exchange.getRequestURI().getPath().substring("/cloudBack/".length())) {
		case "cloudbackup": {
			String data = p.get("data");
			if (!known) {
				return code(1);
			}
			try {
				if (data == null || !data.endsWith("$$")
						|| !(JSON.parse(data.substring(0, data.length() - 2)) instanceof JSONObject)) {
					return code(3);
				}
			} catch (JSONException e) {
				return code(3);
			}
			JSONObject b = new JSONObject();
			b.put("cloudBackupId", String.valueOf(backups.size() + 1));
			b.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			b.put("remark", p.get("remark"));
			b.put("device", p.get("device"));
			b.put("type", p.get("type"));
			b.put("user", user);
			b.put("data", data);
			backups.add(b);
			return code(0);
		}
		case "getHomeCloudBackup": {
			if (!known) {
				return code(1);
			}
			JSONArray list = new JSONArray();
			for (JSONObject b : backups) {
				if (b.getString("user").equals(user)) {
					JSONObject row = new JSONObject();
					for (String key : new String[] { "cloudBackupId", "createDate", "remark", "device", "type" }) {
						row.put(key, b.get(key));
					}
					list.add(row);
				}
			}
			JSONObject reply = code(0);
			reply.put("backupList", list);
			return reply;
		}
		case "clouddownload": {
			String id = p.get("cloudBackupId");
			if (user == null || user.isEmpty() || id == null || id.isEmpty()) {
				return code(3);
			}
			for (JSONObject b : backups) {
				if (b.getString("cloudBackupId").equals(id) && b.getString("user").equals(user)) {
					JSONObject reply = code(0);
					reply.put("data", b.getString("data"));
					return reply;
				}
			}
			return code(1);
		}
		default:
			return null;
		}
	}

	/** @return the remote codes shared by this account number, oldest first: the forms as sent */
	public synchronized List<Map<String, String>> shares(String user) {
		List<Map<String, String>> kept = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : shares) {
			if (s.get("u_id").equals(user)) {
				kept.add(s);
			}
		}
		return kept;
	}

	private synchronized JSONObject share(Map<String, String> p) {
		if (byNumber(p.get("u_id")) == null) {
			return code(1);
		}
		try {
			if (p.get("type") == null || p.get("equName") == null || p.get("equVerName") == null
					|| JSON.parseArray(p.get("remoteData")) == null || JSON.parseArray(p.get("remoteData")).isEmpty()) {
				return code(3);
			}
		} catch (JSONException e) {
			return code(3);
		}
		shares.add(p);
		return code(0);
	}

	private synchronized JSONObject errorLog(Map<String, String> p) {
		String error = p.get("error");
		if (error == null || error.isEmpty()) {
			return code(3);
		}
		errorLogs.add(error);
		return code(0);
	}

	/** The account whose u_id decodes to this number. */
	private Account byNumber(String number) {
		for (Account a : accounts) {
			if (number != null && number.equals(AESutil.Decode2str(a.uId, ""))) {
				return a;
			}
		}
		return null;
	}

	private synchronized JSONObject mUser(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String path = exchange.getRequestURI().getPath();
		String phone = p.get("phoneNumber");
		switch (path.substring("/mUser/".length())) {
		case "loginAuthen":
			return login(byName(p.get("name")), p.get("password"));
		case "loginFrontia":
			return loginFrontia(p);
		case "registerPhoneCaptcha":
			return issueCaptcha("register", phone, byName(phone) == null);
		case "recoverPhoneCaptcha":
			return issueCaptcha("recover", phone, byName(phone) != null);
		case "registerPhone":
		case "recoverPhone": {
			boolean register = path.endsWith("registerPhone");
			Account a = byName(phone);
			JSONObject reply = checkCaptcha(register ? "register" : "recover", phone, p.get("captcha"),
					register == (a == null));
			String password = AESutil.Decode2str(p.get("password"), "");
			if (reply.getIntValue("code") != 0) {
				return reply;
			}
			if (password == null) {
				return code(-1);
			}
			captchas.remove(phone);
			if (register) {
				a = new Account(accounts.size() + 1);
				a.name = phone;
				a.phoneNumber = phone;
				a.otherName = phone;
				accounts.add(a);
			}
			a.password = password;
			return reply;
		}
		default:
			return null;
		}
	}

	private JSONObject login(Account a, String password) {
		if (a == null) {
			return code(1);
		}
		if (!a.password.equals(AESutil.Decode2str(password, ""))) {
			return code(3);
		}
		return signedIn(a);
	}

	private JSONObject loginFrontia(Map<String, String> p) {
		String uid = p.get("frontiaUid");
		String type = p.get("frontiaType");
		if (uid == null || uid.isEmpty() || type == null || type.isEmpty()) {
			return code(3);
		}
		Account a = frontia.get(type + ":" + uid);
		if (a == null) {
			a = new Account(accounts.size() + 1);
			a.name = "";
			a.phoneNumber = "";
			accounts.add(a);
			frontia.put(type + ":" + uid, a);
		}
		a.otherName = p.get("uOtherName");
		return signedIn(a);
	}

	private JSONObject issueCaptcha(String purpose, String phone, boolean allowed) {
		if (phone == null || phone.isEmpty() || !allowed) {
			return code(2);
		}
		Captcha last = captchas.get(phone);
		long now = System.currentTimeMillis();
		if (last != null && last.purpose.equals(purpose) && now - last.issued < CAPTCHA_WAIT_MS) {
			return code(4);
		}
		captchas.put(phone, new Captcha(purpose, String.format("%06d", random.nextInt(1000000)), now));
		return code(0);
	}

	/** Checks the captcha given for a phone number; 0 when it is the one issued for that purpose. */
	private JSONObject checkCaptcha(String purpose, String phone, String code, boolean allowed) {
		if (phone == null || !allowed) {
			return code(2);
		}
		Captcha c = captchas.get(phone);
		if (c == null || !c.purpose.equals(purpose) || !c.code.equals(code)) {
			return code(4);
		}
		if (System.currentTimeMillis() - c.issued > CAPTCHA_LIFE_MS) {
			return code(5);
		}
		return code(0);
	}

	private Account byName(String name) {
		for (Account a : accounts) {
			if (name != null && !name.isEmpty() && name.equals(a.name)) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject signedIn(Account a) {
		JSONObject reply = code(0);
		reply.put("u_id", a.uId);
		reply.put("uOtherName", a.otherName);
		reply.put("phoneNumber", a.phoneNumber);
		return reply;
	}

	private static JSONObject code(int code) {
		JSONObject reply = new JSONObject();
		reply.put("code", code);
		return reply;
	}

	/** The query-string and form-body parameters, decoded as UTF-8. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), p);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			body.write(b, 0, n);
		}
		parse(body.toString("UTF-8"), p);
		return p;
	}

	private static void parse(String encoded, Map<String, String> into) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Sends the reply as JSON, or 404 when there is none. */
	private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
		byte[] body = reply == null ? new byte[0] : reply.toJSONString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
