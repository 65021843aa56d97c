// Stand-in for the platform's HTTP server: the medical records area (a patient's disease courses and their attachments).
package com.zenviro.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Table "records": id, userid (the patient), createtime and medicaltime as text, medicaldesc plain,
 * medicatype (0..10), img [{imageid, imageurl (a stored file's path), type: 0 picture, 1 voice
 * note, 2 video}].
 */
public class RecordsArea implements Area {
	static final int PAGE_SIZE = 10;
	/** More attachments than this on one record: error 1018, which the app shows as too many pictures. */
	static final int MAX_ATTACHMENTS = 9;

	private Core core;

	@Override
	public void register(StubServer server) {
		core = server.core();
		server.route("mobilemedicalrecordList.do", this::list);
		server.route("mobilesavemedicalrecord.do", this::save);
		server.route("mobiledeleterecord.do", this::delete);
	}

	/** PatientInfoActivity: the patient's records (userid), newest first, page by page (page from 1). */
	Reply list(Request req) {
		List<JsonObject> rows = core.select("records", "userid", req.param("userid", ""));
		rows.sort((a, b) -> {
			int c = Long.compare(Core.millis(Core.str(b, "createtime")), Core.millis(Core.str(a, "createtime")));
			return c != 0 ? c : Core.num(b, "id") - Core.num(a, "id");
		});
		int from = (Math.max(1, req.intParam("page", 1)) - 1) * PAGE_SIZE;
		JsonArray page = new JsonArray();
		for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
			page.add(answer(rows.get(i)));
		}
		return Reply.ok(page);
	}

	/**
	 * DiseaseCourseActivity: creates a record for the doctor's patient userid, or updates record
	 * strMedrecordid; recorddesc comes URL-encoded; each uploaded file (file0, file1, ...) becomes an
	 * attachment, and the attachments named in imgid ("3,5,") are removed. Answers the saved record.
	 * Errors: 1000 no description, 1001 not the doctor's patient or record, 1018 too many attachments.
	 */
	Reply save(Request req) throws UnsupportedEncodingException {
		String desc = URLDecoder.decode(req.param("recorddesc", ""), "UTF-8").trim();
		if (desc.length() == 0) {
			return Reply.fail(0, "1000");
		}
		JsonObject record;
		if (req.param("strMedrecordid") != null) {
			record = core.find("records", "id", req.param("strMedrecordid"));
			if (record == null || !isPatientOf(req, Core.str(record, "userid"))) {
				return Reply.fail(0, "1001");
			}
		} else {
			if (!isPatientOf(req, req.param("userid", ""))) {
				return Reply.fail(0, "1001");
			}
			record = new JsonObject();
			record.addProperty("id", core.nextId("records", "id"));
			record.addProperty("userid", req.intParam("userid", 0));
			record.addProperty("createtime", Core.now());
			record.add("img", new JsonArray());
		}
		JsonArray img = new JsonArray();
		List<String> removed = Arrays.asList(req.param("imgid", "").split(","));
		for (JsonElement e : record.getAsJsonArray("img")) {
			if (!removed.contains(Core.str(e.getAsJsonObject(), "imageid"))) {
				img.add(e);
			}
		}
		if (img.size() + req.files.size() > MAX_ATTACHMENTS) {
			return Reply.fail(0, "1018");
		}
		int imageid = nextImageId();
		for (Request.Upload upload : req.files.values()) {
			String path = core.saveUpload(upload);
			String p = path.toLowerCase();
			JsonObject a = new JsonObject();
			a.addProperty("imageid", imageid++);
			a.addProperty("imageurl", path);
			a.addProperty("type", p.endsWith(".mp3") || p.endsWith(".amr") ? 1 : p.endsWith(".mp4") ? 2 : 0);
			img.add(a);
		}
		record.add("img", img);
		record.addProperty("medicaltime", req.param("medicaltime", Core.now().substring(0, 10)));
		record.addProperty("medicaldesc", desc);
		record.addProperty("medicatype", req.intParam("medicaltype", 0));
		if (req.param("strMedrecordid") == null) {
			core.table("records").add(record);
		}
		return Reply.ok(answer(record));
	}

	/** DiseaseCourseActivity: deletes record recordid of one of the doctor's patients. */
	Reply delete(Request req) {
		JsonObject record = core.find("records", "id", req.param("recordid", ""));
		if (record == null || !isPatientOf(req, Core.str(record, "userid"))) {
			return Reply.fail(0, "1001");
		}
		core.table("records").remove(record);
		return Reply.ok("success");
	}

	private boolean isPatientOf(Request req, String userid) {
		for (JsonObject p : core.patientsOf(req.docid())) {
			if (Core.str(p, "userid").equals(userid)) {
				return true;
			}
		}
		return false;
	}

	private int nextImageId() {
		int max = 0;
		for (JsonObject r : core.table("records")) {
			for (JsonElement e : r.getAsJsonArray("img")) {
				max = Math.max(max, Core.num(e.getAsJsonObject(), "imageid"));
			}
		}
		return max + 1;
	}

	/** A record as domain.DiseaseCourse: createtime in ms, medicaldesc URL-encoded, img always an array. */
	private JsonObject answer(JsonObject r) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Core.num(r, "id"));
		o.addProperty("createtime", Core.millis(Core.str(r, "createtime")));
		o.addProperty("medicaltime", Core.str(r, "medicaltime"));
		o.addProperty("medicaldesc", Core.enc(Core.str(r, "medicaldesc")));
		o.addProperty("medicatype", Core.num(r, "medicatype"));
		o.add("img", r.has("img") ? r.getAsJsonArray("img").deepCopy() : new JsonArray());
		return o;
	}
}
