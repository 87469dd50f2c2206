/*
 * Popup that asks the student whether they understood, with two answer buttons and a 30-second
 * countdown. A CountDownTimer started in initView refreshes the countdown text each second and
 * dismisses the popup when it runs out. Either button passes the answer to the callback, shows a
 * success toast and dismisses. onDismiss cancels the timer, so no tick runs after the popup
 * closes, whichever path closed it.
 */
package app.popup;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BasePopup;
import callback.BooleanCallback;
import res.R;
import util.UiUtils;

/**
 * 学生反馈是否听懂的弹窗，倒计时结束后自动关闭
 */
public class KnowPop extends BasePopup {

    private TextView countdownText;
    private View knowButton;
    private View unknowButton;
    private CountDownTimer timer;
    private BooleanCallback<Boolean> callback;

    public KnowPop(Context context) {
        super(context);
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean isCancelOnTouchOutside() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_know_pop;
    }

    public void setCallback(BooleanCallback<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
        countdownText = findView(R.id.tv_countdown);
        knowButton = findView(R.id.real_know);
        unknowButton = findView(R.id.real_unknow);
        knowButton.setOnClickListener(view -> onKnowClick(view));
        unknowButton.setOnClickListener(view -> onUnknowClick(view));

        // 30 s in total with 1 s ticks; onTick receives the remaining milliseconds, shown as whole
        // seconds through integer division, so 29500 ms shows 29.
        timer = new CountDownTimer(30000L, 1000L) {
            @Override
            public void onTick(long l) {
                countdownText.setText(UiUtils.getString(R.string.op_teacher_confirm_know, l / 1000));
            }

            @Override
            public void onFinish() {
                // Sets the text to 0 explicitly, because the last tick can fire with about a
                // second still left.
                countdownText.setText(UiUtils.getString(R.string.op_teacher_confirm_know, 0));
                timer.cancel();
                dismiss();
            }
        };
        timer.start();
    }

    private void onKnowClick(View view) {
        // The tapped button is marked selected and the other disabled, so the chosen answer shows
        // until the popup closes.
        view.setSelected(true);
        unknowButton.setEnabled(false);
        if (callback != null) {
            callback.invoke(true);
        }
        submitFeedback();
    }

    private void onUnknowClick(View view) {
        view.setSelected(true);
        knowButton.setEnabled(false);
        if (callback != null) {
            callback.invoke(false);
        }
        submitFeedback();
    }

    private void submitFeedback() {
        UiUtils.showToast(R.string.op_feedback_success);
        dismiss();
    }

    @Override
    public int getHeight() {
        return UiUtils.dp(145f);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (timer != null) {
            timer.cancel();
        }
    }
}
