/*
 * Shows the second consent step, which cannot be dismissed, with the same two link spans as
 * PrivacyDialog in its own layout. Agreeing stores the app version through UserSession and then
 * runs the caller's listener. Disagreeing closes every activity and kills the process.
 */
package ey;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.kk.common.BaseApp;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.http.ServerConfig;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;
import com.mimeren.main.H5Activity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PrivacyPolicyDialog extends BaseDialog {

    public static final String TAG = "Privacy2Dialog";

    private TextView contentView;
    private View agreeView;
    private View disagreeView;
    private View.OnClickListener agreeListener;


    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Back key and outside taps are disabled, so the only exits are the two buttons.
        setCancelable(false);
        contentView = findViewById(R.id.read);
        agreeView = findViewById(R.id.tv_agree);
        disagreeView = findViewById(R.id.tv_disagree);
        agreeView.setOnClickListener(this::onAgreeClick);
        disagreeView.setOnClickListener(this::onDisagreeClick);
        // The spans use the same offsets into kk_privacy_read as PrivacyDialog, so a wording
        // change has to be matched in both classes.
        SpannableString spannable = new SpannableString(ToastUtils.getString(R.string.kk_privacy_read));
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                H5Activity.startWithUrlAndTitle(context, context.getString(R.string.kk_privacy_statement),
                        "file:///android_asset/privacy.html");
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {   //设置文字颜色
                ds.setColor(ToastUtils.getColor(R.color.kk_2FABFF));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

        }, 14, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                H5Activity.startWithUrl(context, ServerConfig.ApiUrl.SERVICES.getUrl());
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {   //设置文字颜色
                ds.setColor(ToastUtils.getColor(R.color.kk_2FABFF));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

        }, 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        contentView.setText(spannable);

        //开始响应点击事件
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(ToastUtils.getColor(R.color.transparent));
    }

    private void onAgreeClick(View view) {
        // The agreed version is stored here, so a caller chained from PrivacyDialog does not need
        // to store it again.
        UserSession.getInstance().setAgreePrivacyVer(ToastUtils.getAppVersion());
        dismiss();
        if (agreeListener != null) {
            agreeListener.onClick(agreeView);
        }
    }

    private void onDisagreeClick(View view) {
        // Refusing here has no return path: the dialog closes, all activities are finished through
        // BaseApp, and the process is killed.
        dismiss();
        BaseApp.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void setAgreeListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_privacy_dialog2;
    }
}
