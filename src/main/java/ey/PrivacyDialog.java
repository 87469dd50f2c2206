/*
 * Shows a consent dialog whose text contains two tappable links: one opens a bundled privacy page
 * in H5Activity, the other opens the services URL. Agreeing stores the app version through
 * UserSession and then runs the caller's listener. Disagreeing opens a PrivacyPolicyDialog; if the
 * user agrees there, the same listener runs, and if they refuse, that dialog ends the process.
 * After the first layout, the content text view's height is capped.
 */
package ey;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.http.ServerConfig;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;
import com.mimeren.main.H5Activity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PrivacyDialog extends BaseDialog {

    public static final String TAG = "UpdateDialog";

    private TextView policyView;
    private View agreeView;
    private View disagreeView;
    private View.OnClickListener agreeListener;


    public PrivacyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed, so the user must choose agree or disagree.
        setCancelable(false);
        policyView = findViewById(R.id.read);
        agreeView = findViewById(R.id.tv_agree);
        disagreeView = findViewById(R.id.tv_disagree);
        agreeView.setOnClickListener(this::onAgreeClick);
        disagreeView.setOnClickListener(this::onDisagreeClick);
        // The span offsets below are character positions in the kk_privacy_read text. Changing
        // that string's wording means updating them, and a text shorter than 20 characters makes
        // setSpan throw.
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
                // Each link is drawn in the kk_2FABFF color, with no underline and no shadow.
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
        policyView.setText(spannable);

        //开始响应点击事件
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection flash that LinkMovementMethod would
        // otherwise show on a tap.
        policyView.setHighlightColor(ToastUtils.getColor(R.color.transparent));


        TextView contentView = findViewById(R.id.content);
        // The line count is only known after layout, so the height check is posted to run after
        // the view has been measured.
        contentView.post(() -> {
            adjustContentHeight(contentView);
        });
    }

    private void onAgreeClick(View view) {
        // The current app version is stored as the agreed privacy version before the dialog closes
        // and the listener runs.
        UserSession.getInstance().setAgreePrivacyVer(ToastUtils.getAppVersion());
        dismiss();
        if (agreeListener != null) {
            agreeListener.onClick(agreeView);
        }
    }

    private void onDisagreeClick(View view) {
        dismiss();
        // The follow-up dialog gets onPrivacyConfirmed as its agree listener. That dialog stores
        // the agreed version itself; this dialog then only forwards to its own listener.
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(context);
        dialog.setAgreeListener(this::onPrivacyConfirmed);
        dialog.show();
    }

    private void onPrivacyConfirmed(View view) {
        if (agreeListener != null) {
            agreeListener.onClick(agreeView);
        }
    }


    /**
     * The text height is estimated as line height (bottom minus top) times the line count. For
     * example, 40 px × 20 lines = 800 px; if dip2px(242) returns 726, the height is fixed at 726.
     * With 15 lines, 600 px, the layout is left alone.
     */
    private static void adjustContentHeight(TextView content) {
        Paint.FontMetrics metrics = content.getPaint().getFontMetrics();
        AppLog.verbose(TAG, (metrics.bottom - metrics.top) + "  x  " + content.getLineCount() + " = " + ((metrics.bottom - metrics.top) * content.getLineCount()));
        AppLog.verbose(TAG, " Util.dip2px(242) = " + ToastUtils.dip2px(242));
        //控制content的高度最多只到242dp
        if ((metrics.bottom - metrics.top) * content.getLineCount() > ToastUtils.dip2px(242)) {
            ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
            layoutParams.height = ToastUtils.dip2px(242);
            content.setLayoutParams(layoutParams);
        }
    }

    public void setAgreeListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.kk_privacy_dialog;
    }
}
