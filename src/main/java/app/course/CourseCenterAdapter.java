/*
 * Binds course-center listings into RecyclerView rows using BaseListAdapter, with view type 1 for
 * the footer and 0 for courses. Each row shows the poster, the audition tag and a type badge. It
 * also shows a lesson count worded for combined or single courses, optionally followed by a school
 * name, and the course name behind a transparent dot prefix. Tapping a row opens the course detail
 * screen and records an analytics event chosen by fromCourseCenter. Its two prefix strings are
 * static to this class and built on first use.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.ImageLoader;
import com.kk.common.ToastUtils;
import com.kk.common.bean.Course;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.CourseDetailActivity;

import adapter.BaseListAdapter;

/**
 * 课程中心 适配器
 */

public class CourseCenterAdapter extends BaseListAdapter<Course> {
    private LayoutInflater inflater;
    private boolean fromCourseCenter;//是否是从课程中心列表展示
    /**
     * Set only by the three-argument constructor when isMultiSite is true; bind reads it to append
     * the school name.
     */
    private boolean showSchoolName = false;//是否需要增加校区显示

    /**
     * Leaves showSchoolName false, so no school name is appended.
     */
    public CourseCenterAdapter(Context context, boolean fromCourseCenter) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.fromCourseCenter = fromCourseCenter;
    }

    public CourseCenterAdapter(Context context, boolean fromCourseCenter, boolean isMultiSite) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.fromCourseCenter = fromCourseCenter;
        if (isMultiSite) {
            showSchoolName = true;
        }
    }

    @Override
    public int getFooterViewType() {
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Base-class holders are returned unchanged; only a null result inflates a course row.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        View view = inflater.inflate(R.layout.kk_choose_center_item, parent, false);
        viewHolder = new CourseCenterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Footer holders skip bind; course rows look their item up by raw position.
        if (holder instanceof CourseCenterViewHolder) {
            ((CourseCenterViewHolder) holder).bind(items.get(position), position);
        }
    }

    /**
     * Dot strings at least 36.5dp wide in the name view's paint, built on first need and shared by
     * all instances of this adapter.
     */
    private static String livePlaceholder;
    private static String auditionPlaceholder;

    private class CourseCenterViewHolder extends RecyclerView.ViewHolder {
        private TextView courseNameView;
        private TextView courseCountView;
        private ImageView posterView;
        private View bottomLine;
        private View auditionTag;
        private TextView courseTypeIcon;

        public CourseCenterViewHolder(@NonNull View itemView) {
            super(itemView);
            courseNameView = itemView.findViewById(R.id.course_name);
            courseCountView = itemView.findViewById(R.id.course_count);
            posterView = itemView.findViewById(R.id.poster);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            auditionTag = itemView.findViewById(R.id.tv_audition);
            courseTypeIcon = itemView.findViewById(R.id.tv_course_type_icon);
        }

        public void bind(Course data, int position) {
            if (data != null) {
                auditionTag.setVisibility(data.isAudition ? View.VISIBLE : View.GONE);
                // Combined and single courses use different count strings, each formatted with
                // lessonCount. After that, a " · " separator and schoolName are appended when
                // showSchoolName is set; otherwise an empty string is appended.
                if (data.isCombine) {
                    courseCountView.setText(ToastUtils.getFormattedString(R.string.kk_combine_course_count, data.lessonCount));
                } else {
                    courseCountView.setText(ToastUtils.getFormattedString(R.string.kk_single_course_count, data.lessonCount));
                }
                //课程中心展示校区信息需要增加对应校区
                courseCountView.append(showSchoolName ? " · " + data.schoolName : "");

                // Types 0 and 1 get a badge with their own text, colour and background; any other
                // type hides it.
                if (data.courseType == 0) {
                    courseTypeIcon.setVisibility(View.VISIBLE);
                    courseTypeIcon.setText(R.string.kk_course_live);
                    courseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_008ceb));
                    courseTypeIcon.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
                } else if (data.courseType == 1) {
                    courseTypeIcon.setText(R.string.kk_course_record);
                    courseTypeIcon.setVisibility(View.VISIBLE);
                    courseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    courseTypeIcon.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
                } else {
                    courseTypeIcon.setVisibility(View.GONE);
                }

                // Type 0 or 1 adds the first prefix and an audition adds the second, and both can
                // stack before the name.
                StringBuilder finalName = new StringBuilder();
                if (data.courseType == 0 || data.courseType == 1) {//直播课/录播课
                    if (livePlaceholder == null) {
                        float live_name_space = ToastUtils.dpToPx(36.5f);
                        StringBuilder builder = new StringBuilder();
                        float measured_length = 0;
                        // Adds dots until the measured width reaches 36.5dp; the first row bound
                        // fixes the count for every later row.
                        while (measured_length < live_name_space) {
                            builder.append(".");
                            measured_length = courseNameView.getPaint().measureText(builder.toString());
                        }
                        livePlaceholder = builder.toString();
                    }
                    finalName.append(livePlaceholder);
                }
                if (data.isAudition) {//试听课
                    if (auditionPlaceholder == null) {
                        float audition_name_space = ToastUtils.dpToPx(36.5f);
                        StringBuilder builder = new StringBuilder();
                        float measured_length = 0;
                        while (measured_length < audition_name_space) {
                            builder.append(".");
                            measured_length = courseNameView.getPaint().measureText(builder.toString());
                        }
                        auditionPlaceholder = builder.toString();
                    }
                    finalName.append(auditionPlaceholder);
                }
                // Empties a null name on the Course so the span end below is valid.
                if (data.courseName == null) {
                    data.courseName = "";
                }
                finalName.append(data.courseName);
                SpannableString colored = new SpannableString(finalName);
                // The transparent span covers the prefix only, ending at total length minus name
                // length; 12 dots plus "Art" spans 0 to 12.
                colored.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.transparent)), 0, colored.length() - data.courseName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                courseNameView.setText(colored);
                itemView.setTag(data);
                itemView.setOnClickListener(clickListener);
                // Poster target of 130 by 75 dp, recomputed on every bind.
                final int width = ToastUtils.dpToPx(130);
                final int height = ToastUtils.dpToPx(75);
                ImageLoader.loadPosterResized(context, data.itemCovers, width, height, posterView,"260-150");
            }
            // Runs outside the null check, so the divider is updated even for a null item. The
            // last position hides it while keeping its space.
            bottomLine.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        private View.OnClickListener clickListener = this::onItemClick;

        /**
         * Reads the Course tag set in bind and opens its detail screen with fromCourseCenter. It
         * then tracks course_click or mycourse_click; other tags do nothing.
         */
        private void onItemClick(View v) {
            Object o = v.getTag();
            if (o instanceof Course) {
                Course c = (Course) o;
                //进入课程详情页面
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("course_id", c.id);
                intent.putExtra("key_is_from_course_center", fromCourseCenter);
                context.startActivity(intent);
                //埋点
                if (fromCourseCenter) {
                    Analytics.trackEvent("course_click");
                } else {
                    Analytics.trackEvent("mycourse_click");
                }
            }
        }
    }
}
