/*
 * Tests the doctor's own profile and the screens it opens, each starting from seed data on a fresh
 * test server. Most tests reach the profile through myInfo, change something, and then check the
 * screen, the stored preferences and the "doctors" or "territories" rows on the server. Photo
 * tests feed activity results by hand to stand in for the gallery, the crop screen and the camera.
 * The QR code is read back from the shown bitmap with ZXing. Hospital and department choices
 * travel up a chain of screens, with back handing each finished screen's result to the one that
 * started it.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.MyInfoActivity;
import com.zenviro.doctor.view.QrCodeActivity;
import com.zenviro.doctor.view.SelectCityActivity;
import com.zenviro.doctor.view.SelectDepartmentActivity;
import com.zenviro.doctor.view.SelectDepartmentFourActivity;
import com.zenviro.doctor.view.SelectDepartmentThreeActivity;
import com.zenviro.doctor.view.SelectDepartmentTwoActivity;
import com.zenviro.doctor.view.SelectDistrictActivity;
import com.zenviro.doctor.view.SelectHospitalActivity;
import com.zenviro.doctor.view.SelectMyHospitalActivity;
import com.zenviro.doctor.view.SelectProvinceActivity;
import com.zenviro.doctor.view.TerritoryActivity;
import com.zenviro.doctor.view.ui.LineFeedLinearLayout;
import com.zenviro.stubserver.Core;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** M1 my profile, M2 its photo, M3 my QR code, M4 expertise tags, M5 the hospital pickers, M6 the department picker. */
public class ProfileTest extends ProfileTestBase {

	/** The profile screen from the Me tab, once the server's profile is shown. */
	static MyInfoActivity myInfo(MainActivity main) {
		// The "biryear" preference turning non-null is taken as the sign that the server's profile
		// has arrived and been stored, so the fields are filled before the caller reads them.
		main.findViewById(R.id.rl_info_me).performClick();
		MyInfoActivity info = next(main, MyInfoActivity.class);
		waitFor(() -> new PreferencesUtil(info).get("biryear", String.class) != null);
		return info;
	}

	/**
	 * The server's row for docid 1, the account meTab logs into.
	 */
	static JsonObject doctor01() {
		return server.core().find("doctors", "docid", 1);
	}

	/**
	 * Every hospital and department picker screen keeps its list under lv_hospital, so one helper
	 * serves them all.
	 */
	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.lv_hospital);
	}

	static String title(Activity screen) {
		return text(screen, R.id.tv_title);
	}

	@Test
	public void editsEveryFieldSavesAndTheMeTabShowsTheChange() {
		MainActivity main = meTab();
		MyInfoActivity info = myInfo(main);
		assertEquals(Arrays.asList("李明", "男", "1975-06-18", "示例市第一人民医院", "心血管内科", "主任医师", "教授", "高血压、冠心病"),
				Arrays.asList(text(info, R.id.et_docname), text(info, R.id.tv_gender), text(info, R.id.tv_birth),
						text(info, R.id.tv_my_hospital), text(info, R.id.tv_office), text(info, R.id.tv_doc_title),
						text(info, R.id.tv_teacher_title), text(info, R.id.tv_positions)));

		// Changes each field through its own control: the name by typing, gender through a popup,
		// birth date through a DatePickerDialog, and both titles through wheel popups.
		type(info, R.id.et_docname, "李明华");
		info.findViewById(R.id.ll_gender).performClick();
		popup().findViewById(R.id.tv_female).performClick();
		info.findViewById(R.id.ll_birth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is shown as 1976-03-09.
		date.getDatePicker().updateDate(1976, 2, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		info.findViewById(R.id.ll_doc_title).performClick();
		((WheelView) popup().findViewById(R.id.whv_wheel_items)).setCurrentItem(3);
		info.findViewById(R.id.ll_teacher_title).performClick();
		((WheelView) popup().findViewById(R.id.whv_wheel_items)).setCurrentItem(2);
		assertEquals(Arrays.asList("女", "1976-03-09", "主治医师", "副教授"), Arrays.asList(text(info, R.id.tv_gender),
				text(info, R.id.tv_birth), text(info, R.id.tv_doc_title), text(info, R.id.tv_teacher_title)));

		// A successful save toasts save_success and finishes the screen. The server then holds
		// gender "1" for the female choice and the new date and titles.
		clickForToast(titleRight(info), string(R.string.save_success));
		assertTrue(info.isFinishing());
		JsonObject row = doctor01();
		assertEquals(Arrays.asList("李明华", "1", "1976-03-09", "主治医师", "副教授"), Arrays.asList(Core.str(row, "realname"),
				Core.str(row, "gender"), Core.str(row, "biryear"), Core.str(row, "protitle"), Core.str(row, "positions")));
		// Handing the profile's result back makes the Me tab show the new name.
		back(main, info);
		assertEquals("李明华", text(main, R.id.tv_name));
	}

	@Test
	public void savingChecksNameAndBirthDate() {
		MyInfoActivity info = myInfo(meTab());
		// A name of one space counts as empty and is refused with hint_name.
		type(info, R.id.et_docname, " ");
		clickForToast(titleRight(info), string(R.string.hint_name));
		type(info, R.id.et_docname, "李明");
		info.findViewById(R.id.ll_birth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A birth date in the future is refused with the future toast, and the field keeps the
		// loaded date.
		date.getDatePicker().updateDate(2099, 0, 1);
		clickForToast(date.getButton(DialogInterface.BUTTON_POSITIVE), string(R.string.future));
		assertEquals("1975-06-18", text(info, R.id.tv_birth));
	}

	@Test
	public void newPhotoFromTheGalleryIsCroppedUploadedAndShown() {
		MainActivity main = meTab();
		MyInfoActivity info = myInfo(main);
		info.findViewById(R.id.ll_head).performClick();
		popup().findViewById(R.id.tv_select).performClick();
		// Choosing the gallery must start ACTION_PICK. Its result is then handed back by hand with
		// a media content Uri.
		Intent pick = nextIntent(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The picked Uri must be passed on unchanged to a crop intent.
		Intent crop = nextIntent(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
		// A 150x150 red bitmap in the "data" extra plays the crop's output. The screen uploads it
		// and then finishes.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(info::isFinishing);

		String avatar = new PreferencesUtil(info).get("avator", String.class);
		assertEquals(Core.str(doctor01(), "avator"), avatar);
		// The stored avatar path must match the server row, sit under "upload/" and point at a
		// non-empty file the server saved.
		assertTrue(avatar.startsWith("upload/") && server.core().file(avatar).length > 0);
		back(main, info);
		ImageView head = (ImageView) main.findViewById(R.id.iv_head);
		// The Me tab's head image loads asynchronously, so the test waits for a drawable.
		waitFor(() -> head.getDrawable() != null);
	}

	/** As on a device: the media scanner answers for the camera's output file. */
	@Implements(MediaStore.class)
	public static class DeviceMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns a file Uri for the given file, so the camera flow gets a non-null Uri for
			// its output file.
			return Uri.fromFile(file);
		}
	}

	@Test
	@Config(shadows = DeviceMediaStore.class)
	public void cancellingTheCameraOpensNoCrop() {
		MyInfoActivity info = myInfo(meTab());
		// Clears the activities already queued, so the next intent read is the camera's.
		shadowOf(info).clearNextStartedActivities();
		info.findViewById(R.id.ll_head).performClick();
		popup().findViewById(R.id.tv_photo).performClick();
		Intent capture = nextIntent(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Tapping the camera choice must create the "clinicapp" directory on external storage
		// before capture.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "clinicapp").isDirectory());
		// A cancelled capture with no data must start no crop screen.
		shadowOf(info).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertNull(nextIntent(info));
	}

	@Test
	public void qrCodeShowsMyNameHospitalAndDoctorCode() throws Exception {
		MyInfoActivity info = myInfo(meTab());
		info.findViewById(R.id.ll_qrcode).performClick();
		QrCodeActivity qr = next(info, QrCodeActivity.class);
		assertEquals("李明", text(qr, R.id.tv_name));
		assertEquals("示例市第一人民医院  心血管内科", text(qr, R.id.tv_hospital));
		// Reads every pixel of the shown bitmap and decodes it with ZXing's QR reader. The decoded
		// text must equal "100001".
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
		assertEquals("100001", new QRCodeReader().decode(image).getText());
	}

	/** The tag showing title on the tags screen. */
	static View tag(LineFeedLinearLayout tags, String title) {
		// Tag views carry their index as a String tag, from "0" upward; only the first ten indexes
		// are searched. The add tile is tagged "-1", so it is never matched.
		for (int i = 0; i < 10; i++) {
			View tag = tags.findViewWithTag(String.valueOf(i));
			if (tag != null && title.equals(texts(tag).get(0))) {
				return tag;
			}
		}
		// Failing here names the missing title, rather than letting a null view fail later.
		throw new AssertionError(title + " not shown");
	}

	@Test
	public void addsAndDeletesExpertiseTags() {
		MyInfoActivity info = myInfo(meTab());
		info.findViewById(R.id.ll_territory).performClick();
		TerritoryActivity screen = next(info, TerritoryActivity.class);
		LineFeedLinearLayout tags = (LineFeedLinearLayout) screen.findViewById(R.id.lfll_tags);
		// The "-1" tile opens the add popup. A title of spaces only keeps its button disabled.
		tags.findViewWithTag("-1").performClick();
		Button add = (Button) popup().findViewById(R.id.bt_add_tag);
		EditText title = (EditText) popup().findViewById(R.id.et_add_tag);
		title.setText("  ");
		assertFalse(add.isEnabled());
		title.setText("心力衰竭");
		clickForToast(add, string(R.string.save_success));
		// Each add and delete goes straight to the server, so titles() is checked right after each
		// toast.
		assertEquals(Arrays.asList("高血压", "冠心病", "心力衰竭"), titles());

		clickForToast(tag(tags, "高血压").findViewById(R.id.iv_delete), string(R.string.delete_success));
		clickForToast(tag(tags, "心力衰竭").findViewById(R.id.iv_delete), string(R.string.delete_success));
		assertEquals(Arrays.asList("冠心病"), titles());
		// The back icon sits in the title bar, so it is found through the decor view; back then
		// hands the result to the profile.
		screen.getWindow().getDecorView().findViewById(R.id.rl_back_icon).performClick();
		back(info, screen);
		assertEquals("冠心病", text(info, R.id.tv_positions));
		// The remaining tag must reach both the profile field and the "mTerritory" preference.
		assertEquals("冠心病", new PreferencesUtil(info).get("mTerritory", String.class));
	}

	/** The doctor's tags on the server. */
	static List<String> titles() {
		// Keeps the rows' order from the server table, so the new tag comes last.
		List<String> titles = new ArrayList<String>();
		for (JsonObject t : server.core().select("territories", "docid", 1)) {
			titles.add(Core.str(t, "terrtitle"));
		}
		return titles;
	}

	@Test
	public void picksMyHospitalLevelByLevelAndSavesIt() {
		// One screen steps through the levels, and its title shows which level is current: city,
		// district, then hospital.
		MyInfoActivity info = myInfo(meTab());
		info.findViewById(R.id.ll_hospital).performClick();
		SelectMyHospitalActivity pick = next(info, SelectMyHospitalActivity.class);
		clickItem(list(pick), "示例省");
		waitFor(() -> "请选择城市".equals(title(pick)));
		assertEquals(2, list(pick).getAdapter().getCount());
		clickItem(list(pick), "示例市");
		waitFor(() -> "请选择区域".equals(title(pick)));
		clickItem(list(pick), "中心区");
		waitFor(() -> "请选择医院".equals(title(pick)));
		assertEquals(2, list(pick).getAdapter().getCount());
		// Back on this screen returns one level, to the district list, without finishing.
		pick.onBackPressed();
		assertEquals("请选择区域", title(pick));
		clickItem(list(pick), "东城区");
		waitFor(() -> "请选择医院".equals(title(pick)));
		// The hospital is picked from a different district, so the result comes from the path
		// taken after going back.
		clickItem(list(pick), "示例市第二人民医院");
		back(info, pick);
		assertEquals("示例市第二人民医院", text(info, R.id.tv_my_hospital));
		clickForToast(titleRight(info), string(R.string.save_success));
		// The choice reaches the server only when the profile is saved.
		assertEquals("示例市第二人民医院", Core.str(doctor01(), "hospital"));
	}

	@Test
	public void aProvinceTappedTwiceStillLeadsOnToItsDistricts() {
		login("doctor01");
		SelectMyHospitalActivity pick = launch(SelectMyHospitalActivity.class);
		// Taps the same province twice before its cities arrive.
		clickItem(list(pick), "示例省");
		clickItem(list(pick), "示例省");
		// Waits until no loading dialog is showing, so both requests have been answered before the
		// city is tapped.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		clickItem(list(pick), "示例市");
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// Despite the double tap, the city must lead on to the district level.
		assertEquals("请选择区域", title(pick));
	}

	@Test
	public void provinceCityDistrictAndHospitalScreensHandTheHospitalBack() {
		// Each level here is its own screen; the hospital picked at the end is handed back through
		// every screen to the province screen.
		SelectProvinceActivity province = launch(SelectProvinceActivity.class);
		clickItem(list(province), "示例省");
		SelectCityActivity city = next(province, SelectCityActivity.class);
		clickItem(list(city), "示例市");
		SelectDistrictActivity district = next(city, SelectDistrictActivity.class);
		clickItem(list(district), "中心区");
		SelectHospitalActivity hospital = next(district, SelectHospitalActivity.class);
		clickItem(list(hospital), "示例市中医院");
		back(district, hospital);
		back(city, district);
		back(province, city);
		assertTrue(province.isFinishing());
		assertEquals("示例市中医院", shadowOf(province).getResultIntent().getStringExtra("hospital"));
	}

	/** Taps the department and waits for the next level's screen. */
	static <T extends Activity> T pickLevel(Activity screen, String department, Class<T> next) {
		// The next screen starts only after the tapped level's data is handled, so this waits for
		// that class to be started instead of reading the queue at once.
		clickItem(list(screen), department);
		return nextOnceStarted(screen, next);
	}

	@Test
	public void picksMyDepartmentThroughFourLevels() {
		MyInfoActivity info = myInfo(meTab());
		info.findViewById(R.id.ll_office).performClick();
		SelectDepartmentActivity one = next(info, SelectDepartmentActivity.class);
		SelectDepartmentTwoActivity two = pickLevel(one, "内科", SelectDepartmentTwoActivity.class);
		SelectDepartmentThreeActivity three = pickLevel(two, "心血管内科", SelectDepartmentThreeActivity.class);
		SelectDepartmentFourActivity four = pickLevel(three, "心内一病区", SelectDepartmentFourActivity.class);
		// The fourth level must list exactly two entries.
		assertEquals(2, list(four).getAdapter().getCount());
		clickItem(list(four), "冠心病组");
		// Picking at the last level finishes that screen. Each result is then passed back up the
		// chain until the profile shows the choice.
		waitFor(four::isFinishing);
		back(three, four);
		back(two, three);
		back(one, two);
		back(info, one);
		assertEquals("冠心病组", text(info, R.id.tv_office));
	}

	@Test
	public void aDepartmentWithoutSubDepartmentsIsPickedAtOnce() {
		SelectDepartmentActivity one = launch(SelectDepartmentActivity.class);
		clickItem(list(one), "肿瘤科");
		waitFor(one::isFinishing);
		// A department with no sub-departments finishes at once with result code 1120 and the name
		// in the "department" extra.
		assertEquals(1120, shadowOf(one).getResultCode());
		assertEquals("肿瘤科", shadowOf(one).getResultIntent().getStringExtra("department"));
	}
}
