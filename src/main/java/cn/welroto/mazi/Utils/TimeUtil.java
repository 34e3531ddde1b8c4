/*
 * Formats times and durations, and keeps daily and total counters in the "Yanshi" TempStore. The
 * fnFormatTime overloads all lead to the two-argument form, which uses the current time and
 * NORMAL_FORMAT when they are not given. isSameDay compares the stored "currentday" with today's
 * day of the year and stores today when they differ. setTodayMaziNum and getTodayMaziNum both call
 * it first and reset "mazi_num" on a new day. getAppThoughTime counts whole days since
 * setAppStartTime stored its time.
 */
package cn.welroto.mazi.Utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/**
	 * 日期格式
	 */
	public final static String MAZI_SETTING_DATE = "yyyy.MM.dd";
	/**
	 * 默认采用的正常显示TIME的格式
	 */
	public final static String NORMAL_FORMAT = "EEE, MMM dd, yyyy hh:mm:ss a";
	public final static String FORMAT_DEFAULT = NORMAL_FORMAT;
	private final static String FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
	/**
	 * 书籍备份时默认采用的时间格式
	 */
	public final static String BOOK_BACK_UP = "yyyy-MM-dd, hh:mm a";

	/**
	 * @return 返回默认的Calendar Time String
	 */
	public static String fnFormatTime() {
		return fnFormatTime(System.currentTimeMillis());
	}

	/**
	 * @param time
	 *           要输出的毫秒时间
	 * @return 返回Time String
	 */
	public static String fnFormatTime(long time) {
		return fnFormatTime(time, FORMAT_DEFAULT);
	}

	/**
	 * @param format
	 *           时间输出格式
	 * @return 返回时间String，长度跟format成比例
	 */
	public static String fnFormatTime(String format) {
		return fnFormatTime(System.currentTimeMillis(), format);
	}

	/**
	 * @param time
	 *           要输出的毫秒时间
	 * @param format
	 *           时间输出格式
	 * @return 返回时间String，长度跟format成比例
	 */
	public static String fnFormatTime(long time, String format) {
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date(time));
	}


	/**
	 * 把毫秒格式化成x Day x h x mins x s
	 * 
	 * @param interval 传入的毫秒数
	 * @return ->格式化后的时间长度String
	 */
	public static String fnFormatIntervalTime(long interval) {
		boolean positive = true;
		if (interval < 0) {
			// Work on the magnitude and put the sign back as a leading "-".
			interval = -interval;
			positive = false;
		}
		// Example: 90061000 ms gives 1 day, 1 h, 1 min and 1 s, so "1 Day 1 h 1 mins 1 s"; zero
		// parts are left out except seconds, so 0 gives "0 s".
		long day = interval / (24 * 3600 * 1000);
		long h = interval / (3600 * 1000) % 24;
		long m = interval / (60 * 1000) % 60;
		long s = interval / 1000 % 60;
		return (positive ? "" : "-")
				+ (day > 0 ? day + " Day " : "")
				+ (h > 0 ? h + " h " : "")
				+ (m > 0 ? m + " mins "  : "")
				+ s + " s";
	}

	public static boolean isSameDay(Context context) {
		TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
		int currentDay = settingAppStore.getInt("currentday", -1);
		Calendar ca = Calendar.getInstance();
		int thisDay = ca.get(Calendar.DAY_OF_YEAR);//时间中的年中的哪一天
		// Only the day of the year is stored and compared, not the year.
		if (currentDay != -1 && currentDay == thisDay) {
			return true;
		} else {
			// Storing today here makes a second call on the same day return true.
			settingAppStore.setInt("currentday", thisDay);
			return false;
		}
	}

	public static void setTodayMaziNum(Context context) {
		// The first call on a new day starts the count at 1.
		if (isSameDay(context)) {
			TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
			long num = settingAppStore.getLong("mazi_num", 0);
			num += 1;
			settingAppStore.setLong("mazi_num", num);
		} else {
			TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
			settingAppStore.setLong("mazi_num", 1);
		}
	}

	public static void setMaziNum(Context context) {
		TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
		long num = settingAppStore.getLong("mazi_total_num", 0);
		num += 1;
		settingAppStore.setLong("mazi_total_num", num);
	}

	public static void setAppStartTime(Context context) {
		TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
		settingAppStore.setLong("app_start_time", System.currentTimeMillis());
	}

	public static int getAppThoughTime(Context context) {
		TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
		long startTime = settingAppStore.getLong("app_start_time", 0);
		// Integer division truncates to whole days; with no stored start time, the default 0
		// counts from the epoch.
		return (int) ((System.currentTimeMillis() - startTime) / (1000 * 60 * 60 * 24));
	}


	public static long getTodayMaziNum(Context context) {
		long num = 0;
		// Because isSameDay also stores today, the first read on a new day resets the count and
		// returns 0.
		if (isSameDay(context)) {
			TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
			num = settingAppStore.getLong("mazi_num", 0);
		} else {
			TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
			settingAppStore.setLong("mazi_num", 0);
		}

		return num;
	}

	public static long getTotalMaziNum(Context context) {
		TempStore settingAppStore = TempStore.getStore(context, "Yanshi");
		return settingAppStore.getLong("mazi_total_num", 0);
	}



}
