/*
 * Full-screen roll-call popup that wraps a RollView2. The roll size and offset are stored through
 * setRollParams or setRollOffset and passed to the view once, in initView. A tap on the view stops
 * it, dismisses the popup and then notifies Callback2.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kk.opencommon.widget.RollView2;

import base.BasePopup;
import res.R;

/**
 * 点名弹出的对话框
 */
public class RollPop extends BasePopup {

    private RollView2 rollView;
    private Callback2 callback;
    private int rollSize;
    private int rollOffset;


    public RollPop(Context context) {
        super(context);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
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
        return R.layout.op_roll_pop;
    }

    @Override
    protected void initView() {
        rollView = findView(R.id.roll_view);
        rollView.setOnClickListener(view -> onRollClick(view));
        // Reads the fields as they stand at this point; values set after initView are stored but
        // never passed on.
        rollView.setRollParams(rollSize, rollOffset);
    }

    private void onRollClick(View view) {
        // The view is stopped before dismiss, and the callback runs last, after the popup has been
        // dismissed.
        rollView.stop();
        dismiss();
        if (callback != null) {
            callback.onRoll();
        }
    }

    /**
     * 随机点名需要参数
     */
    public void setRollParams(int rollSize, int rollOffset) {
        this.rollOffset = rollOffset;
        this.rollSize = rollSize;
    }

    public void setRollOffset(int rollOffset) {
        this.rollOffset = rollOffset;
    }

    public interface Callback2 {
        void onRoll();
    }
}
