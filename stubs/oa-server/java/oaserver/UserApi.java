/*
 * Stands in for the office's HTTP server: sign-in (login.aspx), users, address books and devices
 * (user.aspx), departments (branchDept.aspx) and configuration (config.aspx).
 */
package oaserver;

import com.caj.encrypt.DES;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static oaserver.OaServer.fail;
import static oaserver.OaServer.ok;
import static oaserver.OaServer.okMsg;
import static oaserver.OaServer.page;
import static oaserver.OaStore.matches;
import static oaserver.OaStore.s;

class UserApi {

	private final OaStore store;
	private final Random random = new Random();

	UserApi(OaStore store) {
		this.store = store;
	}

	void register(OaServer s) {
		s.route("moaprxy/login.aspx", false, this::login);
		String u = "moaprxy/user.aspx?type=";
		s.route(u + "logout", false, r -> {
			store.closeSession(r.p("sessionkey"));
			return okMsg("");
		});
		s.route(u + "setPassword", true, this::setPassword);
		s.route(u + "isLoginSmsValid", true, r -> {
			boolean known = !r.user.has("smsvalid") || !r.user.get("smsvalid").getAsBoolean()
					|| device(r.uid(), r.p("loginCode")) != null;
			return okMsg(String.valueOf(known));
		});
		s.route(u + "sendSmsValidCode", true, r -> {
			String code = String.format("%04d", random.nextInt(10000));
			JsonObject sms = new JsonObject();
			sms.addProperty("mobile", s(r.user, "mobile"));
			sms.addProperty("content", code);
			sms.addProperty("sendtime", OaStore.now());
			store.insert("validcodes", "id", sms);
			return okMsg(code);
		});
		s.route(u + "addLoginSmsValid", true, r -> addDevice(r));
		s.route(u + "setUserLoginDevice", true, r -> addDevice(r));
		s.route(u + "saveLog", true, r -> {
			JsonObject log = new JsonObject();
			log.addProperty("userid", r.uid());
			log.addProperty("descript", r.p("descript"));
			log.addProperty("createtm", OaStore.now());
			store.insert("logs", "id", log);
			return okMsg("");
		});
		s.route(u + "getUserInfo", true, r -> userInfo(r.p("userId"), r.p("systemNo")));
		s.route(u + "getContactById", true, r -> {
			JsonObject p = store.find("privatePersons", "id", r.p("id"));
			if (p == null || !s(p, "owner").equals(r.uid())) return fail("联系人不存在");
			return ok(p);
		});
		s.route(u + "getPrivatePersonList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject p : store.where("privatePersons", "owner", r.uid())) {
				if (matches(p, r.p("keyWord"), "username", "mobile", "duty")) out.add(p);
			}
			return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		});
		s.route(u + "getSysAddressList", true, r -> users(r, r.p("deptNo"), false));
		s.route(u + "getVisUserByOrgNoPageing", true, r -> users(r, r.p("deptNo"), false));
		s.route(u + "searchUsers", true, r -> users(r, "0", true));
		s.route(u + "getOftenUsers", true, this::oftenUsers);
		s.route(u + "getUserByBranchDeptLeader", true, this::orgTree);
		s.route(u + "getForeignSystems", true, r -> ok(store.table("foreignSystems")));
		s.route(u + "getCommonWordsList", true, r -> ok(store.table("commonWords")));

		String b = "moaprxy/branchDept.aspx?type=";
		s.route(b + "getParentAndChildrens", true, r -> depts("depts", null, r.p("no")));
		s.route(b + "getForeignBranchDept", true, r -> depts("foreignDepts", r.p("systemNo"), r.p("parentNo")));
		s.route(b + "getForeignUserList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject fu : store.where("foreignUsers", "systemno", r.p("systemNo"))) {
				String no = r.p("branchDeptNo");
				if (no.isEmpty() || no.equals("0") || s(fu, "deptno").equals(no)) out.add(fu);
			}
			return page(out, 0, 1);
		});

		String c = "moaprxy/config.aspx?type=";
		s.route(c + "getCfgAndCheckVer", false, r -> {
			JsonObject v = store.config().getAsJsonObject("version").deepCopy();
			v.add("loginBg", store.config().get("loginBg"));
			return ok(v);
		});
		s.route(c + "getFunctionList", false, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject f : store.table("functions")) {
				if (r.p("functionType").isEmpty() || s(f, "functiontype").isEmpty()
						|| s(f, "functiontype").equals(r.p("functionType"))) out.add(f);
			}
			return ok(out);
		});
		s.route(c + "downloadFunctionImg", false, r -> {
			JsonObject f = store.find("functions", "id", r.p("id"));
			if (f == null) return new Object[] {404, "no function " + r.p("id")};
			boolean selected = r.p("imgType").toLowerCase().contains("selected");
			// icons in the module's title colours; backgrounds light, so the title on them stays readable
			String color = r.p("imgType").startsWith("bg") ? (selected ? "bbdefb" : "f2f2f2")
					: selected ? s(f, "titlecolorselected") : s(f, "titlecolornormal");
			return new OaServer.Bytes(Png.solid(48, 48, color), "image/png", null);
		});
		s.route(c + "download", false, r -> {
			JsonObject v = store.config().getAsJsonObject("version");
			if (!s(v, "id").equals(r.p("id"))) return new Object[] {404, "no such package"};
			return new OaServer.Bytes(apk(v), "application/vnd.android.package-archive", s(v, "apkName"));
		});
		s.route(c + "getFlowMenu", true, r -> ok(store.where("flowMenus", "flowid", r.p("flowId"))));
	}

	/** The version's package: a zip (as an apk is) whose manifest names the system and the version. */
	private static byte[] apk(JsonObject v) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\r\nImplementation-Title: " + s(v, "systemName")
					+ "\r\nImplementation-Version: " + s(v, "apkVersion") + "\r\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/** p1, p2: the DES-encrypted login name and password; functionList: the app's functions. */
	private Object login(OaServer.Req r) {
		String name, password;
		try {
			name = DES.decryptDES(r.p("p1"));
			password = DES.decryptDES(r.p("p2"));
		} catch (Exception e) {
			return fail("用户名或密码错误");
		}
		JsonObject u = store.userByLogin(name);
		if (u == null || !s(u, "password").equals(password)) return fail("用户名或密码错误");
		if (u.has("enabled") && !u.get("enabled").getAsBoolean()) return fail("该用户已被禁用");
		String key = store.openSession(u);
		JsonObject lu = store.userView(u);
		lu.addProperty("imserver", "");
		lu.addProperty("ssosessionkey", "");
		lu.addProperty("ssourl", "");
		JsonArray powers = new JsonArray();
		List<String> allowed = new ArrayList<String>();
		if (u.has("functions")) for (JsonElement e : u.getAsJsonArray("functions")) allowed.add(e.getAsString());
		for (JsonObject f : store.table("functions")) {
			JsonObject p = new JsonObject();
			p.addProperty("functionId", s(f, "functionid"));
			p.addProperty("menuNo", s(f, "menuno"));
			p.addProperty("power", allowed.isEmpty() || allowed.contains(s(f, "functionid")) ? 1 : 0);
			powers.add(p);
		}
		lu.add("functionPower", powers);
		JsonObject o = ok(lu);
		o.addProperty("msg", key);
		return o;
	}

	private Object setPassword(OaServer.Req r) {
		String oldPwd, newPwd;
		try {
			oldPwd = DES.decryptDES(r.p("p1"));
			newPwd = DES.decryptDES(r.p("p2"));
		} catch (Exception e) {
			return fail("密码格式不对");
		}
		if (!s(r.user, "password").equals(oldPwd)) return fail("原密码错误");
		if (newPwd.isEmpty()) return fail("新密码不能为空");
		r.user.addProperty("password", newPwd);
		Xmpp.passwordChanged(s(r.user, "userid"), newPwd);
		return okMsg("密码修改成功");
	}

	private JsonObject device(String userid, String loginCode) {
		for (JsonObject d : store.where("loginDevices", "userid", userid)) {
			if (s(d, "loginCode").equals(loginCode)) return d;
		}
		return null;
	}

	private Object addDevice(OaServer.Req r) {
		JsonObject d = device(r.uid(), r.p("loginCode"));
		if (d == null) {
			d = new JsonObject();
			d.addProperty("userid", r.uid());
			d.addProperty("loginCode", r.p("loginCode"));
			store.insert("loginDevices", "id", d);
		}
		for (String k : new String[] {"loginType", "systemVersion", "appVersion", "ipAddress", "deviceIMSI", "deviceBrand", "deviceModel"}) {
			d.addProperty(k, r.p(k));
		}
		d.addProperty("updatetm", OaStore.now());
		return okMsg("true");
	}

	private Object userInfo(String userId, String systemNo) {
		JsonObject u;
		if (!systemNo.isEmpty() && !systemNo.equals("0")) {
			u = null;
			for (JsonObject fu : store.where("foreignUsers", "systemno", systemNo)) {
				if (s(fu, "userid").equals(userId)) u = fu;
			}
		} else {
			u = store.find("users", "userid", userId);
			if (u != null) u = store.userView(u);
		}
		if (u == null) return fail("用户不存在");
		JsonObject o = ok(u);
		o.addProperty("recCount", 1);
		return o;
	}

	/** Users of a department (its own members; "0" for all), or all users matching keyWord when search. */
	private Object users(OaServer.Req r, String deptNo, boolean search) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		int online = 0;
		for (JsonObject u : store.table("users")) {
			boolean in = deptNo.isEmpty() || deptNo.equals("0") || OaStore.unitOf(u).equals(deptNo);
			if (in && matches(u, r.p("keyWord"), "userid", "username", "mobile", "duty")) {
				JsonObject v = withLastMessage(store.userView(u), r.uid());
				if (v.get("online").getAsBoolean()) online++;
				out.add(v);
			}
		}
		JsonObject o = page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		o.addProperty("onlinecount", online);
		o.addProperty("userversion", store.config().has("userversion") ? store.config().get("userversion").getAsInt() : 1);
		return o;
	}

	/** The users this user has exchanged messages with, the latest first. */
	private Object oftenUsers(OaServer.Req r) {
		List<JsonObject> msgs = new ArrayList<JsonObject>(store.table("messages"));
		List<String> seen = new ArrayList<String>();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			JsonObject m = msgs.get(i);
			String other = s(m, "fromuserid").equals(r.uid()) ? s(m, "touserid") : s(m, "touserid").equals(r.uid()) ? s(m, "fromuserid") : null;
			if (other == null || seen.contains(other) || !s(m, "tosystemno").equals("0") && !s(m, "tosystemno").isEmpty()) continue;
			seen.add(other);
			JsonObject u = store.find("users", "userid", other);
			if (u != null && matches(u, r.p("keyWord"), "userid", "username")) out.add(withLastMessage(store.userView(u), r.uid()));
		}
		return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
	}

	private JsonObject withLastMessage(JsonObject v, String me) {
		String other = s(v, "userid");
		List<JsonObject> msgs = store.table("messages");
		for (int i = msgs.size() - 1; i >= 0; i--) {
			JsonObject m = msgs.get(i);
			if (s(m, "fromuserid").equals(me) && s(m, "touserid").equals(other)
					|| s(m, "fromuserid").equals(other) && s(m, "touserid").equals(me)) {
				v.addProperty("lastmessage", s(m, "content"));
				v.addProperty("lastmessagetime", s(m, "sendtime"));
				break;
			}
		}
		return v;
	}

	/** The departments below no, each with its number of sub-departments. */
	private Object depts(String table, String systemNo, String no) {
		if (no.isEmpty()) no = "0";
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : store.table(table)) {
			if (systemNo != null && !s(d, "systemno").equals(systemNo)) continue;
			if (!s(d, "parentno").equals(no)) continue;
			JsonObject v = d.deepCopy();
			int children = 0;
			for (JsonObject c : store.table(table)) {
				if (s(c, "parentno").equals(s(d, "no")) && (systemNo == null || s(c, "systemno").equals(systemNo))) children++;
			}
			v.addProperty("childrencount", children);
			v.addProperty("parentname", no.equals("0") ? "" : store.unitName(no));
			out.add(v);
		}
		JsonObject o = page(out, 0, 1);
		o.addProperty("no", no);
		JsonObject self = null;
		for (JsonObject d : store.table(table)) if (s(d, "no").equals(no)) self = d;
		o.addProperty("name", self == null ? "" : s(self, "name"));
		// the department's own parent, where its list goes up to (none for the top, "0"); the top
		// is named by the configuration, or for an external system by that system
		if (self != null) {
			String up = s(self, "parentno");
			JsonObject parent = store.find(table, "no", up);
			JsonObject top = systemNo == null ? store.config() : store.find("foreignSystems", "systemno", systemNo);
			o.addProperty("parentno", up);
			o.addProperty("parentname", parent != null ? s(parent, "name") : top == null ? "" : s(top, systemNo == null ? "rootName" : "name"));
		}
		o.addProperty("userversion", store.config().has("userversion") ? store.config().get("userversion").getAsInt() : 1);
		return o;
	}

	/** Departments and (isShowUser) users as one flat tree: flag 1 department, 2 user, parentno -1 for the top. */
	private Object orgTree(OaServer.Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		// the whole organisation is node "0", the root the workflow menus start from
		out.add(node("0", "全部", "-1", "0", 1));
		addNodes(out, "0", "0", "true".equalsIgnoreCase(r.p("isShowUser")));
		return ok(out);
	}

	private void addNodes(List<JsonObject> out, String parent, String parentNo, boolean users) {
		for (JsonObject d : store.table("depts")) {
			if (!s(d, "parentno").equals(parent)) continue;
			out.add(node(s(d, "no"), s(d, "name"), parentNo, String.valueOf(out.size() + 1), 1));
			if (users) {
				for (JsonObject u : store.table("users")) {
					if (!OaStore.unitOf(u).equals(s(d, "no"))) continue;
					out.add(node(s(u, "userid"), s(u, "username"), s(d, "no"), String.valueOf(out.size() + 1), 2));
				}
			}
			addNodes(out, s(d, "no"), s(d, "no"), users);
		}
	}

	/** One node of the org tree: flag 1 department, 2 user. */
	private static JsonObject node(String no, String name, String parentNo, String orderNo, int flag) {
		JsonObject n = new JsonObject();
		n.addProperty("no", no);
		n.addProperty("name", name);
		n.addProperty("parentno", parentNo);
		n.addProperty("orderno", orderNo);
		n.addProperty("flag", flag);
		return n;
	}
}
