// Stand-in for the platform's HTTP server: reservations and clinic hours (paid bookings, reservation
// requests, bookable time slots, visit addresses, clinic sessions).
package com.zenviro.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Tables: "asks" (paid bookings: id, docid, askid = the booking number the patient holds, state
 * 0 pending / 1 cancel requested / 2 refunded / 3 done / 4 expired, date, time, address, cost, name,
 * tel, desc), "reservations" (requests: confirm 0 open / 1 agreed / 2 refused), "sms" (texts sent to
 * patients), "asksets" (bookable slots), "askaddresses", "appointments" (clinic sessions). Texts are
 * kept plain; those the app sends encoded are decoded on the way in and encoded on the way out.
 */
public class ReserveArea implements Area {
	static final int PAGE_SIZE = 10;
	static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	/** LoopSettingActivity's codes: weekly repeat for 1, 3, 6, 12 months; "yb" (永不) never repeats. */
	static final String[] ROUNDS = { "om", "tm", "sm", "oy", "yb" };
	static final int[] ROUND_MONTHS = { 1, 3, 6, 12, 0 };
	private Core core;

	@Override
	public void register(StubServer server) {
		core = server.core();
		server.route("mobileAskList.do", this::askList);
		server.route("mobileAskConfirm.do", this::askConfirm);
		server.route("mobileallpatients.do", this::requests);
		server.route("mobileapprovedby.do", this::approve);
		server.route("mobileFindAskSet.do", this::findSlots);
		server.route("mobileAddAskSet.do", this::saveSlot);
		server.route("mobileDelAskSet.do", this::deleteSlot);
		server.route("mobileAskAddressList.do", this::addresses);
		server.route("mobileAskAddressUpdate.do", this::saveAddress);
		server.route("mobileAskAddressDelete.do", this::deleteAddress);
		server.route("mobilegetappointmenttime.do", this::sessions);
		server.route("mobilegetpointment.do", this::practices);
		server.route("mobileaddpointmenttime.do", this::addSession);
	}

	/** FragmentReserve: page (from 1) of the doctor's bookings, type 0 pending (state 0/1) soonest first, 1 finished latest first. */
	Reply askList(Request req) {
		boolean pending = req.intParam("type", 0) == 0;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject a : core.select("asks", "docid", req.docid())) {
			if ((Core.num(a, "state") < 2) == pending) {
				rows.add(a);
			}
		}
		rows.sort((x, y) -> (pending ? 1 : -1) * (Core.str(x, "date") + Core.str(x, "time")).compareTo(Core.str(y, "date") + Core.str(y, "time")));
		JsonArray list = new JsonArray();
		for (JsonObject a : Core.page(rows, req.intParam("page", 1), PAGE_SIZE)) {
			list.add(booking(a));
		}
		return Reply.ok(list);
	}

	/** ReserveMgDetailActivity: id and askid; a number other than the booking's is error 1004. */
	Reply askConfirm(Request req) {
		JsonObject a = own("asks", "id", req.param("id", ""), req);
		if (a == null || Core.num(a, "state") != 0) {
			return Reply.fail(0, "no pending booking");
		}
		if (!Core.str(a, "askid").equals(req.param("askid", ""))) {
			return Reply.fail(0, "1004");
		}
		a.addProperty("state", 3);
		return Reply.ok(booking(a));
	}

	private JsonObject booking(JsonObject a) {
		JsonObject b = new JsonObject();
		for (String f : new String[] { "id", "state", "date", "time", "address", "cost", "name", "tel", "desc" }) {
			b.add(f, a.get(f));
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Core.millis(Core.str(a, "date")));
		b.addProperty("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
		return b;
	}

	/** ReserveMsgActivity, FragmentReservePassed/Refused: success.data = page pageno of the requests whose confirm is type, newest first. */
	Reply requests(Request req) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : core.select("reservations", "docid", req.docid())) {
			if (Core.num(r, "confirm") == req.intParam("type", 0)) {
				rows.add(r);
			}
		}
		rows.sort((x, y) -> Core.str(y, "createtime").compareTo(Core.str(x, "createtime")));
		JsonArray data = new JsonArray();
		for (JsonObject r : Core.page(rows, req.intParam("pageno", 1), PAGE_SIZE)) {
			JsonObject patient = core.find("patients", "userid", Core.str(r, "userid"));
			JsonObject o = new JsonObject();
			for (String f : new String[] { "id", "realname", "gender", "age", "scheduledata", "requesttime", "medicaldesc", "type", "confirm" }) {
				o.add(f, r.get(f));
			}
			o.addProperty("userid", Core.str(r, "userid"));
			o.addProperty("avator", Core.str(patient, "avator"));
			o.addProperty("diagnosisresult", Core.str(patient, "diagnosisresults"));
			o.add("img", r.has("img") ? r.get("img") : new JsonArray());
			o.addProperty("agreecontext", Core.enc(text(r, req.doctor, 1)));
			o.addProperty("disagreecontext", Core.enc(text(r, req.doctor, 2)));
			data.add(o);
		}
		JsonObject success = new JsonObject();
		success.addProperty("count", rows.size());
		success.add("data", data);
		return Reply.ok(success);
	}

	/** The text the patient gets when the request is agreed (1) or refused (2). */
	private static String text(JsonObject r, JsonObject doctor, int type) {
		String when = Core.str(r, "scheduledata") + Core.str(r, "requesttime");
		return Core.str(r, "realname") + "您好，" + Core.str(doctor, "realname") + "医生"
				+ (type == 1 ? "已同意您" + when + "的预约，请按时就诊。" : "暂时无法接受您" + when + "的预约，请另约时间。");
	}

	/** ReserveInfoDetailActivity: ids (comma separated), type 1 agree / 2 refuse; sets confirm and texts the patient. */
	Reply approve(Request req) {
		int type = req.intParam("type", 0);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (String id : req.param("ids", "").split(",")) {
			JsonObject r = own("reservations", "id", id.trim(), req);
			if (r == null || (type != 1 && type != 2)) {
				return Reply.fail(0, "no such request");
			}
			rows.add(r);
		}
		for (JsonObject r : rows) {
			r.addProperty("confirm", type);
			JsonObject sms = new JsonObject();
			sms.addProperty("cellphone", Core.str(core.find("patients", "userid", Core.str(r, "userid")), "cellphone"));
			sms.addProperty("content", text(r, req.doctor, type));
			sms.addProperty("time", Core.now());
			core.table("sms").add(sms);
		}
		return Reply.ok("ok");
	}

	/** OutcallSettingActivity: the doctor's slots on date. */
	Reply findSlots(Request req) {
		JsonArray list = new JsonArray();
		for (JsonObject s : core.select("asksets", "docid", req.docid())) {
			if (Core.str(s, "date").equals(req.param("date", ""))) {
				list.add(slot(s));
			}
		}
		return Reply.ok(list);
	}

	/** OutcallSettingPostActivity: id (editing), address (encoded), total, date, time, cost; answers the slot. */
	Reply saveSlot(Request req) {
		JsonObject s;
		if (req.param("id") != null) {
			s = own("asksets", "asksetid", req.param("id"), req);
			if (s == null) {
				return Reply.fail(0, "no such slot");
			}
		} else {
			s = new JsonObject();
			s.addProperty("asksetid", core.nextId("asksets", "asksetid"));
			s.addProperty("docid", req.docid());
			s.addProperty("date", req.param("date", ""));
			s.addProperty("time", req.param("time", ""));
			core.table("asksets").add(s);
		}
		s.addProperty("address", dec(req.param("address", "")));
		s.addProperty("total", req.intParam("total", 1));
		s.addProperty("cost", req.intParam("cost", 0));
		return Reply.ok(slot(s));
	}

	private static JsonObject slot(JsonObject s) {
		JsonObject o = new JsonObject();
		o.addProperty("asksetid", Core.num(s, "asksetid"));
		o.addProperty("time", Core.str(s, "time"));
		o.addProperty("address", Core.enc(Core.str(s, "address")));
		o.addProperty("total", Core.num(s, "total"));
		o.addProperty("cost", Core.num(s, "cost"));
		return o;
	}

	Reply deleteSlot(Request req) {
		return delete("asksets", "asksetid", req);
	}

	/** OutcallSettingAddressActivity: success[] {id, content (encoded)}. */
	Reply addresses(Request req) {
		JsonArray list = new JsonArray();
		for (JsonObject a : core.select("askaddresses", "docid", req.docid())) {
			list.add(address(a));
		}
		return Reply.ok(list);
	}

	/** OutcallSettingAddNewAddressActivity: id (editing), content (encoded); answers the address. */
	Reply saveAddress(Request req) {
		String content = dec(req.param("content", "")).trim();
		if (content.length() == 0) {
			return Reply.fail(0, "content empty");
		}
		JsonObject a;
		if (req.param("id") != null) {
			a = own("askaddresses", "id", req.param("id"), req);
			if (a == null) {
				return Reply.fail(0, "no such address");
			}
		} else {
			a = new JsonObject();
			a.addProperty("id", core.nextId("askaddresses", "id"));
			a.addProperty("docid", req.docid());
			core.table("askaddresses").add(0, a);
		}
		a.addProperty("content", content);
		return Reply.ok(address(a));
	}

	private static JsonObject address(JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Core.num(a, "id"));
		o.addProperty("content", Core.enc(Core.str(a, "content")));
		return o;
	}

	Reply deleteAddress(Request req) {
		return delete("askaddresses", "id", req);
	}

	/** success = the deleted row's id. */
	private Reply delete(String table, String field, Request req) {
		JsonObject row = own(table, field, req.param("id", ""), req);
		if (row == null) {
			return Reply.fail(0, "not found");
		}
		core.table(table).remove(row);
		return Reply.ok(Core.num(row, field));
	}

	/**
	 * OutcallTimeListActivity: the sessions held on date: those set for it, and those set for the
	 * same weekday in the weeks before whose repeat period (roundTime) still covers it.
	 */
	Reply sessions(Request req) {
		String date = req.param("date", "");
		long day = Core.millis(date);
		JsonArray list = new JsonArray();
		for (JsonObject s : core.select("appointments", "docid", req.docid())) {
			long start = Core.millis(Core.str(s, "scheduledata"));
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(start);
			end.add(Calendar.MONTH, ROUND_MONTHS[Math.max(0, Arrays.asList(ROUNDS).indexOf(Core.str(s, "roundTime")))]);
			long days = Math.round((day - start) / 86400000.0);
			if (day == start || (days > 0 && days % 7 == 0 && day < end.getTimeInMillis())) {
				JsonObject o = new JsonObject();
				o.addProperty("begintime", Core.str(s, "begintime"));
				o.addProperty("endtime", Core.str(s, "endtime"));
				o.addProperty("patientlimitnum", Core.str(s, "patientnum"));
				o.addProperty("date", date);
				list.add(o);
			}
		}
		return Reply.ok(list);
	}

	/** OutcallTimeAddActivity: the doctor's practice place (his hospital and department), encoded. */
	Reply practices(Request req) {
		JsonObject o = new JsonObject();
		o.addProperty("id", req.docid());
		o.addProperty("hostitle", Core.enc(Core.str(req.doctor, "hospital")));
		o.addProperty("detaildepartname", Core.enc(Core.str(req.doctor, "detaildepartment")));
		JsonArray list = new JsonArray();
		list.add(o);
		return Reply.ok(list);
	}

	/** OutcallTimeAddActivity: stores the session; a missing time, number, date, fee or repeat code is refused. */
	Reply addSession(Request req) {
		for (String f : new String[] { "begintime", "endtime", "patientnum", "scheduledata", "fee", "roundTime" }) {
			if (req.param(f, "").length() == 0) {
				return Reply.fail(0, f + " empty");
			}
		}
		if (!Arrays.asList(ROUNDS).contains(req.param("roundTime")) || Core.millis(req.param("scheduledata")) == 0) {
			return Reply.fail(0, "bad date or roundTime");
		}
		JsonObject s = new JsonObject();
		s.addProperty("id", core.nextId("appointments", "id"));
		s.addProperty("docid", req.docid());
		for (String f : new String[] { "begintime", "endtime", "patientnum", "scheduledata", "fee", "roundTime" }) {
			s.addProperty(f, req.param(f));
		}
		for (String f : new String[] { "outpatientType", "visitsite", "departments", "remark" }) {
			s.addProperty(f, dec(req.param(f, "")));
		}
		core.table("appointments").add(s);
		return Reply.ok("ok");
	}

	// ---- helpers

	/** The doctor's row of table whose field equals value, or null. */
	private JsonObject own(String table, String field, String value, Request req) {
		for (JsonObject row : core.select(table, field, value)) {
			if (Core.num(row, "docid") == req.docid()) {
				return row;
			}
		}
		return null;
	}


	/** The plain text of a value the app sent URL-encoded. */
	private static String dec(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}
}
