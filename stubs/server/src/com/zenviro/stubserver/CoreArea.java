// Stand-in for the platform's HTTP server: the start area (version file, login, logout, the main tabs' first loads).
package com.zenviro.stubserver;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CoreArea implements Area {
	private Core core;

	@Override
	public void register(StubServer server) {
		core = server.core();
		server.openRoute("doctor.xml", this::version);
		server.openRoute("mobiledoctorlogin.do", this::login);
		server.route("mobiledoctorloginout.do", this::logout);
		server.route("mobilegetnewmessageuserlist.do", this::newMessages);
	}

	/** SplashActivity: the version file; versionCode from settings (the app is versionCode 1). */
	Reply version(Request req) {
		String code = core.setting("versionCode", "1");
		String url = "http://" + req.host + "/download/SampleApp_" + code + ".apk";
		return Reply.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<version>\n"
				+ "\t<versionCode>" + code + "</versionCode>\n"
				+ "\t<desc>" + core.setting("versionDesc", "").replace("&", "&amp;").replace("<", "&lt;") + "</desc>\n"
				+ "\t<url>" + url + "</url>\n</version>\n");
	}

	/**
	 * LoginActivity / LoginController: docname (login name), password, imei. An unknown name or a wrong
	 * password: status 0 with error "user or pass error".
	 */
	Reply login(Request req) {
		JsonObject doctor = core.find("doctors", "loginname", req.param("docname", ""));
		if (doctor == null || !Core.str(doctor, "password").equals(req.param("password", ""))) {
			return Reply.fail(0, "user or pass error");
		}
		JsonObject data = new JsonObject();
		data.addProperty("docid", Core.str(doctor, "docid"));
		data.addProperty("appid", Core.str(doctor, "appid"));
		data.addProperty("docname", Core.str(doctor, "realname"));
		data.addProperty("dockey", Core.str(doctor, "dockey"));
		data.addProperty("hospital", Core.str(doctor, "hospital"));
		data.addProperty("detaildepartment", Core.str(doctor, "detaildepartment"));
		data.addProperty("avator", Core.str(doctor, "avator"));
		JsonObject success = new JsonObject();
		success.addProperty("token", core.login(doctor, req.param("imei", "")));
		success.add("data", data);
		return Reply.ok(success);
	}

	/** BasicSettingActivity: ends the session. */
	Reply logout(Request req) {
		core.logout(req.param("token"));
		return Reply.ok("ok");
	}

	/**
	 * MainActivity and FragmentMessage: the conversations with messages not yet given to this doctor
	 * (success[] as domain.ChatMessage), and the counts: chatscount (those messages), newreservationNum
	 * (reservation requests not yet answered, confirm 0), weekNum (requests made in the last 7 days),
	 * thanksNum (thank-you letters not yet reviewed, thanksshow "0"), allcount = chats + new
	 * reservations + thanks, as FragmentMessage.getMsgNum adds them up.
	 */
	Reply newMessages(Request req) {
		int docid = req.docid();
		JsonArray list = new JsonArray();
		int chats = 0;
		for (JsonObject patient : core.patientsOf(docid)) {
			List<JsonObject> unread = core.unreadMessages(Core.num(patient, "userid"), docid);
			if (unread.isEmpty()) {
				continue;
			}
			JsonObject last = unread.get(unread.size() - 1);
			JsonObject c = new JsonObject();
			c.addProperty("id", Core.num(patient, "userid"));
			c.addProperty("realname", Core.str(patient, "name"));
			c.addProperty("nickname", Core.str(patient, "nickname"));
			c.addProperty("avator", Core.str(patient, "avator"));
			c.addProperty("newTime", Core.str(last, "time"));
			if (Core.num(last, "olmold") == 0) {
				c.addProperty("newMessage", Core.str(last, "content"));
			} else {
				c.add("newMessage", last.has("olresource") ? last.get("olresource") : new JsonArray());
			}
			c.addProperty("newMsgCount", unread.size());
			c.addProperty("olmold", Core.num(last, "olmold"));
			c.addProperty("chattshow", patient.has("chattshow") ? Core.num(patient, "chattshow") : 1);
			list.add(c);
			chats += unread.size();
		}
		int newReservations = 0, week = 0, thanks = 0;
		for (JsonObject r : core.select("reservations", "docid", docid)) {
			newReservations += Core.num(r, "confirm") == 0 ? 1 : 0;
			week += System.currentTimeMillis() - Core.millis(Core.str(r, "createtime")) <= 7 * 86400000L ? 1 : 0;
		}
		for (JsonObject t : core.select("thanks", "docid", docid)) {
			thanks += "0".equals(Core.str(t, "thanksshow")) ? 1 : 0;
		}
		JsonObject o = Reply.envelope(1, list);
		o.addProperty("allcount", chats + newReservations + thanks);
		o.addProperty("chatscount", chats);
		o.addProperty("newreservationNum", newReservations);
		o.addProperty("weekNum", week);
		o.addProperty("thanksNum", thanks);
		return Reply.json(o);
	}
}
