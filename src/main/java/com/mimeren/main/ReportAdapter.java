/*
 * Feeds study report rows to a RecyclerView on top of BaseListAdapter, which holds the item list
 * and takes its view type ids from the overrides below. Each row shows the lesson number and name,
 * subject, teacher and time. Tapping a row opens that report through StudyReportActivity when the
 * adapter's context is that activity.
 */
package com.mimeren.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.bean.Report;
import com.mimeren.Analytics;
import com.mimeren.R;

import adapter.BaseListAdapter;

/**
 * Adapter for study reports.
 */
public class ReportAdapter extends BaseListAdapter<Report> {

    public ReportAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A holder from the base class is used as it is; a report row is inflated only when the
        // base class returns null.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        View view = inflater.inflate(R.layout.kk_report_item, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only report holders read the item at this position, so other holders from the base class
        // never index the list here.
        if (holder instanceof ReportViewHolder) {
            Report item = items.get(position);
            ((ReportViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getFooterViewType() {
        // Footer and normal rows use ids 1 and 0; the two must differ so the base class can tell
        // them apart.
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCourseName;
        private TextView tvSubject;
        private TextView tvTeacher;
        private TextView tvTime;

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCourseName = itemView.findViewById(R.id.tv_course_name);
            tvSubject = itemView.findViewById(R.id.tv_subject);
            tvTeacher = itemView.findViewById(R.id.tv_teacher);
            tvTime = itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(clickListener);
        }

        private void onItemClick(View v) {
            Object tag = v.getTag();
            // The report comes from the view tag set in bind, so a recycled row opens whatever it
            // was last bound to; with any other context, the click is ignored after the event is
            // logged.
            if (tag instanceof Report) {
                Analytics.trackEvent("report_click");
                Report model = (Report) tag;
                if (context instanceof StudyReportActivity) {
                    ((StudyReportActivity) context).openReport(model);
                }
            }
        }

        public void bind(Report item) {
            if (item == null) {
                return;
            }
            itemView.setTag(item);
            // Example: lesson number 3 named Fractions gives the kk_course_num text followed by
            // 3-Fractions.
            tvCourseName.setText(ToastUtils.getString(R.string.kk_course_num) + item.lessonOrderNum + "-" + item.lessonName);
            tvSubject.setText(ToastUtils.getFormattedString(R.string.kk_subject_name_with, new Object[]{item.subjectName}));
            tvTeacher.setText(ToastUtils.getFormattedString(R.string.kk_teacher_name, new Object[]{item.teacherName}));
            tvTime.setText(ToastUtils.getFormattedString(R.string.kk_lesson_time, new Object[]{ToastUtils.formatTimeRange(item.lessonStartTime, item.lessonEndTime)}));
        }

        private View.OnClickListener clickListener = v -> onItemClick(v);
    }

}
