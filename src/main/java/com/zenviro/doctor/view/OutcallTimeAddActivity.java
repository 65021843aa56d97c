/*
 * Lets the user add one consultation time slot for a date passed in by the caller and save it to
 * the server. On start it reads the date, then fetches the doctor's practice locations, and builds
 * the clinic-type and start-time wheels. When that fetch returns, a Handler opens a department
 * wheel, and picking a department also fills in its location. Taps on the form rows open wheels,
 * the keyboard or picker screens, whose results come back through onActivityResult. Save runs
 * isNull() first and posts only when every field passes. On success it returns an Outcall to the
 * caller with result code 300.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.base.Constants;
import com.zenviro.doctor.domain.Outcall;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.BaseWheelViewPopupWindow;
import com.zenviro.doctor.view.ui.OfficeWheelPopupWindow;
import com.zenviro.doctor.view.ui.OutTimeChoicePopupWindow;
import com.zenviro.doctor.view.ui.OutpatientTypeOPopupWindow;
import com.zenviro.doctor.view.ui.TextEditView;
import com.zenviro.doctor.view.ui.TextTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加出诊时间
 */
public class OutcallTimeAddActivity extends BaseActivity {
	private OutpatientTypeOPopupWindow outPatientPop;
    private OutTimeChoicePopupWindow startTimePopWin;
    private OutTimeChoicePopupWindow endTimePopWin;
    private TextEditView te_fee;
    private TextTextView tt_loop_setting;
    /**
     * Request code for LoopSettingActivity; the returned position picks both the shown name and
     * the code kept in loop, which is sent as roundTime.
     */
    private static final int  LOOP_SETTING = 100;
    private String loop;
    /**
     * Index into Constants.durationNames passed to the loop screen; -1 means the current label
     * matched no name.
     */
    private int selectPosition = -1;
    private RelativeLayout rl_count_limit;
    private EditText et_remark;
    private TextTextView tt_medical_area;
    /**
     * Request codes for the hospital and department picker screens, told apart in
     * onActivityResult.
     */
    public static final int MEDICALHOSPITAL = 180592;
    public static final int MEDICALDEPARTMENT = 1120;
    private TextTextView tt_office;
    /**
     * Date received from the calling list screen; sent as scheduledata and copied into the
     * returned Outcall.
     */
    String scheduledata;
    TextTextView tt_start_time;
    TextTextView tt_end_time;
    TextEditView te_count_limit;
    TextTextView tt_outpatient_type;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_outcall_timelist_add);
		setShownTitle(R.string.add_outcall);
		setRightText(R.string.save);
	}

	@Override
	protected void findViews() {
		tt_start_time = (TextTextView) findViewById(R.id.tt_start_time);
		tt_end_time =  (TextTextView) findViewById(R.id.tt_end_time);
		te_count_limit = (TextEditView) findViewById(R.id.te_count_limit);
		tt_office = (TextTextView) findViewById(R.id.tt_office);
		tt_outpatient_type =  (TextTextView) findViewById(R.id.tt_outpatient_type);
		tt_medical_area =  (TextTextView) findViewById(R.id.tt_medical_area);
		te_fee = (TextEditView) findViewById(R.id.te_fee);
		tt_loop_setting = (TextTextView) findViewById(R.id.tt_loop_setting);
		et_remark = (EditText) findViewById(R.id.et_remark);
		rl_count_limit = (RelativeLayout) findViewById(R.id.rl_count_limit);
	}

	@Override
	protected void addListener() {
		tt_start_time.setOnClickListener(this);
		tt_end_time.setOnClickListener(this);
		tt_loop_setting.setOnClickListener(this);
		tt_office.setOnClickListener(this);
		tt_outpatient_type.setOnClickListener(this);
		tt_medical_area.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		rl_count_limit.setOnClickListener(this);
		te_fee.setOnClickListener(this);
		
	}

	@Override
	protected void processLogic() {
		// The location fetch is asynchronous, so the wheels below are built before its answer
		// arrives.
		getDataFromLastActivity();
		getDataFromServer();
		
		// 准备门诊类型popwin数据
	    outPatientPop = new OutpatientTypeOPopupWindow(getBaseContext(), Constants.clinicTypeNames);
	    outPatientPop.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
	        @Override
	        public void onWheelViewSelected(String selectedItemStr) {
	        	tt_outpatient_type.setText(selectedItemStr);
	        }
	    });
	    
	    /** 准备开始时间popwin数据 */
	    startTimePopWin = new OutTimeChoicePopupWindow(this, Arrays.copyOfRange(Constants.hours, 0, Constants.hours.length-1));
	    startTimePopWin.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
	        @Override
	        public void onWheelViewSelected(String selectedItemStr) {
	            tt_start_time.setText(selectedItemStr);
	        }
	    });
	}
	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		scheduledata = intent.getStringExtra("date");
	}

	/**
	 * One map per location, in the same order as office, so an index into office also finds the
	 * matching hostitle.
	 */
	List<Map<String,Object>> list;
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		new HttpRequest(this, "https://www.doctor-app.example/app/mobilegetpointment.do", params, new HttpRequest.OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject json) {
				int status = json.optInt("status");
				if(1 == status){
					JSONArray jsonArray = json.optJSONArray("success");
					list = new ArrayList<Map<String,Object>>();
					// office is sized to the response array, so an empty array leaves a
					// zero-length office and the handler shows no wheel.
					office = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						Map<String,Object> map = new HashMap<String, Object>();
						String hostname = StringUtils.decode(((JSONObject)jsonArray.opt(i)).optString("hostitle"));
						String departname = StringUtils.decode(((JSONObject)jsonArray.opt(i)).optString("detaildepartname"));
						int id = ((JSONObject)jsonArray.opt(i)).optInt("id");
						map.put("hostitle", hostname);
						map.put("detaildepartname", departname);
						office[i] = departname;
						map.put("id", id);
						list.add(map);
					}
					// Message 1 tells the Handler to show the department wheel once office and
					// list are filled.
					Message msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
			} else {
				UiUtils.showShortToast(getBaseContext(), R.string.get_data_failure);
				// When the fetch fails, the screen closes, because it cannot offer locations.
				finish();
			}
		}
		
		@Override
		public void onLoadFailure(String error) {
			UiUtils.showShortToast(getBaseContext(), R.string.get_data_failure);
			finish();
		}
	}).execute();
 }
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// When a department is picked, indexOf finds its first match in office. With duplicate
			// department names, the first entry's hostitle is always used.
			case 1: // 医生的执业地点：选中后填入科室与就诊地点
				if (office.length > 0) {
					OfficeWheelPopupWindow officePop = new OfficeWheelPopupWindow(OutcallTimeAddActivity.this, office);
					officePop.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
						@Override
						public void onWheelViewSelected(String selectedItemStr) {
							tt_office.setText(selectedItemStr);
							tt_medical_area.setText((String) list.get(Arrays.asList(office).indexOf(selectedItemStr)).get("hostitle"));
						}
					});
					officePop.showAtLocation(findViewById(R.id.sv_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// Uses the text already on the office row as the key passed to setShowKey.
					officePop.setShowKey(tt_office.getText().toString());
				}
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tt_start_time: // 开始时间
			if(startTimePopWin != null) {
                startTimePopWin.showAtLocation(findViewById(R.id.sv_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
			break;
		case R.id.tt_end_time: // 结束时间
			// The end wheel is rebuilt on every tap so that its range follows the start time
			// currently shown.
			initEndTimePopWin();
			if(endTimePopWin != null) {
	            endTimePopWin.showAtLocation(findViewById(R.id.sv_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
           }
			break;
		case R.id.rl_count_limit: // 限号人数
			UiUtils.showKeyboard(te_count_limit);
			break;
		case R.id.tt_office: //科室
			Intent intent = new Intent(OutcallTimeAddActivity.this,
					SelectDepartmentActivity.class);
			startActivityForResult(intent, MEDICALDEPARTMENT);
			break;
		case R.id.tt_outpatient_type: // 门诊类型
			outPatientPop.showAtLocation(findViewById(R.id.sv_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tt_medical_area: // 就诊地点
			Intent areaIntent = new Intent(OutcallTimeAddActivity.this, SelectProvinceActivity.class);
			startActivityForResult(areaIntent, MEDICALHOSPITAL);
			break;
		case R.id.te_fee: // 咨询费用
			UiUtils.showKeyboard(te_fee);
			break;
		case R.id.tt_loop_setting: // 循环设置
			// Matches the shown label back to its index so the loop screen can preselect it. If
			// nothing matches, selectPosition keeps its previous value.
			final String loopName = tt_loop_setting.getText().toString();	
			for(int i=0;i < Constants.durationNames.length;i++){
				if(Constants.durationNames[i].equals(loopName)){
					selectPosition = i;
					break;
				}
			}
			Intent loopIntent=new Intent(this, LoopSettingActivity.class);
			loopIntent.putExtra("selectPosition", selectPosition);
			startActivityForResult(loopIntent, LOOP_SETTING);
			break;		
		case R.id.tv_right:   // 保存
			 // isNull() shows a toast and returns true for the first field that is unset, so
			 // nothing is posted until all checks pass.
			 if(!isNull()) {
				 postDataToServer();
			 }
		default:
			break;
		}
	}
	
	private void postDataToServer() {
		RequestParams params = new RequestParams();
		params.put("begintime", tt_start_time.getText().toString().trim()); // 开始时间
		params.put("endtime", tt_end_time.getText().toString().trim()); // 结束时间
		params.put("patientnum", te_count_limit.getText().toString().trim()); // 限号人数
		// Free-text and chosen names go through StringUtils.encode. Times, count, fee and codes
		// are sent as plain trimmed text.
		params.put("outpatientType", StringUtils.encode(tt_outpatient_type.getText().toString().trim())); // 门诊类型
		params.put("visitsite", StringUtils.encode(tt_medical_area.getText().toString().trim())); // 就诊地点
		params.put("departments", StringUtils.encode(tt_office.getText().toString().trim())); // 科室
		params.put("scheduledata", scheduledata); // 日期
		params.put("fee", te_fee.getText().toString().trim()); // 咨询费用
		params.put("roundTime", loop); // 循环
		params.put("remark", StringUtils.encode(et_remark.getText().toString().trim())); //其它说明
		new HttpRequest(this, "https://www.doctor-app.example/app/mobileaddpointmenttime.do", params, new HttpRequest.OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject json) {
				int status = json.optInt("status");
				if(1 == status) {
					// The Outcall returned to the caller is built from the form fields, not from
					// the server response. It carries only the times, date and count limit.
					final Outcall outcall = new Outcall();
					outcall.setBegintime(tt_start_time.getText().toString().trim());
					outcall.setDate(scheduledata);
					outcall.setEndtime(tt_end_time.getText().toString().trim());
					outcall.setPatientlimitnum(te_count_limit.getText().toString().trim());
					
					Intent intent = new Intent();
					intent.putExtra("result",outcall);
					// OutcallTimeListActivity reads the "result" extra and inserts it at the top
					// of its list.
					setResult(300, intent);
					finish();
				} else {
					// A non-1 status keeps the screen open so the user can correct the form.
					UiUtils.showShortToast(OutcallTimeAddActivity.this, R.string.something_empty);
				}
			}
			
			@Override
			public void onLoadFailure(String error) {
				// A network failure is only logged; the screen stays open with no toast.
				LogUtils.logError("whw", error);
			}
		}).execute();
		
	}
	String[] office;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Screens closed without data return null, and that case leaves every field unchanged.
		if (data != null) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case LOOP_SETTING:
				// position indexes both durationNames and durationCodes, so the two arrays must
				// stay the same length and order.
				selectPosition = data.getIntExtra("position", -1);
				tt_loop_setting.setText(Constants.durationNames[selectPosition]);
				loop = Constants.durationCodes[selectPosition];
				break;

			case MEDICALDEPARTMENT://科室
				String departmentDetail = bundle.getString("department");
				tt_office.setText(departmentDetail);
				break;
			case MEDICALHOSPITAL:
				String hospital = bundle.getString("hospital");
				tt_medical_area.setText(hospital);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void initEndTimePopWin() {
		 // 根据开始小时结束小时数据,初始化
        String startTime = tt_start_time.getText().toString();
        // binarySearch only works if Constants.hours is sorted in ascending order and the shown
        // start text is one of its entries.
        int startIndex = Arrays.binarySearch(Constants.hours, startTime);
        String endTime = null;
        // A start at the second-to-last hour leaves only one possible end hour, so it is filled in
        // directly.
        if(startIndex == Constants.hours.length - 2) {
            endTime = Constants.hours[Constants.hours.length-1];
            tt_end_time.setText(endTime);
        }
        // The wheel offers the hours after the start. For example, a start at index 3 gives
        // entries 4 through the last one.
        endTimePopWin = new OutTimeChoicePopupWindow(this, Arrays.copyOfRange(Constants.hours, startIndex+1, Constants.hours.length));
        endTimePopWin.setListener(new BaseWheelViewPopupWindow.OnWheelViewSelectedListener() {
            @Override
            public void onWheelViewSelected(String selectedItemStr) {
                tt_end_time.setText(selectedItemStr);
            }
        });
	}
	/**
	 * Returns true when a field is missing. The checks run in form order: times still "00:00", an
	 * empty or "0人" count, any row still showing "请选择", and an empty or "0元" fee.
	 */
	private boolean isNull() {
		if("00:00".equals(tt_start_time.getText().toString().trim())
				||"00:00".equals(tt_end_time.getText().toString().trim())) {
			UiUtils.showShortToast(this, "请设置时间！");
			return true;
		} else if(TextUtils.isEmpty(te_count_limit.getText().toString().trim())
				||"0人".equals(te_count_limit.getText().toString().trim())){
			UiUtils.showShortToast(this, "请设置人数！");
			return true;
		} else if("请选择".equals(tt_office.getText().toString().trim())){
			UiUtils.showShortToast(this, "请选择科室！");
			return true;
		} else if("请选择".equals(tt_outpatient_type.getText().toString().trim())){
			UiUtils.showShortToast(this, "请设置门诊类型！");
			return true;
		} else if("请选择".equals(tt_medical_area.getText().toString().trim())){
			UiUtils.showShortToast(this, "请选择就诊地点！");
			return true;
		} else if(TextUtils.isEmpty(te_fee.getText().toString().trim())
				||"0元".equals(te_fee.getText().toString().trim())) {
			UiUtils.showShortToast(this, "请设置挂号费用！");
			return true;
		}else if("请选择".equals(tt_loop_setting.getText().toString().trim())){
			UiUtils.showShortToast(this, "请选择循环设置！");
			return true;
		} 
		return false;
	}
}
