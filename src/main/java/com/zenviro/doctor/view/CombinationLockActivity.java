/*
 * First step of a four-digit numeric privacy lock, with the mode taken from the type extra. Type 3
 * asks for a new password that must differ from the old one and passes it on with update 1. Type 4
 * checks the input against the given password and opens MainActivity. Any other type sends the
 * first entry to CombinationLockAgainActivity to be confirmed. The input is checked in
 * afterTextChanged, and the screen finishes after any branch that does not return early.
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

public class CombinationLockActivity extends BaseActivity {
	EditText ed_password;
	String password;
	int type;
	private TextView tv_prompt;
	private TextView tv_title;
	private int tag = -1;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_combination_lock);
		// A missing tag (-1) gives the title for turning the lock on; any other value gives the
		// change-password title.
		tag = getIntent().getIntExtra("tag", -1);
		if (tag == -1 ) {
			setShownTitle("开启密码锁");
		}else {
			setShownTitle("更改密码");
		}
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		ed_password = (EditText) findViewById(R.id.ed_password);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_title = (TextView) findViewById(R.id.tv_title);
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
				// Acts only at exactly four characters, so shorter input is ignored until the
				// fourth digit.
				if (s.toString().length()==4) {
					if (type == 3) {
						// If the new password matches the old one, a toast shows and the screen
						// stays open with the input kept.
						if (password.equals(s.toString())) {
							UiUtils.showShortToast(CombinationLockActivity.this, "新密码不能与旧密码一致");
							return;
						}
						 Intent intent = new Intent(CombinationLockActivity.this, CombinationLockAgainActivity.class);
						 intent.putExtra("password", s.toString());
						 // update 1 makes the confirm screen show the changed-password message
						 // instead of the created one.
						 intent.putExtra("update", 1);
						 startActivity(intent);
					}else if (type == 4) {
						if (password.equals(s.toString())) {
							Intent intent = new Intent(CombinationLockActivity.this, MainActivity.class);
							startActivity(intent);
						}else {
							// A wrong password clears the field so the user can retry without
							// deleting digits.
							UiUtils.showShortToast(CombinationLockActivity.this, "密码输入错误");
							ed_password.setText("");
							return;
						}
					}else {
						  Intent intent = new Intent(CombinationLockActivity.this, CombinationLockAgainActivity.class);
							 intent.putExtra("password", s.toString());
							 startActivity(intent);
					}
					  // Reached only after a branch has started the next screen.
					  finish();
				}
				
			}
		});
		// Brings up a numeric keyboard for entering digits.
		ed_password.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void processLogic() {
	  Intent intent = getIntent();
	  // A missing extra gives -1, which falls into the set-up branch.
	  type = intent.getIntExtra("type", -1);
	  //如果是修改密码或者是验证隐私密码
	 if (type == 3 || type == 4) {
		// The password is only read for modes 3 and 4, the only ones that compare against it.
		password = intent.getStringExtra("password");
	 }
	  if (type == 4) {
		  setShownTitle("隐私密码");
		  tv_prompt.setVisibility(View.GONE);
		  // In mode 4 the back icon is hidden, so the check cannot be skipped from the title bar.
		  setBackIconVisibility(false);
	  }
	  if (type == 3) {
		  tv_title.setText("请输入新密码");
	}
	  ed_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
	  UiUtils.showKeyboard(ed_password);
	}

}
