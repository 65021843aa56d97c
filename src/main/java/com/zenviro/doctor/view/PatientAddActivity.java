/*
 * Screen for adding a patient, and for showing or editing an existing one when the starting Intent
 * carries a PatientDetailInfo or a userid. Until the phone field holds a valid 11-character
 * number, the basic-info fields stay locked. A valid number triggers a registration check on the
 * server, which decides whether those fields unlock, are filled from an existing account, or the
 * screen closes. Typing an ID number fills in the birth date and age. Saving validates the form,
 * posts every field, returns a Patient to the caller with result code 200 and, when editing,
 * broadcasts the update.
 */
package com.zenviro.doctor.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientDetailInfo;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.domain.RegInfo;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.PhoneUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.AreaChoicePopupWindow;
import com.zenviro.doctor.view.ui.CustomEditText;
import com.zenviro.doctor.view.ui.CustomTextView;
import com.zenviro.doctor.view.ui.GenderChoicePopupWindow;
import com.zenviro.doctor.view.ui.GroupChoicePopupWindow;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * @ClassName: PatientAddActivity
 * @Description: 添加患者
 * 
 */
public class PatientAddActivity extends BaseActivity implements
		AreaChoicePopupWindow.OnAreaChangedListener, GroupChoicePopupWindow.OnGroupChangedListener {

	CustomEditText cet_name, cet_age, cet_idcard, cet_diagnosis, cet_phone; //姓名，年龄，身份证，诊断信息，手机号
	CustomTextView ctv_gender, ctv_birth, ctv_group, ctv_province, ctv_city; //性别，出生，分组，省，市
	private CustomEditText cet_record_num, cet_bed_num;
	private GenderChoicePopupWindow genderPop;
	AreaChoicePopupWindow areaPop; //省，市选择弹窗
	/**
	 * Group id from the group popup or the loaded patient; -1 means no group, and then no "gid"
	 * parameter is posted.
	 */
	int gid = -1;
	/**
	 * Non-null only when editing or showing an existing patient; its userid is then sent with the
	 * save so the server updates that patient rather than adding one.
	 */
	PatientDetailInfo patientDetailInfo;
	/**
	 * Cleared by the "show" and "newshow" modes; it then blocks the click listeners and the phone
	 * registration check.
	 */
	private boolean enable = true;
    /**
     * Set only after a valid 11-character phone number is typed; the birth-date and age pickers do
     * nothing until then.
     */
    private boolean phoneEntered = false; 

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_patient_add);
		setShownTitle(R.string.add_patient);
		setRightText(R.string.save);
	}

	@Override
	protected void findViews() {
		cet_name = (CustomEditText) findViewById(R.id.cet_name);
		cet_age = (CustomEditText) findViewById(R.id.cet_age);
		cet_idcard = (CustomEditText) findViewById(R.id.cet_idcard);
		cet_phone = (CustomEditText) findViewById(R.id.cet_phone);
		cet_record_num = (CustomEditText) findViewById(R.id.cet_record_num);
		cet_bed_num = (CustomEditText) findViewById(R.id.cet_bed_num);
		cet_diagnosis = (CustomEditText) findViewById(R.id.cet_diagnosis);
		ctv_gender = (CustomTextView) findViewById(R.id.ctv_gender);
		ctv_birth = (CustomTextView) findViewById(R.id.ctv_birth);
		ctv_group = (CustomTextView) findViewById(R.id.ctv_group);
		ctv_province = (CustomTextView) findViewById(R.id.ctv_province);
		ctv_city = (CustomTextView) findViewById(R.id.ctv_city);
	}
    
	//添加监听
	@Override
	protected void addListener() {
		// This activity is the popup's click listener, so the gender choices arrive in onClick as
		// R.id.tv_male and R.id.tv_female.
		genderPop = new GenderChoicePopupWindow(this);
		genderPop.setOnClickListener(this);

		// areaPop must exist before getDataFromLastActivity runs, because setViewData calls
		// areaPop.setShowKey.
		areaPop = new AreaChoicePopupWindow(this);
		areaPop.setOnWheelChangedCallback(this);
		
		Intent intent = getIntent();
		//基本信息页面中手机号不可编辑
		cet_phone.setEnabled(true);
		// A "title" extra equal to "基本信息" (basic information) makes the phone field read-only.
		String title = intent.getStringExtra("title");
		if("基本信息".equals(title)){
			cet_phone.setEdiTextEnable(false);
		}
		
		// Intent data is loaded before the text watchers are attached, so setViewData's setText
		// calls do not start a phone check or ID parsing.
		getDataFromLastActivity();
		// In the read-only modes no clicks are wired, and that includes the Save button
		// (tv_right).
		if (enable) {
			ctv_gender.setOnClickListener(this);
			ctv_birth.setOnClickListener(this);
			ctv_group.setOnClickListener(this);
			ctv_province.setOnClickListener(this);
			ctv_city.setOnClickListener(this);
			tv_right.setOnClickListener(this);
			cet_age.setOnClickListener(this);
		}
		cet_phone.addTextChangedListener(new EditTextListener(cet_phone));
		cet_idcard.addTextChangedListener(new EditTextListener(cet_idcard));
	}

	@Override
	protected void processLogic() {
		// do nothing
	}

	//上一个页面传递来的数据
	private void getDataFromLastActivity() {
		// 判断手机输入框是否为空，然后设置初始化不可编辑状态
		setBasicInfoEnabled(TextUtils.isEmpty(cet_phone.getText()));
		// The phone field is still empty at this point, so this call locks the basic-info fields
		// until a phone number is validated.
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// "show" mode makes the screen read-only and fetches the patient from the server by the
		// "userid" extra; a missing userid (-1) leaves the form empty.
		if ("show".equals(intent.getStringExtra("show"))) {
			enable = false;
			setShownTitle(title);
			disableEditing();
			setRightTextVisibility(false);
			
			int userid=intent.getIntExtra("userid", -1);
			if(-1!=userid){
			   getDetailInfoFromServer(userid);
			}
			
		} else {
			// "newshow" mode also locks editing but uses the passed PatientDetailInfo. Without it,
			// the same extra turns the screen into an editable edit form.
			if ("newshow".equals(intent.getStringExtra("newshow"))) {
				enable = false;
				disableEditing();
				setRightTextVisibility(false);
			}
			patientDetailInfo = (PatientDetailInfo) intent
					.getSerializableExtra("patientDetailInfo");
			// The data is shown only when both the title and the patient are present; otherwise
			// the screen acts as a blank add form.
			if (null != title && null != patientDetailInfo) {
				setShownTitle(title);
				setViewData();
			}
		}
	}
    
	/**
	 * @Title: checkPhoneIsRegistered
	 * @Description: 检查手机是否已经注册
	 * @param cellphone 手机号
	 */
	private void checkPhoneIsRegistered(final String cellphone) {
		// Asks the server whether the phone number is registered. The "str" value of the "success"
		// object chooses the outcome: 0 offers to link the existing user, 1 refuses a duplicate
		// and closes, and 2 unlocks the basic fields. Any other value, or a missing "success"
		// object, changes nothing.
		RequestParams params = new RequestParams();
		params.put("cellphone", cellphone);
		new HttpRequest(this, "https://www.doctor-service.example/api/mobilephonenumexist.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(final JSONObject object) { //成功
						LogUtils.log(object.toString());
						JSONObject success=object.optJSONObject("success");
						if (success == null) { //出错
							return;
						}
						int tag = success.optInt("str");
						if (0 == tag) { //用户已存在，询问是否关联
							UiUtils.showConfirmDialog(PatientAddActivity.this,
									"提示", "该用户已经存在，是否关联？",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Gson gson = new Gson();
											// The existing user's data is read from "success.info"
											// and copied into the form, with gender "1" shown as 男
											// (male), "2" as 女 (female), and blank otherwise.
											JSONObject info = object.optJSONObject("success").optJSONObject("info");
											RegInfo patient = gson.fromJson(info.toString(), RegInfo.class);
											cet_name.setText(patient.getRealname());
											ctv_gender.setText(String.valueOf(1).equals(patient.getGender())?"男": (String.valueOf(2).equals(patient.getGender())?"女":""));
											cet_age.setText(patient.getAge());
											ctv_birth.setText(patient.getBirday());
											cet_idcard.setText(patient.getIdcard());
											// Passing false unlocks only the basic fields that are
											// still empty after the copy, so values taken from the
											// existing account stay locked.
											setBasicInfoEnabled(false);
										}
									},
									new DialogInterface.OnClickListener() { //取消
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Declining the link closes the screen without saving.
											finish();
										}
									});
						} else if (1 == success.optInt("str")) { //账户已存在，不允许重复添加
							UiUtils.showConfirmDialog(PatientAddActivity.this,
									"", "该账户已存在，不允许重复添加！",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}, null);
						} else if(2 == success.optInt("str")){
							// Code 2 unlocks the empty basic fields so they can be filled by hand.
							setBasicInfoEnabled(false);
						}
					}

					@Override
					public void onLoadFailure(String error) { //失败
						LogUtils.log(error);
					}
				}).execute();
	}

	//设置展示页面的数据
	final void setViewData() {
		// Fills every view from patientDetailInfo; the name and diagnosis are passed through
		// StringUtils.decode, mirroring the encode used when saving.
		cet_name.setText(StringUtils.decode(patientDetailInfo.getRealname()));
		ctv_gender.setText(String.valueOf(1).equals(patientDetailInfo
				.getGender()) ? "男" : (String.valueOf(2).equals(
				patientDetailInfo.getGender()) ? "女" : ""));
		cet_age.setText(String.valueOf(patientDetailInfo.getAge()));
		ctv_birth.setText(patientDetailInfo.getBirthday());
		gid = patientDetailInfo.getGid(); //分组id
		ctv_group.setText(patientDetailInfo.getGroupname());
		ctv_province.setText(patientDetailInfo.getPro());
		ctv_city.setText(patientDetailInfo.getCity());
		// Presets the area wheel to the patient's province and city so that it opens on them.
		areaPop.setShowKey(ctv_province.getText().toString().trim(),ctv_city.getText().toString().trim());
		cet_idcard.setText(patientDetailInfo.getIdcard());
		cet_phone.setText(patientDetailInfo.getCellphone());
		cet_record_num.setText(patientDetailInfo.getRecordnumber());
		cet_bed_num.setText(patientDetailInfo.getBednumber());
		cet_diagnosis
				.setText(StringUtils.decode(patientDetailInfo.getDiagnosisresults()));
	}

	@Override
	public void onClick(View v) {
		// Every click first goes to BaseActivity.onClick and then hides the keyboard before it is
		// dispatched.
		super.onClick(v);
		UiUtils.hideKeyboard(this);
		switch (v.getId()) {
		case R.id.ctv_gender: //性别
			genderPop.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_male: //选为男
			ctv_gender.setText("男");
			genderPop.dismiss();
			break;
		case R.id.tv_female://选为女
			ctv_gender.setText("女");
			genderPop.dismiss();
			break;
		// Tapping the age field opens the same birthday picker, so the age is always derived from
		// a chosen date.
		case R.id.cet_age:
		case R.id.ctv_birth: //生日
			if(phoneEntered){
				UiUtils.showDatePicker(this, "请选择您的生日",
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The chosen date is formatted, its dashes are stripped (for example
							// 2001-05-09 becomes 20010509) and it is compared with today. A result
							// of -1 rejects it as a future date with a toast.
							if(-1==DateUtils.compareWithToday(DateUtils.formatDateString(year, monthOfYear, dayOfMonth).replaceAll("-", ""))){
								UiUtils.showShortToast(PatientAddActivity.this, R.string.future);
							} else{
								ctv_birth.setText(DateUtils
										.formatDateString(year, monthOfYear,
												dayOfMonth));
								// The age is recomputed from the same formatted date, so the birth
								// date and age stay consistent.
								cet_age.setText(String.valueOf(DateUtils.getYearsSince(DateUtils.formatDateString(year, monthOfYear,dayOfMonth))));
							}
						}
					});
			}
			break;
		case R.id.ctv_province: //省
		case R.id.ctv_city: //市
			areaPop.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// When either area is blank, the popup's keys are applied 300 ms after it is shown.
			if (TextUtils.isEmpty(ctv_province.getText().toString())
					|| TextUtils.isEmpty(ctv_city.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						areaPop.setShowKey(ctv_province.getText().toString(),
								ctv_city.getText().toString());
					}
				}, 300);
			}
			break;
		case R.id.ctv_group: //分组
			// The group popup needs the group data in PatientList; without it only a toast is
			// shown.
			if(null==PatientList.getInstance()||null==PatientList.getInstance().getData()){
				UiUtils.showShortToast(this, "没有加载到分组信息，请稍候重试！");
				break;
			}
			// A new group popup is made on every tap, unlike the gender and area popups, which are
			// built once in addListener.
			final GroupChoicePopupWindow window = new GroupChoicePopupWindow(this);
			window.setOnGroupChangedListener(this);
			window.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(ctv_group.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						window.setShowKey(ctv_group.getText().toString());
					}
				}, 300);
			}
			break;
		case R.id.tv_right: //右边保存
			// Checks run in order (phone, ID card, birth date, age, name, gender) and stop at the
			// first failure with a toast, so postDataToServer runs only when all pass.
			if (TextUtils.isEmpty(cet_phone.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.phone_not_empty);
				break;
			} else if (!PhoneUtils.isPhoneNumber(cet_phone.getText()
					.toString().trim())) {
				UiUtils.showShortToast(this, R.string.phone_error);
				break;
			}
			if (TextUtils.isEmpty(cet_idcard.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.please_id_card);
				break;
			} else if (!PhoneUtils.isIdCard(cet_idcard.getText().toString()
					.trim())) {
				UiUtils.showShortToast(this, R.string.id_card_error);
				break;
			}
			// The birth date must be exactly 10 characters, i.e. a full yyyy-MM-dd such as
			// 1990-03-07. A partial year or year-month filled from a short ID number fails here.
			if(ctv_birth.getText().toString().length() != 10){
				UiUtils.showShortToast(this, R.string.id_card_error);
				break;
			}else if (TextUtils.isEmpty(cet_age.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.id_card_error);
				break;
			} else if (!(Integer.parseInt(cet_age.getText().toString()) >= 0)) {
				UiUtils.showShortToast(this, R.string.id_card_error);
				break;
			}
			if (TextUtils.isEmpty(cet_name.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.name_error);
				break;
			} 
			if(TextUtils.isEmpty(ctv_gender.getText().toString().trim())){
				UiUtils.showShortToast(this, R.string.gender_empty);
				break;
			}
			postDataToServer();  //添加新用户
			break;
		}
	}

	//保存
	private void postDataToServer() {
		// Builds the save request. Name, province, city and diagnosis are encoded with
		// StringUtils.encode, while the phone, ID, birth date, record number and bed number are
		// sent trimmed as typed.
		RequestParams params = new RequestParams();
		if(null!=patientDetailInfo){
			params.put("userid", String.valueOf(patientDetailInfo.getUserid()));
		}
		if(-1!=gid){
			params.put("gid", String.valueOf(gid));
		}
		params.put("realname", StringUtils.encode(cet_name.getText().toString().trim()));
		final String gender = ctv_gender.getText().toString().trim();
		// Gender is sent as 2 for 女, 1 for 男 and 0 for anything else.
		if("女".equals(gender)){
			params.put("gender", String.valueOf(2));
		} else if("男".equals(gender)){
			params.put("gender", String.valueOf(1));
		} else{ //意外
			params.put("gender", String.valueOf(0));
		}
		params.put("cellphone", cet_phone.getText().toString().trim());
		params.put("idcard", cet_idcard.getText().toString().trim());
		params.put("birtday", ctv_birth.getText().toString().trim());
		params.put("pro", StringUtils.encode(ctv_province.getText().toString().trim()));
		params.put("city", StringUtils.encode(ctv_city.getText().toString().trim()));
		params.put("recordnumber", cet_record_num.getText().toString().trim());
		params.put("bednumber", cet_bed_num.getText().toString().trim());
		params.put("diagnosisresults", StringUtils.encode(cet_diagnosis.getText().toString().trim()));
		new HttpRequest(this, "https://www.doctor-service.example/api/mobileaddpatient.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(final JSONObject object) { //成功时处理
						// Status 1 means the save succeeded; its patient id comes from
						// "success.patientid".
						int status = object.optInt("status");
						if (0 == status) {
							
						} else if (1 == status) { //返回结果并发广播
							int patientId=object.optJSONObject("success").optInt("patientid");
							Patient itemInfo=new Patient();
							itemInfo.setGid(gid);
							itemInfo.setUserid(patientId);
							String age=cet_age.getText().toString().trim();
							if(!TextUtils.isEmpty(age)){
								itemInfo.setAge(Integer.valueOf(age));
							}
							itemInfo.setDiagnosisresults(cet_diagnosis.getText().toString().trim());
							// The returned Patient records gender 2 only for 女 and 1 otherwise, so
							// a blank gender comes back as 1 here even though it was posted as 0.
							if("女".equals(gender)){
								itemInfo.setGender(2);
							} else{
								itemInfo.setGender(1);
							}
							String name=cet_name.getText().toString().trim();
							// When the name is blank, the phone number is used as the list name.
							if(TextUtils.isEmpty(name)){
								name=cet_phone.getText().toString().trim();
							}
							itemInfo.setName(name);
							itemInfo.setFrom("医生端手机APP");
							Intent intent=new Intent();
							intent.putExtra("patient", itemInfo);
							// The caller receives the new Patient under "patient" with result code
							// 200 before the screen finishes.
							PatientAddActivity.this.setResult(200, intent);
							
							// Only edits of an existing patient broadcast an update; "oldGid" is
							// added only when the group changed, so receivers can move the patient
							// out of its old group.
							if(null!=patientDetailInfo){
								Intent updateIntent = new Intent("com.zenviro.patientInfoUpdate");
								int oldGid=patientDetailInfo.getGid();
								if(gid!=oldGid){
									updateIntent.putExtra("oldGid", oldGid);
								}
								updateIntent.putExtra("patient", itemInfo);
								sendBroadcast(updateIntent);
							}
							PatientAddActivity.this.finish();
						} else { //添加失败
							// Any status other than 0 or 1, and any network failure, shows the
							// same add-failed toast and keeps the screen open.
							UiUtils.showShortToast(PatientAddActivity.this, R.string.add_patient_failure);
						}
					}

					@Override
					public void onLoadFailure(String error) { //失败回调
						UiUtils.showShortToast(PatientAddActivity.this, R.string.add_patient_failure);
					}
				}).execute();
	}

	@Override
	public void onAreaChanged(String provience, String city) {
		// A null province or city leaves that field unchanged.
		if (null != provience) {
			ctv_province.setText(provience);
		}
		if (null != city) {
			ctv_city.setText(city);
		}
	}

	@Override
	public void onGroupChanged(String group, int gid) {
		// The group and gid change together, and only for a non-null group name.
		if (null != group) {
			ctv_group.setText(group);
			this.gid = gid;
		}
	}

	@Override
	protected void onRestart() {
		UiUtils.hideKeyboard(this);
		super.onRestart();
	}
    
	//设置输入框不可编辑
	private void disableEditing() {
		// Only the text inputs are locked; the click targets are left untouched because they are
		// never wired in the read-only modes.
		cet_name.setEdiTextEnable(false);
		cet_age.setEdiTextEnable(false);
		cet_idcard.setEdiTextEnable(false);
		cet_phone.setEdiTextEnable(false);
		cet_record_num.setEdiTextEnable(false);
		cet_bed_num.setEdiTextEnable(false);
		cet_diagnosis.setEdiTextEnable(false);
	}

	//设置基本信息可用
	final void setBasicInfoEnabled(boolean isPhoneEmpty) {
		// The parameter is named for the phone state: true locks name, gender, age, birth and ID;
		// false unlocks only those that are still empty, so fields already filled stay locked.
		if (isPhoneEmpty) {
			cet_name.setEdiTextEnable(false);
			ctv_gender.setEnabled(false);
			cet_age.setEdiTextEnable(false);
			ctv_birth.setEnabled(false);
			cet_idcard.setEdiTextEnable(false);
		} else {
			if (TextUtils.isEmpty(ctv_gender.getText())) {
				ctv_gender.setEnabled(true);
			}
			if (TextUtils.isEmpty(cet_age.getText())) {
				cet_age.setEdiTextEnable(true);
			}
			if (TextUtils.isEmpty(ctv_birth.getText())) {
				ctv_birth.setEnabled(true);
			}
			if (TextUtils.isEmpty(cet_idcard.getText())) {
				cet_idcard.setEdiTextEnable(true);
				// The ID field accepts at most 18 characters, and each one must appear in
				// Constants.digitKeys.
				final List<String> listStr = Arrays
						.asList(Constants.digitKeys);
				InputFilter digitFilter = new InputFilter() {
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// return null 表示不用过滤，其它代表过滤部分，该返回值会替换掉source或source子序列
						for (int i = 0; i < source.toString().length(); i++) {
							if (!listStr.contains(String.valueOf(source
									.charAt(i)))) { // 首先判断是否有不允许输入的字符
								// Returning "" drops the whole inserted text if any character is
								// not allowed, so a paste with one bad character inserts nothing;
								// null keeps the input.
								return "";
							}
						}
						return null;
					}
				};
				cet_idcard.getEditText().setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(18), digitFilter });
			}
			if (TextUtils.isEmpty(cet_name.getText())) {
				cet_name.setEdiTextEnable(true);
				// The keyboard is shown for the name field 300 ms after it is unlocked.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UiUtils.showKeyboard(cet_name.getEditText());
					}
				}, 300);
			}
		}
	}

	//输入框监听
	private class EditTextListener implements TextWatcher{
		/**
		 * Tells which field this watcher belongs to; afterTextChanged branches on its id.
		 */
		private View view;
		public EditTextListener(View view){
			this.view=view;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str;
			switch(view.getId()){
			  case R.id.cet_phone://手机
				// The phone check runs once the text is exactly 11 characters, and only while the
				// screen is editable. Each edit that keeps the length at 11 runs it again.
				if (s.length() == 11&&enable) {
					if (PhoneUtils.isPhoneNumber(s.toString())) {
						UiUtils.hideKeyboard(PatientAddActivity.this);
	                    // Set before the server check, so the date pickers open even if the check
	                    // later fails.
	                    phoneEntered = true;   //避免添加接口入参手机号码没传的时候，点击年龄、生日选择日期
						checkPhoneIsRegistered(s.toString().trim());
					} else {
						UiUtils.showShortToast(PatientAddActivity.this, R.string.phone_error);
					}
				}
				break;
			  case R.id.cet_idcard://身份证
				 str=s.toString();
				 if (str.length() >= 10){
					// Characters 6 to 9 of the ID are read as the birth year. For example,
					// 110101199003071234 gives 1990, and the age is set only if the year
					// difference lands in 0 to 199.
					String birthYear=s.toString().substring(6, 10);
					int age=DateUtils.getYearDifference(System.currentTimeMillis(),birthYear);
					if(age>=0&&age<200){
						cet_age.setText(String.valueOf(age));//设置年龄
					}						
					ctv_birth.setText(birthYear);//设置出生年
					// The month, characters 10 and 11 ("03" above), is appended only if it is 1 to
					// 12, giving 1990-03.
					if (str.length() >= 12) {
						String birthMonth=str.substring(10, 12);
                        if(Integer.parseInt(birthMonth) <= 12 && Integer.parseInt(birthMonth)>0){
			            	ctv_birth.setText(new StringBuilder(birthYear).append("-")
									.append(birthMonth).toString());  //设置出生年月
							if(str.length()>=14){
								String birthDay=str.substring(12, 14);
								int daysInMonth=DateUtils.getDaysInMonth(birthYear,birthMonth);
								// The day, characters 12 and 13 ("07"), is appended only if it
								// does not exceed DateUtils.getDaysInMonth for that year and
								// month, giving 1990-03-07; otherwise the year-month stays.
								if(Integer.parseInt(birthDay) <= daysInMonth){
									ctv_birth.setText(new StringBuilder(birthYear).append("-")
											.append(birthMonth).append("-").append(birthDay).toString());  //设置出生年月日
								}								
							}
			             }
					 } 					
		           } else if(str.length() == 0){
		        	  // Clearing the ID clears the birth date and age. Between 1 and 9 characters,
		        	  // the last derived values are left as they were.
		        	  ctv_birth.setText("");
		        	  cet_age.setText("");
		        }  
			}
		}
		
	}
	
	//获取患者详情信息
	private void getDetailInfoFromServer(int userid){
		RequestParams params = new RequestParams();
		params.put("userid", String.valueOf(userid));
		new HttpRequest(this, "https://www.doctor-service.example/api/mobileeditpatient.do", params,
			new HttpRequest.OnLoadListener(){
				@Override
				public void onLoadSuccess(JSONObject object) { //成功
					int status=object.optInt("status");
					// On status 1 the "success" object is parsed as PatientDetailInfo, stored in
					// the field and shown; any other status shows the decoded "error" text as a
					// toast.
					if(1==status){
						JSONObject success=object.optJSONObject("success");
						PatientDetailInfo patientDetailInfo=new Gson().fromJson(success.toString(), PatientDetailInfo.class);
						if(null!=patientDetailInfo){
							PatientAddActivity.this.patientDetailInfo = patientDetailInfo;
							setViewData();
						}
					} else{
						String error=StringUtils.decode(object.optString("error"));
						UiUtils.showShortToast(PatientAddActivity.this, error);
					}
				}
				
				@Override
				public void onLoadFailure(String error) { //失败回调
					
				}
			}).execute();
	}

}
