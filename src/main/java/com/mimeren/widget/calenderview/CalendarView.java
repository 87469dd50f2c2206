/*
 * Draws a seven-column grid of CalendarDay cells under a row of weekday names and turns taps and
 * flings into selections. Every layout decision hangs on anchor(): the selected day, else the day
 * kept when the selection was cleared, else today. firstCell and rowCount derive the grid from it,
 * so measuring, drawing and hit testing agree. Each selection goes through select, which stores a
 * copy and requests layout, since the row count can change. It reports a new month when the anchor
 * leaves shownYear and shownMonth and notifies the select listener. The scheme map only adds dots
 * and fills the scheme text of getSelectedCalendar.
 */
package com.mimeren.widget.calenderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mimeren.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A calendar that shows either a whole month or the week of the selected day, with the weekday
 * names on top. Tapping a day selects it; a horizontal fling moves to the next or previous month
 * (week). Days found in the scheme map get a dot under their number. Weeks start on Sunday.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(CalendarDay calendar);

        /**
         * isClick is true for a tap on the day, false for a selection made by code or by moving to
         * another month or week.
         */
        void onCalendarSelect(CalendarDay calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        /** month is 1 to 12. */
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    private static final int COLOR_SELECTED = 0xFF2FABFF;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_OTHER_MONTH = 0xFFC0C6CF;
    private static final int COLOR_WEEK = 0xFF76808E;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final String[] weekNames;
    /**
     * Header and row heights in pixels, fixed at construction.
     */
    private final int headerHeight;
    private final int rowHeight;

    /**
     * Null only after clearSelection; every other path stores a fresh copy.
     */
    private CalendarDay selected;
    /**
     * Keeps the grid on the month or week that was showing when the selection was cleared, rather
     * than jumping to today; it is read only while selected is null.
     */
    private CalendarDay clearedAnchor;
    private boolean monthView = true;
    /**
     * Keys decide which cells get a dot; values supply only the scheme text.
     */
    private Map<String, CalendarDay> schemes = new HashMap<>();
    /**
     * The month last reported to monthChangeListener. It starts at today's month, so selecting a
     * day in that month reports no change.
     */
    private int shownYear;
    private int shownMonth;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnViewChangeListener viewChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onDraw reads indexes 0 to 6 as Sunday to Saturday, so the array needs at least seven
        // names in that order.
        weekNames = context.getResources().getStringArray(R.array.kk_date_week_days);
        headerHeight = dp(28);
        rowHeight = dp(44);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        selected = CalendarUtils.today();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector reports ACTION_DOWN as handled only through this; if it returned
                // false, the view would get no further events of the gesture, and no tap or fling
                // would arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps on the weekday header or below the last row give null and are left
                // unconsumed.
                CalendarDay day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    select(day, true);
                }
                return day != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings page; a leftward fling (negative velocity) moves
                // forward.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    page(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    /**
     * These three report today's date, not the selected one.
     */
    public int getCurYear() {
        return CalendarUtils.today().getYear();
    }

    public int getCurMonth() {
        return CalendarUtils.today().getMonth();
    }

    public int getCurDay() {
        return CalendarUtils.today().getDay();
    }

    /** The selected day with its scheme, or null after clearSelection. */
    public CalendarDay getSelectedCalendar() {
        // Returns a copy carrying the scheme, so callers who change it don't move the selection.
        return selected == null ? null : withScheme(selected);
    }

    public void clearSelection() {
        // The anchor must be read before selected is nulled, or it would fall back to
        // clearedAnchor or today.
        clearedAnchor = anchor();
        selected = null;
        invalidate();
    }

    public void scrollToToday() {
        select(CalendarUtils.today(), false);
    }

    /** month is 1 to 12. */
    public void scrollToDate(int year, int month, int day) {
        select(new CalendarDay(year, month, day), false);
    }

    /** Days to mark, keyed by CalendarDay.toString(). */
    public void setSchemeDate(Map<String, CalendarDay> schemeDates) {
        // A null map becomes an empty one, so onDraw and withScheme can look it up without a null
        // check.
        schemes = schemeDates == null ? new HashMap<>() : schemeDates;
        invalidate();
    }

    /** Shows the whole month (true) or only the selected week (false). */
    public void setMonthView(boolean monthView) {
        if (this.monthView == monthView) {
            return;
        }
        this.monthView = monthView;
        // The height changes between one row and the month's four to six rows, so a new measure is
        // needed.
        requestLayout();
        invalidate();
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(monthView);
        }
    }

    /**
     * Selects day and shows its month or week. Programmatic selections are reported only when the
     * day changes; taps are always reported.
     */
    private void select(CalendarDay day, boolean isClick) {
        // Compared before the overwrite; a null selection counts as changed, since isSameDay
        // returns false for null.
        boolean changed = !day.isSameDay(selected);
        // A copy, so later changes to the caller's object don't move the selection; any scheme on
        // it is dropped here.
        selected = new CalendarDay(day.getYear(), day.getMonth(), day.getDay());
        requestLayout();
        invalidate();
        // In week view, paging across a month boundary also reports the new month.
        if (selected.getYear() != shownYear || selected.getMonth() != shownMonth) {
            shownYear = selected.getYear();
            shownMonth = selected.getMonth();
            if (monthChangeListener != null) {
                monthChangeListener.onMonthChange(shownYear, shownMonth);
            }
        }
        if (selectListener != null && (isClick || changed)) {
            selectListener.onCalendarSelect(getSelectedCalendar(), isClick);
        }
    }

    /**
     * Moves one month (or week) forward for 1 and back for -1. A new month selects today when it
     * holds today, else its first day; a new week keeps the weekday.
     */
    private void page(int direction) {
        // Paging from the anchor still works after clearSelection, and the selection it makes
        // replaces the cleared state.
        CalendarDay anchor = anchor();
        if (monthView) {
            // Paging from the first day avoids overflow: 2024-01-31 forward gives 2024-02-01,
            // which is then replaced by today when today is in that month.
            CalendarDay first = CalendarUtils.addMonths(new CalendarDay(anchor.getYear(),
                    anchor.getMonth(), 1), direction);
            CalendarDay today = CalendarUtils.today();
            if (today.getYear() == first.getYear() && today.getMonth() == first.getMonth()) {
                select(today, false);
            } else {
                select(first, false);
            }
        } else {
            // Seven days keeps the weekday: Wednesday 2024-03-27 forward gives Wednesday
            // 2024-04-03, which also reports April.
            select(CalendarUtils.addDays(anchor, 7 * direction), false);
        }
    }

    private CalendarDay anchor() {
        if (selected != null) {
            return selected;
        }
        return clearedAnchor != null ? clearedAnchor : CalendarUtils.today();
    }

    private CalendarDay withScheme(CalendarDay day) {
        CalendarDay copy = new CalendarDay(day.getYear(), day.getMonth(), day.getDay());
        CalendarDay marked = schemes.get(day.toString());
        if (marked != null) {
            // A marked day with a null scheme gets an empty text, so callers can tell marked
            // (non-null) from unmarked (null).
            copy.setScheme(marked.getScheme() == null ? "" : marked.getScheme());
        }
        return copy;
    }

    /** The first cell: the Sunday before the month's first day, or the selected week's Sunday. */
    private CalendarDay firstCell() {
        CalendarDay anchor = anchor();
        if (monthView) {
            // March 2024 starts on a Friday (dayOfWeek 5), so the first cell is Sunday 2024-02-25.
            return CalendarUtils.weekStart(new CalendarDay(anchor.getYear(), anchor.getMonth(), 1));
        }
        return CalendarUtils.weekStart(anchor);
    }

    private int rowCount() {
        if (!monthView) {
            return 1;
        }
        CalendarDay anchor = anchor();
        CalendarDay first = new CalendarDay(anchor.getYear(), anchor.getMonth(), 1);
        // Leading cells plus the month's days, rounded up to whole weeks: March 2024 gives 5 + 31
        // = 36, so 6 rows; February 2015 gives 0 + 28 = 28, so 4 rows.
        int cells = CalendarUtils.dayOfWeek(first)
                + CalendarUtils.daysInMonth(anchor.getYear(), anchor.getMonth());
        return (cells + 6) / 7;
    }

    private CalendarDay dayAt(float x, float y) {
        if (y < headerHeight || getWidth() == 0) {
            return null;
        }
        int row = (int) ((y - headerHeight) / rowHeight);
        int column = (int) (x / (getWidth() / 7f));
        // Rows past the grid and columns outside 0 to 6 hit no day.
        if (row >= rowCount() || column < 0 || column > 6) {
            return null;
        }
        return CalendarUtils.addDays(firstCell(), row * 7 + column);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the row count alone, not from the height spec. For example, 6 rows
        // at density 3 give 84 + 132 * 6 = 876 px.
        setMeasuredDimension(width, headerHeight + rowHeight * rowCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets the event first; super handles only what the detector left unconsumed.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        // Ascent is negative, so subtracting this half sum moves the baseline down far enough to
        // centre the text vertically on a point.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        textPaint.setColor(COLOR_WEEK);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekNames[i], cellWidth * i + cellWidth / 2, headerHeight / 2f - textOffset,
                    textPaint);
        }
        CalendarDay anchor = anchor();
        CalendarDay today = CalendarUtils.today();
        CalendarDay first = firstCell();
        int cells = rowCount() * 7;
        // The selection circle fills 76% of the smaller cell side.
        float radius = Math.min(cellWidth, rowHeight) * 0.38f;
        for (int i = 0; i < cells; i++) {
            CalendarDay day = CalendarUtils.addDays(first, i);
            float cx = cellWidth * (i % 7) + cellWidth / 2;
            float cy = headerHeight + rowHeight * (i / 7) + rowHeight / 2f;
            // Colour precedence: selected (white on blue), then today (blue), then days of other
            // months (grey, month view only), then normal text.
            boolean isSelected = day.isSameDay(selected);
            if (isSelected) {
                fillPaint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, cy, radius, fillPaint);
                textPaint.setColor(0xFFFFFFFF);
            } else if (day.isSameDay(today)) {
                textPaint.setColor(COLOR_SELECTED);
            } else if (monthView && day.getMonth() != anchor.getMonth()) {
                textPaint.setColor(COLOR_OTHER_MONTH);
            } else {
                textPaint.setColor(COLOR_TEXT);
            }
            canvas.drawText(String.valueOf(day.getDay()), cx, cy - textOffset, textPaint);
            if (schemes.containsKey(day.toString())) {
                // The dot sits below the number and turns white on the selected fill so it stays
                // visible.
                fillPaint.setColor(isSelected ? 0xFFFFFFFF : COLOR_SELECTED);
                canvas.drawCircle(cx, cy + radius * 0.65f, dp(2), fillPaint);
            }
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
