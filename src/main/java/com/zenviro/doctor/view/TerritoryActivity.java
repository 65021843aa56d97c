/*
 * Shows territory labels received as "territoryList" after an add button in a wrapping layout.
 * Adding goes through the popup window and deleting through each label's delete icon; both post to
 * the server and change the list and views only on a reply with status 1. Each label view is
 * tagged with a running count, and the list is kept in view order so a tag can be turned into a
 * list index. On finish the list is returned with result code 211, but only after a successful add
 * or delete.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.Territory;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.ui.LineFeedLinearLayout;
import com.zenviro.doctor.view.ui.TerritoryAddPopupWindow;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户标签管理页面
 *
 */
public class TerritoryActivity extends BaseActivity {

	LineFeedLinearLayout lfll_tags;
	/**
	 * Only when set does the result intent carry the list.
	 */
	boolean isOpt;//记录是否被修改过
	TerritoryAddPopupWindow popupWindow;//添加领域窗口
	/**
	 * Null when the intent has no extra; then no labels are shown.
	 */
	List<Territory> territorieList;//存储所有领域的列表
	/**
	 * Tag for the next label, unique on the screen: "0", "1" and so on.
	 */
	private int count;//记录每一条记录的标签,删除时据此找到它

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_territory);
		setShownTitle(R.string.territory);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {

		lfll_tags = (LineFeedLinearLayout) findViewById(R.id.lfll_tags);
		
		popupWindow = new TerritoryAddPopupWindow(this);

	}

	@Override
	protected void addListener() {

		popupWindow.addTextWatcher(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The add button is enabled only for non-blank text; "  " keeps it disabled.
				if (!TextUtils.isEmpty(s.toString().trim())) {

					popupWindow.setButtonEnable(true);
				} else {
					popupWindow.setButtonEnable(false);
				}
			}
		});

		popupWindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = popupWindow.getText();
				// Checked again at click time; an empty title shows a toast instead of sending a
				// request.
				if (TextUtils.isEmpty(title)) {
					UiUtils.showShortToast(TerritoryActivity.this,
							R.string.something_empty);
				} else {
					postForAdd(title);
				}
			}
		});

	}

	@Override
	protected void processLogic() {

		addImageView();
		getDataFromLastActivity();
		addOrgLabel();

	}

	/**
	 * 加载图标
	 */
	private void addImageView() {
		ImageView iv = new ImageView(this);
		// Tag "-1" keeps the add button out of postForDelete's count, which looks up tags from "0"
		// upward.
		iv.setTag("-1");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				UiUtils.dpToPx(this, 100.0F), UiUtils.dpToPx(this, 44.0F));
		iv.setImageResource(R.drawable.labal_add_repert);
		iv.setLayoutParams(lp);
		iv.setPadding(10, 10, 10, 10);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pan mode keeps the focused field of the bottom popup visible when the keyboard
				// opens.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				popupWindow.showAtLocation(findViewById(R.id.ll_root),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		lfll_tags.addView(iv);
	}

	/**
	 * 获取数据
	 */
	private void getDataFromLastActivity() {
		Intent intent = getIntent();
		// Null when no "territoryList" extra was passed; addOrgLabel checks for that.
		territorieList = (List<Territory>) intent
				.getSerializableExtra("territoryList");

	}

	/**
	 * 添加标签
	 */
	private void addOrgLabel() {

		if (null != territorieList) {
			// Reversed so labels appear in the opposite of the received order. setDataIntent
			// reverses it back.
			Collections.reverse(territorieList);
			for (int i = 0; i < territorieList.size(); i++) {
				addLabel(territorieList.get(i).getTerrtitle());
			}
		}

	}

	/**
	 * 添加标签
	 *
	 * @param label
	 */
	final void addLabel(final String label) {

		View view = View.inflate(this, R.layout.territory_item, null);

		((TextView) view.findViewById(R.id.tv_territory_tag)).setText(label);

		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

		// 记录标签
		final String tag = String.valueOf(count);
		// Tags are never reused, even after a delete, so a deleted label leaves a gap that
		// postForDelete skips.
		view.setTag(tag);

		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tag is captured rather than an index, since indexes shift as labels are
				// deleted.
				postForDelete(tag);

			}
		});

		lfll_tags.addView(view);

		count++;
	}

	/**
	 * 网络添加一个领域
	 *
	 * @param terrtitle
	 */
	final void postForAdd(final String terrtitle) {
		RequestParams params = new RequestParams();
		params.put("terrtitle", StringUtils.encode(terrtitle));
		new HttpRequest(this, "https://www.server.example/app/mobileadddoctorterritory.do",
				params, new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject response) {

						if (1 == response.optInt("status")) {
							JSONObject success = response.optJSONObject("success");
							UiUtils.showShortToast(TerritoryActivity.this,
									R.string.save_success);

							Territory territory = new Territory();

							territory.setTerrtitle(StringUtils.decode(success
									.optString("terrtitle")));
							territory.setTerrtitleid(success.optInt("terrtitleid"));

							// Appended last, as addLabel below adds the new label last.
							territorieList.add(territory);
							isOpt = true;
                            popupWindow.setText("");
							popupWindow.dismiss();

							// The label shows the title as typed, not the decoded one from the
							// reply.
							addLabel(terrtitle);

						} else {
							UiUtils.showShortToast(TerritoryActivity.this,
									R.string.add_failed);
						}
					}

					@Override
					public void onLoadFailure(String error) {
						UiUtils.showShortToast(TerritoryActivity.this,
								R.string.get_data_failure);
					}
				}).execute();
	}

	/**
	 * 网络删除一个领域
	 *
	 * @param id
	 */
	final void postForDelete(final String id) {

		// Tags grow in list order, so the labels still shown with a smaller tag come before it.
		int shown = 0;
		// Example: tags 0 to 3 with "1" already deleted; deleting "3" finds "0" and "2", so
		// position is 2, the last entry of the three-item list.
		for (int i = 0; i < Integer.parseInt(id); i++) {
			if (lfll_tags.findViewWithTag(String.valueOf(i)) != null) {
				shown++;
			}
		}
		final int position = shown;
		RequestParams params = new RequestParams();
		// The position is fixed before the request and reused to remove the entry on success.
		Territory territory = territorieList.get(position);
		params.put("id", String.valueOf(territory.getTerrtitleid()));
		new HttpRequest(this, "https://www.server.example/app/mobiledeldoctorterritory.do", params,
				new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject response) {

						if (1 == response.optInt("status")) {
							UiUtils.showShortToast(TerritoryActivity.this,
									R.string.delete_success);
							territorieList.remove(position);
							isOpt = true;
							// The label is removed by its tag string.
							lfll_tags.removeView(id);

						} else {
							UiUtils.showShortToast(TerritoryActivity.this,
									R.string.delete_error);
						}

					}

					@Override
					public void onLoadFailure(String error) {
						UiUtils.showShortToast(TerritoryActivity.this,
								R.string.delete_error);
					}
				}).execute();
	}

	@Override
	public void finish() {
		// The result is set before super.finish so the caller receives it.
		setDataIntent();
		super.finish();
	}

	private void setDataIntent() {
		Intent intent = new Intent();
		// Without a change the result has no list extra. A label added during this visit shows
		// last, so after the reversal it comes first in the returned list.
		if (isOpt) {
			Collections.reverse(territorieList);
			intent.putExtra("territoryList", (Serializable) territorieList);
		}
		setResult(211, intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// popupwindow自动弹出
		if (popupWindow.isShowing()) {
			// Runs on every focus change of the window; while the popup is showing it opens the
			// keyboard for the popup's text field.
			UiUtils.showKeyboard(popupWindow.getEditText());
		}
	}

}
