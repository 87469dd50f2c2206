/*
 * Fills one course card view from either an order or a course record; the card's views are found
 * once in the constructor. Both bind methods follow the same steps: a poster sized to 112x64dp, a
 * lesson and subject count line whose format depends on whether the course is combined, the price,
 * a fixed quantity of x1, the school name, a type label for course types 0 and 1, and finally the
 * name. For those two types the name is prefixed with invisible text about 39dp wide, so the
 * visible name starts after a gap. hideSchool and showSchool toggle the school line separately
 * from binding.
 */
package com.mimeren.main;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.OrderDetail;
import com.mimeren.R;

import app.prefs.ImageLoader;

/**
 * Holder for the course card information.
 */
public class CourseCardHolder {
    /**
     * Shared by all holders: the invisible prefix is measured once, with the paint of the first
     * holder's name view that needs it, and later bindOrder calls reuse it.
     */
    private static StringBuilder placeholderBuilder;
    private Context context;

    private ImageView poster;
    private TextView tvCourseName;
    private TextView tvCoursePay;
    private TextView tvCourseNum;
    private TextView tvCourseLesson;
    private TextView tvSchool;
    private TextView tvCourseTypeIcon;

    public CourseCardHolder(Context context, View root) {
        this.context = context;
        poster = root.findViewById(R.id.poster);
        tvCourseName = root.findViewById(R.id.tv_course_name);
        tvCourseLesson = root.findViewById(R.id.tv_course_lesson);
        tvCoursePay = root.findViewById(R.id.tv_course_pay);
        tvCourseNum = root.findViewById(R.id.tv_course_num);
        tvSchool = root.findViewById(R.id.tv_school);
        tvCourseTypeIcon = root.findViewById(R.id.tv_course_type_icon);
    }

    /**
     * A null order leaves every view showing what the previous bind set.
     */
    public void bindOrder(OrderDetail order) {
        if (order == null) {
            return;
        }
        ImageLoader.loadPosterResized(context, order.itemCovers, ToastUtils.dpToPx(112.0F), ToastUtils.dpToPx(64.0F), poster, "260-150");
        // Both format strings receive the lesson count first and the subject number second.
        if (order.courseIsCombine) {
            tvCourseLesson.setText(ToastUtils.getFormattedString(R.string.kk_combine_course_subject_count, new Object[]{order.courseLessonCount, order.courseSubjectNumber}));
        } else {
            tvCourseLesson.setText(ToastUtils.getFormattedString(R.string.kk_single_course_subject_count, new Object[]{order.courseLessonCount, order.courseSubjectNumber}));
        }
        tvCoursePay.setText(ToastUtils.formatPrice(order.priceOne));
        tvCourseNum.setText("x1");
        tvSchool.setText(order.schoolName);
        // Type 0 gets the kk_course_live text, color and background, and type 1 gets the
        // kk_course_record ones; any other value hides the label, and the name below is then set
        // without a prefix.
        if (order.courseType == 0) {
            tvCourseTypeIcon.setVisibility(View.VISIBLE);
            tvCourseTypeIcon.setText(R.string.kk_course_live);
            tvCourseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_008ceb));
            tvCourseTypeIcon.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
        } else if (order.courseType == 1) {
            tvCourseTypeIcon.setVisibility(View.VISIBLE);
            tvCourseTypeIcon.setText(R.string.kk_course_record);
            tvCourseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
            tvCourseTypeIcon.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
        } else {
            tvCourseTypeIcon.setVisibility(View.GONE);
        }
        if (order.courseType == 1 || order.courseType == 0) {
            // Appends "1" until the measured width reaches dpToPx(39). Example: if 39dp is 117px
            // and each "1" measures 20px, the loop stops after six characters at 120px, so the
            // prefix can be slightly wider than 39dp.
            if (placeholderBuilder == null) {
                int decWidth = ToastUtils.dpToPx(39.0F);
                placeholderBuilder = new StringBuilder();
                float placeholderWidth = 0;
                while (placeholderWidth < decWidth) {
                    placeholderBuilder.append("1");
                    placeholderWidth = tvCourseName.getPaint().measureText(placeholderBuilder.toString());
                }
            }
            // The prefix characters are painted transparent, so they take up space without
            // showing; the span covers exactly the prefix length, which leaves the name in its
            // normal color.
            SpannableString spannableString = new SpannableString(placeholderBuilder + order.courseName);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.transparent)), 0,
                    placeholderBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCourseName.setText(spannableString);
        } else {
            tvCourseName.setText(order.courseName);
        }
    }

    /**
     * Same layout as bindOrder, but it reads the course fields (lessonCount, isCombine,
     * itemPriceNow) and returns at once on null, which leaves the previous card contents in place.
     */
    public void bindCourse(CourseDetail course) {
        if (course == null) {
            return;
        }
        ImageLoader.loadPosterResized(context, course.itemCovers, ToastUtils.dpToPx(112.0F), ToastUtils.dpToPx(64.0F), poster, "260-150");
        if (course.isCombine) {
            tvCourseLesson.setText(ToastUtils.getFormattedString(R.string.kk_combine_course_subject_count, new Object[]{course.lessonCount, course.courseSubjectNumber}));
        } else {
            tvCourseLesson.setText(ToastUtils.getFormattedString(R.string.kk_single_course_subject_count, new Object[]{course.lessonCount, course.courseSubjectNumber}));
        }
        tvCoursePay.setText(ToastUtils.formatPrice(course.itemPriceNow));
        tvCourseNum.setText("x1");
        tvSchool.setText(course.schoolName);
        if (course.courseType == 0) {
            tvCourseTypeIcon.setVisibility(View.VISIBLE);
            tvCourseTypeIcon.setText(R.string.kk_course_live);
            tvCourseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_008ceb));
            tvCourseTypeIcon.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
        } else if (course.courseType == 1) {
            tvCourseTypeIcon.setVisibility(View.VISIBLE);
            tvCourseTypeIcon.setText(R.string.kk_course_record);
            tvCourseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
            tvCourseTypeIcon.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
        } else {
            tvCourseTypeIcon.setVisibility(View.GONE);
        }
        if (course.courseType == 1 || course.courseType == 0) {
            // Unlike bindOrder, this rebuilds and measures the prefix on every call, using this
            // holder's own name view.
            int decWidth = ToastUtils.dpToPx(39.0F);
            StringBuilder sb = new StringBuilder();
            float placeholderWidth = 0;
            while (placeholderWidth < decWidth) {
                sb.append("1");
                placeholderWidth = tvCourseName.getPaint().measureText(sb.toString());
            }
            SpannableString spannableString = new SpannableString(sb + course.courseName);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.transparent)), 0, sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCourseName.setText(spannableString);
        } else {
            tvCourseName.setText(course.courseName);
        }
    }

    public void hideSchool() {
        tvSchool.setVisibility(View.GONE);
    }

    public void showSchool() {
        tvSchool.setVisibility(View.VISIBLE);
    }

}
