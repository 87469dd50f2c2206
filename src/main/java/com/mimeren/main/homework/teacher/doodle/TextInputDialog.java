/*
 * Full-screen dialog for typing or editing doodle text and choosing its color from a horizontal
 * color row. showForNew clears editingItem; editItem loads an existing item's text. Save reports
 * onSaveNew or onSaveEdited depending on that field, and cancel reports onCancel. onCreate wires
 * the views and keyboard handling and starts a focus logger on handler. Cancel and save stop that
 * logger by clearing the handler.
 */
package com.mimeren.main.homework.teacher.doodle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.hzw.doodle.DoodleColor;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;
import com.mimeren.main.homework.teacher.doodle.src.DoodleTextItem;

/**
 * 文字编辑Dialog
 */
public class TextInputDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "TextInputDialog";

    private EditText editText;
    private TextView cancelView;
    private TextView saveView;
    private RecyclerView colorList;
    private TextInputListener listener;
    private DoodleColorAdapter colorAdapter;
    private DoodleTextItem editingItem;
    /**
     * Runs the self-rescheduling focus logger; removeCallbacksAndMessages(null) is the only thing
     * that stops it.
     */
    private Handler handler = new Handler();

    /**
     * @param context 上下文
     */
    public TextInputDialog(@NonNull Context context) {
        super(context, R.style.Theme_DialogBottomIn);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_doodle_text_input_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back and outside taps do not close the dialog, so cancel and save are the only exits,
        // and both clear the text.
        setCancelable(false);

        cancelView = (TextView) findViewById(R.id.cancel);
        saveView = (TextView) findViewById(R.id.save);

        editText = (EditText) findViewById(R.id.edit);
        colorList = (RecyclerView) findViewById(R.id.color_sclector);

        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        // A color tap recolors the text at once; save reads the chosen color from the adapter.
        colorAdapter = new DoodleColorAdapter(context, color -> TextInputDialog.this.setTextColor(color));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(layoutManager);

        colorList.setAdapter(colorAdapter);
        colorAdapter.pickDefaultColor();

        editText.requestFocus();
        // Every focus change, gained or lost, hides the keyboard.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.verbose(TAG, "onFocusChange " + hasFocus);
                ToastUtils.hideKeyboard(context);
            }
        });
        // After 600 ms the field is focused and clicked, then the keyboard is hidden again. The
        // keyboard opens only when the user taps the dialog, through the listener below.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.verbose(TAG, "postDelayed run");
                editText.requestFocus();
                editText.performClick();
                ToastUtils.hideKeyboard(context);
            }
        }, 600);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showKeyboard(context, editText);
            }
        });
        // 每秒记录一次当前焦点，直到对话框关闭
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLog.verbose(TAG, "getCurrentFocus:" + getCurrentFocus());
                // Reschedules itself every second until the handler is cleared.
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void setTextColor(int color) {
        editText.setTextColor(color);
    }


    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.cancel) {
            dismiss();
            editText.setText("");
            if (listener != null) {
                listener.onCancel();

            }
            // Cancel always clears the handler. Save clears it only when a listener is set.
            handler.removeCallbacksAndMessages(null);

        } else if (id == R.id.save) {
            if (listener != null) {
                if (editingItem != null) {
                    String text = editText.getText().toString();
                    editingItem.setText(text);
                    // The item's text and color are updated before the listener is called, so it
                    // receives the edited item. The color is also passed separately as an int.
                    editingItem.setColor(new DoodleColor(colorAdapter.getSelectedColor()));
                    listener.onSaveEdited(editingItem, colorAdapter.getSelectedColor());
                } else {
                    listener.onSaveNew(editText.getText().toString(), colorAdapter.getSelectedColor());
                }
                handler.removeCallbacksAndMessages(null);

            }
            // Cleared on both paths so the next opening starts empty. editingItem is reset only by
            // showForNew.
            editText.setText("");
            dismiss();
        }
    }


    /**
     * editText is set in onCreate, which Dialog runs on the first show, so this needs the dialog
     * to have been shown before. The item's text must be non-null.
     */
    public void editItem(DoodleTextItem item) {
        this.editingItem = item;
        editText.setText(item.getText());
        // Puts the cursor after the last character.
        editText.setSelection(item.getText().length());
        show();
    }

    public void showForNew() {
        editingItem = null;
        show();
    }

    @Override
    public void show() {
        super.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void initWindow() {
        // The layout params are changed and then applied with setAttributes. ADJUST_NOTHING stops
        // the window from resizing or panning when the keyboard opens.
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        Window window = getWindow();
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setAttributes(params);
    }

    public interface TextInputListener {
        void onCancel();

        void onSaveNew(String text, int color);

        void onSaveEdited(DoodleTextItem item, int selectedColor);
    }
}
