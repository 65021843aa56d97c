/*
 * Drives the patient page and the course editor through Robolectric against the stub server's
 * records table, checking how courses are listed, paged, added, checked, edited and deleted.
 * Before each test, the table is restored from a deep-copied snapshot and DeviceMedia is
 * registered as the media store provider, so no test sees another test's records or pictures. The
 * helpers are used in a fixed order: openPatient reaches the page, addCourse or editCourse opens
 * the editor, takePhoto acts as the camera, and save waits for the editor to finish. After save,
 * answer must be called so the patient page receives the result before its rows are read.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import kankan.wheel.widget.WheelView;
import com.zenviro.doctor.domain.ImageItem;
import com.zenviro.doctor.view.AlbumActivity;
import com.zenviro.doctor.view.DiseaseCourseActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.PatientInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** R1 a patient's disease courses, R2 add, R3 edit, R4 delete, and the rules they rest on. */
public class RecordsTest extends AppTestSupport {

	/**
	 * The device's media store: the pictures on the phone (id, path, bucket id, bucket name) and
	 * the scan the camera intent asks for, which leaves a file Uri as it is.
	 */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Rows returned for the external images Uri, each in the caller's projection column order;
		 * MatrixCursor.addRow throws if a row's length differs from the projection. The list is
		 * static and shared, so resetRecords empties it before every test.
		 */
		static final List<Object[]> pictures = new ArrayList<Object[]>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (Object[] picture : pictures) {
					cursor.addRow(picture);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true tells the framework the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Deep copies of the records table as it stood at the first resetRecords call; later tests are
	 * restored from these copies.
	 */
	static List<JsonObject> seedRecords;

	/** Each test starts from the seed's courses and an empty media store. */
	@Before
	public void seedState() {
		resetRecords();
	}

	/**
	 * The snapshot must be taken before the clear. Copying on both sides means edits to the live
	 * table never reach the snapshot, and a restored table never shares objects with it.
	 */
	static void resetRecords() {
		List<JsonObject> records = server.core().table("records");
		if (seedRecords == null) {
			seedRecords = new ArrayList<JsonObject>();
			for (JsonObject r : records) {
				seedRecords.add(r.deepCopy());
			}
		}
		records.clear();
		for (JsonObject r : seedRecords) {
			records.add(r.deepCopy());
		}
		DeviceMedia.pictures.clear();
		// The album screen keeps its buckets and selection in static fields, so they are reset
		// here or one test's picks would leak into the next.
		AlbumActivity.imageBucketList = null;
		AlbumActivity.selectedImageItemList = new ArrayList<ImageItem>();
		// Registering under MediaStore.AUTHORITY routes the app's media store queries and calls to
		// DeviceMedia.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** Logs in, opens the patients tab and the first patient of the first group (王芳, userid 101). */
	static PatientInfoActivity openPatient() {
		MainActivity main = MainTest.loginToMain();
		MainTest.shownFragment(main);
		ExpandableListView elv = ((PullToRefreshExpandableListView) main.findViewById(R.id.ptrel_patients)).getRefreshableView();
		// The patient sits in group 1, so the wait is for more than one group before expanding and
		// clicking.
		waitFor(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() > 1);
		elv.expandGroup(1);
		// Child 0 of group 1 is turned into a flat list position, because performItemClick works
		// on flat positions.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		PatientInfoActivity info = next(main, PatientInfoActivity.class);
		// The count includes header views, so 1 is an empty list (deleteACourseAfterConfirming
		// asserts exactly 1 with the empty text) and anything above 1 means at least one course
		// row has loaded.
		waitFor(() -> list(info).getCount() > 1 || !isEmpty(info.findViewById(R.id.tv_empty)));
		return info;
	}

	static ListView list(PatientInfoActivity info) {
		return ((PullToRefreshListView) info.findViewById(R.id.ptrl_disease_course)).getRefreshableView();
	}

	/** The course row at index i (0 = newest), as the list makes it. */
	static View row(PatientInfoActivity info, int i) {
		ListView lv = list(info);
		// The header count is added so index 0 is the first course. Passing a null convertView
		// makes the adapter build a fresh row.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static View cell(GridView grid, int i) {
		return grid.getAdapter().getView(i, null, grid);
	}

	static boolean isEmpty(View text) {
		return ((TextView) text).getText().length() == 0;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(view(screen, id), id);
	}

	/** A view of the screen, the title bar's included. */
	static View view(Activity screen, int id) {
		return screen.getWindow().getDecorView().findViewById(id);
	}

	static JsonObject record(int id) {
		return server.core().find("records", "id", id);
	}

	@Test
	public void patientPageListsTheCoursesWithThumbnailsAndPagesOn() {
		PatientInfoActivity info = openPatient();
		assertEquals(2, list(info).getCount());
		View row = row(info, 0);
		assertEquals("2024-05-06", text(row, R.id.tv_date));
		assertEquals("复诊", text(row, R.id.tv_operation));
		assertEquals("空腹血糖8.2mmol/L，二甲双胍加量", text(row, R.id.tv_disease_course_content));
		GridView pictures = (GridView) row.findViewById(R.id.dgv_pictures);
		assertEquals(2, pictures.getCount());
		ImageView photo = (ImageView) cell(pictures, 0).findViewById(R.id.iv_image);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

		pullUp(info);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(info).getCount());
	}

	static void pullUp(PatientInfoActivity info) {
		View ptr = info.findViewById(R.id.ptrl_disease_course);
		// All four events share the down time t. The finger goes down at y 400 and moves up
		// through 300 to 100 within 30 ms, an upward drag of 300 px.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void answer(Activity caller, Activity finished) {
		// Only a finishing screen has a final result to hand back. The original request intent is
		// passed along with the result code and intent, so the caller's result handling runs as it
		// would on a device.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static DiseaseCourseActivity addCourse(PatientInfoActivity info) {
		info.findViewById(R.id.ll_add_disease_course).performClick();
		return next(info, DiseaseCourseActivity.class);
	}

	static GridView tiles(DiseaseCourseActivity course) {
		return (GridView) course.findViewById(R.id.gv_bean);
	}

	/** Taps the add tile and picks an entry (R.id.rl_photo, rl_photo_album, rl_audio) of the choice popup. */
	static void choose(DiseaseCourseActivity course, int entry) {
		GridView tiles = tiles(course);
		// The last tile is always the add tile; the photos come before it.
		cell(tiles, tiles.getCount() - 1).findViewById(R.id.iv_image).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(entry).performClick();
	}

	/** Acts as the camera app: writes a photo where the app asked and returns RESULT_OK with an Intent. */
	static File takePhoto(DiseaseCourseActivity course) throws Exception {
		choose(course, R.id.rl_photo);
		// The path the camera writes to comes from EXTRA_OUTPUT, not from the result intent. The
		// result intent is empty, so the editor has to read the photo from the file it chose
		// itself.
		ShadowActivity.IntentForResult camera = shadowOf(course).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 1600x1200 bitmap stored as JPEG at quality 80 gives the upload real image bytes;
			// the test later compares them with what the server holds.
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(course).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		return photo;
	}

	static void save(DiseaseCourseActivity course) {
		view(course, R.id.tv_right).performClick();
		// Saving goes through the server, so finishing may come later than the click.
		waitFor(course::isFinishing);
	}

	@Test
	public void addACourseWithDateTypeTextAndACameraPhoto() throws Exception {
		PatientInfoActivity info = openPatient();
		DiseaseCourseActivity course = addCourse(info);
		assertEquals("添加病程", text(course, R.id.tv_title));

		course.findViewById(R.id.tv_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 4 is May; this is why the field reads 2024-05-20.
		date.updateDate(2024, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		course.findViewById(R.id.tv_type).performClick();
		PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) wheel.getContentView().findViewById(R.id.whv_wheel_items)).setCurrentItem(2);
		((EditText) course.findViewById(R.id.et_desc)).setText("收入院调整胰岛素");
		File photo = takePhoto(course);
		// Two tiles means the one photo plus the add tile.
		assertEquals(2, tiles(course).getCount());
		assertEquals("2024-05-20", text(course, R.id.tv_time));
		assertEquals("入院", text(course, R.id.tv_type));

		save(course);
		answer(info, course);
		// The new course gets id 2, after the seeded course with id 1.
		JsonObject saved = record(2);
		assertEquals(101, saved.get("userid").getAsInt());
		assertEquals(3, saved.get("medicatype").getAsInt());
		assertEquals("2024-05-20", saved.get("medicaltime").getAsString());
		JsonObject attachment = saved.getAsJsonArray("img").get(0).getAsJsonObject();
		assertEquals(0, attachment.get("type").getAsInt());
		// Byte equality shows the file written at EXTRA_OUTPUT is exactly what was uploaded.
		// Attachment type 0 marks it as a photo.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()),
				server.core().file(attachment.get("imageurl").getAsString())));

		View row = row(info, 0);
		// The row's date label is asserted as 今天, not the date chosen in the picker.
		assertEquals("今天", text(row, R.id.tv_date));
		assertEquals("入院", text(row, R.id.tv_operation));
		assertEquals("收入院调整胰岛素", text(row, R.id.tv_disease_course_content));
		assertEquals(1, ((GridView) row.findViewById(R.id.dgv_pictures)).getCount());
	}

	@Test
	public void aCourseNeedsATextAndIsSavedAsTheTypeItShows() {
		PatientInfoActivity info = openPatient();
		DiseaseCourseActivity course = addCourse(info);
		assertEquals("首诊", text(course, R.id.tv_type));
		// Saving with an empty text shows the describe_something toast, and the editor stays open.
		view(course, R.id.tv_right).performClick();
		assertEquals(course.getString(R.string.describe_something), ShadowToast.getTextOfLatestToast());
		assertTrue(!course.isFinishing());

		((EditText) course.findViewById(R.id.et_desc)).setText("初次就诊");
		save(course);
		answer(info, course);
		assertEquals("首诊", text(row(info, 0), R.id.tv_operation));
		assertEquals(1, server.core().find("records", "medicaldesc", "初次就诊").get("medicatype").getAsInt());
	}

	static DiseaseCourseActivity editCourse(PatientInfoActivity info, int i) {
		ListView lv = list(info);
		// The click uses the same header offset as row, so index i selects the same course that
		// row(info, i) builds.
		lv.performItemClick(row(info, i), i + lv.getHeaderViewsCount(), 0);
		return next(info, DiseaseCourseActivity.class);
	}

	@Test
	public void editACourseRemovingAStoredPhotoAndAddingANewOne() throws Exception {
		PatientInfoActivity info = openPatient();
		DiseaseCourseActivity course = editCourse(info, 0);
		assertEquals("修改病程", text(course, R.id.tv_title));
		assertEquals("2024-05-06", text(course, R.id.tv_time));
		assertEquals("复诊", text(course, R.id.tv_type));
		assertEquals("空腹血糖8.2mmol/L，二甲双胍加量", text(course, R.id.et_desc));
		assertEquals(View.VISIBLE, course.findViewById(R.id.tv_delete_disease_course).getVisibility());
		// Three tiles are the two stored photos plus the add tile.
		assertEquals(3, tiles(course).getCount());

		// Deleting tile 0 removes the first stored image, so two tiles remain.
		cell(tiles(course), 0).findViewById(R.id.tv_delete).performClick();
		assertEquals(2, tiles(course).getCount());
		takePhoto(course);
		((EditText) course.findViewById(R.id.et_desc)).setText("血糖平稳，维持剂量");
		save(course);
		assertEquals("病程修改成功", ShadowToast.getTextOfLatestToast());
		answer(info, course);

		assertEquals(2, list(info).getCount());
		View row = row(info, 0);
		assertEquals("复诊", text(row, R.id.tv_operation));
		assertEquals("血糖平稳，维持剂量", text(row, R.id.tv_disease_course_content));
		assertEquals(2, ((GridView) row.findViewById(R.id.dgv_pictures)).getCount());
		JsonObject saved = record(1);
		assertEquals(2, saved.get("medicatype").getAsInt());
		assertEquals(101, saved.get("userid").getAsInt());
		// The first stored image (id 1) is dropped, id 2 is kept, and the new photo gets id 3, in
		// that order.
		assertEquals("[2, 3]", ids(saved));
	}

	/**
	 * Lists the img entries' imageid values in stored order, rendered by List.toString, for
	 * example "[2, 3]".
	 */
	static String ids(JsonObject record) {
		List<Integer> ids = new ArrayList<Integer>();
		for (com.google.gson.JsonElement e : record.getAsJsonArray("img")) {
			ids.add(e.getAsJsonObject().get("imageid").getAsInt());
		}
		return ids.toString();
	}

	@Test
	public void deleteACourseAfterConfirming() {
		PatientInfoActivity info = openPatient();
		DiseaseCourseActivity course = editCourse(info, 0);
		course.findViewById(R.id.tv_delete_disease_course).performClick();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认删除病程？"));
		// Only the dialog's positive button deletes. The editor then finishes after the server
		// answers, hence the wait.
		confirm.findViewById(R.id.bt_dialog_positive).performClick();
		waitFor(course::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		answer(info, course);

		// A count of 1 is just the header, so the empty text shows and record 1 is gone from the
		// table.
		assertEquals(1, list(info).getCount());
		assertEquals("暂无数据", text(info, R.id.tv_empty));
		assertEquals(null, record(1));
	}
}
