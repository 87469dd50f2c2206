package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.web.WebFileChooser;

import java.util.HashMap;

/**
 * Sets up an X5 WebView for the app's pages: JavaScript and DOM storage on, links open in the same
 * view, title/progress/page-finished events go to the listener, and file inputs open the
 * camera/file chooser, whose result comes back through onActivityResult.
 */
public class WebViewHelper {

    public interface WebViewListener {
        void onReceivedTitle(WebView view, String title);

        void onPageFinished(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);
    }

    private final Context context;
    private final WebView webView;
    private WebViewListener listener;
    private WebFileChooser fileChooser;

    public WebViewHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (listener != null) {
                    listener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                getFileChooser().openFileChooser(uploadMsg, acceptType, capture);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                return getFileChooser().onShowFileChooser(callback);
            }
        });
    }

    /**
     * The chooser needs an Activity context; it is made when a page first asks for a file.
     */
    private WebFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new WebFileChooser(context);
        }
        return fileChooser;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, HashMap<String, String> extraHeaders) {
        webView.loadUrl(url, extraHeaders);
    }

    /**
     * Goes back in the page history; false when there is nothing to go back to.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Passes the chooser's camera or file result on to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fileChooser != null) {
            fileChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Stops loading and releases the WebView; onDestroy is the same.
     */
    public void destroy() {
        listener = null;
        webView.stopLoading();
        webView.destroy();
    }

    public void onDestroy() {
        destroy();
    }
}
