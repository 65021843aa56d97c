/*
 * Lock screen that checks a four-digit code, typed on an on-screen keypad, against the password
 * extra from the launching intent. Digits are kept in pass and mirrored into four masked boxes
 * that ignore touches and never bring up the system keyboard. The fourth digit triggers the check.
 * A match opens MainActivity and closes this screen, and a mismatch clears every box and the
 * digits and shows a toast.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.UiUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class AppLockInputActivity extends BaseActivity {

	private List<Button> buttons = new ArrayList<Button>();
	List<EditText> editTexts = new ArrayList<EditText>();
	private String password;
	// Holds the digits entered so far, at most four, because the check at four always either
	// finishes or clears.
	private LinkedList<Integer> pass = new LinkedList<Integer>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_logining_password);
		setShownTitle("隐私密码");
		setBackIconVisibility(false);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		Resources resources = getResources();
		// The loop finds button0 to button11 by resource name and, for i from 1 to 4, also
		// ed_password1 to ed_password4. Button index therefore equals the id's number, and
		// editTexts index 0 holds ed_password1.
		for (int i = 0; i < 12; i++) {
			if (i >= 1 && i <= 4) {
				EditText editText = (EditText) findViewById(resources
						.getIdentifier("ed_password" + i, "id",
								getPackageName()));
				editTexts.add(editText);
			}

			Button button = (Button) findViewById(resources.getIdentifier(
					"button" + i, "id", getPackageName()));
			buttons.add(button);
		}
	}

	@Override
	protected void addListener() {

		for (Button button : buttons) {
			button.setOnClickListener(this);
		}

	}

	@Override
	protected void processLogic() {

		for (EditText editText : editTexts) {
			setupEditText(editText);
		}
		password = getIntent().getStringExtra("password");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Button button = (Button) v;
		// button10 clears everything and button11 deletes one digit. Every other button's label is
		// parsed as a digit, so those labels must be numeric.
		if (v.getId() == R.id.button10) {
			clearAll();
		} else if (v.getId() == R.id.button11) {
			delete();
		} else {
			if (buttons.contains(button)) {
				pass.add(Integer.valueOf(button.getText().toString().trim()));
				// Every entered digit is rewritten into its box. The box after each earlier digit
				// is blanked and focused, so after the loop the focus is on the latest digit's
				// box. For example, with two digits, box 1 is blanked and focused at i=0 and then
				// filled at i=1.
				for (int i = 0; i < pass.size(); i++) {
					editTexts.get(i)
							.setText(String.valueOf(pass.get(i)));
					if (i < pass.size() - 1) {
						editTexts.get(i + 1).setText("");
						editTexts.get(i + 1).requestFocus();
					}
				}
				if (pass.size() == 4) {
					StringBuilder sb = new StringBuilder("");
					for (int i = 0; i < pass.size(); i++) {
						sb.append(String.valueOf(pass.get(i)));
					}
					// The digits are joined in order and compared as a string, so 1, 2, 3, 4
					// becomes "1234".
					if (password.equals(sb.toString())) {
						startActivity(new Intent(AppLockInputActivity.this,
								MainActivity.class));
						finish();
					} else {
						UiUtils.showShortToast(getBaseContext(), "密码错误重新输入");
						for (EditText editText : editTexts) {
							editText.setText("");
						}
						editTexts.get(0).requestFocus();
						// The digits are cleared after the boxes, so the next tap starts again at
						// box 0.
						pass.clear();
					}

				}

			}
		}
	}

	private void clearAll() {
		for (EditText editText : editTexts) {
			editText.setText("");
		}
		pass.clear();
		// Focus returns to the first box after a 200 ms delay through postDelayed.
		editTexts.get(0).postDelayed(new Runnable() {

			@Override
			public void run() {
				editTexts.get(0).requestFocus();

			}
		}, 200);
	}

	// This acts only when the focused box is one of the filled ones. It blanks that box, moves
	// focus back one box or drops focus at the first box, and removes the last digit. Since entry
	// leaves focus on the latest digit's box, this removes that digit.
	private void delete() {
		for (int i = 0; i < pass.size(); i++) {
			if (editTexts.get(i).isFocused()) {
				if (i > 0) {
					editTexts.get(i - 1).requestFocus();
				} else {
					editTexts.get(i).clearFocus();
				}
				editTexts.get(i).setText("");
				pass.removeLast();
			}
		}
	}
	
	// Every touch is consumed, so tapping a box can neither focus it nor edit it.
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	protected void setupEditText(EditText editText) {
		// TYPE_NULL keeps the soft keyboard from opening, and the transformation method masks the
		// digits shown.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnTouchListener(touchListener);
		editText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

}
