/*
 * Stands in for the office's HTTP server: week and month plans with their items and files, work
 * logs with issues, reports and directives, read history and attention list (workLog.aspx).
 */
package oaserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static oaserver.OaServer.fail;
import static oaserver.OaServer.ok;
import static oaserver.OaServer.okMsg;
import static oaserver.OaStore.s;

class WorkLogApi {

	private final OaStore store;

	WorkLogApi(OaStore store) {
		this.store = store;
	}

	void register(OaServer s) {
		String w = "moaprxy/workLog.aspx?type=";
		s.route(w + "getWorkPlanByDate", true, this::plansByDate);
		s.route(w + "getWorkPlanInfoList", true, this::planItems);
		s.route(w + "saveWorkPlan", true, this::savePlan);
		s.route(w + "setWorkPlanState", true, r -> planState(r, r.i("state", 1)));
		s.route(w + "cancelWorkPlanPublish", true, r -> planState(r, 0));
		s.route(w + "deleteWorkPlan", true, r -> {
			JsonObject p = store.find("plans", "planid", r.p("id"));
			if (p == null || !s(p, "userid").equals(r.uid())) return fail("计划不存在");
			store.delete("plans", "planid", r.p("id"));
			store.delete("planItems", "planid", r.p("id"));
			return power(okMsg(""), true);
		});
		s.route(w + "saveWorkPlanInfo", true, this::saveItem);
		s.route(w + "getWorklogFileList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject f : store.where("files", "keyId", r.p("keyId"))) {
				if (s(f, "uploadType").equals(r.p("uploadType"))) {
					JsonObject v = new JsonObject();
					v.addProperty("id", s(f, "id"));
					v.addProperty("filename", s(f, "filename"));
					out.add(v);
				}
			}
			return power(ok(out), true);
		});
		s.route(w + "deleteWorklogFile", true, r -> {
			JsonObject f = store.find("files", "id", r.p("id"));
			if (f == null || !s(f, "creater").equals(r.uid())) return fail("文件不存在");
			store.delete("files", "id", r.p("id"));
			return power(okMsg(""), true);
		});

		s.route(w + "getWorklogInfo", true, r -> {
			String user = r.p("userId").isEmpty() ? r.uid() : r.p("userId");
			JsonObject log = log(user, r.p("logDate"));
			List<JsonObject> out = new ArrayList<JsonObject>();
			if (log != null) {
				if (!user.equals(r.uid())) read(r, "0", s(log, "logid"), log);
				out.add(log);
			}
			JsonObject o = power(ok(out), user.equals(r.uid()));
			o.addProperty("logIg", log == null ? "0" : s(log, "logid"));
			return o;
		});
		s.route(w + "saveWorklog", true, r -> {
			JsonObject log = log(r.uid(), r.p("logDate"));
			if (log == null) {
				log = new JsonObject();
				log.addProperty("userid", r.uid());
				log.addProperty("logdate", r.p("logDate"));
				log.addProperty("readnum", 0);
				log.addProperty("state", 0);
				store.insert("worklogs", "logid", log);
			}
			log.addProperty("suggest", r.p("suggest"));
			return power(ok(log), true);
		});
		s.route(w + "cancelWorkLogPublish", true, r -> {
			JsonObject log = store.find("worklogs", "logid", r.p("logId"));
			if (log == null || !s(log, "userid").equals(r.uid())) return fail("日志不存在");
			log.addProperty("state", 0);
			return okMsg("");
		});
		s.route(w + "getWorklogIssue", true, r -> ok(store.where("issues", "logid", r.p("logId"))));
		s.route(w + "saveWorklogIssue", true, r -> saveEntry(r, "issues", "issueid", r.p("issueId")));
		s.route(w + "deleteWorklogIssue", true, r -> deleteOwn(r, "issues", "issueid", r.p("issueIdStr")));
		s.route(w + "getWorklogReport", true, r -> ok(store.where("reports", "logid", r.p("logId"))));
		s.route(w + "saveWorklogReport", true, r -> {
			Object o = saveEntry(r, "reports", "reportid", r.p("reportId"));
			JsonObject saved = store.find("reports", "reportid", lastId);
			if (saved != null) saved.addProperty("jindu", r.i("jindu", 0));
			return o;
		});
		s.route(w + "deleteWorklogReport", true, r -> deleteOwn(r, "reports", "reportid", r.p("reportIdStr")));
		s.route(w + "publicWorklog", true, r -> {
			for (String id : r.p("reportIdStr").split(",")) {
				JsonObject o = store.find("reports", "reportid", id.trim());
				if (o != null && s(o, "userid").equals(r.uid())) o.addProperty("state", r.i("state", 1));
			}
			for (String id : r.p("issueIdStr").split(",")) {
				JsonObject o = store.find("issues", "issueid", id.trim());
				if (o != null && s(o, "userid").equals(r.uid())) o.addProperty("state", r.i("state", 1));
			}
			return okMsg("");
		});

		s.route(w + "getWorklogDirective", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject d : store.where("directives", "keyid", r.p("keyId"))) {
				if (s(d, "plantype").equals(r.p("planType"))) out.add(d);
			}
			JsonObject o = ok(out);
			o.addProperty("hasLeaderPower", leader(r.user));
			return o;
		});
		s.route(w + "saveWorklogDirective", true, r -> {
			if (!leader(r.user)) return fail("没有批示权限");
			JsonObject d = r.p("Id").isEmpty() ? null : store.find("directives", "id", r.p("Id"));
			if (d == null) {
				d = new JsonObject();
				d.addProperty("keyid", r.p("keyId"));
				d.addProperty("plantype", r.p("planType"));
				d.addProperty("userid", r.p("userId"));
				d.addProperty("creater", r.uid());
				d.addProperty("createtm", OaStore.now());
				store.insert("directives", "id", d);
			}
			d.addProperty("content", r.p("content"));
			return okMsg(s(d, "id"));
		});
		s.route(w + "deleteWorklogDirective", true, r -> deleteOwn(r, "directives", "id", r.p("idStr"), "creater"));
		s.route(w + "getWorklogReadHis", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject h : store.where("readHis", "keyid", r.p("keyId"))) {
				if (s(h, "plantype").equals(r.p("planType"))) out.add(h);
			}
			return ok(out);
		});
		s.route(w + "getWorklogGzList", true, r -> ok(store.where("attention", "owner", r.uid())));
		s.route(w + "setWorklogGz", true, r -> {
			JsonObject u = store.find("users", "userid", r.p("userId"));
			if (u == null) return fail("用户不存在");
			for (JsonObject g : store.where("attention", "owner", r.uid())) {
				if (s(g, "gzuserid").equals(r.p("userId"))) return okMsg("");
			}
			JsonObject g = new JsonObject();
			g.addProperty("owner", r.uid());
			g.addProperty("gzuserid", s(u, "userid"));
			g.addProperty("gzusername", s(u, "username"));
			g.addProperty("gzbranchno", s(u, "branchno"));
			g.addProperty("gzdeptno", s(u, "deptno"));
			g.addProperty("duty", s(u, "duty"));
			g.addProperty("creater", r.uid());
			g.addProperty("createname", s(r.user, "username"));
			g.addProperty("createtm", OaStore.now());
			store.insert("attention", "gzid", g);
			return okMsg("");
		});
		s.route(w + "cancelWorklogGz", true, r -> {
			for (JsonObject g : store.where("attention", "owner", r.uid())) {
				if (s(g, "gzuserid").equals(r.p("userId"))) store.table("attention").remove(g);
			}
			return okMsg("");
		});
	}

	private String lastId;

	private static JsonObject power(JsonObject o, boolean hasPower) {
		o.addProperty("hasPower", hasPower);
		return o;
	}

	private static boolean leader(JsonObject user) {
		return user.has("leader") && user.get("leader").getAsBoolean();
	}

	/** plandate of a plan: planType 1 month yyyyMM, 2 week yyyyMMW (week of the month), else day yyyyMMdd. */
	static String planDate(String planType, String selectedDate) {
		Date d = null;
		for (String f : new String[] {"yyyy-MM-dd", "yyyy年MM月dd日", "yyyy-MM", "yyyy年MM月", "yyyyMMdd"}) {
			try {
				d = new SimpleDateFormat(f, Locale.ROOT).parse(selectedDate.trim());
				break;
			} catch (Exception e) {
				// next form
			}
		}
		if (d == null) return selectedDate.trim();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String ym = new SimpleDateFormat("yyyyMM", Locale.ROOT).format(d);
		if ("1".equals(planType)) return ym;
		if ("2".equals(planType)) return ym + c.get(Calendar.WEEK_OF_MONTH);
		return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(d);
	}

	private Object plansByDate(OaServer.Req r) {
		String user = r.p("userId").isEmpty() ? r.uid() : r.p("userId");
		String date = planDate(r.p("planType"), r.p("selectedDate"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : store.where("plans", "userid", user)) {
			if (s(p, "plantype").equals(r.p("planType")) && s(p, "plandate").equals(date)) {
				if (!user.equals(r.uid())) read(r, s(p, "plantype"), s(p, "planid"), p);
				out.add(p);
			}
		}
		return power(ok(out), user.equals(r.uid()));
	}

	/** Records that the user read someone else's plan or log, and counts it. */
	private void read(OaServer.Req r, String planType, String keyId, JsonObject item) {
		item.addProperty("readnum", item.has("readnum") ? item.get("readnum").getAsInt() + 1 : 1);
		for (JsonObject h : store.where("readHis", "keyid", keyId)) {
			if (s(h, "userid").equals(r.uid()) && s(h, "plantype").equals(planType)) {
				h.addProperty("readnum", h.get("readnum").getAsInt() + 1);
				h.addProperty("readtm", OaStore.now());
				return;
			}
		}
		JsonObject h = new JsonObject();
		h.addProperty("keyid", keyId);
		h.addProperty("plantype", planType);
		h.addProperty("userid", r.uid());
		h.addProperty("username", s(r.user, "username"));
		h.addProperty("readtm", OaStore.now());
		h.addProperty("readtype", 0);
		h.addProperty("readnum", 1);
		store.insert("readHis", "id", h);
	}

	private Object planItems(OaServer.Req r) {
		List<JsonObject> plans = new ArrayList<JsonObject>();
		if (!r.p("planId").isEmpty()) {
			JsonObject p = store.find("plans", "planid", r.p("planId"));
			if (p != null) plans.add(p);
		} else {
			String user = r.p("userId").isEmpty() ? r.uid() : r.p("userId");
			String date = planDate(r.p("planType"), r.p("selectedDate"));
			for (JsonObject p : store.where("plans", "plandate", date)) {
				if (s(p, "plantype").equals(r.p("planType")) && (s(p, "userid").equals(user)
						|| store.within(s(p, "branchdeptno"), r.p("branchDeptNo")) && !r.p("branchDeptNo").isEmpty())) plans.add(p);
			}
			// by date (the month plan asks so): the plans themselves; their items come by planId
			boolean own = plans.isEmpty();
			for (JsonObject p : plans) own |= s(p, "userid").equals(r.uid());
			return power(ok(plans), own);
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		boolean own = false;
		for (JsonObject p : plans) {
			own |= s(p, "userid").equals(r.uid());
			for (JsonObject i : store.where("planItems", "planid", s(p, "planid"))) {
				JsonObject v = i.deepCopy();
				v.addProperty("planInfoId", s(i, "id"));
				v.addProperty("userid", s(p, "userid"));
				v.addProperty("username", s(p, "username"));
				v.addProperty("plantype", s(p, "plantype"));
				v.addProperty("plandate", s(p, "plandate"));
				v.addProperty("issue", s(p, "issue"));
				v.addProperty("summary", s(p, "summary"));
				out.add(v);
			}
		}
		return power(ok(out), own || plans.isEmpty());
	}

	/** planType, selectedDate; planId "0" for a new plan; issue and summary from the form. */
	private Object savePlan(OaServer.Req r) {
		String type = String.valueOf(r.i("planType", 2));
		String date = planDate(type, r.p("selectedDate"));
		JsonObject p = null;
		for (JsonObject x : store.where("plans", "userid", r.uid())) {
			if (s(x, "plantype").equals(type) && s(x, "plandate").equals(date)) p = x;
		}
		if (p == null) {
			p = new JsonObject();
			p.addProperty("userid", r.uid());
			p.addProperty("username", s(r.user, "username"));
			p.addProperty("plantype", Integer.parseInt(type));
			p.addProperty("plandate", date);
			p.addProperty("branchdeptno", OaStore.unitOf(r.user));
			p.addProperty("state", 0);
			p.addProperty("readnum", 0);
			p.addProperty("createtm", OaStore.now());
			p.addProperty("issue", "");
			p.addProperty("summary", "");
			store.insert("plans", "planid", p);
			p.addProperty("id", s(p, "planid"));
		}
		if (r.params.containsKey("issue") && !r.p("issue").isEmpty()) p.addProperty("issue", r.p("issue"));
		if (r.params.containsKey("summary") && !r.p("summary").isEmpty()) p.addProperty("summary", r.p("summary"));
		p.addProperty("updatetm", OaStore.now());
		return power(ok(p), true);
	}

	private Object planState(OaServer.Req r, int state) {
		JsonObject p = store.find("plans", "planid", r.p("planId"));
		if (p == null || !s(p, "userid").equals(r.uid())) return fail("计划不存在");
		p.addProperty("state", state);
		return power(ok(p), true);
	}

	/** planInfoId empty or "0" adds an item to the plan; content from the form. */
	private Object saveItem(OaServer.Req r) {
		JsonObject p = store.find("plans", "planid", r.p("planId"));
		if (p == null || !s(p, "userid").equals(r.uid())) return fail("计划不存在");
		JsonObject i = r.p("planInfoId").isEmpty() || r.p("planInfoId").equals("0") ? null : store.find("planItems", "id", r.p("planInfoId"));
		if (i == null) {
			i = new JsonObject();
			i.addProperty("planid", s(p, "planid"));
			i.addProperty("orderno", String.valueOf(store.where("planItems", "planid", s(p, "planid")).size() + 1));
			i.addProperty("createtm", OaStore.now());
			store.insert("planItems", "id", i);
		}
		i.addProperty("content", r.p("content"));
		i.addProperty("state", r.i("state", 0));
		i.addProperty("updatetm", OaStore.now());
		JsonObject v = i.deepCopy();
		v.addProperty("planInfoId", s(i, "id"));
		JsonObject o = power(ok(v), true);
		o.addProperty("planInfoId", s(i, "id"));
		return o;
	}

	private JsonObject log(String user, String logDate) {
		for (JsonObject l : store.where("worklogs", "userid", user)) {
			if (s(l, "logdate").equals(logDate)) return l;
		}
		return null;
	}

	/** Adds (id empty or "0") or changes an issue or report of one of the user's logs. */
	private Object saveEntry(OaServer.Req r, String table, String idField, String id) {
		JsonObject log = store.find("worklogs", "logid", r.p("logId"));
		if (log == null || !s(log, "userid").equals(r.uid())) return fail("日志不存在");
		JsonObject e = id.isEmpty() || id.equals("0") ? null : store.find(table, idField, id);
		if (e == null) {
			e = new JsonObject();
			e.addProperty("logid", r.p("logId"));
			e.addProperty("userid", r.uid());
			store.insert(table, idField, e);
		}
		e.addProperty("content", r.p("content"));
		e.addProperty("state", r.i("state", 0));
		lastId = s(e, idField);
		return okMsg(lastId);
	}

	private Object deleteOwn(OaServer.Req r, String table, String idField, String ids) {
		return deleteOwn(r, table, idField, ids, "userid");
	}

	private Object deleteOwn(OaServer.Req r, String table, String idField, String ids, String owner) {
		for (String id : ids.split(",")) {
			JsonObject e = store.find(table, idField, id.trim());
			if (e != null && s(e, owner).equals(r.uid())) store.delete(table, idField, id.trim());
		}
		return okMsg("");
	}
}
