/*
 * Builds the classroom message dialog in code. The Builder collects the text, actions and cancel
 * options, create() hands the Builder itself to the dialog, and onCreate reads it to build the
 * views. A button that has an action only runs that action and leaves dismissing to it. A button
 * without an action cancels the dialog, which also runs the cancel action when one is set.
 */
package com.kk.opencommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The classroom's message dialog: a message and one or two buttons (positive, and negative unless
 * single-button), each with an action that gets the dialog. Made with the Builder.
 */
public class CommonDialog extends Dialog {

    public interface Action {
        void onClick(CommonDialog dialog);
    }

    /**
     * The Builder is kept rather than copied, and onCreate and getMessage read its fields.
     */
    private final Builder builder;
    private TextView messageView;
    private TextView positiveView;
    private TextView negativeView;

    private CommonDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.cancelAction != null) {
            // Registered only when a cancel action exists. It passes this dialog to the action
            // rather than the DialogInterface.
            setOnCancelListener(d -> builder.cancelAction.onClick(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView below, because the platform rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 20 dp in pixels. At density 3.0 this is 60, and the bottom padding is 30.
        int pad = (int) (20 * density);
        root.setPadding(pad, pad, pad, pad / 2);

        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(builder.message);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        // The negative button is added first, so in two-button mode it sits on the left.
        if (!builder.singleButton) {
            negativeView = button(context, builder.negativeText, "#999999");
            negativeView.setOnClickListener(v -> click(builder.negativeAction));
            // Width 0 with weight 1 splits the row evenly between the buttons, each 40 dp tall. A
            // single positive button takes the whole row.
            buttons.addView(negativeView, new LinearLayout.LayoutParams(0, (int) (40 * density), 1));
        }
        positiveView = button(context, builder.positiveText, "#2FABFF");
        positiveView.setOnClickListener(v -> click(builder.positiveAction));
        buttons.addView(positiveView, new LinearLayout.LayoutParams(0, (int) (40 * density), 1));
        root.addView(buttons);
        setContentView(root);
        if (getWindow() != null) {
            // The transparent window background leaves only the white root visible. The width is
            // 280 dp, for example 840 px at density 3.0.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView button(Context context, CharSequence text, String color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(16);
        return view;
    }

    /**
     * A button without its own action cancels the dialog (running the cancel action, if any).
     */
    private void click(Action action) {
        // A set action runs on its own, so the dialog stays open unless the action dismisses it.
        if (action != null) {
            action.onClick(this);
        } else {
            cancel();
        }
    }

    public CharSequence getMessage() {
        return builder.message;
    }

    public View getPositiveButton() {
        // Null until the dialog's onCreate has run.
        return positiveView;
    }

    public View getNegativeButton() {
        // Null until onCreate has run, and always null in single-button mode.
        return negativeView;
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private Action positiveAction;
        private Action negativeAction;
        private Action cancelAction;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean singleButton;

        public Builder(Context context) {
            this.context = context;
            // The defaults are the platform's localized OK and Cancel texts with no actions, so
            // either button just cancels until an action is set.
            positiveText = context.getString(android.R.string.ok);
            negativeText = context.getString(android.R.string.cancel);
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textRes, Action action) {
            positiveText = context.getString(textRes);
            // A null action makes this button cancel the dialog.
            positiveAction = action;
            return this;
        }

        public Builder setNegativeButton(int textRes, Action action) {
            negativeText = context.getString(textRes);
            negativeAction = action;
            return this;
        }

        /**
         * Runs when the dialog is cancelled (back or outside tap).
         */
        public Builder setCancelAction(Action action) {
            cancelAction = action;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Only the positive button is shown.
         */
        public Builder setSingleButton() {
            singleButton = true;
            return this;
        }

        public CommonDialog create() {
            // Each call makes a new dialog that shares this Builder's fields.
            return new CommonDialog(this);
        }
    }
}
