/*
 * Popup in which a student answers a classroom exercise; it counts down from durationMs and closes
 * itself when time runs out. The main area offers two choices: give up, which dismisses and tells
 * Callback2, or choose a picture, which swaps to a web area and loads an upload page carrying the
 * exam id, user id and token. The web helper is created on first use and gets the activity results
 * the host forwards. onDismiss stops the timer and destroys the helper, and subclasses can switch
 * to a horizontal layout by overriding isHorizontal.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.opencommon.http.EnvManager;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import base.BasePopup;
import res.R;
import util.AppConfig;
import util.AppSession;
import util.Logger;
import util.WebViewHelper;

/**
 * 学生提交课堂练习答案的对话框
 */
public class SubjectivePop extends BasePopup {
    public static final String TAG = "AnswerDialog";
    /**
     * Three minutes in milliseconds (180000); durationMs starts at the same value.
     */
    public static final long DEFAULT_DURATION_MS = 3 * 60 * 1000;
    private View cantAnswerButton;
    private View chooseButton;
    private Callback2 callback;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
    private TextView timeText;
    private CountDownTimer timer;
    private long durationMs = 3 * 60 * 1000;
    private ImageView backButton;
    private View webArea;
    private View linearArea;
    private WebView webView;
    private WebViewHelper webHelper;
    private int examId;

    public SubjectivePop(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        if (isHorizontal()) {
            return R.layout.op_subjective_pop_hori_layout;
        }
        return R.layout.op_subjective_pop_layout;
    }

    @Override
    public boolean isCancelOnTouchOutside() {
        return false;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
        cantAnswerButton = findView(R.id.tv_cant_answer);
        chooseButton = findView(R.id.tv_choose_pic);
        cantAnswerButton.setOnClickListener(view -> onCantAnswerClick(view));
        chooseButton.setOnClickListener(view -> onChooseClick(view));
        timeText = findView(R.id.tv_time);
        // Shows the full time before the first tick, so the default 180000 ms reads 03:00.
        timeText.setText(formatTime(durationMs));
        // durationMs is read once here, so setDuration matters only if it is called before
        // initView.
        timer = new CountDownTimer(durationMs, 1000L) {
            @Override
            public void onTick(long l) {
                timeText.setText(formatTime(l));
            }

            @Override
            public void onFinish() {
                timeText.setText("00:00");
                dismiss();
            }
        };
        timer.start();

        linearArea = findView(R.id.linear_area);
        webArea = findView(R.id.web_area);
        ViewGroup.LayoutParams layoutParams = webArea.getLayoutParams();
        // The height is set to 80% of the screen width, so a screen 1080 px wide gives 864 px.
        layoutParams.height = (int) (AppConfig.screenWidth * 0.8f);
        webArea.setLayoutParams(layoutParams);
        webView = findView(R.id.webview);
        backButton = findView(R.id.im_back);
        backButton.setOnClickListener(view -> onBackClick(view));
    }

    private void onCantAnswerClick(View view) {
        // Dismiss runs before the callback, so the popup is already closing when onCantAnswer is
        // called.
        dismiss();
        if (callback != null) {
            callback.onCantAnswer();
        }
    }

    private void onChooseClick(View view) {
        webArea.setVisibility(View.VISIBLE);
        linearArea.setVisibility(View.GONE);
        // The helper and page are built only on the first tap; later taps just swap the areas
        // again and keep the loaded page.
        if (webHelper == null) {
            webHelper = new WebViewHelper(context, webView);
            String url = "https://w.upload.example/upload.html?client=android&mode=" + EnvManager.getEnvName()
                    + "&roomId=" + examId + "&userId=" + AppSession.getInstance().getUserId() + "&token=" + AppSession.getInstance().getToken();
            // the token is left out of the log
            Logger.debug("dev", "url => " + url.substring(0, url.indexOf("&token=")));
            webHelper.loadUrl(url);
        }
    }

    /**
     * Only changes visibility, so the page stays loaded for the next choose tap.
     */
    private void onBackClick(View view) {
        webArea.setVisibility(View.GONE);
        linearArea.setVisibility(View.VISIBLE);
    }

    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }
    /**
     * Does nothing until the web area has been opened once, since the helper is created lazily.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (timer != null) {
            timer.cancel();
        }

        if (webHelper != null) {
            webHelper.onDestroy();
        }
    }

    /**
     * Minutes come from l/60000 and seconds from (l/1000)%60, so 125000 ms gives 02:05; minutes
     * are not capped, so 100 minutes or more prints more than two digits.
     */
    private String formatTime(long l) {
        return String.format(Locale.US, "%02d:%02d", l / 60000, (l / 1000) % 60);
    }

    /**
     * getLayoutId reads this to choose the layout; the base class returns false, which gives the
     * vertical one.
     */
    protected boolean isHorizontal() {
        return false;
    }

    public interface Callback2 {
        void onClose();

        /**
         * 不能回答
         */
        void onCantAnswer();
    }
}
