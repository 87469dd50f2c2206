/*
 * Lets the user choose between level marking and score marking for an assignment, entering a score
 * when the score option is picked, and sends the choice to the server. The two option rows work as
 * a toggle pair: picking one clears the other, and clicking a picked row clears it. The confirm
 * button is enabled only when level is picked, or when score is picked with a positive value. The
 * text watcher keeps the entry between 1 and 9999 with at most one decimal digit. After a
 * successful update the listener gets the type and score and the dialog closes; on error it stays
 * open.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.ui.SimpleTextWatcher;

import com.kk.common.ToastUtils;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;

/**
 * 评分类型选择
 */
public class SetMarkTypeDialog extends BaseDialog implements View.OnClickListener {

    public final static String TAG = "CorrectSetMarkTypeDialog";

    private ImageView lvCheckIcon;

    private ImageView scoreCheckIcon;

    private View lvView;

    private View scoreView;

    private View scoreEditView;

    private EditText scoreEdit;

    private View sureButton;

    private int assignmentId;

    /**
     * Optional; when it is null a successful update only toasts and closes.
     */
    private MarkTypeListener listener;

    public interface MarkTypeListener{
        void onMarkTypeSet(int markType, double score);
    }

    public SetMarkTypeDialog(@NonNull Context context, int assignmentId) {
        super(context);
        this.assignmentId = assignmentId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_set_marktype_dialog;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.close:
                dismiss();
                break;
            case R.id.lv_view:
                // Clears the score option first so that at most one option is selected at a time.
                if(scoreView.isSelected()){
                    scoreView.setSelected(false);
                    scoreCheckIcon.setImageResource(R.drawable.kk_correct_marktype_check_icon_d);
                }
                lvView.setSelected(!lvView.isSelected());
                lvCheckIcon.setImageResource(lvView.isSelected() ?
                                             R.drawable.kk_correct_marktype_check_icon :
                                             R.drawable.kk_correct_marktype_check_icon_d);
                // The same enable rule is repeated in both option clicks and in the text watcher;
                // the score counts only when getScore() is above 0.
                sureButton.setEnabled(lvView.isSelected() ||
                                          (scoreView.isSelected() && getScore() > 0) ?
                                          true : false);
                // Picking or unpicking level always hides the score field and the keyboard.
                scoreEditView.setVisibility(View.GONE);
                ToastUtils.hideKeyboard(context, scoreEdit);
                break;
            case R.id.score_view:
                if(lvView.isSelected()){
                    lvView.setSelected(false);
                    lvCheckIcon.setImageResource(R.drawable.kk_correct_marktype_check_icon_d);
                }
                scoreView.setSelected(!scoreView.isSelected());

                scoreCheckIcon.setImageResource(scoreView.isSelected() ?
                                                    R.drawable.kk_correct_marktype_check_icon :
                                                    R.drawable.kk_correct_marktype_check_icon_d);
                sureButton.setEnabled(lvView.isSelected() ||
                                          (scoreView.isSelected() && getScore() > 0) ?
                                          true : false);
                // The score field is visible only while the score option is selected.
                scoreEditView.setVisibility(scoreView.isSelected() ? View.VISIBLE : View.GONE);
                break;
            case R.id.sure:
                // If the score text does not parse, the exception is caught and nothing is sent,
                // so the dialog stays open. With neither option selected, nothing happens either.
                try {
                    // type 0: level marking, type 1: score marking
                    if (lvView.isSelected()) {
                        submitMark(CorrectWorkScoreActivity.MARK_TYPE_LEVEL, 0d);
                    } else if (scoreView.isSelected()) {
                        submitMark(CorrectWorkScoreActivity.MARK_TYPE_SCORE, Double.parseDouble(scoreEdit.getText().toString()));
                    }
                }catch(NumberFormatException ne){
                    ne.printStackTrace();
                }
                break;
        }
    }

    public void setListener(MarkTypeListener listener){
        this.listener = listener;
    }

    /**
     * Returns 0 for empty or unparseable text, for example "." or "-", which keeps confirm
     * disabled while score is selected.
     */
    private double getScore(){
        String scoreStr = scoreEdit.getText().toString();
        if(TextUtils.isEmpty(scoreStr)){
            return 0;
        }

        double score = 0;
        try{
            score = Double.parseDouble(scoreStr);
        }catch(NumberFormatException ne){
            ne.printStackTrace();
        }
        return score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lvCheckIcon = (ImageView) findViewById(R.id.lv_check);
        scoreCheckIcon = (ImageView) findViewById(R.id.score_check);

        lvView = findViewById(R.id.lv_view);
        scoreView = findViewById(R.id.score_view);
        scoreEditView = findViewById(R.id.score_edit_view);
        scoreEdit = (EditText) findViewById(R.id.score_edit);
        sureButton = findViewById(R.id.sure);

        lvView.setOnClickListener(this);
        scoreView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        scoreEditView.setVisibility(View.GONE);
        // Confirm starts disabled; the performClick at the end of onCreate enables it by selecting
        // level.
        sureButton.setEnabled(false);

        scoreEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable edit){
                // The enable state is recomputed before the empty-text return, so clearing the
                // field disables confirm while score is selected.
                sureButton.setEnabled(lvView.isSelected() ||
                                          (scoreView.isSelected() && getScore() > 0) ?
                                          true : false);
                String scoreStr = edit.toString();
                if(TextUtils.isEmpty(edit)){
                    return;
                }
                try {
                    double score = Double.parseDouble(scoreStr);
                    // setText re-enters this watcher with the corrected text, where it passes
                    // unchanged. For example, "12000" becomes "9999" and "0.5" becomes "1". The
                    // selection is moved to the end so the cursor follows the new text.
                    if(score > 9999){
                        scoreEdit.setText("9999");
                        scoreEdit.setSelection(scoreEdit.getText().length());
                    } else if(score < 1){
                        scoreEdit.setText("1");
                        scoreEdit.setSelection(scoreEdit.getText().length());
                    }

                    // Keeps one digit after the point, so "12.345" becomes "12.3". "12." splits
                    // into a single element and is left as typed.
                    String[] subScoreArray = scoreStr.split("\\.");
                    if(subScoreArray != null && subScoreArray.length > 1){
                        String secondStr = subScoreArray[1];
                        if(secondStr != null && secondStr.length() > 1){
                            scoreEdit.setText(subScoreArray[0] + "." + secondStr.substring(0, 1));
                            scoreEdit.setSelection(scoreEdit.getText().length());
                        }
                    }

                }catch(NumberFormatException ne){
                    ne.printStackTrace();
                }
            }
        });

        // Simulates a click so the dialog opens with level selected, confirm enabled and the score
        // field hidden.
        lvView.performClick();
    }

    @Override
    public void show() {
        super.show();
    }

    private void submitMark(int type, double score){
        // The type goes to the server as a string. Level marking always sends a score of 0.
        ApiClient.init().updateMarkType(assignmentId, String.valueOf(type), score, new RequestCallback<Object>() {
            @Override
            public void onSuccess(@NonNull Object result) {
                ToastUtils.showToastRes(R.string.kk_t_homework_correct_marktype_suc);

                if(listener != null){
                    // The listener is told before dismiss(), with the same type and score that
                    // were sent.
                    listener.onMarkTypeSet(type, score);
                }
                dismiss();
            }

            @Override
            public void onError(String code, String desc) {
                ToastUtils.showToast(desc);
            }
        });
    }

}
