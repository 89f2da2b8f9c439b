/*
 * Stands in for the office's HTTP server: official documents, transactions and flow applications
 * (doc.aspx), their flow menus, and the top news (info.aspx).
 */
package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static oaserver.OaServer.ok;
import static oaserver.OaServer.page;
import static oaserver.OaStore.matches;
import static oaserver.OaStore.s;

/**
 * Each route reads or changes the shared works, flowTree, subflows and notices tables of the
 * store; the work lists go through list, flowMatches and view, and contains, remove, add and names
 * are package-level helpers for user-id arrays held in a work.
 */
class DocApi {

	private final OaStore store;

	DocApi(OaStore store) {
		this.store = store;
	}

	void register(OaServer s) {
		String d = "moaprxy/doc.aspx?type=";
		// official documents: flowId 105 received, 106 sent
		s.route(d + "getWorkFlowListAd", true, r -> withHisPower(list(r, "official", r.p("flowId"), r.i("axType", 0))));
		// transactions: drpType is the transaction type, "" for all
		s.route(d + "getCommWordList", true, r -> withHisPower(list(r, "transaction", r.p("drpType"), r.i("axType", 0))));
		// flow applications: workType 0 to do, 1 done, 2 drafts
		s.route(d + "getWorkFlowListAllWeb", true, r -> {
			// A flowId of -1 or empty falls back to classId, and a classId of -1 drops the flow
			// filter; for example flowId=-1 with classId=12 lists flow 12 and its direct child
			// flows through flowMatches.
			String flow = r.p("flowId");
			if (flow.equals("-1") || flow.isEmpty()) flow = r.p("classId");
			if (flow.equals("-1")) flow = "";
			return list(r, "flow", flow, r.i("workType", 0));
		});
		s.route(d + "getFavoritesList", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject w : store.table("works")) {
				// The caller must appear in the work's favorite array; note the flow parameter
				// here is spelled flowid, not flowId.
				if (contains(w, "favorite", r.uid()) && flowMatches(w, r.p("flowid")) && matches(w, r.p("keyWord"), "title", "workid")) {
					out.add(view(w));
				}
			}
			return withHisPower(page(out, r.i("pageSize", 0), r.i("currentPage", 1)));
		});
		s.route(d + "getSubFlowAll", true, r -> withHisPower(ok(store.table("subflows"))));
		s.route(d + "getFlowApplyTree", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject i : store.table("flowTree")) {
				// An empty parentId answers the whole flow tree; otherwise only the direct
				// children of that node.
				if (r.p("parentId").isEmpty() || s(i, "parentid").equals(r.p("parentId"))) out.add(i);
			}
			return ok(out);
		});
		s.route("moaprxy/info.aspx?type=getTopNews", true, r -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject n : store.table("notices")) {
				// Only notices that carry a picture field count as top news.
				if (n.has("picture")) out.add(n);
			}
			return ok(out);
		});
	}

	/**
	 * Mutates and returns the same object, so the paged response gains hasHisPower=true.
	 */
	private static JsonObject withHisPower(JsonObject o) {
		o.addProperty("hasHisPower", true);
		return o;
	}

	/**
	 * The works of one kind that the user sees under axType: 0 waiting for the user, 1 handled by
	 * the user (showHis=true: all the user's works, waiting, handled or finished), 2 the user's drafts.
	 */
	private JsonObject list(OaServer.Req r, String kind, String flow, int axType) {
		boolean his = "true".equalsIgnoreCase(r.p("showHis"));
		String me = r.uid();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject w : store.table("works")) {
			if (!s(w, "kind").equals(kind) || !flowMatches(w, flow)) continue;
			if (!matches(w, r.p("keyWord"), "title", "workid", "flowname")) continue;
			String status = s(w, "status");
			boolean in;
			if (axType == 0) {
				in = status.equals("running") && contains(w, "todo", me);
			} else if (axType == 2) {
				in = status.equals("draft") && s(w, "creater").equals(me);
			} else if (his) {
				in = !status.equals("draft") && (contains(w, "todo", me) || contains(w, "done", me) || s(w, "creater").equals(me));
			} else {
				in = status.equals("running") && (contains(w, "done", me) || s(w, "creater").equals(me) && !contains(w, "todo", me));
			}
			if (in) out.add(view(w));
		}
		return page(out, r.i("pageSize", 0), r.i("currentPage", 1));
	}

	/**
	 * Matches the work's own flowid, or one level up through its flowTree row's parentid; a work
	 * two levels below the asked flow does not match.
	 */
	private boolean flowMatches(JsonObject w, String flow) {
		if (flow == null || flow.isEmpty()) return true;
		if (s(w, "flowid").equals(flow)) return true;
		JsonObject f = store.find("flowTree", "id", s(w, "flowid"));
		return f != null && s(f, "parentid").equals(flow);
	}

	/**
	 * False when the field is absent; elements are compared as strings.
	 */
	static boolean contains(JsonObject w, String field, String userid) {
		if (!w.has(field)) return false;
		for (JsonElement e : w.getAsJsonArray(field)) {
			if (e.getAsString().equals(userid)) return true;
		}
		return false;
	}

	/**
	 * Rebuilds the array without every copy of userid, and leaves an empty array when the field
	 * was absent.
	 */
	static void remove(JsonObject w, String field, String userid) {
		JsonArray a = new JsonArray();
		if (w.has(field)) for (JsonElement e : w.getAsJsonArray(field)) if (!e.getAsString().equals(userid)) a.add(e);
		w.add(field, a);
	}

	static void add(JsonObject w, String field, String userid) {
		// Keeps the array free of duplicates.
		if (contains(w, field, userid)) return;
		if (!w.has(field)) w.add(field, new JsonArray());
		w.getAsJsonArray(field).add(userid);
	}

	/** A work as the list beans (OfficialEntity, FlowApply) read it. */
	private JsonObject view(JsonObject w) {
		JsonObject v = w.deepCopy();
		v.remove("todo");
		v.remove("done");
		v.remove("favorite");
		v.remove("steps");
		v.addProperty("axapplytitle", s(w, "title"));
		// These defaults apply only when the stored work lacks its own value, using the creator's
		// name and the creation time.
		if (!w.has("workcreater")) v.addProperty("workcreater", userName(s(w, "creater")));
		if (!w.has("workcreatetm")) v.addProperty("workcreatetm", s(w, "createtm"));
		if (!w.has("workupdater")) v.addProperty("workupdater", userName(s(w, "creater")));
		if (!w.has("workupdatetm")) v.addProperty("workupdatetm", s(w, "createtm"));
		// Comma-joined display names of the users the work waits on.
		v.addProperty("dealusername", names(w, "todo"));
		v.addProperty("url", "");
		return v;
	}

	private String userName(String userid) {
		JsonObject u = store.find("users", "userid", userid);
		// An unknown user id is shown as the id itself.
		return u == null ? userid : s(u, "username");
	}

	String names(JsonObject w, String field) {
		StringBuilder sb = new StringBuilder();
		// Joins with a bare comma in array order; an absent field gives an empty string.
		if (w.has(field)) for (JsonElement e : w.getAsJsonArray(field)) {
			if (sb.length() > 0) sb.append(",");
			sb.append(userName(e.getAsString()));
		}
		return sb.toString();
	}
}
