package com.mimeren.widget.calenderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout holding a CalendarView above the content: shrink shows only the selected week,
 * expand the whole month, and the content below moves up or down with the calendar.
 */
public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Week view. duration is the time in ms the change may take; the switch is immediate. */
    public void shrink(int duration) {
        CalendarView calendarView = findCalendarView(this);
        if (calendarView != null) {
            calendarView.setMonthView(false);
        }
    }

    /** Month view; see shrink. */
    public void expand(int duration) {
        CalendarView calendarView = findCalendarView(this);
        if (calendarView != null) {
            calendarView.setMonthView(true);
        }
    }

    private static CalendarView findCalendarView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CalendarView found = findCalendarView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
