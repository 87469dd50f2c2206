/*
 * Keeps per-day lesson lists fetched from the server in a bounded cache and collects the calendar
 * days that have statistics. getLessons answers from the cache when it can; otherwise loadLessons
 * asks for one whole local day, rebuilds the cached lists from the reply and then hands back the
 * requested day's list. requestSchemes asks for a window from the first day of the previous month
 * to the last second of the next month. It adds every date key of the reply to schemeMap, which
 * only grows, so each answer also holds days from earlier windows.
 */
package app.course;

import android.support.annotation.NonNull;
import android.util.LruCache;

import com.google.gson.JsonObject;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.widget.calenderview.CalendarDay;
import com.mimeren.widget.calenderview.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 课程安排model，整合和管理课程，课程安排
 */
public class CourseScheduleModel {

  public static final String TAG = "MyCourseModel";
  public static final String DAY_FORMAT = "yyyy-MM-dd";
  public static final String MONTH_FORMAT = "yyyy-MM";

  /**
   * Keyed by CalendarDay.toString(), so a day met again in a later reply replaces its own entry
   * instead of adding a second one.
   */
  private Map<String, CalendarDay> schemeMap = new HashMap<>();
  /**
   * Holds at most 100 day-plus-filter lists, each counting as one entry; the least recently used
   * list is dropped first, and a dropped day is simply fetched again on its next request.
   */
  private LruCache<String, List<Lesson>> lessonCache = new LruCache<>(100);

  private void loadLessons(long dayStart, int courseId, String region, String kindCode,String classCode, final LessonsCallback callback) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(dayStart);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int date = calendar.get(Calendar.DAY_OF_MONTH);
    // Clearing first also zeroes the milliseconds, so start is exactly local midnight: a dayStart
    // at 14:30:12.345 gives 00:00:00.000 of that day, and end is start plus 86,399,999 ms,
    // 23:59:59.999.
    calendar.clear();
    calendar.set(year, month, date, 0, 0, 0);
    long start = calendar.getTimeInMillis();
    final long end = start + 24 * 60 * 60 * 1000 - 1;
    // Cache keys carry the filter after the day, so no day answers with lessons of another filter.
    final String filter = filterKey(courseId, region, kindCode, classCode);
    ApiClient.init().getLessons(start, end, courseId, region, kindCode, classCode, new RequestCallback<ListBack<Lesson>>() {
      @Override
      public void onSuccess(@NonNull ListBack<Lesson> back) {
        AppLog.debug(TAG, "clear old data");
        String key = formatDay(dayStart) + filter;
        // The old list for the requested day is emptied in place rather than removed, so lessons
        // no longer returned vanish while the cached object stays the same.
        List<Lesson> list = lessonCache.get(key);
        if (list != null) {
          list.clear();
        }
        List<Lesson> lessons = back.list;
        if (lessons != null) {
          // Each lesson is filed under the day of its own start time, so one reply can add to
          // lists of other days; those lists are not emptied first, and the contains check, by
          // Lesson's equals, keeps a repeat out.
          for (Lesson lesson : lessons) {
            long lessonStartTime = lesson.lessonStartTime;
            String dayKey = formatDay(lessonStartTime) + filter;
            list = lessonCache.get(dayKey);
            if (list == null) {
              list = new ArrayList<>();
              lessonCache.put(dayKey, list);
            }
            if (!list.contains(lesson)) {
              list.add(lesson);
            }
          }
        }

        if (callback != null) {
          // This is null when no list existed for the day and no returned lesson started on it, so
          // callers must accept a null list.
          String requestedDayKey = formatDay(dayStart) + filter;
          List<Lesson> requestedDayLessons = lessonCache.get(requestedDayKey);
          callback.onLessons(requestedDayLessons);
        }

      }

      @Override
      public void onError(String errorCode, String errorMsg) {
        ToastUtils.showToast(errorMsg);
        if (callback != null) {
          callback.onError(errorMsg);
        }
      }
    });


  }

  /**
   * Calendar months start at 0 and the CalendarDay months set here at 1: March, month 2, becomes
   * 3.
   */
  private CalendarDay toCalendarDay(Calendar calendar) {
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    CalendarDay calendarDay = new CalendarDay();
    calendarDay.setYear(year);
    calendarDay.setMonth(month + 1);
    calendarDay.setDay(day);
    return calendarDay;
  }

  /**
   * For course 7 and codes a, b, c this gives "|7|a|b|c"; a null code appears as the text null.
   */
  private static String filterKey(int courseId, String region, String kindCode, String classCode) {
    return "|" + courseId + "|" + region + "|" + kindCode + "|" + classCode;
  }

  private String formatDay(long time) {
    return formatTime(time, DAY_FORMAT);
  }

  private String formatMonth(long time) {
    return formatTime(time, MONTH_FORMAT);
  }

  private String formatTime(long time, String format) {
    SimpleDateFormat formatter = new SimpleDateFormat(format);
    return formatter.format(time);
  }


  /**
   * Only a null entry counts as a miss, so a cached empty list is returned without a request. On a
   * hit the callback is called at once and must not be null; the load path checks for null
   * instead.
   */
  public void getLessons(long dayStart, boolean forceRefresh, int courseId, String region, String kindCode,String classCode, LessonsCallback callback) {
    String key = formatDay(dayStart) + filterKey(courseId, region, kindCode, classCode);
    List<Lesson> list = lessonCache.get(key);
    if (forceRefresh || list == null) {
      loadLessons(dayStart, courseId, region, kindCode,classCode, callback);
    } else {
      callback.onLessons(list);
    }
  }

  public void requestSchemes(long time, final SchemesCallback callback) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);

    int preYear = year;
    int preMonth;

    // For a time in January of year Y the window runs from 1 December of Y-1 to the last day of
    // February of Y at 23:59:59; a December time wraps the other way into January of the next
    // year.
    if (month == 0) {
      preYear = year - 1;
      preMonth = 11;
    } else {
      preMonth = month - 1;
    }

    int nextYear = year;
    int nextMonth;
    if (month == 11) {
      nextYear = year + 1;
      nextMonth = 0;
    } else {
      nextMonth = month + 1;
    }

    calendar.clear();
    calendar.set(preYear, preMonth, 1);
    long start = calendar.getTimeInMillis();

    calendar.clear();
    // daysInMonth is given the 1-based month, hence nextMonth + 1, while Calendar.set takes the
    // 0-based one.
    int daysInMonth = CalendarUtils.daysInMonth(nextYear, nextMonth + 1);
    calendar.set(nextYear, nextMonth, daysInMonth, 23, 59, 59);
    long end = calendar.getTimeInMillis();

    AppLog.verbose(TAG, "requestSchemes:" + year + "-" + month + " , " + preYear + "-" + preMonth + " -> " + nextYear + "-" + nextMonth);

    ApiClient.init().getStatistics(start, end, new RequestCallback<JsonObject>() {
      @Override
      public void onSuccess(@NonNull JsonObject object) {
        // Only the reply's keys are read, each as a yyyy-MM-dd date; the values are ignored, and a
        // key that fails to parse is printed and skipped.
        Set<String> strings = object.keySet();
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()) {
          String time = iterator.next();
          SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
          try {
            Date parse = format.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse);
            CalendarDay calendarDay = toCalendarDay(calendar);
            schemeMap.put(calendarDay.toString(), calendarDay);
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
        callback.onSchemes(schemeMap);
      }

      @Override
      public void onError(String errorCode, String errorMsg) {
        // On failure only a toast appears; the schemes callback is not called.
        ToastUtils.showToast(errorMsg);
      }
    });
  }


  interface SchemesCallback {
    void onSchemes(Map<String, CalendarDay> schemeMap);
  }

  interface LessonsCallback {
    void onLessons(List<Lesson> lessons);

    void onError(String message);
  }
}
