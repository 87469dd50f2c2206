/*
 * Fills answer-card cells, one per question card, with the kk_answer_item layout. Each cell shows
 * a number from its position, and its background and status icon come from the card's status.
 */
package app.report;

import android.content.Context;

import com.kk.common.ReportDetail;
import com.kk.common.ToastUtils;
import com.mimeren.R;

import adapter.ItemViewAdapter;
import adapter.ViewHolder;

public class AnswerCardAdapter extends ItemViewAdapter<ReportDetail.QuestionCard> {
    public AnswerCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_answer_item;
    }

    @Override
    protected void bindItem(ViewHolder holder, ReportDetail.QuestionCard data, int position) {
        // Numbers are one-based, so position 0 shows 1.
        holder.setText(R.id.tv_answer, ToastUtils.getFormattedString(R.string.kk_answer_number, (position + 1)));
        // Status 1, 2 and 3 pick the right, wrong and empty background and icon. Any other value
        // sets neither, so the cell keeps whatever it showed before.
        switch (data.status) {
            case 1:
                holder.setBackgroundRes(R.id.content,R.drawable.kk_2fabff_14_solid);
                holder.setImageRes(R.id.im_status,R.drawable.kk_answer_right);
                break;
            case 2:
                holder.setBackgroundRes(R.id.content,R.drawable.kk_ff4d79_14_solid);
                holder.setImageRes(R.id.im_status,R.drawable.kk_answer_wrong);
                break;
            case 3:
                holder.setBackgroundRes(R.id.content,R.drawable.kk_36cbcb_14_solid);
                holder.setImageRes(R.id.im_status,R.drawable.kk_answer_empty);
                break;
        }
    }
}
