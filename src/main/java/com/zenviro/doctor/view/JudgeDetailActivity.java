/*
 * Shows one patient evaluation passed in the launching intent and lets the doctor pass or refuse
 * it through the thanks-update service. processLogic must run before any click, because dealJudge
 * reads the id from judgeMsg. On a confirmed reply the message is updated, broadcast under
 * FragmentJudgeRefused.OPT_JUDGE, and the page closes. finish always returns a result whose
 * "position" is the list position only when handled was set.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.JudgeMsg;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.frag.FragmentJudgeRefused;

import org.json.JSONObject;

/**
 * 评价详情，审核通过或不通过
 */
public class JudgeDetailActivity extends BaseActivity {
	private TextView tv_name, tv_time, tv_content;
	private LinearLayout ll_bottom;
	private Button btn_pass, btn_refuse;
	private JudgeMsg judgeMsg;
	/**
	 * Stays -1 when the intent carries no position, so finish then reports -1 even after a handled
	 * review.
	 */
	private int position = -1;// 所点击的条目的位置
	private boolean handled = false;// 是否已审核

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_judge_detail);
		setShownTitle(R.string.judge_detail);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);
	}

	@Override
	protected void addListener() {
		btn_pass.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		judgeMsg = (JudgeMsg) intent.getSerializableExtra("JudgeMsg");
		// The position is read under the key "postion", so a launcher must put it under that exact
		// key.
		position = intent.getIntExtra("postion", -1);
		// Only the exact value "gone" hides the pass and refuse buttons; any other or missing
		// value leaves them shown.
		if ("gone".equals(intent.getStringExtra("visible"))) {
			ll_bottom.setVisibility(View.GONE);
		}
		String userName = judgeMsg.getUsername();
		// A null or empty user name falls back to the cellphone for display.
		if (TextUtils.isEmpty(userName)) {
			userName = judgeMsg.getCellphone();
		}
		tv_name.setText(userName);
		tv_time.setText(judgeMsg.getCreate_time());
		tv_content.setText(judgeMsg.getContent());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_pass:
			dealJudge(1);
			break;
		case R.id.btn_refuse:
			dealJudge(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 审核评价 thanksshow : 通过传1,不通过传2
	 */
	final void dealJudge(final int thanksshow) {
		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(judgeMsg.getId()));
		params.put("thanksshow", String.valueOf(thanksshow));
		new HttpRequest(this, "https://www.clinic.example/service/mobileupdatethanks.do", params,
				new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject obj) {
						// Both status 1 and success "ok" are required. Any other reply is treated
						// like a network failure and leaves the page open for a retry.
						if (obj.optInt("status") == 1 && "ok".equals(obj.optString("success"))) {
							// Set before finish() so that the overridden finish reports the
							// position rather than -1.
							handled = true;
							judgeMsg.setThanksshow(String.valueOf(thanksshow));
							Intent intent = new Intent(FragmentJudgeRefused.OPT_JUDGE);
							intent.putExtra("optJudgeMsg", judgeMsg);
							sendBroadcast(intent);
							finish();
						} else {
							UiUtils.showShortToast(JudgeDetailActivity.this, "处理失败！请稍候重试...");
						}
					}

					@Override
					public void onLoadFailure(String error) {
						UiUtils.showShortToast(JudgeDetailActivity.this, "处理失败！请稍候重试...");
					}
				}).execute();
	}

	@Override
	public void finish() {
		// 审核过的条目位置返回给列表，未审核返回-1
		Intent intent = new Intent();
		intent.putExtra("position", handled ? position : -1);
		setResult(200, intent);
		super.finish();
	}

}
