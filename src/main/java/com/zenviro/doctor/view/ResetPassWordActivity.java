/*
 * Walks a doctor through a four-step password reset, each step a LinearLayout that is hidden once
 * the step succeeds so that the next one appears. The doctor code is checked locally against the
 * stored "appid". Then the phone number is sent to get an SMS code, the code is checked by the
 * server, and the new password is posted. State passes between steps in fields: phone is set in
 * step two and shown in tv_show, and accesskey is taken from the step-three reply and sent in step
 * four. TextWatchers enable each step's button only once its inputs hold text.
 */
package com.zenviro.doctor.view;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.PhoneUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

public class ResetPassWordActivity extends BaseActivity {
	private LinearLayout ll_doc_code;
	private EditText et_doc_code;
	private EditText et_phone;
	Button bt_next;
	Button bt_get_verification_code;
	LinearLayout ll_verification_code;
	private EditText et_verification_code;
	LinearLayout ll_submit;
	Button bt_submit;
	TextView tv_show;
	LinearLayout ll_confirm;
	private EditText et_new_password;
	private EditText et_confirm_new_password; 
	Button bt_confirm; 
	/**
	 * Set only after PhoneUtils accepts the number on tap; getVerificationCode appends it to
	 * tv_show when the SMS request succeeds.
	 */
	String phone;
	/**
	 * Null until the SMS code check succeeds; it then holds the reply's "success" value, which
	 * postNewPassWordToServer sends as "accesskey".
	 */
	String accesskey; 
	/**
	 * Each flag is true while its password field is empty; bt_confirm is enabled only when both
	 * are false.
	 */
	boolean isPassWordNll=true;
	boolean isConfirmPassWordNll=true;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reset_pass_word);
		setBackIconVisibility(true);
		setRightTextVisibility(false);
		setShownTitle(R.string.rest_password);
	}

	@Override
	protected void findViews() {
		tv_show = (TextView) findViewById(R.id.tv_show);
		et_doc_code = (EditText)findViewById(R.id.et_doc_code);
		et_phone = (EditText) findViewById(R.id.et_phone); 
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_new_password = (EditText) findViewById(R.id.et_new_password); 
		et_confirm_new_password = (EditText) findViewById(R.id.et_confirm_new_password); 
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_get_verification_code = (Button) findViewById(R.id.bt_get_verification_code);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		ll_doc_code = (LinearLayout) findViewById(R.id.ll_doc_code);
		ll_verification_code = (LinearLayout) findViewById(R.id.ll_verification_code);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
	}

	@Override
	protected void addListener() {
		tv_show.setOnClickListener(this);
		et_doc_code.setOnClickListener(this);
		et_phone.setOnClickListener(this);
		et_verification_code.setOnClickListener(this);
		et_new_password.setOnClickListener(this); 
		et_confirm_new_password.setOnClickListener(this); 
		bt_next.setOnClickListener(this);
		bt_get_verification_code.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		// Watchers react only to changes, so the buttons start disabled to match the empty fields.
		bt_next.setEnabled(false);
		bt_get_verification_code.setEnabled(false);
		bt_submit.setEnabled(false);
		bt_confirm.setEnabled(false);
		editTextChangeListener();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			// Exact, untrimmed string comparison against the value stored under "appid"; a
			// trailing space fails the match.
			if(et_doc_code.getText().toString().equals(sharedPreferencesUtil.get("appid", String.class))){
				ll_doc_code.setVisibility(View.GONE);
				ll_verification_code.setVisibility(View.VISIBLE);
				setShownTitle(R.string.rest_password);
			}else{
				UiUtils.showShortToast(this, "您填写的医生码误，请检查！");
			}
			break;
		case R.id.bt_get_verification_code:
			UiUtils.hideKeyboard(this);
			// The field is read twice, once to validate and once to store, so phone holds exactly
			// the text that was validated.
			if(PhoneUtils.isPhoneNumber(et_phone.getText().toString())){
				phone=et_phone.getText().toString();
				getVerificationCode();
			}else{
				UiUtils.showShortToast(this, R.string.phone_error);
			}
			break;
		case R.id.bt_submit:
			// Reachable only with a non-empty code, because the watcher on et_verification_code
			// gates bt_submit.
			isVerificationCodeRight();
			break; 
		case R.id.bt_confirm: 
			// The checks run in order: mismatch first, then length, then spaces. Only a password
			// that passes all three is posted.
			if(!et_new_password.getText().toString().equals(et_confirm_new_password.getText().toString())){
				UiUtils.showShortToast(this, R.string.confirm_password_fail);
				// Clearing both fields fires their watchers, which set both flags to true and
				// disable bt_confirm until both are typed again.
				et_new_password.setText("");
				et_confirm_new_password.setText("");
			}else if(et_new_password.getText().toString().length()<6||et_new_password.getText().toString().length()>16){
				UiUtils.showShortToast(this, "密码6-16个字符");
			}else if(et_new_password.getText().toString().contains(" ")||et_new_password.getText().toString().contains("\u3000")){
				UiUtils.showShortToast(this,"密码中不能包含空格！");
			}else{
				postNewPassWordToServer();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Registers watchers that enable each step's button from its field's length after every edit,
	 * so deleting text disables the button again.
	 */
	private void editTextChangeListener(){
		et_doc_code.addTextChangedListener(new TextWatcher() { 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					bt_next.setEnabled(true);
				}else{
					bt_next.setEnabled(false);
				}
			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {
 			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Requires at least 11 characters. With 10 characters the button stays disabled,
				// and full validation is left to PhoneUtils on click.
				if(s.length()>10){
					bt_get_verification_code.setEnabled(true);
				}else{
					bt_get_verification_code.setEnabled(false);
				}
			}
		});
		et_verification_code.addTextChangedListener(new TextWatcher() {
 			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					bt_submit.setEnabled(true);
				}else{
					bt_submit.setEnabled(false);
				}
			}
		});
		et_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					isPassWordNll=false;
				}else{
					isPassWordNll=true;
				}
				// Both password watchers re-evaluate the combined condition, so bt_confirm tracks
				// both fields whichever is edited last.
				if(!isPassWordNll&&!isConfirmPassWordNll){
					bt_confirm.setEnabled(true);
				}else{
					bt_confirm.setEnabled(false);
				}
			}
		});
		et_confirm_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					isConfirmPassWordNll=false;
				}else{
					isConfirmPassWordNll=true;
				}
				if(!isPassWordNll&&!isConfirmPassWordNll){
					bt_confirm.setEnabled(true);
				}else{
					bt_confirm.setEnabled(false);
				}
			}
		});
	}
	/**
	 * Colors the last 11 characters of tv_show. Once getVerificationCode has appended an 11-digit
	 * phone, that span is exactly the number.
	 */
	final void setTextViewTextColor(){
		SpannableStringBuilder style=new SpannableStringBuilder(tv_show.getText().toString());  
		style.setSpan(new ForegroundColorSpan(0xFF25B7EE),tv_show.getText().toString().length()-11,tv_show.getText().toString().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		tv_show.setText(style);
	}
	private void getVerificationCode(){
		RequestParams params  = new RequestParams();
		params.put("cellphone", et_phone.getText().toString().trim());
		new HttpRequest(this,"https://www.doctorapp.example/app/mobiledoctorsendsmscode.do",params ,new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject json) {
				// optInt gives 0 when "status" is missing, so a reply without it counts as
				// failure.
				if(1==json.optInt("status")){
					// This runs only once in practice, because hiding ll_verification_code removes
					// the button that could request again.
					tv_show.setText(tv_show.getText().toString()+phone);
					setTextViewTextColor();
					ll_verification_code.setVisibility(View.GONE);
					ll_submit.setVisibility(View.VISIBLE);
				}else{
					UiUtils.showShortToast(ResetPassWordActivity.this, "电话号码不存在");
				}
			}
			@Override
			public void onLoadFailure(String msg) {
				UiUtils.showShortToast(ResetPassWordActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}
	/**
	 * Sends the code together with the phone field's current trimmed text; on success it moves to
	 * the password step.
	 */
	private void isVerificationCodeRight(){
		RequestParams params  = new RequestParams();
		params.put("code", et_verification_code.getText().toString().trim());
		params.put("cellphone", et_phone.getText().toString().trim());
		new HttpRequest(this,"https://www.doctorapp.example/app/mobiledoctorchecksmscode.do",params ,new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject json) {
				if(1==json.optInt("status")){
 					UiUtils.showShortToast(ResetPassWordActivity.this, R.string.check_sms_cod_success);
					// The reply's "success" field carries the key that authorizes the password
					// change.
					accesskey=json.optString("success");
 					ll_submit.setVisibility(View.GONE);
					ll_confirm.setVisibility(View.VISIBLE);
 				}else{
					UiUtils.showShortToast(ResetPassWordActivity.this, R.string.verification_code_error);
				}
			}
			@Override
			public void onLoadFailure(String msg) {
				UiUtils.showShortToast(ResetPassWordActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}
	/**
	 * Posts both password fields, trimmed, with the accesskey from the code check.
	 */
	private void postNewPassWordToServer(){
		RequestParams params  = new RequestParams();
		params.put("accesskey", accesskey);
		params.put("newpassword", et_new_password.getText().toString().trim());
		params.put("confirmpassword", et_confirm_new_password.getText().toString().trim());
		new HttpRequest(this,"https://www.doctorapp.example/app/mobiledoctorfindbackpassword.do",params ,new OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject json) {
				// The reset counts as done only when status is 1 and "success" equals "ok"; on
				// success the activity closes.
				if(1==json.optInt("status")&&"ok".equals(json.optString("success"))){
					UiUtils.showShortToast(ResetPassWordActivity.this, R.string.rese_password_success);
 					finish();
				}else{
					UiUtils.showShortToast(ResetPassWordActivity.this, R.string.rese_password_faile);
				}
			}
			@Override
			public void onLoadFailure(String msg) {
				UiUtils.showShortToast(ResetPassWordActivity.this, R.string.get_data_failure);
			}
		}).execute();
	}


}
