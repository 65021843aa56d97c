/*
 * Tests the media attached to disease-course records and the screens that record, pick, show and
 * play that media. Before each test, seedState resets the records, mounts external storage, makes
 * every MediaPlayer report two seconds, collects the players in creation order, and feeds the
 * recorder timed silence. Pictures are written to external storage and registered through
 * onThePhone, and uploads are put on the test server through serve. Many steps reuse RecordsTest
 * helpers such as openPatient, addCourse, choose and answer. Video tests follow a download into
 * Constants.videoDir, playback of the local copy, and at most one new download after a playback
 * error.
 */
package com.zenviro.doctor;

import static com.zenviro.doctor.RecordsTest.addCourse;
import static com.zenviro.doctor.RecordsTest.answer;
import static com.zenviro.doctor.RecordsTest.cell;
import static com.zenviro.doctor.RecordsTest.choose;
import static com.zenviro.doctor.RecordsTest.editCourse;
import static com.zenviro.doctor.RecordsTest.openPatient;
import static com.zenviro.doctor.RecordsTest.row;
import static com.zenviro.doctor.RecordsTest.text;
import static com.zenviro.doctor.RecordsTest.tiles;
import static com.zenviro.doctor.RecordsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.domain.Reserve;
import com.zenviro.doctor.util.ServerAddress;
import com.zenviro.doctor.view.AlbumActivity;
import com.zenviro.doctor.view.DiseaseCourseActivity;
import com.zenviro.doctor.view.GalleryActivity;
import com.zenviro.doctor.view.ImageFolderActivity;
import com.zenviro.doctor.view.MediaRecordPlayActivity;
import com.zenviro.doctor.view.MediaRecorderActivity;
import com.zenviro.doctor.view.MediaVideoPlayActivity;
import com.zenviro.doctor.view.MultimediaGalleryActivity;
import com.zenviro.doctor.view.PatientInfoActivity;
import com.zenviro.doctor.view.PicturePreviewActivity;
import com.zenviro.doctor.view.ReserveInfoDetailActivity;
import com.zenviro.doctor.view.ui.TouchImageView;
import com.zenviro.stubserver.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** R5 voice notes, R6 the album picker, R7 and R8 the galleries, R9 one recording, R10 one video. */
public class RecordsMediaTest extends AppTestSupport {

	/** The media players the screens create; every source plays for two seconds. */
	static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void seedState() {
		// Records start from seed data and storage starts mounted, since one test unmounts it.
		RecordsTest.resetRecords();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		players.clear();
		// A 2000 ms duration for every source lets later idles of 2500 ms run past the end of
		// playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Tests read players by index, so players.get(0) is the first player any screen created in
		// that test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// a microphone that gives silence at about the pace of a real one
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// About 20 ms per read keeps a recording running at a realistic pace instead
					// of spinning.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// Restoring the interrupt flag lets the recording thread notice that it was
					// asked to stop.
					Thread.currentThread().interrupt();
				}
				// Reporting a full buffer on every read gives the recorder data without changing
				// the buffer.
				return size;
			}
		});
	}

	static int drawable(View v) {
		// Gives the resource id the view's background was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The index of the highlighted dot. */
	static int dot(LinearLayout dots) {
		// Returns the first dot with the green background, or -1 when none is highlighted.
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (drawable(dots.getChildAt(i)) == R.drawable.dot_green) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Collects matching views in pre-order, the root first when it matches.
	 */
	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	static boolean showsPicture(ImageView v) {
		// A BitmapDrawable means an image has been decoded and shown, rather than no drawable or a
		// drawable of another kind.
		return v.getDrawable() instanceof BitmapDrawable;
	}

	static File picture(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Parent folders are created first. Each file is a blank 640x480 JPEG at quality 80 under
		// external storage.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	@Test
	public void recordAVoiceNoteAndSaveItWithTheCourse() throws Exception {
		PatientInfoActivity info = openPatient();
		DiseaseCourseActivity course = addCourse(info);
		choose(course, R.id.rl_audio);
		MediaRecorderActivity recorder = next(course, MediaRecorderActivity.class);
		// Before recording, the start button reads "开始" and finish is hidden.
		assertEquals("开始", text(recorder, R.id.tv_start));
		assertEquals(View.INVISIBLE, recorder.findViewById(R.id.tv_finish).getVisibility());

		recorder.findViewById(R.id.tv_start).performClick();
		waitFor(() -> "停止".equals(text(recorder, R.id.tv_start)));
		// Sleeps 200 ms in real time so the timed silence yields some audio before the stop.
		SystemClock.sleep(200);
		recorder.findViewById(R.id.tv_start).performClick();
		// After stopping, finish appears and start is hidden.
		waitFor(() -> recorder.findViewById(R.id.tv_finish).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, recorder.findViewById(R.id.tv_start).getVisibility());
		recorder.findViewById(R.id.tv_finish).performClick();
		String name = shadowOf(recorder).getResultIntent().getStringExtra("result");
		// Finish returns result code 200 with the file name in the "result" extra.
		assertEquals(200, shadowOf(recorder).getResultCode());
		answer(course, recorder);
		assertEquals(2, tiles(course).getCount());
		// The note's tile shows the sound icon instead of a picture.
		assertEquals(R.drawable.ic_course_type_sound, shadowOf(((ImageView) cell(tiles(course), 0)
				.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());

		((EditText) course.findViewById(R.id.et_desc)).setText("患者口述症状");
		RecordsTest.save(course);
		// After saving, the first attachment of record 2 must have type 1, a URL ending in the
		// file name, and the same bytes as the local file under Constants.soundDir.
		JsonObject note = RecordsTest.record(2).getAsJsonArray("img").get(0).getAsJsonObject();
		assertEquals(1, note.get("type").getAsInt());
		assertTrue(note.get("imageurl").getAsString().endsWith(name));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Constants.soundDir + name).toPath()),
				server.core().file(note.get("imageurl").getAsString())));
	}

	static void tick(GridView grid, int i) {
		// Toggles the tb_select toggle in the given cell.
		cell(grid, i).findViewById(R.id.tb_select).performClick();
	}

	static void onThePhone(String... paths) throws Exception {
		for (int i = 0; i < paths.length; i++) {
			File file = picture(paths[i]);
			String folder = file.getParentFile().getName();
			// Registers each file as a media row: an id counting from 1, the path, the folder
			// name's hash code as a string, and the folder name. For example "DCIM/Camera/a.jpg"
			// becomes id 1 in folder "Camera".
			RecordsTest.DeviceMedia.pictures.add(new Object[] { i + 1, file.getPath(), String.valueOf(folder.hashCode()), folder });
		}
	}

	@Test
	public void pickAlbumPhotosAcrossFoldersPreviewUnselectAndAttach() throws Exception {
		onThePhone("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/Screenshots/s.jpg");
		PatientInfoActivity info = openPatient();
		DiseaseCourseActivity course = addCourse(info);
		choose(course, R.id.rl_photo_album);
		AlbumActivity album = next(course, AlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gv_pictures);
		assertEquals("全部照片", text(album, R.id.tv_title));
		// The album starts on all photos, with the three files across two folders.
		assertEquals(3, grid.getCount());
		tick(grid, 0);
		// The button counts the selection against the limit of nine.
		assertEquals("1/9完成", text(album, R.id.btn_ok));

		// Back on the album opens the folder screen rather than closing the album.
		album.onBackPressed();
		ImageFolderActivity folders = next(album, ImageFolderActivity.class);
		GridView folderGrid = (GridView) folders.findViewById(R.id.gv_folder);
		assertEquals(Arrays.asList("全部照片", "3"), texts(cell(folderGrid, 0)));
		// The folder list begins with "all photos" and its total, and lists Screenshots third with
		// one picture.
		assertEquals(Arrays.asList("Screenshots", "1"), texts(cell(folderGrid, 2)));
		folderGrid.performItemClick(cell(folderGrid, 2), 2, 2);
		answer(album, folders);
		assertEquals("Screenshots", text(album, R.id.tv_title));
		assertEquals(1, grid.getCount());
		tick(grid, 0);
		// The count rises to 2, so a selection made in another folder is kept.
		assertEquals("2/9完成", text(album, R.id.btn_ok));

		album.findViewById(R.id.btn_pre).performClick();
		PicturePreviewActivity preview = next(album, PicturePreviewActivity.class);
		assertEquals("1/2", text(preview, R.id.tv_title));
		// The right-hand control in the preview unselects the current picture. The preview count
		// and the album's button both fall by one.
		view(preview, R.id.iv_right).performClick();
		idle(10);
		assertEquals("1/1", text(preview, R.id.tv_title));
		assertEquals("1/9完成", text(album, R.id.btn_ok));
		preview.findViewById(R.id.btn_ok).performClick();
		answer(album, preview);
		answer(course, album);
		assertEquals(2, tiles(course).getCount());
		assertTrue(showsPicture((ImageView) cell(tiles(course), 0).findViewById(R.id.iv_image)));
		// Only the Screenshots picture stays selected and attached.
		assertTrue(AlbumActivity.selectedImageItemList.get(0).getPath().endsWith("s.jpg"));

		// Deleting the tile also empties the album's static selection list, so the next album
		// visit starts clear.
		cell(tiles(course), 0).findViewById(R.id.tv_delete).performClick();
		idle(10);
		assertEquals(1, tiles(course).getCount());
		assertTrue(AlbumActivity.selectedImageItemList.isEmpty());
	}

	@Test
	public void nineAttachmentsAtMost() throws Exception {
		onThePhone("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg");
		JsonObject full = new Gson().fromJson("{\"id\": 7, \"userid\": 101, \"medicaltime\": \"2024-05-07\", \"medicaldesc\": \"复查\", "
				+ "\"medicatype\": 2, \"img\": []}", JsonObject.class);
		// A record dated now joins the patient's list. Its eight attachments plus one more reach
		// the limit of nine.
		full.addProperty("createtime", com.zenviro.stubserver.Core.now());
		for (int i = 0; i < 8; i++) {
			full.getAsJsonArray("img").add(new Gson().fromJson("{\"imageid\": " + (10 + i)
					+ ", \"imageurl\": \"upload/record/glucose.png\", \"type\": 0}", JsonObject.class));
		}
		server.core().table("records").add(full);
		DiseaseCourseActivity course = editCourse(openPatient(), 0);
		// Opening the record in the editor must show nine tiles.
		assertEquals(9, tiles(course).getCount());
		choose(course, R.id.rl_photo);
		// The camera is refused with a toast once the limit is reached.
		assertEquals("超出九个描述", ShadowToast.getTextOfLatestToast());
		choose(course, R.id.rl_audio);
		// The voice choice is refused too, which makes the second toast.
		assertEquals(2, ShadowToast.shownToastCount());

		choose(course, R.id.rl_photo_album);
		AlbumActivity album = next(course, AlbumActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gv_pictures);
		tick(grid, 0);
		// The album still opens but allows only one more pick, shown as "1/1".
		assertEquals("1/1完成", text(album, R.id.btn_ok));
		tick(grid, 1);
		// A second pick is refused with only_choose_num and is not added.
		assertEquals(album.getString(R.string.only_choose_num), ShadowToast.getTextOfLatestToast());
		assertEquals(1, AlbumActivity.selectedImageItemList.size());
	}

	@Test
	public void viewACoursesPhotoAndPlayItsVoiceNoteFullScreen() {
		PatientInfoActivity info = openPatient();
		GridView pictures = (GridView) row(info, 0).findViewById(R.id.dgv_pictures);
		// Tapping the first row's first picture opens a gallery of that course's two attachments.
		cell(pictures, 0).findViewById(R.id.iv_image).performClick();
		MultimediaGalleryActivity gallery = next(info, MultimediaGalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.vp_multimedia);
		LinearLayout dots = (LinearLayout) gallery.findViewById(R.id.ll_dots);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals(0, dot(dots));
		TouchImageView photo = (TouchImageView) gallery.findViewById(R.id.tiv_multi);
		// The photo page loads asynchronously, so the test waits for its bitmap.
		waitFor(() -> showsPicture(photo));

		pager.setCurrentItem(1);
		assertEquals(1, dot(dots));
		ImageView play = (ImageView) gallery.findViewById(R.id.iv_play);
		// The second page holds the voice note. Play starts the first player and sets the tag to
		// "Pause".
		play.performClick();
		assertTrue(players.get(0).isPlaying());
		assertEquals("Pause", play.getTag());
		// Leaving the page resets the button's tag to "Play".
		pager.setCurrentItem(0);
		assertEquals("Play", play.getTag());
		gallery.findViewById(R.id.iv_back).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void theEditorsTilesOpenTheGalleryAtTheTappedAttachment() throws Exception {
		DiseaseCourseActivity course = editCourse(openPatient(), 0);
		// A photo taken here adds a third attachment to the two already stored.
		RecordsTest.takePhoto(course);
		cell(tiles(course), 1).findViewById(R.id.iv_image).performClick();
		MultimediaGalleryActivity gallery = next(course, MultimediaGalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.vp_multimedia);
		LinearLayout dots = (LinearLayout) gallery.findViewById(R.id.ll_dots);
		assertEquals(3, pager.getAdapter().getCount());
		// Tapping the second tile opens the gallery at index 1, with the matching dot lit.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, dot(dots));
		// Waits until the pager holds two picture pages and both show bitmaps.
		waitFor(() -> all(pager, TouchImageView.class).size() == 2
				&& all(pager, TouchImageView.class).stream().allMatch(RecordsMediaTest::showsPicture));
		gallery.findViewById(R.id.iv_play).performClick();
		assertTrue(players.get(0).isPlaying());
		pager.setCurrentItem(2);
		assertEquals(2, dot(dots));
		// Moving to page 2 must stop the player started on the current page.
		assertFalse(players.get(0).isPlaying());
	}

	@Test
	public void reservationPicturesOpenTheFullScreenGallery() {
		// The reservation carries two picture URLs; the "gone" extra is passed along with it.
		Reserve reserve = new Gson().fromJson("{\"realname\": \"张伟\", \"img\": [{\"imageurl\": \"upload/avatar/patient.png\"}, "
				+ "{\"imageurl\": \"upload/record/glucose.png\"}]}", Reserve.class);
		ReserveInfoDetailActivity detail = launch(ReserveInfoDetailActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				ReserveInfoDetailActivity.class).putExtra("info", reserve).putExtra("gone", "gone"));
		GridView grid = (GridView) detail.findViewById(R.id.gv_picture);
		cell(grid, 1).findViewById(R.id.iv_image).performClick();
		GalleryActivity gallery = next(detail, GalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.vp_photos);
		LinearLayout dots = (LinearLayout) gallery.findViewById(R.id.ll_dots);
		assertEquals(2, pager.getAdapter().getCount());
		// Tapping the second picture opens the gallery at index 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, dot(dots));
		waitFor(() -> all(pager, TouchImageView.class).size() == 2
				&& all(pager, TouchImageView.class).stream().allMatch(RecordsMediaTest::showsPicture));
		pager.setCurrentItem(0);
		assertEquals(0, dot(dots));
		gallery.findViewById(R.id.iv_back).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void playOneRecordingWithItsTimerFromZero() throws Exception {
		File note = new File(Constants.soundDir, "note.mp3");
		note.getParentFile().mkdirs();
		// Copies the server's recording into the sound folder so the screen plays a local file.
		Files.write(note.toPath(), server.core().file("upload/record/note.mp3"));
		MediaRecordPlayActivity screen = launch(MediaRecordPlayActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				MediaRecordPlayActivity.class).putExtra("record", note.getPath()));
		// Idles five seconds before the tap, so a timer started at launch would show as already
		// running.
		idle(5000);
		ImageView play = (ImageView) screen.findViewById(R.id.iv_play);
		long pressed = SystemClock.elapsedRealtime();
		play.performClick();
		// The chronometer base must be taken at or after the tap, so the timer starts from zero
		// when play is pressed.
		assertTrue(((Chronometer) screen.findViewById(R.id.chr_timer)).getBase() >= pressed);
		assertTrue(players.get(0).isPlaying());
		idle(2500);
		// After 2.5 s the two-second recording has ended and the button is back to "Play".
		assertEquals("Play", play.getTag());
	}

	static Intent gallery(String url) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MultimediaGalleryActivity.class)
				.putStringArrayListExtra("url", new ArrayList<String>(Arrays.asList(url)));
	}

	@Test
	public void aRecordingThatCannotBePlayedLeavesThePlayButtonIdle() {
		// Without a "record" extra, tapping play twice must leave it idle.
		ImageView none = (ImageView) launch(MediaRecordPlayActivity.class).findViewById(R.id.iv_play);
		none.performClick();
		none.performClick();
		assertEquals("Play", none.getTag());

		String missing = new File(Constants.soundDir, "gone.mp3").getPath();
		// Registers a FileNotFoundException for the missing path. The player must end in the END
		// state and the button must stay on "Play".
		ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
		MediaRecordPlayActivity screen = launch(MediaRecordPlayActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				MediaRecordPlayActivity.class).putExtra("record", missing));
		ImageView play = (ImageView) screen.findViewById(R.id.iv_play);
		play.performClick();
		assertEquals("Play", play.getTag());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		String gone = "http://www.medapp.example/upload/record/gone.mp3";
		// The exception is registered on the resolved address, because that is the source the
		// gallery's player is given. This second player must also reach END.
		ShadowMediaPlayer.addException(DataSource.toDataSource(ServerAddress.resolve(gone)), new IOException(gone));
		ImageView page = (ImageView) launch(MultimediaGalleryActivity.class, gallery(gone)).findViewById(R.id.iv_play);
		page.performClick();
		assertEquals("Play", page.getTag());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	static String serve(String name, int size) {
		// Saves a zero-filled upload of the given size and returns its stored path prefixed with
		// the host the app requests.
		Request.Upload upload = new Request.Upload();
		upload.filename = name;
		upload.data = new byte[size];
		return "http://www.medapp.example/" + server.core().saveUpload(upload);
	}

	static Intent video(String url) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MediaVideoPlayActivity.class).putExtra("video", url);
	}

	@Test
	public void downloadOneVideoThenPlayItAndSwitchItsSize() throws Exception {
		String url = serve("clip.mp4", 200000);
		MediaVideoPlayActivity screen = launch(MediaVideoPlayActivity.class, video(url));
		ShadowVideoView player = shadowOf((android.widget.VideoView) screen.findViewById(R.id.vv_player));
		waitFor(() -> player.getVideoURIString() != null);
		// The cached copy is named after the URL's last path segment, in Constants.videoDir.
		File cached = new File(Constants.videoDir + url.substring(url.lastIndexOf('/') + 1));
		assertEquals(cached.getPath(), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// The player gets the local path only once the whole file is there, and the progress bar
		// is hidden.
		assertEquals(200000, cached.length());
		assertEquals(View.GONE, screen.findViewById(R.id.pb_progress).getVisibility());

		View frame = screen.findViewById(R.id.rl_player);
		// Two taps toggle the frame's size and return it to MATCH_PARENT height.
		frame.performClick();
		frame.performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);

		// Replaces the cache with 10 bytes and reports a playback error. The screen must fetch the
		// whole file again.
		cached.delete();
		Files.write(cached.toPath(), new byte[10]);
		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitFor(() -> cached.length() == 200000);
	}

	@Test
	public void aVideoThatCannotBeFetchedSaysSoAndCloses() {
		MediaVideoPlayActivity screen = launch(MediaVideoPlayActivity.class, video("http://www.medapp.example/upload/none.mp4"));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A URL the server cannot supply gives the buffering-failure toast.
		assertEquals("视频缓冲失败，请稍候重试！", ShadowToast.getTextOfLatestToast());
		shadowOf((android.widget.VideoView) screen.findViewById(R.id.vv_player)).getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// A later playback error gives the cannot-play toast, and the screen finishes after a
		// short delay.
		assertEquals("该视频暂时无法播放，请稍候再试！", ShadowToast.getTextOfLatestToast());
		idle(600);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aVideoPageOfTheGalleryDownloadsAndPlays() {
		String url = serve("visit.mp4", 1000);
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(url));
		MultimediaGalleryActivity gallery = launch(MultimediaGalleryActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				MultimediaGalleryActivity.class).putStringArrayListExtra("url", urls).putExtra("position", 0));
		ShadowVideoView player = shadowOf((android.widget.VideoView) gallery.findViewById(R.id.vv_player));
		waitFor(() -> player.getVideoURIString() != null);
		// A video page in the gallery downloads the same way and plays the local copy.
		assertEquals(Constants.videoDir + url.substring(url.lastIndexOf('/') + 1), player.getVideoURIString());
	}

	/** The player fails on the video, and again on the copy it fetched anew: no third download. */
	static void failsTwice(android.app.Activity shown, File cached) {
		ShadowVideoView player = shadowOf((android.widget.VideoView) shown.findViewById(R.id.vv_player));
		waitFor(() -> player.getVideoURIString() != null);
		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The first error starts a new download, and the test waits for it to complete.
		waitFor(() -> cached.length() == 1000);
		idle(100);
		// Clearing the toasts makes the check below see only the second error's toast.
		ShadowToast.reset();
		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("该视频暂时无法播放，请稍候再试！", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, cached.length());
	}

	@Test
	public void aVideoThatFailsAgainAfterItsNewDownloadIsNotFetchedOnceMore() {
		String url = serve("broken.mp4", 1000);
		// Both screens share one cached file, so the gallery must also stop after a second
		// failure.
		File cached = new File(Constants.videoDir + url.substring(url.lastIndexOf('/') + 1));
		MediaVideoPlayActivity screen = launch(MediaVideoPlayActivity.class, video(url));
		failsTwice(screen, cached);
		idle(600);
		assertTrue(screen.isFinishing());
		failsTwice(launch(MultimediaGalleryActivity.class, gallery(url)), cached);
	}

	@Test
	public void aPictureWithAnUnlistedExtensionOpensAsAPicture() {
		MultimediaGalleryActivity gallery = launch(MultimediaGalleryActivity.class, gallery(serve("scan.jpeg", 100)));
		// A ".jpeg" file must open as a picture page, not as media to play.
		assertEquals(1, all(gallery.findViewById(R.id.vp_multimedia), TouchImageView.class).size());
	}

	@Test
	public void cancellingARecordingDeletesItAndWithoutStorageNothingRecords() {
		MediaRecorderActivity recorder = launch(MediaRecorderActivity.class);
		recorder.findViewById(R.id.tv_start).performClick();
		waitFor(() -> "停止".equals(text(recorder, R.id.tv_start)));
		// Cancelling while recording finishes with no result intent and leaves the sound folder
		// empty.
		recorder.findViewById(R.id.tv_cancel).performClick();
		assertTrue(recorder.isFinishing());
		assertEquals(null, shadowOf(recorder).getResultIntent());
		assertEquals(0, new File(Constants.soundDir).list().length);

		// With storage removed, launching shows the no-card toast at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MediaRecorderActivity noCard = launch(MediaRecorderActivity.class);
		assertEquals("SD卡不存在或者SD卡不可用！", ShadowToast.getTextOfLatestToast());
		noCard.findViewById(R.id.tv_start).performClick();
		// Waits real and looper time, then checks that the start button never changed to "停止".
		SystemClock.sleep(200);
		idle(100);
		assertEquals("开始", text(noCard, R.id.tv_start));
	}
}
