/*
 * Binds the user's homework entries to recycler rows and turns row clicks into navigation or
 * delete requests. onCreateViewHolder first lets BaseListAdapter build a holder and otherwise
 * inflates a homework row. onBindViewHolder passes the item at the position to
 * HomeworkViewHolder.bind, which fills in the text, icon, mark result and status buttons, then
 * attaches click handlers that capture that item. Deletion takes two steps: the row's confirm
 * dialog calls OnDeleteListener, and the owner calls removeItem once the server agrees. The items
 * list is state inherited from BaseListAdapter.
 */
package com.mimeren.main.homework.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.ImageLoader;
import app.ui.DateUtils;
import app.ui.ResUtils;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.Homework;
import com.kk.common.bean.HomeworkDetailBean;
import com.mimeren.R;
import adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListAdapter extends BaseListAdapter<Homework.ListBean> {

    /**
     * Set by the owning page. While it is null, confirming the delete dialog does nothing.
     */
    private OnDeleteListener deleteListener;

    public HomeworkListAdapter(Context context) {
        super(context);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Bounds-checked lookup into the inherited items list: an index below 0, or at or past its
     * size, yields null instead of throwing.
     */
    private @Nullable Homework.ListBean getItem(int idx) {
        return idx < 0 || idx >= items.size() ? null : items.get(idx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders the base builds itself are returned as they are. A homework row is inflated only
        // when the base returns null, so any view type the base declines becomes a
        // HomeworkViewHolder.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (null != viewHolder) return viewHolder;
        android.view.View v = this.inflater.inflate(R.layout.kk_my_homework_work_item, parent, false);
        return new HomeworkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs for every holder. Only homework rows get item binding, so other
        // holders are left to BaseListAdapter.
        super.onBindViewHolder(holder, position);
        if (holder instanceof HomeworkViewHolder) {
            ((HomeworkViewHolder) holder).bind(getItem(position));
        }
    }

    /**
     * Its views are found once per inflated row, and RecyclerView reuses the holder for other
     * positions. bind must therefore set every view state that can differ between items.
     */
    class HomeworkViewHolder extends RecyclerView.ViewHolder {
        public TextView statusView;
        public TextView titleView;
        public TextView timeView;
        public TextView typeView;
        public TextView answerView;
        public TextView deleteView;
        public TextView fileView;
        public TextView commitView;
        public TextView cancelByView;
        public View contentView;

        private ImageView iconView;

        public HomeworkViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            statusView = (TextView) itemView.findViewById(R.id.status);
            titleView = (TextView) itemView.findViewById(R.id.work_title);
            iconView = (ImageView) itemView.findViewById(R.id.work_icon);
            typeView = (TextView) itemView.findViewById(R.id.work_type);
            timeView = (TextView) itemView.findViewById(R.id.start_end_time);
            answerView = (TextView) itemView.findViewById(R.id.answer_res);
            deleteView = (TextView) itemView.findViewById(R.id.work_delete);
            fileView = (TextView) itemView.findViewById(R.id.work_file);
            commitView = (TextView) itemView.findViewById(R.id.work_commit);
            cancelByView = (TextView) itemView.findViewById(R.id.cancel_by);
        }

        public void bind(final Homework.ListBean item) {
            AppLog.verbose("apply", item.toString());
            // The type label is looked up by a resource name built from the assignment type; for
            // example, type 2 reads the string named kk_my_homework_type2.
            typeView.setText(ResUtils.getStringByName("kk_my_homework_type" + item.getSchoolAssignmentType()));
            titleView.setText(item.getSchoolAssignmentName());
            // The subject icon is requested at 18dp in both dimensions, converted to device
            // pixels.
            ImageLoader.loadPosterSized(context, item.getSubjectIconUrl()
                    , ToastUtils.dp2px(18.0F)
                    , ToastUtils.dp2px(18.0F)
                    , iconView);
            timeView.setText(DateUtils.formatHomeworkCommitTime(item.getStartTime(), item.getEndTime()));

            String studentAnswerStatus = "";
            // A null or 0 mark type shows a result status. The status code picks a string by name
            // (status 1 reads kk_my_homework_answer_res_1), which is wrapped in the answer format,
            // and an extra suffix is added when the marker tag is 1.
            if (item.getMarkType() == null || item.getMarkType() == 0) {
                int res = item.getMyAnswer().getMarkerResultStatus();
                studentAnswerStatus = context.getString(R.string.kk_my_homework_answer_str, ResUtils.getStringByName("kk_my_homework_answer_res_" + res));
                if (item.getMyAnswer() != null && item.getMyAnswer().getMarkerResultTag() == 1) {
                    studentAnswerStatus += ResUtils.getString(R.string.kk_my_homework_answer_xueba_dot);
                }

                SpannableString answerRes = new SpannableString(studentAnswerStatus);
                // Status 0 keeps the default text colour. Any other status colours the text from
                // offset 6 to the end.
                if (res != 0) {
                    answerRes.setSpan(new ForegroundColorSpan(Color.parseColor("#fa541c")), 6, studentAnswerStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                answerView.setText(answerRes);
            } else if (item.getMarkType() == 1) {
                if (!TextUtils.isEmpty(item.getMyAnswer().getScoreStr()) && !"null".equals(item.getMyAnswer().getScoreStr())) {
                    studentAnswerStatus = context.getString(R.string.kk_my_homework_answer_str, item.getMyAnswer().getScoreStr() + ResUtils.getString(R.string.kk_t_homework_score_fen));
                    if (item.getMyAnswer() != null && item.getMyAnswer().getMarkerResultTag() == 1) {
                        studentAnswerStatus += ResUtils.getString(R.string.kk_my_homework_answer_xueba_dot);
                    }
                } else {
                    studentAnswerStatus = context.getString(R.string.kk_my_homework_answer_str, "-");
                }
                SpannableString answerRes = new SpannableString(studentAnswerStatus);
                if (!TextUtils.isEmpty(item.getMyAnswer().getScoreStr()) && !"null".equals(item.getMyAnswer().getScoreStr())) {
                    answerRes.setSpan(new ForegroundColorSpan(Color.parseColor("#fa541c")), 6, studentAnswerStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                answerView.setText(answerRes);
            }

            // Reset on every bind, because only the closed status can show it and a recycled row
            // may still carry it.
            cancelByView.setVisibility(View.GONE);
            // Statuses 0 and 1 hide delete and offer the commit button; 2 and 3 show delete and
            // hide commit. A status outside 0 to 3 changes none of the status, delete, file or
            // commit views.
            switch (item.getMyAssignmentStatus()) {
                case 0:
                    statusView.setText(R.string.kk_my_homework_to_commit);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    deleteView.setVisibility(View.GONE);
                    fileView.setVisibility(View.VISIBLE);
                    commitView.setVisibility(View.VISIBLE);
                    // The label switches to the late-commit text when the item allows delay.
                    commitView.setText(item.isAllowDelay() ? R.string.kk_my_homework_delay_commit : R.string.kk_my_homework_comit);
                    break;
                case 1:
                    statusView.setText(R.string.kk_my_homework_to_read);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    deleteView.setVisibility(View.GONE);
                    fileView.setVisibility(View.VISIBLE);

                    // Resubmission is offered only until the end time: when the current epoch
                    // milliseconds exceed getEndTime(), the button is hidden.
                    int visi = System.currentTimeMillis() > item.getEndTime() ? View.GONE : View.VISIBLE;
                    commitView.setText(R.string.kk_my_homework_recomit);
                    commitView.setVisibility(visi);
                    break;
                case 2:
                    statusView.setText(R.string.kk_my_homework_completed);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_00CD30));
                    deleteView.setVisibility(View.VISIBLE);
                    fileView.setVisibility(View.VISIBLE);
                    commitView.setVisibility(View.GONE);
                    break;
                case 3:
                    statusView.setText(R.string.kk_my_homework_closed);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF1919));
                    deleteView.setVisibility(View.VISIBLE);
                    fileView.setVisibility(View.VISIBLE);
                    commitView.setVisibility(View.GONE);

                    // The explanation line appears only for closed items that carry a non-empty
                    // explanation.
                    if (!TextUtils.isEmpty(item.getQuestionStatusExplain())) {
                        cancelByView.setVisibility(View.VISIBLE);
                        cancelByView.setText(item.getQuestionStatusExplain());
                    }
                    break;
            }

            // Listeners are replaced on each bind, so a recycled row acts on its current item and
            // not the one it showed before.
            contentView.setOnClickListener(v -> onDetailClick(item, v));
            fileView.setOnClickListener(v -> onFileClick(item, v));
            deleteView.setOnClickListener(v -> onDeleteClick(item, v));
            commitView.setOnClickListener(v -> onCommitClick(item, v));
        }

        private void onCommitClick(Homework.ListBean item, View v) {
            // The answer resources are copied into a new list before they are handed to the commit
            // screen.
            ArrayList answerList = new ArrayList<>(item.getMyAnswer().getStudentAnswerResourceVOs());
            // The type and time passed on are the texts bind put on this row, and the teacher
            // names are comma-joined. The result returns under REQUEST_CODE_COMMIT.
            MyHomeworkCommitActivity.start(context, typeView.getText(), timeView.getText(), joinNames(item.getMarkerTeacherNames()), item.getMyAnswer().getSchoolAssignmentId(), answerList, HomeworkListPage.REQUEST_CODE_COMMIT);
        }

        private void onDeleteClick(Homework.ListBean item, View v) {
            // Nothing is removed here. Only the confirm button's callback reaches confirmDelete;
            // cancel has no action.
            ToastUtils.showDialog(context
                    , context.getString(R.string.kk_my_homework_delete_tips)
                    , null
                    , ToastUtils.getString(R.string.kk_my_homework_delete)
                    , view -> confirmDelete(item, view)
                    , ToastUtils.getString(R.string.kk_cancel)
                    , null
                    , true
                    , true);
        }

        private void onFileClick(Homework.ListBean item, View v) {
            ArrayList<CourseResourceBean> result = new ArrayList<>();
            // Course resources come first and are reused, with the assignment name set on them in
            // place. Answer resources follow, wrapped in new CourseResourceBean objects that carry
            // the item's unlock flag and unlock time.
            for (CourseResourceBean bean : item.getCourseResourceVO()) {
                bean.setLessonName(item.getSchoolAssignmentName());
                result.add(bean);
            }
            for (HomeworkDetailBean.AnswerResourceVOsBean bean : item.getAnswerResourceVOs()) {
                CourseResourceBean b = new CourseResourceBean(bean, item.isAnswerUnlock(), item.getResourceUnlockTime());
                b.setLessonName(item.getSchoolAssignmentName());
                result.add(b);
            }
            MyCourseFileActivity.start(context, result);
        }

        private void onDetailClick(Homework.ListBean item, View v) {
            Intent intent = new Intent(context, HomeworkDetailActivity.class);
            // The detail screen is keyed by the schoolAssignmentId from the item's answer. The
            // cast requires the adapter's context to be an Activity, and the result returns under
            // REQUEST_CODE_DETAIL.
            intent.putExtra("assignmentId", item.getMyAnswer().getSchoolAssignmentId());
            ((Activity) HomeworkListAdapter.this.context).startActivityForResult(intent, HomeworkListPage.REQUEST_CODE_DETAIL);
        }

        /**
         * Only forwards to the listener. The row stays until the owner calls removeItem.
         */
        private void confirmDelete(Homework.ListBean item, View v) {
            if (deleteListener != null) {
                deleteListener.onDelete(item);
            }
        }

    }

    public void removeItem(Homework.ListBean item) {
        // indexOf matches by equals, so an item not in the list leaves everything unchanged. After
        // a removal, rows from idx onward are marked changed so they rebind.
        int idx = items.indexOf(item);
        if (idx >= 0) {
            items.remove(idx);
            notifyItemRemoved(idx);
            notifyItemRangeChanged(idx, getItemCount());
        }
    }

    /**
     * Joins with commas and no spaces: [A, B, C] gives "A,B,C", a single name gives itself, and an
     * empty list gives an empty string.
     */
    public static String joinNames(List<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() == 0) {
                sb.append(name);
            } else {
                sb.append("," + name);
            }
        }
        return sb.toString();
    }

    /**
     * View type ids reported to BaseListAdapter: 1 for the footer here and 0 for normal homework
     * rows below.
     */
    @Override
    public int getFooterViewType() {
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }

    /**
     * Implemented by the list page, which deletes on the server and then calls removeItem.
     */
    public static interface OnDeleteListener {
        void onDelete(Homework.ListBean item);
    }
}
