/*
 * Stands in for the office's HTTP server: the mailbox (mailbox.aspx) and the schedule
 * (sched.aspx).
 */
package oaserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static oaserver.OaServer.fail;
import static oaserver.OaServer.ok;
import static oaserver.OaServer.okMsg;
import static oaserver.OaServer.page;
import static oaserver.OaStore.matches;
import static oaserver.OaStore.s;

class MailSchedApi {

	/**
	 * Each row holds the mailtype key, the folder's display name and its folder type number; the
	 * row order is the order of the unread counts, and moveTo accepts only these keys.
	 */
	static final String[][] FOLDERS = {{"InBox", "收件箱", "1"}, {"SendBox", "发件箱", "2"}, {"DraftBox", "草稿箱", "3"}, {"GarbageBox", "垃圾箱", "4"}};

	private final OaStore store;

	MailSchedApi(OaStore store) {
		this.store = store;
	}

	void register(OaServer s) {
		String m = "moaprxy/mailbox.aspx?type=";
		s.route(m + "getMyList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject x : store.where("mailbox", "owner", r.uid())) {
				// Only the caller's rows of the asked folder, filtered by keyword over title,
				// sender and recipient names.
				if (s(x, "mailtype").equals(r.p("mailType")) && matches(x, r.p("keyWord"), "title", "mailfromname", "mailsendtoname")) {
					out.add(mail(x));
				}
			}
			// Any orderType other than "0", including an absent one, reverses the store order.
			if (!"0".equals(r.p("orderType"))) Collections.reverse(out);
			return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
		});
		s.route(m + "getMailFloderNotReadStat", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (String[] f : FOLDERS) {
				int notRead = 0;
				for (JsonObject x : store.where("mailbox", "owner", r.uid())) {
					// A mail counts as unread unless readflag is exactly "true"; the caller's rows
					// are re-read once per folder.
					if (s(x, "mailtype").equals(f[0]) && !s(x, "readflag").equals("true")) notRead++;
				}
				JsonObject o = new JsonObject();
				o.addProperty("externalid", 0);
				o.addProperty("mailtype", f[0]);
				o.addProperty("flodername", f[1]);
				o.addProperty("notread", notRead);
				o.addProperty("floadertype", Integer.parseInt(f[2]));
				out.add(o);
			}
			JsonObject o = ok(out);
			o.addProperty("hasPower", true);
			return o;
		});
		// External mail is always answered as an empty list.
		s.route(m + "getMyExternalMailList", true, r -> ok(new ArrayList<JsonObject>()));
		s.route(m + "deleteMails", true, r -> {
			// relationId is a comma-separated list; unknown ids and mails of other owners are
			// skipped, and the answer is success either way.
			for (String id : r.p("relationId").split(",")) {
				JsonObject x = store.find("mailbox", "relationid", id.trim());
				if (x != null && s(x, "owner").equals(r.uid())) store.table("mailbox").remove(x);
			}
			return okMsg("");
		});
		s.route(m + "moveTo", true, r -> {
			boolean known = false;
			// The target folder must be one of the FOLDERS keys.
			for (String[] f : FOLDERS) known |= f[0].equals(r.p("mailType"));
			if (!known) return fail("文件夹不存在");
			for (String id : r.p("relationId").split(",")) {
				JsonObject x = store.find("mailbox", "relationid", id.trim());
				if (x != null && s(x, "owner").equals(r.uid())) x.addProperty("mailtype", r.p("mailType"));
			}
			return okMsg("");
		});

		String c = "moaprxy/sched.aspx?type=";
		s.route(c + "getMyPlanByDateRange", true, r -> ok(scheds(r)));
		s.route(c + "getMyPlanByDateRangeForPage", true, r -> page(scheds(r), r.i("pageSize", 0), r.i("currentPage", 1)));
		s.route(c + "getPlan", true, r -> {
			JsonObject x = store.find("schedules", "id", r.p("id"));
			// Another user's schedule is answered the same as a missing one.
			if (x == null || !s(x, "userid").equals(r.uid())) return fail("日程不存在");
			return ok(x);
		});
		s.route(c + "saveCalendarPlan", true, this::saveSched);
	}

	/** A mailbox row as the Mail bean reads it. */
	private JsonObject mail(JsonObject x) {
		JsonObject v = x.deepCopy();
		// The owner field is stripped before the row is answered.
		v.remove("owner");
		return v;
	}

	/**
	 * The user's entries that touch [startDate, endDate] (dates as yyyy-MM-dd), with keyword, by
	 * begin time. A repeating schedule is answered as one entry per day that it repeats on.
	 */
	private List<JsonObject> scheds(OaServer.Req r) {
		String from = r.p("startDate"), to = r.p("endDate");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject x : store.where("schedules", "userid", r.uid())) {
			if (!matches(x, r.p("keyword"), "title", "description")) continue;
			// An entry with an empty circleid stands alone; a repeating one is expanded into its
			// days first.
			for (JsonObject o : s(x, "circleid").isEmpty() ? Collections.singletonList(x) : occurrences(x)) {
				String b = s(o, "begintime"), e = s(o, "endtime");
				// Times are compared as strings; appending "~" to the end date makes any time on
				// that day pass, since "~" sorts after the space and digits, while an entry passes
				// the start bound if it ends on or after startDate.
				if ((to.isEmpty() || b.compareTo(to + "~") <= 0) && (from.isEmpty() || e.compareTo(from) >= 0)) out.add(o);
			}
		}
		// Sorted by begin time as a string, which orders correctly only while every begintime has
		// the same layout.
		out.sort(Comparator.comparing(o -> s(o, "begintime")));
		return out;
	}

	/**
	 * A repeating schedule's days from its first to its last day (circlemode 0 daily, 1 weekly on
	 * selectweek's days, 0 for Sunday, 2 monthly on selectdate's day, 3 yearly on selectdate's
	 * month-day), each with the first day's times.
	 */
	private static List<JsonObject> occurrences(JsonObject x) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String begin = s(x, "begintime"), end = s(x, "endtime"), date = s(x, "selectdate");
		List<String> week = Arrays.asList(s(x, "selectweek").split(","));
		// LocalDate.parse throws on an empty or malformed circleed or circlebd.
		LocalDate last = LocalDate.parse(s(x, "circleed"));
		for (LocalDate d = LocalDate.parse(s(x, "circlebd")); !d.isAfter(last); d = d.plusDays(1)) {
			boolean on;
			switch (x.get("circlemode").getAsInt()) {
			// getValue gives Monday 1 to Sunday 7, and % 7 turns Sunday into 0 to match
			// selectweek's numbering.
			case 1: on = week.contains(String.valueOf(d.getDayOfWeek().getValue() % 7)); break;
			// selectdate "31" matches only months that have a 31st; shorter months give no entry.
			case 2: on = date.equals(String.valueOf(d.getDayOfMonth())); break;
			// Month and day are unpadded, so the fifth of March must be stored as "3-5".
			case 3: on = date.equals(d.getMonthValue() + "-" + d.getDayOfMonth()); break;
			default: on = true;
			}
			if (!on) continue;
			JsonObject o = x.deepCopy();
			// substring(10) keeps whatever follows the ten-character date, such as " 09:00", and
			// throws if begintime is shorter.
			o.addProperty("begintime", d + begin.substring(10));
			o.addProperty("endtime", d + end.substring(10));
			o.addProperty("begindate", d.toString());
			o.addProperty("enddate", d.toString());
			out.add(o);
		}
		return out;
	}

	private Object saveSched(OaServer.Req r) {
		if (r.p("title").trim().isEmpty()) return fail("标题不能为空");
		// The order check compares the two values as strings.
		if (r.p("startDate").compareTo(r.p("endDate")) > 0) return fail("开始时间不能晚于结束时间");
		String id = r.p("id");
		// An id that is empty, "0" or "-1" creates a new schedule.
		JsonObject x = id.isEmpty() || id.equals("0") || id.equals("-1") ? null : store.find("schedules", "id", id);
		if (x != null && !s(x, "userid").equals(r.uid())) return fail("日程不存在");
		if (x == null) {
			x = new JsonObject();
			x.addProperty("userid", r.uid());
			x.addProperty("username", s(r.user, "username"));
			x.addProperty("creater", r.uid());
			x.addProperty("creatername", s(r.user, "username"));
			x.addProperty("createtm", OaStore.now());
			store.insert("schedules", "id", x);
		}
		x.addProperty("plantype", r.p("planType"));
		x.addProperty("title", r.p("title"));
		x.addProperty("description", r.p("content"));
		x.addProperty("begintime", r.p("startDate"));
		x.addProperty("endtime", r.p("endDate"));
		x.addProperty("begindate", r.p("startDate").split(" ")[0]);
		x.addProperty("enddate", r.p("endDate").split(" ")[0]);
		// Each reminder flag is on for "1" or "true" and off for anything else.
		x.addProperty("onlineremind", "1".equals(r.p("onlineRemind")) || "true".equals(r.p("onlineRemind")));
		x.addProperty("smsremind", "1".equals(r.p("smsRemind")) || "true".equals(r.p("smsRemind")));
		x.addProperty("mailremind", "1".equals(r.p("mailRemind")) || "true".equals(r.p("mailRemind")));
		// A remind of "0" or empty means no reminder; otherwise its value is kept as the lead time
		// in ahead.
		x.addProperty("haveremind", !r.p("remind").isEmpty() && !r.p("remind").equals("0"));
		x.addProperty("ahead", r.p("remind"));
		// a repeating entry gets a circle id (its own id when new) and its first and last day
		boolean circle = "1".equals(r.p("circle"));
		// A non-repeating save clears circleid, so scheds treats the entry as a single one even if
		// it repeated before.
		x.addProperty("circleid", !circle ? "" : r.p("circleId").isEmpty() ? s(x, "id") : r.p("circleId"));
		x.addProperty("circlebd", circle ? r.p("startDate").split(" ")[0] : "");
		x.addProperty("circleed", circle ? r.p("endDate").split(" ")[0] : "");
		x.addProperty("circlemode", r.i("circleType", 0));
		x.addProperty("selectweek", r.p("selectWeek"));
		x.addProperty("selectdate", r.p("selectDate"));
		x.addProperty("updatetm", OaStore.now());
		x.addProperty("updater", r.uid());
		// The answer's message carries the schedule's id, new or existing.
		return okMsg(s(x, "id"));
	}
}
