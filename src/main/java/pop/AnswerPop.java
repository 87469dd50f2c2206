package pop;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import base.BasePopup;
import callback.BooleanCallback;
import res.R;
import util.UiUtils;

/**
 * The result of a choice question as the page publishes it: the right answer, the user's own
 * answer and whether it was right, with how many answered and how long it took. Closing it tells
 * the callback whether the user was right.
 */
public class AnswerPop extends BasePopup {
    private TextView titleView;
    private TextView answerView;
    private TextView mineView;
    private BooleanCallback<Boolean> callback;
    private boolean right;

    public AnswerPop(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_result;
    }

    @Override
    protected void initView() {
        titleView = findView(R.id.tv_title);
        answerView = findView(R.id.tv_text);
        mineView = findView(R.id.tv_time);
        findView(R.id.im_close).setOnClickListener(v -> dismiss());
    }

    @Override
    public int getWidth() {
        return UiUtils.dp(280);
    }

    /**
     * @param total      how many answered
     * @param answer     the right options (0 = A), or null
     * @param position   the page's position of the result
     * @param mine       the user's options, or null when the user didn't answer
     * @param duration   how long the question ran (ms)
     * @param qt         the question type
     */
    public void show(int total, List<Integer> answer, int position, List<Integer> mine, long duration, int qt,
                     BooleanCallback<Boolean> callback) {
        this.callback = callback;
        right = answer != null && answer.equals(mine);
        titleView.setText(mine == null || mine.isEmpty() ? R.string.op_answer_none
                : right ? R.string.op_answer_right : R.string.op_answer_wrong);
        answerView.setText(UiUtils.formatString(R.string.op_answer_correct, letters(answer), total));
        mineView.setText(UiUtils.formatString(R.string.op_answer_mine, letters(mine), duration / 1000));
    }

    static String letters(List<Integer> options) {
        StringBuilder text = new StringBuilder();
        if (options != null) {
            for (Integer option : options) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append((char) ('A' + option));
            }
        }
        return text.length() == 0 ? "-" : text.toString();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (callback != null) {
            callback.invoke(right);
        }
    }
}
