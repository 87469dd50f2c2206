/*
 * Shows an explanatory dialog whose layout resource comes from getLayoutId; onCreate wires the ok
 * button to dismiss it, with click-instrumentation enter and exit calls around the dismiss.
 */
package com.mimeren.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.kk.common.widget.BaseDialog;
import com.mimeren.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 专注力说明对话框
 */

public class ConscientiousExplainDialog extends BaseDialog {
    public static final String TAG = "ConscientiousExplainDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById below needs the content view in place, and nothing in this class sets one,
        // so the superclass call has to run first.
        super.onCreate(savedInstanceState);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                // Exit is recorded after dismiss so that it pairs with the enter call above.
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public ConscientiousExplainDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_conscientious_explain_dialog;
    }
}
