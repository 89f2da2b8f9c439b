/*
 * Stands in for the office's HTTP server: handwritten annotation of documents (docwrite.aspx),
 * the meeting-file variant (AxXhMeeting/eben/EAjax.aspx, ptype 1 to 4) and the page backgrounds.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static oaserver.OaServer.fail;
import static oaserver.OaServer.ok;
import static oaserver.OaStore.s;

/**
 * A document annotation is saved in three calls that must come in order: beginSaveDocPizhu clears
 * the caller's pending strokes, saveDocPizhuTmp queues each stroke in pizhuPending, and savePiZhu
 * moves them into pizhu under a new serial and adds a history row; drafts skip the queue.
 */
class DocwriteApi {

	private final OaStore store;

	DocwriteApi(OaStore store) {
		this.store = store;
	}

	void register(OaServer s) {
		String d = "moaprxy/docwrite.aspx?type=";
		s.route(d + "getDocPzBgList", true, r -> {
			JsonObject doc = store.find("docs", "workId", r.p("workId"));
			if (doc == null) return fail("文档不存在");
			JsonObject v = doc.deepCopy();
			JsonArray bgs = new JsonArray();
			for (JsonObject bg : store.where("docBgs", "workId", r.p("workId"))) bgs.add(bg(bg));
			v.add("pizhuBg", bgs);
			JsonArray users = new JsonArray();
			List<String> seen = new ArrayList<String>();
			for (JsonObject pz : store.where("pizhu", "workId", r.p("workId"))) {
				// Each non-draft annotator is listed once, in the order first met.
				if (s(pz, "draft").equals("1") || seen.contains(s(pz, "Creater"))) continue;
				seen.add(s(pz, "Creater"));
				JsonObject u = new JsonObject();
				u.addProperty("creater", s(pz, "Creater"));
				u.addProperty("createrName", s(pz, "CreaterName"));
				users.add(u);
			}
			v.add("pizhuUser", users);
			// Every history row of the work, one per completed savePiZhu.
			v.add("hisGroup", OaStore.array(store.where("pizhuHis", "workId", r.p("workId"))));
			return ok(v);
		});
		s.route(d + "getDocPzList", true, r -> {
			boolean draft = r.i("isDraft", 0) == 1;
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject pz : store.where("pizhu", "workId", r.p("workId"))) {
				if (!s(pz, "BgId").equals(r.p("bgId"))) continue;
				// With isDraft=1 only the caller's own drafts on that background are returned;
				// otherwise every user's non-draft strokes.
				if (draft ? s(pz, "draft").equals("1") && s(pz, "Creater").equals(r.uid()) : !s(pz, "draft").equals("1")) out.add(pz);
			}
			return ok(out);
		});
		s.route(d + "getDocPzBgHisList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject bg : store.where("docBgs", "workId", r.p("workId"))) {
				for (JsonObject pz : store.where("pizhu", "workId", r.p("workId"))) {
					// The break keeps one entry per background that has at least one stroke of the
					// asked serial; the serialNo appended to bgSrc makes docpzbg.aspx draw that
					// save's strokes.
					if (s(pz, "serialNo").equals(r.p("serialNo")) && s(pz, "BgId").equals(s(bg, "bgId"))) {
						JsonObject v = bg(bg);
						v.addProperty("bgSrc", s(v, "bgSrc") + "&serialNo=" + r.p("serialNo"));
						v.addProperty("creater", s(pz, "Creater"));
						out.add(v);
						break;
					}
				}
			}
			return ok(out);
		});
		s.route(d + "beginSaveDocPizhu", true, r -> {
			if (store.find("docs", "workId", r.p("workId")) == null) return code(0, "文档不存在");
			// Leftover pending strokes of an earlier unfinished save by this user are dropped, so
			// they cannot join the next serial.
			store.table("pizhuPending").removeIf(p -> s(p, "workId").equals(r.p("workId")) && s(p, "Creater").equals(r.uid()));
			return code(1, "");
		});
		s.route(d + "saveDocPizhuTmp", true, r -> {
			if (store.find("docs", "workId", r.p("workId")) == null) return code(0, "文档不存在");
			JsonObject pz = new JsonObject();
			pz.addProperty("workId", r.p("workId"));
			pz.addProperty("submitNo", r.p("submitNo"));
			pz.addProperty("AxisStr", r.p("axis"));
			pz.addProperty("Content", r.p("content"));
			pz.addProperty("ContentType", 1);
			pz.addProperty("BgId", r.i("bgId", 0));
			pz.addProperty("Creater", r.uid());
			pz.addProperty("CreaterName", s(r.user, "username"));
			pz.addProperty("Createtm", OaStore.now());
			pz.addProperty("PointName", "");
			// Drafts go straight into pizhu marked draft "1"; other strokes wait in pizhuPending
			// until savePiZhu.
			if (r.i("isDraft", 0) == 1) {
				pz.addProperty("draft", "1");
				store.insert("pizhu", "PzId", pz);
			} else {
				store.table("pizhuPending").add(pz);
			}
			return code(1, "");
		});
		s.route(d + "savePiZhu", true, r -> {
			String serial = String.valueOf(store.nextId("pizhuHis", "serialNo"));
			int n = 0;
			// Iterates a copy because matching rows are removed from the pending table inside the
			// loop.
			for (JsonObject pz : new ArrayList<JsonObject>(store.table("pizhuPending"))) {
				if (!s(pz, "workId").equals(r.p("workId")) || !s(pz, "Creater").equals(r.uid())) continue;
				store.table("pizhuPending").remove(pz);
				pz.addProperty("serialNo", serial);
				store.insert("pizhu", "PzId", pz);
				n++;
			}
			// With nothing pending the answer is Code 0 and no history row is written.
			if (n == 0) return code(0, "没有批注");
			JsonObject h = new JsonObject();
			h.addProperty("workId", r.p("workId"));
			h.addProperty("serialNo", serial);
			h.addProperty("hisTm", OaStore.now());
			// The history index counts the work's earlier saves plus one, so a third save gets 3.
			h.addProperty("index", store.where("pizhuHis", "workId", r.p("workId")).size() + 1);
			h.addProperty("text", s(r.user, "username") + " " + OaStore.now());
			store.table("pizhuHis").add(h);
			// On success Msg carries the new serial number.
			return code(1, serial);
		});
		s.route("docpzbg.aspx", true, r -> {
			JsonObject bg = store.find("docBgs", "bgId", r.p("bgId"));
			JsonObject work = store.find("works", "workid", s(bg, "workId"));
			List<JsonObject> saved = new ArrayList<JsonObject>();
			for (JsonObject pz : store.where("pizhu", "BgId", r.p("bgId"))) {
				// Only strokes of the given serialNo are drawn; an empty serialNo draws the page
				// with no strokes.
				if (!r.p("serialNo").isEmpty() && s(pz, "serialNo").equals(r.p("serialNo"))) saved.add(pz);
			}
			// Answers PNG bytes, a 600 by 800 page with the work's title, content, page label and
			// the chosen strokes, instead of JSON.
			return new OaServer.Bytes(Png.page(600, 800, s(work, "title"), s(work, "content"), "第 " + s(bg, "bgIndex") + " 页", saved), "image/png", null);
		});

		String e = "axxhmeeting/eben/eajax.aspx?ptype=";
		s.route(e + "1", true, r -> {
			JsonObject f = store.find("meetingFiles", "fileId", r.p("meetingfileId"));
			JsonObject o = new JsonObject();
			// An unknown file answers status "-1" with an empty datalist; success answers status
			// "0".
			if (f == null) {
				o.addProperty("status", "-1");
				o.addProperty("msg", "文件不存在");
				o.add("datalist", new JsonArray());
				return o;
			}
			JsonObject data = new JsonObject();
			data.addProperty("isreadonly", s(f, "isreadonly"));
			JsonArray bgs = new JsonArray();
			// Meeting-file backgrounds are stored in docBgs under the workId "meeting-" followed
			// by the file id.
			for (JsonObject bg : store.where("docBgs", "workId", "meeting-" + s(f, "fileId"))) {
				JsonObject b = new JsonObject();
				b.addProperty("bgid", s(bg, "bgId"));
				b.addProperty("bgsrc", "/docPzBg.aspx?bgId=" + s(bg, "bgId"));
				bgs.add(b);
			}
			data.add("pizhubg", bgs);
			JsonArray list = new JsonArray();
			list.add(data);
			o.addProperty("status", "0");
			o.addProperty("msg", "");
			o.add("datalist", list);
			return o;
		});
		s.route(e + "2", true, r -> {
			JsonArray list = new JsonArray();
			for (JsonObject pz : store.where("hwPizhu", "bgid", r.p("bgId"))) {
				// An empty creater parameter returns every stroke on the background.
				if (r.p("creater").isEmpty() || s(pz, "creater").equals(r.p("creater"))) list.add(pz);
			}
			JsonObject o = new JsonObject();
			o.addProperty("status", "0");
			o.addProperty("msg", "");
			o.add("datalist", list);
			return o;
		});
		s.route(e + "3", true, r -> {
			JsonObject pz = new JsonObject();
			pz.addProperty("bgid", r.p("bgId"));
			// A non-empty IssueId is recorded as the stroke's creator in place of the caller.
			pz.addProperty("creater", r.p("IssueId").isEmpty() ? r.uid() : r.p("IssueId"));
			pz.addProperty("axisstr", r.p("axis"));
			pz.addProperty("content", r.p("content"));
			pz.addProperty("submitno", r.p("submitno"));
			// Stays false until ptype 4 commits the strokes sharing this submitno.
			pz.addProperty("committed", false);
			store.insert("hwPizhu", "pzid", pz);
			return code(1, "");
		});
		s.route(e + "4", true, r -> {
			int n = 0;
			// Marks every stroke with the given submission number committed; here the parameter is
			// read as submitNo, while ptype 3 stores it from submitno.
			for (JsonObject pz : store.where("hwPizhu", "submitno", r.p("submitNo"))) {
				pz.addProperty("committed", true);
				n++;
			}
			return n == 0 ? code(0, "没有批注") : code(1, "");
		});
	}

	/**
	 * Returns a copy with a bgSrc image URL and without workId, leaving the stored row unchanged.
	 */
	private static JsonObject bg(JsonObject bg) {
		JsonObject v = bg.deepCopy();
		v.addProperty("bgSrc", "/docPzBg.aspx?bgId=" + s(bg, "bgId"));
		v.remove("workId");
		return v;
	}

	/**
	 * The Code and Msg shape answered by the save routes, Code 1 for success and 0 for failure.
	 */
	private static JsonObject code(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("Code", code);
		o.addProperty("Msg", msg);
		return o;
	}
}
