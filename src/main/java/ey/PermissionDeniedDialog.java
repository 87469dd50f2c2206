/*
 * Shows a dialog that cannot be dismissed, with two buttons, and both end the app: each one closes
 * every activity through BaseApp and kills the current process. The agree button first runs an
 * optional listener set by the caller.
 */
package ey;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.kk.common.BaseApp;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;

public class PermissionDeniedDialog extends BaseDialog {

    public static final String TAG = "LoadingPermissDialog";

    private View agreeView;
    private View disagreeView;
    private View.OnClickListener agreeListener;

    public PermissionDeniedDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back key and outside taps are disabled, so one of the two buttons is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        agreeView = findViewById(R.id.tv_agree);
        disagreeView = findViewById(R.id.tv_disagree);
        agreeView.setOnClickListener(this::onAgreeClick);
        disagreeView.setOnClickListener(this::onDisagreeClick);
    }

    private void onAgreeClick(View view) {
        dismiss();
        if (agreeListener != null) {
            // The listener runs synchronously, right before the process is killed. Anything it
            // starts that is asynchronous may never finish.
            agreeListener.onClick(agreeView);

        }
        //关闭所有界面并退出进程
        BaseApp.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void onDisagreeClick(View view) {
       dismiss();
       BaseApp.getInstance().finishAll();
       android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setAgreeListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_loading_permission_dialog;
    }
}
