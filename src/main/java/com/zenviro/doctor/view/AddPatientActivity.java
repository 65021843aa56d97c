/*
 * Runs a patient form screen that either registers a new patient by phone number or shows and
 * edits an existing patient record passed in the launch intent. In new mode, typing an 11-digit
 * phone number triggers a server lookup, and the reply decides whether to prefill identity fields
 * from an existing account, close the screen, or unlock the form. ID card text is parsed by a
 * TextWatcher into birth date and age. Wheel popups fill measurements and the diagnosis date, and
 * height and weight feed a BMI display. Saving validates fields in a fixed order, posts the form,
 * returns a Patient to the caller and, when editing, broadcasts the update. addListener needs the
 * views bound in findViews, and onClick needs the popups that processLogic builds.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.PhoneUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientDetailInfo;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.domain.RegInfo;
import com.zenviro.doctor.view.ui.AreaChoicePopupWindow;
import com.zenviro.doctor.view.ui.BaseWheelViewPopupWindow;
import com.zenviro.doctor.view.ui.GroupChoicePopupWindow;
import com.zenviro.doctor.view.ui.ObjectPopupWindow;
import com.zenviro.doctor.view.ui.TimeChoicePopupWindow;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements the area and group popup callbacks itself, so onAreaChanged and onGroupChanged are
 * where values picked in those popups land.
 */
@SuppressLint("SimpleDateFormat")
public class AddPatientActivity extends BaseActivity implements AreaChoicePopupWindow.OnAreaChangedListener,
		GroupChoicePopupWindow.OnGroupChangedListener {

	/**
	 * Watched by EditTextListener: reaching 11 characters with a valid number starts the
	 * registration lookup, and any other length clears the form.
	 */
	EditText ed_iphone;// 注册时使用的手机号码
	EditText ed_name;// 真实姓名
	EditText ed_card;// 身份证号码
	/**
	 * Filled from the ID card year by the card watcher, from the server record in setViewData, or
	 * left empty; save requires it non-empty and not negative.
	 */
	TextView tv_age;
	TextView tv_blood;// 血糖
	/**
	 * Shows weight divided by the square of height in metres, cut to its first four characters; it
	 * is never sent to the server.
	 */
	TextView tv_bmi;// BMI指数
	private EditText ed_num;// 病历编号
	private EditText ed_bed_num;// 床位号
	EditText ed_diagnosis;// 诊断结果

	private LinearLayout ll_height;// 身高
	private LinearLayout ll_weight;// 体重
	private LinearLayout ll_ground;// 选择分组
	private LinearLayout ll_city;// 所属地区
	private LinearLayout ll_birth;// 出生日期
	private LinearLayout ll_systolic;// 收缩压
	private LinearLayout ll_diastolic;// 舒张压
	private LinearLayout ll_iphone;// 手机号码
	private LinearLayout ll_name;// 姓名
	private LinearLayout ll_card;// 身份证
	private LinearLayout ll_age;// 年龄
	private LinearLayout ll_blood;// 血糖
	private LinearLayout ll_num;// 病历号码
	private LinearLayout ll_bed_num;// 床位号
	private LinearLayout ll_diagnosis;// 诊断结果
	private LinearLayout ll_time;// 诊断时间

	TextView tv_birth;
	TextView tv_city;
	TextView tv_height;
	TextView tv_weight;
	TextView tv_ground;// 分组
	TextView tv_systolic;
	TextView tv_diastolic;
	TextView tv_time;
	CheckBox cb_man;
	CheckBox cb_woman;
	/**
	 * Non-null only when the launch intent carried a serialized record; when set, save sends its
	 * userid and broadcasts the update.
	 */
	PatientDetailInfo patientDetailInfo;

	/**
	 * Wheel option lists built once in initPopupWindow; each holds whole numbers as strings, and
	 * blood holds one-decimal strings.
	 */
	private String[] height;
	private String[] weight;
	private String[] blood;
	private String[] diastolic;
	private String[] systolic;
	/**
	 * Created in addListener rather than initPopupWindow because setViewData, reached from
	 * addListener, already calls setShowKey on it.
	 */
	AreaChoicePopupWindow areaPop;
	TimeChoicePopupWindow timePopupWindow;
	ObjectPopupWindow heightPopupWindow;
	ObjectPopupWindow weightPopupWindow;
	ObjectPopupWindow bloodPopupWindow;
	ObjectPopupWindow diastolicPopupWindow;
	ObjectPopupWindow systolicPopupWindow;

	/**
	 * Set to false only in read-only mode; while false the phone watcher never runs the lookup and
	 * sends every change to clearData.
	 */
	private boolean enable = true;
	/**
	 * Last province reported by the area popup; postDataToServer uses it to split tv_city back
	 * into province and city, so it stays null until the popup reports a change.
	 */
	private String province;
	/**
	 * Group id, with -1 meaning no group chosen, in which case save omits the gid parameter; set
	 * from the record or the group popup.
	 */
	int gid = -1;

	@Override
	protected void loadViewLayout() {
		// The right-hand title text becomes the save button; addListener wires tv_right to
		// onClick.
		setContentView(R.layout.activity_add_patient);
		setShownTitle(R.string.add_patient);
		setRightText(R.string.save);
	}

	@Override
	protected void findViews() {
		// edit
		ed_iphone = (EditText) findViewById(R.id.ed_iphone);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_card = (EditText) findViewById(R.id.ed_card);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_blood = (TextView) findViewById(R.id.tv_blood);
		tv_bmi = (TextView) findViewById(R.id.tv_bmi);
		ed_num = (EditText) findViewById(R.id.ed_num);
		ed_bed_num = (EditText) findViewById(R.id.ed_bed_num);
		ed_diagnosis = (EditText) findViewById(R.id.ed_diagnosis);

		// linearlayout
		ll_height = (LinearLayout) findViewById(R.id.ll_height);
		ll_weight = (LinearLayout) findViewById(R.id.ll_weight);
		ll_ground = (LinearLayout) findViewById(R.id.ll_ground);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_birth = (LinearLayout) findViewById(R.id.ll_birth);
		ll_systolic = (LinearLayout) findViewById(R.id.ll_systolic);
		ll_diastolic = (LinearLayout) findViewById(R.id.ll_diastolic);
		ll_iphone = (LinearLayout) findViewById(R.id.ll_iphone);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_blood = (LinearLayout) findViewById(R.id.ll_blood);
		ll_num = (LinearLayout) findViewById(R.id.ll_num);
		ll_bed_num = (LinearLayout) findViewById(R.id.ll_bed_num);
		ll_diagnosis = (LinearLayout) findViewById(R.id.ll_diagnosis);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);

		// textview
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_ground = (TextView) findViewById(R.id.tv_ground);
		tv_systolic = (TextView) findViewById(R.id.tv_systolic);
		tv_diastolic = (TextView) findViewById(R.id.tv_diastolic);
		tv_time = (TextView) findViewById(R.id.tv_time);

		// checkbox
		cb_man = (CheckBox) findViewById(R.id.cb_man);
		cb_woman = (CheckBox) findViewById(R.id.cb_woman);
	}

	@Override
	protected void addListener() {
		// Registers this activity as the area callback so choices arrive in onAreaChanged.
		areaPop = new AreaChoicePopupWindow(this);
		areaPop.setOnWheelChangedCallback(this);
		Intent intent = getIntent();
		ed_iphone.setEnabled(true);
		// A title extra of "基本信息" selects existing-record mode: the phone row is disabled and
		// TYPE_NULL blocks keyboard input. Otherwise the phone takes digits and
		// setBasicInfoEnabled(true) locks the rest of the form until the lookup answers.
		if ("基本信息".equals(intent.getStringExtra("title"))) {
			ll_iphone.setEnabled(false);
			ed_iphone.setFocusable(false);
			ed_iphone.setInputType(InputType.TYPE_NULL);
			getDataFromLastActivity();
		} else {
			ed_iphone.setInputType(InputType.TYPE_CLASS_NUMBER);
			setBasicInfoEnabled(true);
		}
		// The watchers are attached only after getDataFromLastActivity has filled the fields, so
		// loading a record neither starts a phone lookup nor reparses the ID card.
		ed_iphone.addTextChangedListener(new EditTextListener(ed_iphone));
		ed_card.addTextChangedListener(new EditTextListener(ed_card));
		tv_right.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		ll_height.setOnClickListener(this);
		ll_weight.setOnClickListener(this);
		ll_ground.setOnClickListener(this);
		ll_systolic.setOnClickListener(this);
		ll_diastolic.setOnClickListener(this);
		ll_iphone.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_card.setOnClickListener(this);
		ll_age.setOnClickListener(this);
		ll_blood.setOnClickListener(this);
		ll_num.setOnClickListener(this);
		ll_bed_num.setOnClickListener(this);
		ll_birth.setOnClickListener(this);
		ll_diagnosis.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		cb_man.setOnCheckedChangeListener(new CheckBoxListener(cb_man));
		cb_woman.setOnCheckedChangeListener(new CheckBoxListener(cb_woman));
	}

	@Override
	protected void processLogic() {
		// Builds all wheel and time popups that onClick later shows.
		initPopupWindow();
	}

	private void initPopupWindow() {
		timePopupWindow = new TimeChoicePopupWindow(this,
				new TimeChoicePopupWindow.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(Date date) {
						// Dates from the time picker are shown as yyyy-MM-dd, the same text that
						// save sends as diagnosistime.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						tv_time.setText(format.format(date));
					}
				});
		List<String> list = new ArrayList<String>();
		// Heights run from 50 to 250 inclusive, 201 entries; the list is copied into the array and
		// then cleared for reuse.
		for (int i = 50; i <= 250; i++) {
			list.add(String.valueOf(i));
		}
		height = new String[list.size()];
		for (int i = 0; i < height.length; i++)
			height[i] = list.get(i);
		list.clear();
		heightPopupWindow = new ObjectPopupWindow(this, height, "请选择身高（cm）");
		heightPopupWindow
				.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
					@Override
					public void onWheelViewSelected(String text) {
						tv_height.setText(text);
						// trim() never yields null, so this check always passes; an empty or
						// non-integer weight makes parseInt throw, and the swallowed exception
						// leaves tv_bmi unchanged.
						if (tv_weight.getText().toString().trim() != null) {
							try {
								float weight = Integer.parseInt(tv_weight
										.getText().toString());
								float height = Integer.parseInt(tv_height
										.getText().toString()) * 0.01F;
								// Example: weight 70 and height 175 give 1.75 m, and 70 / 3.0625
								// is about 22.857, shown as "22.8"; Math.min keeps a short result
								// such as "0.0" from weight 0 whole.
								String bmi = String.valueOf(weight / (height * height));
								tv_bmi.setText(bmi.subSequence(0, Math.min(4, bmi.length())));
							} catch (NumberFormatException e) {
							}
						}
					}
				});
		List<String> listWeight = new ArrayList<String>();
		// Weights run from 0 to 200 kg inclusive, 201 entries.
		for (int i = 0; i <= 200; i++) {
			listWeight.add(String.valueOf(i));
		}
		weight = new String[listWeight.size()];
		for (int i = 0; i < weight.length; i++)
			weight[i] = listWeight.get(i);
		listWeight.clear();
		weightPopupWindow = new ObjectPopupWindow(this, weight, "请选择体重（kg）");
		weightPopupWindow
				.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
					@Override
					public void onWheelViewSelected(String text) {
						tv_weight.setText(text);
						// Mirrors the height listener so that BMI updates whichever of the two
						// values is picked last.
						if (tv_height.getText().toString().trim() != null) {
							try {
								float weight = Integer.parseInt(tv_weight
										.getText().toString());
								float height = Integer.parseInt(tv_height
										.getText().toString()) * 0.01F;
								String bmi = String.valueOf(weight / (height * height));
								tv_bmi.setText(bmi.subSequence(0, Math.min(4, bmi.length())));
							} catch (NumberFormatException e) {
							}
						}
					}
				});
		List<String> listDiastolic = new ArrayList<String>();
		// Diastolic values run from 0 to 100 inclusive.
		for (int i = 0; i <= 100; i++) {
			listDiastolic.add(String.valueOf(i));
		}
		diastolic = new String[listDiastolic.size()];
		for (int i = 0; i < diastolic.length; i++)
			diastolic[i] = listDiastolic.get(i);
		listDiastolic.clear();
		diastolicPopupWindow = new ObjectPopupWindow(this, diastolic, "请选择舒张压（mmHg）");
		diastolicPopupWindow
				.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
					@Override
					public void onWheelViewSelected(String text) {
						tv_diastolic.setText(text);
					}
				});
		List<String> listSystolic = new ArrayList<String>();
		// Systolic values run from 90 to 250 inclusive.
		for (int i = 90; i <= 250; i++) {
			listSystolic.add(String.valueOf(i));
		}
		systolic = new String[listSystolic.size()];
		for (int i = 0; i < systolic.length; i++)
			systolic[i] = listSystolic.get(i);
		listSystolic.clear();
		systolicPopupWindow = new ObjectPopupWindow(this, systolic, "请选择收缩压（mmHg）");
		systolicPopupWindow
				.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
					@Override
					public void onWheelViewSelected(String text) {
						tv_systolic.setText(text);
					}
				});
		List<String> listBlood = new ArrayList<String>();
		// The double counter grows by the float 0.1f, which is slightly above 0.1, so each sum
		// lands a little past its tenth. The three-character prefix therefore gives "0.0" through
		// "9.9", and the loop stops just short of 10.
		for (double i = 0; i <= 10.0; i += 0.1f) {
			listBlood.add(String.valueOf(i).substring(0, 3));
		}
		blood = new String[listBlood.size()];
		for (int i = 0; i < listBlood.size(); i++)
			blood[i] = listBlood.get(i);
		listBlood.clear();
		bloodPopupWindow = new ObjectPopupWindow(this, blood, "请选择血糖（mmol/L）");
		bloodPopupWindow
				.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
					@Override
					public void onWheelViewSelected(String text) {
						tv_blood.setText(text);
					}
				});
	}

	/**
	 * 从上一个页面得到数据
	 */
	private void getDataFromLastActivity() {
		// Called only in existing-record mode, before the watchers are attached.
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// A "newshow" extra equal to "newshow" makes the screen read-only: enable goes false,
		// every editable widget is locked and the save button is hidden. Otherwise only identity
		// fields are locked and the record fields stay editable.
		if ("newshow".equals(intent.getStringExtra("newshow"))) {
			enable = false;
			setEnable();
			setRightTextVisibility(false);
		} else {
			setBaseEnable();
		}
		patientDetailInfo = (PatientDetailInfo) intent
				.getSerializableExtra("patientDetailInfo");
		// Without both a title and a record, the screen keeps its default title and empty fields,
		// and patientDetailInfo may stay null.
		if (title == null || patientDetailInfo == null)
			return;
		else {
			setShownTitle(title);
			setViewData();
		}
	}

	/**
	 * Locks the identity fields through setBaseEnable, then the record fields and the picker rows;
	 * a disabled row delivers no click, so onClick opens no popup for it.
	 */
	private void setEnable() {
		setBaseEnable();
		ed_num.setEnabled(false);
		ed_bed_num.setEnabled(false);
		ed_diagnosis.setEnabled(false);
		ll_height.setEnabled(false);
		ll_weight.setEnabled(false);
		ll_systolic.setEnabled(false);
		ll_diastolic.setEnabled(false);
		ll_ground.setEnabled(false);
		ll_city.setEnabled(false);
		ll_blood.setEnabled(false);
		ll_age.setEnabled(false);
		ll_time.setEnabled(false);
		tv_height.setEnabled(false);
		tv_weight.setEnabled(false);
		tv_systolic.setEnabled(false);
		tv_ground.setEnabled(false);
		tv_diastolic.setEnabled(false);
	}

	/**
	 * Locks only the identity fields; the phone field is handled separately in addListener.
	 */
	private void setBaseEnable() {
		ed_name.setEnabled(false);
		tv_age.setEnabled(false);
		ed_card.setEnabled(false);
		tv_birth.setEnabled(false);
		tv_city.setEnabled(false);
		cb_man.setEnabled(false);
		cb_woman.setEnabled(false);
	}

	private void setViewData() {
		// Name and diagnosis pass through StringUtils.decode, the same two free-text fields that
		// postDataToServer sends through StringUtils.encode.
		ed_name.setText(StringUtils.decode(patientDetailInfo.getRealname()));
		// Gender "1" checks the male box and "2" the female box; any other value leaves both
		// unchecked.
		if (String.valueOf(1).equals(patientDetailInfo.getGender())) {
			cb_man.setChecked(true);
		} else if (String.valueOf(2).equals(patientDetailInfo.getGender())) {
			cb_woman.setChecked(true);
		}
		tv_age.setText(String.valueOf(patientDetailInfo.getAge()));
		tv_birth.setText(patientDetailInfo.getBirthday());
		// Keeping the record's gid means that saving without reopening the group popup resends the
		// same group.
		gid = patientDetailInfo.getGid();
		tv_ground.setText(patientDetailInfo.getGroupname());
		tv_time.setText(patientDetailInfo.getDiagnosistime());
		// The area is shown only when both parts exist, as province and city joined with no
		// separator, and the popup is preset to them. The province field is not set here.
		if (patientDetailInfo.getPro() != null
				&& patientDetailInfo.getCity() != null) {
			tv_city.setText(patientDetailInfo.getPro()
					+ patientDetailInfo.getCity());
			areaPop.setShowKey(patientDetailInfo.getPro(),
					patientDetailInfo.getCity());
		}
		ed_card.setText(patientDetailInfo.getIdcard());
		ed_iphone.setText(patientDetailInfo.getCellphone());
		ed_num.setText(patientDetailInfo.getRecordnumber());
		ed_bed_num.setText(patientDetailInfo.getBednumber());
		ed_diagnosis.setText(StringUtils
				.decode(patientDetailInfo.getDiagnosisresults()));
		tv_height.setText(patientDetailInfo.getPersonheight());
		tv_weight.setText(patientDetailInfo.getPersonweight());
		// Same BMI formula as the wheel listeners; a non-integer stored value is swallowed and
		// leaves tv_bmi as it was.
		if (patientDetailInfo.getPersonheight() != null
				&& patientDetailInfo.getPersonweight() != null) {
			try {
				float weight = Integer
						.parseInt(tv_weight.getText().toString());
				float height = Integer.parseInt(tv_height.getText().toString())
						* 0.01F;
				String bmi = String.valueOf(weight / (height * height));
				tv_bmi.setText(bmi.subSequence(0, Math.min(4, bmi.length())));
			} catch (NumberFormatException e) {
			}
		}
		tv_systolic.setText(patientDetailInfo.getSystolicpressure());
		tv_diastolic.setText(patientDetailInfo.getDiastolic());
		tv_blood.setText(patientDetailInfo.getBlood_sugar());
	}

	/**
	 * Makes the two gender boxes mutually exclusive.
	 */
	private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		private CheckBox cb;

		public CheckBoxListener(CheckBox cb) {
			this.cb = cb;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking one box unchecks the other, whose own callback then gets false and does
			// nothing, so there is no loop. Unchecking never checks the other, so both may end up
			// unchecked.
			if (cb == cb_man) {
				if (isChecked) {
					cb_woman.setChecked(!isChecked);
				}
			} else if (cb == cb_woman) {
				if (isChecked) {
					cb_man.setChecked(!isChecked);
				}
			}
		}
	}

	/**
	 * A single watcher class serves both the phone and ID card fields and branches on the id of
	 * the view it was built with.
	 */
	private class EditTextListener implements TextWatcher {

		private View view;

		public EditTextListener(View view) {
			this.view = view;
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
			switch (view.getId()) {
			case R.id.ed_iphone:
				// Only a full 11-character entry while enable is true reaches the lookup; every
				// shorter or longer entry, and every change while enable is false, wipes the form
				// through clearData.
				if (s.length() == 11 && enable) {
					if (PhoneUtils.isPhoneNumber(s.toString())) {
						// 隐藏键盘
						UiUtils.hideKeyboard(AddPatientActivity.this);
						// 检查手机号码是否存在
						checkPhoneIsRegistered(s.toString().trim());
					} else {
						//手机格式错误
						UiUtils.showShortToast(AddPatientActivity.this,
								R.string.phone_error);
					}
				} else{
					clearData();
				}
				break;
			case R.id.ed_card:
				String num = s.toString();
				// With the birth date as YYYYMMDD at indices 6 to 13, ten characters show "YYYY",
				// twelve show "YYYY-MM" and fourteen show "YYYY-MM-DD". The age from DateUtils is
				// kept only within 0 to 200.
				if (num.length() >= 10) {
					String year = s.toString().substring(6, 10);
					int age = DateUtils.getYearDifference(
							System.currentTimeMillis(), year);
					if (age >= 0 && age <= 200)
						tv_age.setText(String.valueOf(age));
					tv_birth.setText(year);
					if (num.length() >= 12) {
						String month = num.substring(10, 12);
						// A month outside 1 to 12 breaks out of the switch and leaves only the
						// year shown, which later fails the 10-character birth check on save.
						if (Integer.parseInt(month) <= 12
								&& Integer.parseInt(month) > 0) {
							tv_birth.setText(year + '-' + month);
						} else {
							break;
						}
						if (num.length() >= 14) {
							String day = num.substring(12, 14);
							int maxDay = DateUtils.getDaysInMonth(year, month);
							// The day is checked only against the month length from DateUtils; if
							// it is too large, tv_birth keeps its "YYYY-MM" text.
							if (Integer.parseInt(day) <= maxDay) {
								tv_birth.setText(year + '-' + month + '-' + day);
							}
						}
					}
				}else if(num.length()==0){
					tv_birth.setText("");
					tv_age.setText("");
				}
				break;
			}
		}
	}
	/**
	 * 清空数据
	 */
	private void clearData(){
		// Locks the form again through setEnable and then empties the identity, record and
		// measurement fields. The phone text is left as it is, and so are tv_time, tv_bmi, gid and
		// province.
		setBasicInfoEnabled(true);
		ed_name.setText("");
		// Emptying the card also fires its watcher, whose empty branch clears birth and age as
		// well.
		ed_card.setText("");
		tv_age.setText("");
		ed_num.setText("");
		ed_bed_num.setText("");
		ed_diagnosis.setText("");
		cb_man.setChecked(false);
		cb_woman.setChecked(false);
		tv_birth.setText("");
		tv_city.setText("");
		tv_height.setText("");
		tv_weight.setText("");
		tv_systolic.setText("");
		tv_diastolic.setText("");
		tv_ground.setText("");
		tv_blood.setText("");
	}

	/**
	 * 检查手机号码是否存在
	 * 
	 * @param num
	 *            手机号码
	 */
	private void checkPhoneIsRegistered(String num) {
		RequestParams params = new RequestParams();
		// The reply's "success" object carries an int "str": 0 means an existing account that can
		// be linked, 1 means the patient is already added, and 2 means the number is free.
		params.put("cellphone", num);
		new HttpRequest(this, "https://www.clinic.example/app/mobilephonenumexist.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(final JSONObject object) {
						LogUtils.log(object.toString());
						JSONObject json = object.optJSONObject("success");
						// A reply without a "success" object changes nothing, and the form stays
						// locked.
						if (json == null) {
							return;
						}
						// optInt returns 0 when "str" is missing, so such a reply is handled as an
						// existing account.
						if (json.optInt("str") == 0) {
							UiUtils.showConfirmDialog(AddPatientActivity.this,
									"提示", "该用户已经存在，是否关联？",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {// 确定
											// On confirm, the account's "info" object is mapped to
											// RegInfo with Gson, and the gender boxes are locked
											// whatever value it holds.
											RegInfo userInfo = new Gson()
													.fromJson(object.optJSONObject("success").optJSONObject("info").toString(),
															RegInfo.class);
											ed_name.setText(userInfo.getRealname());
											if ("1".equals(userInfo.getGender())) {
												cb_man.setChecked(true);
												cb_man.setEnabled(false);
												cb_woman.setEnabled(false);
											} else if ("2".equals(userInfo.getGender())) {
												cb_woman.setChecked(true);
												cb_man.setEnabled(false);
												cb_woman.setEnabled(false);
											} else {
												cb_man.setEnabled(false);
												cb_woman.setEnabled(false);
											}
											tv_birth.setText(userInfo.getBirday());
											// Setting the card fires its watcher, which recomputes
											// age and may overwrite the birth date set just above.
											// setBasicInfoEnabled(false) runs afterwards, so it
											// sees these fields filled and leaves them locked.
											ed_card.setText(userInfo.getIdcard());
											setBasicInfoEnabled(false);
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {// 取消
											// Declining to link closes the screen without a
											// result.
											finish();
										}
									});
						} else if (1 == json.optInt("str")) {
							UiUtils.showConfirmDialog(AddPatientActivity.this,
									"提示", "该账户已存在，不允许重复添加！",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Acknowledging a duplicate closes the screen; the
											// dialog has no cancel action.
											finish();
										}
									}, null);
						} else if (2 == json.optInt("str")) {
							//手机可用
							setBasicInfoEnabled(false);
						}
					}

					@Override
					public void onLoadFailure(String message) {
						// A failed lookup is only logged, and the form stays locked.
						LogUtils.log(message);
					}
				}).execute();
	}

	/**
	 * 为 true 时禁用控件，为 false 时按需启用控件
	 */
	final void setBasicInfoEnabled(boolean locked) {
		// On false, the record fields are always unlocked, while each identity or measurement
		// field opens only if its display is still empty, so values prefilled from an account stay
		// locked.
		if (locked) {
			setEnable();
		} else {
			// 设置控件可用
			ed_num.setEnabled(true);
			ed_bed_num.setEnabled(true);
			ed_diagnosis.setEnabled(true);
			ll_ground.setEnabled(true);
			ll_time.setEnabled(true);
			// Record and bed numbers get a numeric keyboard.
			ed_num.setInputType(InputType.TYPE_CLASS_NUMBER);
			ed_bed_num.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (TextUtils.isEmpty(tv_age.getText())) {
				tv_age.setEnabled(true);
				ll_age.setEnabled(true);
			}
			if (!cb_woman.isChecked() && !cb_man.isChecked()) {
				cb_man.setEnabled(true);
				cb_woman.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_diastolic.getText())) {
				ll_diastolic.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_systolic.getText())) {
				ll_systolic.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_city.getText())) {
				ll_city.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_height.getText())) {
				ll_height.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_weight.getText())) {
				ll_weight.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_birth.getText())) {
				ll_birth.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_city.getText())) {
				ll_city.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_birth.getText())) {
				tv_birth.setEnabled(true);
			}
			if (TextUtils.isEmpty(tv_blood.getText())) {
				ll_blood.setEnabled(true);
			}
			if (TextUtils.isEmpty(ed_card.getText())) {
				ed_card.setEnabled(true);
				ed_card.setInputType(InputType.TYPE_CLASS_TEXT);
				// Only digits and X or x can be typed, with at most 18 characters.
				ed_card.setKeyListener(DigitsKeyListener
						.getInstance("1234567890Xx"));
				final List<String> list = Arrays.asList(Constants.digitKeys);
				ed_card.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(18), new InputFilter() {
							@Override
							public CharSequence filter(CharSequence source,
									int start, int end, Spanned dest,
									int dstart, int dend) {
								// Any inserted text containing a character outside
								// Constants.digitKeys is dropped whole by returning "", and null
								// keeps the insertion unchanged.
								for (int i = 0; i < source.toString().length(); i++) {
									if (!list.contains(String.valueOf(source.charAt(i)))) {
										return "";
									}
								}
								return null;
							}
						} });
			}
			if (TextUtils.isEmpty(ed_name.getText())) {
				ed_name.setEnabled(true);
				// The keyboard is raised for the empty name after a 300 ms delay on a Handler
				// bound to the calling thread's looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						UiUtils.showKeyboard(ed_name);
					}
				}, 300);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click hides the keyboard first; the rows for text fields then reopen it for their
		// own field only if that field is enabled.
		UiUtils.hideKeyboard(AddPatientActivity.this);
		switch (v.getId()) {
		case R.id.ll_iphone:
			if (ed_iphone.isEnabled()) {// 显示键盘
				UiUtils.showKeyboard(ed_iphone);
			}
			break;
		case R.id.ll_name:
			if (ed_name.isEnabled()) {// 显示键盘
				UiUtils.showKeyboard(ed_name);
			}
			break;
		case R.id.ll_card:
			if (ed_card.isEnabled()) {// 显示键盘
				UiUtils.showKeyboard(ed_card);
			}
			break;
		case R.id.ll_birth:
			// Birth is never typed directly; tapping it only explains that it comes from the ID
			// card, and a value that is not 10 characters is treated as a bad card.
			if (tv_birth.isEnabled()) {
				String birth = tv_birth.getText().toString();
				if (!TextUtils.isEmpty(birth)) {
					if (birth.length() != 10) {
						UiUtils.showLongToast(this, "请输入正确身份证号");
					}
				} else {
					UiUtils.showLongToast(this, "请输入身份证号");
				}

			}
			break;
		case R.id.ll_age:
			// Age is likewise derived from the card; a value outside 0 to 200 or one that does not
			// parse asks for a correct ID card.
			if (tv_age.isEnabled()) {
				if (!TextUtils.isEmpty(tv_age.getText().toString())) {
					try {
						int age = Integer
								.parseInt(tv_age.getText().toString());
						if (age < 0 || age > 200) {
							UiUtils.showLongToast(this, "请输入正确身份证号");
						}
					} catch (NumberFormatException e) {
						UiUtils.showLongToast(this, "请输入正确身份证号");
					}
				} else {
					UiUtils.showLongToast(this, "请输入身份证号");
				}

			}
			break;
		case R.id.ll_city:
			// Shows the area popup. When no area is set, the empty text is passed after 300 ms as
			// both the province key and the city key.
			areaPop.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_city.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						areaPop.setShowKey(tv_city.getText().toString(), tv_city.getText().toString());
					}
				}, 300);
			}
			break;
		case R.id.ll_height:
			// Each picker row follows the same pattern: show the popup, then select the current
			// value at once, or a default after 300 ms when the value is empty. Defaults are 170
			// cm, 60 kg, 120 and 80 mmHg, and 5.0 mmol/L, all present in their arrays.
			heightPopupWindow.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_height.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						heightPopupWindow.setShowKey("170");
					}
				}, 300);
			} else {
				heightPopupWindow.setShowKey(tv_height.getText().toString());
			}
			break;
		case R.id.ll_weight:
			weightPopupWindow.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_weight.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						weightPopupWindow.setShowKey("60");
					}
				}, 300);
			} else {
				weightPopupWindow.setShowKey(tv_weight.getText().toString());
			}
			break;
		case R.id.ll_systolic:
			systolicPopupWindow.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_systolic.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						systolicPopupWindow.setShowKey("120");
					}
				}, 300);
			} else {
				systolicPopupWindow.setShowKey(tv_systolic.getText().toString());
			}
			break;
		case R.id.ll_diastolic:
			diastolicPopupWindow.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_diastolic.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						diastolicPopupWindow.setShowKey("80");
					}
				}, 300);
			} else {
				diastolicPopupWindow.setShowKey(tv_diastolic.getText().toString());
			}
			break;
		case R.id.ll_blood:
			bloodPopupWindow.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_blood.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bloodPopupWindow.setShowKey("5.0");
					}
				}, 300);
			} else {
				bloodPopupWindow.setShowKey(tv_blood.getText().toString());
			}
			break;
		case R.id.ll_time:
			timePopupWindow.showAtLocation(findViewById(R.id.ll_root),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			if (TextUtils.isEmpty(tv_time.getText().toString())) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// With no diagnosis time yet, the time popup is asked to select its own
						// default key.
						timePopupWindow.setShowKey();
					}
				}, 300);
			}
			break;
		case R.id.ll_ground:// 选择分组
			// Groups come from the PatientList singleton; if it holds no data, only a toast
			// appears. A new popup is created on each tap and reports back through onGroupChanged.
			if (PatientList.getInstance() != null
					&& PatientList.getInstance().getData() != null) {
				final GroupChoicePopupWindow window = new GroupChoicePopupWindow(
						this);
				window.setOnGroupChangedListener(this);
				window.showAtLocation(findViewById(R.id.ll_root),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				if (TextUtils.isEmpty(tv_ground.getText().toString())) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							window.setShowKey(tv_ground.getText().toString());
						}
					}, 300);
				} else {
					window.setShowKey(tv_ground.getText().toString());
				}
			} else {
				UiUtils.showShortToast(this, "没有加载到分组信息，请稍候重试！");
			}

			break;
		case R.id.ll_num:
			if (ed_num.isEnabled()) {// 显示键盘
				UiUtils.showKeyboard(ed_num);
			}
			break;
		case R.id.ll_bed_num:
			if (ed_bed_num.isEnabled()) {// 显示键盘
				UiUtils.showKeyboard(ed_bed_num);
			}
			break;
		case R.id.ll_diagnosis:
			if (ed_diagnosis.isEnabled()) {// 显示键盘
				UiUtils.showKeyboard(ed_diagnosis);
			}
			break;
		case R.id.tv_right:
			// Checks run in a fixed order and stop at the first failure, which shows a toast and
			// re-enables the offending field so it can be corrected even if it was locked. The
			// order is phone present, phone format, card present, card format, 10-character birth,
			// age present, age not negative, name, and gender.
			if (TextUtils.isEmpty(ed_iphone.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.phone_not_empty);
				ed_iphone.setEnabled(true);
			} else if (!PhoneUtils.isPhoneNumber(ed_iphone.getText().toString()
					.trim())) {
				UiUtils.showShortToast(this, R.string.phone_error);
				ed_iphone.setEnabled(true);
			} else if (TextUtils.isEmpty(ed_card.getText().toString().trim())) {
				UiUtils.showShortToast(
						AddPatientActivity.this, R.string.please_id_card);
				ed_card.setEnabled(true);
			} else if (!PhoneUtils.isIdCard(ed_card.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.id_card_error);
				ed_card.setEnabled(true);
			} else if(tv_birth.getText().toString().length()!=10){
				UiUtils.showShortToast(this, R.string.id_card_error);
				ed_card.setEnabled(true);
			} else if (TextUtils.isEmpty(tv_age.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.id_card_error);
				ed_card.setEnabled(true);
			}  else if (Integer.parseInt(tv_age.getText().toString()) < 0) {
				UiUtils.showShortToast(this, R.string.id_card_error);
				ed_card.setEnabled(true);
			} else if (TextUtils.isEmpty(ed_name.getText().toString().trim())) {
				UiUtils.showShortToast(this, R.string.name_error);
				ed_name.setEnabled(true);
			} else if (!cb_man.isChecked() && !cb_woman.isChecked()) {
				UiUtils.showShortToast(this, R.string.gender_empty);
				cb_man.setEnabled(true);
				cb_woman.setEnabled(true);
			} else
				postDataToServer();
			break;
		}
	}

	/**
	 * 上传数据到服务器
	 */
	private void postDataToServer() {
		RequestParams params = new RequestParams();
		if (patientDetailInfo != null)
			params.put("userid", String.valueOf(patientDetailInfo.getUserid()));// 用户id
		if (gid != -1) {
			params.put("gid", String.valueOf(gid));// groupId
		}
		params.put("realname",
				StringUtils.encode(ed_name.getText().toString()
						.trim()));// 真实姓名
		// Gender is sent as 2 for female and 1 for male; 0 is sent when neither box is checked.
		if (cb_woman.isChecked()) {
			params.put("gender", String.valueOf(2));// 性别
		} else if (cb_man.isChecked()) {
			params.put("gender", String.valueOf(1));// 性别
		} else
			params.put("gender", String.valueOf(0));// 性别
		params.put("cellphone", ed_iphone.getText().toString()
				.trim());// 手机
		params.put("idcard", ed_card.getText().toString().trim());// 身份证号码
		params.put("birtday", tv_birth.getText().toString().trim());// 出生日期
		if (province != null) {// 地区
			params.put("pro", StringUtils.encode(province));// 省份
		}
		// tv_city holds province and city joined together, so the stored province prefix is
		// stripped. Example: province "P" and text "PC" send city "C". If the text does not start
		// with the stored province, city is omitted.
		String cityName = tv_city.getText().toString().trim();
		if (province != null && cityName != null && cityName.startsWith(province)) {
			String city = cityName.substring(province.length());
			params.put("city", StringUtils.encode(city));// 城市
		}
		params.put("recordnumber", ed_num.getText().toString()
				.trim());// 病例号
		params.put("bednumber", ed_bed_num.getText().toString()
				.trim());// 床位号
		params.put("diagnosisresults",
				StringUtils.encode(ed_diagnosis.getText()
						.toString().trim()));// 诊断结果
		params.put("personheight", tv_height.getText().toString()
				.trim());// 身高
		params.put("personweight", tv_weight.getText().toString()
				.trim());// 体重
		params.put("systolicpressure",
				tv_systolic.getText().toString().trim());// 收缩压
		params.put("diastolic", tv_diastolic.getText().toString()
				.trim());// 舒张压
		params.put("blood_sugar", tv_blood.getText().toString()
				.trim());// 血糖
		params.put("diagnosistime", tv_time.getText().toString()
				.trim());// 诊断时间
		new HttpRequest(this, "https://www.clinic.example/app/mobileaddpatient.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject object) {
						// Status 0 does nothing at all, so the screen stays open with no message.
						// Status 1 means success, and any other status shows the failure toast.
						int status = object.optInt("status");
						switch (status) {
						case 0:
							break;
						case 1:
							// The new or updated id is read from success.patientid, and a Patient
							// is rebuilt from the form values rather than from the server reply.
							int userid = object
									.optJSONObject("success")
									.optInt("patientid");
							Patient patient = new Patient();
							patient.setGid(gid);
							patient.setUserid(userid);
							String ageString = tv_age
									.getText()
									.toString().trim();
							if(!TextUtils.isEmpty(ageString))
								patient.setAge(
										Integer.valueOf(ageString));
							patient.setDiagnosisresults(ed_diagnosis
									.getText().toString().trim());
							if (cb_woman.isChecked())
								patient.setGender(2);
							else if (cb_man.isChecked())
								patient.setGender(1);
							String name = ed_name
									.getText().toString()
									.trim();
							// If the name were empty the phone number would stand in, although the
							// save checks already require a name.
							patient.setName(TextUtils.isEmpty(name) ? ed_iphone
									.getText().toString().trim()
									: name);
							patient.setFrom("医生端手机APP");
							Intent intent = new Intent();
							intent.putExtra("patient", patient);
							// Result code 200 carries the Patient back to the caller whether it
							// was added or edited.
							setResult(200, intent);
							// When editing, a patientInfoUpdate broadcast also carries the
							// Patient; oldGid is added only when the group changed, so a receiver
							// can move the patient between group lists.
							if(patientDetailInfo!=null){
								//更新病例列表
								intent = new Intent("com.zenviro.patientInfoUpdate");
								int oldGid = patientDetailInfo.getGid();
								if(gid != oldGid)
									intent.putExtra("oldGid", oldGid);
								intent.putExtra("patient",patient);
								sendBroadcast(intent);
							}
							finish();
							break;
						default:
							UiUtils.showShortToast(AddPatientActivity.this,
									R.string.add_patient_failure);
							break;
						}
					}

					@Override
					public void onLoadFailure(String message) {
						// A network failure shows the same toast as a rejected save and keeps the
						// form as it is.
						UiUtils.showShortToast(AddPatientActivity.this,
								R.string.add_patient_failure);
					}
				}).execute();
	}

	@Override
	public void onAreaChanged(String province, String city) {
		// A null province keeps the previous one, so a city-only change is shown under the last
		// known province.
		if (province != null) {
			this.province = province;
		}
		if (city != null) {
			// The joined text written here is what postDataToServer later splits by the province
			// prefix.
			tv_city.setText(this.province + city);
		}
	}

	@Override
	public void onGroupChanged(String name, int gid) {
		// A null name is ignored, so gid changes only together with a visible group name.
		if (name != null) {
			tv_ground.setText(name);
			this.gid = gid;
		}
	}

}
