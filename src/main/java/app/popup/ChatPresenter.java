package app.popup;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import callback.BooleanCallback;
import dialog.BaseDialog;
import dialog.DialogHost;
import res.R;
import util.UiUtils;

/**
 * The answer card of a choice question the page publishes: one button per option (A, B, …),
 * one choice or several (multiple choice), and "submit", which hands the chosen letters (e.g.
 * "A,C") to the callback. Attached to the chat list, it takes the list's place while shown.
 */
public class ChatPresenter extends BaseDialog {
    private static final int QT_MULTIPLE = 2;
    private static final int QT_MULTIPLE_CUSTOM = 37;

    private BooleanCallback<String> callback;
    private LinearLayout optionArea;
    private TextView submitView;
    private final List<TextView> options = new ArrayList<>();
    private boolean multiple;
    private boolean active;
    private RecyclerView attachedList;

    public ChatPresenter(DialogHost host, Activity activity) {
        super(host, activity);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_card;
    }

    @Override
    protected void initView() {
        optionArea = findView(R.id.linear_area);
        submitView = findView(R.id.tv_commit);
        submitView.setOnClickListener(v -> submit());
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isCancelOnTouchOutside() {
        return false;
    }

    public void setCallback(BooleanCallback<String> callback) {
        this.callback = callback;
    }

    /**
     * The question: its status, how many options it has, the page's answer list and its type
     * (qt; 2 and 37 allow several choices).
     */
    public void setQuestion(int openStatus, int optionNum, List<Integer> answers, int qt) {
        multiple = qt == QT_MULTIPLE || qt == QT_MULTIPLE_CUSTOM;
        optionArea.removeAllViews();
        options.clear();
        for (int i = 0; i < optionNum; i++) {
            TextView option = new TextView(context);
            option.setText(String.valueOf((char) ('A' + i)));
            option.setGravity(Gravity.CENTER);
            option.setTextSize(16);
            option.setBackgroundResource(R.drawable.op_eff3f6_2_solid);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp(40), UiUtils.dp(40));
            params.leftMargin = UiUtils.dp(8);
            option.setOnClickListener(v -> choose((TextView) v));
            optionArea.addView(option, params);
            options.add(option);
        }
        submitView.setEnabled(false);
    }

    private void choose(TextView option) {
        if (!multiple) {
            for (TextView other : options) {
                if (other != option) {
                    other.setSelected(false);
                }
            }
        }
        option.setSelected(!option.isSelected());
        submitView.setEnabled(!getAnswer().isEmpty());
    }

    /**
     * The chosen letters in option order, joined by ",".
     */
    private String getAnswer() {
        StringBuilder answer = new StringBuilder();
        for (TextView option : options) {
            if (option.isSelected()) {
                if (answer.length() > 0) {
                    answer.append(',');
                }
                answer.append(option.getText());
            }
        }
        return answer.toString();
    }

    private void submit() {
        String answer = getAnswer();
        if (answer.isEmpty()) {
            return;
        }
        if (callback != null) {
            callback.invoke(answer);
        }
        dismiss();
    }

    /**
     * Shows the card for the question type at the gravity.
     */
    public void show(int qt, int gravity) {
        active = true;
        if (attachedList != null) {
            attachedList.setVisibility(View.GONE);
        }
        show(gravity);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The chat list the card stands in for while it is shown.
     */
    public void attach(RecyclerView list) {
        attachedList = list;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        active = false;
        if (attachedList != null) {
            attachedList.setVisibility(View.VISIBLE);
        }
    }
}
