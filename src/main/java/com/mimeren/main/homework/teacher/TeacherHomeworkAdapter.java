/*
 * Renders a teacher's list of homework assignments in a RecyclerView, one row per
 * Homework.ListBean held in the base adapter's items list. Each row shows type, title, subject
 * icon, submit progress, answer window and three counts, and picks which action buttons appear
 * from the bean's status and the current time. Button taps open a confirm dialog and then call
 * ApiClient to cancel, urge, delay or delete. A successful delete removes the row locally, while a
 * successful cancel is reported to the OnCancelledListener. Tapping the row or a count opens a
 * detail or marking screen through an Intent.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.ImageLoader;
import app.ui.DateUtils;
import app.ui.ResUtils;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.Homework;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import adapter.BaseListAdapter;

/**
 * Rows use view type 0; any other type the base class handles itself, such as its footer.
 */
public class TeacherHomeworkAdapter extends BaseListAdapter<Homework.ListBean> {

    /**
     * Called only after the server accepts a cancel; the adapter does not change its own list
     * then, so the receiver must refresh it.
     */
    public interface OnCancelledListener {
        void onCancelled();
    }

    /**
     * May be null; cancelAssignment checks before calling it.
     */
    private OnCancelledListener listener;

    public TeacherHomeworkAdapter(Context context) {
        super(context);
    }

    public void setListener(OnCancelledListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null rather than throwing for a position outside items, such as the footer's
     * position.
     */
    @Nullable
    private Homework.ListBean getItem(int position) {
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    /**
     * Row type id; must differ from the footer id below so the base can tell the two kinds of
     * holder apart.
     */
    @Override
    public int getNormalType() {
        return 0;
    }

    @Override
    public int getFooterViewType() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base returns a holder only for types it owns; a null result means an ordinary
        // homework row is needed.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) return holder;
        View view = inflater.inflate(R.layout.kk_teacher_homework_work_item, parent, false);
        return new WorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof WorkViewHolder) {
            Homework.ListBean bean = getItem(position);
            ((WorkViewHolder) holder).bind(bean);
        }
    }

    public void removeItem(Homework.ListBean bean){
        // indexOf matches by equals, so a bean no longer in the list, for example after a refresh,
        // gives -1 and nothing changes.
        int pos = items.indexOf(bean);
        if (pos >= 0){
            items.remove(pos);
            notifyItemRemoved(pos);
            // Rows after pos move up by one; rebinding them keeps the positions their holders use
            // current.
            notifyItemRangeChanged(pos, getItemCount());
        }
    }

    private void deleteAssignment(final Homework.ListBean bean) {
        // The row is removed only in onSuccess, so on a failed delete it stays and the server
        // message is shown.
        ApiClient.init().deleteAssignment(bean.getId(), new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object result) {
                removeItem(bean);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    private void cancelAssignment(final Homework.ListBean bean) {
        // The value read here is not used; the request below depends only on the id.
        bean.getSchoolAssignmentStatus();

        ApiClient.init().cancelAssignment(bean.getId(), new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object result) {
                if (listener != null) listener.onCancelled();
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * The view passed in is the row's urge button, disabled once urging has been done.
     */
    private void urgeAssignment(Homework.ListBean bean, final View view){
        bean.getSchoolAssignmentStatus();

        ApiClient.init().urgeAssignment(bean.getId(), new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object result) {
                ToastUtils.showToast(R.string.kk_t_homework_work_cuijiao_suc);
                view.setEnabled(false);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
                // Besides success, this one error code also disables the button; any other error
                // leaves it enabled for a retry.
                if ("50005-assignment-0008".equals(code)){
                    view.setEnabled(false);
                }
            }
        });
    }

    /**
     * Same pattern as urging: success, or error code 50005-assignment-0019, disables the delay
     * button.
     */
    private void delayCommitAssignment(Homework.ListBean bean, final View view) {
        bean.getSchoolAssignmentStatus();

        ApiClient.init().delayAssignment(bean.getId(), new RequestCallback<Object>() {

            @Override
            public void onSuccess(@NonNull Object result) {
                ToastUtils.showToast(R.string.kk_t_homework_work_delaycommit_suc);
                view.setEnabled(false);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
                if ("50005-assignment-0019".equals(code)){
                    view.setEnabled(false);
                }
            }
        });
    }

    /**
     * Holds one row's views; field lookups happen once per holder, while bind runs on every
     * (re)use, so all per-row state must be reset there.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public TextView statusView;
        public TextView titleView;
        private ImageView iconView;
        public TextView typeView;
        public TextView progressView;
        public TextView answerTimeView;
        public TextView status1CountView;
        public TextView status2CountView;
        public TextView status3CountView;
        public TextView cancelView;
        public TextView urgeView;
        public TextView readView;
        public TextView deleteView;
        public TextView delayCommitView;

        public View answerStatus1View;
        public View answerStatus2View;
        public View answerStatus3View;

        public WorkViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            statusView = (TextView) itemView.findViewById(R.id.status);

            titleView = (TextView) itemView.findViewById(R.id.work_title);
            iconView = (ImageView) itemView.findViewById(R.id.work_icon);
            typeView = (TextView) itemView.findViewById(R.id.work_type);
            progressView = (TextView) itemView.findViewById(R.id.progress);
            answerTimeView = (TextView) itemView.findViewById(R.id.answer_time);
            status1CountView = (TextView) itemView.findViewById(R.id.answer_status1_count);
            status2CountView = (TextView) itemView.findViewById(R.id.answer_status2_count);
            status3CountView = (TextView) itemView.findViewById(R.id.answer_status3_count);
            cancelView = (TextView) itemView.findViewById(R.id.work_cancel);
            urgeView = (TextView) itemView.findViewById(R.id.work_cuijiao);
            readView = (TextView) itemView.findViewById(R.id.work_read);
            deleteView = (TextView) itemView.findViewById(R.id.work_del);
            delayCommitView = (TextView) itemView.findViewById(R.id.work_delay_commit);
            answerStatus1View = itemView.findViewById(R.id.answer_status1_view);
            answerStatus2View = itemView.findViewById(R.id.answer_status2_view);
            answerStatus3View = itemView.findViewById(R.id.answer_status3_view);
        }

        /**
         * Sets every view and click listener for a recycled holder; listeners capture this bean,
         * so rebinding replaces any left from a previous row.
         */
        public void bind(final Homework.ListBean bean) {
            AppLog.verbose("apply", bean.toString());
            // Clamps the type to at most 2 before building the resource name, e.g. type 5 becomes
            // 2 and looks up "kk_my_homework_type2"; the clamped value is also written back into
            // the bean.
            bean.setSchoolAssignmentType(Math.min(bean.getSchoolAssignmentType(), 2));
            typeView.setText(ResUtils.getStringByName("kk_my_homework_type" + bean.getSchoolAssignmentType()));
            titleView.setText(bean.getSchoolAssignmentName());
            ImageLoader.loadPosterSized(context, bean.getSubjectIconUrl(), ToastUtils.dpToPx(18.0F), ToastUtils.dpToPx(18.0F), iconView);
            // Progress shows "-" when nothing needs submitting; with 12 of 30 submitted it shows
            // "12/30".
            progressView.setText(context.getString(R.string.kk_t_homework_progress,
                    bean.getNeedSubmitNum() == 0 ? "-" : bean.getAlreadySubmitNum() + "/" + bean.getNeedSubmitNum()));
            answerTimeView.setText(DateUtils.formatCommitTime(ResUtils.getString(R.string.kk_t_homework_answer_time), bean.getStartTime(), bean.getEndTime()));

            // Any status other than 0 to 4 matches no case and leaves label and buttons as set by
            // this holder's previous bind.
            switch (bean.getStatus()) {
                case 0: {
                    statusView.setText(R.string.kk_t_homework_status_unstart);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    // Cancel is offered only while the current time is before the end time.
                    cancelView.setVisibility(System.currentTimeMillis() < bean.getEndTime() ? View.VISIBLE : View.GONE);
                    urgeView.setVisibility(View.GONE);
                    readView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    delayCommitView.setVisibility(View.GONE);
                    break;
                }
                case 1:
                case 2: {
                    statusView.setText(R.string.kk_t_homework_status_doing);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_2FABFF));
                    cancelView.setVisibility(System.currentTimeMillis() < bean.getEndTime() ? View.VISIBLE : View.GONE);
                    urgeView.setVisibility(System.currentTimeMillis() < bean.getEndTime() ? View.VISIBLE : View.GONE);
                    // Re-enables urging because a recycled holder may carry a button disabled by
                    // an earlier urge on another row.
                    urgeView.setEnabled(true);
                    readView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.GONE);
                    // Delay is shown only once the end time has passed, the reverse of cancel and
                    // urge; it is enabled only when isAllowDelay is false.
                    delayCommitView.setVisibility(System.currentTimeMillis() < bean.getEndTime() ? View.GONE : View.VISIBLE);
                    delayCommitView.setEnabled(!bean.isAllowDelay());
                    break;
                }
                case 3: {
                    statusView.setText(R.string.kk_t_homework_status_end);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_00CD30));
                    cancelView.setVisibility(View.GONE);
                    urgeView.setVisibility(View.GONE);
                    readView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    delayCommitView.setVisibility(View.GONE);
                    break;
                }
                case 4: {
                    statusView.setText(R.string.kk_t_homework_status_close);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF1919));
                    cancelView.setVisibility(View.GONE);
                    urgeView.setVisibility(View.GONE);
                    readView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                    delayCommitView.setVisibility(View.GONE);
                    break;
                }
            }

            // Before start, counts of 0 show as "-"; afterwards the number is always shown, even
            // 0.
            boolean notStart = bean.getStatus() == 0;
            status1CountView.setText(String.valueOf(bean.getWaitMarkerNum() > 0 || !notStart ? bean.getWaitMarkerNum() : "-"));
            status2CountView.setText(String.valueOf(bean.getAlreadyMarkerNum() > 0 || !notStart ? bean.getAlreadyMarkerNum() : "-"));
            // Unsubmitted count is need minus already; not started with 30 of 30 gives "-",
            // started gives "0".
            status3CountView.setText(String.valueOf(bean.getNeedSubmitNum() > bean.getAlreadySubmitNum() || !notStart ? bean.getNeedSubmitNum() - bean.getAlreadySubmitNum() : "-"));

            // item 点击事件
            contentView.setOnClickListener(view -> openDetail(bean, view));

            // 撤销事件
            cancelView.setOnClickListener(view -> confirmCancel(bean, view));

            // 催交事件
            urgeView.setOnClickListener(view -> confirmUrge(bean, view));

            // 延交事件
            delayCommitView.setOnClickListener(view -> confirmDelayCommit(bean, view));

            // 查看
            readView.setOnClickListener(view -> onReadClick(bean, view));

            // 删除
            deleteView.setOnClickListener(view -> confirmDelete(bean, view));

            // The three count areas open the marking screen with idx 0, 1 and 2; each click is
            // wrapped by the instrumentation enter/exit calls, exit after the work.
            answerStatus1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    openCorrectWork(0, bean);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            answerStatus2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    openCorrectWork(1, bean);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            answerStatus3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    openCorrectWork(2, bean);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        /**
         * 打开详情
         */
        private void openDetail(Homework.ListBean bean, View view) {
            // Opens the detail screen for this assignment, passing only its id.
            Intent intent = new Intent(context, TeacherHomeworkDetailActivity.class);
            intent.putExtra("id", bean.getId());
            context.startActivity(intent);
        }

        /**
         * 撤销
         */
        private void confirmCancel(Homework.ListBean bean, View view) {
            // Both confirm paths use the shared dialog helper; the request is sent only from the
            // confirm button.
            ToastUtils.showDialog(context, context.getString(R.string.kk_t_homework_cancel_tips),
                    context.getString(R.string.kk_t_homework_cancel_tips_msg),
                    ToastUtils.getString(R.string.kk_sure), confirmView -> doCancel(bean, confirmView),
                    ToastUtils.getString(R.string.kk_cancel), null, true, true);
        }

        private void doCancel(Homework.ListBean bean, View view) {
            cancelAssignment(bean);
        }

        /**
         * 催交
         */
        private void confirmUrge(Homework.ListBean bean, View view) {
            ToastUtils.showDialog(context, context.getString(R.string.kk_t_homework_cuijiao_tips),
                    context.getString(R.string.kk_t_homework_cuijiao_tips_msg),
                    ToastUtils.getString(R.string.kk_sure), confirmView -> doUrge(bean, confirmView),
                    ToastUtils.getString(R.string.kk_cancel), null, true, true);
        }

        private void doUrge(Homework.ListBean bean, View view) {
            // Passes the row's urgeView instead of the dialog's button, so the result disables the
            // button on the list row.
            urgeAssignment(bean, urgeView);
        }

        /**
         * 延交
         */
        private void confirmDelayCommit(Homework.ListBean bean, View view) {
            ToastUtils.showDialog(context, context.getString(R.string.kk_t_homework_delaycommit_tips),
                    context.getString(R.string.kk_t_homework_delaycommit_tips_msg),
                    ToastUtils.getString(R.string.kk_sure), confirmView -> doDelayCommit(bean, confirmView),
                    ToastUtils.getString(R.string.kk_cancel), null, true, true);
        }

        private void doDelayCommit(Homework.ListBean bean, View view) {
            // Uses delayCommitView for the same reason as doUrge.
            delayCommitAssignment(bean, delayCommitView);
        }

        /**
         * 查看
         */
        private void onReadClick(Homework.ListBean bean, View view) {
            // Without a mark type the dialog sets one first; storing its values on the bean makes
            // later taps skip straight to the marking screen.
            if (bean.getMarkType() == null){
                SetMarkTypeDialog dialog = new SetMarkTypeDialog(context, bean.getId());
                dialog.setListener(new SetMarkTypeDialog.MarkTypeListener() {
                    @Override
                    public void onMarkTypeSet(int markType, double score) {
                        bean.setMarkType(markType);
                        bean.setScoreSum(score);
                        openCorrectWork(0, bean);
                    }
                });
                dialog.show();
            }else {
                openCorrectWork(0, bean);
            }
        }

        /**
         * 删除
         */
        private void confirmDelete(Homework.ListBean bean, View view) {
            // The delete dialog has a title but no message text.
            ToastUtils.showDialog(context, context.getString(R.string.kk_t_homework_delete_tips),
                    null,
                    ToastUtils.getString(R.string.kk_sure), confirmView -> doDelete(bean, confirmView),
                    ToastUtils.getString(R.string.kk_cancel), null, true, true);
        }

        private void doDelete(Homework.ListBean bean, View view) {
            deleteAssignment(bean);
        }

        /**
         * 打开批改作业页面
         * @param idx           批改状态：0-未批改、1-已批改、2-未交
         */
        private void openCorrectWork(int idx, Homework.ListBean bean){
            // Opens the marking screen; the idx extra selects which of the three counts was
            // tapped, 0 for the read button.
            Intent intent = new Intent(context, CorrectWorkActivity.class);
            // Cast so the extra is stored as a long whatever type getId returns, letting the
            // receiver read it as a long.
            intent.putExtra("assignmentId", (long)bean.getId());
            intent.putExtra("schoolId", bean.getSchoolId());
            intent.putExtra("endtime", bean.getEndTime());
            intent.putExtra("idx", idx);
            // The raw status and allowDelay are passed so the marking screen can apply its own
            // rules for the assignment's state.
            intent.putExtra("work_status", bean.getStatus());
            intent.putExtra("scoreSum", bean.getScoreSum());
            intent.putExtra("allowDelay", bean.isAllowDelay());
            context.startActivity(intent);
        }
    }
}
