/*
 * Downloads a small key-value page, compares its version with the device firmware version, and,
 * when the offer is newer, copies it into the static fields of HardWareVersion. The url and
 * defaultType passed to the constructor choose which firmware is checked. fetch parses the page,
 * compare and numbers order versions, and toInt reads numbers with a fallback. checkVersion writes
 * HardWareVersion only after a newer version is seen, so a failed or older offer leaves earlier
 * values alone.
 */
package cc.miterio.wioi.wifioutlet.core;

import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.update.HardWareVersion;
import cc.miterio.wioi.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the update server whether newer socket firmware exists (Constant.HARDWARE_VERSION_ULR).
 * The page is plain "key=value" lines: version, timeout, ip, port, type, path (lines starting
 * with # are ignored). When its version is newer than the device's, HardWareVersion is filled
 * for the "us" command. Blocking: call off the main thread.
 */
public class HardwareVersionCheck {
	private static final String TAG = "HardwareVersionCheck";
	private final String firmwareVersion;
	private final String url;
	private final int defaultType;

	public HardwareVersionCheck(String firmwareVersion) {
		this(firmwareVersion, Constant.HARDWARE_VERSION_ULR, 1);
	}

	/**
	 * Protected so subclasses can name another page and default type, as YunDuoVersionCheck does
	 * with type 3.
	 */
	protected HardwareVersionCheck(String firmwareVersion, String url, int defaultType) {
		this.firmwareVersion = firmwareVersion;
		this.url = url;
		this.defaultType = defaultType;
	}

	/** @return true when the server offers a newer version than the device's (HardWareVersion set) */
	public boolean checkVersion() {
		Map<String, String> info = fetch(url);
		if (info == null) {
			return false;
		}
		String version = info.get("version");
		if (version == null || firmwareVersion == null || firmwareVersion.trim().length() == 0) {
			return false;
		}
		// Equal versions count as not newer: "1.2" against "1.2.0" compares as 0 and returns
		// false.
		if (compare(version, firmwareVersion) <= 0) {
			return false;
		}
		HardWareVersion.softwareVersion = version;
		// timeout and port keep their current value when missing or unparsable, but the type falls
		// back to defaultType rather than its old value.
		HardWareVersion.timeout = toInt(info.get("timeout"), HardWareVersion.timeout);
		HardWareVersion.ip = info.containsKey("ip") ? info.get("ip") : HardWareVersion.ip;
		HardWareVersion.port = toInt(info.get("port"), HardWareVersion.port);
		HardWareVersion.firmwareType = toInt(info.get("type"), defaultType);
		HardWareVersion.path = info.containsKey("path") ? info.get("path") : HardWareVersion.path;
		return true;
	}

	private static int toInt(String s, int def) {
		try {
			// A null string throws inside the try, so a missing key also yields def.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Compares dotted (or otherwise separated) numeric versions: "1.10" &gt; "1.9". */
	public static int compare(String a, String b) {
		List<Integer> x = numbers(a);
		List<Integer> y = numbers(b);
		// The shorter list is padded with 0: "1.10" against "1.9" gives [1,10] and [1,9], and 10 >
		// 9 returns 1.
		for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
			int p = i < x.size() ? x.get(i) : 0;
			int q = i < y.size() ? y.get(i) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static List<Integer> numbers(String s) {
		List<Integer> out = new ArrayList<Integer>();
		// A leading separator yields an empty first part, which is skipped; a digit run too long
		// for an int counts as Integer.MAX_VALUE.
		for (String part : s.split("[^0-9]+")) {
			if (part.length() > 0) {
				try {
					out.add(Integer.parseInt(part));
				} catch (NumberFormatException e) {
					out.add(Integer.MAX_VALUE);
				}
			}
		}
		return out;
	}

	private static Map<String, String> fetch(String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status other than 200, and any exception below, yields null, which checkVersion
			// treats as no update.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			Map<String, String> map = new HashMap<String, String>();
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// '=' takes priority and ':' is used only when no '=' exists; i > 0 drops lines
				// with an empty key, keys are lower-cased, and a repeated key keeps its last
				// value.
				int i = line.indexOf('=');
				if (i < 0) {
					i = line.indexOf(':');
				}
				if (i > 0) {
					map.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
				}
			}
			in.close();
			return map;
		} catch (Exception e) {
			LogUtil.e(TAG, "fetch(" + address + ") failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
