/*
 * Android UI helpers: dp to pixel conversion, toasts, hiding or showing the soft keyboard, a date
 * picker preset to today or to a given date, and a non-cancelable two-button dialog built through
 * CustomDialog's builder. The class holds no state; each method acts on the Context, Activity or
 * view passed in.
 */
package com.zenviro.doctor.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zenviro.doctor.view.ui.CustomDialog;
import com.zenviro.doctor.view.ui.TextEditView;

import java.util.Calendar;

public class UiUtils {

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel for positive values: 10 dp at density 2.75 gives 27.5 + 0.5
		// = 28.
		return (int) (dp * scale + 0.5f);
	}

	public static void showShortToast(Context context, String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The int overloads take a string resource id, which Toast resolves through the context.
	 */
	public static void showShortToast(Context context, int toastRes) {
		Toast.makeText(context, toastRes, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, int toastRes) {
		Toast.makeText(context, toastRes, Toast.LENGTH_LONG).show();
	}

	/**
	 * 隐藏虚拟键盘
	 * 
	 * @param act
	 */
	public static void hideKeyboard(Activity act) {
		try {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding needs the focused view's window token, so nothing happens unless the input
			// method is active for that view; any exception is printed and not rethrown.
			if (imm != null && imm.isActive(act.getCurrentFocus())) {
				imm.hideSoftInputFromWindow(act.getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示虚拟键盘
	 * 
	 * @param edit
	 */
	public static void showKeyboard(EditText edit) {
		// The field is made focusable and given focus first, since showSoftInput opens the
		// keyboard for a view that has focus.
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		((InputMethodManager) edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
	}

	/**
	 * 显示虚拟键盘
	 * 
	 * @param textEditView
	 */
	public static void showKeyboard(TextEditView textEditView) {
		EditText edit = textEditView.getEditText();
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		((InputMethodManager) textEditView.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
	}

	/**
	 * 显示一个日期选择对话框，默认日期为当前系统日期
	 * 
	 * @param context
	 * @param title
	 * @param dateSetListener
	 */
	public static void showDatePicker(Context context, String title,
			DatePickerDialog.OnDateSetListener dateSetListener) {
		// 获取系统当前日期
		Calendar calendar = Calendar.getInstance();
		int mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, the same as the month DatePickerDialog takes, so no
		// adjustment is needed.
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpDialog = new DatePickerDialog(context,
				dateSetListener, mYear, mMonth, mDay);
		dpDialog.setTitle(title);
		dpDialog.show();
	}

	/**
	 * 
	 * 显示一个日期选择对话框，默认日期为当前指定日期
	 * 
	 * @param dateStr
	 *            传递指定显示的日期，传null或空串，则显示系统当前日期值
	 */
	public static void showDatePicker(Context context, String title,
			String dateStr,
			DatePickerDialog.OnDateSetListener dateSetListener,
			DialogInterface.OnClickListener okListener) {
		DatePickerDialog dpDialog = null;
		if (!TextUtils.isEmpty(dateStr)) {
			// dateStr must be compact yyyyMMdd with no separators: characters 4 to 6 hold the
			// month and 6 to 8 the day, so a string ending in 0305 opens on month index 2, day 5.
			int year = Integer.parseInt(dateStr.substring(0, 4));
			// DatePickerDialog 的月份从0开始，所以减一
			int month = Integer.parseInt(dateStr.substring(4, 6)) - 1;
			int day = Integer.parseInt(dateStr.substring(6, 8));

			dpDialog = new DatePickerDialog(context, dateSetListener, year,
					month, day);
		} else {
			// 获取系统当前日期
			Calendar calendar = Calendar.getInstance();
			int mYear = calendar.get(Calendar.YEAR);
			int mMonth = calendar.get(Calendar.MONTH);
			int mDay = calendar.get(Calendar.DAY_OF_MONTH);
			dpDialog = new DatePickerDialog(context, dateSetListener, mYear,
					mMonth, mDay);
		}
		dpDialog.setTitle(title);
		// The positive button is labelled 完成 and sends its click to okListener; it is set before
		// show() so the dialog is built with it.
		dpDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", okListener);
		dpDialog.show();
	}

	/**
	 * 显示自定义对话框
	 */
	public static void showConfirmDialog(
			Context context,
			String title,
			String message,
			android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener) {
		showCustomDialog(context, title, message, "确定", "取消", positiveListener,
				negativeListener);
	}

	public static void showCustomDialog(
			Context context,
			String title,
			String message,
			String posBtnTitle,
			String negBtnTitle,
			android.content.DialogInterface.OnClickListener positiveListener,
			android.content.DialogInterface.OnClickListener negativeListener) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCancelable(false);
		CustomDialog.Builder builder = dialog.intanceBundler();
		builder.setTitle(title);
		builder.setMessage(message);
		if (TextUtils.isEmpty(posBtnTitle)) {
			posBtnTitle = "确定";
		}
		if (TextUtils.isEmpty(negBtnTitle)) {
			negBtnTitle = "取消";
		}
		// Empty titles fall back to 确定 and 取消. The positive button is always added, the negative
		// one only when negativeListener is non-null, so passing null gives a single-button
		// dialog.
		builder.setPositiveButton(posBtnTitle, new PositiveClickListener(
				positiveListener));
		if (negativeListener != null) {
			builder.setNegativeButton(negBtnTitle, new NegativeClickListener(
					negativeListener));
		}

		// 创建实例
		dialog = builder.create();
		// builder.create() returns a new dialog that replaces the one made above, which served
		// only to reach the builder, so cancelability is set again on the dialog actually shown;
		// false keeps the back key from dismissing it.
		dialog.setCancelable(false);

		dialog.show();
	}
}
