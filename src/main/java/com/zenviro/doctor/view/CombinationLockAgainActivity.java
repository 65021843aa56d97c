/*
 * Second step of the four-digit privacy lock, using the privacy value in sharedPreferencesUtil as
 * the store. Type -1 confirms a password passed in from CombinationLockActivity and saves it. Type
 * 2 checks the input against the stored value and clears it to turn the lock off. Type 3 checks
 * the old stored value and then opens CombinationLockActivity in mode 3 to choose a new one, which
 * comes back here with type -1 and update 1.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.UiUtils;

public class CombinationLockAgainActivity extends BaseActivity {
	/**
	 * A missing type extra gives -1, the confirm-and-save mode.
	 */
	int type = -1;
	String password;
	TextView tv_again;
	private EditText ed_password;
	private TextView tv_title;
	/**
	 * 1 when this confirmation follows a password change, which only changes the success message.
	 */
	int update = -1;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_combination_lock_again);
		setRightTextVisibility(false);
		setShownTitle("设置密码");
	}

	@Override
	protected void findViews() {
		tv_title = (TextView) findViewById(R.id.rl_tv_title);
		tv_again = (TextView) findViewById(R.id.tv_again);
		ed_password = (EditText) findViewById(R.id.ed_password);
	}

	@Override
	protected void addListener() {
		ed_password.addTextChangedListener(new TextWatcher() {
			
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
				//创建密码锁
				if (type == -1) {
					// Each mode waits for exactly four digits before comparing.
					if (s.toString().length() != 4) {
						return;
					}
					if (password.equals(s.toString())) {
						// Saving the matching entry is what turns the lock on or replaces the old
						// password.
						sharedPreferencesUtil.put("privacy", s.toString());
						if (update ==1) {
							UiUtils.showShortToast(CombinationLockAgainActivity.this, "隐私密码修改成功!");
						}else {
							UiUtils.showShortToast(CombinationLockAgainActivity.this, "您已创建隐私密码!");
						}
						finish();
						
					}else {
						// On a mismatch the prompt shows but the field is not cleared.
						tv_again.setVisibility(View.VISIBLE);
						tv_again.setText("您两次密码输入不一致!");
					}
				}else if (type == 2) { //关闭密码锁
					if (s.toString().length() != 4) {
						return;
					}
					//从文件中取出密码
					password = sharedPreferencesUtil.get("privacy",String.class);
					if (password.equals(s.toString())) {
						// Storing an empty string is how the lock is marked as off.
						sharedPreferencesUtil.put("privacy", "");
						finish();
						UiUtils.showShortToast(CombinationLockAgainActivity.this, "您已关闭隐私密码!");
					} else {
						// Only shows the prompt, with whatever text the layout gives it.
						tv_again.setVisibility(View.VISIBLE);
					}
				}else if (type == 3) { //更改密码
					if (s.toString().length() != 4) {
						return;
					}
					//从文件中取出密码
					password = sharedPreferencesUtil.get("privacy",String.class);
					if (password.equals(s.toString())) {
						Intent intent = new Intent(CombinationLockAgainActivity.this, CombinationLockActivity.class);
						// Passes the old password so the next screen rejects reusing it; tag 0
						// picks the change-password title there.
						intent.putExtra("password", password);
						intent.putExtra("type",type);
						intent.putExtra("tag", 0);
						startActivity(intent);
						finish();
					} else {
						tv_again.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		 Intent intent = getIntent();
		 type =intent.getIntExtra("type", -1);
		 update = intent.getIntExtra("update", -1);
		// Only confirm mode reads the password extra; the other modes read the stored value when
		// they compare.
		if (type == -1) {
			password = intent.getStringExtra("password");
		}else if (type == 2) {//关闭密码
			setShownTitle("关闭密码");
			tv_title.setText("请输入密码");
			ed_password.setHint("请输入密码");
		}else if (type == 3) { //更改密码
			setShownTitle("更改密码");
			tv_title.setText("请输入旧密码");
			ed_password.setHint("请输入旧密码");
		}
		UiUtils.showKeyboard(ed_password);
		 ed_password.setInputType(InputType.TYPE_CLASS_NUMBER);
		 // Masks the digits after the numeric input type has been set.
		 ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

}
