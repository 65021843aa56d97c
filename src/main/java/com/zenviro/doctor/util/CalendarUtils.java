/*
 * Builds date strings for days relative to today: the day of month or yyyy-MM-dd for an offset
 * from now, a yyyy-MM-dd string moved by some days, and a seven-entry week strip that pairs each
 * day of month with a Chinese weekday name. Each method starts from a fresh Calendar at the
 * current time and makes its own formatter.
 */
package com.zenviro.doctor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarUtils {

	/**
	 * 返回当前日期前后offset天的DayOfMonth
	 * 
	 * @param offset
	 * @return
	 */
	public static String formatDayOfMonth(int offset) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.CHINA);
		// 创建一个日历类
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so a day past the month's end rolls over: adding 5 to
		// the 30th of a 31-day month gives the 4th of the next month.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + offset);
		return sdf.format(calendar.getTime());
	}

	/**
	 * 返回当前日期前后offset天的yyyy-MM-dd格式
	 * 
	 * @param offset
	 * @return
	 */
	public static String getDateOffset(int offset) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// 创建一个日历类
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + offset);
		return sdf.format(calendar.getTime());
	}

	/**
	 * 格式化字符串，往前或往后时间
	 * 
	 * @param dateStr
	 * @param offset
	 * @return
	 */
	public static String shiftDate(String dateStr, int offset) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		// If dateStr does not parse, the stack trace is printed and the current date is returned
		// without the offset.
		try {
			calendar.setTime(sdf.parse(dateStr));
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + offset);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(calendar.getTime());
	}

	/**
	 * 获得星期
	 * 
	 * @param offset
	 * @return
	 */
	private static String getWeekdayName(int offset) {
		String[] weekdays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an array index; with
		// Wednesday (4) and offset 5 the index is 8 % 7 = 1, Monday. A negative index is clamped
		// to Sunday.
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1 + offset;
		index = index % 7;
		index = index >= 0 ? index : 0;
		return weekdays[index];
	}

	public static List<Map<String, String>> getWeekDays(int weekIndex) {
		List<Map<String, String>> result = new ArrayList<>();
		Map<String, String> itemBean;
		for (int i = 0; i < 7; i++) {
			itemBean = new HashMap<>();
			itemBean.put("day", formatDayOfMonth(weekIndex * 7 + i));
			// weekIndex is not passed on here because moving by whole weeks keeps the same
			// weekday.
			itemBean.put("week", getWeekdayName(i));
			result.add(itemBean);
		}
		return result;
	}
}
