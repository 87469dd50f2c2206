/*
 * Flattens a CourseDetail into one RecyclerView list in which each chapter header is followed by
 * its lessons, and renders that list with three kinds of holder. setCourseDetail builds ListItem
 * entries tagged TYPE_GROUP or TYPE_COURSE. getItemViewType returns that tag, so
 * onCreateViewHolder picks a ChapterViewHolder for headers, and for lessons a RecordViewHolder in
 * record mode or a CourseViewHolder otherwise. The isTeacher flag, fixed at construction, hides
 * student-only controls and turns record-row taps into no-ops. In CourseViewHolder, the action
 * buttons carry their Course as the view tag, and their click handlers read it back to join a
 * class, open a report, play a replay or list files.
 */
package com.mimeren.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.CourseStatusUtil;
import app.ui.ResUtils;
import app.ui.RoomJoinUtil;
import app.video.popup.VideoListPopup;

import com.kk.common.ToastUtils;
import com.kk.common.bean.Course;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.CourseGroup;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.play.PlayActivity;
import com.mimeren.main.play.SignalReplayActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import dialog.DialogHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情适配器
 */
public class CourseDetailAdapter extends RecyclerView.Adapter {

    /**
     * These values double as RecyclerView view types. setCourseDetail only ever adds TYPE_GROUP
     * and TYPE_COURSE items.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_GROUP   = 1;
    public static final int TYPE_COURSE  = 2;

    /**
     * Read when holders are created, not when they are bound, so changing it only affects holders
     * built afterwards.
     */
    private boolean       showRecord;
    private Context       context;
    private LayoutInflater inflater;
    private List<ListItem> items  = new ArrayList<>();
    private CourseDetail   courseDetail;
    /**
     * Handed to VideoListPopup for php replays. CourseViewHolder has its own field with the same
     * name, which is why playReplay qualifies this one with CourseDetailAdapter.this.
     */
    private DialogHost  replayListener;
    private View    backgroundView;
    private boolean isTeacher;

    public CourseDetailAdapter(Context context, boolean isTeacher) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.isTeacher = isTeacher;
    }

    /**
     * Only stores the flag and does not notify the adapter. The background colour is applied only
     * if setBackgroundView was called earlier.
     */
    public void setRecordMode(boolean showRecord) {
        this.showRecord = showRecord;
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(ToastUtils.getColor(R.color.white));
        }
    }

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
    }

    /**
     * A null detail is ignored and the previous list stays. Otherwise the whole list is rebuilt;
     * for example, two groups with 3 and 2 lessons give 7 items: header 0 at position 0, lessons
     * at 1 to 3, header 1 at 4, lessons at 5 and 6.
     */
    public void setCourseDetail(CourseDetail courseDetail) {
        if (courseDetail == null) return;
        this.courseDetail = courseDetail;

        List<ListItem> list = new ArrayList<>();
        int groupId = 0;
        // With no group list, the result is empty and the current items are still cleared below.
        if(courseDetail.lessonGroupList!=null) {
            for (CourseGroup courseGroup : courseDetail.lessonGroupList) {
                ListItem<GroupInfo> groupItem = new ListItem<>();
                groupItem.itemType = TYPE_GROUP;
                GroupInfo groupInfo = new GroupInfo();
                // Groups are numbered 0, 1, 2 by their order, and that index is written back into
                // the caller's CourseGroup. Callers can then pass courseGroup.id to
                // findGroupPosition.
                courseGroup.id = groupId;
                groupInfo.groupId = groupId;
                groupInfo.groupName = courseGroup.groupName;
                groupItem.data = groupInfo;
                list.add(groupItem);

                List<Course> courses = courseGroup.lessonList;

                // A group with a null lesson list still gets its header row.
                if(courses!=null) {
                    for (Course course : courses) {
                        ListItem<Course> courseItem = new ListItem<>();
                        courseItem.itemType = TYPE_COURSE;
                        courseItem.data = course;
                        list.add(courseItem);
                    }
                }
                groupId++;
            }
        }
        // The list is built in a local variable first and then swapped in, followed by a full
        // refresh, because positions shift whenever the content changes.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Linear scan for the header whose index equals groupId, returning its adapter position or -1
     * if none matches. In the example above, groupId 1 returns 4.
     */
    public int findGroupPosition(long groupId) {
        for (int i = 0; i < items.size(); i++) {
            ListItem listItem = items.get(i);
            if (listItem.itemType == TYPE_GROUP) {
                if (listItem.data instanceof GroupInfo) {
                    if (((GroupInfo) listItem.data).groupId == groupId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void setReplayListener(DialogHost replayListener) {
        this.replayListener = replayListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the two handled below leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_COURSE:
                View courseView;
                if (showRecord) {
                    courseView = inflater.inflate(R.layout.kk_course_detail_record_item, parent, false);
                    viewHolder = new RecordViewHolder(courseView);
                } else {
                    courseView = inflater.inflate(R.layout.kk_course_detail_item, parent, false);
                    viewHolder = new CourseViewHolder(courseView);
                }
                break;
            case TYPE_GROUP:
                View groupView = inflater.inflate(R.layout.kk_course_bar_item, parent, false);
                viewHolder = new ChapterViewHolder(groupView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class was chosen from this same item's type, so each cast below matches the
        // data that setCourseDetail stored.
        ListItem item = items.get(position);
        if (holder instanceof CourseViewHolder) {
            ((CourseViewHolder) holder).bindCourse((Course) item.data, position);
        } else if (holder instanceof RecordViewHolder) {
            ((RecordViewHolder) holder).bind((Course) item.data, position);
        } else if (holder instanceof ChapterViewHolder) {
            ((ChapterViewHolder) holder).bind((GroupInfo) item.data, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    /**
     * Pairs a view-type tag with its payload: a GroupInfo for headers, a Course for lessons.
     */
    public class ListItem<T> {
        int itemType;
        T   data;
    }

    /**
     * Lesson row used in record mode. A tap opens playback for the Course stored by the latest
     * bind.
     */
    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView  indexText;
        private View  courseIcon;
        private View  auditionView;
        private TextView  courseNameText;
        private ImageView statusImage;
        private Course course;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.course_id);
            courseIcon = itemView.findViewById(R.id.course_icon);
            auditionView = itemView.findViewById(R.id.tv_audition);
            courseNameText = (TextView) itemView.findViewById(R.id.course_name);
            statusImage = (ImageView) itemView.findViewById(R.id.course_status);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Teachers cannot open lessons from this row, so the tap returns early.
                    if (isTeacher) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    //未加入班级且该课程为非试听课时，不能查看课程
                    if (courseDetail != null && !courseDetail.isJoined && course != null && !course.isAudition) {
                        ToastUtils.showToast(R.string.kk_course_view_by_joined);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // course stays null until the first bind; without it the tap does nothing. The
                    // value 10 is passed to PlayActivity as the result request code.
                    if(course!=null) {
                        PlayActivity.startForResult(context,
                                course.lessonId,
                                courseDetail.videoEncrypt,
                                courseDetail.courseType,
                                10);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        public void bind(Course course, int position) {
            this.course = course;
            // The number shown is the adapter position, and header rows count too. The first
            // lesson shows "01", and in the example the first lesson of the second group shows
            // "05".
            indexText.setText(String.format("%02d", position));

            courseIcon.setVisibility(isTeacher ? View.GONE : View.VISIBLE);
            auditionView.setVisibility(course.isAudition ? View.VISIBLE : View.GONE);
            courseNameText.setText(course.lessonName);
            // Status values 0 to 2 select drawables named kk_course_status_0 to
            // kk_course_status_2. Any other value, or a teacher, clears the image with resource id
            // 0.
            if (!isTeacher && course.lessonStudyStatus >= 0 && course.lessonStudyStatus < 3) {
                statusImage.setImageResource(ResUtils.getDrawableId("kk_course_status_"+ course.lessonStudyStatus));
            } else {
                statusImage.setImageResource(0);
            }
        }
    }

    /**
     * Lesson row used outside record mode. Its layout depends on the role, and students get action
     * buttons driven by the Course flags.
     */
    private class CourseViewHolder extends RecyclerView.ViewHolder {

        private View contentView;
        private TextView  courseNameText;
        private TextView  teacherNameText;
        private TextView  courseTimeText;
        private TextView  centerTimeText;
        private TextView  progressText;
        private View  statusBar;
        private View  horiLine;
        private View  firstDivider;
        private View  secondDivider;
        private View  timeDivider;
        private View  auditionText;
        private View  studyIcon;
        private View  playBackIcon;
        private View  fileIcon;
        private View  enterClassView;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setTag(R.id.stick_view, false);
            contentView = itemView.findViewById(R.id.content);
            courseNameText = (TextView) itemView.findViewById(R.id.course_name);
            teacherNameText = (TextView) itemView.findViewById(R.id.teacher_name);
            courseTimeText = (TextView) itemView.findViewById(R.id.course_time);
            statusBar = itemView.findViewById(R.id.rel_status_bar);
            progressText = (TextView) itemView.findViewById(R.id.progress);
            horiLine = itemView.findViewById(R.id.hori_line);
            firstDivider = itemView.findViewById(R.id.line1);
            secondDivider = itemView.findViewById(R.id.line2);
            timeDivider = itemView.findViewById(R.id.im_time_divide);
            centerTimeText = (TextView) itemView.findViewById(R.id.center_course_time);
            auditionText = itemView.findViewById(R.id.tv_audition);
            // Role-dependent visibility is set once here, because isTeacher never changes after
            // the adapter is built. Teachers see the centred time and no status bar.
            if (isTeacher) {
                statusBar.setVisibility(View.GONE);
                horiLine.setVisibility(View.INVISIBLE);
                timeDivider.setVisibility(View.GONE);

                centerTimeText.setVisibility(View.VISIBLE);
                courseTimeText.setVisibility(View.GONE);
            } else {
                statusBar.setVisibility(View.VISIBLE);
                horiLine.setVisibility(View.VISIBLE);
                timeDivider.setVisibility(View.VISIBLE);

                courseTimeText.setVisibility(View.VISIBLE);
                centerTimeText.setVisibility(View.GONE);
            }
            firstDivider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
            studyIcon = itemView.findViewById(R.id.study_icon);
            playBackIcon = itemView.findViewById(R.id.play_back);
            fileIcon = itemView.findViewById(R.id.file_icon);
            enterClassView = itemView.findViewById(R.id.tv_enter_class);

            // The listener fields declared at the bottom of this class are initialised before the
            // constructor body runs, so they are already non-null here.
            studyIcon.setOnClickListener(reportListener);
            // This is the holder's own replayListener field, not the adapter's DialogHost.
            playBackIcon.setOnClickListener(replayListener);
            enterClassView.setOnClickListener(enterClassListener);

            fileIcon.setOnClickListener(fileListener);
        }

        /**
         * Reads the Course that bindCourse stored as the tag, and only joins the room when
         * canJoinClass allows it.
         */
        private void enterClass(View v) {
            Object obj = v.getTag();
            if(obj instanceof Course) {
                Course course = (Course) obj;
                if(course.canJoinClass) {
                    RoomJoinUtil.joinCourseRoom(context, course);
                    Analytics.trackEvent("course_arrangement_enterclass");
                }
            }
        }

        private void reportCourse(View v) {
            Object obj = v.getTag();
            if(obj instanceof Course) {
                Course course = (Course) obj;
                // Reports can only be opened when the adapter's context is a CourseDetailActivity;
                // otherwise the tap does nothing.
                if(context instanceof CourseDetailActivity) {
                    ((CourseDetailActivity) context).openClassReport(course);
                    Analytics.trackEvent("course_arrangement_report");
                }
            }
        }

        /**
         * Checks the network before anything else. It then tries mp4, signal and php replay in
         * that order, and the analytics event fires even if none of the three matches.
         */
        private void playReplay(View view) {
            Object obj = view.getTag();
            if(obj instanceof Course) {
                if (!ToastUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.kk_no_network);
                    return;
                }
                Course course = (Course) obj;
                // 在课程详情页进入回放,需要区分是mp4回放还是php的回放
                if (course.isMp4Replay()) {
                    PlayActivity.startWithAliPlayer(context,
                            course.lessonId,
                            courseDetail.videoEncrypt,
                            course.courseType);
                } else if (course.isSignalReplay()){
                    SignalReplayActivity.startLesson(context, course.lessonId, course.lessonName);
                } else if (course.isPhpReplay()) {
                    VideoListPopup mPhpReplayDialog = new VideoListPopup(CourseDetailAdapter.this.replayListener, context);
                    mPhpReplayDialog.setCourseId(course.lessonId);
                    mPhpReplayDialog.show(80);
                }
                Analytics.trackEvent("course_arrangment_record");
            }
        }

        private void openCourseFiles(View view) {
            Object obj = view.getTag();
            if(obj instanceof Course) {
                Course course = (Course)obj;
                CourseFileListActivity.start(context, course.lessonId, false);
                Analytics.trackEvent("course_arrangement_file");
            }
        }

        /**
         * A null course leaves whatever the holder last showed.
         */
        public void bindCourse(Course course, int position) {
            if (course != null) {
                String name = course.orderNum + "-" + course.lessonName;
                courseNameText.setText(name);
                courseTimeText.setText(course.startTime + "");
                courseTimeText.setText(ToastUtils.getString(R.string.kk_lesson_time, new Object[]{ToastUtils.formatTime(course.startTime)}));
                centerTimeText.setText(ToastUtils.getString(R.string.kk_lesson_time, new Object[]{ToastUtils.formatTime(course.startTime)}));

                if(course.isAudition) {
                    auditionText.setVisibility(View.VISIBLE);
                } else {
                    auditionText.setVisibility(View.GONE);
                }

                if (isTeacher) {
                    progressText.setVisibility(View.INVISIBLE);
                    teacherNameText.setText(ToastUtils.getString(R.string.kk_teacher_name, new Object[]{course.teacherName}));
                } else {
                    firstDivider.setVisibility(View.GONE);
                    secondDivider.setVisibility(View.GONE);
                    // The status bar appears whenever at least one action is available to the
                    // student.
                    if (course.canSeeData || course.canSeeFile() || course.canSeeVideo || course.canJoinClass) {
                        statusBar.setVisibility(View.VISIBLE);
                        horiLine.setVisibility(View.VISIBLE);
                    } else {
                        statusBar.setVisibility(View.GONE);
                        horiLine.setVisibility(View.INVISIBLE);
                    }
                    teacherNameText.setText(course.teacherName);
                    if(CourseStatusUtil.isWaiting(course.status)) {
                        progressText.setText(context.getString(R.string.kk_wait_class));
                        progressText.setBackgroundResource(R.drawable.kk_wait_tag_solid);
                    } else if(CourseStatusUtil.isPlaying(course.status)) {
                        progressText.setText(context.getString(R.string.kk_proceed));
                        progressText.setBackgroundResource(R.drawable.kk_processing_tag_solid);
                    } else {
                        progressText.setText(R.string.kk_finished);
                        progressText.setBackgroundResource(R.drawable.kk_finished_tag_solid);
                    }
                    if (course.canSeeData) {
                        studyIcon.setVisibility(View.VISIBLE);
                    } else {
                        studyIcon.setVisibility(View.GONE);
                    }
                    if (course.canSeeFile()) {
                        fileIcon.setVisibility(View.VISIBLE);
                    } else {
                        fileIcon.setVisibility(View.GONE);
                    }
                    // The join button sits after the file button, so a visible file button needs
                    // the second divider in front of the join button.
                    if (course.canJoinClass) {
                        enterClassView.setVisibility(View.VISIBLE);
                        if(course.canSeeFile()) {
                            secondDivider.setVisibility(View.VISIBLE);
                        } else if(!course.canSeeData && !course.canSeeVideo) {
                            fileIcon.setVisibility(View.GONE);
                            secondDivider.setVisibility(View.GONE);
                        }
                    } else {
                        enterClassView.setVisibility(View.GONE);
                    }
                    // 根据可见的操作按钮设置分割线
                    if (course.canSeeData && course.canSeeFile() && course.canSeeVideo) {
                        // Dividers go between visible action buttons. All three of data, file and
                        // video give two dividers. Data plus one other gives only the first. File
                        // plus video without data gives only the second. Any other combination
                        // keeps what the join-class branch set.
                        firstDivider.setVisibility(View.VISIBLE);
                        secondDivider.setVisibility(View.VISIBLE);
                    } else if ((course.canSeeData && course.canSeeFile()) ||
                            (course.canSeeData && course.canSeeVideo)) {
                        firstDivider.setVisibility(View.VISIBLE);
                        secondDivider.setVisibility(View.GONE);
                    } else if (!course.canSeeData && course.canSeeFile() && course.canSeeVideo) {
                        firstDivider.setVisibility(View.GONE);
                        secondDivider.setVisibility(View.VISIBLE);
                    }

                    if (course.canSeeVideo) {
                        playBackIcon.setVisibility(View.VISIBLE);
                    } else {
                        playBackIcon.setVisibility(View.GONE);
                    }

                    // The tags are set only in the student branch. For teachers, each handler's
                    // instanceof check fails and a tap does nothing.
                    studyIcon.setTag(course);
                    playBackIcon.setTag(course);
                    enterClassView.setTag(course);
                    fileIcon.setTag(course);
                }

                // Only the last row in the whole list gets an extra 15dp bottom margin. The margin
                // is reset to 0 otherwise, because holders are recycled across positions.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                if (position == items.size() - 1) {
                    layoutParams.bottomMargin = ToastUtils.dp2px(15.0f);
                } else {
                    layoutParams.bottomMargin = 0;
                }
                contentView.setLayoutParams(layoutParams);
            }
        }

        private View.OnClickListener enterClassListener = v -> enterClass(v);
        private View.OnClickListener reportListener = v -> reportCourse(v);
        private View.OnClickListener replayListener = v -> playReplay(v);
        private View.OnClickListener fileListener = v -> openCourseFiles(v);
    }

    private class ChapterViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        /**
         * Headers get a white background in record mode, and this is decided when the header is
         * created.
         */
        public ChapterViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(R.id.stick_view, false);
            nameText = (TextView) itemView.findViewById(R.id.name);
            if (showRecord) {
                itemView.setBackgroundResource(R.color.white);
            }
        }

        public void bind(GroupInfo groupInfo, int position) {
            // groupId is zero-based, so adding 1 gives the chapter number: group 0 is shown as
            // chapter 1.
            String name = ToastUtils.getString(R.string.kk_di_chapter, new Object[]{1 + groupInfo.groupId, groupInfo.groupName});
            nameText.setText(name);
        }
    }

    /**
     * Header payload: a zero-based position index and the group's display name.
     */
    private static class GroupInfo {
        public long groupId;
        public String groupName;
    }
}
