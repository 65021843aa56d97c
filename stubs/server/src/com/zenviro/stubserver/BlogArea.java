// Stand-in for the platform's HTTP server: the doctors' forum (categories, posts, replies, praises,
// the forum messages) and the doctor's own videos with their praises and comments.
package com.zenviro.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Tables: forumCategories, forumPosts (id, categoryid, uid, realname, avator, top, content, time,
 * img[{url,oldname}], look, goodby[docids]), forumReplies (id, qid, pid = 0 for a reply to the post,
 * else the reply it hangs under; tid, tuid, tname for a nested reply), forumMessages (msgid, docid =
 * recipient, qid, uid, username, avator, type 1 reply / 2 praise, content, imgurl, rightcontent,
 * time, read), eduVideos (eduid, docid, content, create_time, img, img_scale, video, types, click),
 * eduPraises (eduid, userid, avator), eduComments (id, eduid, userid or docid, name, avator, content,
 * create_time). Texts the app sends URL-encoded are stored decoded and answered plain.
 */
public class BlogArea implements Area {
	static final int PAGE_SIZE = 10;
	static final int MAX_PICTURES = 9;
	static final int MAX_PICTURE_BYTES = 10 * 1024 * 1024;

	private Core core;

	@Override
	public void register(StubServer server) {
		core = server.core();
		server.route("mobilequestionsCategorylist.do", req -> Reply.ok(core.table("forumCategories")));
		server.route("mobilegetQuestionsMessage.do", this::messages);
		server.route("mobileQuestionsReadMessage.do", this::readMessage);
		server.route("mobilequestionslist.do", this::posts);
		server.route("mobilequestionsinsert.do", this::addPost);
		server.route("mobilequestionsdetail.do", this::detail);
		server.route("mobilequestionsgood.do", this::praise);
		server.route("mobilequestionsdelete.do", this::deletePost);
		server.route("mobilequestionsreplyadd.do", this::addReply);
		server.route("mobilemyquestionslist.do", this::myPosts);
		server.route("mobileedu4list.do", this::videos);
		server.route("mobileedu4insert.do", this::addVideo);
		server.route("mobileedu4del.do", this::deleteVideos);
		server.route("mobileedudetail.do", this::video);
		server.route("mobileeducommentlist.do", req -> Reply.ok(comments(req.param("eduid", ""), req.intParam("page", 1))));
		server.route("mobileeducommentdel.do", this::deleteComment);
		server.route("comment", this::addComment);
	}

	// ---- forum

	/** The doctor's unread forum messages (domain.BlogMyMsg), newest first. */
	Reply messages(Request req) {
		JsonArray list = new JsonArray();
		for (JsonObject m : core.select("forumMessages", "docid", req.docid())) {
			if (Core.num(m, "read") == 0) {
				JsonObject o = m.deepCopy();
				o.addProperty("time", Core.millis(Core.str(m, "time")));
				list.add(o);
			}
		}
		JsonArray newest = new JsonArray();
		for (int i = list.size() - 1; i >= 0; i--) {
			newest.add(list.get(i));
		}
		return Reply.ok(newest);
	}

	/** FragmentMyMessage: msgid, one of the doctor's messages, is read. */
	Reply readMessage(Request req) {
		JsonObject m = core.find("forumMessages", "msgid", req.param("msgid", ""));
		if (m == null || Core.num(m, "docid") != req.docid()) {
			return Reply.fail(0, "消息不存在");
		}
		m.addProperty("read", 1);
		return Reply.ok("ok");
	}

	/**
	 * BlogListActivity: page (10 a page) of the category's posts as domain.BlogItem, pinned tiers
	 * (top 2, 1, 0) first and newest first in each; with qtime (ms) only the posts made after it.
	 */
	Reply posts(Request req) {
		long qtime = 0;
		try {
			qtime = Long.parseLong(req.param("qtime", "0"));
		} catch (NumberFormatException e) {
			// no time: all posts
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : core.select("forumPosts", "categoryid", req.param("categoryid", ""))) {
			if (Core.millis(Core.str(p, "time")) > qtime) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparingInt((JsonObject p) -> -Core.num(p, "top")).thenComparing(NEWEST));
		JsonArray list = new JsonArray();
		for (JsonObject p : Core.page(found, req.intParam("page", 1), PAGE_SIZE)) {
			list.add(item(p, req.docid()));
		}
		return Reply.ok(list);
	}

	/**
	 * BlogPostActivity (multipart): content, top (0-2), categoryid, file0..file8 (images, 10 MB at
	 * most each). The new post's BlogItem fields at the top level with status 1, the pictures as
	 * imgarr; a refusal is status 0 with LoginController's error code.
	 */
	Reply addPost(Request req) {
		String content = decode(req.param("content", "")).trim();
		int top = req.intParam("top", -1);
		if (content.length() == 0) {
			return Reply.fail(0, "1000");
		}
		if (core.find("forumCategories", "id", req.param("categoryid", "")) == null || top < 0 || top > 2) {
			return Reply.fail(0, "1001");
		}
		if (req.files.size() > MAX_PICTURES) {
			return Reply.fail(0, "1018");
		}
		for (Request.Upload u : req.files.values()) {
			if (!isImage(u.data)) {
				return Reply.fail(0, "1021");
			}
			if (u.data.length > MAX_PICTURE_BYTES) {
				return Reply.fail(0, "1019");
			}
		}
		JsonArray img = new JsonArray();
		for (Request.Upload u : req.files.values()) {
			JsonObject i = new JsonObject();
			i.addProperty("url", core.saveUpload(u));
			i.addProperty("oldname", u.filename);
			img.add(i);
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", core.nextId("forumPosts", "id"));
		p.addProperty("categoryid", req.intParam("categoryid", 0));
		p.addProperty("uid", req.docid());
		p.addProperty("realname", Core.str(req.doctor, "realname"));
		p.addProperty("avator", Core.str(req.doctor, "avator"));
		p.addProperty("top", top);
		p.addProperty("content", content);
		p.addProperty("time", Core.now());
		p.add("img", img);
		p.addProperty("look", 0);
		p.add("goodby", new JsonArray());
		core.table("forumPosts").add(p);
		JsonObject o = item(p, req.docid());
		o.add("imgarr", o.remove("img"));
		o.addProperty("status", 1);
		return Reply.json(o);
	}

	/**
	 * BlogDetailActivity: qid, page. The post as domain.BlogDetail with page (10 a page) of its
	 * replies, each with all its nested replies; allCount counts every reply. Page 1 counts a view.
	 */
	Reply detail(Request req) {
		JsonObject p = core.find("forumPosts", "id", req.param("qid", ""));
		if (p == null) {
			return Reply.fail(0, "帖子不存在");
		}
		int page = req.intParam("page", 1);
		if (page == 1) {
			p.addProperty("look", Core.num(p, "look") + 1);
		}
		List<JsonObject> all = core.select("forumReplies", "qid", Core.num(p, "id"));
		List<JsonObject> top = new ArrayList<JsonObject>();
		for (JsonObject r : all) {
			if (Core.num(r, "pid") == 0) {
				top.add(r);
			}
		}
		JsonArray replies = new JsonArray();
		for (JsonObject r : Core.page(top, page, PAGE_SIZE)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", Core.num(r, "id"));
			o.addProperty("uid", Core.num(r, "uid"));
			o.addProperty("realname", Core.str(r, "realname"));
			o.addProperty("avator", Core.str(r, "avator"));
			o.addProperty("content", Core.str(r, "content"));
			o.addProperty("time", Core.millis(Core.str(r, "time")));
			o.addProperty("isdoctor", 1);
			o.add("img", new JsonArray());
			JsonArray hf = new JsonArray();
			for (JsonObject h : all) {
				if (Core.num(h, "pid") == Core.num(r, "id")) {
					JsonObject n = new JsonObject();
					n.addProperty("id", Core.num(h, "id"));
					n.addProperty("uid", Core.num(h, "uid"));
					n.addProperty("name", Core.str(h, "realname"));
					n.addProperty("tuid", Core.num(h, "tuid"));
					n.addProperty("tname", Core.str(h, "tname"));
					n.addProperty("content", Core.str(h, "content"));
					n.addProperty("time", Core.millis(Core.str(h, "time")));
					n.addProperty("isDoctor", 1);
					n.addProperty("tisDoctor", 1);
					n.add("img", new JsonArray());
					hf.add(n);
				}
			}
			o.add("replyHF", hf);
			replies.add(o);
		}
		JsonObject d = new JsonObject();
		d.addProperty("id", Core.num(p, "id"));
		d.addProperty("realname", Core.str(p, "realname"));
		d.addProperty("avator", Core.str(p, "avator"));
		d.addProperty("content", Core.str(p, "content"));
		d.addProperty("time", Core.millis(Core.str(p, "time")));
		d.add("img", p.get("img"));
		d.addProperty("good", goodby(p).size());
		d.addProperty("allCount", all.size());
		d.addProperty("isgood", praised(p, req.docid()) ? "1" : "0");
		d.add("reply", replies);
		return Reply.ok(d);
	}

	/**
	 * BlogDetailActivity and the list row: qid (isReply 0, the post). One praise per doctor: status 1
	 * with success 0 when he has praised it already, else the new count, and a praise message for
	 * the author.
	 */
	Reply praise(Request req) {
		JsonObject p = core.find("forumPosts", "id", req.param("qid", ""));
		if (p == null) {
			return Reply.fail(0, "帖子不存在");
		}
		if (praised(p, req.docid())) {
			return Reply.ok(0);
		}
		goodby(p).add(req.docid());
		message(p, Core.num(p, "uid"), req.doctor, 2, "");
		return Reply.ok(goodby(p).size());
	}

	/** BlogListAdapter: qid. Only the author may delete a post: success "ok". */
	Reply deletePost(Request req) {
		JsonObject p = core.find("forumPosts", "id", req.param("qid", ""));
		if (p == null || Core.num(p, "uid") != req.docid()) {
			return Reply.fail(0, "只能删除自己的帖子");
		}
		core.table("forumPosts").remove(p);
		core.table("forumReplies").removeAll(core.select("forumReplies", "qid", Core.num(p, "id")));
		core.table("forumMessages").removeAll(core.select("forumMessages", "qid", Core.num(p, "id")));
		return Reply.ok("ok");
	}

	/**
	 * BlogCommentActivity: qid, type (0 a reply to the post, 1 a nested reply), pid (the reply it
	 * goes under) and tid (the reply or nested reply answered) for type 1, content, reply. Answers
	 * successinfo as domain.BlogComment (name = the name answered) and tells the one answered.
	 */
	Reply addReply(Request req) {
		JsonObject p = core.find("forumPosts", "id", req.param("qid", ""));
		String content = decode(req.param("content", "")).trim();
		JsonObject parent = null, target = null;
		if (req.intParam("type", 0) == 1) {
			parent = core.find("forumReplies", "id", req.param("pid", ""));
			target = core.find("forumReplies", "id", req.param("tid", ""));
			if (parent == null || target == null || Core.num(parent, "pid") != 0
					|| (target != parent && Core.num(target, "pid") != Core.num(parent, "id"))) {
				return Reply.fail(0, "回复不存在");
			}
		}
		if (p == null || content.length() == 0 || (parent != null && Core.num(parent, "qid") != Core.num(p, "id"))) {
			return Reply.fail(0, "回复失败");
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", core.nextId("forumReplies", "id"));
		r.addProperty("qid", Core.num(p, "id"));
		r.addProperty("pid", parent == null ? 0 : Core.num(parent, "id"));
		r.addProperty("uid", req.docid());
		r.addProperty("realname", Core.str(req.doctor, "realname"));
		r.addProperty("avator", Core.str(req.doctor, "avator"));
		r.addProperty("content", content);
		r.addProperty("time", Core.now());
		if (target != null) {
			r.addProperty("tid", Core.num(target, "id"));
			r.addProperty("tuid", Core.num(target, "uid"));
			r.addProperty("tname", Core.str(target, "realname"));
		}
		core.table("forumReplies").add(r);
		JsonObject answered = target == null ? p : target;
		message(p, Core.num(answered, "uid"), req.doctor, 1, content);
		JsonObject info = new JsonObject();
		info.addProperty("Replyid", Core.num(r, "id"));
		info.addProperty("ReplyUid", req.docid());
		info.addProperty("ReplyRealname", Core.str(r, "realname"));
		info.addProperty("Replyavator", Core.str(r, "avator"));
		info.addProperty("ReplyContent", content);
		info.addProperty("Replytime", Core.millis(Core.str(r, "time")));
		info.addProperty("ReplyIsDoctor", 1);
		info.addProperty("ReplyTuid", Core.num(answered, "uid"));
		info.addProperty("ReplyTisDoctor", 1);
		info.addProperty("name", Core.str(answered, "realname"));
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.add("successinfo", info);
		return Reply.json(o);
	}

	/** FragmentMyBlog: page (10 a page) of the doctor's own posts as domain.BlogMyBlog, newest first. */
	Reply myPosts(Request req) {
		List<JsonObject> mine = core.select("forumPosts", "uid", req.docid());
		mine.sort(NEWEST);
		JsonArray list = new JsonArray();
		for (JsonObject p : Core.page(mine, req.intParam("page", 1), PAGE_SIZE)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", Core.num(p, "id"));
			o.addProperty("contentshort", shortText(Core.str(p, "content")));
			o.addProperty("createtime", Core.millis(Core.str(p, "time")));
			o.add("img", p.get("img"));
			o.addProperty("look", Core.num(p, "look"));
			o.addProperty("pinglun", core.select("forumReplies", "qid", Core.num(p, "id")).size());
			o.addProperty("good", goodby(p).size());
			o.addProperty("realname", Core.str(p, "realname"));
			o.addProperty("avator", Core.str(p, "avator"));
			list.add(o);
		}
		return Reply.ok(list);
	}

	private JsonObject item(JsonObject p, int docid) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Core.num(p, "id"));
		o.addProperty("realname", Core.str(p, "realname"));
		o.addProperty("avator", Core.str(p, "avator"));
		o.addProperty("contentshort", shortText(Core.str(p, "content")));
		o.addProperty("createtime", Core.millis(Core.str(p, "time")));
		o.add("img", p.get("img"));
		o.addProperty("goodcount", goodby(p).size());
		o.addProperty("replycount", core.select("forumReplies", "qid", Core.num(p, "id")).size());
		o.addProperty("top", Core.num(p, "top"));
		o.addProperty("isgood", praised(p, docid) ? "1" : "0");
		return o;
	}

	/** A message to the doctor `to` about post p from the doctor `from`, unless he wrote to himself. */
	private void message(JsonObject p, int to, JsonObject from, int type, String content) {
		if (to == Core.num(from, "docid")) {
			return;
		}
		JsonArray img = p.getAsJsonArray("img");
		JsonObject m = new JsonObject();
		m.addProperty("msgid", core.nextId("forumMessages", "msgid"));
		m.addProperty("docid", to);
		m.addProperty("qid", Core.num(p, "id"));
		m.addProperty("uid", Core.num(from, "docid"));
		m.addProperty("username", Core.str(from, "realname"));
		m.addProperty("avator", Core.str(from, "avator"));
		m.addProperty("type", type);
		m.addProperty("content", content);
		m.addProperty("imgurl", img.size() > 0 ? Core.str(img.get(0).getAsJsonObject(), "url") : "");
		m.addProperty("rightcontent", shortText(Core.str(p, "content")));
		m.addProperty("time", Core.now());
		m.addProperty("read", 0);
		core.table("forumMessages").add(m);
	}

	private static JsonArray goodby(JsonObject p) {
		if (!p.has("goodby")) {
			p.add("goodby", new JsonArray());
		}
		return p.getAsJsonArray("goodby");
	}

	private static boolean praised(JsonObject p, int docid) {
		for (JsonElement id : goodby(p)) {
			if (id.getAsInt() == docid) {
				return true;
			}
		}
		return false;
	}

	// ---- videos

	/** MyVideoActivity: page (10 a page) of the doctor's videos as domain.Education, newest first. */
	Reply videos(Request req) {
		List<JsonObject> mine = core.select("eduVideos", "docid", req.docid());
		mine.sort(Comparator.comparingInt((JsonObject v) -> -Core.num(v, "eduid")));
		JsonArray list = new JsonArray();
		for (JsonObject v : Core.page(mine, req.intParam("page", 1), PAGE_SIZE)) {
			list.add(education(v, req));
		}
		return Reply.ok(list);
	}

	/** FFmpegRecorderActivity (multipart): content, file (the video). The new video as Education. */
	Reply addVideo(Request req) {
		Request.Upload file = req.files.get("file");
		if (file == null || file.data.length == 0) {
			return Reply.fail(0, "1000");
		}
		JsonObject v = new JsonObject();
		v.addProperty("eduid", core.nextId("eduVideos", "eduid"));
		v.addProperty("docid", req.docid());
		v.addProperty("content", decode(req.param("content", "")).trim());
		v.addProperty("create_time", Core.now());
		v.addProperty("img", "");
		v.addProperty("img_scale", "1.0");
		v.addProperty("video", core.saveUpload(file));
		v.addProperty("types", 4);
		v.addProperty("click", 0);
		core.table("eduVideos").add(v);
		return Reply.ok(education(v, req));
	}

	/** MyVideoActivity: id = "eduid,eduid,...". Deletes those that are the doctor's; success lists them. */
	Reply deleteVideos(Request req) {
		List<String> deleted = new ArrayList<String>();
		for (String id : req.param("id", "").split(",")) {
			JsonObject v = core.find("eduVideos", "eduid", id.trim());
			if (v != null && Core.num(v, "docid") == req.docid()) {
				core.table("eduVideos").remove(v);
				core.table("eduPraises").removeAll(core.select("eduPraises", "eduid", id.trim()));
				core.table("eduComments").removeAll(core.select("eduComments", "eduid", id.trim()));
				deleted.add(id.trim());
			}
		}
		return Reply.ok(String.join(",", deleted));
	}

	/** FFmpegPreviewActivity: id. success {edu, educomment (page 1), edugood[{userid, avator}]}; counts a view. */
	Reply video(Request req) {
		JsonObject v = core.find("eduVideos", "eduid", req.param("id", ""));
		if (v == null) {
			return Reply.fail(0, "视频不存在");
		}
		v.addProperty("click", Core.num(v, "click") + 1);
		JsonArray good = new JsonArray();
		for (JsonObject g : core.select("eduPraises", "eduid", Core.num(v, "eduid"))) {
			JsonObject o = new JsonObject();
			o.addProperty("userid", Core.num(g, "userid"));
			o.addProperty("avator", Core.str(g, "avator"));
			good.add(o);
		}
		JsonObject s = new JsonObject();
		s.add("edu", education(v, req));
		s.add("educomment", comments(Core.str(v, "eduid"), 1));
		s.add("edugood", good);
		return Reply.ok(s);
	}

	/** FFmpegPreviewActivity: educommentid (and its content). The video's author may delete its comments. */
	Reply deleteComment(Request req) {
		JsonObject c = core.find("eduComments", "id", req.param("educommentid", ""));
		JsonObject v = c == null ? null : core.find("eduVideos", "eduid", Core.str(c, "eduid"));
		if (v == null || Core.num(v, "docid") != req.docid()) {
			return Reply.fail(0, "不能删除该评论");
		}
		core.table("eduComments").remove(c);
		return Reply.ok("ok");
	}

	/** ExpertArticleCommentActivity: eduid, content. The new comment as domain.ExpertArticleComment. */
	Reply addComment(Request req) {
		JsonObject v = core.find("eduVideos", "eduid", req.param("eduid", ""));
		String content = decode(req.param("content", "")).trim();
		if (v == null || content.length() == 0) {
			return Reply.fail(0, "评论失败");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", core.nextId("eduComments", "id"));
		c.addProperty("eduid", Core.num(v, "eduid"));
		c.addProperty("docid", req.docid());
		c.addProperty("name", Core.str(req.doctor, "realname"));
		c.addProperty("avator", Core.str(req.doctor, "avator"));
		c.addProperty("content", content);
		c.addProperty("create_time", Core.now());
		core.table("eduComments").add(c);
		return Reply.ok(comment(c));
	}

	/** Page (10 a page) of the video's comments, newest first. */
	private JsonArray comments(String eduid, int page) {
		List<JsonObject> all = core.select("eduComments", "eduid", eduid);
		all.sort(Comparator.comparingInt((JsonObject c) -> -Core.num(c, "id")));
		JsonArray list = new JsonArray();
		for (JsonObject c : Core.page(all, page, PAGE_SIZE)) {
			list.add(comment(c));
		}
		return list;
	}

	private static JsonObject comment(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", Core.num(c, "id"));
		o.addProperty("avator", Core.str(c, "avator"));
		o.addProperty("name", Core.str(c, "name"));
		o.addProperty("create_time", Core.str(c, "create_time"));
		o.addProperty("content", Core.str(c, "content"));
		return o;
	}

	private JsonObject education(JsonObject v, Request req) {
		JsonObject doctor = core.find("doctors", "docid", Core.str(v, "docid"));
		JsonObject o = new JsonObject();
		o.addProperty("eduid", Core.num(v, "eduid"));
		o.addProperty("appid", Core.num(doctor, "appid"));
		o.addProperty("author", Core.str(doctor, "realname"));
		o.addProperty("content", Core.str(v, "content"));
		o.addProperty("create_time", Core.str(v, "create_time"));
		o.addProperty("img", Core.str(v, "img"));
		o.addProperty("img_scale", Core.str(v, "img_scale"));
		o.addProperty("title", "http://" + req.host + "/" + Core.str(v, "video"));
		o.addProperty("types", Core.num(v, "types"));
		o.addProperty("goodcount", core.select("eduPraises", "eduid", Core.num(v, "eduid")).size());
		o.addProperty("commentcount", core.select("eduComments", "eduid", Core.num(v, "eduid")).size());
		o.addProperty("click", Core.num(v, "click"));
		return o;
	}

	// ---- helpers

	private static final Comparator<JsonObject> NEWEST = Comparator
			.comparingLong((JsonObject r) -> -Core.millis(Core.str(r, "time"))).thenComparingInt(r -> -Core.num(r, "id"));


	private static String shortText(String text) {
		return text.length() > 100 ? text.substring(0, 100) : text;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	/** PNG, JPEG, GIF or BMP by the file's first bytes. */
	private static boolean isImage(byte[] d) {
		String head = new String(d, 0, Math.min(4, d.length), java.nio.charset.StandardCharsets.ISO_8859_1);
		return head.startsWith("\u0089PNG") || head.startsWith("\u00FF\u00D8") || head.startsWith("GIF8") || head.startsWith("BM");
	}
}
