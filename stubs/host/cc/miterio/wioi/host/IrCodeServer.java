/*
 * Replacement for the IR code server (http://ir-server.example:8888, hard-coded in the IR screens): it answers
 * the URLs the app calls from the small data file stubs/host/ir-codes.json, filtering by the request's
 * parameters. On 127.0.0.2:8888 (stubs/hosts maps ir-server.example there). Test scope only; JDK
 * com.sun.net.httpserver.
 */
package cc.miterio.wioi.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The IR code server. Start it with {@code new IrCodeServer().start()}, stop it with {@link #stop()}. GET, the
 * parameters in the query string; replies are JSON whose keys are the fields of the app's ir.bo classes. A
 * parameter left out or empty does not filter. Names match when they contain the text asked for, in any case.
 * <ul>
 * <li>/enterainment/getEqu ?equNo (device type 01 TV, 02 air conditioner, 03 set-top box) &amp;name: the brands,
 * {"e":[{"e1":name,"e2":id}]} (BrandJson).</li>
 * <li>/enterainment/getEquVer ?equId (brand id) &amp;name: the brand's models, {"ev":[{"ev1":name,"ev2":id}]}
 * (ModelJson).</li>
 * <li>/enterainment/getEquCode ?equNo&amp;equId: the code sets of the brand's models (with no brand, those of
 * every brand of the type), {"ec":[{"ec1":model name,"ec2":model id,"ec3":{key number: code (hex)}}]}
 * (CodeJson; key numbers as cc.miterio.wioi.ir.util.IrCmdHelper).</li>
 * <li>/position/getSupPosition: the cities that have TV providers, {"position":[{"positionId","positionName"}]}
 * (CityJson).</li>
 * <li>/sup/getComSupByCityId ?cityId: the city's providers, {"sup":[{"supId","supName"}]} (ProviderJson).</li>
 * <li>/sup/getChannelBySupId ?supId: the provider's channels and their numbers,
 * {"channel":[{"channelId","channelNo","channelName"}]} (ProviderChannelJsonItem).</li>
 * <li>/program/getProgram ?chType&amp;ftType&amp;now: today's programmes, {"content":[{"c1" channel id,"c2" channel
 * name,"p1" title,"p2" id,"t1" start HH:mm}]} (ContentJsonItem), see {@link #programmes}.</li>
 * </ul>
 * Data (ir-codes.json): "brands" [{id, name, equNo}], "models" [{id, brand, name, codes}], "cities" [{id, name}],
 * "providers" [{id, name, city, channels {channel id: number}}], "channels" [{id, name, type (channel
 * category)}], "programmes" [{id, channel, title, start HH:mm, ftType (content category)}]. Further lists and
 * URLs are added with {@link #on}.
 */
public class IrCodeServer {
	public static final String HOST = "127.0.0.2";
	public static final int PORT = 8888;

	private final JSONObject data;
	private final Map<String, Function<Map<String, String>, JSONObject>> paths = new HashMap<String, Function<Map<String, String>, JSONObject>>();
	private HttpServer server;

	public IrCodeServer() throws IOException {
		this("stubs/host/ir-codes.json");
	}

	public IrCodeServer(String dataFile) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		on("/enterainment/getEqu", p -> reply("e", list("brands", p, "equNo", "equNo", "name", "name"), "e1", "name", "e2", "id"));
		on("/enterainment/getEquVer", p -> reply("ev", list("models", p, "brand", "equId", "name", "name"), "ev1", "name", "ev2", "id"));
		on("/enterainment/getEquCode", this::codeSets);
		on("/position/getSupPosition", p -> reply("position", data("cities"), "positionId", "id", "positionName", "name"));
		on("/sup/getComSupByCityId", p -> reply("sup", list("providers", p, "city", "cityId"), "supId", "id", "supName", "name"));
		on("/sup/getChannelBySupId", this::lineup);
		on("/program/getProgram", this::programmes);
	}

	/** Answers a path with what the function makes of the parameters; null is a 404. */
	public IrCodeServer on(String path, Function<Map<String, String>, JSONObject> answer) {
		paths.put(path, answer);
		return this;
	}

	/** The data file's list of that name. */
	public JSONArray data(String list) {
		JSONArray a = data.getJSONArray(list);
		return a == null ? new JSONArray() : a;
	}

	/** Binds 127.0.0.2:{@link #PORT} and starts answering. */
	public IrCodeServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private JSONObject codeSets(Map<String, String> p) {
		Map<String, String> brands = new HashMap<String, String>();
		for (Object b : list("brands", p, "equNo", "equNo")) {
			brands.put(((JSONObject) b).getString("id"), "");
		}
		JSONArray sets = new JSONArray();
		for (Object m : list("models", p, "brand", "equId")) {
			JSONObject model = (JSONObject) m;
			if (brands.containsKey(model.getString("brand"))) {
				JSONObject set = new JSONObject();
				set.put("ec1", model.getString("name"));
				set.put("ec2", model.getString("id"));
				set.put("ec3", model.getJSONObject("codes"));
				sets.add(set);
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("ec", sets);
		return reply;
	}

	/** The channels provider supId carries, with its numbers, in the order of the data's channels. */
	private JSONObject lineup(Map<String, String> p) {
		JSONArray items = new JSONArray();
		for (Object s : data("providers")) {
			if (!((JSONObject) s).getString("id").equals(p.get("supId"))) {
				continue;
			}
			JSONObject numbers = ((JSONObject) s).getJSONObject("channels");
			for (Object c : data("channels")) {
				JSONObject channel = (JSONObject) c;
				String no = numbers.getString(channel.getString("id"));
				if (no != null) {
					JSONObject item = new JSONObject();
					item.put("channelId", channel.getString("id"));
					item.put("channelNo", no);
					item.put("channelName", channel.getString("name"));
					items.add(item);
				}
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("channel", items);
		return reply;
	}

	/**
	 * Today's programmes by channel category (chType) and content category (ftType), "112" or none being any:
	 * with now=1 the one on now on each channel (the latest start not after this minute, later rows winning a
	 * tie), else those starting from this minute on, by start time.
	 */
	private JSONObject programmes(Map<String, String> p) {
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		Map<String, JSONObject> channels = new HashMap<String, JSONObject>();
		for (Object c : data("channels")) {
			channels.put(((JSONObject) c).getString("id"), (JSONObject) c);
		}
		Map<String, JSONObject> onNow = new LinkedHashMap<String, JSONObject>();
		List<JSONObject> coming = new ArrayList<JSONObject>();
		for (Object o : data("programmes")) {
			JSONObject programme = (JSONObject) o;
			JSONObject channel = channels.get(programme.getString("channel"));
			String start = programme.getString("start");
			if (channel == null || !anyOr(p.get("chType"), channel.getString("type"))
					|| !anyOr(p.get("ftType"), programme.getString("ftType"))) {
				continue;
			}
			if ("1".equals(p.get("now"))) {
				JSONObject on = onNow.get(channel.getString("id"));
				if (start.compareTo(now) <= 0 && (on == null || start.compareTo(on.getString("start")) >= 0)) {
					onNow.put(channel.getString("id"), programme);
				}
			} else if (start.compareTo(now) >= 0) {
				coming.add(programme);
			}
		}
		coming.addAll(onNow.values());
		coming.sort((a, b) -> a.getString("start").compareTo(b.getString("start")));
		JSONArray items = new JSONArray();
		for (JSONObject programme : coming) {
			JSONObject item = new JSONObject();
			item.put("c1", programme.getString("channel"));
			item.put("c2", channels.get(programme.getString("channel")).getString("name"));
			item.put("p1", programme.getString("title"));
			item.put("p2", programme.getString("id"));
			item.put("t1", programme.getString("start"));
			items.add(item);
		}
		JSONObject reply = new JSONObject();
		reply.put("content", items);
		return reply;
	}

	private static boolean anyOr(String want, String have) {
		return want == null || want.isEmpty() || want.equals("112") || want.equals(have);
	}

	/**
	 * The rows of a data list that pass the filters, given as pairs (field, parameter): the field equals the
	 * parameter, or for "name" contains it ignoring case.
	 */
	public JSONArray list(String name, Map<String, String> p, String... filters) {
		JSONArray out = new JSONArray();
		for (Object o : data(name)) {
			JSONObject row = (JSONObject) o;
			boolean pass = true;
			for (int i = 0; i < filters.length; i += 2) {
				String want = p.get(filters[i + 1]);
				String have = row.getString(filters[i]);
				if (want == null || want.isEmpty()) {
					continue;
				}
				pass &= have != null && (filters[i].equals("name") ? have.toLowerCase().contains(want.toLowerCase())
						: have.equals(want));
			}
			if (pass) {
				out.add(row);
			}
		}
		return out;
	}

	/** {key: [{field: row's field, …}]} from pairs (reply field, data field). */
	public static JSONObject reply(String key, JSONArray rows, String... fields) {
		JSONArray items = new JSONArray();
		for (Object o : rows) {
			JSONObject item = new JSONObject();
			for (int i = 0; i < fields.length; i += 2) {
				item.put(fields[i], ((JSONObject) o).get(fields[i + 1]));
			}
			items.add(item);
		}
		JSONObject reply = new JSONObject();
		reply.put(key, items);
		return reply;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		// empty path segments are dropped, as web servers do ("//sup/..." is "/sup/..."; URI would read "sup" as a host)
		Function<Map<String, String>, JSONObject> answer = paths.get(exchange.getRequestURI().toString()
				.replaceFirst("\\?.*", "").replaceAll("/{2,}", "/"));
		JSONObject reply = answer == null ? null : answer.apply(p);
		byte[] body = reply == null ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
