// Stand-in for the platform's HTTP server: settings and security (password change and reset by SMS code,
// registration, feedback, the about text, crash logs).
package com.zenviro.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;
import java.util.UUID;

import com.google.gson.JsonObject;

public class SettingsArea implements Area {
	private Core core;
	private final Random random = new Random();

	@Override
	public void register(StubServer server) {
		core = server.core();
		server.route("mobilesecuritycenter.do", this::changePassword);
		server.openRoute("mobiledoctorsendsmscode.do", this::sendSmsCode);
		server.openRoute("mobiledoctorchecksmscode.do", this::checkSmsCode);
		server.openRoute("mobiledoctorfindbackpassword.do", this::resetPassword);
		server.openRoute("mobiledoctorregister.do", this::registerDoctor);
		server.route("mobilefeedback.do", this::feedback);
		server.route("mobileabout.do", this::about);
		server.openRoute("logupload", this::crashLogs);
	}

	/** UpdatePasswordActivity: password (old), newpassword, confirmpassword; errors are shown as sent. */
	Reply changePassword(Request req) {
		if (!Core.str(req.doctor, "password").equals(req.param("password", ""))) {
			return Reply.fail(0, "旧密码错误");
		}
		String next = req.param("newpassword", "");
		if (next.length() < 6 || !next.equals(req.param("confirmpassword", ""))) {
			return Reply.fail(0, "新密码无效");
		}
		req.doctor.addProperty("password", next);
		return Reply.ok("ok");
	}

	/** ResetPassWordActivity: cellphone of a doctor; keeps a new six-digit code for it (table "smscodes"). */
	Reply sendSmsCode(Request req) {
		String phone = req.param("cellphone", "");
		if (core.find("doctors", "cellphone", phone) == null) {
			return Reply.fail(0, "cellphone not exist");
		}
		core.table("smscodes").removeAll(core.select("smscodes", "cellphone", phone));
		JsonObject sms = new JsonObject();
		sms.addProperty("cellphone", phone);
		sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		core.table("smscodes").add(sms);
		return Reply.ok("ok");
	}

	/** code, cellphone: the code sent to that phone; success is a one-time access key for the reset. */
	Reply checkSmsCode(Request req) {
		JsonObject sms = core.find("smscodes", "cellphone", req.param("cellphone", ""));
		if (sms == null || !Core.str(sms, "code").equals(req.param("code", ""))) {
			return Reply.fail(0, "code error");
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		sms.addProperty("accesskey", key);
		return Reply.ok(key);
	}

	/** accesskey, newpassword, confirmpassword: sets the password of the doctor the key was issued for. */
	Reply resetPassword(Request req) {
		JsonObject sms = core.find("smscodes", "accesskey", req.param("accesskey", "-"));
		String next = req.param("newpassword", "");
		if (sms == null || next.length() < 6 || !next.equals(req.param("confirmpassword", ""))) {
			return Reply.fail(0, "reset failed");
		}
		core.find("doctors", "cellphone", Core.str(sms, "cellphone")).addProperty("password", next);
		core.table("smscodes").remove(sms);
		return Reply.ok("ok");
	}

	/** JoininActivity: realname (URL-encoded), cellphone, docname, password: a new main doctor. */
	Reply registerDoctor(Request req) {
		String name = req.param("docname", "");
		String phone = req.param("cellphone", "");
		if (name.length() == 0 || req.param("password", "").length() == 0) {
			return Reply.fail(0, "请填写完整");
		}
		if (core.find("doctors", "loginname", name) != null) {
			return Reply.fail(0, "该用户名已被注册");
		}
		if (core.find("doctors", "cellphone", phone) != null) {
			return Reply.fail(0, "该手机号码已被注册");
		}
		int docid = core.nextId("doctors", "docid");
		JsonObject doctor = new JsonObject();
		doctor.addProperty("docid", docid);
		doctor.addProperty("loginname", name);
		doctor.addProperty("password", req.param("password"));
		doctor.addProperty("realname", decode(req.param("realname", "")));
		doctor.addProperty("appid", String.valueOf(100000 + docid));
		doctor.addProperty("dockey", "1");
		doctor.addProperty("hospital", "");
		doctor.addProperty("detaildepartment", "");
		doctor.addProperty("avator", "");
		doctor.addProperty("cellphone", phone);
		core.table("doctors").add(doctor);
		return Reply.ok("ok");
	}

	/** FeedbackActivity: content and cellphone, both URL-encoded by the app; kept in table "feedback". */
	Reply feedback(Request req) {
		JsonObject f = new JsonObject();
		f.addProperty("id", core.nextId("feedback", "id"));
		f.addProperty("docid", req.docid());
		f.addProperty("content", decode(req.param("content", "")));
		f.addProperty("cellphone", decode(req.param("cellphone", "")));
		f.addProperty("time", Core.now());
		core.table("feedback").add(f);
		return Reply.ok("ok");
	}

	/** AboutZenviroActivity: the about text (settings.aboutText). */
	Reply about(Request req) {
		return Reply.ok(core.setting("aboutText", "本应用为医生提供患者管理、在线沟通、预约管理和医生交流等服务。"));
	}

	/** PostCrashService: file0..fileN, each kept as a stored file and a row of table "crashlogs". */
	Reply crashLogs(Request req) {
		for (Request.Upload file : req.files.values()) {
			JsonObject log = new JsonObject();
			log.addProperty("filename", file.filename);
			log.addProperty("path", core.saveUpload(file));
			log.addProperty("time", Core.now());
			core.table("crashlogs").add(log);
		}
		return Reply.ok("ok");
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
