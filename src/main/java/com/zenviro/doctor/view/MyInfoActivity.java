/*
 * Shows and edits a doctor's profile: avatar, name, gender, birth date, hospital, department, two
 * title fields and a territory list. Shared preferences are the store the views are read from:
 * cached values are shown first, and every successful server fetch or update is parsed into
 * docInfo, written back to preferences by saveDataToLocal, then shown again by getDataFromCache.
 * Edits come from popups, a date picker and child activities whose results return through
 * onActivityResult, told apart by request code. Saving checks the required fields, then posts the
 * fields. Choosing a new avatar runs camera or gallery, then crop, then a PNG file, then an
 * upload. Both paths go through postDataToServerForUpdate, which closes the screen on success.
 */
package com.zenviro.doctor.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.domain.DocInfo;
import com.zenviro.doctor.domain.Territory;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.BaseWheelViewPopupWindow;
import com.zenviro.doctor.view.ui.DocTitleChoicePopupWindow;
import com.zenviro.doctor.view.ui.GenderChoicePopupWindow;
import com.zenviro.doctor.view.ui.PhotoChoicePopupWindow;
import com.zenviro.doctor.view.ui.TeacherTitleChoicePopupWindow;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 类描述：医生个人信息界面
 */
public class MyInfoActivity extends BaseActivity {

    /**
     * Request codes for the avatar chain: camera and gallery results both lead into the crop
     * request, and only the crop result is saved and uploaded.
     */
    private static final int TAKEPHOTO = 0; 
    private static final int SELECTPHOTO = 1; 
    private static final int ZOOMPHOTO = 2;
    
    /**
     * Request codes for the child pickers; they only need to differ from each other and from the
     * photo codes, since onActivityResult tells results apart by these values alone.
     */
    public static final int MEDICALDEPARTMENT = 1120;
    public static final int MEDICALHOSPITAL = 180592;
    public static final int TERRITORY_OPT = 1122;
    
	private ImageView img_head;
	private EditText et_docname; // 医生姓名
	private TextView tv_hospital;
	private TextView tv_gender; // 医生性别
	TextView tv_birth; // 出生年月
	private TextView tv_office;
	TextView tv_doc_title;
	TextView tv_teacher_title;
	private TextView tv_positions;
	private LinearLayout ll_head;
	private LinearLayout ll_docname;
	private LinearLayout ll_gender;
	private LinearLayout ll_birth;
	private LinearLayout ll_qrcode;
	private LinearLayout ll_hospital;
	private LinearLayout ll_office;
	private LinearLayout ll_doc_title;
	private LinearLayout ll_teacher_title;
	private LinearLayout ll_territory;
	
	/**
	 * Last profile parsed from a server response; it stays null until a fetch or update succeeds,
	 * so the territory picker and its result handling check it before use.
	 */
	DocInfo docInfo;
	PhotoChoicePopupWindow photoWindow;
	TeacherTitleChoicePopupWindow teacherPopupWindow;
	DocTitleChoicePopupWindow docPopupWindow;
	/**
	 * Rebuilt on every avatar load; it caches the image in both memory and disk.
	 */
	private DisplayImageOptions options;
	
	/**
	 * The right-hand title text is the save button; its clicks reach onClick as tv_right.
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_info);
		setRightTextVisibility(false);
		setShownTitle(R.string.info_me);
		setRightTextVisibility(true);
		setRightText(R.string.save);
	}
	
	@Override
	protected void findViews() { 
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		ll_docname = (LinearLayout) findViewById(R.id.ll_docname);
		ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
		ll_birth = (LinearLayout) findViewById(R.id.ll_birth);
		ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
		ll_hospital = (LinearLayout) findViewById(R.id.ll_hospital);
		ll_office = (LinearLayout) findViewById(R.id.ll_office);
		ll_doc_title = (LinearLayout) findViewById(R.id.ll_doc_title);
		ll_teacher_title = (LinearLayout) findViewById(R.id.ll_teacher_title);
		ll_territory = (LinearLayout) findViewById(R.id.ll_territory);
		
		img_head = (ImageView) findViewById(R.id.img_head);
		et_docname = (EditText) findViewById(R.id.et_docname);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		tv_hospital = (TextView) findViewById(R.id.tv_my_hospital);
		tv_office = (TextView) findViewById(R.id.tv_office);
		tv_doc_title = (TextView) findViewById(R.id.tv_doc_title);
		tv_teacher_title = (TextView) findViewById(R.id.tv_teacher_title);
		tv_positions = (TextView) findViewById(R.id.tv_positions);
	}
	
	/**
	 * Its male and female items report clicks to this activity, handled as tv_male and tv_female
	 * in onClick.
	 */
	private GenderChoicePopupWindow genderPop;	
	
	/**
	 * Every row and the save text share the one onClick switch below.
	 */
	@Override
	protected void addListener() {
		tv_right.setOnClickListener(this);
		ll_head.setOnClickListener(this);
		ll_docname.setOnClickListener(this);
		ll_gender.setOnClickListener(this);
		ll_birth.setOnClickListener(this);
		ll_qrcode.setOnClickListener(this);
		ll_hospital.setOnClickListener(this);
		ll_office.setOnClickListener(this);
		ll_doc_title.setOnClickListener(this);
		ll_teacher_title.setOnClickListener(this);
		ll_territory.setOnClickListener(this);
	}

	/**
	 * Cached values are shown first so the screen is filled even offline; the server fetch runs
	 * only when a network is available, and its success repaints from the cache again.
	 */
	@Override
	protected void processLogic() {		
		initPopupWindow();
		
		getDataFromCache();
		
		if(StringUtils.isNetworkAvailable(this)){
			getDataFromServers();
		}
	}
	
	/**
	 * The popups are built once and reused; a wheel choice only writes into its text view, and
	 * nothing reaches the server until save.
	 */
	private void initPopupWindow()
	{
		genderPop = new GenderChoicePopupWindow(this);
		genderPop.setOnClickListener(this);
		
		//职称的选择
		teacherPopupWindow = new TeacherTitleChoicePopupWindow(this, Constants.titleNames);
		teacherPopupWindow.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
			
			@Override
			public void onWheelViewSelected(String selectValue) {
				tv_teacher_title.setText(selectValue);	
			}
		});
		//职务的选择
		docPopupWindow = new DocTitleChoicePopupWindow(this, Constants.positionNames);
		docPopupWindow.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
			
			@Override
			public void onWheelViewSelected(String selectValue) {
				tv_doc_title.setText(selectValue);
			}
		});
	}

	/**
	 * Name, hospital and department are stored encoded and are decoded here. Gender is stored as
	 * "0" or "1" and shown as 男 or 女; any other value shows blank. Runs again after each
	 * successful fetch or update.
	 */
	final void getDataFromCache() {
		loadHeadPortrait();
		
		et_docname.setText(StringUtils.decode(sharedPreferencesUtil.get("docname", String.class)));
		
		String gender = sharedPreferencesUtil.get(
				"gender", String.class);
		tv_gender.setText(("0".equals(gender) ? "男" : "1".equals(gender) ? "女": ""));
		
		String birthYear =  sharedPreferencesUtil.get(
				"biryear", String.class);
		// An empty stored year leaves the current text untouched instead of clearing it.
		if(!TextUtils.isEmpty(birthYear)){
			tv_birth.setText(birthYear);
		}
		
		tv_hospital.setText(StringUtils.decode(sharedPreferencesUtil.get(
				"hospital", String.class)));
		
		tv_office.setText(StringUtils.decode(sharedPreferencesUtil.get(
				"detaildepartment", String.class)));
		
		// The "protitle" key fills tv_doc_title and "positions" fills tv_teacher_title;
		// postAllData sends them back under the same pairing, so both places must change together.
		tv_doc_title.setText(sharedPreferencesUtil.get(
				"protitle", String.class));
		
		tv_teacher_title.setText(sharedPreferencesUtil.get(
				"positions", String.class));
		
		
		tv_positions.setText(sharedPreferencesUtil.get(
				"mTerritory", String.class));
	}
	
	/**
	 * The stored avatar value is a relative path appended to a fixed server base before loading.
	 */
	private void loadHeadPortrait() {
		String avatar = sharedPreferencesUtil.get(
						"avator", String.class);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.build();

		ImageLoader
				.getInstance()
				.displayImage(
						"https://www.clinicapp.example/clinicapp/" + avatar,
						img_head, options);
	}
	
	/**
	 * Sends an empty parameter set. A non-empty "success" object replaces docInfo, is persisted,
	 * then repainted. A missing or empty object is ignored without a message; only a transport
	 * failure shows a toast.
	 */
	private void getDataFromServers() {
		String urlStr = "https://www.clinicapp.example/clinicapp/mobiledoctorinfo.do";
		RequestParams params = new RequestParams();
		new HttpRequest(this, urlStr, params, new HttpRequest.OnLoadListener() {

			@Override
			public void onLoadSuccess(JSONObject response) {
				JSONObject obj = response.optJSONObject("success");
				if(obj != null && obj.length() > 0){
					Gson gson = new Gson();
					docInfo = gson.fromJson(obj.toString(), DocInfo.class);
					
					saveDataToLocal();
					
					getDataFromCache();
				}
			}

			@Override
			public void onLoadFailure(String mesg) {
				UiUtils.showShortToast(MyInfoActivity.this,
						R.string.get_data_failure);
			}
		}).execute();
	}
	
	/**
	 * Writes docInfo under the same keys getDataFromCache reads, and needs docInfo and its working
	 * position to be non-null. The territory key is overwritten only when the list is non-null, so
	 * an older string survives otherwise.
	 */
	final void saveDataToLocal()
	{
		sharedPreferencesUtil.put("avator", docInfo.getAvator());
		sharedPreferencesUtil.put("docname", docInfo.getRealname());
		sharedPreferencesUtil.put("gender", docInfo.getGender());
		sharedPreferencesUtil.put("biryear", docInfo.getBiryear());
		sharedPreferencesUtil.put("hospital", docInfo.getWorkingPosition().getHostitle());
		sharedPreferencesUtil.put("detaildepartment", docInfo.getWorkingPosition()
						.getDetaildepartname());
		sharedPreferencesUtil.put("protitle", docInfo.getWorkingPosition().getProtitle());
		sharedPreferencesUtil.put("positions", docInfo.getPositions());
		if(docInfo.getTerritory() != null){
			String strTerritory = getTerritoryString(docInfo.getTerritory());
			sharedPreferencesUtil.put("mTerritory", strTerritory);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right: // 保存按钮
			// isEmpty returns true and toasts when a required field is blank, so posting only
			// happens once name, gender and birth are all filled.
			if(!isEmpty())
			{
				postAllData();
			}
			break;			
		case R.id.ll_head:// 头像
			UiUtils.hideKeyboard(MyInfoActivity.this);
			showSelectPictureWindow();
			break;
		case R.id.ll_docname:// 姓名
			String txt = et_docname.getText().toString();
			// Moves the cursor to the end of the name before focusing, so typing appends to the
			// current text.
			et_docname.setSelection(txt.length());
			et_docname.requestFocus();
			UiUtils.showKeyboard(et_docname);
			break;
		case R.id.ll_gender:// 性别
			genderPop.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_birth:// 出生日期
			// Dashes are removed so the picker receives a string of digits only.
			String birthDate = tv_birth.getText().toString().trim();
			if(!TextUtils.isEmpty(birthDate))
				birthDate = birthDate.replaceAll("-", "");
			UiUtils.showDatePicker(this, "请选择您的生日", birthDate, null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatePickerDialog datePickerDialog = (DatePickerDialog)dialog;
					DatePicker picker = datePickerDialog.getDatePicker();
					int year = picker.getYear();
					// DatePicker months are zero-based (0 is January) and are passed unchanged to
					// DateUtils.formatDateString.
					int month = picker.getMonth();
					int day = picker.getDayOfMonth();
					String date = DateUtils.formatDateString(year, month, day);
					date = date.replaceAll("-", "");
					// The dashless form is used only for the comparison. A result of -1 is treated
					// as a future date, so it is rejected with a toast and the field keeps its old
					// value. Otherwise the dashed form is rebuilt and shown.
					if (-1 == DateUtils.compareWithToday(date)) {
						UiUtils.showShortToast(getBaseContext(), R.string.future);
					} else {
						date = DateUtils.formatDateString(year, month, day);
						tv_birth.setText(date);
					}
				}
			});
			break;
		case R.id.ll_qrcode:// 二维码
			UiUtils.hideKeyboard(MyInfoActivity.this);
			startActivity(new Intent(MyInfoActivity.this, QrCodeActivity.class));
			break;
		case R.id.ll_hospital:// 所在医院
			startActivityForResult(new Intent(MyInfoActivity.this, SelectMyHospitalActivity.class), MEDICALHOSPITAL);
			break;
		case R.id.ll_office:// 科室
			startActivityForResult(new Intent(MyInfoActivity.this, SelectDepartmentActivity.class), MEDICALDEPARTMENT);	
			break;
		case R.id.ll_doc_title:// 职务
			// The delayed call is queued only when the field is empty and runs after
			// showAtLocation below has opened the popup; the teacher title row below follows the
			// same order.
			if(TextUtils.isEmpty(tv_doc_title.getText().toString()))
			{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						docPopupWindow.setShowKey(tv_doc_title.getText().toString());
					}
				}, 300);
			}
			docPopupWindow.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_teacher_title:// 职称
			if(TextUtils.isEmpty(tv_teacher_title.getText().toString()))
			{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						teacherPopupWindow.setShowKey(tv_teacher_title.getText().toString());
					}
				}, 300);
			}
			teacherPopupWindow.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_territory:
			Intent intent = new Intent(MyInfoActivity.this, TerritoryActivity.class);
			// The current territory list is handed to the picker when known; otherwise it opens
			// with no extra.
			if(docInfo != null && docInfo.getTerritory() != null)
			{
				intent.putExtra("territoryList", (Serializable)docInfo.getTerritory());
			}
			startActivityForResult(intent, TERRITORY_OPT);
			break;
		// Only the visible text changes here; the text becomes a gender code in postAllData.
		case R.id.tv_male: // 点击男
			tv_gender.setText("男");
			genderPop.dismiss();
			break;
		
		case R.id.tv_female: // 点击女
			tv_gender.setText("女");
			genderPop.dismiss();
			break;
			
		default:
			break;
		}
	}

	/**
	 * A new popup is built on each tap; either choice starts its intent and then the popup is
	 * dismissed.
	 */
	private void showSelectPictureWindow(){
		photoWindow = new PhotoChoicePopupWindow( MyInfoActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_photo: // 拍照
					takePhoto();
					break;
				
				case R.id.tv_select: // 从相册中选择
					selectPhoto();
					break;
				default:
					break;
				}
				
				photoWindow.dismiss();
			}
		});
		photoWindow.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * The camera writes the full image to a fixed JPEG path; mkdirs makes sure the folder exists
	 * first. The TAKEPHOTO result reads the file back by that same path instead of from the
	 * returned intent.
	 */
	final void takePhoto(){
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		new File(Environment.getExternalStorageDirectory()+"/clinicapp/").mkdirs();
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory()+"/clinicapp/",
						"patienthead.jpg")));
		startActivityForResult(intentFromCapture, TAKEPHOTO);
	}
	
	/**
	 * The returned content URI goes straight into the crop step.
	 */
	final void selectPhoto(){
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECTPHOTO);
	}
	
	/**
	 * Results that carry their value in the intent are handled only when data is non-null. The
	 * camera result is handled outside that check, because with EXTRA_OUTPUT the camera may return
	 * no intent. Only the camera branch checks resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case SELECTPHOTO: // 图库返回的照片
				Uri selectUri = data.getData();

				startPhotoZoom(selectUri);
				break;
				
			case ZOOMPHOTO: // 裁剪后返回的照片
				setPicToView(data);
				break;
				
			case MEDICALDEPARTMENT : //科室
				String department = bundle.getString("department");
				tv_office.setText(department);
				break;
				
			case MEDICALHOSPITAL :// 所在医院
				String hospital = bundle.getString("hospital");
				tv_hospital.setText(hospital);
				break;
			case TERRITORY_OPT:
				// The picked territories are applied to docInfo, to the view and to preferences at
				// once, without waiting for save, and only when docInfo has already been loaded.
				List<Territory> territoryList = (List<Territory>) data.getSerializableExtra("territoryList");
				if(territoryList != null && docInfo != null)
				{
					docInfo.setTerritory(territoryList);
					setTerritoryForView();
					if(docInfo.getTerritory() != null){
						String strTerritory = getTerritoryString(docInfo.getTerritory());
						sharedPreferencesUtil.put("mTerritory", strTerritory);
					}
				}
				break;
				
			}
		}
		switch (requestCode) {
		case TAKEPHOTO: // 相机返回的照片
			if (resultCode != RESULT_OK)
				break;
			File outputImage = new File(Environment.getExternalStorageDirectory()+"/clinicapp/patienthead.jpg");
			Uri fileUri = Uri.fromFile(outputImage);			
			startPhotoZoom(fileUri);
			break;

		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks for a square crop of 150 by 150 pixels; return-data makes the crop activity send the
	 * bitmap back inline under the "data" extra that setPicToView reads.
	 */
	private void startPhotoZoom(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY : 裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ZOOMPHOTO);
	}
	
	
	/**
	 * Writes the cropped bitmap as PNG; the quality of 100 is ignored because PNG is lossless.
	 * postHead runs even when writing failed; it then finds no file and shows a toast.
	 */
	private void setPicToView(Intent data){
		Bundle extras = data.getExtras();
		if(extras != null){
			Bitmap photo = extras.getParcelable("data");
			
        	File file = new File(Environment.getExternalStorageDirectory()+"/clinicapp/patienthead.png");
			file.getParentFile().mkdirs();
			try {
				BufferedOutputStream bufferedstream = 
						new BufferedOutputStream(new FileOutputStream(file));
				photo.compress(Bitmap.CompressFormat.PNG, 100, bufferedstream);
				bufferedstream.flush();
				bufferedstream.close();
			} catch (Exception e) { 
				e.printStackTrace();
			} 
        	
        	postHead();
		}	
	}
	
	/**
	 * Removes both the camera JPEG and the cropped PNG; it is called from onDestroy, so an
	 * unfinished avatar edit leaves no files behind.
	 */
	private void deleteHeadImageCache(){
		File headImage = new File(Environment.getExternalStorageDirectory()+"/clinicapp/patienthead.png");
		if(headImage.exists()){
			headImage.delete();
		}
		
		File orginImage = new File(Environment.getExternalStorageDirectory()+"/clinicapp/patienthead.jpg");
		if(orginImage.exists()){
			orginImage.delete();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		deleteHeadImageCache();
	}
	
	/**
	 * Shared by save and avatar upload, so an avatar upload also closes the screen on success. A
	 * non-empty "success" object replaces docInfo, refreshes the cache and views, finishes, then
	 * toasts. An empty one shows a save-failed toast and keeps the screen open.
	 */
	public void postDataToServerForUpdate(RequestParams params) {
		String urlStr = "https://www.clinicapp.example/clinicapp/mobileupdatedoctor.do";

		new HttpRequest(this, urlStr, params, new HttpRequest.OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject response) {
				JSONObject obj = response.optJSONObject("success");
				if(obj != null && obj.length() > 0){
					Gson gson = new Gson();
					docInfo = gson.fromJson(obj.toString(), DocInfo.class);
					
					saveDataToLocal();
					
					getDataFromCache();
					
					finish();
					UiUtils.showShortToast(MyInfoActivity.this,
							R.string.save_success);
				}else{
					UiUtils.showShortToast(MyInfoActivity.this,
							R.string.save_failed);
				}
				
			}

			@Override
			public void onLoadFailure(String mesg) {
				UiUtils.showShortToast(MyInfoActivity.this,
						R.string.get_data_failure);
			}
		}).execute();
	}

	/**
	 * Sends the PNG as the "uploadphoto" field. If the file is missing, no request is sent and a
	 * toast asks for an avatar.
	 */
	private void postHead(){
		RequestParams params = new RequestParams();
		File img_file = new File(Environment.getExternalStorageDirectory()+"/clinicapp/patienthead.png");
		
		if (img_file.exists()) {
			try {
				params.put("uploadphoto", img_file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			postDataToServerForUpdate(params);
		}else{
			UiUtils.showShortToast(getBaseContext(), R.string.add_head);
		}
	}
	
	/**
	 * Checks name, gender, then birth, in that order, and reports only the first blank one.
	 */
	private boolean isEmpty() {
		if (TextUtils.isEmpty(et_docname.getText().toString().trim())) {
			UiUtils.showShortToast(this, R.string.hint_name);
			return true;
		}
		
		if (TextUtils.isEmpty(tv_gender.getText().toString().trim())) {
			UiUtils.showShortToast(this, R.string.choice_gender);
			return true;
		}
		
		if (TextUtils.isEmpty(tv_birth.getText().toString().trim())) {
			UiUtils.showShortToast(this, R.string.set_birth);
			return true;
		}
		
		return false;
	}

	/**
	 * Builds the update from the current view texts. The name is sent only when it differs from
	 * the decoded cached name, and it is sent encoded. Birth is always sent unencoded. Hospital,
	 * department and both titles are encoded and sent only when non-empty, so clearing one of them
	 * sends nothing for it.
	 */
	private void postAllData() {
		RequestParams params = new RequestParams();
		String strName = et_docname.getText().toString().trim();
		if(!strName.equals(StringUtils.decode(sharedPreferencesUtil.get("docname", String.class))))
		{
			params.put("realname", StringUtils.encode(strName));
		}
		
		// Any text other than 男 maps to "1"; for example 男 gives "0" and 女 gives "1". isEmpty has
		// already ruled out blank.
		String strGender = "男".equals(tv_gender.getText().toString().trim()) ? "0" : "1";
		params.put("gender", String.valueOf(strGender));
		
		String strDateBirth = tv_birth.getText().toString().trim();
		params.put("biryear", strDateBirth);
		
		String strHospital = tv_hospital.getText().toString().trim();
		if(!TextUtils.isEmpty(strHospital))
			params.put("hostitle", StringUtils.encode(strHospital));
		
		String strOffice = tv_office.getText().toString().trim();
		if(!TextUtils.isEmpty(strOffice))
			params.put("detaildepartment", StringUtils.encode(strOffice));
		
		String strTeacherTitle = tv_teacher_title.getText().toString().trim();
		if(!TextUtils.isEmpty(strTeacherTitle))
			params.put("positions", StringUtils.encode(strTeacherTitle));
		
		String strDocTitle = tv_doc_title.getText().toString().trim();
		if(!TextUtils.isEmpty(strDocTitle))
			params.put("protitle", StringUtils.encode(strDocTitle));
		
		postDataToServerForUpdate(params);
	}
	
	/**
	 * Joins each Terrtitle with 、 after it, then cuts off the final separator, so ["A", "B"]
	 * becomes "A、B". A null or empty list gives "".
	 */
	private String getTerritoryString(List<Territory> territoryList)
	{
		if(territoryList == null || territoryList.size() == 0)
		{
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		for(int i = 0; i < territoryList.size(); i++)
		{
			stringBuilder.append(territoryList.get(i).getTerrtitle()).append("、");
		}
		return stringBuilder.substring(0, stringBuilder.length() - 1);
	}
	
	/**
	 * With no docInfo loaded, the territory text is cleared.
	 */
	private void setTerritoryForView()
	{
		if(docInfo != null)
		{
			String strValue = getTerritoryString(docInfo.getTerritory());
			tv_positions.setText(TextUtils.isEmpty(strValue) ? "" : strValue);
		}else{
			tv_positions.setText("");
		}
		
	}

}
