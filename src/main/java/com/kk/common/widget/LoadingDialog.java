/*
 * Shows a loading spinner with an optional message. setMessage only stores the text until the
 * dialog's view exists, and onCreate then applies it, so the message can be set before or after
 * the dialog is shown.
 */
package com.kk.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.common.R;

/**
 * A spinner with a message.
 */
public class LoadingDialog extends BaseDialog {

    private String message;
    private TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_loading_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // messageView is null until this point, so a message set earlier has only been kept in the
        // field, and the next line applies it.
        messageView = findViewById(R.id.kk_loading_message);
        showMessage();
    }

    /** Shown under the spinner; empty hides the text. */
    public void setMessage(String message) {
        this.message = message;
        showMessage();
    }

    private void showMessage() {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
