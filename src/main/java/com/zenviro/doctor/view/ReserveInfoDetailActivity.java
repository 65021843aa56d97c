/*
 * Shows one reservation handed over by the previous screen and lets the doctor accept or decline
 * it. getDataFromLastActivity reads the "gone", "info" and "position" extras. setContent2View then
 * fills the header, the picture grid and the button states from the Reserve. Either button opens a
 * confirm dialog with the stored message text, and only its positive button calls dealReserve. The
 * decision is recorded in confirm and the screen closed only when the server answers with status 1
 * and success "ok". finish always returns position and confirm so the caller can update the row
 * that was clicked.
 */
package com.zenviro.doctor.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.GridImageAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Image;
import com.zenviro.doctor.domain.Reserve;
import com.zenviro.doctor.util.GridUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.DefineGridView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 此页面用于展示预约信息的详情
 */

public class ReserveInfoDetailActivity extends BaseActivity {
	private Button btn_pass, btn_refuse;
	private LinearLayout ll_bottom;
	/** 用户头像 */
	private ImageView iv_head;
	private TextView tv_name, tv_gender, tv_diagnose, tv_time, tv_desc;
	private DefineGridView gv_picture;
	private RelativeLayout rl_top_info;
	private DisplayImageOptions options;
	/** 预约信息 */
	private Reserve info;
	/**
	 * Stays -1 when the caller sent no "position" extra.
	 */
	private int position = -1;// 所点击的条目的位置,因为万一修改了，返回时要使对应位置的数据修改
	/**
	 * Stays -1 unless the server accepted a decision; it then holds the type sent, 1 to accept or
	 * 2 to refuse.
	 */
	int confirm = -1;// 是否修改了预约数据，并且保存了

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reserve_info_detail);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_diagnose = (TextView) findViewById(R.id.tv_diagnose);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		gv_picture = (DefineGridView) findViewById(R.id.gv_picture);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);
		rl_top_info = (RelativeLayout) findViewById(R.id.rl_top_info);
	}

	@Override
	protected void addListener() {
		btn_pass.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		rl_top_info.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Must be built before getDataFromLastActivity, because setContent2View passes these
		// options to the image loader.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		getDataFromLastActivity();
	}

	/**
	 * 从之前页面获取数据,并显示
	 */
	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		// Any other value, including a missing extra, shows the bottom button bar.
		if ("gone".equals(intent.getStringExtra("gone"))) {
			ll_bottom.setVisibility(View.GONE);
		} else {
			ll_bottom.setVisibility(View.VISIBLE);
		}
		// setContent2View dereferences info without a check, so the caller must always send this
		// extra.
		info = (Reserve) intent.getSerializableExtra("info");
		position = intent.getIntExtra("position", -1);
		setContent2View();
	}

	/**
	 * 设置预约信息到控件
	 */
	private void setContent2View() {
		setShownTitle(info.getRealname());
		// 用户名称
		tv_name.setText(info.getRealname());
		tv_diagnose.setText(info.getDiagnosisresult());
		tv_desc.setText(info.getMedicaldesc());
		// Date and time are joined by a single space into one line.
		tv_time.setText(info.getScheduledata() + " " + info.getRequesttime());
		ImageLoader.getInstance().displayImage(
				"https://www.doctor-service.example/" + info.getAvator(), iv_head,
				options);

		// Gender 1 gets the male style and 2 the female style; any other value falls back to the
		// male style.
		if (info.getGender() == 1) {
			tv_gender.setBackgroundResource(R.drawable.bg_gender_male);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_gender_male);
			// setCompoundDrawables draws the drawable with its own bounds, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_gender.setCompoundDrawables(drawable, null, null, null);
		} else if (info.getGender() == 2) {
			tv_gender.setBackgroundResource(R.drawable.bg_gender_female);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_gender_female);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_gender.setCompoundDrawables(drawable, null, null, null);
		} else {
			tv_gender.setBackgroundResource(R.drawable.bg_gender_male);
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_gender_male);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_gender.setCompoundDrawables(drawable, null, null, null);
		}
		// An age of 0 or less leaves the badge showing only the icon.
		if (info.getAge() > 0) {
			tv_gender.setText(String.valueOf(info.getAge()));
		} else {
			tv_gender.setText("");
		}
		ArrayList<String> list = new ArrayList<String>();
		// getImg must not be null; each image URL is prefixed with the same server base as the
		// avatar.
		for (Image image : info.getImg()) {
			list.add("https://www.doctor-service.example/" + image.getImageurl());
		}
		gv_picture.setAdapter(new GridImageAdapter(this, list));
		// The grid uses three columns and is disabled, so the pictures do not react to touches.
		GridUtils.setGridColumns(gv_picture, 3);
		gv_picture.setClickable(false);
		gv_picture.setPressed(false);
		gv_picture.setEnabled(false);

		// Status 0 means unconfirmed and enables both buttons. Status 1 means accepted and
		// disables both while keeping the layout style. Status 2 means refused: it disables both
		// and swaps their styles so the refuse button shows the main colour with white text. Any
		// other value leaves the buttons as laid out.
		switch (info.getConfirm()) {
		case 0:
			btn_pass.setEnabled(true);
			btn_refuse.setEnabled(true);
			break;
		// 0未确认 1同意 2拒绝
		case 1:
			btn_pass.setEnabled(false);
			btn_refuse.setEnabled(false);
			break;
		case 2:
			btn_pass.setEnabled(false);
			btn_refuse.setEnabled(false);
			btn_pass.setBackgroundResource(R.drawable.edit_stroke_radios);
			btn_pass.setTextColor(getResources().getColor(R.color.main_color));
			btn_refuse
					.setBackgroundResource(R.drawable.edit_stroke_radios_main_color);
			btn_refuse.setTextColor(Color.WHITE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the cases below only act on this screen's own
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_refuse:
			// Only the positive button sends the refusal (type 2); the negative listener is empty,
			// so cancelling changes nothing.
			UiUtils.showConfirmDialog(ReserveInfoDetailActivity.this,
					"短信提醒患者",
					StringUtils.decode(info.getDisagreecontext()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dealReserve(2);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			break;
		case R.id.btn_pass:
			UiUtils.showConfirmDialog(ReserveInfoDetailActivity.this,
					"短信提醒患者",
					"" + StringUtils.decode(info.getAgreecontext()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dealReserve(1);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			break;
		case R.id.rl_top_info:
			Intent intent = new Intent(ReserveInfoDetailActivity.this,
					PatientAddActivity.class);
			intent.putExtra("show", "show");
			// userid is stored as text, so Integer.parseInt throws NumberFormatException if it is
			// not numeric.
			intent.putExtra("userid", Integer.parseInt(info.getUserid()));
			intent.putExtra("title", info.getRealname());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理预约信息
	 */
	final void dealReserve(final int type) {
		// Sends one request with the reservation id as "ids" and the decision as "type".
		RequestParams params = new RequestParams();
		// ids : 预约id
		// type : 同意传1,拒绝传2
		params.put("ids",
				String.valueOf(info.getId()));
		params.put("type", String.valueOf(type));
		new HttpRequest(
				ReserveInfoDetailActivity.this,
				"https://www.doctor-service.example/service/mobileapprovedby.do",
				params, new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject response) {
						// optInt gives 0 and optString gives an empty string for missing keys, so
						// a reply without these fields takes the failure branch.
						if (response.optInt("status") == 1
								&& "ok".equals(response.optString("success"))) {
							UiUtils.showShortToast(
									ReserveInfoDetailActivity.this, "已发送！");
							// confirm is set before finish so the result intent carries the new
							// status.
							confirm = type;
							finish();
						} else {
							UiUtils.showShortToast(
									ReserveInfoDetailActivity.this,
									"发送失败！请稍候重试...");
						}
					}

					@Override
					public void onLoadFailure(String error) {
						// On a network failure confirm is unchanged and the screen stays open, so
						// the doctor can try again.
						UiUtils.showShortToast(ReserveInfoDetailActivity.this,
								"处理失败！请稍候重试...");
					}
				}).execute();
	}

	@Override
	public void finish() {
		// 设置结果，并进行传送
		Intent intent = new Intent();
		// finish also runs on the back key, so the caller always gets a result; confirm stays -1
		// when nothing was saved.
		intent.putExtra("position", position);
		intent.putExtra("confirm", confirm);
		// The result code is 200 rather than RESULT_OK, so the caller must test for 200.
		setResult(200, intent);
		super.finish();
	}

}
