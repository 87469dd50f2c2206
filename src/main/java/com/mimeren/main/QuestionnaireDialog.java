/*
 * Shows a modal invitation to a questionnaire that the user can leave only through its two
 * buttons. onCreate fills the texts from the bean. The go button opens the questionnaire page in
 * H5Activity, and both buttons dismiss the dialog.
 */
package com.mimeren.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.bean.QuestionnaireBean;
import com.kk.common.http.ServerConfig;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;

public class QuestionnaireDialog extends BaseDialog {

    public static final String TAG = "QuestionnaireDialog";

    private ImageView closeButton;
    private TextView nameView;
    private TextView contentView;
    private TextView titleView;
    private TextView goButton;
    private QuestionnaireBean questionnaire;

    public QuestionnaireDialog(@NonNull Context context, QuestionnaireBean q) {
        super(context);
        questionnaire = q;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither outside taps nor the back key cancel the dialog, so close and go are the ways
        // out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        contentView = findViewById(R.id.content);
        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        nameView = findViewById(R.id.name);
        goButton = findViewById(R.id.go);

        closeButton.setOnClickListener(v -> onCloseClick(v));
        goButton.setOnClickListener(v -> onGoClick(v));
        titleView.setText(R.string.kk_qestionnaire_title);
        nameView.setText(context.getResources().getString(R.string.kk_qestionnaire_name, questionnaire.getNickName()));
        contentView.setText(context.getString(R.string.kk_qestionnaire_content, questionnaire.getQuestionTitle()));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onGoClick(View v) {
        // With no questionnaire bean, nothing opens and the dialog stays up.
        if (questionnaire == null) {
            return;
        }
        // The URL template is filled in order with the question id, user id, user type, sign and
        // nickname; the sign and nickname are percent-encoded so that characters such as & or
        // spaces cannot break the URL.
        H5Activity.startWithUrl(context, String.format(ServerConfig.ApiUrl.QUESTIONNAIRE.getUrl(), questionnaire.getQuestionIdStr(),
                questionnaire.getUserId(), questionnaire.getUserType(), Uri.encode(questionnaire.getSign()),
                Uri.encode(questionnaire.getNickName())));
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_qestionnaire_dialog;
    }

}
