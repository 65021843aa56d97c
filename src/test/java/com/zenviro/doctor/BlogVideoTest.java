/*
 * Drives the doctor's video screens against the stub server. myVideos logs in, opens the Me tab
 * and the video list, and returns once the seeded video's tile is shown; watch then opens that
 * tile's preview and waits for its details. tile finds a video's row by walking up from a matching
 * text view, and comments and commentCount read the preview's list and counter. Tests add rows to
 * the server's tables before opening a screen so that its first fetch includes them, then check
 * both the views and the server's tables.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenviro.doctor.view.ExpertArticleCommentActivity;
import com.zenviro.doctor.view.FFmpegPreviewActivity;
import com.zenviro.doctor.view.FFmpegRecorderActivity;
import com.zenviro.doctor.view.FullScreenViedoActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.MyVideoActivity;
import com.zenviro.stubserver.Core;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** B10-B15: my videos from the Me tab, recording one, watching one with its praises and comments. */
public class BlogVideoTest extends AppTestSupport {

	/**
	 * Content of the video in the server's seed data; helpers and tests locate its tile by this
	 * text.
	 */
	static final String SEEDED = "家庭自测血压的正确方法";

	/** As on a device: the recorder writes the video it records. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		/**
		 * Runs the shadow's own start, then writes a fixed short run of bytes to the configured
		 * output path, so the recorder screen has a real, non-empty file to publish.
		 */
		@Implementation
		protected void start() {
			super.start();
			// try-with-resources closes the stream before start returns, so the bytes are on disk
			// before the activity continues.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
			} catch (IOException e) {
				// start declares no checked exception, so the IOException is wrapped and surfaces
				// from the click that started recording.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Follows the user's path: login, Me tab, wait for the fragment, tap My Video. It returns only
	 * after the seeded tile appears, so callers may look tiles up without waiting.
	 */
	static MyVideoActivity myVideos() {
		MainActivity main = MainTest.loginToMain();
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment(main);
		main.findViewById(R.id.tv_my_video).performClick();
		MyVideoActivity videos = next(main, MyVideoActivity.class);
		// The list loads asynchronously, and the seeded tile showing proves the first page has
		// arrived.
		waitFor(() -> tile(videos, SEEDED) != null);
		return videos;
	}

	/** The tile of the video whose text holds content, or null. */
	static View tile(MyVideoActivity videos, String content) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains content, ignoring case, and only
		// inside the xlv_edu list, so part of a longer title also matches; the first match wins.
		videos.findViewById(R.id.xlv_edu).findViewsWithText(found, content, View.FIND_VIEWS_WITH_TEXT);
		View v = found.isEmpty() ? null : found.get(0);
		// Climbs parents to the ll_root view, which is the tile itself; with no match v starts
		// null, the loop is skipped and null is returned.
		while (v != null && v.getId() != R.id.ll_root) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Requires the seeded tile to be shown. A non-empty tv_name marks the preview's details as
	 * loaded.
	 */
	static FFmpegPreviewActivity watch(MyVideoActivity videos) {
		tile(videos, SEEDED).performClick();
		FFmpegPreviewActivity preview = next(videos, FFmpegPreviewActivity.class);
		waitFor(() -> ((TextView) preview.findViewById(R.id.tv_name)).length() > 0);
		return preview;
	}

	/**
	 * Rows the comment adapter holds, i.e. comments loaded so far, not the server's total.
	 */
	static int comments(FFmpegPreviewActivity preview) {
		return ((ListView) preview.findViewById(R.id.clv_comments)).getAdapter().getCount();
	}

	/**
	 * A two-character label followed by the total, as the tests build it with "评论" + total.
	 */
	static String commentCount(FFmpegPreviewActivity preview) {
		return ((TextView) preview.findViewById(R.id.tv_comment)).getText().toString();
	}

	@Test
	public void myVideosShowWithTheirCountsAndPageOn() {
		MyVideoActivity videos = myVideos();
		// Besides its content, the seeded tile shows the count 1, the number later tests see fall
		// as comments are deleted.
		assertTrue(texts(tile(videos, SEEDED)).containsAll(Arrays.asList(SEEDED, "1")));
		assertEquals(View.VISIBLE, tile(videos, SEEDED).findViewById(R.id.rl_video).getVisibility());
		// A pull with false asks for the following page; the seed has no more videos, so the
		// screen answers with the no_data toast.
		BlogTest.pull((PullToRefreshBase<?>) videos.findViewById(R.id.xlv_edu), false);
		waitFor(() -> BlogTest.string(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void selectedVideosAreDeletedAndBackLeavesSelecting() {
		// nextId yields an unused eduid, so the extra video cannot clash with seeded rows.
		int id = server.core().nextId("eduVideos", "eduid");
		server.core().table("eduVideos").add(BlogTest.json(
				"{eduid:%d,docid:1,content:'旧的讲解视频',create_time:'2024-04-01 09:00:00',img:'upload/video/1.png',img_scale:'1.0',video:'upload/video/2.mp4',types:4}", id));
		// The row is added before the list opens, so the first fetch already contains it.
		MyVideoActivity videos = myVideos();
		TextView choose = (TextView) BlogTest.title(videos, R.id.tv_right);
		assertEquals("选择", choose.getText().toString());
		// The 选择 action enters selection mode, and the delete bar ll_bottom replaces rl_bottom.
		choose.performClick();
		assertEquals(View.VISIBLE, videos.findViewById(R.id.ll_bottom).getVisibility());
		assertEquals(View.GONE, videos.findViewById(R.id.rl_bottom).getVisibility());
		// In selection mode a tap marks the tile, showing iv_select, instead of opening its
		// preview.
		tile(videos, "旧的讲解视频").performClick();
		assertEquals(View.VISIBLE, tile(videos, "旧的讲解视频").findViewById(R.id.iv_select).getVisibility());
		videos.findViewById(R.id.tv_delete).performClick();
		// The tile disappears only after the server answers; the server row is then gone while the
		// seeded video stays.
		waitFor(() -> tile(videos, "旧的讲解视频") == null);
		assertNull(server.core().find("eduVideos", "eduid", id));
		assertNotNull(tile(videos, SEEDED));
		// Back while selecting only leaves selection mode: the title reverts and the activity
		// stays open.
		videos.onBackPressed();
		assertEquals("选择", choose.getText().toString());
		assertFalse(videos.isFinishing());
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void aRecordedVideoIsPublishedAndShownFirst() {
		MyVideoActivity videos = myVideos();
		videos.findViewById(R.id.rl_send_video).performClick();
		FFmpegRecorderActivity recorder = next(videos, FFmpegRecorderActivity.class);
		// Publishing before anything is recorded is refused with the video_record_first toast.
		BlogTest.title(recorder, R.id.tv_right).performClick();
		assertEquals(BlogTest.string(R.string.video_record_first), ShadowToast.getTextOfLatestToast());
		TextView record = (TextView) recorder.findViewById(R.id.tv_record);
		// The first tap starts recording, which makes the DeviceRecorder shadow write the file,
		// and switches the label to stop; the second tap stops it.
		record.performClick();
		assertEquals(BlogTest.string(R.string.video_record_stop), record.getText().toString());
		record.performClick();
		((EditText) recorder.findViewById(R.id.et_content)).setText("术后康复训练要点");
		BlogTest.title(recorder, R.id.tv_right).performClick();
		waitFor(recorder::isFinishing);
		waitFor(() -> tile(videos, "术后康复训练要点") != null);
		// The new tile must be child 0 of its column, so a freshly published video is listed
		// first.
		ViewGroup column = (ViewGroup) tile(videos, "术后康复训练要点").getParent();
		assertEquals(0, column.indexOfChild(tile(videos, "术后康复训练要点")));
		// The file the server stored under the new row's video path must exist.
		assertNotNull(server.core().file(Core.str(server.core().find("eduVideos", "content", "术后康复训练要点"), "video")));
	}

	@Test
	public void aVideoShowsItsPraisersAndPagedCommentsAndACommentIsDeleted() {
		// Eleven extra comments on video 1, plus the seeded ones, exceed the ten shown at first,
		// so a second page is needed; 问题10, added last, is on the first page.
		for (int i = 0; i < 11; i++) {
			server.core().table("eduComments").add(BlogTest.json(
					"{id:%d,eduid:1,userid:102,name:'张伟',avator:'upload/avatar/patient.png',content:'问题%d',create_time:'2024-05-03 08:00:00'}",
					server.core().nextId("eduComments", "id"), i));
		}
		MyVideoActivity videos = myVideos();
		FFmpegPreviewActivity preview = watch(videos);
		// total counts every comment on video 1, seeded ones included, so the assertions do not
		// depend on the seed's size.
		int total = server.core().select("eduComments", "eduid", 1).size();
		assertEquals(10, comments(preview));
		assertTrue(texts(preview.findViewById(R.id.ptrsv_article)).containsAll(
				Arrays.asList("作者：李明", SEEDED, "1", "评论" + total, "问题10")));
		// chl_heads' first child holds one avatar per praiser, and the seed has one.
		assertEquals(1, ((ViewGroup) ((ViewGroup) preview.findViewById(R.id.chl_heads)).getChildAt(0)).getChildCount());
		BlogTest.pull((PullToRefreshBase<?>) preview.findViewById(R.id.ptrsv_article), false);
		waitFor(() -> comments(preview) == total);
		ListView list = (ListView) preview.findViewById(R.id.clv_comments);
		// Long-pressing row 0, the 问题10 comment, opens a dialog whose item 0 deletes it; the list,
		// the counter and the server then each drop by one.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> comments(preview) == total - 1);
		assertFalse(texts(list).contains("问题10"));
		assertEquals("评论" + (total - 1), commentCount(preview));
		assertEquals(total - 1, server.core().select("eduComments", "eduid", 1).size());
		// idle lets the video list behind the preview refresh before its tile's count is read.
		idle(100);
		assertTrue(texts(tile(videos, SEEDED)).contains(String.valueOf(total - 1)));
	}

	@Test
	public void aCommentIsWrittenFromTheVideoAndShownFirst() {
		FFmpegPreviewActivity preview = watch(myVideos());
		int shown = comments(preview);
		// The counter text, e.g. 评论12: substring(2) drops the two-character label, giving 12.
		int total = Integer.parseInt(commentCount(preview).substring(2));
		preview.findViewById(R.id.tv_comment).performClick();
		ExpertArticleCommentActivity comment = next(preview, ExpertArticleCommentActivity.class);
		// An empty comment is refused with the say_something toast and the screen stays open.
		BlogTest.title(comment, R.id.tv_right).performClick();
		assertEquals(BlogTest.string(R.string.say_something), ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.ed_information)).setText("已按视频方法测量");
		BlogTest.title(comment, R.id.tv_right).performClick();
		waitFor(comment::isFinishing);
		assertEquals("评论发表成功！", ShadowToast.getTextOfLatestToast());
		// Hands the comment screen's result back to the preview, which then lists the new comment.
		BlogTest.back(preview, comment);
		assertEquals(shown + 1, comments(preview));
		idle(100);
		// The new comment is row 0 and shows the logged-in doctor's name with the text.
		assertTrue(texts(((ListView) preview.findViewById(R.id.clv_comments)).getChildAt(0)).containsAll(Arrays.asList("李明", "已按视频方法测量")));
		assertEquals("评论" + (total + 1), commentCount(preview));
	}

	@Test
	public void theVideoPlaysGoesFullScreenAndAnUnplayableOneCloses() {
		FFmpegPreviewActivity preview = watch(myVideos());
		// Play starts cvv_video and hides the rl_bg cover over it.
		preview.findViewById(R.id.iv_play).performClick();
		assertEquals(ShadowVideoView.START, shadowOf((VideoView) preview.findViewById(R.id.cvv_video)).getCurrentVideoState());
		assertEquals(View.GONE, preview.findViewById(R.id.rl_bg).getVisibility());
		preview.findViewById(R.id.iv_full).performClick();
		FullScreenViedoActivity full = next(preview, FullScreenViedoActivity.class);
		ShadowVideoView video = shadowOf((VideoView) full.findViewById(R.id.vv));
		// The full-screen player gets the video's relative path resolved against the server's base
		// URL.
		assertEquals(server.baseUrl() + "/upload/video/1.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		full.findViewById(R.id.iv_narrow).performClick();
		assertTrue(full.isFinishing());

		// A second screen on the same intent; a player error must toast and close it.
		FullScreenViedoActivity broken = launch(FullScreenViedoActivity.class, full.getIntent());
		shadowOf((VideoView) broken.findViewById(R.id.vv)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("该视频暂时无法播放，请稍候重试！", ShadowToast.getTextOfLatestToast());
		assertTrue(broken.isFinishing());
	}
}
