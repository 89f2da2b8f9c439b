/*
 * Stands in for the office's HTTP server (the mobile OA API under /mobileoa that the app's
 * RequestService, ServerUrl, CommUtil and web views call). Loopback only, JDK HTTP server.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * The server: routes each request by its path and its "type" (or "ptype") parameter to a handler
 * of the api classes, checks the session key, and writes the handler's answer.
 * Start: {@code OaServer.start(port, seedFile)} or {@code main(port [seed])}.
 */
public class OaServer {

	public static final int DEFAULT_PORT = 8080;
	public static final String SESSION_INVALID = "与服务器的会话无效,请重新登录";

	/** A handler computes an answer: a JsonElement, an Html page, a Bytes download or a plain String. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	public static final class Html {
		final String text;
		public Html(String text) { this.text = text; }
	}

	public static final class Bytes {
		final byte[] data;
		final String type;
		final String name;
		public Bytes(byte[] data, String type, String name) { this.data = data; this.type = type; this.name = name; }
	}

	/** One uploaded multipart part. */
	public static final class Part {
		public String name, filename, contentType;
		public byte[] data;
	}

	/** A request: parameters of query and form body (names case-insensitive, as the office's server reads them). */
	public static final class Req {
		public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public final List<Part> parts = new ArrayList<Part>();
		public String path;
		public String method;
		public JsonObject user;

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int i(String name, int def) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String uid() {
			return user.get("userid").getAsString();
		}
	}

	private final OaStore store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Boolean> open = new HashMap<String, Boolean>();
	private HttpServer http;

	public OaServer(OaStore store) {
		this.store = store;
		new UserApi(store).register(this);
		new DocApi(store).register(this);
		new NotiApi(store).register(this);
		new WorkLogApi(store).register(this);
		new MailSchedApi(store).register(this);
		new DocwriteApi(store).register(this);
		new WebPages(store).register(this);
	}

	public OaStore getStore() {
		return store;
	}

	/**
	 * Registers a handler. key: path below /mobileoa, lower case, plus "?type=..." or "?ptype=..."
	 * where the page serves several operations, e.g. "moaprxy/user.aspx?type=getuserinfo".
	 */
	void route(String key, boolean needsSession, Handler h) {
		key = key.toLowerCase(Locale.ROOT);
		routes.put(key, h);
		open.put(key, !needsSession);
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with the store seeded from seedFile. */
	public static OaServer start(int port, File seedFile) throws IOException {
		OaServer s = new OaServer(OaStore.load(seedFile));
		s.listen(port);
		return s;
	}

	/** Starts with the seed data file found by {@link OaStore#defaultSeed()}. */
	public static OaServer start(int port) throws IOException {
		return start(port, OaStore.defaultSeed());
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "oa-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		Object answer;
		try {
			Req r = parse(ex);
			answer = dispatch(r);
		} catch (Exception e) {
			e.printStackTrace();
			answer = fail(String.valueOf(e.getMessage()));
		}
		write(ex, answer);
	}

	Object dispatch(Req r) throws Exception {
		String key = r.path;
		if (!r.p("type").isEmpty() && routes.containsKey(key + "?type=" + r.p("type").toLowerCase(Locale.ROOT))) {
			key = key + "?type=" + r.p("type").toLowerCase(Locale.ROOT);
		} else if (!r.p("ptype").isEmpty() && routes.containsKey(key + "?ptype=" + r.p("ptype"))) {
			key = key + "?ptype=" + r.p("ptype");
		}
		Handler h = routes.get(key);
		if (h == null) {
			return new Object[] {404, "no such page: " + r.path + " type=" + r.p("type")};
		}
		if (!open.get(key)) {
			r.user = store.sessionUser(r.p("sessionkey"));
			if (r.user == null) {
				return key.endsWith(".aspx") && !key.startsWith("moaprxy/") && !key.contains("eajax")
						? new Html("<html><body>" + SESSION_INVALID + "</body></html>") : fail(SESSION_INVALID);
			}
		}
		synchronized (store) {
			return h.handle(r);
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
		if (path.startsWith("/mobileoa/")) path = path.substring("/mobileoa".length());
		while (path.startsWith("/")) path = path.substring(1);
		r.path = path;
		parseQuery(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
		} else if (ct != null && ct.startsWith("multipart/")) {
			Multipart.parse(body, ct, r.parts);
			for (Part p : r.parts) {
				if (p.filename == null) r.params.put(p.name, new String(p.data, StandardCharsets.UTF_8));
			}
		}
		return r;
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				into.put(k, v);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private void write(HttpExchange ex, Object answer) throws IOException {
		int code = 200;
		byte[] data;
		String type;
		if (answer instanceof Bytes) {
			Bytes b = (Bytes) answer;
			data = b.data;
			type = b.type;
			if (b.name != null) {
				ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\""
						+ java.net.URLEncoder.encode(b.name, "UTF-8") + "\"");
			}
		} else if (answer instanceof Html) {
			data = ((Html) answer).text.getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (answer instanceof Object[]) {
			code = (Integer) ((Object[]) answer)[0];
			data = String.valueOf(((Object[]) answer)[1]).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		} else {
			data = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			type = answer instanceof JsonElement ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	// ---- answers in the office's envelope {"status","msg","dataList",...} ----

	public static JsonObject ok(JsonArray list) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("msg", "");
		o.add("dataList", list == null ? new JsonArray() : list);
		return o;
	}

	public static JsonObject ok(List<JsonObject> list) {
		return ok(OaStore.array(list));
	}

	public static JsonObject ok(JsonObject one) {
		JsonArray a = new JsonArray();
		a.add(one);
		return ok(a);
	}

	public static JsonObject okMsg(String msg) {
		JsonObject o = ok(new JsonArray());
		o.addProperty("msg", msg);
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "-1");
		o.addProperty("msg", msg);
		o.add("dataList", new JsonArray());
		return o;
	}

	/** One page of a list, with recCount, pageCount and currentPage. pageSize <= 0 gives the whole list. */
	public static JsonObject page(List<JsonObject> all, int pageSize, int currentPage) {
		int total = all.size();
		if (pageSize <= 0) pageSize = Math.max(total, 1);
		if (currentPage <= 0) currentPage = 1;
		int pages = Math.max(1, (total + pageSize - 1) / pageSize);
		int from = Math.min(total, (currentPage - 1) * pageSize);
		int to = Math.min(total, from + pageSize);
		JsonObject o = ok(all.subList(from, to));
		o.addProperty("recCount", total);
		o.addProperty("pageCount", pages);
		o.addProperty("currentPage", currentPage);
		return o;
	}

	/**
	 * Runs the server: args [port [seed-file]]; port also from -Doaserver.port or OA_SERVER_PORT,
	 * seed also from -Doaserver.seed or OA_SERVER_SEED.
	 */
	public static void main(String[] args) throws Exception {
		String port = args.length > 0 ? args[0] : System.getProperty("oaserver.port", System.getenv("OA_SERVER_PORT"));
		File seed = args.length > 1 ? new File(args[1]) : OaStore.defaultSeed();
		OaServer s = start(port == null ? DEFAULT_PORT : Integer.parseInt(port), seed);
		System.out.println("OA server on http://127.0.0.1:" + s.getPort() + "/mobileoa (seed " + seed + ")");
		Thread.currentThread().join();
	}
}
