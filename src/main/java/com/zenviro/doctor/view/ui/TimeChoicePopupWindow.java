/*
 * A popup lets the user pick a date on three wheels (year, month, day) and reports each change as
 * a Date to an OnTimeChangedListener. The constructor inflates the layout, styles the wheels and
 * seeds them with today's date through setPicker. setPicker builds the label adapters, prepares
 * four day adapters for month lengths of 28 to 31 days, and registers the wheel listeners. When
 * the year or month wheel moves, its listener swaps in the day adapter that fits the new month and
 * year and pulls the day back into range. Every wheel change then builds a text date with getTime,
 * parses it with dateFormat and notifies the listener. Releasing a touch above the picker panel,
 * or releasing the back key, dismisses the popup.
 */
package com.zenviro.doctor.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zenviro.doctor.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

@SuppressLint("SimpleDateFormat")
public class TimeChoicePopupWindow extends PopupWindow {

	public enum Type {
		ALL, YEAR_MONTH
	}

	/**
	 * A static formatter shared by all instances; it turns getTime's text back into a Date.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private String[] yearArray;
	private String[] monthArray;
	private String[] dayArray;
	/**
	 * Year wheel index 0 maps to START_YEAR, so the index is year - START_YEAR; the range 1990 to
	 * 2100 gives 111 entries.
	 */
	static int START_YEAR = 1990;
	private static int END_YEAR = 2100;

	OnTimeChangedListener onTimeChangedListener;

	private ArrayWheelAdapter<String> yearAdapter;
	private ArrayWheelAdapter<String> monthAdapter;
	/**
	 * Prebuilt by setPicker so the listeners can switch the day wheel between month lengths
	 * without rebuilding the labels.
	 */
	ArrayWheelAdapter<String> dayAdapter31,dayAdapter28,dayAdapter29,dayAdapter30;


	WheelView whv_year, whv_month, whv_day;
	View view;

	public TimeChoicePopupWindow(Context context,OnTimeChangedListener onTimeChangedListener) {
		this.onTimeChangedListener = onTimeChangedListener;
		view = View.inflate(context, R.layout.popup_time_choice, null);

		whv_year = (WheelView) view.findViewById(R.id.whv_year);
		whv_month = (WheelView) view.findViewById(R.id.whv_month);
		whv_day = (WheelView) view.findViewById(R.id.whv_day);

		whv_year.setDrawShadows(false);
		whv_year.setWheelBackground(android.R.color.white);
		whv_year.setWheelForeground(R.drawable.bg_area_select_item);

		whv_month.setDrawShadows(false);
		whv_month.setWheelBackground(android.R.color.white);
		whv_month.setWheelForeground(R.drawable.bg_area_select_item);

		whv_day.setDrawShadows(false);
		whv_day.setWheelBackground(android.R.color.white);
		whv_day.setWheelForeground(R.drawable.bg_area_select_item);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// Calendar.MONTH is zero-based, which matches the month wheel index.
		setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// A release whose y lies above the top of the pop_time_choice panel dismisses the popup;
		// returning true consumes every touch on the root view.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				int top = view.findViewById(R.id.pop_time_choice).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Returning false leaves the key event unconsumed even after dismissing.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();

					}
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Pushes the date currently shown to the listener without waiting for a wheel change; a parse
	 * failure is only printed.
	 */
	public void setShowKey(){
		try {
			onTimeChangedListener.onTimeChanged(dateFormat.parse(getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Date-only overload; it passes zero for hour and minute.
	 */
	public void setPicker(int year, int month, int day) {
		this.setPicker(year, month, day, 0, 0);
	}

	/**
	 * 转换为字符串数组 start至end。类型0 年份: 名字为XXXX年 类型 1 月分:名字为XX月 类型2
	 * 日分:名字为XX日
	 * 
	 * @param start
	 * @param end
	 * @param type
	 * @return
	 */
	private String[] conversion(int start, int end, int type) {
		List<String> labels = new ArrayList<String>();
		int index = 0;
		for (int i = start; i <= end; i++) {
			if (type == 0) {
				labels.add(String.valueOf(i) + "年");
			} else if (type == 1) {
				labels.add(String.valueOf(i) + "月");
			} else {
				labels.add(String.valueOf(i) + "日");
			}
		}
		// Copies the labels into an array of the same size; for example, conversion(1, 12, 1)
		// gives twelve entries from 1月 to 12月.
		String[] labelArray = new String[labels.size()];
		for (String string : labels) {
			labelArray[index] = string;
			index++;
		}
		return labelArray;
	}
	private ArrayWheelAdapter<String> conversionAdapter(Context context,int start, int end)
	{
		// Builds the day labels from start to end with the 日 suffix at text size 18; dayArray
		// keeps the last range built.
		dayArray = conversion(start, end, 2);
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
				context, dayArray);
		arrayWheelAdapter.setTextSize(18);
		return arrayWheelAdapter;
	}

	public void setPicker(int year, int month, int day, final int hour,
			final int minute) {

		// Month numbers are stored as strings and matched against String.valueOf(month + 1); a
		// month in neither list is February.
		final String[] bigMonth = { "1", "3", "5", "7", "8", "10", "12" };
		String[] littleMonth = { "4", "6", "9", "11" };

		final List<String> bigList = Arrays.asList(bigMonth);
		final List<String> littleList = Arrays.asList(littleMonth);
		Context context = view.getContext();
		whv_year = (WheelView) view.findViewById(R.id.whv_year);
		yearArray = conversion(START_YEAR, END_YEAR, 0);
		yearAdapter = new ArrayWheelAdapter<String>(context, yearArray);
		yearAdapter.setTextSize(18);
		whv_year.setViewAdapter(yearAdapter);
		// The year must lie between START_YEAR and END_YEAR so the index falls inside the wheel.
		whv_year.setCurrentItem(year - START_YEAR);
		whv_month = (WheelView) view.findViewById(R.id.whv_month);
		monthArray = conversion(1, 12, 1);
		monthAdapter = new ArrayWheelAdapter<String>(context, monthArray);
		monthAdapter.setTextSize(18);
		whv_month.setViewAdapter(monthAdapter);
		whv_month.setCurrentItem(month);
		whv_day = (WheelView) view.findViewById(R.id.whv_day);
		// One adapter per possible month length; the listeners below only choose among them.
		dayAdapter28 = conversionAdapter(context, 1, 28);
		dayAdapter29 = conversionAdapter(context, 1, 29);
		dayAdapter30 = conversionAdapter(context, 1, 30);
		dayAdapter31 = conversionAdapter(context, 1, 31);
		
		// month is zero-based, so month + 1 is the calendar month. For February, 2000 is a leap
		// year (divisible by 400) and gets 29 days, while 2100 (divisible by 100 but not 400) gets
		// 28.
		if (bigList.contains(String.valueOf(month + 1))) {
			whv_day.setViewAdapter(dayAdapter31);
		} else if (littleList.contains(String.valueOf(month + 1))) {
			whv_day.setViewAdapter(dayAdapter30);
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				whv_day.setViewAdapter(dayAdapter29);
			else
				whv_day.setViewAdapter(dayAdapter28);
		}

		
	
		// day is 1-based, but the wheel index starts at 0.
		whv_day.setCurrentItem(day - 1);

		OnWheelChangedListener wheelYearListener = new OnWheelChangedListener() {
			

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 判断大小月及是否闰年,用来确定"日"的数据
				int n_year = START_YEAR + newValue;
				// The leap year test uses the year from the new year index, because the year
				// wheel's current item is what changed.
				int dayMax = 31;
				if (bigList.contains(String.valueOf(whv_month
						.getCurrentItem() + 1))) {
					whv_day.setViewAdapter(dayAdapter31);
					dayMax = 31;
				} else if (littleList.contains(String.valueOf(whv_month.getCurrentItem() + 1))) {
					whv_day.setViewAdapter(dayAdapter30);
					dayMax = 30;
				} else {
					// 闰年
					if ((n_year % 4 == 0 && n_year % 100 != 0)
							|| n_year % 400 == 0) {
						whv_day.setViewAdapter(dayAdapter29);
						dayMax = 29;
					} else {
						whv_day.setViewAdapter(dayAdapter28);
						dayMax = 28;
					}
				}
				// Keeps the day index valid after the month shrinks: day 31 (index 30) becomes 28
				// (index 27) on moving to February of a non-leap year.
				if (whv_day.getCurrentItem() > dayMax - 1) {
					whv_day.setCurrentItem(dayMax - 1);
				}
				try {
					onTimeChangedListener.onTimeChanged(dateFormat.parse(getTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};

		OnWheelChangedListener wheelMonthListener = new OnWheelChangedListener() {
			

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the zero-based month index, so index 1 is February.
				int n_month = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				int dayMax = 31;
				if (bigList.contains(String.valueOf(n_month))) {
					whv_day.setViewAdapter(dayAdapter31);
				 	dayMax = 31;
				} else if (littleList.contains(String.valueOf(n_month))) {
					whv_day.setViewAdapter(dayAdapter30);
					dayMax = 30;
				} else {

					// The year comes from the year wheel's current index plus START_YEAR.
					if (((whv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (whv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (whv_year.getCurrentItem() + START_YEAR) % 400 == 0)
					{
						 whv_day.setViewAdapter(dayAdapter29);
						 dayMax = 29;
					}
					else
					{	
						whv_day.setViewAdapter(dayAdapter28);
						dayMax = 28;
					}
				}
				// Same clamp as in the year listener; it applies when, for example, 31 March moves
				// to April, giving 30 April.
				if (whv_day.getCurrentItem() > dayMax - 1) {
					
						whv_day.setCurrentItem(dayMax - 1);
					
				}
				try {
					onTimeChangedListener.onTimeChanged(dateFormat.parse(getTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		};

		whv_year.addChangingListener(wheelYearListener);
		whv_month.addChangingListener(wheelMonthListener);
		// A day change needs no adapter swap, so this listener only notifies.
		whv_day.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					onTimeChangedListener.onTimeChanged(dateFormat.parse(getTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Applies the same cyclic setting to all three wheels together.
	 */
	public void setCyclic(boolean isCyclic) {
		whv_year.setCyclic(isCyclic);
		whv_month.setCyclic(isCyclic);
		whv_day.setCyclic(isCyclic);

	}

	public String getTime() {
		StringBuffer sb = new StringBuffer();
		// Indexes are turned back into calendar values without zero padding. Year index 30, month
		// index 1 and day index 28 give "2020-2-29", which dateFormat parses as 29 February 2020.
		sb.append((whv_year.getCurrentItem() + START_YEAR)).append("-").append((whv_month.getCurrentItem() + 1)).append("-").append((whv_day.getCurrentItem()+1));
		return sb.toString();
	}
	
	/**
	 * 时间改变监听接口
	 */
	public interface OnTimeChangedListener {
		/**
		 * Called with the selected date at midnight, parsed from the year-month-day text.
		 */
		public void onTimeChanged(Date time);
	}

}
