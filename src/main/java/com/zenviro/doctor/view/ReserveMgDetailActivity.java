/*
 * Shows the full details of one reservation received from the calling screen and, when asked to,
 * lets the doctor confirm it by typing a reservation number. The base class runs the hooks in
 * order: layout, view lookup and listeners are set up before processLogic reads the intent, fills
 * the text views and decides whether the confirm row is shown. A confirm click posts the record id
 * and the typed number; on success the parsed record is sent back with result code 521 and the
 * screen closes.
 */
package com.zenviro.doctor.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.ReserveMg;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.UiUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ReserveMgDetailActivity extends BaseActivity {
	private LinearLayout ll_confirm;
	private EditText et_reserve_num;
	private Button bt_confirm;
	private TextView tv_state;
	private TextView tv_date;
	private TextView tv_address;
	private TextView tv_fee;
	private TextView tv_name;
	private TextView tv_tel;
	private TextView tv_desc;
	private TextView tv_phone;

	/**
	 * Record read from the intent; every later use of its id or phone number goes through this
	 * field.
	 */
	ReserveMg reserveMg;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reserve_mg_detail);
		setShownTitle(R.string.reserve_detail);
		setRightTextVisibility(false);
		setBaseBackgroundColor(getResources().getColor(R.color.bg_grey_main));
	}

	@Override
	protected void findViews() {
		ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
		et_reserve_num = (EditText) findViewById(R.id.et_reserve_num);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
	}

	@Override
	protected void addListener() {
		bt_confirm.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		getDataFromLastActivity();
	}

	/**
	 * Runs once from processLogic. The views are filled only when the extra is present, and the
	 * confirm row is visible only for type 0: type 1, any other value, or a missing extra (read as
	 * -1) all hide it.
	 */
	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		reserveMg = (ReserveMg) intent.getSerializableExtra("reserveMg");
		if (reserveMg != null) {
			setData2View();
		}

		int type = intent.getIntExtra("type", -1);
		if (type != -1) {
			if (type == 0) {
				ll_confirm.setVisibility(View.VISIBLE);
			} else if (type == 1) {
				ll_confirm.setVisibility(View.GONE);
			} else {
				ll_confirm.setVisibility(View.GONE);
			}
		} else {
			ll_confirm.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one labelled line per field and passes each through getColorSpan, which greys the
	 * five-character label. A state outside 0 to 4 adds no status text, leaving only the label.
	 */
	private void setData2View() {
		String state = "订单状态：";
		switch (reserveMg.getState()) {
		case 0:
			// State 0 is split by time: the stored date and time joined with a space are compared
			// with the current date-time cut to 16 characters.
			String reserveTime = reserveMg.getDate() + " "
					+ reserveMg.getTime();
			LogUtils.info("reserveTime = " + reserveTime);
			String newTime = DateUtils.getCurrentDateTime();
			newTime = newTime.substring(0, 16);
			LogUtils.info("newTime = " + newTime);
			// This is plain string ordering, so it follows time order only when both strings share
			// the same fixed-width layout; a reservation that sorts before now gets the first
			// label, an equal or later one the second.
			int before = reserveTime.compareTo(newTime);
			if (before < 0) {
			    state += "未就诊";
			}else{
				state += "待就诊";
			}
			break;
		case 1:
			state += "申请取消中";
			break;
		case 2:
			state += "已退款";
			break;
		case 3:
			state += "已完成";
			break;
		case 4:
			state += "已过期";

			break;

		}
		String date = "就诊日期：" + reserveMg.getDate() + "\t" + reserveMg.getWeek()
				+ "\t" + reserveMg.getTime();
		String address = "就诊地点：" + reserveMg.getAddress();
		String fee = "预约费用：" + reserveMg.getCost() + "元";
		String name = "患者姓名：" + reserveMg.getName();
		String tel = "联系电话：" + reserveMg.getTel();
		String desc = "病情信息：" + reserveMg.getDesc();

		tv_state.setText(getColorSpan(state));
		tv_date.setText(getColorSpan(date));
		tv_address.setText(getColorSpan(address));
		tv_fee.setText(getColorSpan(fee));
		tv_name.setText(getColorSpan(name));
		tv_tel.setText(getColorSpan(tel));
		tv_desc.setText(getColorSpan(desc));

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.bt_confirm:
			String num = et_reserve_num.getText().toString().trim();
			// Input is trimmed, so a number made only of spaces counts as empty and nothing is
			// sent.
			if (TextUtils.isEmpty(num)) {
				UiUtils.showShortToast(this, "预约号为空");
			} else {
				// 确认操作，向服务器发送确认信息
				UiUtils.hideKeyboard(ReserveMgDetailActivity.this);
				postDataToServer();
			}
			break;
		case R.id.tv_phone:
			// Only the first dialog button starts a call; the second has an empty handler.
			UiUtils.showCustomDialog(ReserveMgDetailActivity.this, "",
					reserveMg.getTel(), "呼叫", "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials at once instead of opening the dialer, which on
							// Android needs the CALL_PHONE permission.
							Intent callIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + reserveMg.getTel()));
							startActivity(callIntent);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		}
	}

	/**
	 * Sends the record id and the trimmed number, with three outcomes: status 1 confirms, error
	 * 1004 asks for the number again, and anything else, including a network failure, shows a
	 * retry message.
	 */
	private void postDataToServer() {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(reserveMg.getId()));
		params.put("askid", et_reserve_num.getText().toString().trim());
		final String clzSimple = ReserveMgDetailActivity.class.getSimpleName();

		new HttpRequest(ReserveMgDetailActivity.this,
				"https://clinic.example/service/mobileAskConfirm.do", params,
				new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject jsonObject) {
						LogUtils.debug(clzSimple, jsonObject.toString());
						int status = jsonObject.optInt("status");
						if (1 == status) {
							Gson gson = new Gson();
							String reserveMgJson = jsonObject
									.optString("success");
							// The success payload is read as a string and parsed into a new
							// ReserveMg, which is what gets returned to the caller rather than the
							// record received.
							final ReserveMg handleReserveMg = gson.fromJson(
									reserveMgJson, ReserveMg.class);
							UiUtils.showCustomDialog(
									ReserveMgDetailActivity.this, "提示",
									"订单验证成功", "确定", "取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent();
											intent.putExtra("handleReserveMg",
													handleReserveMg);
											// Result code 521 with the handleReserveMg extra is
											// the only result this screen sets, and finishing
											// waits for the first dialog button.
											setResult(521, intent);
											finish();
										}
									}, null);
						} else {
							LogUtils.debug(
									ReserveMgDetailActivity.class
											.getSimpleName(),
									jsonObject.toString());
							// optInt gives 0 when the error key is missing, so only an explicit
							// 1004 selects the wrong-number message.
							if (1004 == jsonObject.optInt("error")) {
								UiUtils.showCustomDialog(
										ReserveMgDetailActivity.this, "提示",
										"对不起，您的预约单号输入可能错误，请重新输入",
										"我知道了", "取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}, null);
							} else {
								UiUtils.showCustomDialog(
										ReserveMgDetailActivity.this, "提示",
										"订单验证失败，请稍后重试", "我知道了", "取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}, null);
							}
						}

					}

					@Override
					public void onLoadFailure(String error) {
						LogUtils.debug(
								ReserveMgDetailActivity.class.getSimpleName(),
								error);
						UiUtils.showCustomDialog(
								ReserveMgDetailActivity.this, "提示", "订单验证失败，请检查网络或稍后重试", "我知道了",
								"取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}, null);

					}
				}).execute();

	}

	/**
	 * Greys characters 0 to 5 with an exclusive span, so text inserted at its edges is not
	 * coloured. For example, the address line opens with a four-character label plus a full-width
	 * colon, exactly five characters, so only the label turns grey.
	 */
	private SpannableStringBuilder getColorSpan(String info) {
		SpannableStringBuilder spBuilder = new SpannableStringBuilder(info);
		int startIndex = 0;
		int endIndex = 5;
		int foregroundIndexFlag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
		spBuilder.setSpan(new ForegroundColorSpan(0xFF808080), startIndex,
				endIndex, foregroundIndexFlag);
		return spBuilder;
	}
}
