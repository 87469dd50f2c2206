package com.mimeren.widget.calenderview;

import java.util.Calendar;

/**
 * Date arithmetic for the calendar. Months are 1 to 12 and weeks start on Sunday.
 */
public class CalendarUtils {

    /** Days in the month, for example 29 for 2024-2. */
    public static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static CalendarDay today() {
        return fromCalendar(Calendar.getInstance());
    }

    public static CalendarDay fromCalendar(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The day that lies days after (or before, when negative) the given one. */
    public static CalendarDay addDays(CalendarDay day, int days) {
        Calendar calendar = toCalendar(day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return fromCalendar(calendar);
    }

    /** The same day of month months later (or earlier), cut to the last day of a shorter month. */
    public static CalendarDay addMonths(CalendarDay day, int months) {
        Calendar calendar = toCalendar(day);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return new CalendarDay(year, month, Math.min(day.getDay(), daysInMonth(year, month)));
    }

    /** 0 for Sunday to 6 for Saturday. */
    public static int dayOfWeek(CalendarDay day) {
        return toCalendar(day).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /** The Sunday that starts the week holding day. */
    public static CalendarDay weekStart(CalendarDay day) {
        return addDays(day, -dayOfWeek(day));
    }

    private static Calendar toCalendar(CalendarDay day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(day.getYear(), day.getMonth() - 1, day.getDay());
        return calendar;
    }
}
