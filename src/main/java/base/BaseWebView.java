package base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the app's page bridges (web replay, classroom whiteboard) over a system WebView:
 * JavaScript and DOM storage on, links stay in the view, and isPageFinished follows the page
 * load. Subclasses add their JavaScript interface to mWebView.
 */
public class BaseWebView {
    protected final Context mContext;
    protected WebView mWebView;
    /**
     * True once the current page has finished loading; false again when a new page starts.
     */
    protected boolean isPageFinished;

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isPageFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isPageFinished = true;
                BaseWebView.this.onPageFinished(url);
            }
        });
    }

    /**
     * Called when the page has loaded (also after a reload); subclasses act on the loaded page.
     */
    protected void onPageFinished(String url) {
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            isPageFinished = false;
            mWebView.loadUrl(url);
        }
    }

    /**
     * Back goes back in the page history while there is one; true when the key was used.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Stops the page and releases the WebView.
     */
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeJavascriptInterface("AndroidJS");
            mWebView.destroy();
            mWebView = null;
        }
    }
}
