// Stand-in for the platform's HTTP server: the profile area (own profile and photo, expertise tags, the
// hospital and department lists, the team, the account with its bank card, withdrawals and records).
package com.zenviro.stubserver;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Tables: the doctors' own rows (the seed's "doctorprofiles" add gender, biryear, protitle and
 * positions to them; the seed's "teamdoctors" are doctors rows whose teamid is their main doctor's
 * docid), "territories" (terrtitleid, docid, terrtitle), "regionhospitals" (province, city, district,
 * name), "departments" (name, parent; "" at the top), "workbackgrounds" and "socialpositions" (by
 * docid), "accounts" (docid, balance, bank, branches, cardid, cardpeople), "accountrecords" (id,
 * docid, subject, finish_time, status, cost) and "sms" (the invitations sent). Texts are stored plain;
 * the fields the app decodes on reading are sent URL-encoded, and the encoded texts it sends are decoded.
 */
public class ProfileArea implements Area {
	private static final int PAGE_SIZE = 10;
	private Core core;

	@Override
	public void register(StubServer server) {
		core = server.core();
		core.table("doctors").addAll(core.table("teamdoctors"));
		for (JsonObject extra : core.table("doctorprofiles")) {
			JsonObject doctor = core.find("doctors", "docid", Core.str(extra, "docid"));
			for (String field : extra.keySet()) {
				doctor.add(field, extra.get(field));
			}
		}
		server.route("mobiledoctorinfo.do", req -> Reply.ok(docInfo(req.doctor)));
		server.route("mobileupdatedoctor.do", this::updateDoctor);
		server.route("mobileadddoctorterritory.do", this::addTerritory);
		server.route("mobiledeldoctorterritory.do", this::deleteTerritory);
		server.openRoute("mobilehospitals.do", this::hospitals);
		server.openRoute("mobiledepartment.do", this::departments);
		server.route("mobileteamdoctorlist.do", this::teamList);
		server.route("mobiledeleteteamdoctor.do", this::deleteTeamDoctor);
		server.route("mobileaddteamdoctor.do", this::addTeamDoctor);
		server.route("mobilesendteamdoctorsms.do", this::sendSms);
		server.route("mobiledoctorallinfo.do", this::doctorAllInfo);
		server.route("mobilemyAccount.do", this::myAccount);
		server.route("mobileeditBankCount.do", this::editBankCard);
		server.route("mobiledoctorAccountWithdraw.do", this::withdraw);
		server.route("mobiledoctorAccountRecordList.do", this::records);
	}

	/** The parameter as text, decoded once more when the app sent it URL-encoded; null when absent. */
	static String text(Request req, String name) throws Exception {
		String value = req.param(name);
		return value == null ? null : URLDecoder.decode(value, "UTF-8");
	}

	/** domain.DocInfo: the working position's fields and the tags' titles URL-encoded. */
	JsonObject docInfo(JsonObject doctor) {
		JsonObject info = new JsonObject();
		info.addProperty("docid", Core.num(doctor, "docid"));
		info.addProperty("avator", Core.str(doctor, "avator"));
		info.addProperty("realname", Core.str(doctor, "realname"));
		info.addProperty("gender", Core.str(doctor, "gender"));
		info.addProperty("biryear", Core.str(doctor, "biryear"));
		info.addProperty("positions", Core.str(doctor, "positions"));
		info.addProperty("dockey", Core.num(doctor, "dockey"));
		info.add("workingPosition", workingPosition(doctor));
		info.add("territory", territories(Core.num(doctor, "docid")));
		return info;
	}

	JsonObject workingPosition(JsonObject doctor) {
		JsonObject position = new JsonObject();
		position.addProperty("hostitle", Core.enc(Core.str(doctor, "hospital")));
		position.addProperty("protitle", Core.enc(Core.str(doctor, "protitle")));
		position.addProperty("detaildepartname", Core.enc(Core.str(doctor, "detaildepartment")));
		return position;
	}

	JsonArray territories(int docid) {
		JsonArray list = new JsonArray();
		for (JsonObject t : core.select("territories", "docid", docid)) {
			JsonObject item = new JsonObject();
			item.addProperty("terrtitleid", Core.num(t, "terrtitleid"));
			item.addProperty("terrtitle", Core.enc(Core.str(t, "terrtitle")));
			list.add(item);
		}
		return list;
	}

	/**
	 * MyInfoActivity: the fields sent (realname, gender, biryear, hostitle, detaildepartment,
	 * positions, protitle), or the photo as the multipart file "uploadphoto"; answers the profile.
	 */
	Reply updateDoctor(Request req) throws Exception {
		Request.Upload photo = req.files.get("uploadphoto");
		if (photo != null) {
			req.doctor.addProperty("avator", core.saveUpload(photo));
		}
		String[][] fields = { { "realname", "realname" }, { "gender", "gender" }, { "biryear", "biryear" },
				{ "hostitle", "hospital" }, { "detaildepartment", "detaildepartment" }, { "positions", "positions" },
				{ "protitle", "protitle" } };
		for (String[] field : fields) {
			String value = text(req, field[0]);
			if (value != null && value.length() > 0) {
				req.doctor.addProperty(field[1], value);
			}
		}
		return Reply.ok(docInfo(req.doctor));
	}

	/** TerritoryActivity: terrtitle; answers the new tag. */
	Reply addTerritory(Request req) throws Exception {
		String title = text(req, "terrtitle");
		if (title == null || title.length() == 0) {
			return Reply.fail(0, "terrtitle is empty");
		}
		JsonObject t = new JsonObject();
		t.addProperty("terrtitleid", core.nextId("territories", "terrtitleid"));
		t.addProperty("docid", req.docid());
		t.addProperty("terrtitle", title);
		core.table("territories").add(t);
		JsonObject success = new JsonObject();
		success.addProperty("terrtitle", Core.enc(title));
		success.addProperty("terrtitleid", Core.num(t, "terrtitleid"));
		return Reply.ok(success);
	}

	/** TerritoryActivity: id (terrtitleid) of one of the doctor's own tags. */
	Reply deleteTerritory(Request req) {
		for (JsonObject t : core.select("territories", "terrtitleid", req.param("id", ""))) {
			if (Core.num(t, "docid") == req.docid()) {
				core.table("territories").remove(t);
				return Reply.ok("ok");
			}
		}
		return Reply.fail(0, "no such territory");
	}

	/**
	 * The hospital directory, one level per call: nothing -> the provinces under "region"; province ->
	 * its cities; city (parm = province) -> its districts; district (parm = city) -> its hospitals, each
	 * under "parameters". Names arrive plain or URL-encoded and are sent URL-encoded.
	 */
	Reply hospitals(Request req) throws Exception {
		String[] level = req.param("district") != null ? new String[] { "city", "district", "name" }
				: req.param("city") != null ? new String[] { "province", "city", "district" }
				: req.param("province") != null ? new String[] { null, "province", "city" }
				: new String[] { null, null, "province" };
		Set<String> names = new LinkedHashSet<String>();
		for (JsonObject h : core.table("regionhospitals")) {
			if ((level[0] == null || Core.str(h, level[0]).equals(text(req, "parm")))
					&& (level[1] == null || Core.str(h, level[1]).equals(text(req, level[1])))) {
				names.add(Core.enc(Core.str(h, level[2])));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.add(level[1] == null ? "region" : "parameters", Reply.GSON.toJsonTree(names));
		return Reply.json(o);
	}

	/**
	 * SelectDepartment*Activity: nothing -> success.department, the top departments; department ->
	 * success.detaildepartment, its sub-departments, or the department alone when it has none.
	 */
	Reply departments(Request req) throws Exception {
		String parent = text(req, "department");
		List<String> names = new ArrayList<String>();
		for (JsonObject d : core.select("departments", "parent", parent == null ? "" : parent)) {
			names.add(Core.enc(Core.str(d, "name")));
		}
		if (parent != null && names.isEmpty()) {
			names.add(Core.enc(parent));
		}
		JsonObject success = new JsonObject();
		success.add(parent == null ? "department" : "detaildepartment", Reply.GSON.toJsonTree(names));
		return Reply.ok(success);
	}

	/** MyTeamActivity: the doctors of the main doctor's team. */
	Reply teamList(Request req) {
		JsonArray list = new JsonArray();
		for (JsonObject doctor : core.select("doctors", "teamid", req.docid())) {
			list.add(docInfo(doctor));
		}
		return Reply.ok(list);
	}

	/** MyTeamActivity: tid, a doctor of the team, leaves it. */
	Reply deleteTeamDoctor(Request req) {
		for (JsonObject doctor : core.select("doctors", "docid", req.param("tid", ""))) {
			if (Core.num(doctor, "teamid") == req.docid()) {
				doctor.remove("teamid");
				return Reply.ok("ok");
			}
		}
		return Reply.fail(0, "not in the team");
	}

	/**
	 * MyTeamAddActivity: teamName, tel, userName, pass; a doctor login in the team, a team doctor
	 * (dockey 0). A phone or user name already taken is refused.
	 */
	Reply addTeamDoctor(Request req) throws Exception {
		String tel = text(req, "tel"), userName = text(req, "userName"), pass = text(req, "pass"), name = text(req, "teamName");
		if (tel == null || userName == null || pass == null || name == null || tel.isEmpty() || userName.isEmpty() || pass.isEmpty()) {
			return Reply.fail(0, "parameter missing");
		}
		if (core.find("doctors", "cellphone", tel) != null) {
			return Reply.fail(0, "Cellphone has been registered!");
		}
		if (core.find("doctors", "loginname", userName) != null) {
			return Reply.fail(0, "User name has been registered!");
		}
		JsonObject doctor = new JsonObject();
		doctor.addProperty("docid", core.nextId("doctors", "docid"));
		doctor.addProperty("loginname", userName);
		doctor.addProperty("password", pass);
		doctor.addProperty("realname", name);
		doctor.addProperty("cellphone", tel);
		doctor.addProperty("dockey", "0");
		doctor.addProperty("teamid", req.docid());
		core.table("doctors").add(doctor);
		JsonObject success = new JsonObject();
		success.addProperty("docid", Core.num(doctor, "docid"));
		return Reply.ok(success);
	}

	/** MyTeamAddActivity: cellphone, messagecontent; the text message is kept in "sms". */
	Reply sendSms(Request req) throws Exception {
		String phone = req.param("cellphone", ""), content = text(req, "messagecontent");
		if (phone.isEmpty() || content == null || content.isEmpty()) {
			return Reply.fail(0, "cellphone or messagecontent missing");
		}
		JsonObject sms = new JsonObject();
		sms.addProperty("docid", req.docid());
		sms.addProperty("cellphone", phone);
		sms.addProperty("content", content);
		sms.addProperty("time", Core.now());
		core.table("sms").add(sms);
		return Reply.ok("ok");
	}

	/** MyTeamDocInfoActivity: team (a docid); domain.DocIntroduce with its texts URL-encoded. */
	Reply doctorAllInfo(Request req) {
		JsonObject doctor = core.find("doctors", "docid", req.param("team", ""));
		if (doctor == null) {
			return Reply.fail(0, "no such doctor");
		}
		JsonObject info = new JsonObject();
		info.add("workingPosition", workingPosition(doctor));
		info.add("workbackground", encoded("workbackgrounds", Core.num(doctor, "docid")));
		info.add("socialPositions", encoded("socialpositions", Core.num(doctor, "docid")));
		info.add("territory", territories(Core.num(doctor, "docid")));
		return Reply.ok(info);
	}

	/** The doctor's rows of the table without docid, every field URL-encoded. */
	JsonArray encoded(String table, int docid) {
		JsonArray list = new JsonArray();
		for (JsonObject row : core.select(table, "docid", docid)) {
			JsonObject item = new JsonObject();
			for (String field : row.keySet()) {
				if (!field.equals("docid")) {
					item.addProperty(field, Core.enc(Core.str(row, field)));
				}
			}
			list.add(item);
		}
		return list;
	}

	/** The doctor's account row, made empty (balance 0, no card) on first use. */
	JsonObject account(Request req) {
		JsonObject account = core.find("accounts", "docid", req.docid());
		if (account == null) {
			account = new JsonObject();
			account.addProperty("docid", req.docid());
			account.addProperty("balance", "0.00");
			core.table("accounts").add(account);
		}
		return account;
	}

	static JsonObject bankCard(JsonObject account) {
		JsonObject card = new JsonObject();
		for (String field : new String[] { "bank", "branches", "cardid", "cardpeople" }) {
			card.addProperty(field, Core.str(account, field));
		}
		return card;
	}

	/** MyAccountActivity: domain.MyAccount, the balance and the bank card (null when none). */
	Reply myAccount(Request req) {
		JsonObject account = account(req);
		JsonObject success = new JsonObject();
		success.addProperty("balance", new BigDecimal(Core.str(account, "balance")));
		success.add("bankcard", account.has("cardid") ? bankCard(account) : null);
		return Reply.ok(success);
	}

	/** AddBankCardActivity: bank, branches, cardid, cardpeople; answers domain.BankCard. */
	Reply editBankCard(Request req) throws Exception {
		JsonObject account = account(req);
		for (String field : new String[] { "bank", "branches", "cardid", "cardpeople" }) {
			String value = text(req, field);
			if (value == null || value.isEmpty()) {
				return Reply.fail(0, field + " is empty");
			}
			account.addProperty(field, value);
		}
		return Reply.ok(bankCard(account));
	}

	/**
	 * WithdrawCashActivity: amount, negative ("-500"); debits the balance, records the withdrawal (status
	 * 1: under way) and answers the new balance. No card, a non-negative amount or more than the balance
	 * is refused.
	 */
	Reply withdraw(Request req) {
		JsonObject account = account(req);
		BigDecimal amount, balance = new BigDecimal(Core.str(account, "balance"));
		try {
			amount = new BigDecimal(req.param("amount", "").trim());
		} catch (NumberFormatException e) {
			return Reply.fail(0, "amount is not a number");
		}
		if (!account.has("cardid") || amount.signum() >= 0 || balance.add(amount).signum() < 0) {
			return Reply.fail(0, "withdrawal refused");
		}
		balance = balance.add(amount);
		account.addProperty("balance", balance.toPlainString());
		JsonObject record = new JsonObject();
		record.addProperty("id", core.nextId("accountrecords", "id"));
		record.addProperty("docid", req.docid());
		record.addProperty("subject", "提现");
		record.addProperty("finish_time", Core.now());
		record.addProperty("status", 1);
		record.addProperty("cost", amount.toPlainString());
		core.table("accountrecords").add(record);
		return Reply.ok(balance.toPlainString());
	}

	/** MyAccountRecordActivity: page (from 1); domain.AccountRecord, newest first, PAGE_SIZE a page. */
	Reply records(Request req) {
		List<JsonObject> all = core.select("accountrecords", "docid", req.docid());
		all.sort((a, b) -> Core.str(b, "finish_time").compareTo(Core.str(a, "finish_time")));
		JsonArray page = new JsonArray();
		Iterator<JsonObject> it = all.listIterator(Math.min(all.size(), (Math.max(1, req.intParam("page", 1)) - 1) * PAGE_SIZE));
		while (it.hasNext() && page.size() < PAGE_SIZE) {
			JsonObject r = it.next();
			JsonObject item = new JsonObject();
			for (String field : new String[] { "id", "subject", "finish_time", "status", "cost" }) {
				item.add(field, r.get(field));
			}
			page.add(item);
		}
		return Reply.ok(page);
	}
}
