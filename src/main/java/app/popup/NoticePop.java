/*
 * Full-screen notice dialog that shows a notice's title and loads its H5 page into a WebView after
 * filling in user placeholders. The constructor builds the views straight away, so show(Notice,
 * int) can be called right after construction. Each call also tells the server the notice was
 * replied to for the given room and ignores the result. onDestroy releases the web helper.
 */
package app.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.http.ResultCallback;
import com.kk.opencommon.http.RetrofitManager;
import com.tencent.smtt.sdk.WebView;

import java.util.regex.Matcher;

import dialog.BaseDialog;
import dialog.DialogHost;
import res.R;
import util.AppSession;
import util.WebViewHelper;

/**
 * 公告弹窗
 */
public class NoticePop extends BaseDialog {
    public static final String TAG = "AnswerDialog";
    /**
     * Regexes that match the literal placeholders {userId} and {nickName}; the braces are escaped
     * because they are quantifier syntax in a regex.
     */
    private static final String USER_ID_PATTERN = "\\{userId\\}";
    private static final String NICK_NAME_PATTERN = "\\{nickName\\}";
    private View closeView;
    private WebView webView;
    private TextView titleText;
    private WebViewHelper webHelper;

    public NoticePop(DialogHost host, Context context) {
        super(host, context);
        // initView runs here rather than later, so the views exist before show(Notice, int) is
        // called.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_notice_pop_layout;
    }

    @Override
    protected void initView() {
        closeView = findView(R.id.im_close);
        closeView.setOnClickListener(view -> onCloseClick(view));
        titleText = findView(R.id.tv_title);
        webView = findView(R.id.webview);
        webHelper = new WebViewHelper(context, webView);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Fills in content only and does not call super.show, so making the dialog visible is up to
     * the caller. A null notice returns before anything happens, including the reply request.
     */
    public void show(Notice notice, int roomId) {
        if (notice == null) {
            return;
        }

        titleText.setText(notice.subject);
        if (!TextUtils.isEmpty(notice.urlH5)) {
            String url = notice.urlH5;
            // replaceAll replaces every occurrence, so u={userId}&v={userId} with user 42 becomes
            // u=42&v=42.
            url = url.replaceAll(USER_ID_PATTERN, "" + AppSession.getInstance().getUserId());
            String nickName = AppSession.getInstance().getNickName();
            // the nickname is inserted literally, so '$' and '\' in it are not group references
            url = url.replaceAll(NICK_NAME_PATTERN, nickName == null ? "" : Matcher.quoteReplacement(nickName));
            webHelper.loadUrl(url);
        }

        //回复公告
        RetrofitManager.getInstance().replyNotice(roomId, notice.id, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onError(String code, String message) {

            }
        });
    }

    @Override
    public void show(int id) {
        super.show(id);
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
    public void onDestroy() {
        if (webHelper != null) {
            webHelper.onDestroy();
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
