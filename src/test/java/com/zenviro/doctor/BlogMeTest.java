/*
 * Drives the forum's personal screen reached from the category screen. atMe taps the bell and
 * takes the AtMeActivity it starts. openAndBack opens a row's post, waits for its list, backs out
 * and passes the result on. The first test checks that reading a message marks it read on the stub
 * server, empties the list and turns the bell back to its plain icon. The second seeds two of this
 * doctor's posts, one with a reply, then checks their counts, the view count handed back from the
 * post, and the toast when paging finds nothing more.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenviro.doctor.view.AtMeActivity;
import com.zenviro.doctor.view.BlogCategoryActivity;
import com.zenviro.doctor.view.BlogDetailActivity;
import com.zenviro.stubserver.Core;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** B8 my forum messages, B9 my posts: the two tabs behind the category screen's bell. */
public class BlogMeTest extends AppTestSupport {

	static AtMeActivity atMe(BlogCategoryActivity categories) {
		categories.iv_right.performClick();
		return next(categories, AtMeActivity.class);
	}

	/** Opens the post of a row, goes back from it when it has loaded and hands its result back. */
	static void openAndBack(AtMeActivity atMe, ListView lv, int position) {
		// position serves as both the child index and the adapter position, which match only while
		// the list is scrolled to its top.
		lv.performItemClick(lv.getChildAt(position), position, 0);
		BlogDetailActivity detail = next(atMe, BlogDetailActivity.class);
		ListView rows = BlogTest.list(detail, R.id.ptrl_blog_detail);
		waitFor(() -> rows.getAdapter() != null);
		// onBackPressed finishes the detail with its result, and back then hands that result to
		// atMe, since the two activities are built separately.
		detail.onBackPressed();
		BlogTest.back(atMe, detail);
	}

	@Test
	public void aMessageOpensItsPostIsMarkedReadAndTheBellGoesOut() {
		BlogCategoryActivity categories = BlogTest.categories();
		// The bell turns lit only after the unread check has come back, so the test waits for that
		// icon before opening the messages.
		waitFor(() -> shadowOf(categories.iv_right.getDrawable()).getCreatedFromResId() == R.drawable.ic_patients_remind_use);
		AtMeActivity atMe = atMe(categories);
		ListView lv = (ListView) atMe.findViewById(R.id.lv_my_message);
		waitFor(() -> lv.getChildCount() > 0);
		assertTrue(texts(lv).containsAll(Arrays.asList("王强", "谢谢李医生，我试试。")));
		openAndBack(atMe, lv, 0);
		// Checking the read flag on the server's own forumMessages row for msgid 1 shows the
		// request was sent, not only that the list changed.
		waitFor(() -> Core.num(server.core().find("forumMessages", "msgid", 1), "read") == 1);
		// With its one message read, the list is empty and shows the no-data text.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(BlogTest.string(R.string.no_data_now), ((TextView) atMe.findViewById(R.id.tv_empty)).getText().toString());
		// idle lets the category screen's bell update run before its icon is compared.
		idle(100);
		assertEquals(R.drawable.ic_patients_remind, shadowOf(categories.iv_right.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void myPostsShowTheirCountsPageOnAndTakeTheCountsBackFromThePost() {
		BlogTest.post(1, 1, 0, "我的第一个帖子", 30);
		int second = BlogTest.post(2, 1, 0, "我的第二个帖子", 10);
		BlogTest.reply(second, 0, 0, 2, "王强", "赞同");
		AtMeActivity atMe = atMe(BlogTest.categories());
		// The indicator's first child holds the tab views, and index 1 is the second tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) atMe.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("我的帖子", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		ListView lv = BlogTest.list(atMe, R.id.ptrl_my_blog);
		// Both seeded posts belong to uid 1, the doctor signed in. count leaves out the list's
		// header row, so 2 means both posts are listed.
		waitFor(() -> BlogTest.count(lv) == 2);
		assertTrue(texts(lv.getChildAt(1)).containsAll(Arrays.asList("我的第二个帖子", "发表于：10分钟前", "浏览", "0", "评论", "1", "赞")));
		openAndBack(atMe, lv, 1);
		// Back from the post, the row shows 1 where it showed 0, the view count the post screen
		// handed back, and the server's look field agrees.
		assertTrue(texts(lv.getChildAt(1)).containsAll(Arrays.asList("我的第二个帖子", "1")));
		assertEquals(1, Core.num(server.core().find("forumPosts", "id", second), "look"));
		// Pulling up asks for a next page; with only two posts there is none, and the no_data
		// toast reports it.
		BlogTest.pull((PullToRefreshBase<?>) atMe.findViewById(R.id.ptrl_my_blog), false);
		waitFor(() -> BlogTest.string(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
	}
}
