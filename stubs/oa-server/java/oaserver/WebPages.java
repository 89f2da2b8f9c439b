/*
 * Stands in for the office's HTTP server: the web pages the app's web views open (document,
 * transaction and flow forms, notices, mail, the system list, the leaders' week of meetings) and the
 * images and uploads they use.
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static oaserver.OaServer.fail;
import static oaserver.OaServer.okMsg;
import static oaserver.OaStore.s;

class WebPages {

	private final OaStore store;

	WebPages(OaStore store) {
		this.store = store;
	}

	void register(OaServer s) {
		s.route("document/docapply.aspx", true, r -> work(r, r.p("workid"), "official", r.p("flowid")));
		s.route("commonwork/commonapply.aspx", true, r -> work(r, r.p("workid"), "transaction", r.p("flowid")));
		s.route("workflow/flowapply.aspx", true, r -> work(r, r.p("workId"), "flow", r.p("flowId")));
		s.route("infomanage/showmemo.aspx", true, r -> {
			JsonObject n = store.find("notices", "newsid", r.p("NewsId"));
			if (n == null) return page("公告", "<p>没有这条信息</p>");
			return page(s(n, "title"), "<p>" + esc(s(n, "creatername")) + " " + esc(s(n, "createtm")) + "</p><div>" + esc(s(n, "content")) + "</div>");
		});
		s.route("showimage.aspx", true, r -> {
			JsonObject n = store.find("notices", "newsid", r.p("id"));
			if (n == null || !n.has("picture")) return new Object[] {404, "no picture"};
			int size = r.p("type").toLowerCase().contains("short") ? 64 : 320;
			return new OaServer.Bytes(Png.solid(size, size * 3 / 4, s(n, "picture")), "image/png", null);
		});
		s.route("mailbox/viewmail.aspx", true, r -> {
			JsonObject m = mailOf(r);
			if (m == null) return page("邮件", "<p>邮件不存在</p>");
			m.addProperty("readflag", true);
			return page(s(m, "title"), "<p>发件人: " + esc(s(m, "mailfromname")) + "</p><p>收件人: " + esc(s(m, "mailsendtoname"))
					+ "</p><p>" + esc(s(m, "sendtime")) + "</p><div>" + esc(s(m, "body")) + "</div>");
		});
		s.route("mailbox/sendmail.aspx", true, this::sendMail);
		s.route("business/systemlist.aspx", true, r -> {
			StringBuilder sb = new StringBuilder("<ul>");
			for (JsonObject f : store.table("foreignSystems")) sb.append("<li>").append(esc(s(f, "name"))).append("</li>");
			return page("业务系统", sb.append("</ul>").toString());
		});
		// the leaders' meetings (their schedules); the function list's 领导一周会议 opens it with isShare
		s.route("meeting/leaderweekmeeting.aspx", true, r -> {
			StringBuilder sb = new StringBuilder("<ul>");
			for (JsonObject u : store.where("users", "leader", "true")) {
				for (JsonObject x : store.where("schedules", "userid", s(u, "userid"))) {
					sb.append("<li>").append(esc(s(x, "begintime"))).append(" ").append(esc(s(u, "username"))).append(": ")
							.append(esc(s(x, "title"))).append("</li>");
				}
			}
			return page("领导一周会议", sb.append("</ul>").toString());
		});
		s.route("applemain.aspx", true, r -> page("首页", "<p>" + esc(s(r.user, "username")) + "</p>"));
		s.route("axmobilenhyhxg/xginfo.aspx", true, r -> {
			JsonObject rm = store.find("reminds", "id", r.p("RemindId"));
			if (rm == null || !s(rm, "userid").equals(r.uid())) return page("提醒", "<p>没有这条提醒</p>");
			rm.addProperty("read", true);
			return page(s(rm, "subject"), "<p>" + esc(s(rm, "remindtime")) + "</p>");
		});
		OaServer.Handler upload = r -> {
			int n = 0;
			for (OaServer.Part p : r.parts) {
				if (p.filename == null) continue;
				JsonObject f = new JsonObject();
				f.addProperty("filename", p.filename);
				f.addProperty("filesize", p.data.length);
				f.addProperty("creater", r.uid());
				f.addProperty("createtm", OaStore.now());
				f.addProperty("workid", r.p("workid").isEmpty() ? r.p("workId") : r.p("workid"));
				f.addProperty("data", Base64.getEncoder().encodeToString(p.data));
				store.insert("files", "id", f);
				n++;
			}
			return n;
		};
		// the document's files as history: the count of stored files as text
		s.route("document/uploaddocashistory.aspx", true, r -> String.valueOf(upload.handle(r)));
		s.route("document/uploadimageasmemo.aspx", true, r -> (Integer) upload.handle(r) == 0 ? fail("没有上传文件") : okMsg("上传成功"));
	}

	private JsonObject mailOf(OaServer.Req r) {
		for (JsonObject x : store.where("mailbox", "owner", r.uid())) {
			if (s(x, "mailid").equals(r.p("mailId"))) return x;
		}
		return null;
	}

	/**
	 * A work's form. GET shows it; POST with action=submit passes it on (the user's step is done,
	 * the next handler of its steps gets it, or it is finished), action=favorite keeps it in the
	 * user's favourites. workid empty or -1 shows a new form; its POST starts a work of flowid.
	 */
	private Object work(OaServer.Req r, String workId, String kind, String flowId) {
		boolean post = "POST".equals(r.method);
		JsonObject w = workId.isEmpty() || workId.equals("-1") ? null : store.find("works", "workid", workId);
		if (w == null && !workId.isEmpty() && !workId.equals("-1")) return page("", "<p>没有这个文件</p>");
		if (w == null) {
			if (!post) {
				return page("新建", "<form method='post'><input name='title'/><textarea name='content'></textarea>"
						+ "<input type='hidden' name='action' value='submit'/><input type='submit' value='提交'/></form>");
			}
			if (r.p("title").trim().isEmpty()) return page("新建", "<p class='error'>标题不能为空</p>");
			JsonObject flow = flowDef(kind, flowId);
			w = new JsonObject();
			w.addProperty("kind", kind);
			w.addProperty("flowid", flowId);
			w.addProperty("flowname", flow == null ? "" : flow.has("flowname") ? s(flow, "flowname") : s(flow, "name"));
			w.addProperty("title", r.p("title"));
			w.addProperty("content", r.p("content"));
			w.addProperty("creater", r.uid());
			w.addProperty("createtm", OaStore.now());
			w.add("steps", flow != null && flow.has("handlers") ? flow.getAsJsonArray("handlers").deepCopy() : new JsonArray());
			w.add("todo", new JsonArray());
			w.add("done", new JsonArray());
			w.addProperty("status", "running");
			store.insert("works", "workid", w);
			DocApi.add(w, "done", r.uid());
			next(w, r);
			return show(w, r);
		}
		if (post && "favorite".equals(r.p("action"))) {
			DocApi.add(w, "favorite", r.uid());
		} else if (post && "submit".equals(r.p("action"))) {
			if (!DocApi.contains(w, "todo", r.uid())) return page(s(w, "title"), "<p class='error'>您不是当前办理人</p>");
			DocApi.remove(w, "todo", r.uid());
			DocApi.add(w, "done", r.uid());
			if (!r.p("opinion").trim().isEmpty()) {
				JsonObject op = new JsonObject();
				op.addProperty("userid", r.uid());
				op.addProperty("username", s(r.user, "username"));
				op.addProperty("opinion", r.p("opinion"));
				op.addProperty("time", OaStore.now());
				if (!w.has("opinions")) w.add("opinions", new JsonArray());
				w.getAsJsonArray("opinions").add(op);
			}
			next(w, r);
		} else if (!DocApi.contains(w, "todo", r.uid()) && !DocApi.contains(w, "done", r.uid())
				&& !s(w, "creater").equals(r.uid())) {
			return page(s(w, "title"), "<p class='error'>没有查看权限</p>");
		}
		return show(w, r);
	}

	/** Hands the work to the first of its steps that has not done it yet, or finishes it. */
	private void next(JsonObject w, OaServer.Req r) {
		w.addProperty("workupdater", s(r.user, "username"));
		w.addProperty("workupdatetm", OaStore.now());
		if (w.getAsJsonArray("todo").size() > 0) return;
		for (JsonElement e : w.getAsJsonArray("steps")) {
			if (!DocApi.contains(w, "done", e.getAsString())) {
				DocApi.add(w, "todo", e.getAsString());
				w.addProperty("worktitle", "待" + name(e.getAsString()) + "办理");
				remind(e.getAsString(), s(r.user, "username"), "请办理: " + s(w, "title"), s(w, "kind").equals("transaction") ? "FtCommon_T"
						: s(w, "flowid").equals("105") ? "FtNewRecDoc_T" : s(w, "flowid").equals("106") ? "FtNewSendDoc_T" : "Flow_T",
						"workid", s(w, "workid"), url(w));
				return;
			}
		}
		w.addProperty("status", "finished");
		w.addProperty("state", "办毕");
		w.addProperty("worktitle", "办毕");
	}

	/** The page of a work, as a path below /mobileoa. */
	static String url(JsonObject w) {
		if (s(w, "kind").equals("transaction")) return "/CommonWork/commonapply.aspx?type=0&currentpage=1&workid=" + s(w, "workid") + "&flag=new";
		if (s(w, "kind").equals("official")) return "/Document/docapply.aspx?flowid=" + s(w, "flowid") + "&type=0&workid=" + s(w, "workid") + "&curpage=1";
		return "/workflow/flowApply.aspx?flowId=" + s(w, "flowid") + "&type=0&workId=" + s(w, "workid") + "&curpage=1&showCPB=1&showHis=false";
	}

	private JsonObject flowDef(String kind, String flowId) {
		if (kind.equals("transaction")) {
			JsonObject f = store.find("subflows", "id", flowId);
			return f != null ? f : store.table("subflows").isEmpty() ? null : store.table("subflows").get(0);
		}
		if (kind.equals("flow")) return store.find("flowTree", "id", flowId);
		return store.find("flowMenus", "flowid", flowId);
	}

	private String name(String userid) {
		JsonObject u = store.find("users", "userid", userid);
		return u == null ? userid : s(u, "username");
	}

	private Object show(JsonObject w, OaServer.Req r) {
		StringBuilder sb = new StringBuilder();
		sb.append("<p>").append(esc(s(w, "flowname"))).append(" ").append(esc(s(w, "workid"))).append("</p>");
		sb.append("<p>拟稿人: ").append(esc(name(s(w, "creater")))).append(" ").append(esc(s(w, "createtm"))).append("</p>");
		sb.append("<p>当前步骤: ").append(esc(s(w, "worktitle"))).append("</p>");
		sb.append("<div>").append(esc(s(w, "content"))).append("</div>");
		if (w.has("opinions")) {
			for (JsonElement e : w.getAsJsonArray("opinions")) {
				JsonObject op = e.getAsJsonObject();
				sb.append("<p>").append(esc(s(op, "username"))).append(": ").append(esc(s(op, "opinion"))).append("</p>");
			}
		}
		for (JsonObject f : store.where("files", "workid", s(w, "workid"))) {
			sb.append("<p><a href='../DownloadEx.aspx?downloadtype=doc&id=").append(s(f, "id"))
					.append("&filename=").append(URLEncoder.encode(s(f, "filename"), StandardCharsets.UTF_8)).append("'>")
					.append(esc(s(f, "filename"))).append("</a></p>");
		}
		// a document that needs annotation: the page's button opens the app's annotation (its page bridge "android")
		JsonObject doc = store.find("docs", "workId", s(w, "workid"));
		if (doc != null && s(doc, "needPizhu").equals("true")) {
			sb.append("<input type='button' value='批注' onclick=\"android.docwrite('").append(esc(s(w, "workid"))).append("')\"/>");
		}
		if (DocApi.contains(w, "todo", r.uid())) {
			sb.append("<form method='post'><textarea name='opinion'></textarea><input type='hidden' name='action' value='submit'/>")
					.append("<input type='submit' value='提交'/></form>");
		}
		return page(s(w, "title"), sb.toString());
	}

	/** GET: the form (mailId of a draft fills it); POST to=userids,title,body: sends it (or keeps a draft when draft=1). */
	private Object sendMail(OaServer.Req r) {
		if (!"POST".equals(r.method)) {
			JsonObject d = mailOf(r);
			return page("写邮件", "<form method='post'><input name='to' value='" + esc(d == null ? "" : s(d, "mailsendto")) + "'/>"
					+ "<input name='title' value='" + esc(d == null ? "" : s(d, "title")) + "'/><textarea name='body'>"
					+ esc(d == null ? "" : s(d, "body")) + "</textarea><input type='submit' value='发送'/></form>");
		}
		boolean draft = "1".equals(r.p("draft"));
		StringBuilder names = new StringBuilder();
		for (String to : r.p("to").split(",")) {
			if (to.trim().isEmpty()) continue;
			if (store.find("users", "userid", to.trim()) == null) return page("写邮件", "<p class='error'>收件人不存在: " + esc(to) + "</p>");
			if (names.length() > 0) names.append(",");
			names.append(name(to.trim()));
		}
		if (!draft && names.length() == 0) return page("写邮件", "<p class='error'>请填写收件人</p>");
		int mailId = store.nextId("mailbox", "mailid");
		JsonObject old = mailOf(r);
		if (old != null) store.table("mailbox").remove(old);
		if (draft) {
			box(r, mailId, "DraftBox", names.toString(), r.uid(), true);
		} else {
			box(r, mailId, "SendBox", names.toString(), r.uid(), true);
			for (String to : r.p("to").split(",")) {
				if (!to.trim().isEmpty()) box(r, mailId, "InBox", names.toString(), to.trim(), false);
			}
		}
		return page("写邮件", "<p>" + (draft ? "已保存" : "已发送") + "</p>");
	}

	private void box(OaServer.Req r, int mailId, String folder, String toNames, String owner, boolean read) {
		JsonObject m = new JsonObject();
		m.addProperty("owner", owner);
		m.addProperty("mailid", mailId);
		m.addProperty("mailtype", folder);
		m.addProperty("title", r.p("title"));
		m.addProperty("body", r.p("body"));
		m.addProperty("mailfrom", r.uid());
		m.addProperty("mailfromname", s(r.user, "username"));
		m.addProperty("mailsendto", r.p("to"));
		m.addProperty("mailsendtoname", toNames);
		m.addProperty("sendtime", OaStore.now());
		m.addProperty("readflag", read);
		m.addProperty("priority", 0);
		m.addProperty("hasfile", false);
		m.addProperty("filesize", r.p("body").length());
		store.insert("mailbox", "relationid", m);
		if (!read) remind(owner, s(r.user, "username"), "新邮件: " + r.p("title"), "mail_T", "mailid", String.valueOf(mailId), "");
	}

	/** A reminder for the user (getRemindList) from the named creator: tablename tells the app what it is about. */
	private void remind(String userid, String from, String subject, String tablename, String keyname, String keyvalue, String url) {
		JsonObject rm = new JsonObject();
		rm.addProperty("userid", userid);
		rm.addProperty("subject", subject);
		rm.addProperty("tablename", tablename);
		rm.addProperty("keyname", keyname);
		rm.addProperty("keyvalue", keyvalue);
		rm.addProperty("fromsys", from);
		rm.addProperty("type", "1");
		rm.addProperty("url", url);
		rm.addProperty("remindtime", OaStore.now());
		rm.addProperty("mustdeal", false);
		store.insert("reminds", "id", rm);
	}

	static OaServer.Html page(String title, String body) {
		return new OaServer.Html("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
