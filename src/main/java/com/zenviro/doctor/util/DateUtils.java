/*
 * Converts between timestamps, date strings and Chinese display labels: relative ages, today and
 * yesterday labels, age buckets, year differences, month lengths and half-hour slot lists. Many
 * methods read the system clock and compare it with input in the yyyy-MM-dd or yyyy-MM-dd HH:mm:ss
 * pattern, parsed in the default time zone. Formatters are created inside each call, not held in
 * fields, so no formatter state is shared between calls.
 */
package com.zenviro.doctor.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateUtils {

	/**
	 * Maps the age of a millisecond timestamp to a label: under 10 s is 刚刚, then seconds, whole
	 * minutes, whole hours, 昨天, 前天, 3 or 4 days, and from 5 days on an absolute MM-dd HH:mm:ss. A
	 * timestamp in the future counts as age 0; integer division truncates, so 150000 ms gives 2
	 * minutes.
	 */
	public static String getTimeAgo(long createdTime) {
		String timeAgo;
		long now = System.currentTimeMillis();
		long deltaMillis = now - createdTime;
		if (deltaMillis < 0) {
			deltaMillis = 0;
		}
		if (deltaMillis < 10000) {
			timeAgo = "刚刚";
		} else if (deltaMillis < 60000) {
			// 60秒内都显示这样
			timeAgo = deltaMillis / 1000 + "秒前";
		} else if (deltaMillis < 3600000) {
			long deltaMinutes = deltaMillis / 60000;
			timeAgo = Long.toString(deltaMinutes) + "分钟前";
		} else if (deltaMillis < 86400000) {
			long deltaHours = deltaMillis / 3600000;
			timeAgo = Long.toString(deltaHours) + "小时前";
		} else if (deltaMillis < 86400000 * 2) {
			timeAgo = "昨天";
		} else if (deltaMillis < 86400000 * 3) {
			timeAgo = "前天";
		} else if (deltaMillis < 86400000 * 5) {
			long deltaDays = deltaMillis / 86400000;
			timeAgo = Long.toString(deltaDays) + "天前";
		} else {
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss",
					Locale.CHINA);
			timeAgo = df.format(new Date(createdTime));
		}
		return timeAgo;

	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return formatter.format(new Date());
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		return formatter.format(new Date());
	}

	/**
	 * 格式化毫秒时间为时间字符串
	 * 
	 * @param millis
	 * @return
	 */
	public static String formatDateMillis(long millis) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		return formatter.format(new Date(millis));
	}

	/**
	 * Subtracts the parsed year from the calendar year of currentTime in the local time zone;
	 * month and day play no part, and a non-numeric year throws NumberFormatException.
	 */
	public static int getYearDifference(long currentTime, String birthdayYear) {

		int year;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy",
				Locale.CHINA);

		String currentYear = formatter.format(new Date(currentTime));

		int startYear = Integer.parseInt(birthdayYear);

		year = Integer.parseInt(currentYear) - startYear;

		return year;
	}

	/**
	 * 获取这个月中的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDaysInMonth(String year, String month) {
		int days;
		// Here month is 1-based (1 is January), unlike Calendar.MONTH; any value outside 1 to 12
		// falls to the default of 31.
		int monthValue = Integer.parseInt(month);
		int yearValue = Integer.parseInt(year);
		switch (monthValue) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			// Gregorian leap rule: 2000 is a leap year because it divides by 400, while 1900 is
			// not because it divides by 100 but not 400.
			if (yearValue % 400 == 0 || (yearValue % 4 == 0 && yearValue % 100 != 0))
				days = 29;
			else
				days = 28;
			break;
		default:
			days = 31;
		}
		return days;
	}

	/**
	 * 跟今天的日期进行比较
	 * 
	 * @param string
	 * @return
	 */
	public static int compareWithToday(String string) {
		int result;
		Calendar rightNow = Calendar.getInstance(); // 需要取出年月日进行比较
		String year = String.valueOf(rightNow.get(Calendar.YEAR));
		// formatDateString 接收从0开始的月份
		String month = String.valueOf(rightNow.get(Calendar.MONTH));
		String date = String.valueOf(rightNow.get(Calendar.DATE));
		// Today is packed into an int of the form yyyyMMdd so dates order numerically; the
		// argument must be the same eight digits, otherwise Integer.valueOf throws
		// NumberFormatException.
		int currentDate = Integer.valueOf(formatDateString(
				Integer.valueOf(year), Integer.valueOf(month),
				Integer.valueOf(date)).replaceAll("-", ""));
		int otherDate = Integer.valueOf(string);
		if (otherDate > currentDate) {
			result = -1; // otherDate在currentDate之后
		} else if (otherDate == currentDate) {
			result = 0; // otherDate是currentDate
		} else {
			result = 1; // otherDate在currentDate之前
		}
		return result;
	}

	/**
	 * 扩展字符串yyyy-MM-dd格式
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static String formatDateString(int year, int month, int day) {
		StringBuilder sb = new StringBuilder();
		sb.append(year).append("-");
		// month is zero-based, so values up to 8 print as 01 to 09, and 9 prints as 10.
		if (month < 9) {
			sb.append(0).append(month + 1).append("-");
		} else {
			sb.append(month + 1).append("-");
		}
		if (day < 10) {
			sb.append(0).append(day);
		} else {
			sb.append(day);
		}
		return sb.toString();
	}

	/**
	 * 获取日期的“今天”、“昨天”等叫法
	 * 
	 * @param dataStr
	 * @return
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDayLabel(String dataStr) throws ParseException {
		if (TextUtils.isEmpty(dataStr)) {
			dataStr = "";
		} else {
			String nowDateStr = getCurrentDateTime();
			// Cutting the current date-time to the argument's length expects a 10-character
			// yyyy-MM-dd argument, so both strings parse with one pattern to local midnight and
			// differ by whole days.
			nowDateStr = nowDateStr.substring(0, dataStr.length());
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long nowTime = sdf.parse(nowDateStr).getTime();
			long oldTime = sdf.parse(dataStr).getTime();
			long sub = (nowTime - oldTime) / (1000 * 60 * 60 * 24);
			// Only differences of 0, 1 or 2 days are relabelled; any other difference, including a
			// future date, returns the input string unchanged.
			switch ((int) sub) {
			case 0:
				dataStr = "今天";
				break;
			case 1:
				dataStr = "昨天";
				break;
			case 2:
				dataStr = "2天前";
				break;
			}
		}
		return dataStr;
	}

	/**
	 * 获取时间的"今天xxx"等叫法,小时显示
	 * 
	 * @param timeStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeLabel(String timeStr) {
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = "";
		} else {
			String day = timeStr.substring(0, 10);
			// For yyyy-MM-dd HH:mm:ss input, characters 10 to length-3 keep the leading space and
			// drop the seconds, so 14:05:30 today becomes 今天 14:05.
			String time = timeStr.substring(10, timeStr.length() - 3);
			String nowDateStr = getCurrentDateTime();
			nowDateStr = nowDateStr.substring(0, day.length());
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				long nowTime = sdf.parse(nowDateStr).getTime();
				long oldTime = sdf.parse(day).getTime();
				long sub = (nowTime - oldTime) / (1000 * 60 * 60 * 24);
				// Older dates, future dates and text that fails to parse come back as the original
				// string.
				switch ((int) sub) {
				case 0:
					timeStr = "今天" + time;
					break;
				case 1:
					timeStr = "昨天" + time;
					break;
				}
			} catch (ParseException e) {
				// 解析失败时返回原字符串
			}
		}
		return timeStr;
	}

	/**
	 * 获取日期的"今天"、"昨天"等叫法
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateRangeLabel(long date) throws ParseException {
		String label;
		if (date <= 0) {
			label = "";
		} else {
			String currentDate = getCurrentDateTime();
			currentDate = currentDate.substring(0, "yyyy-MM-dd".length());

			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long nowTime = sdf.parse(currentDate).getTime();
			// nowTime is today's midnight, rounded up to whole days: any moment today, or less than a
			// day ahead, gives 0, and any moment yesterday gives 1.
			int sub = (int) Math.ceil((nowTime - date) / (1000.0 * 60 * 60 * 24));
			// Beyond 前天 the buckets are upper bounds in days: 3 to 7 is 一周内, 8 to 30 is 一个月内, then
			// 90, 180 and 365, and anything older is 一年之前. A non-positive timestamp gets an empty
			// label.
			if (sub == 0) {
				label = "今天";
			} else if (sub == 1) {
				label = "昨天";
			} else if (sub == 2) {
				label = "前天";
			} else if (sub <= 7) {
				label = "一周内";
			} else if (sub <= 30) {
				label = "一个月内";
			} else if (sub <= 90) {
				label = "三个月内";
			} else if (sub <= 180) {
				label = "半年内";
			} else if (sub <= 365) {
				label = "一年以内";
			} else {
				label = "一年之前";
			}
		}
		return label;
	}

	/**
	 * 取得和当前年的差值
	 * 
	 * @param date
	 * @return
	 */
	public static int getYearsSince(String date) {
		// Only the first four characters are read as the year, and a year after the current one
		// gives 0 instead of a negative count.
		int year = Integer.parseInt(date.substring(0, 4));
		int currentYear = Integer.parseInt(getCurrentDateTime().substring(0, 4));
		int result = currentYear - year;
		return result > 0 ? result : 0;
	}

	/**
	 * 解析时间字符串为时间毫秒值
	 * 
	 * @param dateTimeString
	 * @return
	 * @throws ParseException
	 */
	public static long parseDateTimeMillis(String dateTimeString)
			throws ParseException {
		long result = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		// Parsed in the default time zone; malformed text throws ParseException to the caller.
		result = sdf.parse(dateTimeString).getTime();
		return result;
	}

	/**
	 * 分割时间段
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static List<Map<String, Object>> buildTimeSlots(float start, float end) {
		List<Map<String, Object>> result = new ArrayList<>();
		float value = start;
		// start and end are hours as floats, end included, in steps of 0.5: 8.5 to 10 gives 08:30,
		// 09:00, 09:30 and 10:00, and start above end gives an empty list. Each map holds the time
		// text and a selected flag set to false.
		while (value <= end) {
			Map<String, Object> item = new HashMap<>();
			int hour = (int) value;
			String hourString = hour < 10 ? "0" + hour : String.valueOf(hour);
			// The fraction becomes minutes, 0.5 giving 30; a whole hour needs the extra 0 so 9.0
			// prints 09:00 and not 09:0.
			int min = (int) ((value - hour) * 60);
			if (min == 0) {
				item.put("time", hourString + ":0" + min);
			} else {
				item.put("time", hourString + ":" + min);
			}
			value += 0.5f;

			item.put("selected", false);
			result.add(item);
		}
		return result;
	}

	/**
	 * 格式化消息时间
	 * 
	 * @param msgTime
	 * @return
	 */
	public static String formatMessageTime(String msgTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		String result = "";
		if (msgTime != null && !"".equals(msgTime)) {
			Date tmpDate = null;
			try {
				tmpDate = sdf.parse(msgTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Calendar currentTime = Calendar.getInstance();
			// today and yesterday are set to midnight of the current day and of the day before; a
			// lenient Calendar turns day 0 into the previous month's last day.
			Calendar today = Calendar.getInstance();
			today.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));
			today.set(Calendar.MONTH, currentTime.get(Calendar.MONTH));
			today.set(Calendar.DAY_OF_MONTH, currentTime.get(Calendar.DATE));
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			Calendar yesterday = Calendar.getInstance();
			yesterday.set(Calendar.YEAR, currentTime.get(Calendar.YEAR));
			yesterday.set(Calendar.MONTH, currentTime.get(Calendar.MONTH));
			yesterday.set(Calendar.DAY_OF_MONTH,
					currentTime.get(Calendar.DATE) - 1);
			yesterday.set(Calendar.HOUR_OF_DAY, 0);
			yesterday.set(Calendar.MINUTE, 0);
			yesterday.set(Calendar.SECOND, 0);
			Calendar timeCal = Calendar.getInstance();
			timeCal.setTime(tmpDate);
			// Times after today's midnight show 今天 and the time part, times between the two
			// midnights show 昨天, and older ones lose the year by cutting after the first '-',
			// leaving MM-dd HH:mm:ss. Null or empty input returns an empty string.
			if (timeCal.after(today)) {
				result = "今天 " + msgTime.split(" ")[1];
			} else if (timeCal.before(today) && timeCal.after(yesterday)) {
				result = "昨天 " + msgTime.split(" ")[1];
			} else {
				result = msgTime.substring(msgTime.indexOf("-") + 1,
						msgTime.length());
			}

		}
		return result;
	}
}
