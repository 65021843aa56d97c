// Stand-in for the platform's HTTP server: the patients area (the doctor's patients and groups, adding,
// editing and deleting patients, new patients, group messages, follow-up records and their SMS reminders).
package com.zenviro.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Tables: "groups" (gid, docid, groupname, ordernum; a doctor's groups in table order are his display
 * order, the first is his default group), "patients" (one row per patient of a doctor: userid, gid and
 * the patient's data), "patientaccounts" (patients registered on the patient side: userid, realname, gender,
 * birthday, idcard, cellphone), "relations" (relationid, docid, userid, time the patient was added),
 * "followups", "sms" and "messages". Texts are stored plain; the app sends some URL-encoded once more.
 */
public class PatientsArea implements Area {
	static final int NEW_PATIENTS_PAGE = 10;
	static final int FOLLOWUPS_PAGE = 10;
	private Core core;

	@Override
	public void register(StubServer server) {
		core = server.core();
		server.openRoute("mobileusergrouplist.do", this::groups);
		server.route("mobiledeletepatient.do", this::delete);
		server.route("mobilenewuserlist.do", this::newPatients);
		server.route("mobilephonenumexist.do", this::phoneExists);
		server.route("mobileaddpatient.do", this::save);
		server.route("mobileeditpatient.do", this::detail);
		server.openRoute("mobileusergroupgid.do", this::moveToGroup);
		server.route("mobileusergroupupdate.do", this::updateGroup);
		server.route("mobileuserchangegrouporder.do", this::changeOrder);
		server.route("mobilesendsmsonchat.do", this::groupMessage);
		server.route("mobilefollowown.do", this::followups);
		server.route("mobilefollowadd.do", this::addFollowup);
		server.route("mobilefollow.do", this::doctorFollowups);
		server.route("mobilefollowdetail.do", this::followupDetail);
		server.route("mobilefollowsmscontext.do", this::reminderText);
		server.route("mobilefollowsms.do", this::sendReminder);
	}

	/**
	 * FragmentPatient (with the token) and PatientGroupChangeActivity (docid, no token): success
	 * {count, data:[Group]} in the doctor's order, each with its groupusers (never null) as
	 * domain.Patient, newest first; groupname in the URL-encoded form the app keeps and decodes for
	 * display, patient texts plain (SearchActivity matches names as they are).
	 */
	Reply groups(Request req) {
		int docid = req.intParam("docid", 0);
		if (req.param("docid") == null) {
			Reply refused = core.checkToken(req);
			if (refused != null) {
				return refused;
			}
			docid = req.docid();
		}
		JsonObject doctor = core.find("doctors", "docid", docid);
		JsonArray data = new JsonArray();
		int count = 0;
		for (JsonObject group : groupsOf(docid)) {
			JsonArray users = new JsonArray();
			for (JsonObject p : core.select("patients", "gid", Core.str(group, "gid"))) {
				users.add(listRow(p));
			}
			JsonObject g = new JsonObject();
			g.addProperty("gid", Core.num(group, "gid"));
			g.addProperty("appid", Core.num(doctor, "appid"));
			g.addProperty("groupname", Core.enc(Core.str(group, "groupname")));
			g.addProperty("usernum", users.size());
			g.addProperty("ordernum", Core.num(group, "ordernum"));
			g.add("groupusers", users);
			data.add(g);
			count += users.size();
		}
		JsonObject success = new JsonObject();
		success.addProperty("count", count);
		success.add("data", data);
		return Reply.ok(success);
	}

	/** FragmentPatient: userid; removes the patient from the doctor's patients ("ok"). */
	Reply delete(Request req) {
		JsonObject p = patientOf(req.docid(), req.intParam("userid", 0));
		if (p == null) {
			return Reply.fail(0, "该患者不存在");
		}
		core.table("patients").remove(p);
		core.table("relations").removeAll(relations(req.docid(), Core.num(p, "userid")));
		return Reply.ok("ok");
	}

	/**
	 * FragmentNewPatient: page (from 1). The doctor's patients by the time they were added, newest
	 * first, NEW_PATIENTS_PAGE a page, as [{time: the day in ms, data:[NewPatient]}] one entry a day.
	 */
	Reply newPatients(Request req) {
		List<JsonObject> added = new ArrayList<JsonObject>();
		for (JsonObject r : core.select("relations", "docid", req.docid())) {
			if (patientOf(req.docid(), Core.num(r, "userid")) != null) {
				added.add(r);
			}
		}
		added.sort((a, b) -> Core.str(b, "time").compareTo(Core.str(a, "time")));
		JsonArray days = new JsonArray();
		JsonObject day = null;
		for (JsonObject r : Core.page(added, req.intParam("page", 1), NEW_PATIENTS_PAGE)) {
			String date = Core.str(r, "time").substring(0, 10);
			if (day == null || !date.equals(Core.str(day, "date"))) {
				day = new JsonObject();
				day.addProperty("date", date);
				day.addProperty("time", String.valueOf(Core.millis(date)));
				day.add("data", new JsonArray());
				days.add(day);
			}
			JsonObject p = listRow(patientOf(req.docid(), Core.num(r, "userid")));
			p.addProperty("diagnosis_results", Core.str(p, "diagnosisresults"));
			p.addProperty("time", Core.str(r, "time"));
			day.getAsJsonArray("data").add(p);
		}
		return Reply.ok(days);
	}

	/**
	 * AddPatientActivity, PatientAddActivity: cellphone. success.str 1: already this doctor's patient;
	 * 0: a registered patient, success.info {realname, gender, birday, idcard, age} to link; 2: free.
	 */
	Reply phoneExists(Request req) {
		String phone = req.param("cellphone", "");
		JsonObject success = new JsonObject();
		JsonObject account = core.find("patientaccounts", "cellphone", phone);
		if (patientByPhone(req.docid(), phone) != null) {
			success.addProperty("str", 1);
		} else if (account != null) {
			JsonObject info = new JsonObject();
			info.addProperty("realname", Core.str(account, "realname"));
			info.addProperty("gender", Core.str(account, "gender"));
			info.addProperty("birday", Core.str(account, "birthday"));
			info.addProperty("idcard", Core.str(account, "idcard"));
			info.addProperty("age", String.valueOf(age(Core.str(account, "birthday"))));
			success.addProperty("str", 0);
			success.add("info", info);
		} else {
			success.addProperty("str", 2);
		}
		return Reply.ok(success);
	}

	/**
	 * AddPatientActivity, PatientAddActivity. Without userid: adds the patient with this cellphone
	 * (linking the registered account, else registering one) to group gid or the default group.
	 * With userid: updates that patient, his group when gid is sent and his area when pro is sent.
	 * success.patientid = the patient's userid.
	 */
	Reply save(Request req) {
		int docid = req.docid();
		String phone = req.param("cellphone", "");
		JsonObject p;
		if (req.param("userid") != null) {
			p = patientOf(docid, req.intParam("userid", 0));
			if (p == null) {
				return Reply.fail(0, "该患者不存在");
			}
		} else {
			if (patientByPhone(docid, phone) != null) {
				return Reply.fail(0, "该账户已存在，不允许重复添加！");
			}
			JsonObject account = core.find("patientaccounts", "cellphone", phone);
			if (account == null) {
				account = new JsonObject();
				account.addProperty("userid", Math.max(core.nextId("patientaccounts", "userid"), core.nextId("patients", "userid")));
				account.addProperty("realname", dec(req.param("realname", "")));
				account.addProperty("gender", req.intParam("gender", 0));
				account.addProperty("birthday", req.param("birtday", ""));
				account.addProperty("idcard", req.param("idcard", ""));
				account.addProperty("cellphone", phone);
				core.table("patientaccounts").add(account);
			}
			p = new JsonObject();
			p.addProperty("userid", Core.num(account, "userid"));
			p.addProperty("avator", Core.str(account, "avator"));
			p.addProperty("from", "医生端手机APP");
			p.addProperty("gid", Core.num(defaultGroup(docid), "gid"));
			JsonObject r = new JsonObject();
			r.addProperty("relationid", core.nextId("relations", "relationid"));
			r.addProperty("docid", docid);
			r.addProperty("userid", Core.num(account, "userid"));
			r.addProperty("time", Core.now());
			core.table("relations").add(r);
			core.table("patients").add(0, p);
		}
		if (req.param("gid") != null) {
			JsonObject group = groupOf(docid, req.intParam("gid", 0));
			if (group == null) {
				return Reply.fail(0, "分组不存在");
			}
			p.addProperty("gid", Core.num(group, "gid"));
		}
		p.addProperty("name", dec(req.param("realname", "")));
		p.addProperty("gender", req.intParam("gender", 0));
		p.addProperty("cellphone", phone);
		p.addProperty("idcard", req.param("idcard", ""));
		p.addProperty("birthday", req.param("birtday", ""));
		p.addProperty("age", age(req.param("birtday", "")));
		if (req.param("pro") != null) {
			p.addProperty("pro", dec(req.param("pro")));
			p.addProperty("city", dec(req.param("city", "")));
		}
		p.addProperty("diagnosisresults", dec(req.param("diagnosisresults", "")));
		for (String field : new String[] { "recordnumber", "bednumber", "personheight", "personweight",
				"systolicpressure", "diastolic", "blood_sugar", "diagnosistime" }) {
			p.addProperty(field, req.param(field, ""));
		}
		JsonObject success = new JsonObject();
		success.addProperty("patientid", Core.num(p, "userid"));
		return Reply.ok(success);
	}

	/** PatientInfoActivity, PatientAddActivity: userid; success = domain.PatientDetailInfo. */
	Reply detail(Request req) {
		int docid = req.docid();
		JsonObject p = patientOf(docid, req.intParam("userid", 0));
		if (p == null) {
			return Reply.fail(0, "该患者不存在");
		}
		JsonObject account = core.find("patientaccounts", "userid", Core.str(p, "userid"));
		JsonObject d = new JsonObject();
		for (String field : new String[] { "name", "cellphone", "from", "city", "pro", "diagnosisresults", "recordnumber",
				"bednumber", "diagnosistime", "avator", "personheight", "personweight", "systolicpressure", "diastolic",
				"blood_sugar" }) {
			d.addProperty(field, Core.str(p, field));
		}
		d.addProperty("userid", Core.num(p, "userid"));
		d.addProperty("realname", Core.str(p, "name"));
		d.addProperty("gender", Core.str(p, "gender"));
		d.addProperty("age", Core.str(p, "age"));
		d.addProperty("idcard", p.has("idcard") ? Core.str(p, "idcard") : Core.str(account, "idcard"));
		d.addProperty("birthday", p.has("birthday") ? Core.str(p, "birthday") : Core.str(account, "birthday"));
		d.addProperty("gid", Core.num(p, "gid"));
		d.addProperty("groupname", Core.str(groupOf(docid, Core.num(p, "gid")), "groupname"));
		d.addProperty("relationid", Core.num(relations(docid, Core.num(p, "userid")).stream().findFirst().orElse(null), "relationid"));
		return Reply.ok(d);
	}

	/** PatientGroupChangeActivity (no token): relationid, gid; moves the patient of that relation ("ok"). */
	Reply moveToGroup(Request req) {
		JsonObject r = core.find("relations", "relationid", req.intParam("relationid", 0));
		JsonObject p = r == null ? null : patientOf(Core.num(r, "docid"), Core.num(r, "userid"));
		JsonObject group = r == null ? null : groupOf(Core.num(r, "docid"), req.intParam("gid", 0));
		if (p == null || group == null) {
			return Reply.fail(0, "分组修改失败");
		}
		p.addProperty("gid", Core.num(group, "gid"));
		return Reply.ok("ok");
	}

	/**
	 * PatientGroupEditActivity: type 1 adds group groupname (success {gid, ordernum}, last in order), 2
	 * renames group gid, 3 deletes it; the default group and a group with patients stay.
	 */
	Reply updateGroup(Request req) {
		int docid = req.docid();
		int type = req.intParam("type", 0);
		String name = dec(req.param("groupname", "")).trim();
		if (type != 3 && name.length() == 0) {
			return Reply.fail(0, "分组名称不能为空");
		}
		if (type == 1) {
			int ordernum = 0;
			for (JsonObject g : groupsOf(docid)) {
				ordernum = Math.max(ordernum, Core.num(g, "ordernum"));
			}
			JsonObject g = new JsonObject();
			g.addProperty("gid", core.nextId("groups", "gid"));
			g.addProperty("docid", docid);
			g.addProperty("groupname", name);
			g.addProperty("ordernum", ordernum + 1);
			core.table("groups").add(g);
			JsonObject success = new JsonObject();
			success.addProperty("gid", Core.num(g, "gid"));
			success.addProperty("ordernum", ordernum + 1);
			return Reply.ok(success);
		}
		JsonObject group = groupOf(docid, req.intParam("gid", 0));
		if (group == null || type != 2 && type != 3) {
			return Reply.fail(0, "分组不存在");
		}
		if (type == 2) {
			group.addProperty("groupname", name);
		} else if (group == defaultGroup(docid)) {
			return Reply.fail(0, "默认分组不能删除");
		} else if (!core.select("patients", "gid", Core.str(group, "gid")).isEmpty()) {
			return Reply.fail(0, "该分组下有患者，不能删除");
		} else {
			core.table("groups").remove(group);
		}
		return Reply.ok("ok");
	}

	/**
	 * PatientGroupEditActivity: orgOrder, ultOrder. Moves the group numbered orgOrder to the place of
	 * the one numbered ultOrder (each keeps its number; the default group stays first).
	 */
	Reply changeOrder(Request req) {
		int docid = req.docid();
		JsonObject moved = null, target = null;
		for (JsonObject g : groupsOf(docid)) {
			moved = Core.num(g, "ordernum") == req.intParam("orgOrder", -1) ? g : moved;
			target = Core.num(g, "ordernum") == req.intParam("ultOrder", -1) ? g : target;
		}
		JsonObject first = defaultGroup(docid);
		if (moved == null || target == null || moved == first || target == first) {
			return Reply.fail(0, "移动失败");
		}
		List<JsonObject> table = core.table("groups");
		boolean down = table.indexOf(moved) < table.indexOf(target);
		table.remove(moved);
		table.add(table.indexOf(target) + (down ? 1 : 0), moved);
		return Reply.ok("ok");
	}

	/**
	 * SendGroupMessageActivity: messagecontent; gid = group ids, or patient ids with type 1, none for
	 * all patients; model sms / online / all. Stores an SMS to each patient's phone and/or a chat
	 * message from the doctor; success {sms, online} counts.
	 */
	Reply groupMessage(Request req) {
		int docid = req.docid();
		String content = dec(req.param("messagecontent", ""));
		String model = req.param("model", "");
		List<String> ids = Arrays.asList(req.param("gid", "").split(","));
		int sms = 0, online = 0;
		for (JsonObject p : core.patientsOf(docid)) {
			String key = "1".equals(req.param("type")) ? Core.str(p, "userid") : Core.str(p, "gid");
			if (req.param("gid") != null && !ids.contains(key)) {
				continue;
			}
			if (model.equals("sms") || model.equals("all")) {
				storeSms(docid, p, content);
				sms++;
			}
			if (model.equals("online") || model.equals("all")) {
				JsonObject m = new JsonObject();
				m.addProperty("id", core.nextId("messages", "id"));
				m.addProperty("userid", Core.num(p, "userid"));
				m.addProperty("docid", docid);
				m.addProperty("olmold", 0);
				m.addProperty("content", content);
				m.add("olresource", new JsonArray());
				m.addProperty("time", Core.now());
				m.add("readby", new JsonArray());
				core.table("messages").add(m);
				online++;
			}
		}
		JsonObject success = new JsonObject();
		success.addProperty("sms", sms);
		success.addProperty("online", online);
		return Reply.ok(success);
	}

	/** PatientFollowupActivity: userid; success[] = domain.PatientFollowup, newest first. */
	Reply followups(Request req) {
		JsonArray list = new JsonArray();
		for (JsonObject f : core.select("followups", "userid", req.intParam("userid", 0))) {
			if (Core.num(f, "docid") == req.docid()) {
				JsonObject o = new JsonObject();
				o.addProperty("id", Core.num(f, "id"));
				o.addProperty("event", Core.enc(Core.str(f, "event")));
				o.addProperty("context", Core.enc(Core.str(f, "context")));
				o.addProperty("remindertime", Core.str(f, "remindertime"));
				list.add(o);
			}
		}
		JsonArray newest = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			newest.add(list.get(i));
		}
		return Reply.ok(newest);
	}

	/** PatientFollowupAddActivity: userid, event, remindertime, context; stores the follow-up record. */
	Reply addFollowup(Request req) {
		if (patientOf(req.docid(), req.intParam("userid", 0)) == null) {
			return Reply.fail(0, "该患者不存在");
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", core.nextId("followups", "id"));
		f.addProperty("docid", req.docid());
		f.addProperty("userid", req.intParam("userid", 0));
		f.addProperty("event", dec(req.param("event", "")));
		f.addProperty("context", dec(req.param("context", "")));
		f.addProperty("remindertime", req.param("remindertime", ""));
		f.addProperty("time", Core.now());
		core.table("followups").add(f);
		return Reply.ok(Core.num(f, "id"));
	}

	/**
	 * FollowUpMsgActivity, FollowUpInfoActivity: page (from 1), param ("after", the only list the app
	 * asks for). The doctor's follow-ups, newest first, FOLLOWUPS_PAGE a page, as domain.Followup.
	 */
	Reply doctorFollowups(Request req) {
		List<JsonObject> mine = core.select("followups", "docid", req.docid());
		Collections.reverse(mine);
		JsonArray list = new JsonArray();
		for (JsonObject f : Core.page(mine, req.intParam("page", 1), FOLLOWUPS_PAGE)) {
			JsonObject p = patientOf(req.docid(), Core.num(f, "userid"));
			JsonObject o = new JsonObject();
			o.addProperty("id", Core.num(f, "id"));
			o.addProperty("followuserid", Core.num(f, "userid"));
			o.addProperty("followusername", Core.str(p, "name"));
			o.addProperty("avator", Core.str(p, "avator"));
			o.addProperty("followevent", Core.str(f, "event"));
			o.addProperty("followcontext", Core.str(f, "context"));
			o.addProperty("followremindertime", Core.str(f, "remindertime"));
			list.add(o);
		}
		return Reply.ok(list);
	}

	/** FollowUpDetailActivity: id; the doctor's follow-up as domain.FollowupDetail, texts plain. */
	Reply followupDetail(Request req) {
		JsonObject f = core.find("followups", "id", req.intParam("id", 0));
		if (f == null || Core.num(f, "docid") != req.docid()) {
			return Reply.fail(0, "该随访不存在");
		}
		JsonObject p = patientOf(req.docid(), Core.num(f, "userid"));
		JsonObject d = new JsonObject();
		d.addProperty("followid", Core.num(f, "id"));
		d.addProperty("userid", Core.num(f, "userid"));
		d.addProperty("realname", Core.str(p, "name"));
		d.addProperty("groupname", Core.str(groupOf(req.docid(), Core.num(p, "gid")), "groupname"));
		d.addProperty("event", Core.str(f, "event"));
		d.addProperty("context", Core.str(f, "context"));
		d.addProperty("time", Core.str(f, "remindertime"));
		d.addProperty("doctorname", Core.str(req.doctor, "realname"));
		d.addProperty("docname", Core.str(req.doctor, "realname"));
		d.addProperty("docphone", Core.str(req.doctor, "cellphone"));
		d.addProperty("hospital", Core.str(req.doctor, "hospital"));
		return Reply.ok(d);
	}

	/** FollowUpDetailActivity: event, time; the reminder SMS text, URL-encoded as the app decodes it. */
	Reply reminderText(Request req) {
		return Reply.ok(Core.enc("您好，" + Core.str(req.doctor, "realname") + "医生提醒您：请于" + req.param("time", "") + "按时"
				+ req.param("event", "") + "。"));
	}

	/** FollowUpDetailActivity: userid, context; stores an SMS to the patient's phone, success = the count sent. */
	Reply sendReminder(Request req) {
		JsonObject p = patientOf(req.docid(), req.intParam("userid", 0));
		if (p == null) {
			return Reply.fail(0, "该患者不存在");
		}
		storeSms(req.docid(), p, dec(req.param("context", "")));
		return Reply.ok(1);
	}

	// ---- helpers

	/** Keeps an SMS from the doctor to the patient's phone. */
	void storeSms(int docid, JsonObject patient, String content) {
		JsonObject s = new JsonObject();
		s.addProperty("docid", docid);
		s.addProperty("userid", Core.num(patient, "userid"));
		s.addProperty("cellphone", Core.str(patient, "cellphone"));
		s.addProperty("content", content);
		s.addProperty("time", Core.now());
		core.table("sms").add(s);
	}

	/** The doctor's groups in his display order (table order). */
	List<JsonObject> groupsOf(int docid) {
		return core.select("groups", "docid", docid);
	}

	JsonObject groupOf(int docid, int gid) {
		for (JsonObject g : groupsOf(docid)) {
			if (Core.num(g, "gid") == gid) {
				return g;
			}
		}
		return null;
	}

	/** The doctor's first group, made when he has none. */
	JsonObject defaultGroup(int docid) {
		if (groupsOf(docid).isEmpty()) {
			JsonObject g = new JsonObject();
			g.addProperty("gid", core.nextId("groups", "gid"));
			g.addProperty("docid", docid);
			g.addProperty("groupname", "我的患者");
			g.addProperty("ordernum", 1);
			core.table("groups").add(g);
		}
		return groupsOf(docid).get(0);
	}

	JsonObject patientOf(int docid, int userid) {
		for (JsonObject p : core.patientsOf(docid)) {
			if (Core.num(p, "userid") == userid) {
				return p;
			}
		}
		return null;
	}

	JsonObject patientByPhone(int docid, String phone) {
		for (JsonObject p : core.patientsOf(docid)) {
			if (Core.str(p, "cellphone").equals(phone)) {
				return p;
			}
		}
		return null;
	}

	List<JsonObject> relations(int docid, int userid) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject r : core.select("relations", "userid", userid)) {
			if (Core.num(r, "docid") == docid) {
				found.add(r);
			}
		}
		return found;
	}

	/** A patient as domain.Patient. */
	static JsonObject listRow(JsonObject p) {
		JsonObject u = new JsonObject();
		u.addProperty("userid", Core.num(p, "userid"));
		u.addProperty("id", Core.num(p, "userid"));
		for (String field : new String[] { "name", "avator", "from", "diagnosisresults" }) {
			u.addProperty(field, Core.str(p, field));
		}
		u.addProperty("age", Core.num(p, "age"));
		u.addProperty("gender", Core.num(p, "gender"));
		u.addProperty("gid", Core.num(p, "gid"));
		return u;
	}

	/** Whole years since a "yyyy-MM-dd" birthday; 0 when there is none. */
	static int age(String birthday) {
		long born = Core.millis(birthday);
		if (born == 0) {
			return 0;
		}
		Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
		b.setTimeInMillis(born);
		int years = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		return now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
	}

	/** A text the app URL-encoded before sending (StringUtils.encode), as it was typed. */
	static String dec(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}
}
