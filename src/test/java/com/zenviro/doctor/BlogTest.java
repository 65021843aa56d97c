/*
 * Tests the forum screens end to end against the stub server. The helpers at the top seed posts
 * and replies straight into the server's tables, sign in, and open the category, list, detail,
 * post and comment screens through the intents each one starts. back() hands results between
 * screens that were built separately. The list helpers skip the header row the pull-to-refresh
 * lists carry, so item i is adapter position i + 1. Each job test seeds what it needs, drives the
 * screens as a user would, and checks both what the screen shows and what the server stored.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenviro.doctor.domain.BlogCategory;
import com.zenviro.doctor.domain.BlogItem;
import com.zenviro.doctor.view.AlbumActivity;
import com.zenviro.doctor.view.AtMeActivity;
import com.zenviro.doctor.view.BlogCategoryActivity;
import com.zenviro.doctor.view.BlogCommentActivity;
import com.zenviro.doctor.view.BlogDetailActivity;
import com.zenviro.doctor.view.BlogListActivity;
import com.zenviro.doctor.view.BlogPostActivity;
import com.zenviro.doctor.view.GalleryActivity;
import com.zenviro.doctor.view.PicturePreviewActivity;
import com.zenviro.stubserver.Core;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** B1-B7: the forum, run from its category screen, and the rules the jobs rest on. */
public class BlogTest extends AppTestSupport {

	// ---- platform data

	static Core core() {
		return server.core();
	}

	static JsonObject json(String format, Object... args) {
		// String.format fills the template first. Gson's parser reads it leniently, which accepts
		// the single quotes and unquoted keys the templates use.
		return JsonParser.parseString(String.format(format, args)).getAsJsonObject();
	}

	/** A post another doctor (uid 2) or this one (uid 1) made minutesAgo; its id. */
	static int post(int category, int uid, int top, String content, long minutesAgo) {
		int id = core().nextId("forumPosts", "id");
		// The time is written in the server's date format, minutesAgo before now. For example, 30
		// puts it 1,800,000 ms back, which the list shows as 30 minutes earlier.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
		// uid 1 gets the signed-in doctor's display name and any other uid gets the second
		// doctor's. img and goodby start empty, so a new post has no pictures and no praise.
		core().table("forumPosts").add(json("{id:%d,categoryid:%d,uid:%d,realname:'%s',avator:'upload/avatar/doctor02.png',top:%d,content:'%s',time:'%s',img:[],goodby:[]}",
				id, category, uid, uid == 1 ? "李明" : "王强", top, content, time));
		return id;
	}

	/** A reply to post qid (pid 0) or, under reply pid, to the reply tid; its id. */
	static int reply(int qid, int pid, int tid, int uid, String name, String content) {
		int id = core().nextId("forumReplies", "id");
		JsonObject target = core().find("forumReplies", "id", tid);
		core().table("forumReplies").add(json("{id:%d,qid:%d,pid:%d,tid:%d,tuid:%d,tname:'%s',uid:%d,realname:'%s',avator:'upload/avatar/doctor02.png',content:'%s',time:'%s'}",
				id, qid, pid, tid, Core.num(target, "uid"), Core.str(target, "realname"), uid, name, content, Core.now()));
		return id;
	}

	// ---- screens

	static void login() {
		Activity login = LoginTest.typeAndLogin("doctor01", "123456");
		// Waits for the login screen to start its next screen, then takes that intent so a later
		// next() does not find it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		nextIntent(login);
	}

	static BlogCategoryActivity categories() {
		login();
		// The category screen is launched directly once signed in, not reached through the main
		// screen.
		BlogCategoryActivity a = launch(BlogCategoryActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_category);
		// Rows appear once the categories have come back from the server.
		waitFor(() -> lv.getChildCount() > 0);
		return a;
	}

	/** The posts of a category, opened from its row, once they are shown. */
	static BlogListActivity posts(int category) {
		BlogCategoryActivity a = categories();
		ListView lv = (ListView) a.findViewById(R.id.lv_category);
		int i = 0;
		// The row is found by the category's id, not by its position, because some tests add
		// categories of their own.
		while (((BlogCategory) lv.getAdapter().getItem(i)).getId() != category) {
			i++;
		}
		lv.performItemClick(lv.getChildAt(i), i, 0);
		BlogListActivity list = next(a, BlogListActivity.class);
		// The list's loading dialog closing means the first page has arrived.
		settled();
		return list;
	}

	static BlogDetailActivity open(BlogListActivity list, int id) {
		ListView lv = list(list, R.id.ptrl_blog);
		// indexOf gives the item index; the click uses that index + 1 because of the header row,
		// and row() scrolls the row into view first.
		lv.performItemClick(row(lv, indexOf(lv, id)), indexOf(lv, id) + 1, 0);
		BlogDetailActivity detail = next(list, BlogDetailActivity.class);
		ListView rows = list(detail, R.id.ptrl_blog_detail);
		// Waits until the adapter is set and more than one row is laid out, that is, the post and
		// at least one more row.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
		return detail;
	}

	/** The request the progress dialog stands for has been answered. */
	static void settled() {
		// No dialog ever shown, or the latest one closed, both count as settled. Which request the
		// dialog stood for is not checked.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** done finishes and hands its result to the screen that started it. */
	static void back(Activity to, Activity done) {
		// Uses done's own intent as the request, plus whatever result code and data done set, as
		// onActivityResult on to.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	static View title(Activity a, int id) {
		// Looking the id up from the decor view also finds views outside the content layout, such
		// as the title buttons.
		return a.getWindow().getDecorView().findViewById(id);
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static ListView list(Activity a, int ptr) {
		// The cast assumes the pull-to-refresh wrapper at ptr holds a ListView.
		return ((PullToRefreshBase<ListView>) a.findViewById(ptr)).getRefreshableView();
	}

	static BlogItem item(ListView lv, int i) {
		// Position 0 is the header row, so item i sits at i + 1.
		return (BlogItem) lv.getAdapter().getItem(i + 1);
	}

	static int count(ListView lv) {
		// For example, 10 posts give getCount() 11 and count() 10.
		return lv.getAdapter().getCount() - 1;
	}

	static int indexOf(ListView lv, int id) {
		for (int i = 0; i < count(lv); i++) {
			if (item(lv, i).getId() == id) {
				return i;
			}
		}
		// -1 means the id is not listed, which the delete test waits for.
		return -1;
	}

	/** The row of item i (after the list's header), scrolled into view. */
	static View row(ListView lv, int i) {
		// setSelection scrolls position i + 1 to the top and idle lets layout run; the child index
		// is then the position less the first visible one. For example, item 5 with first visible
		// position 4 is child 2.
		lv.setSelection(i + 1);
		idle(100);
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	/** Pulls down at the start of the list, or up at its end. */
	static void pull(PullToRefreshBase<?> ptr, boolean down) {
		View v = ptr.getRefreshableView();
		// Scrolls the inner view 100 px at a time, at most 50 times, until it can go no further
		// that way. The gesture then starts at the list's edge, where the wrapper takes it as a
		// pull.
		for (int i = 0; i < 50 && v.canScrollVertically(down ? -1 : 1); i++) {
			if (v instanceof AbsListView) {
				((AbsListView) v).scrollListBy(down ? -100 : 100);
			} else {
				v.scrollBy(0, down ? -100 : 100);
			}
		}
		long t = SystemClock.uptimeMillis();
		// Sends a down, two moves and an up at x 50 from y 400: first a tenth of the distance,
		// then all 300 px, downward for a refresh or upward for the next page. For example,
		// pulling up goes 400 to 370 to 100.
		float d = down ? 300 : -300;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 400 + d / 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400 + d, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400 + d, 0));
	}

	static void gallery(File... files) {
		// Each row has an id counting from 1, the file's path and two fixed values. Registering
		// DeviceMedia under MediaStore's authority makes the album's media queries read these
		// rows.
		RecordsTest.DeviceMedia.pictures.clear();
		for (int i = 0; i < files.length; i++) {
			RecordsTest.DeviceMedia.pictures.add(new Object[] { i + 1, files[i].getPath(), "1", "Camera" });
		}
		Robolectric.setupContentProvider(RecordsTest.DeviceMedia.class, MediaStore.AUTHORITY);
	}

	static File file(String name, byte[] data) throws IOException {
		// The files go in the app's cache directory, so the paths given to the gallery point at
		// files the app can read.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** From the list's pencil to the post screen with text typed and the first gallery picture picked. */
	static BlogPostActivity compose(BlogListActivity list, String text) {
		list.iv_right.performClick();
		BlogPostActivity post = next(list, BlogPostActivity.class);
		((EditText) post.findViewById(R.id.et_content)).setText(text);
		// Picks cell 0 with no removal in the preview.
		pick(post, false, 0);
		return post;
	}

	/**
	 * Picks the gallery pictures of these cells in the album, removing the first one picked in the
	 * album's preview if asked; the album then closes as Android closes it.
	 */
	static void pick(BlogPostActivity post, boolean removeInPreview, int... cells) {
		post.findViewById(R.id.iv_add_pictures).performClick();
		// The album's controller is kept so the album can be paused, stopped and destroyed
		// afterwards, as leaving the screen would do.
		ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, nextIntent(post)).setup();
		AlbumActivity album = controller.get();
		GridView grid = (GridView) album.findViewById(R.id.gv_pictures);
		// Only the last cell listed is waited for, so it must be the highest.
		waitFor(() -> grid.getChildCount() > cells[cells.length - 1]);
		for (int cell : cells) {
			grid.getChildAt(cell).findViewById(R.id.tb_select).performClick();
		}
		if (removeInPreview) {
			album.findViewById(R.id.btn_pre).performClick();
			// The preview's right title button removes the picture it shows.
			next(album, PicturePreviewActivity.class).iv_right.performClick();
			idle(100);
		}
		album.findViewById(R.id.btn_ok).performClick();
		// The album's result reaches the post screen only through back(), since the two were built
		// separately.
		back(post, album);
		controller.pause().stop().destroy();
	}

	/** A fresh process: no album loaded, nothing picked. */
	@Before
	public void freshAlbum() {
		// The album keeps its buckets and picks in static fields that outlive one activity, so
		// each test clears them and cannot see an earlier test's picks.
		AlbumActivity.imageBucketList = null;
		AlbumActivity.selectedImageItemList = new ArrayList<>();
	}

	// ---- jobs

	@Test
	public void categoriesShowWithTheBellLitForUnreadMessagesAndTheBellOpensThem() {
		BlogCategoryActivity a = categories();
		assertTrue(texts(a.findViewById(R.id.lv_category)).containsAll(Arrays.asList("临床交流", "病例讨论与诊疗经验分享", "学术前沿", "医患沟通")));
		// The bell icon turns lit once the unread check returns, so the test waits for it before
		// tapping.
		waitFor(() -> shadowOf(a.iv_right.getDrawable()).getCreatedFromResId() == R.drawable.ic_patients_remind_use);
		a.iv_right.performClick();
		next(a, AtMeActivity.class);
	}

	@Test
	public void aCategoryPagesItsPostsPullsInNewerOnesAndOpensAPicture() {
		// Eleven posts in category 2 made 100 - i minutes ago, so the last one (90 minutes ago) is
		// newest and heads the list. The first page holds 10 and pulling up loads the 11th.
		for (int i = 0; i < 11; i++) {
			post(2, 2, 0, "指南解读" + i, 100 - i);
		}
		BlogListActivity list = posts(2);
		ListView lv = list(list, R.id.ptrl_blog);
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list.findViewById(R.id.ptrl_blog);
		assertEquals(10, count(lv));
		assertEquals("指南解读10", item(lv, 0).getContentshort());
		pull(ptr, false);
		waitFor(() -> count(lv) == 11);
		// A second pull up finds nothing more, which the no_data toast reports.
		pull(ptr, false);
		waitFor(() -> string(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));

		int fresh = post(2, 2, 0, "最新研究进展", 0);
		// The picture is added to the server's row after the post is made, so the pull down brings
		// the post in with it.
		core().find("forumPosts", "id", fresh).add("img", JsonParser.parseString("[{url:'upload/forum/bp_chart.png'}]"));
		pull(ptr, true);
		waitFor(() -> count(lv) == 12);
		assertEquals(fresh, item(lv, 0).getId());
		View row = row(lv, 0);
		assertTrue(texts(row).containsAll(Arrays.asList("王强", "最新研究进展", "0")));
		((ViewGroup) row.findViewById(R.id.gv_pictures)).getChildAt(0).findViewById(R.id.iv_image).performClick();
		Intent gallery = nextIntent(list);
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery gets the picture's full address: the stored relative url under the app's
		// image base.
		assertEquals(Arrays.asList("https://www.medapp.example/upload/forum/bp_chart.png"), gallery.getStringArrayListExtra("picUrls"));
	}

	@Test
	public void aPostWithLevelAndPictureIsPublishedAndShownFirst() throws IOException {
		// The only gallery picture holds a real PNG from the server's stored files, so the upload
		// passes as an image.
		gallery(file("ecg.png", core().file("upload/forum/bp_chart.png")));
		BlogListActivity list = posts(3);
		BlogPostActivity post = compose(list, "心电图提示ST段压低，请大家会诊");
		assertEquals(1, ((LinearLayout) post.findViewById(R.id.ll_pictures)).getChildCount());
		// Choosing the senior level stores top 2 on the post, as asserted below.
		post.findViewById(R.id.senior).performClick();
		title(post, R.id.tv_right).performClick();
		// The post screen finishes once the server has accepted the post, and its result then goes
		// back to the list.
		waitFor(post::isFinishing);
		back(list, post);

		ListView lv = list(list, R.id.ptrl_blog);
		BlogItem item = item(lv, 0);
		assertEquals("心电图提示ST段压低，请大家会诊", item.getContentshort());
		assertEquals(2, item.getTop());
		assertTrue(texts(row(lv, 0)).contains("李明"));
		JsonObject stored = core().find("forumPosts", "id", item.getId());
		assertEquals(3, Core.num(stored, "categoryid"));
		// The uploaded file is found on the server under the url the new post carries.
		assertNotNull(core().file(item.getImg().get(0).getUrl()));
	}

	@Test
	public void publishingNeedsTextAndTakesPicturesOnly() throws IOException {
		// A .jpg whose bytes are plain text. The text check passes after the content is typed,
		// then the upload is refused as not a picture, and the screen stays open.
		gallery(file("report.jpg", "检查报告".getBytes("UTF-8")));
		BlogListActivity list = posts(3);
		BlogPostActivity post = compose(list, "");
		title(post, R.id.tv_right).performClick();
		// Sending with no text stops at once with the input_content toast.
		assertEquals(string(R.string.input_content), ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_content)).setText("请看报告");
		title(post, R.id.tv_right).performClick();
		waitFor(() -> "您上传的不是图片,请选择图片上传!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());
	}

	@Test
	public void aPictureRemovedInThePreviewIsDroppedOnceFromTheAlbumOrThePostScreen() throws IOException {
		byte[] png = core().file("upload/forum/bp_chart.png");
		// All three pictures hold the same PNG.
		gallery(file("a.png", png), file("b.png", png), file("c.png", png));
		BlogPostActivity post = compose(posts(3), "三张图片");
		// compose picked the first picture; this adds cells 1 and 2 for three, and the one removed
		// in the preview leaves 2 on the post screen.
		pick(post, true, 1, 2);
		LinearLayout pictures = (LinearLayout) post.findViewById(R.id.ll_pictures);
		assertEquals(2, pictures.getChildCount());

		// Opening a picture from the post screen and removing it in its own preview leaves 1, so
		// each removal drops exactly one picture.
		pictures.getChildAt(0).performClick();
		PicturePreviewActivity preview = next(post, PicturePreviewActivity.class);
		preview.iv_right.performClick();
		idle(100);
		preview.findViewById(R.id.btn_ok).performClick();
		back(post, preview);
		assertEquals(1, pictures.getChildCount());
	}

	@Test
	public void aPostShowsItsRepliesWithNestedOnesAndPagesThemWhenPulledUp() {
		int qid = post(1, 2, 0, "房颤患者的抗凝方案怎么选？", 5);
		// One top-level reply with a nested answer, then 10 more top-level ones: 12 replies in
		// all, 11 of them top-level. The first page shows the post row plus 10, and pulling up
		// brings the 11th.
		int first = reply(qid, 0, 0, 3, "赵敏", "看CHA2DS2-VASc评分");
		reply(qid, first, first, 1, "李明", "同意");
		for (int i = 2; i <= 11; i++) {
			reply(qid, 0, 0, 3, "赵敏", "补充" + i);
		}
		BlogDetailActivity detail = open(posts(1), qid);
		ListView rows = list(detail, R.id.ptrl_blog_detail);
		assertTrue(texts(row(rows, 0)).containsAll(Arrays.asList("王强", "房颤患者的抗凝方案怎么选？", "赞", "评论：12")));
		// A nested reply is shown under its parent, naming who it answers.
		assertTrue(texts(row(rows, 1)).containsAll(Arrays.asList("赵敏", "看CHA2DS2-VASc评分", "李明回复赵敏：同意")));
		assertEquals(1 + 10, count(rows));
		pull((PullToRefreshBase<?>) detail.findViewById(R.id.ptrl_blog_detail), false);
		waitFor(() -> count(rows) == 1 + 11);
	}

	@Test
	public void aPostIsPraisedOnceFromItsPageAndFromItsRow() {
		int a = post(1, 2, 0, "甲状腺结节随访间隔", 3);
		int b = post(1, 2, 0, "糖尿病足换药经验", 4);
		BlogListActivity list = posts(1);
		ListView lv = list(list, R.id.ptrl_blog);
		BlogDetailActivity detail = open(list, a);
		TextView praise = (TextView) row(list(detail, R.id.ptrl_blog_detail), 0).findViewById(R.id.tv_top_praise);
		detail.findViewById(R.id.rl_praise_blog).performClick();
		// The praise count on the post row updates in place. A second tap is refused with the
		// praised_already toast.
		waitFor(() -> "赞1".equals(praise.getText().toString()));
		detail.findViewById(R.id.rl_praise_blog).performClick();
		waitFor(() -> string(R.string.praised_already).equals(ShadowToast.getTextOfLatestToast()));
		detail.onBackPressed();
		// The list row learns the new count and flag only from the result the detail hands back.
		back(list, detail);
		assertEquals(1, item(lv, indexOf(lv, a)).getGoodcount());
		assertEquals("1", item(lv, indexOf(lv, a)).getIsgood());

		View row = row(lv, indexOf(lv, b));
		row.findViewById(R.id.rl_praise).performClick();
		waitFor(() -> string(R.string.praised).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_praise)).getText().toString());
		row.findViewById(R.id.rl_praise).performClick();
		waitFor(() -> string(R.string.praised_already).equals(ShadowToast.getTextOfLatestToast()));
		for (int i = 0; i < count(lv); i++) {
			int id = item(lv, i).getId();
			// Only a and b are flagged as praised; every other listed post stays unpraised.
			assertEquals(id == a || id == b, "1".equals(item(lv, i).getIsgood()));
		}
		// The server also records a forumMessages row for b, with type 2.
		assertEquals(2, Core.num(core().find("forumMessages", "qid", b), "type"));
	}

	@Test
	public void aReplyGoesToThePostToAReplyOrToTheTappedNestedReply() {
		int qid = post(1, 2, 0, "儿童发热处理", 2);
		int first = reply(qid, 0, 0, 2, "王强", "先物理降温");
		reply(qid, first, first, 3, "赵敏", "注意补液");
		int second = reply(qid, first, first, 4, "孙丽", "体温超过38.5再用药");
		BlogDetailActivity detail = open(posts(1), qid);
		ListView rows = list(detail, R.id.ptrl_blog_detail);

		// The top reply button answers the post, with a hint naming its author. The new top-level
		// reply makes 2 top-level rows and 4 replies in all.
		detail.findViewById(R.id.rl_reply_top).performClick();
		assertEquals("回复王强：", send(detail, "同意楼主"));
		assertEquals(1 + 2, count(rows));
		assertTrue(texts(row(rows, 0)).contains("评论：4"));

		ListView nested = (ListView) row(rows, 1).findViewById(R.id.lv_reply);
		// Tapping nested position 1 answers that nested reply, so the stored reply's tid is its
		// id.
		nested.performItemClick(null, 1, 0);
		send(detail, "好的");
		assertEquals(second, Core.num(core().table("forumReplies").get(core().table("forumReplies").size() - 1), "tid"));
		assertTrue(texts(row(rows, 1)).contains("李明回复孙丽：好的"));

		// The comment icon on a top-level row answers that reply's author, and the answer appears
		// nested under it.
		row(rows, 1).findViewById(R.id.iv_comment).performClick();
		assertEquals("回复王强：", send(detail, "学习了"));
		assertTrue(texts(row(rows, 1)).contains("李明回复王强：学习了"));
	}

	/** Sends text from the comment screen the detail opened; the hint it showed. */
	static String send(BlogDetailActivity detail, String text) {
		BlogCommentActivity comment = next(detail, BlogCommentActivity.class);
		EditText ed = (EditText) comment.findViewById(R.id.ed_information);
		// The hint is read before typing, so it shows whom the screen says the reply goes to.
		String hint = String.valueOf(ed.getHint());
		ed.setText(text);
		title(comment, R.id.tv_right).performClick();
		// The comment screen finishes once the server accepts the reply; back() then lets the
		// detail add it to its rows.
		waitFor(comment::isFinishing);
		back(detail, comment);
		return hint;
	}

	@Test
	public void myOwnNestedReplyOpensNothingAndAnEmptyReplyIsNotSent() {
		int qid = post(1, 2, 0, "高尿酸血症用药", 2);
		int first = reply(qid, 0, 0, 2, "王强", "首选别嘌醇吗");
		reply(qid, first, first, 1, "李明", "注意HLA-B*5801");
		BlogDetailActivity detail = open(posts(1), qid);
		ListView nested = (ListView) row(list(detail, R.id.ptrl_blog_detail), 1).findViewById(R.id.lv_reply);
		// Position 0 of the nested list is the signed-in doctor's own reply, so tapping it starts
		// no screen.
		nested.performItemClick(null, 0, 0);
		assertNull(shadowOf(detail).peekNextStartedActivity());
		detail.findViewById(R.id.rl_reply_top).performClick();
		BlogCommentActivity comment = next(detail, BlogCommentActivity.class);
		// Sending an empty reply is stopped with the say_something toast, and the screen stays
		// open.
		title(comment, R.id.tv_right).performClick();
		assertEquals(string(R.string.say_something), ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
	}

	@Test
	public void myPostIsDeletedAfterConfirmingAndAnotherDoctorsPostStays() {
		int mine = post(1, 1, 0, "我的待删帖子", 1);
		BlogListActivity list = posts(1);
		ListView lv = list(list, R.id.ptrl_blog);
		// The trash icon is on this doctor's post. Confirming the dialog deletes it from both the
		// list and the server.
		row(lv, indexOf(lv, mine)).findViewById(R.id.iv_trash).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定要删除该帖子吗？"));
		dialog.findViewById(R.id.bt_dialog_positive).performClick();
		waitFor(() -> indexOf(lv, mine) == -1);
		assertNull(core().find("forumPosts", "id", mine));

		// Post 1 comes from the server's own data. Confirming its delete too leaves it both listed
		// and stored.
		row(lv, indexOf(lv, 1)).findViewById(R.id.iv_trash).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_positive).performClick();
		settled();
		assertTrue(indexOf(lv, 1) >= 0);
		assertNotNull(core().find("forumPosts", "id", 1));
	}

	@Test
	public void postsPulledInGoFirstInTheirTierBelowHigherPinnedOnes() {
		// A category of its own keeps other tests' posts out of the order being checked.
		core().table("forumCategories").add(json("{id:4,title:'病例讨论',description:'疑难病例'}"));
		int ordinary = post(4, 2, 0, "普通旧帖", 120);
		int senior = post(4, 2, 2, "高级置顶", 60);
		BlogListActivity list = posts(4);
		ListView lv = list(list, R.id.ptrl_blog);
		// Before the pull, the list holds the senior-pinned and the old ordinary post. The pull
		// brings in a middle-pinned and a new ordinary one, and the expected order puts the higher
		// pin first and, within the ordinary tier, the pulled-in post above the older one.
		int middle = post(4, 2, 1, "中级新帖", 0);
		int fresh = post(4, 2, 0, "普通新帖", 0);
		pull((PullToRefreshBase<?>) list.findViewById(R.id.ptrl_blog), true);
		waitFor(() -> count(lv) == 4);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			ids.add(item(lv, i).getId());
		}
		assertEquals(Arrays.asList(senior, middle, fresh, ordinary), ids);
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgainOnTheNextPull() {
		core().table("forumCategories").add(json("{id:5,title:'用药安全',description:'不良反应与相互作用'}"));
		// Eleven posts in category 5 and 11 replies on the oldest, qid, so both the list and that
		// post have a second page.
		int qid = post(5, 2, 0, "联合用药的相互作用", 200);
		for (int i = 0; i < 10; i++) {
			post(5, 2, 0, "用药提醒" + i, 100 - i);
			reply(qid, 0, 0, 3, "赵敏", "补充" + i);
		}
		reply(qid, 0, 0, 3, "赵敏", "补充10");
		BlogListActivity list = posts(5);
		ListView lv = list(list, R.id.ptrl_blog);
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list.findViewById(R.id.ptrl_blog);
		TextView empty = (TextView) list.findViewById(R.id.tv_empty);
		// The first pull up is sent offline and fails, and the failure text shows. The next pull
		// asks for the same page again and reaches 11.
		offline(() -> pull(ptr, false));
		waitFor(() -> string(R.string.get_data_failure).equals(empty.getText().toString()));
		pull(ptr, false);
		waitFor(() -> count(lv) == 11);

		BlogDetailActivity detail = open(list, qid);
		ListView rows = list(detail, R.id.ptrl_blog_detail);
		PullToRefreshBase<?> more = (PullToRefreshBase<?>) detail.findViewById(R.id.ptrl_blog_detail);
		// The same holds for the post's replies, with the failure shown as a toast.
		offline(() -> pull(more, false));
		waitFor(() -> string(R.string.get_data_failure).equals(ShadowToast.getTextOfLatestToast()));
		pull(more, false);
		waitFor(() -> count(rows) == 1 + 11);
	}

	@Test
	public void aPostThatFailedToOpenTakesNoTapsTillPulledInAndARefusedReplyKeepsItsText() {
		int qid = post(1, 2, 0, "围手术期抗凝桥接", 0);
		for (int i = 0; i < 11; i++) {
			reply(qid, 0, 0, 3, "赵敏", "意见" + i);
		}
		BlogListActivity list = posts(1);
		ListView lv = list(list, R.id.ptrl_blog);
		lv.performItemClick(row(lv, indexOf(lv, qid)), indexOf(lv, qid) + 1, 0);
		ActivityController<BlogDetailActivity> controller = Robolectric.buildActivity(BlogDetailActivity.class, nextIntent(list));
		// The controller lets setup run inside offline while the activity is kept, so the detail's
		// first load fails.
		offline(controller::setup);
		BlogDetailActivity detail = controller.get();
		waitFor(() -> string(R.string.get_data_failure).equals(ShadowToast.getTextOfLatestToast()));
		// With nothing loaded, praise sends nothing: settled waits out any dialog. The reply
		// button starts no comment screen.
		detail.findViewById(R.id.rl_praise_blog).performClick();
		settled();
		detail.findViewById(R.id.rl_reply_top).performClick();
		assertNull(shadowOf(detail).peekNextStartedActivity());
		ListView rows = list(detail, R.id.ptrl_blog_detail);
		// A pull up made online loads the post and the first 10 of its 11 replies.
		pull((PullToRefreshBase<?>) detail.findViewById(R.id.ptrl_blog_detail), false);
		waitFor(() -> rows.getAdapter() != null && count(rows) == 1 + 10);
		TextView praise = (TextView) row(rows, 0).findViewById(R.id.tv_top_praise);
		detail.findViewById(R.id.rl_praise_blog).performClick();
		waitFor(() -> "赞1".equals(praise.getText().toString()));

		detail.findViewById(R.id.rl_reply_top).performClick();
		BlogCommentActivity comment = next(detail, BlogCommentActivity.class);
		EditText ed = (EditText) comment.findViewById(R.id.ed_information);
		ed.setText("术前5天停华法林");
		// meanwhile its author deletes the post
		core().table("forumPosts").remove(core().find("forumPosts", "id", qid));
		// The post and its replies are removed from the server's tables while the comment screen
		// is open, so sending fails, the screen stays open and the typed text is kept.
		core().table("forumReplies").removeAll(core().select("forumReplies", "qid", qid));
		title(comment, R.id.tv_right).performClick();
		waitFor(() -> string(R.string.send_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(comment.isFinishing());
		assertEquals("术前5天停华法林", ed.getText().toString());
	}
}
