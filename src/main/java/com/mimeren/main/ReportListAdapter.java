/*
 * Turns a list of Report items into RecyclerView rows showing the lesson name, time range with
 * teacher, an audition marker, an optional day label and a subject icon. updateDateFlags walks the
 * items in order and sets isShowDate, which bind reads later. Both use the same "MM-dd" formatter,
 * so the flag and the shown label agree. View creation and binding go to the base class first, and
 * only what it leaves is handled here. Tapping a row reads the Report stored in the view tag and
 * passes it to StudyReportActivity when that is the adapter's context.
 */
package com.mimeren.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.bean.Report;
import com.mimeren.Analytics;
import com.mimeren.R;

import app.prefs.ImageLoader;
import adapter.BaseListAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Adapter for study report rows. There are no header rows, so adapter positions index the items;
 * the base class adds the loading footer.
 */
public class ReportListAdapter extends BaseListAdapter<Report> {

    /**
     * The key has no year, so two reports on the same month and day of different years compare
     * equal in updateDateFlags.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.US);

    public ReportListAdapter(Context context) {
        super(context);
    }

    // Only the first report of each day shows its date
    @Override
    public void updateDateFlags() {
        // Starting from null makes the first item always show its date. Only neighbours are
        // compared, so the result depends on list order. For example, items dated 03-05, 03-05,
        // 03-06, 03-05 get true, false, true, true.
        String tempDate = null;
        for (Report item : items) {
            String date = dateFormat.format(item.lessonStartTime);
            if (TextUtils.equals(tempDate, date)) {
                item.isShowDate = false;
            } else {
                item.isShowDate = true;
                tempDate = date;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null holder from the base class, such as the loading footer, is returned
        // unchanged; otherwise a report row is inflated.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null)
            return holder;
        View view = inflater.inflate(R.layout.kk_teacher_report_item, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only report rows read from items, and the adapter position is used directly as the list
        // index.
        super.onBindViewHolder(holder, position);
        if (holder instanceof ReportViewHolder) {
            Report report = items.get(position);
            ((ReportViewHolder) holder).bind(report);
        }
    }

    @Override
    public int getFooterViewType() {
        // View type ids given to the base class: 1 marks the footer and 0 marks a report row.
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDate;
        private TextView tvTime;
        private ImageView ivCategory;
        private View tvAudition;

        /**
         * One listener per holder is reused across rebinds; the report is read from the view tag
         * at click time rather than captured here.
         */
        private View.OnClickListener clickListener = v -> onItemClick(v);

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time_teacher);
            ivCategory = (ImageView) itemView.findViewById(R.id.im_category);
            tvAudition = itemView.findViewById(R.id.tv_audition);

            itemView.setOnClickListener(clickListener);
        }

        private void onItemClick(View v) {
            Object object = v.getTag();
            if (object instanceof Report) {
                Analytics.trackEvent("report_click");
                Report report = (Report) object;
                // The click is tracked in every case, but a report opens only when the adapter was
                // built with a StudyReportActivity.
                if (context instanceof StudyReportActivity) {
                    ((StudyReportActivity) context).openReport(report);
                }
            }
        }

        public void bind(Report report) {
            if (report == null)
                return;
            // Stored so onItemClick can get the row's report back from the clicked view.
            itemView.setTag(report);

            tvName.setText(report.lessonName);
            tvTime.setText(ToastUtils.formatTimeRange(report.lessonStartTime, report.lessonEndTime) + " \u00b7 " + report.teacherName);

            // Both branches set visibility because holders are recycled; without the else, a row
            // would keep the previous row's marker.
            if (report.isAudition) {
                tvAudition.setVisibility(View.VISIBLE);
            } else {
                tvAudition.setVisibility(View.GONE);
            }

            // The date label follows the flag computed by updateDateFlags, so items must be
            // flagged before they are bound.
            if (report.isShowDate) {
                tvDate.setText(dateFormat.format(report.lessonStartTime));
                tvDate.setVisibility(View.VISIBLE);
            } else {
                tvDate.setVisibility(View.GONE);
            }

            // The icon is loaded into an 18dp square, converted to pixels.
            ImageLoader.loadGif(context, report.subjectIconUrl, ToastUtils.dpToPx(18.0F), ToastUtils.dpToPx(18.0F), ivCategory);
        }
    }
}
