/*
 * Stands in for the office's HTTP server: messages between users and their attachments
 * (noti.aspx, UploadFile.ashx, DeleteOnlineFile.ashx, DownloadEx.aspx), reminders, notices
 * (getMemoList) and SMS (sms.aspx).
 */
package oaserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static oaserver.OaServer.fail;
import static oaserver.OaServer.ok;
import static oaserver.OaServer.okMsg;
import static oaserver.OaServer.page;
import static oaserver.OaStore.matches;
import static oaserver.OaStore.s;

class NotiApi {

	private final OaStore store;

	NotiApi(OaStore store) {
		this.store = store;
	}

	void register(OaServer s) {
		String n = "moaprxy/noti.aspx?type=";
		s.route(n + "send", true, this::send);
		s.route(n + "talkToUserList", true, r -> {
			int before = r.i("msgid", Integer.MAX_VALUE);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject m : conversation(r.uid(), r.p("toUserId"), r.p("systemNo"))) {
				if (id(m) < before) out.add(record(m, r.uid()));
			}
			Collections.reverse(out);
			return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		});
		s.route(n + "getMyNotReadMessageListToUserId", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject m : conversation(r.uid(), r.p("userId"), r.p("systemNo"))) {
				if (s(m, "touserid").equals(r.uid()) && !s(m, "readflag").equals("1")) out.add(record(m, r.uid()));
			}
			return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		});
		s.route(n + "readMessage", true, r -> {
			JsonObject m = store.find("messages", "id", r.p("msgId"));
			if (m == null || !s(m, "touserid").equals(r.uid())) return fail("消息不存在");
			m.addProperty("readflag", 1);
			return okMsg("");
		});
		s.route(n + "readAllMessagesByUserId", true, r -> {
			for (JsonObject m : conversation(r.uid(), r.p("fromUserId"), r.p("systemNo"))) {
				if (s(m, "touserid").equals(r.uid())) m.addProperty("readflag", 1);
			}
			return okMsg("");
		});
		s.route(n + "getMsgHistoryByUserId", true, r -> ok(history(r.uid())));
		s.route(n + "getFileList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject f : store.where("files", "msgid", r.p("msgId"))) {
				JsonObject v = f.deepCopy();
				v.remove("data");
				out.add(v);
			}
			return ok(out);
		});
		s.route(n + "getMemoList", true, r -> {
			String cat = r.p("fields");
			cat = cat.contains("|") ? cat.substring(cat.indexOf('|') + 1) : cat;
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : store.table("notices")) {
				if ((cat.isEmpty() || s(o, "category").equals(cat)) && matches(o, r.p("keyWord"), "title", "creatername")) out.add(o);
			}
			return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		});
		s.route(n + "getRemindList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : store.where("reminds", "userid", r.uid())) {
				if (!s(o, "read").equals("true")) out.add(o);
			}
			return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		});
		s.route(n + "remindRead", true, r -> {
			JsonObject o = store.find("reminds", "id", r.p("id"));
			if (o == null || !s(o, "userid").equals(r.uid())) return fail("提醒不存在");
			o.addProperty("read", true);
			return okMsg("");
		});
		s.route(n + "remindReadAll", true, r -> {
			for (JsonObject o : store.where("reminds", "userid", r.uid())) {
				if (!s(o, "mustdeal").equals("true")) o.addProperty("read", true);
			}
			return okMsg("");
		});

		s.route("uploadfile.ashx", true, this::upload);
		// the app calls it without a session key and reads a "code|message" text answer
		s.route("deleteonlinefile.ashx", false, r -> {
			if (store.find("files", "id", r.p("fileid")) == null) return new Object[] {200, "1|文件不存在"};
			store.delete("files", "id", r.p("fileid"));
			return new Object[] {200, "0|"};
		});
		s.route("downloadex.aspx", true, r -> {
			JsonObject f = store.find("files", "id", r.p("id"));
			if (f == null) return new Object[] {404, "no such file"};
			return new OaServer.Bytes(Base64.getDecoder().decode(s(f, "data")), "application/octet-stream", s(f, "filename"));
		});

		String m = "moaprxy/sms.aspx?type=";
		s.route(m + "send", true, this::sendSms);
		s.route(m + "getSmsList", true, r -> {
			boolean pending = r.i("smsType", 0) == 1;
			long now = System.currentTimeMillis();
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : store.where("sms", "creater", r.uid())) {
				if ((time(s(o, "sendtime")) > now) == pending && matches(o, r.p("keyWord"), "content", "tousers")) out.add(o);
			}
			Collections.reverse(out);
			return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		});
		s.route(m + "deleteSms", true, r -> {
			for (String id : r.p("idStr").split(",")) {
				JsonObject o = store.find("sms", "id", id.trim());
				if (o != null && s(o, "creater").equals(r.uid())) store.delete("sms", "id", id.trim());
			}
			return okMsg("");
		});
	}

	private static int id(JsonObject m) {
		try {
			return Integer.parseInt(s(m, "id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long time(String t) {
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			try {
				return new SimpleDateFormat(f, Locale.ROOT).parse(t.trim()).getTime();
			} catch (ParseException e) {
				// next form
			}
		}
		return 0;
	}

	/** Messages between me and other (systemNo "0" or empty: inside the office), oldest first. */
	private List<JsonObject> conversation(String me, String other, String systemNo) {
		String sys = systemNo.isEmpty() ? "0" : systemNo;
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : store.table("messages")) {
			String ms = s(m, "fromuserid").equals(me) ? s(m, "tosystemno") : s(m, "fromsystemno");
			if (!(ms.isEmpty() ? "0" : ms).equals(sys)) continue;
			if (s(m, "fromuserid").equals(me) && s(m, "touserid").equals(other)
					|| s(m, "fromuserid").equals(other) && s(m, "touserid").equals(me)) out.add(m);
		}
		return out;
	}

	private JsonObject record(JsonObject m, String me) {
		JsonObject r = m.deepCopy();
		r.addProperty("createtime", s(m, "sendtime"));
		r.addProperty("hasfile", !store.where("files", "msgid", s(m, "id")).isEmpty());
		r.addProperty("sendBySelf", s(m, "fromuserid").equals(me));
		r.addProperty("receiveBySelf", s(m, "touserid").equals(me));
		return r;
	}

	/** toUserIdStr: the receivers; fileIdStr: uploaded files to attach; content in the form body. */
	private Object send(OaServer.Req r) {
		if (r.p("content").trim().isEmpty() && r.p("fileIdStr").isEmpty()) return fail("消息内容不能为空");
		String sys = r.p("toSystemNo").isEmpty() ? "0" : r.p("toSystemNo");
		JsonObject last = null;
		for (String to : r.p("toUserIdStr").split(",")) {
			to = to.trim();
			if (to.isEmpty()) continue;
			if (sys.equals("0") && store.find("users", "userid", to) == null) return fail("接收人不存在");
			JsonObject m = new JsonObject();
			m.addProperty("fromuserid", r.uid());
			m.addProperty("fromsystemno", 0);
			m.addProperty("touserid", to);
			m.addProperty("tosystemno", Integer.parseInt(sys));
			m.addProperty("content", r.p("content"));
			m.addProperty("sendtime", OaStore.now());
			m.addProperty("readflag", 0);
			last = store.insert("messages", "id", m);
			for (String f : r.p("fileIdStr").split(",")) {
				JsonObject file = store.find("files", "id", f.trim());
				if (file != null && s(file, "creater").equals(r.uid())) file.addProperty("msgid", s(m, "id"));
			}
		}
		if (last == null) return fail("请选择接收人");
		JsonObject o = ok(record(last, r.uid()));
		o.addProperty("msg", s(last, "id"));
		return o;
	}

	/** The latest message of each conversation of the user, with the count of its unread ones. */
	private List<JsonObject> history(String me) {
		Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
		Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
		for (JsonObject m : store.table("messages")) {
			boolean out = s(m, "fromuserid").equals(me);
			if (!out && !s(m, "touserid").equals(me)) continue;
			String other = out ? s(m, "touserid") : s(m, "fromuserid");
			String key = (out ? s(m, "tosystemno") : s(m, "fromsystemno")) + "/" + other;
			latest.remove(key);
			latest.put(key, m);
			if (!out && !s(m, "readflag").equals("1")) unread.put(key, unread.containsKey(key) ? unread.get(key) + 1 : 1);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<String, JsonObject> e : latest.entrySet()) {
			JsonObject m = e.getValue();
			JsonObject n = m.deepCopy();
			String other = e.getKey().substring(e.getKey().indexOf('/') + 1);
			n.addProperty("userid", other);
			n.addProperty("username", name(other));
			n.addProperty("fromusername", name(s(m, "fromuserid")));
			n.addProperty("tousername", name(s(m, "touserid")));
			n.addProperty("online", store.isOnline(other));
			n.addProperty("unreadedcnt", unread.containsKey(e.getKey()) ? unread.get(e.getKey()) : 0);
			list.add(n);
		}
		Collections.reverse(list);
		return list;
	}

	private String name(String userid) {
		JsonObject u = store.find("users", "userid", userid);
		if (u != null) return s(u, "username");
		JsonObject f = store.find("foreignUsers", "userid", userid);
		return f == null ? userid : s(f, "username");
	}

	/** UploadFile.ashx: keeps the uploaded file; type=WorkLog&keyId&uploadType ties it to a plan. */
	private Object upload(OaServer.Req r) {
		OaServer.Part file = null;
		for (OaServer.Part p : r.parts) if (p.filename != null) file = p;
		if (file == null) return fail("没有上传文件");
		JsonObject f = new JsonObject();
		f.addProperty("filename", file.filename);
		f.addProperty("filesize", file.data.length);
		f.addProperty("filetype", file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.') + 1) : "");
		f.addProperty("creater", r.uid());
		f.addProperty("createtm", OaStore.now());
		f.addProperty("msgid", "");
		if (r.p("type").equalsIgnoreCase("WorkLog")) {
			f.addProperty("keyId", r.p("keyId"));
			f.addProperty("uploadType", r.p("uploadType"));
		}
		f.addProperty("data", Base64.getEncoder().encodeToString(file.data));
		store.insert("files", "id", f);
		JsonObject o = okMsg("上传成功");
		o.addProperty("fileid", s(f, "id"));
		return o;
	}

	/** mobileStr: numbers typed in; userIdStr: users picked (their mobiles); sendTime: when. */
	private Object sendSms(OaServer.Req r) {
		List<String> to = new ArrayList<String>();
		for (String id : r.p("userIdStr").split(",")) {
			JsonObject u = store.find("users", "userid", id.trim());
			if (u != null) to.add(s(u, "username") + "<" + s(u, "mobile") + ">");
		}
		for (String mobile : r.p("mobileStr").split(",")) {
			if (!mobile.trim().isEmpty()) to.add(mobile.trim());
		}
		if (to.isEmpty()) return fail("请选择接收人");
		if (r.p("content").trim().isEmpty()) return fail("短信内容不能为空");
		JsonObject o = new JsonObject();
		o.addProperty("creater", r.uid());
		o.addProperty("tousers", String.join(",", to));
		o.addProperty("content", r.p("content"));
		o.addProperty("createtime", OaStore.now());
		String when = r.p("sendTime");
		o.addProperty("sendtime", time(when) > 0 ? when : OaStore.now());
		store.insert("sms", "id", o);
		return okMsg("发送成功");
	}
}
