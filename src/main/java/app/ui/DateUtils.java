/*
 * Static helpers that turn epoch-millisecond timestamps and Date values into display strings,
 * parse strings back into dates, build dates from year, month and day fields, and shift or compare
 * dates. All of them work through Calendar and SimpleDateFormat in the device's default time zone
 * and locale. Most formatters create a new SimpleDateFormat for each call; a few assign the shared
 * static formatter field instead. Relative labels such as formatSmart and formatSmartDateTime
 * combine the day checks with the pattern formatters. Localized patterns and unit labels come from
 * string resources read through ToastUtils.getString or ResUtils.
 */
package app.ui;

import android.annotation.SuppressLint;

import com.kk.common.ToastUtils;
import com.mimeren.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Declared abstract and holds only static members, so callers use it without creating instances.
 */
public abstract class DateUtils {
	/**
	 * Days per month, indexed by Calendar's 0-based month (JANUARY is 0). daysInMonthOf never
	 * reads the February entry of 28 and asks isLeapYear instead.
	 */
	private static final int[]             daysInMonth = { 31, 28, 31, 30, 31, 30,
		31, 31, 30, 31, 30, 31 };

	/**
	 * Reassigned on each call by formatDate, formatMonthDayTime, formatMonthDay, formatMdHmShort
	 * and formatHourMinute, so its value only matters inside the call that set it.
	 */
	private static SimpleDateFormat        formatter;

	/** Format a date smartly: time only if today, "Yesterday" if yesterday, month-day if this year, full date otherwise */
	public static String formatSmart(Date date) throws ParseException {
		// Checks run from narrowest to widest, because a date from today also lies in this year
		// and the first match wins. Example: a date two days ago in the current year fails the
		// first two checks and gets formatMonthDayLocalized.
		if (isSameDayAsMillis(date, System.currentTimeMillis())) {
			return formatHourMinuteOnly(date);
		}
		else if (isYesterday(date)) {
			return ToastUtils.getString(R.string.kk_date_yesterday);
		}
		else if (isSameYearAsNow(date)) {
			return formatMonthDayLocalized(date);
		}
		else {
			return formatYmdLocalized(date);
		}
	}

	/**
	 * Reads WEEK_OF_YEAR for now, then for oneTime from the same Calendar after setTime. Week
	 * numbering follows the default locale's first day of week and minimal days in the first week.
	 */
	public static boolean isSameWeek(long oneTime) {
		Calendar now = Calendar.getInstance();
		int currentNum = now.get(Calendar.WEEK_OF_YEAR);

		now.setTime(new Date(oneTime));
		int theDayNum = now.get(Calendar.WEEK_OF_YEAR);

		return currentNum == theDayNum;
	}

	/**
	 * True when both instants share the calendar year and the day-of-year in the default time
	 * zone, whatever their times of day. The declared ParseException forces callers such as
	 * formatSmart to handle or declare it.
	 */
	public static boolean isSameDayAsMillis(Date one, long another)
		throws ParseException {
		Calendar anotherC = Calendar.getInstance();
		anotherC.setTime(new Date(another));
		Calendar theDayC = Calendar.getInstance();
		theDayC.setTime(one);
		return theDayC.get(Calendar.YEAR) == anotherC.get(Calendar.YEAR)
			&& (theDayC.get(Calendar.DAY_OF_YEAR) - (anotherC
			.get(Calendar.DAY_OF_YEAR))) == 0;
	}

	public static String formatTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(date);
	}

	/**
	 * Steps a Calendar at now back one DAY_OF_YEAR. Calendar.add carries the change into YEAR, so
	 * on January 1 the comparison is against December 31 of the previous year.
	 */
	public static boolean isYesterday(Date date) throws ParseException {
		Calendar anotherC = Calendar.getInstance();
		anotherC.setTime(new Date(System.currentTimeMillis()));
		anotherC.add(Calendar.DAY_OF_YEAR, -1);
		Calendar theDayC = Calendar.getInstance();
		theDayC.setTime(date);
		return theDayC.get(Calendar.YEAR) == anotherC.get(Calendar.YEAR)
			&& (theDayC.get(Calendar.DAY_OF_YEAR) - (anotherC
			.get(Calendar.DAY_OF_YEAR))) == 0;
	}

	public static boolean isSameYearAsNow(Date date) throws ParseException {

		Calendar anotherC = Calendar.getInstance();
		anotherC.setTime(new Date(System.currentTimeMillis()));
		Calendar theDayC = Calendar.getInstance();
		theDayC.setTime(date);
		return theDayC.get(Calendar.YEAR) == anotherC.get(Calendar.YEAR);

	}

	/**
	 * The pattern comes from the kk_date_yyyy_mm_dd string resource, so the output layout depends
	 * on the app's current language resources.
	 */
	public static String formatDate(long day) {
		Date date = new Date(day);
		formatter = new SimpleDateFormat(ToastUtils.getString(R.string.kk_date_yyyy_mm_dd));
		return formatter.format(date);
	}

	public static String formatYmd(long day) {
		Date date = new Date(day);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	public static String formatMdHm(long day) {
		Date date = new Date(day);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		return formatter.format(date);
	}

	public static String formatDateTime(long day) {
		Date date = new Date(day);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(date);
	}

	/**
	 * new Date reads the argument as epoch milliseconds, and mm:ss shows the minute and second of
	 * that instant in the default time zone. In a zone with a whole-hour offset, 125000 gives
	 * 02:05.
	 */
	public static String formatMinSec(long second) {
		Date date = new Date(second);
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		return formatter.format(date);
	}

	/**
	 * Produces the same MM-dd HH:mm output as formatMdHm and formatMdHmShort.
	 */
	public static String formatShortDateTime(long second) {
		Date date = new Date(second);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		return formatter.format(date);
	}

	public static String formatDateMinute(long day) {
		Date date = new Date(day);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(date);
	}

	/**
	 * The pattern puts no colons or spaces in the output, only digits, hyphens and underscores.
	 */
	public static String formatFileStamp(long day) {
		Date date = new Date(day);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss");
		return formatter.format(date);
	}

	public static String formatMonthDayTime(long day) {
		Date date = new Date(day);
		formatter = new SimpleDateFormat(ToastUtils.getString(R.string.kk_date_mm_dd_hh_mm));
		return formatter.format(date);
	}

	public static String formatMonthDay(long day) {
		Date date = new Date(day);
		// The pattern ends in a space, so every result carries a trailing space.
		formatter = new SimpleDateFormat("MM-dd ");
		return formatter.format(date);
	}

	/**
	 * True when date plus two hours is strictly later than second. With date 0, second 7,199,999
	 * gives true, while 7,200,000 gives false because compareDates returns 0 there.
	 */
	public static boolean isAfterTwoHours(long second, long date) {
		return compareDates(addHours(new Date(date), 2), new Date(second)) > 0;
	}

	/**
	 * Same strict test as isAfterTwoHours, with a five-minute window.
	 */
	public static boolean isAfterFiveMinutes(long second, long date) {
		return compareDates(addMinutes(new Date(date), 5), new Date(second)) > 0;
	}

	/**
	 * Same strict test with a fifteen-minute window.
	 */
	public static boolean isAfterFifteenMinutes(long second, long date) {
		return compareDates(addMinutes(new Date(date), 15), new Date(second)) > 0;
	}

	public static String formatMdHmShort(long day) {
		Date date = new Date(day);
		formatter = new SimpleDateFormat("MM-dd HH:mm");
		return formatter.format(date);
	}

	public static String formatHourMinute(long day) {
		Date date = new Date(day);
		formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(date);
	}

	/**
	 * Null input yields null. Calendar.add clamps the day of month, so February 29 plus one year
	 * becomes February 28.
	 */
	public static Date addYears(Date date, int amount) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.YEAR, amount);
		return c.getTime();
	}

	/**
	 * A negative amount moves back in time. Adding to DAY_OF_MONTH carries into month and year, so
	 * the last day of a month plus one is the first of the next.
	 */
	public static Date addDays(Date date, int amount) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, amount);
		return c.getTime();
	}

	/**
	 * Finds the Monday-to-Sunday week that contains sDate and tests whether time falls inside it.
	 * Example: a Wednesday has DAY_OF_WEEK 4, giving an offset of 2 - 4 = -2 back to Monday.
	 */
	public static boolean isInSameWeek(Date sDate, long time) {
		Calendar cd = Calendar.getInstance();
		cd.setTime(sDate);

		int w = cd.get(Calendar.DAY_OF_WEEK);// 得到当前表示一星期的第几天,
		// 星期一表示2, 星期二表示3
		if (w == 1) {
			w = -6;// 因为一星期以星期一开始
		}
		else {
			w = 2 - w;
		}
		cd.add(Calendar.DAY_OF_WEEK, w);// 该日历设置为本周的星期一

		// The Monday's fields are read back and rebuilt so that sDate's own time of day does not
		// move the start of the window.
		int year = cd.get(Calendar.YEAR);
		int month = cd.get(Calendar.MONTH) + 1;// 在类中,月份是下标表示 0~11,
		// 所以要+1
		int day = cd.get(Calendar.DAY_OF_MONTH);

		// The window starts at Monday midnight and ends at the last millisecond of Sunday.
		Date mondayFirst = buildDateTime(year, month, day, 0, 0);

		// Six days forward from Monday lands on Sunday even across a month or year end, because
		// Calendar.add carries into the larger fields.
		cd.add(Calendar.DAY_OF_WEEK, 6);// 该日历设置为本周的星期日
		year = cd.get(Calendar.YEAR);
		month = cd.get(Calendar.MONTH) + 1;
		day = cd.get(Calendar.DAY_OF_MONTH);
		Date sundayLast = endOfDay(buildDate(year, month, day));

		Date dDate = new Date(time);

		// Both bounds are inclusive, and compareDates compares raw epoch milliseconds.
		if (compareDates(sundayLast, dDate) >= 0 && compareDates(mondayFirst, dDate) <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Null input yields null. Calendar.HOUR is added as whole hours of elapsed time.
	 */
	public static Date addHours(Date date, int amount) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.HOUR, amount);
		return c.getTime();
	}

	public static Date addMinutes(Date date, int amount) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MINUTE, amount);
		return c.getTime();
	}

	/**
	 * Orders two dates by hour and minute only and ignores the date, seconds and milliseconds; a
	 * null argument becomes the current time. Example: 09:30 on any day against 09:15 on any other
	 * day returns 1.
	 */
	public static int compareTimeOfDay(Date one, Date two) {
		if (one == null) {
			one = new Date();
		}
		if (two == null) {
			two = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(one);
		int oneHour = c.get(Calendar.HOUR_OF_DAY);
		int oneMinute = c.get(Calendar.MINUTE);
		c.setTime(two);
		int twoHour = c.get(Calendar.HOUR_OF_DAY);
		int twoMinute = c.get(Calendar.MINUTE);
		if (oneHour > twoHour) {
			return 1;
		}
		else if (oneHour < twoHour) {
			return -1;
		}
		else {
			if (oneMinute > twoMinute) {
				return 1;
			}
			else if (oneMinute < twoMinute) {
				return -1;
			}
			else {
				return 0;
			}
		}
	}

	/**
	 * Orders by epoch milliseconds and returns -1, 0 or 1. A null argument is replaced by the
	 * current time, so a past date compared with null returns -1.
	 */
	public static int compareDates(Date one, Date two) {
		if (one == null) {
			one = new Date();
		}
		if (two == null) {
			two = new Date();
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		try {
			if (one.getTime() > two.getTime()) {
				return 1;
			}
			else if (one.getTime() < two.getTime()) {
				return -1;
			}
			else {
				return 0;
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns the current instant as yyyy-MM-dd HH:mm:ss.SSS.
	 */
	public static String todayDate() {
		return formatWithMillis(new Date());
	}

	/**
	 * Returns only the current date, as yyyy-MM-dd.
	 */
	public static String currentMonthDayTime() {
		return formatYmdIso(new Date());
	}

	public static Date endOfToday() {
		return endOfDay(new Date());
	}

	public static Date startOfToday() {
		return startOfDay(new Date());
	}

	public static String formatWithMillis(Date date) {
		return formatWithPattern(date, "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * Format a date with the given SimpleDateFormat pattern.
	 */
	public static String formatWithPattern(Date date, String pattern) {
		// A null date yields null, and every wrapper that delegates here passes that null on. A
		// malformed pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	public static String formatWithMillisNewline(Date date) {
		// The embedded newline splits the result into a date line and a time line.
		return formatWithPattern(date, "yyyy-MM-dd\nHH:mm:ss.SSS");
	}

	public static String formatDotMillis(Date date) {
		return formatWithPattern(date, "yyyy.MM.dd\nHH:mm:ss.SSS");
	}

	public static String formatTimeSeconds(Date date) {
		return formatWithPattern(date, "HH:mm:ss");
	}

	public static String formatTimeShort(Date date) {
		return formatWithPattern(date, "HH:mm");
	}

	public static String formatMonthDayRes(Date date) {
		// The pattern comes from a string resource, unlike the fixed ISO-style patterns nearby.
		return formatWithPattern(date, ToastUtils.getString(R.string.kk_date_mm_dd));
	}

	public static String formatYmdRes(Date date) {
		return formatWithPattern(date, ToastUtils.getString(R.string.kk_date_yyyy_mm_dd));
	}

	public static String formatYmdIso(Date date) {
		return formatWithPattern(date, "yyyy-MM-dd");
	}

	public static String formatYmdLocalized(Date date) {
		return formatWithPattern(date, ToastUtils.getString(R.string.kk_date_yyyy_mm_dd));
	}

	public static String formatMonthDayIso(Date date) {
		return formatWithPattern(date, "MM-dd");
	}

	public static String formatMonthDayLocalized(Date date) {
		return formatWithPattern(date, ToastUtils.getString(R.string.kk_date_mm_dd));
	}

	public static String formatSlashDate(Date date) {
		return formatWithPattern(date, "yyyy/MM/dd");
	}

	public static String formatDateMinuteDate(Date date) {
		return formatWithPattern(date, "yyyy-MM-dd HH:mm");
	}

	public static String formatMonthDayTimeLocalized(Date date) {
		return formatWithPattern(date, ToastUtils.getString(R.string.kk_date_mm_dd_hh_mm));
	}

	public static String formatDateMinuteAlt(Date date) {
		return formatWithPattern(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Matches English weekday names regardless of case and maps Monday through Sunday to resources
	 * kk_date_week_1 through kk_date_week_7. Any other key, null included, returns null.
	 */
	public static String weekdayLabel(String key) {
		if ("monday".equalsIgnoreCase(key)) {
			return ToastUtils.getString(R.string.kk_date_week_1);
		}
		else if ("tuesday".equalsIgnoreCase(key)) {
			return ToastUtils.getString(R.string.kk_date_week_2);
		}
		else if ("wednesday".equalsIgnoreCase(key)) {
			return ToastUtils.getString(R.string.kk_date_week_3);
		}
		else if ("thursday".equalsIgnoreCase(key)) {
			return ToastUtils.getString(R.string.kk_date_week_4);
		}
		else if ("friday".equalsIgnoreCase(key)) {
			return ToastUtils.getString(R.string.kk_date_week_5);
		}
		else if ("saturday".equalsIgnoreCase(key)) {
			return ToastUtils.getString(R.string.kk_date_week_6);
		}
		else if ("sunday".equalsIgnoreCase(key)) {
			return ToastUtils.getString(R.string.kk_date_week_7);
		}
		return null;
	}

	public static Date buildDate(int year, int month, int day) {
		// Gives midnight at the start of the day, with a 1-based month.
		return buildDateTime(year, month, day, 0, 0);
	}

	public static Date buildDateTime(int year, int month, int day, int hour, int minute) {
		return buildDateTimeMillis(year, month, day, hour, minute, 0);
	}

	/**
	 * The month is 1-based, and month - 1 converts it to Calendar's index. The lenient Calendar
	 * rolls out-of-range fields over, so month 13 becomes January of the next year. Milliseconds
	 * are zeroed because Calendar.getInstance starts at the current instant.
	 */
	public static Date buildDateTimeMillis(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date buildDayDate(int year, int month, int day) {
		return buildDayStart(year, month, day);
	}

	public static Date buildDayStart(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Returns the Calendar constant, from 1 for SUNDAY to 7 for SATURDAY.
	 */
	public static int getDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** Set time to 23:59:59.999 on the given date */
	public static Date endOfDay(Date date) {
		if (date == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	/**
	 * Number of days in the given month (0-based month index) of the given year.
	 */
	public static int daysInMonthOf(int year, int month) {
		// Calendar.FEBRUARY is 1, so that index goes to isLeapYear and yields 29 in a leap year.
		// Every other index reads the table, and an index outside 0..11 throws
		// ArrayIndexOutOfBoundsException.
		if (month == Calendar.FEBRUARY) {
			return isLeapYear(year) ? 29 : 28;
		}
		else {
			return daysInMonth[month];
		}
	}

	public static Date tomorrow(Date date) {
		return addDays(date, 1);
	}

	public static Date startOfDay(Date date) {
		if (date == null) return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Format a date to HH:mm:ss.
	 */
	public static String formatTimeOnly(Date date) {
		if (date == null) return null;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Format a date to HH:mm.
	 */
	public static String formatHourMinuteOnly(Date date) {
		if (date == null) return null;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	public static boolean isLeapYear(int year) {
		// Needs Calendar.getInstance to return a GregorianCalendar for the default locale;
		// otherwise the cast throws ClassCastException.
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		return (gc.isLeapYear(year));
	}

	/**
	 * Parse a "yyyy-MM-dd" string into a Date.
	 */
	public static Date parseDate(String dateStr) {
		return parseDateWithPattern(dateStr, "yyyy-MM-dd");
	}

	/**
	 * Parse a date string with the given pattern.
	 */
	public static Date parseDateWithPattern(String str, String pattern) {
		// Null input, empty input and text the pattern cannot parse all yield null instead of an
		// exception. SimpleDateFormat is lenient by default and parses from the start of the
		// string, so day 30 of a 28-day February rolls into March and trailing text is ignored.
		if (str == null || "".equals(str)) return null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			return sdf.parse(str);
		}
		catch (ParseException e) {
			return null;
		}
	}

	public static Date parseDateTime(String str) {
		return parseDateWithPattern(str, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date parseDateMinute(String str) {
		return parseDateWithPattern(str, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Get the week-of-year number for a date.
	 */
	public static int getWeekOfYear(Date date) {
		// The result depends on the default locale's first day of week and minimal days in the
		// first week.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	/**
	 * Get last week's specified weekday (Calendar.DAY_OF_WEEK value, 1-7) at 00:00:00.
	 */
	public static Date getLastWeekDay(int weekDay) {
		// Rejects values outside 1..7 with the kk_params_int_1_7 message before delegating.
		// getThisWeekDay and getNextWeekDay repeat this check.
		if (weekDay > 7 || weekDay < 1) {
			throw new IllegalArgumentException(ToastUtils.getString(R.string.kk_params_int_1_7));
		}
		return weekDateAt(weekDay, -7);
	}

	/**
	 * Get this week's specified weekday (Calendar.DAY_OF_WEEK value, 1-7) at 00:00:00.
	 */
	public static Date getThisWeekDay(int weekDay) {
		if (weekDay > 7 || weekDay < 1) {
			throw new IllegalArgumentException(ToastUtils.getString(R.string.kk_params_int_1_7));
		}
		return weekDateAt(weekDay, 0);
	}

	/**
	 * Get next week's specified weekday (Calendar.DAY_OF_WEEK value, 1-7) at 00:00:00.
	 */
	public static Date getNextWeekDay(int weekDay) {
		if (weekDay > 7 || weekDay < 1) {
			throw new IllegalArgumentException(ToastUtils.getString(R.string.kk_params_int_1_7));
		}
		return weekDateAt(weekDay, 7);
	}

	/**
	 * Moves the current week to the given Calendar.DAY_OF_WEEK value,
	 * shifts it by the given number of days and clears the time of day.
	 */
	private static Date weekDateAt(int weekDay, int dayOffset) {
		Calendar c = Calendar.getInstance();
		// Setting DAY_OF_WEEK keeps the current week as the locale defines it. With a Sunday-first
		// locale, weekDay 1 gives this week's Sunday, which may come before today.
		c.set(Calendar.DAY_OF_WEEK, weekDay);
		// The get call settles the weekday set above before the offset is added. The lenient
		// Calendar carries any overflow, so day 28 + 7 in a 30-day month becomes the 5th of the
		// next month.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + dayOffset);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Get the day-of-week name for a date from the kk_date_week_days array.
	 */
	public static String getWeekdayName(Date date) {
		String[] arr = ResUtils.getStringArray(R.array.kk_date_week_days);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array must hold seven names starting with
		// Sunday.
		int i = c.get(Calendar.DAY_OF_WEEK) - 1;
		return arr[i < 0 ? 0 : i];
	}

	/**
	 * Format a timestamp in milliseconds as days ago, hours ago (over 12 hours) or HH:mm.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeAgo(long time) {
		Date now = new Date();
		// Elapsed time is floored by integer division: 30 hours gives 1 day, and 13 h 59 min gives
		// 13 hours. 12 hours or less, or a future time where the difference is negative, falls
		// through to HH:mm.
		long creatdate = now.getTime() - time;
		long days = creatdate / (1000 * 60 * 60 * 24);
		long hours = creatdate / (1000 * 60 * 60);
		if (days > 0) {
			return days + ToastUtils.getString(R.string.kk_date_day_ago);
		}
		else if (hours > 12) {
			return hours + ToastUtils.getString(R.string.kk_date_hour_ago);
		}
		else {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			// DateFormat.format(Object) accepts the boxed long as epoch milliseconds.
			return format.format(time);
		}
	}

	/**
	 * Format an elapsed duration in milliseconds as days, hours, minutes and seconds.
	 */
	public static String formatDuration(long time) {
		// Splits the duration by division and remainder. Example: 90,061,000 ms gives 1 day, 1
		// hour, 1 minute and 1 second. Milliseconds below a second are dropped, and every unit is
		// printed even when it is zero.
		long day = time / 86400000L;
		long hour = time % 86400000L / 3600000L;
		long minute = time % 3600000L / 60000L;
		long second = time % 60000L / 1000L;
		return day + ToastUtils.getString(R.string.op_unit_day) + hour + ToastUtils.getString(R.string.op_unit_hour) + minute + ToastUtils.getString(R.string.op_unit_min) + second + ToastUtils.getString(R.string.op_unit_sec);
	}

	public static int currentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int currentMonth() {
		// Calendar.MONTH is 0-based, so one is added to give 1 to 12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int currentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Return the day-of-month portion ("dd") from a date.
	 */
	public static String dayOfMonth(Date date) {
		// Index 8 starts dd in yyyy-MM-dd for a four-digit year. A null date throws
		// NullPointerException, because the formatted string is null.
		return formatYmdIso(date).substring(8);
	}

	public static String currentDateString() {
		// Numbers are joined without padding or separators, so month 3, day 7 appends "37" and
		// month 12, day 5 appends "125".
		return "" + currentYear() + currentMonth() + currentDay();
	}

	/**
	 * Format a date to a smart human-readable string:
	 * - HH:mm if it is today's day of year
	 * - the "yesterday" label plus HH:mm if it is yesterday's day of year
	 * - Otherwise, the localized month-day-time for the same year, "yyyy-MM-dd HH:mm" for other years
	 */
	public static String formatSmartDateTime(Date date) {
		StringBuilder datetime = new StringBuilder();
		Date now = new Date();
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTime(date);
		int jd = myCalendar.get(Calendar.DAY_OF_YEAR);
		int jy = myCalendar.get(Calendar.YEAR);
		myCalendar.setTime(now);
		int year = myCalendar.get(Calendar.DAY_OF_YEAR);
		// countday is today's day-of-year minus the date's day-of-year when the years match, and
		// -1 otherwise. A date from an earlier year therefore never gets the yesterday label, and
		// a later date in this year gives a negative count that falls to the else branch.
		int countday = myCalendar.get(Calendar.YEAR) == jy ? year - jd : -1;
		if (countday == 0) {
			datetime.append(DateUtils.formatHourMinuteOnly(date));
		}
		else if (countday == 1) {
			datetime.append(ToastUtils.getString(R.string.kk_date_yesterday) + "   ");
			datetime.append(DateUtils.formatHourMinuteOnly(date));
		}
		else {
			// Date.getYear returns the year minus 1900 in the default time zone, so this equality
			// matches a Calendar YEAR comparison.
			if (date.getYear() == now.getYear()) {
				datetime.append(DateUtils.formatMonthDayTimeLocalized(date));
			}
			else {
				datetime.append(DateUtils.formatDateMinuteDate(date));
			}
		}
		return datetime.toString();
	}

	public static String yearString(Date date) {
		// Offsets index into yyyy-MM-dd: 0 to 4 is the year, 5 to 7 the month and 8 to 10 the day.
		return formatYmdIso(date).substring(0, 4);
	}

	/**
	 * Return the month portion ("mm") from a date.
	 */
	public static String monthString(Date date) {
		return formatYmdIso(date).substring(5, 7);
	}

	public static String dayString(Date date) {
		return formatYmdIso(date).substring(8, 10);
	}

	/**
	 * Return the date's time in milliseconds.
	 */
	public static Long getTimeMillis(Date oneDate) {
		// The result is the same instant as oneDate, boxed as a Long.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(oneDate);

		return calendar.getTimeInMillis();
	}

	/**
	 * Format a date as "yyyy.MM.dd".
	 */
	public static String formatDotDate(Date date) {
		return formatWithPattern(date, "yyyy.MM.dd");
	}

	/**
	 * Format elapsed time since a timestamp as hours and minutes (minutes only when under an hour).
	 */
	public static String formatElapsed(Long beginTimestamp) {
		DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// beginTimestamp is unboxed here, so a null argument throws NullPointerException.
		Date beginDate = new Date(beginTimestamp);
		Date endDate = new Date(System.currentTimeMillis());

		long during = endDate.getTime() - beginDate.getTime();
		long days = during / (1000 * 60 * 60 * 24);
		// hours counts all whole hours elapsed and mins the remainder within the hour. 26 h 5
		// min elapsed gives hours 26, mins 5.
		long hours = during / (1000 * 60 * 60);
		long mins = (during / (1000 * 60) - 60 * hours);
		long secs = (during / 1000);

		// Under one hour, only minutes are shown.
		if (hours == 0) {
			return mins + ToastUtils.getString(R.string.op_unit_minutes);
		}
		else {
			return hours + ToastUtils.getString(R.string.op_unit_hour2) + mins + ToastUtils.getString(R.string.op_unit_minutes);
		}
	}

	/**
	 * Format remaining time until a target timestamp as hours and minutes (minutes only when under an hour).
	 */
	public static String formatRemaining(Long endTimestamp) {
		DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beginDate = new Date(endTimestamp);
		Date endDate = new Date(System.currentTimeMillis());

		// The subtraction is the reverse of formatElapsed's, giving target minus now. A target 30
		// minutes in the past gives hours 0 and mins -30, which prints as -30 minutes.
		long during = beginDate.getTime() - endDate.getTime();
		long days = during / (1000 * 60 * 60 * 24);
		long hours = during / (1000 * 60 * 60);
		long mins = (during / (1000 * 60) - 60 * hours);
		long secs = (during / 1000);

		if (hours == 0) {
			return mins + ToastUtils.getString(R.string.op_unit_minutes);
		}
		else {
			return hours + ToastUtils.getString(R.string.op_unit_hour2) + mins + ToastUtils.getString(R.string.op_unit_minutes);
		}
	}

	/**
	 * Check whether the given millis is at least 12 hours after the current time.
	 */
	public static boolean isAtLeastTwelveHoursAhead(long millis) {
		// Holds when now + 12 h <= millis, so exactly 12 hours ahead counts because compareDates
		// returns 0.
		return compareDates(addHours(new Date(System.currentTimeMillis()), 12), new Date(millis)) <= 0;
	}

	/**
	 * Check whether the current time is no more than 30 days after the given millis.
	 */
	public static boolean isWithinThirtyDays(long millis) {
		// Inclusive at the bound. addDays counts calendar days, so a daylight-saving change inside
		// the 30 days moves the bound by that shift.
		return compareDates(new Date(System.currentTimeMillis()), addDays(new Date(millis), 30)) <= 0;
	}

	/**
	 * Check if two millisecond timestamps are in the same year.
	 */
	public static boolean isSameYearAsMillis(long millis, long nowMillis) {
		Date date = new Date(millis);
		Date now = new Date(nowMillis);
		// The deprecated Date getters read fields in the default time zone.
		return date.getYear() == now.getYear();
	}

	/**
	 * Check if two millisecond timestamps are on the same day (year+month+date).
	 */
	public static boolean isSameDayAsMillisPair(long millis, long nowMillis) {
		Date date = new Date(millis);
		Date now = new Date(nowMillis);
		boolean yearSame = date.getYear() == now.getYear();
		boolean monthSame = date.getMonth() == now.getMonth();
		boolean dayOfMonthSame = date.getDate() == now.getDate();
		return yearSame && monthSame && dayOfMonthSame;
	}

	/**
	 * Format a commit time string for two timestamps.
	 * Uses identifier R.string.kk_my_homework_commit_time.
	 */
	public static String formatHomeworkCommitTime(long timestamp, long nowTime) {
		// The resource string supplies the two-placeholder template that formatCommitTime fills.
		return formatCommitTime(ResUtils.getString(R.string.kk_my_homework_commit_time), timestamp, nowTime);
	}

	/**
	 * Format a commit/report time string with parameters.
	 * @param fmt the format string with 2 placeholders (date, lastDate)
	 * @param timestamp the timestamp to format
	 * @param nowTime the second timestamp, shortened when it shares the year or day with the first
	 */
	public static String formatCommitTime(String fmt, long timestamp, long nowTime) {
		// The first timestamp is always yyyy-MM-dd HH:mm. The second is HH:mm on the same day,
		// MM-dd HH:mm in the same year, or yyyy-MM-dd HH:mm otherwise. String.format fills fmt's
		// placeholders in that order.
		boolean sameYear = isSameYearAsMillis(timestamp, nowTime);
		String lastDate;
		if (sameYear) {
			boolean sameDay = isSameDayAsMillisPair(timestamp, nowTime);
			if (sameDay) {
				lastDate = formatHourMinute(nowTime);
			}
			else {
				lastDate = formatShortDateTime(nowTime);
			}
		}
		else {
			lastDate = formatDateMinute(nowTime);
		}
		return String.format(fmt, formatDateMinute(timestamp), lastDate);
	}

}
