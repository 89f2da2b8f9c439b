/*
 * Stands in for the office's HTTP server: its data store (users, departments, functions,
 * notices, documents, plans, mail, ...), seeded from stubs/oa-server/seed.json, kept in memory.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OaStore {

	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	private final JsonObject config;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private final SecureRandom random = new SecureRandom();

	OaStore(JsonObject seed) {
		config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
				tables.put(e.getKey(), rows);
			}
		}
	}

	public static OaStore load(File seedFile) throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()), "UTF-8")) {
			return new OaStore(JsonParser.parseReader(r).getAsJsonObject());
		}
	}

	/** The seed file: -Doaserver.seed, OA_SERVER_SEED, or stubs/oa-server/seed.json in or above the working directory. */
	public static File defaultSeed() {
		String p = System.getProperty("oaserver.seed", System.getenv("OA_SERVER_SEED"));
		if (p != null) return new File(p);
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/oa-server/seed.json");
			if (f.isFile()) return f;
		}
		return new File("stubs/oa-server/seed.json");
	}

	public JsonObject config() {
		return config;
	}

	public List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	public JsonObject find(String table, String field, String value) {
		for (JsonObject o : table(table)) {
			if (s(o, field).equals(value)) return o;
		}
		return null;
	}

	public List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : table(table)) {
			if (s(o, field).equals(value)) out.add(o);
		}
		return out;
	}

	/** The next id of a table: above every id it holds or held, so a deleted id is not given again. */
	public int nextId(String table, String idField) {
		String key = table + "." + idField;
		int max = lastIds.containsKey(key) ? lastIds.get(key) : 0;
		for (JsonObject o : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(s(o, idField)));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not count
			}
		}
		lastIds.put(key, max + 1);
		return max + 1;
	}

	/** Adds a row under the next numeric id and returns it. */
	public JsonObject insert(String table, String idField, JsonObject row) {
		row.addProperty(idField, nextId(table, idField));
		table(table).add(row);
		return row;
	}

	/** Deletes the rows whose field is one of the comma-separated ids; returns how many went. */
	public int delete(String table, String field, String ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids.split(",")) if (!id.trim().isEmpty()) list.add(id.trim());
		int n = 0;
		for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext(); ) {
			if (list.contains(s(it.next(), field))) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	// ---- users and sessions ----

	/** The user whose login name or user id is name, or null. */
	public JsonObject userByLogin(String name) {
		for (JsonObject u : table("users")) {
			if (s(u, "loginname").equalsIgnoreCase(name) || s(u, "userid").equalsIgnoreCase(name)) return u;
		}
		return null;
	}

	public String openSession(JsonObject user) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder key = new StringBuilder();
		for (byte x : b) key.append(String.format("%02x", x));
		sessions.put(key.toString(), s(user, "userid"));
		return key.toString();
	}

	public void closeSession(String key) {
		sessions.remove(key);
	}

	public JsonObject sessionUser(String key) {
		String uid = key == null ? null : sessions.get(key);
		return uid == null ? null : find("users", "userid", uid);
	}

	public boolean isOnline(String userid) {
		return sessions.containsValue(userid);
	}

	/** A user as the app sees it: no password, names of branch and department, online state. */
	public JsonObject userView(JsonObject u) {
		JsonObject v = u.deepCopy();
		v.remove("password");
		v.remove("loginname");
		v.addProperty("id", s(u, "userid"));
		v.addProperty("branchname", unitName(s(u, "branchno")));
		v.addProperty("deptname", unitName(s(u, "deptno")));
		v.addProperty("dept", unitName(unitOf(u)));
		v.addProperty("hidmobile", s(u, "mobile"));
		v.addProperty("online", isOnline(s(u, "userid")));
		return v;
	}

	public String unitName(String no) {
		JsonObject d = find("depts", "no", no);
		return d == null ? "" : s(d, "name");
	}

	/** The department a user sits in: the department, or the branch where there is none. */
	public static String unitOf(JsonObject u) {
		String d = s(u, "deptno");
		return d.isEmpty() || d.equals("0") ? s(u, "branchno") : d;
	}

	/** True when unit is no or lies below it ("0" is the whole organisation). */
	public boolean within(String unit, String no) {
		if (no.isEmpty() || no.equals("0")) return true;
		for (int guard = 0; guard < 50 && !unit.isEmpty() && !unit.equals("0"); guard++) {
			if (unit.equals(no)) return true;
			JsonObject d = find("depts", "no", unit);
			if (d == null) return false;
			unit = s(d, "parentno");
		}
		return false;
	}

	// ---- helpers ----

	public static String s(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) a.add(o);
		return a;
	}

	public static boolean matches(JsonObject o, String keyWord, String... fields) {
		if (keyWord == null || keyWord.trim().isEmpty()) return true;
		String k = keyWord.trim().toLowerCase(Locale.ROOT);
		for (String f : fields) {
			if (s(o, f).toLowerCase(Locale.ROOT).contains(k)) return true;
		}
		return false;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}
