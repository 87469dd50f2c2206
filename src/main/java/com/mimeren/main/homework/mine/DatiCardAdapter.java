/*
 * Shows a list of DatiCard rows in a RecyclerView, each with a status label, a score line and
 * buttons whose visibility depends on the card status. Each bind wires the detail, delete and
 * commit buttons to the card bound at that moment. Detail and commit open H5Activity pages built
 * from ServerConfig URL templates. Delete only confirms and then hands the card to the
 * OnDatiDeleteListener. Rows leave the list only through removeCard; the delete button never
 * touches items itself.
 */
package com.mimeren.main.homework.mine;

import android.content.Context;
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

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.bean.DatiCard;
import com.kk.common.bean.DatiDetailDialogInfo;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.http.ServerConfig;
import com.mimeren.R;
import com.mimeren.main.H5Activity;

import app.prefs.ImageLoader;
import app.ui.DateUtils;
import app.ui.ResUtils;
import adapter.BaseListAdapter;

import java.util.List;

public class DatiCardAdapter extends BaseListAdapter<DatiCard> {

    /**
     * Receives the card the user confirmed for deletion; it may stay null, in which case
     * confirming a delete does nothing.
     */
    private OnDatiDeleteListener listener;

    public DatiCardAdapter(Context context) {
        super(context);
    }

    public void setListener(OnDatiDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Bounds-checked lookup: any position outside 0 to items.size()-1 yields null instead of
     * throwing.
     */
    @Nullable
    private DatiCard getCard(int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter is asked first; a non-null holder means it handles this view type
        // itself, and only otherwise is the answer-card row layout inflated.
        RecyclerView.ViewHolder headerHolder = super.onCreateViewHolder(parent, viewType);
        if (headerHolder != null) {
            return headerHolder;
        }
        View view = this.inflater.inflate(R.layout.kk_my_dati_work_item, parent, false);
        return new DatiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs for every holder; only DatiViewHolder rows get card data here, and
        // other holder types are left to the base class.
        super.onBindViewHolder(holder, position);
        if (holder instanceof DatiViewHolder) {
            ((DatiViewHolder) holder).bind(getCard(position));
        }
    }

    /**
     * Finds the row's views once per inflated row and refills them on each bind. Holders are
     * recycled, so every view whose state varies by card is reset on each call.
     */
    class DatiViewHolder extends RecyclerView.ViewHolder {

        public View contentView;
        public TextView statusView;
        public TextView typeView;
        private ImageView iconView;
        public TextView titleView;
        public TextView timeView;
        public TextView resultView;
        public TextView deleteView;
        public TextView commitView;
        public TextView detailView;
        private TextView infoView;
        public TextView cancelView;

        public DatiViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            statusView = itemView.findViewById(R.id.status);
            typeView = itemView.findViewById(R.id.work_type);
            iconView = itemView.findViewById(R.id.work_icon);
            titleView = itemView.findViewById(R.id.work_title);
            timeView = itemView.findViewById(R.id.start_end_time);
            resultView = itemView.findViewById(R.id.answer_res);
            deleteView = itemView.findViewById(R.id.work_delete);
            commitView = itemView.findViewById(R.id.work_commit);
            detailView = itemView.findViewById(R.id.work_detail);
            infoView = itemView.findViewById(R.id.subject_info);
            cancelView = itemView.findViewById(R.id.cancel_by);
        }

        public void bind(DatiCard works) {
            AppLog.verbose("apply", works.toString());
            ImageLoader.loadPosterSized(context, works.getSubjectIconUrl(), ToastUtils.dpToPx(18f), ToastUtils.dpToPx(18f), iconView);

            // The type label comes from a resource name built from the type, e.g. type 3 looks up
            // kk_my_homework_dati_type_3 and falls back to the default text when no such string
            // exists; negative types go straight to the default.
            if (works.getQuestionType() >= 0) {
                typeView.setText(ResUtils.getStringOrDefaultText("kk_my_homework_dati_type_" + works.getQuestionType(), ResUtils.getString(R.string.kk_my_homework_dati_type_def)));
            } else {
                typeView.setText(R.string.kk_my_homework_dati_type_def);
            }
            titleView.setText(works.getQuestionTitle());
            // The info line fills one string resource with the total score passed through
            // formatScore, the question count and the answer time.
            infoView.setText(ResUtils.getFormattedString(R.string.kk_my_homework_dati_info, ToastUtils.formatScore(String.valueOf(works.getScoreSum())), String.valueOf(works.getQuestionNum()), String.valueOf(works.getAnswerTime())));
            // Reset first because a recycled holder may still show the previous card's
            // explanation; only statuses 2 and 3 can turn it back on.
            cancelView.setVisibility(View.GONE);
            // Status decides which buttons show: 0 shows only commit; 1 shows delete and detail; 2
            // and 3 show delete, with detail only for 3; any other value clears the label and
            // hides all three.
            switch (works.getQuestionStatus()) {
                case 0:
                    statusView.setText(R.string.kk_my_homework_dati_status_0);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    deleteView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    commitView.setVisibility(View.VISIBLE);
                    commitView.setText(R.string.kk_my_homework_dati_comit);
                    break;
                case 1:
                    statusView.setText(R.string.kk_my_homework_dati_status_1);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_00CD30));
                    deleteView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.VISIBLE);
                    commitView.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                    statusView.setText(R.string.kk_my_homework_dati_status_2);
                    statusView.setTextColor(context.getResources().getColor(R.color.kk_FF1919));
                    deleteView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(works.getQuestionStatus() == 3 ? View.VISIBLE : View.GONE);
                    commitView.setVisibility(View.GONE);
                    // The cancellation explanation appears only when the card carries non-empty
                    // text.
                    if (!TextUtils.isEmpty(works.getQuestionStatusExplain())) {
                        cancelView.setVisibility(View.VISIBLE);
                        cancelView.setText(works.getQuestionStatusExplain());
                    }
                    break;
                default:
                    statusView.setText("");
                    deleteView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    commitView.setVisibility(View.GONE);
                    break;
            }
            // Listeners are replaced on every bind, so the lambdas capture the card now in this
            // row and not one bound earlier to the recycled holder.
            detailView.setOnClickListener(v -> onDetailClick(works, v));
            deleteView.setOnClickListener(v -> onDeleteClick(works, v));
            commitView.setOnClickListener(v -> onCommitClick(works, v));

            // Type 7 shows the start as date plus minute and the end as hour and minute in one
            // template; all other types use the shared homework commit-time format.
            if (works.getQuestionType() == 7) {
                timeView.setText(context.getString(R.string.kk_my_homework_dati_time, DateUtils.formatDateMinute(works.getStartTime()), DateUtils.formatHourMinute(works.getEndTime())));
            } else {
                timeView.setText(DateUtils.formatHomeworkCommitTime(works.getStartTime(), works.getEndTime()));
            }
            // A negative score shows the no-result text. Otherwise the formatted score goes into
            // the result template, and everything from character index 3 to the end is colored, so
            // the first three characters keep the default color.
            if (works.getScore() >= 0) {
                String score = ToastUtils.formatScore(String.valueOf(works.getScore()));
                String allText = context.getString(R.string.kk_my_homework_dati_res, score);
                final SpannableString style = new SpannableString(allText);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#fa541c")), 3, allText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultView.setText(style);
            } else {
                resultView.setText(R.string.kk_my_homework_dati_res_none);
            }
        }

        private void onDetailClick(DatiCard works, View v) {
            // Fills the detail URL template with question id string, user id, sign and user type,
            // in that order, and passes 21 as the request code.
            H5Activity.startForResult(context, String.format(ServerConfig.ApiUrl.DATI_DETAIL.getUrl(), works.getQuestionIdStr(), works.getUserId(), works.getSign(), works.getUserType()), 21);
        }

        private void onDeleteClick(DatiCard works, View v) {
            // Asks for confirmation first; only the dialog's delete button reaches confirmDelete,
            // and cancel closes with no callback.
            ToastUtils.showDialog(context, context.getString(R.string.kk_my_homework_dati_delete_tips), null,
                    ToastUtils.getStringRes(R.string.kk_my_homework_delete), view -> {
                        confirmDelete(works, view);
                    }, ToastUtils.getStringRes(R.string.kk_cancel), null, true, true);
        }

        private void confirmDelete(DatiCard works, View v) {
            if (listener != null) {
                listener.onCardDelete(works);
            }
        }

        private void onCommitClick(DatiCard works, View v) {
            // Unpacks the card fields into the static commitAnswer, which needs no adapter
            // instance.
            commitAnswer(context, works.isFirst(), works.getQuestionIdStr(), works.getUserId(), works.getUserType(), works.getSign());
        }

    }

    /**
     * Opens the answer page from the DATI_COMMIT template, filled with question id, user id, user
     * type, sign and the session's person name, always with request code 20. A later attempt
     * (isFirst false) opens it at once. A first attempt fetches the question details and shows a
     * dialog with total score, question count and answer time, opening the page only when the user
     * confirms. If that fetch fails, the page opens directly without the dialog.
     */
    public static void commitAnswer(Context context, boolean isFirst, String questionIdStr, int userId, int userType, String sign) {
        if (!isFirst) {
            H5Activity.startForResultDirectBack(context, String.format(ServerConfig.ApiUrl.DATI_COMMIT.getUrl(), questionIdStr, userId, userType, sign, UserSession.getInstance().getPersonName()), 20, true);
            return;
        }
        ApiClient.init().getDatiDetail(questionIdStr, userId, userType, sign, new RequestCallback<DatiDetailDialogInfo>() {

            @Override
            public void onSuccess(@NonNull DatiDetailDialogInfo info) {
                String dialogMessage = ToastUtils.formatString(R.string.kk_my_dati_dialog_msg,
                        ToastUtils.formatScore(String.valueOf(info.getScoreSum())), info.getQuestionNum(), info.getAnswerTime());
                ToastUtils.showDialog(context, ToastUtils.getStringRes(R.string.kk_my_dati_dialog_title), dialogMessage,
                        ToastUtils.getStringRes(R.string.kk_my_dati_dialog_go), v -> {
                            commitFromDialog(context, questionIdStr, userId, userType, sign, v);
                        }, ToastUtils.getStringRes(R.string.kk_my_dati_dialog_cancel), null, true, true);
            }

            private void commitFromDialog(Context context, String questionIdStr, int userId, int userType, String sign, View v) {
                H5Activity.startForResultDirectBack(context, String.format(ServerConfig.ApiUrl.DATI_COMMIT.getUrl(), questionIdStr, userId, userType, sign, UserSession.getInstance().getPersonName()), 20, true);
            }

            @Override
            public void onError(String responseCode, String errorMsg) {
                H5Activity.startForResultDirectBack(context, String.format(ServerConfig.ApiUrl.DATI_COMMIT.getUrl(), questionIdStr, userId, userType, sign, UserSession.getInstance().getPersonName()), 20, true);
            }
        });
    }

    /**
     * Removes the first item equal to the card and ignores a card not in the list. Rows after it
     * are then notified so their bound positions stay right, e.g. removing index 2 of 5 items
     * notifies a removal at 2 and a range change starting at 2.
     */
    public void removeCard(DatiCard card) {
        int pos = items.indexOf(card);
        if (pos >= 0) {
            items.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, getItemCount());
        }
    }

    public interface OnDatiDeleteListener {
        void onCardDelete(DatiCard card);
    }

    /**
     * Joins the strings with commas and no spaces, e.g. ["a", "b", "c"] gives "a,b,c"; an empty
     * list gives an empty string.
     */
    public static String joinIds(List<String> codes) {
        StringBuilder builder = new StringBuilder();
        for (String item : codes) {
            if (builder.length() == 0) {
                builder.append(item);
            } else {
                builder.append("," + item);
            }
        }
        return builder.toString();
    }

    /**
     * Footer rows report view type 1 and card rows type 0 to the base adapter.
     */
    @Override
    public int getFooterViewType() {
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }
}
