// Stand-in for the platform's HTTP server: the chat area (conversations with patients, privacy and lock
// flags, evaluations / thank-you letters).
package com.zenviro.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Messages live in the "messages" table: id, userid (the patient), docid (0 = the patient wrote it),
 * olmold (0 text, 1 picture), content (plain text), olresource (picture paths), time, readby (docids
 * it was given to) and show (0 = locked, hidden from the team). A conversation's visibility to the
 * team is the patient's "chattshow" (1 shown, 0 private). Evaluations are the "thanks" table, with
 * thanksshow "0" unreviewed, "1" approved, "2" rejected.
 */
public class ChatArea implements Area {
	/** Evaluations per page of mobilefindthankslist.do. */
	static final int PAGE_SIZE = 10;

	private Core core;

	@Override
	public void register(StubServer server) {
		core = server.core();
		server.route("mobilegetonlinetalknewmessage.do", this::newMessages);
		server.route("mobileonchatsendmessage.do", this::send);
		server.route("mobileonlinetalkoupload.do", this::upload);
		server.route("mobilegetchatsshow.do", this::chatShow);
		server.route("mobileshowchatsmessage.do", this::setShow);
		server.route("mobilefindthankslist.do", this::thanks);
		server.route("mobileupdatethanks.do", this::updateThanks);
	}

	/**
	 * ChatActivity's poll (userid): success[] as domain.SBMsg, the conversation's messages this doctor
	 * has not been given yet (not his own), oldest first; they count as given from now on.
	 */
	Reply newMessages(Request req) {
		JsonArray list = new JsonArray();
		for (JsonObject m : core.unreadMessages(req.intParam("userid", 0), req.docid())) {
			int docid = Core.num(m, "docid");
			JsonObject doctor = docid == 0 ? null : core.find("doctors", "docid", docid);
			JsonObject o = new JsonObject();
			o.addProperty("id", Core.num(m, "id"));
			o.addProperty("userid", Core.str(m, "userid"));
			o.addProperty("docid", docid == 0 ? "" : String.valueOf(docid));
			o.addProperty("docname", Core.enc(Core.str(doctor, "realname")));
			o.addProperty("docavator", Core.str(doctor, "avator"));
			o.addProperty("olsendtime", Core.str(m, "time"));
			o.addProperty("olmessage", Core.enc(Core.str(m, "content")));
			o.add("olresource", m.has("olresource") ? m.get("olresource") : new JsonArray());
			o.addProperty("olmold", Core.num(m, "olmold"));
			list.add(o);
			core.markRead(m, req.docid());
		}
		return Reply.ok(list);
	}

	/**
	 * ChatActivity's text message: messagecontent (URL-encoded), userid, statuscode. Answers messageid,
	 * time and the message in the encoded form.
	 */
	Reply send(Request req) {
		String text;
		try {
			text = URLDecoder.decode(req.param("messagecontent", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		JsonObject m = add(req, 0, text, new JsonArray());
		JsonObject o = Reply.envelope(1, "ok");
		o.addProperty("messageid", Core.num(m, "id"));
		o.addProperty("message", Core.enc(text));
		o.addProperty("time", Core.str(m, "time"));
		return Reply.json(o);
	}

	/** ChatActivity's picture: the file, userid, statuscode "picture". Answers cache {id, olresource, olmold}. */
	Reply upload(Request req) {
		Request.Upload file = req.files.get("file");
		if (file == null) {
			return Reply.fail(0, "no file");
		}
		String path = core.saveUpload(file);
		JsonArray resource = new JsonArray();
		resource.add(path);
		JsonObject m = add(req, 1, "", resource);
		JsonObject cache = new JsonObject();
		cache.addProperty("id", Core.num(m, "id"));
		cache.addProperty("olresource", path);
		cache.addProperty("olmold", 1);
		JsonObject o = Reply.envelope(1, "ok");
		o.add("cache", cache);
		return Reply.json(o);
	}

	private JsonObject add(Request req, int olmold, String content, JsonArray resource) {
		JsonObject m = new JsonObject();
		m.addProperty("id", core.nextId("messages", "id"));
		m.addProperty("userid", req.intParam("userid", 0));
		m.addProperty("docid", req.docid());
		m.addProperty("olmold", olmold);
		m.addProperty("content", content);
		m.add("olresource", resource);
		m.addProperty("time", Core.now());
		m.add("readby", new JsonArray());
		core.table("messages").add(m);
		return m;
	}

	/** ChatActivity (userid): success "1" when the conversation is shown to the team, else "0". */
	Reply chatShow(Request req) {
		JsonObject patient = core.find("patients", "userid", req.param("userid", ""));
		if (patient == null) {
			return Reply.fail(0, "no such patient");
		}
		return Reply.ok(patient.has("chattshow") ? Core.str(patient, "chattshow") : "1");
	}

	/**
	 * A whole conversation (userchatsshow = userid; addid makes it private, delid shown to the team),
	 * or one message (addid = its id locks it, delid = its id unlocks it; success is its new show flag,
	 * 0 locked, 1 not).
	 */
	Reply setShow(Request req) {
		boolean add = req.param("addid") != null;
		if (req.param("userchatsshow") != null) {
			JsonObject patient = core.find("patients", "userid", req.param("userchatsshow"));
			if (patient == null) {
				return Reply.fail(0, "no such patient");
			}
			patient.addProperty("chattshow", add ? 0 : 1);
			return Reply.ok("ok");
		}
		JsonObject m = core.find("messages", "id", add ? req.param("addid") : req.param("delid", ""));
		if (m == null) {
			return Reply.fail(0, "no such message");
		}
		m.addProperty("show", add ? 0 : 1);
		return Reply.ok(add ? 0 : 1);
	}

	/** The evaluation lists (page from 1, show 0 unreviewed / 1 reviewed): success[] as domain.JudgeMsg, newest first. */
	Reply thanks(Request req) {
		boolean reviewed = "1".equals(req.param("show"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : core.select("thanks", "docid", req.docid())) {
			if ("0".equals(Core.str(t, "thanksshow")) != reviewed) {
				rows.add(t);
			}
		}
		rows.sort((a, b) -> Core.str(b, "create_time").compareTo(Core.str(a, "create_time")));
		JsonArray list = new JsonArray();
		int page = req.intParam("page", 1);
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			list.add(rows.get(i));
		}
		return Reply.ok(list);
	}

	/** JudgeDetailActivity: id and thanksshow (1 approve, 2 reject); success "ok". */
	Reply updateThanks(Request req) {
		JsonObject t = core.find("thanks", "id", req.param("id", ""));
		if (t == null || Core.num(t, "docid") != req.docid()) {
			return Reply.fail(0, "no such evaluation");
		}
		t.addProperty("thanksshow", req.param("thanksshow", ""));
		return Reply.ok("ok");
	}
}
