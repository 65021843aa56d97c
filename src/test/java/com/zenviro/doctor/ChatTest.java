/*
 * Exercises the doctor's Messages tab, the chat with patient 101, conversation search and the
 * evaluation screens against a stub server restarted from its seed for every test. Screens are
 * built through open, which checks that the tap started the expected activity and records its
 * controller so closeScreens can tear it down, stopping chat polling. List positions include fixed
 * leading rows: in the conversation list row 1 opens search, rows 2 and 3 are the reservation and
 * evaluation summaries and chats start at 4, and the chat list has one row before the first
 * bubble. Child screens' results are passed back by hand with receiveResult.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenviro.doctor.adapter.TabPagerAdapter;
import com.zenviro.doctor.database.dao.ChatMessageDao;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ChatActivity;
import com.zenviro.doctor.view.GalleryActivity;
import com.zenviro.doctor.view.JudgeDetailActivity;
import com.zenviro.doctor.view.JudgeManageActivity;
import com.zenviro.doctor.view.JudgeMsgActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.MyTeamDocInfoActivity;
import com.zenviro.doctor.view.PatientInfoActivity;
import com.zenviro.doctor.view.SearchChatActivity;
import com.zenviro.doctor.view.frag.FragmentMessage;
import com.zenviro.stubserver.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** C1 the Messages tab, C2-C9 the chat with a patient, C10 search, C11-C12 evaluations. */
public class ChatTest extends AppTestSupport {
	/**
	 * The seeded patient's unread message, expected in the first bubble and in the conversation
	 * row.
	 */
	static final String HELLO = "医生您好，我最近血糖有点高，需要调整用药吗？";

	/**
	 * Every controller built through open in the current test, torn down after it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Each test starts from the seed: the patient's message unread, the evaluation unreviewed. */
	@Before
	public void freshServer() throws Exception {
		// Stopping first discards what earlier tests changed on the server, such as read marks,
		// sent messages and privacy.
		stopServer();
		startServer();
	}

	/** Stops the chats' polling timers. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			// pause, stop, destroy follows the platform's lifecycle order, so each screen's own
			// teardown runs.
			c.pause().stop().destroy();
		}
	}

	/** Logs in and shows the Messages tab; the conversations an earlier test fetched are dropped. */
	static MainActivity messagesTab() {
		FragmentMessage.chat = null;
		MainActivity main = MainTest.loginToMain();
		main.findViewById(R.id.rb_message).performClick();
		MainTest.shownFragment(main);
		return main;
	}

	/** The list once it shows n conversations below the search, reservation and evaluation rows. */
	static ListView conversations(Activity main, int n) {
		ListView lv = list(main.findViewById(R.id.ptrl_msg));
		// Waiting on 4 + n rows, not just an adapter: with n = 1 the list must hold five rows, the
		// chat at position 4.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4 + n);
		return lv;
	}

	static List<String> row(ListView lv, int position) {
		// Builds a fresh row view from the adapter, so rows outside the visible area can be read
		// too.
		return texts(lv.getAdapter().getView(position, null, lv));
	}

	/** Taps a list row; the intent of the screen it started. */
	static Intent tap(Activity host, ListView lv, int position) {
		// With a null view, position serves as both position and id.
		lv.performItemClick(null, position, position);
		// getNextStartedActivity removes the intent from the queue, so each started screen is read
		// once.
		return shadowOf(host).getNextStartedActivity();
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails at once if the tap started a different screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its views and first
		// requests are under way.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Logs in, opens the first conversation and waits for its n messages. */
	ChatActivity openChat(int n) {
		MainActivity main = messagesTab();
		// Position 4 is the first conversation, the seeded one with patient 101.
		ChatActivity chat = open(ChatActivity.class, tap(main, conversations(main, 1), 4));
		waitFor(() -> count(chat) == n);
		return chat;
	}

	static void addRow(String table, String json) {
		// Adds a raw JSON row to a server table; it must be added before the screen that fetches
		// it opens.
		server.core().table(table).add(JsonParser.parseString(json).getAsJsonObject());
	}

	static String field(String table, int id, String field) {
		// A field of the row with this id, read as a string.
		return Core.str(server.core().find(table, "id", id), field);
	}

	static ListView bubbles(ChatActivity chat) {
		return list(chat.findViewById(R.id.ptrl_message));
	}

	static int count(ChatActivity chat) {
		// Minus one for the list's leading row, which holds no message; bubble adds it back.
		return bubbles(chat).getAdapter().getCount() - 1;
	}

	static View bubble(ChatActivity chat, int i) {
		ListView lv = bubbles(chat);
		// Position i + 1 skips the leading row; the view is built fresh from the adapter.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_input)).setText(text);
		// Sends whatever the input holds, blank text included, so the refusal can be tested.
		chat.findViewById(R.id.tv_send).performClick();
	}

	static List<CharSequence> longPress(View bubble) {
		bubble.findViewById(R.id.tv_msg).performLongClick();
		// The long press opens a list dialog, and its item labels tell which actions are offered.
		return List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	static Integer privacy(Activity chat) {
		// The privacy flag stored in preferences for patient 101: the tests read 1 while the
		// conversation is private and -1 while everyone sees it.
		return new PreferencesUtil(chat).get("101privacy", Integer.class);
	}

	/** Taps the privacy switch; the text of the dialog it shows, confirmed. */
	static List<String> switchPrivacy(ChatActivity chat) {
		// The lock icon opens a confirmation dialog; its text is captured before the positive
		// button dismisses it.
		chat.findViewById(R.id.iv_lock).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> shown = texts(dialog.getWindow().getDecorView());
		dialog.findViewById(R.id.bt_dialog_positive).performClick();
		return shown;
	}

	static File photo(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8×8 bitmap compressed as JPEG at quality 90 gives a small valid image to upload
			// and display.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static ListView list(View pullToRefresh) {
		// The pull-to-refresh wrapper holds the actual ListView, which owns the adapter and the
		// click listener.
		return ((PullToRefreshListView) pullToRefresh).getRefreshableView();
	}

	static ListView judgeTab(ViewPager pager, int tab) {
		// Each evaluation tab is a fragment from the pager's TabPagerAdapter, tab 0 pending and
		// tab 1 reviewed; the fragment's view must already exist.
		return list(((TabPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.ptrl_reserve));
	}

	static boolean sent(View bubble) {
		// Delivered means neither the spinner pb nor the resend icon iv_again shows: a send in
		// progress shows pb, a failed one iv_again.
		return bubble.findViewById(R.id.pb).getVisibility() == View.GONE
				&& bubble.findViewById(R.id.iv_again).getVisibility() == View.GONE;
	}

	@Test
	public void messagesTabListsTheConversationWithTheCountsAndTheBadge() {
		MainActivity main = messagesTab();
		ListView lv = conversations(main, 1);
		// Row 4 carries the conversation's name, its unread count of 1 and the last message; rows
		// 2 and 3 each carry one unread item.
		List<String> chat = row(lv, 4);
		assertTrue(chat.contains("王芳"));
		assertTrue(chat.contains("1"));
		assertTrue(chat.contains(HELLO));
		assertEquals(List.of("预约消息", "1"), row(lv, 2));
		assertEquals(List.of("评价消息", "1"), row(lv, 3));
		// The badge sums the unread counts: 1 message + 1 reservation + 1 evaluation = 3.
		waitFor(() -> "3".equals(((TextView) main.findViewById(R.id.v_point)).getText().toString()));
	}

	@Test
	public void chatShowsTheNewMessageSendsTextAndKeepsTheHistory() {
		MainActivity main = messagesTab();
		ListView lv = conversations(main, 1);
		Intent intent = tap(main, lv, 4);
		ChatActivity chat = open(ChatActivity.class, intent);
		waitFor(() -> count(chat) == 1);
		assertTrue(texts(bubble(chat, 0)).contains(HELLO));
		// Opening the chat marks the patient's message read on the server.
		assertTrue(server.core().unreadMessages(101, 1).isEmpty());

		// Whitespace-only text is refused with a toast and adds no bubble.
		send(chat, "  ");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.say_something), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(chat));

		send(chat, "请按时复查血糖");
		// The new bubble shows the spinner until the server confirms the send.
		assertEquals(View.VISIBLE, bubble(chat, 1).findViewById(R.id.pb).getVisibility());
		waitFor(() -> sent(bubble(chat, 1)));
		// docid 1 is the logged-in doctor, so this is the doctor's message as stored.
		assertEquals("请按时复查血糖", server.core().select("messages", "docid", 1).get(0).get("content").getAsString());

		chat.finish();
		// After the result is delivered, the row shows the doctor's text without an unread count
		// and the badge falls from 3 to 2.
		shadowOf(main).receiveResult(intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		List<String> after = row(lv, 4);
		assertTrue(after.contains("请按时复查血糖"));
		assertFalse(after.contains("1"));
		waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.v_point)).getText().toString()));

		// Reopening reloads the history from the server: the patient's message, then the sent one,
		// delivered.
		ChatActivity again = open(ChatActivity.class, tap(main, lv, 4));
		waitFor(() -> count(again) == 2);
		assertTrue(texts(bubble(again, 0)).contains(HELLO));
		assertTrue(texts(bubble(again, 1)).contains("请按时复查血糖"));
		assertTrue(sent(bubble(again, 1)));
	}

	@Test
	public void failedMessageIsResentOnceAndAFailedPrivacySwitchIsPutBack() {
		ChatActivity chat = openChat(1);
		// Inside offline both the send and the privacy switch fail.
		offline(() -> {
			send(chat, "明天上午来复诊");
			switchPrivacy(chat);
			// The switch flips the background and the stored flag at once, before any answer; the
			// failure then puts both back, clearing the background and restoring -1.
			assertNotNull(chat.findViewById(R.id.rl_bg).getBackground());
			assertEquals(Integer.valueOf(1), privacy(chat));
			waitFor(() -> bubble(chat, 1).findViewById(R.id.iv_again).getVisibility() == View.VISIBLE
					&& chat.findViewById(R.id.rl_bg).getBackground() == null);
			assertEquals(Integer.valueOf(-1), privacy(chat));
		});
		// Resending reuses the same bubble, so the count stays 2 and the server stores exactly one
		// copy.
		bubble(chat, 1).findViewById(R.id.iv_again).performClick();
		assertEquals(View.VISIBLE, bubble(chat, 1).findViewById(R.id.pb).getVisibility());
		waitFor(() -> sent(bubble(chat, 1)));
		assertEquals(2, count(chat));
		assertEquals(1, server.core().select("messages", "docid", 1).size());

		// A fresh chat on the same intent; idling 500 ms shows that no further bubble arrives
		// later.
		ChatActivity again = open(ChatActivity.class, chat.getIntent());
		waitFor(() -> count(again) == 2);
		idle(500);
		assertEquals(2, count(again));
		assertTrue(texts(bubble(again, 1)).contains("明天上午来复诊"));
		assertTrue(sent(bubble(again, 1)));
	}

	@Test
	public void picturesFromTheGalleryAndTheCameraAreUploadedAndShown() throws Exception {
		// Registers RecordsTest.DeviceMedia under the MediaStore authority, so the screen's media
		// lookups resolve.
		Robolectric.setupContentProvider(RecordsTest.DeviceMedia.class, MediaStore.AUTHORITY);
		ChatActivity chat = openChat(1);
		chat.findViewById(R.id.iv_add).performClick();
		// iv_add opens the function panel at a height of 220 dp.
		assertEquals(UiUtils.dpToPx(chat, 220), chat.findViewById(R.id.rl_function).getLayoutParams().height);
		chat.findViewById(R.id.iv_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = photo(new File(chat.getCacheDir(), "picked.jpg"));
		// The gallery result carries a file Uri of the picture written just before.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(View.VISIBLE, bubble(chat, 1).findViewById(R.id.iv_pic).getVisibility());
		// olmold 1 marks a picture message, and the upload finishes asynchronously.
		waitFor(() -> server.core().select("messages", "olmold", 1).size() == 1);
		String path = server.core().select("messages", "olmold", 1).get(0).getAsJsonArray("olresource").get(0).getAsString();
		// The bytes the server stored must equal the picked file's bytes exactly.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), server.core().file(path));

		chat.findViewById(R.id.iv_camera).performClick();
		Intent capture = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes the photo
		// there, as a camera would, and returns no data Intent.
		photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(3, count(chat));
		assertEquals(View.VISIBLE, bubble(chat, 2).findViewById(R.id.iv_pic).getVisibility());
		waitFor(() -> server.core().select("messages", "olmold", 1).size() == 2);
	}

	@Test
	public void longPressCopiesTheText() {
		ChatActivity chat = openChat(1);
		longPress(bubble(chat, 0));
		// Item 0 of the long-press dialog copies the message text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(HELLO, ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void conversationIsReadFromTheServerAndSwitchedPrivateAndBack() {
		// chattshow 0 makes the conversation start private; switching writes 1, and switching back
		// writes 0 again.
		server.core().find("patients", "userid", 101).addProperty("chattshow", 0);
		ChatActivity chat = openChat(1);
		waitFor(() -> chat.findViewById(R.id.rl_bg).getBackground() != null);
		assertEquals(Integer.valueOf(1), privacy(chat));

		assertTrue(switchPrivacy(chat).containsAll(List.of("设置隐私 !", "确定后 , 所有人都能看到互动记录 !")));
		assertEquals(null, chat.findViewById(R.id.rl_bg).getBackground());
		waitFor(() -> "1".equals(Core.str(server.core().find("patients", "userid", 101), "chattshow")));
		assertEquals(Integer.valueOf(-1), privacy(chat));

		assertTrue(switchPrivacy(chat).contains("确定后 , 只有您和该患者能看到互动信息 。"));
		assertNotNull(chat.findViewById(R.id.rl_bg).getBackground());
		waitFor(() -> "0".equals(Core.str(server.core().find("patients", "userid", 101), "chattshow")));
		assertEquals(Integer.valueOf(1), privacy(chat));
	}

	@Test
	public void aMessageIsLockedAndUnlockedOnlyWhileTheConversationIsShownToTheTeam() {
		ChatActivity chat = openChat(1);
		ChatMessageDao dao = new ChatMessageDao(chat);
		// While everyone can see the conversation, locking sets the local lock to 1 and the
		// server's show to 0 and shows iv_islock; unlocking reverses all three.
		assertEquals(List.of("复制", "加锁"), longPress(bubble(chat, 0)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> dao.getMessageByMsgId(1).getLock() == 1);
		assertEquals("0", field("messages", 1, "show"));
		assertEquals(View.VISIBLE, bubble(chat, 0).findViewById(R.id.iv_islock).getVisibility());

		assertEquals(List.of("复制", "取消加锁"), longPress(bubble(chat, 0)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> dao.getMessageByMsgId(1).getLock() == 0);
		assertEquals("1", field("messages", 1, "show"));
		assertEquals(View.GONE, bubble(chat, 0).findViewById(R.id.iv_islock).getVisibility());

		switchPrivacy(chat);
		// Once the conversation is private, only copying is offered.
		assertEquals(List.of("复制"), longPress(bubble(chat, 0)));
	}

	@Test
	public void avatarsOpenThePatientsPageAndTheTeamDoctorsProfile() {
		// A second doctor in the team and a message sent by them; in messages, docid 0 marks the
		// patient as sender.
		addRow("doctors", "{\"docid\":2,\"loginname\":\"doctor02\",\"realname\":\"赵刚\",\"avator\":\"upload/avatar/doctor01.png\"}");
		addRow("messages", "{\"id\":2,\"userid\":101,\"docid\":2,\"olmold\":0,\"content\":\"我是团队的赵医生\",\"olresource\":[],"
				+ "\"time\":\"2024-05-06 09:40:00\",\"readby\":[]}");
		ChatActivity chat = openChat(2);
		// The patient list must be loaded before the avatars are tapped.
		waitFor(() -> PatientList.getInstance().getData() != null);
		assertTrue(texts(bubble(chat, 1)).contains("赵刚"));

		// The patient's avatar opens the patient page carrying the Patient, and the team doctor's
		// avatar opens that doctor's profile with docid and name.
		bubble(chat, 0).findViewById(R.id.iv_head).performClick();
		Intent patient = shadowOf(chat).getNextStartedActivity();
		assertEquals(PatientInfoActivity.class.getName(), patient.getComponent().getClassName());
		assertEquals(101, ((Patient) patient.getSerializableExtra("patient")).getUserid());

		bubble(chat, 1).findViewById(R.id.iv_head).performClick();
		Intent doctor = shadowOf(chat).getNextStartedActivity();
		assertEquals(MyTeamDocInfoActivity.class.getName(), doctor.getComponent().getClassName());
		assertEquals(2, doctor.getIntExtra("docid", -1));
		assertEquals("赵刚", doctor.getStringExtra("realname"));
	}

	@Test
	public void aChatPictureOpensFullScreen() {
		// A picture message whose olresource holds a relative path; the gallery gets it resolved
		// against the app's image host.
		addRow("messages", "{\"id\":2,\"userid\":101,\"docid\":0,\"olmold\":1,\"content\":\"\",\"olresource\":[\"upload/avatar/patient.png\"],"
				+ "\"time\":\"2024-05-06 09:31:00\",\"readby\":[]}");
		ChatActivity chat = openChat(2);
		bubble(chat, 1).findViewById(R.id.iv_pic).performClick();
		GalleryActivity gallery = next(chat, GalleryActivity.class);
		assertEquals(List.of("https://www.doctor-app.example/upload/avatar/patient.png"), gallery.getIntent().getStringArrayListExtra("picUrls"));
	}

	@Test
	public void searchFindsConversationsByNameAndOpensOne() {
		MainActivity main = messagesTab();
		// Row 1 is the search entry.
		conversations(main, 1).performItemClick(null, 1, 1);
		// peek leaves the intent queued for next to take once the search screen has been started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity().getComponent().getClassName().endsWith("SearchChatActivity"));
		SearchChatActivity search = next(main, SearchChatActivity.class);
		EditText input = (EditText) search.findViewById(R.id.et_search);
		TextView empty = (TextView) search.findViewById(R.id.tv_empty);
		ListView results = (ListView) search.findViewById(R.id.lv_search_result);
		// No conversation name contains the typed character, so no_search_result shows; clearing
		// the input shows the prompt instead.
		input.setText("李");
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(search.getString(R.string.no_search_result), empty.getText().toString());
		input.setText("");
		assertEquals("请输入搜索内容", empty.getText().toString());

		input.setText("芳");
		assertEquals(1, results.getAdapter().getCount());
		assertTrue(texts(results.getAdapter().getView(0, null, results)).contains("王芳"));
		results.performItemClick(null, 0, 0);
		Intent chat = shadowOf(search).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the patient's userid and nickname.
		assertEquals(101, chat.getIntExtra("userid", -1));
		assertEquals("王芳", chat.getStringExtra("nickname"));
		search.findViewById(R.id.tv_cancel).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchOpenedWithoutAConversationListFindsNothing() {
		// Built directly, without going through the Messages tab.
		SearchChatActivity search = open(SearchChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchChatActivity.class));
		((EditText) search.findViewById(R.id.et_search)).setText("芳");
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_search_result)).getAdapter().getCount());
		assertEquals(search.getString(R.string.no_search_result), ((TextView) search.findViewById(R.id.tv_empty)).getText().toString());
	}

	@Test
	public void evaluationRowApprovesAnEvaluationAndReturnsTheCount() {
		MainActivity main = messagesTab();
		ListView lv = conversations(main, 1);
		// Row 3 opens evaluation management.
		Intent manageIntent = tap(main, lv, 3);
		JudgeManageActivity manage = open(JudgeManageActivity.class, manageIntent);
		ViewPager pager = (ViewPager) manage.findViewById(R.id.vp_judge);
		ListView pending = judgeTab(pager, 0);
		// Two rows: a leading row, then the seeded evaluation at position 1.
		waitFor(() -> pending.getAdapter().getCount() == 2);
		assertEquals(List.of("收到来自 “王芳” 的评价", "2024-05-05 18:20:00"), row(pending, 1));

		Intent detailIntent = tap(manage, pending, 1);
		JudgeDetailActivity detail = open(JudgeDetailActivity.class, detailIntent);
		assertTrue(texts((View) detail.findViewById(R.id.tv_content).getParent()).contains("谢谢李医生的耐心解答！"));
		// Passing sets thanksshow to 1 on the server; the result then makes the pending tab
		// reload, leaving only the leading row.
		detail.findViewById(R.id.btn_pass).performClick();
		waitFor(detail::isFinishing);
		assertEquals("1", field("thanks", 1, "thanksshow"));
		shadowOf(manage).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> pending.getAdapter().getCount() == 1);

		pager.setCurrentItem(1);
		ListView reviewed = judgeTab(pager, 1);
		waitFor(() -> reviewed.getAdapter().getCount() == 2);
		assertTrue(row(reviewed, 1).contains("已通过"));
		JudgeDetailActivity shown = open(JudgeDetailActivity.class, tap(manage, reviewed, 1));
		// A reviewed evaluation's detail hides the pass and refuse bar.
		assertEquals(View.GONE, shown.findViewById(R.id.ll_bottom).getVisibility());

		manage.finish();
		shadowOf(main).receiveResult(manageIntent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertFalse(row(lv, 3).contains("1"));
		// One unread item fewer: the badge falls from 3 to 2.
		waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.v_point)).getText().toString()));
	}

	@Test
	public void aPullThatBringsNoEvaluationsKeepsThePageForTheNextPull() {
		// Nine more pending evaluations, ids 2 to 10, plus the seeded one fill one page: 11 rows
		// with the leading row.
		for (int i = 2; i <= 10; i++) {
			addRow("thanks", "{\"id\":" + i + ",\"docid\":1,\"userid\":101,\"username\":\"王芳\",\"content\":\"谢谢\","
					+ "\"create_time\":\"2024-04-1" + (i - 2) + " 08:00:00\",\"thanksshow\":\"0\"}");
		}
		MainActivity main = messagesTab();
		JudgeManageActivity manage = open(JudgeManageActivity.class, tap(main, conversations(main, 1), 3));
		ViewPager pager = (ViewPager) manage.findViewById(R.id.vp_judge);
		PullToRefreshListView ptr = (PullToRefreshListView) ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.ptrl_reserve);
		ListView pending = list(ptr);
		waitFor(() -> pending.getAdapter().getCount() == 11);
		// The next page is empty and reported with no_data; the page number must not advance, so
		// after row 11 is added the next pull fetches it and the count reaches 12.
		BlogTest.pull(ptr, false);
		waitFor(() -> manage.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
		addRow("thanks", "{\"id\":11,\"docid\":1,\"userid\":101,\"username\":\"王芳\",\"content\":\"谢谢\","
				+ "\"create_time\":\"2024-04-01 08:00:00\",\"thanksshow\":\"0\"}");
		BlogTest.pull(ptr, false);
		waitFor(() -> pending.getAdapter().getCount() == 12);
	}

	@Test
	public void thankYouLetterListRejectsALetterAndReturnsTheCount() {
		MainTest.loginToMain();
		JudgeMsgActivity letters = open(JudgeMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), JudgeMsgActivity.class)
				.putExtra("judgeMsgActivityNum", 1));
		ListView lv = list(letters.findViewById(R.id.ptrl_reserve));
		waitFor(() -> lv.getAdapter().getCount() == 2);
		Intent detailIntent = tap(letters, lv, 1);
		JudgeDetailActivity detail = open(JudgeDetailActivity.class, detailIntent);
		detail.findViewById(R.id.btn_refuse).performClick();
		waitFor(detail::isFinishing);
		// Refusing sets thanksshow to 2.
		assertEquals("2", field("thanks", 1, "thanksshow"));
		shadowOf(letters).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> lv.getAdapter().getCount() == 1
				&& letters.getString(R.string.no_data).equals(((TextView) letters.findViewById(R.id.tv_empty)).getText().toString()));
		letters.finish();
		// The result reports how many remain pending: 0 after the refusal.
		assertEquals(0, shadowOf(letters).getResultIntent().getIntExtra("evaluationPatientsNum", -1));
	}

	@Test
	public void aPercentSignInTheDoctorsMessageShowsInTheListAsTyped() {
		MainActivity main = messagesTab();
		ListView lv = conversations(main, 1);
		Intent intent = tap(main, lv, 4);
		ChatActivity chat = open(ChatActivity.class, intent);
		waitFor(() -> count(chat) == 1);
		send(chat, "约50%");
		waitFor(() -> sent(bubble(chat, 1)));
		chat.finish();
		shadowOf(main).receiveResult(intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		// The row must show the text exactly, percent sign included.
		assertTrue(row(lv, 4).contains("约50%"));
	}

	@Test
	public void reviewedTabLoadsTheEarlierReviewedEvaluationsBesideTheOneJustReviewed() {
		// An evaluation that was already approved (thanksshow 1) before the screen opens.
		addRow("thanks", "{\"id\":2,\"docid\":1,\"userid\":102,\"username\":\"张伟\",\"content\":\"感谢李医生\","
				+ "\"create_time\":\"2024-05-01 08:00:00\",\"thanksshow\":\"1\"}");
		MainActivity main = messagesTab();
		JudgeManageActivity manage = open(JudgeManageActivity.class, tap(main, conversations(main, 1), 3));
		ViewPager pager = (ViewPager) manage.findViewById(R.id.vp_judge);
		ListView pending = judgeTab(pager, 0);
		waitFor(() -> pending.getAdapter().getCount() == 2);
		JudgeDetailActivity detail = open(JudgeDetailActivity.class, tap(manage, pending, 1));
		detail.findViewById(R.id.btn_pass).performClick();
		waitFor(detail::isFinishing);

		pager.setCurrentItem(1);
		ListView reviewed = judgeTab(pager, 1);
		// Three rows: the leading row, the one just approved, and the earlier one at position 2.
		waitFor(() -> reviewed.getAdapter().getCount() == 3);
		assertEquals(List.of("收到来自“张伟”的评价", "2024-05-01 08:00:00", "已通过"), row(reviewed, 2));
	}

	@Test
	public void aCameraAnsweringWithAnIntentWithoutDataStillSendsThePhoto() throws Exception {
		Robolectric.setupContentProvider(RecordsTest.DeviceMedia.class, MediaStore.AUTHORITY);
		ChatActivity chat = openChat(1);
		chat.findViewById(R.id.iv_camera).performClick();
		Intent capture = shadowOf(chat).getNextStartedActivity();
		photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// An empty Intent without data; the photo is still taken from the EXTRA_OUTPUT file.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertEquals(2, count(chat));
		waitFor(() -> server.core().select("messages", "olmold", 1).size() == 1);
	}

	@Test
	public void patientPageOfAPatientMissingFromTheLoadedListOpensItsActions() {
		FragmentMessage.chat = null;
		MainActivity main = MainTest.loginToMain();
		// Waits until patients.json has been written after login, so patient 140, added next, is
		// missing from the loaded list.
		waitFor(() -> new File(main.getFilesDir(), "patients.json").exists());
		addRow("patients", "{\"userid\":140,\"gid\":1,\"name\":\"赵敏\",\"avator\":\"upload/avatar/patient.png\"}");
		addRow("messages", "{\"id\":2,\"userid\":140,\"docid\":0,\"olmold\":0,\"content\":\"医生好\",\"olresource\":[],"
				+ "\"time\":\"2024-05-06 10:00:00\",\"readby\":[]}");
		main.findViewById(R.id.rb_message).performClick();
		MainTest.shownFragment(main);
		// Two conversations; position 4 is patient 140's, as the later checks show.
		ChatActivity chat = open(ChatActivity.class, tap(main, conversations(main, 2), 4));
		waitFor(() -> count(chat) == 1);
		bubble(chat, 0).findViewById(R.id.iv_head).performClick();
		PatientInfoActivity info = open(PatientInfoActivity.class, shadowOf(chat).getNextStartedActivity());

		info.findViewById(R.id.ll_send_message).performClick();
		// Each action forwards 140 under its own key: userid to message or follow up, patientId to
		// add a disease course.
		assertEquals(140, shadowOf(info).getNextStartedActivity().getIntExtra("userid", -1));
		info.findViewById(R.id.ll_add_disease_course).performClick();
		assertEquals(140, shadowOf(info).getNextStartedActivity().getIntExtra("patientId", -1));
		// iv_right opens a popup whose rl_followup entry starts the follow-up screen.
		info.iv_right.performClick();
		PatientsTestSupport.popup().getContentView().findViewById(R.id.rl_followup).performClick();
		assertEquals(140, shadowOf(info).getNextStartedActivity().getIntExtra("userid", -1));
	}
}
