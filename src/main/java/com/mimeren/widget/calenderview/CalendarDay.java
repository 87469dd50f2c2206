package com.mimeren.widget.calenderview;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One day of the calendar: year, month (1 to 12) and day of month, plus an optional scheme text
 * that marks the day (for example, that it has lessons).
 */
public class CalendarDay implements Serializable {

    private int year;
    private int month;
    private int day;
    private String scheme;

    public CalendarDay() {
    }

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1 to 12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** Local midnight at the start of this day. */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public boolean isToday() {
        return equals(CalendarUtils.today());
    }

    /** Same year, month and day; the scheme is not compared. */
    public boolean isSameDay(CalendarDay other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && isSameDay((CalendarDay) o);
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    /** yyyyMMdd, for example 20240305; the key of setSchemeDate's map. */
    @Override
    public String toString() {
        return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }
}
