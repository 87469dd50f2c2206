/*
 * Binds a course list into RecyclerView rows on top of BaseListAdapter, which supplies the items
 * list, the context and the footer handling. onCreateViewHolder defers to the base class first and
 * otherwise builds a ChosenCourseViewHolder. That holder's bind fills in the poster, type badge,
 * progress text, name and a next-lesson line. A row tap opens the course detail screen. The enter
 * button either joins a live lesson room or resumes a recorded lesson in the player. The widths of
 * the name prefixes are cached in two static strings shared by every instance.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.ImageLoader;
import app.ui.DateUtils;
import app.ui.ResUtils;
import app.ui.RoomJoinUtil;
import com.kk.common.ToastUtils;
import com.kk.common.bean.Course;
import com.kk.common.bean.Lesson;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.CourseDetailActivity;
import com.mimeren.main.play.PlayActivity;

import adapter.BaseListAdapter;

/**
 * 加载已选课程列表
 */

public class ChosenCourseAdapter extends BaseListAdapter<Course> {
    private LayoutInflater inflater;
    /**
     * Passed to the detail screen as an extra, and it picks which analytics event a row tap
     * records.
     */
    private boolean fromCourseCenter;//是否是从课程中心列表展示

    public ChosenCourseAdapter(Context context, boolean fromCourseCenter) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.fromCourseCenter = fromCourseCenter;
    }

    /**
     * Footer rows report view type 1 and course rows type 0, so the two values must differ.
     */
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
        // A non-null holder from the base class is returned as is; only a null result falls
        // through to inflating a course row.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        View view = inflater.inflate(R.layout.kk_choosed_item, parent, false);
        viewHolder = new ChosenCourseAdapter.ChosenCourseViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only course-row holders reach bind; any other holder is handled solely by the base-class
        // call above.
        if (holder instanceof ChosenCourseViewHolder) {
            ((ChosenCourseViewHolder) holder).bind(items.get(position), position);
        }
    }

    /**
     * Dot strings at least 36.5dp wide in the name view's paint, built on first use and then kept
     * for all later rows and instances. The first one is used for types 0 and 1, the second for
     * audition courses.
     */
    private static String livePlaceholder;//占位
    private static String recordPlaceholder;//占位

    /**
     * Holder for one course row: it looks its views up once in the constructor, then rebinds them
     * per position. Its three click listeners read their data back from view tags.
     */
    private class ChosenCourseViewHolder extends RecyclerView.ViewHolder {
        private ImageView posterView;
        private View auditionTag;
        private TextView courseNameView;
        private TextView courseDescView;
        private TextView enterClassButton;
        private TextView courseCountView;
        private View bottomLine;
        private TextView courseTypeIcon;

        /**
         * Poster target size: 130 by 75 dp, converted to pixels once per holder.
         */
        public final int coverWidth;
        public final int coverHeight;

        public ChosenCourseViewHolder(@NonNull View itemView) {
            super(itemView);
            coverWidth = ToastUtils.dpToPx(130);
            coverHeight = ToastUtils.dpToPx(75);
            courseNameView = itemView.findViewById(R.id.course_name);
            posterView = itemView.findViewById(R.id.poster);
            auditionTag = itemView.findViewById(R.id.tv_audition);
            courseCountView = itemView.findViewById(R.id.course_count);
            enterClassButton = itemView.findViewById(R.id.tv_enter_class);
            bottomLine = itemView.findViewById(R.id.im_bottom_line);
            courseDescView = itemView.findViewById(R.id.course_desc);
            courseTypeIcon = itemView.findViewById(R.id.tv_course_type_icon);
        }

        public void bind(Course course, int position) {
            if (course != null) {
                // onItemClick reads the course back from this tag.
                itemView.setTag(course);
                itemView.setOnClickListener(clickListener);
                final int width = coverWidth;
                final int height = coverHeight;
                ImageLoader.loadPosterResized(context, course.itemCovers, width, height, this.posterView, "260-150");
                auditionTag.setVisibility(course.isAudition ? View.VISIBLE : View.GONE);
                // The last row hides its divider, and INVISIBLE rather than GONE keeps the row
                // height unchanged; with 5 items only position 4 hides it.
                bottomLine.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);

                // Type 0 shows progress as finishLessonCount/lessonCount and type 1 as
                // alreadyStudyNum/totalNum; for example, 3 done of 10 gives "3/10". Other types
                // clear the count text.
                if (course.courseType == 0) {
                    courseTypeIcon.setText(R.string.kk_course_live);
                    courseTypeIcon.setVisibility(View.VISIBLE);
                    courseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_008ceb));
                    courseTypeIcon.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
                    //直播课逻辑正常
                    courseCountView.setText(ToastUtils.getFormattedString(R.string.kk_study_progress, course.finishLessonCount + "/" + course.lessonCount));
                } else if (course.courseType == 1) {
                    courseTypeIcon.setText(R.string.kk_course_record);
                    courseTypeIcon.setVisibility(View.VISIBLE);
                    courseTypeIcon.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    courseTypeIcon.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
                    courseCountView.setText(ToastUtils.getFormattedString(R.string.kk_study_progress, course.alreadyStudyNum + "/" + course.totalNum));
                } else {
                    courseTypeIcon.setVisibility(View.GONE);
                    courseCountView.setText("");
                }

                // The displayed name is a dot prefix followed by the real name. Both prefixes
                // stack for an audition course of type 0 or 1, and a non-audition course of any
                // other type gets none.
                StringBuilder finalName = new StringBuilder();
                if (course.courseType == 0 || course.courseType == 1) {//直播课/录播课
                    if (livePlaceholder == null) {
                        float live_name_space = ToastUtils.dpToPx(36.5f);
                        StringBuilder builder = new StringBuilder();
                        float measured_length = 0;
                        // Appends one dot at a time and remeasures until the text is at least
                        // 36.5dp wide, so the dot count depends on the name view's text size at
                        // the first measurement.
                        while (measured_length < live_name_space) {
                            builder.append(".");
                            measured_length = courseNameView.getPaint().measureText(builder.toString());
                        }
                        livePlaceholder = builder.toString();
                    }
                    finalName.append(livePlaceholder);
                }
                if (course.isAudition) {//试听课
                    // Same measurement as above, cached separately, so an audition course of type
                    // 0 or 1 gets a gap of at least twice 36.5dp.
                    if (recordPlaceholder == null) {
                        float audition_name_space = ToastUtils.dpToPx(36.5f);
                        StringBuilder builder = new StringBuilder();
                        float measured_length = 0;
                        while (measured_length < audition_name_space) {
                            builder.append(".");
                            measured_length = courseNameView.getPaint().measureText(builder.toString());
                        }
                        recordPlaceholder = builder.toString();
                    }
                    finalName.append(recordPlaceholder);
                }
                // A null name is replaced with an empty string on the Course itself, so the length
                // subtraction below always has a value.
                if (course.courseName == null) {
                    course.courseName = "";
                }
                finalName.append(course.courseName);
                SpannableString colored = new SpannableString(finalName);
                // Only the prefix is coloured transparent: the span ends at the total length minus
                // the name length. A 10-dot prefix plus "Math" gives length 14 and a span of 0 to
                // 10; with no prefix the span is empty, 0 to 0.
                colored.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.transparent)), 0, colored.length() - course.courseName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                courseNameView.setText(colored);

                // With a next lesson, the row describes it. Without one, only a type 1 course with
                // a last-studied lesson name gets a description and a resume button. Every branch
                // sets both the description and the button, so a recycled row keeps nothing from
                // its previous course.
                Lesson nextLessonVo = course.nextLessonVo;
                if (nextLessonVo != null) {
                    // Equal counts hide both views even though a next lesson exists, for example
                    // 10 of 10 finished.
                    if (course.finishLessonCount == course.lessonCount) {//表示当前班级学习完毕
                        courseDescView.setVisibility(View.GONE);
                        enterClassButton.setVisibility(View.GONE);
                    } else {
                        //展示下一节课信息
                        courseDescView.setVisibility(View.VISIBLE);
                        // A joinable lesson shows the enter button tagged with the Lesson, which
                        // onEnterClassClick reads; a span greys the prefix over its own length.
                        if (nextLessonVo.canJoinClass) {
                            enterClassButton.setVisibility(View.VISIBLE);
                            enterClassButton.setBackgroundResource(R.drawable.kk_2fabff_15_solid);
                            enterClassButton.setText(R.string.kk_enter_class);
                            enterClassButton.setTag(nextLessonVo);
                            enterClassButton.setOnClickListener(enterClassListener);
                            String start = ResUtils.getString(R.string.kk_course_state_classing);
                            String text = start + nextLessonVo.lessonName;
                            SpannableString spannableString = new SpannableString(text);
                            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_76808E)), 0, start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            courseDescView.setText(spannableString);
                        } else {
                            enterClassButton.setVisibility(View.GONE);
                            String start = ResUtils.getString(R.string.kk_course_state_preclass);
                            // The text is the prefix, the lesson name, then the start date-time
                            // and end time in parentheses; no enter button is shown in this case.
                            String text = start + nextLessonVo.lessonName + "(" + DateUtils.formatShortDateTime(nextLessonVo.lessonStartTime) + "-" + DateUtils.formatTime(nextLessonVo.lessonEndTime) + ")";
                            SpannableString spannableString = new SpannableString(text);
                            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_76808E)), 0, start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            courseDescView.setText(spannableString);
                        }
                    }
                } else {
                    //录播课，课节无nextLessonvO 兼容逻辑
                    if (course.courseType == 1) {//上次学习的课
                        // A non-empty last-studied name shows a resume button tagged with the
                        // whole Course, because onRecordEnterClick needs its lesson id,
                        // videoEncrypt and type.
                        if (!TextUtils.isEmpty(course.lastStudyLessonName)) {
                            enterClassButton.setVisibility(View.VISIBLE);
                            enterClassButton.setBackgroundResource(R.drawable.kk_ff9751_15_solid);
                            enterClassButton.setText(R.string.kk_record_enter_class);
                            enterClassButton.setTag(course);
                            enterClassButton.setOnClickListener(recordEnterListener);
                            String start = ResUtils.getString(R.string.kk_course_state_prerecord);
                            String text = start + course.lastStudyLessonName;
                            SpannableString spannableString = new SpannableString(text);
                            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_76808E)), 0, start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            courseDescView.setText(spannableString);
                            courseDescView.setVisibility(View.VISIBLE);
                        } else {
                            courseDescView.setVisibility(View.GONE);
                            enterClassButton.setVisibility(View.GONE);
                        }

                    } else {
                        // Any other course type without a next lesson hides both views.
                        courseDescView.setVisibility(View.GONE);
                        enterClassButton.setVisibility(View.GONE);
                    }

                }
            }

        }

        /**
         * Field initialisers create one listener per holder, reused on every bind.
         */
        private View.OnClickListener clickListener = this::onItemClick;

        /**
         * Reads the Course tag set in bind and opens its detail screen with fromCourseCenter. It
         * then records course_click or mycourse_click depending on the same flag; a tag that is
         * not a Course does nothing.
         */
        private void onItemClick(View v) {
            Object o = v.getTag();
            if (o instanceof Course) {
                Course course = (Course) o;
                //进入课程详情页面 不判断courseType
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("course_id", course.id);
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

        private View.OnClickListener enterClassListener = this::onEnterClassClick;

        /**
         * Joins the room for the Lesson tagged in bind; tags of any other type are ignored.
         */
        private void onEnterClassClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Lesson) {
                Lesson lesson = (Lesson) tag;
                RoomJoinUtil.joinLessonRoom(context, lesson);
            }
        }

        private View.OnClickListener recordEnterListener = this::onRecordEnterClick;

        /**
         * Only a Course tag, set in the recorded-course branch of bind, starts playback.
         */
        private void onRecordEnterClick(View view) {
            if (view.getTag() == null || !(view.getTag() instanceof Course)) {
                return;
            }

            Course course = (Course) view.getTag();
            // Starts the player at the last-studied lesson, passing the course's videoEncrypt and
            // courseType through.
            PlayActivity.startWithAliPlayer(context, course.lastStudyLessonId, course.videoEncrypt, course.courseType);
        }
    }
}
