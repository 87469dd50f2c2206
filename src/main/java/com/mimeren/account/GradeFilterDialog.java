/*
 * Shows a full-screen, bottom-in dialog with a LoopView wheel listing the name of each
 * SectionListBean passed to the constructor. Names keep list order, so a wheel index maps straight
 * back to the same index in sections. Pressing OK hands the bean at the selected index to the
 * registered OnGradeSelectedListener and then dismisses. Cancel and a tap on the inherited
 * rootView only dismiss. The listener may be set any time before OK is pressed; if none is set, OK
 * simply closes the dialog.
 */
package com.mimeren.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.kk.common.bean.SectionListBean;
import com.kk.common.bean.SectionSubjectBean;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.ToastUtils;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class GradeFilterDialog extends BaseDialog {

    private View cancelButton;
    private View okButton;
    private LoopView loopView;
    /**
     * Source of both the wheel labels and the bean returned on OK; may be null, which leaves the
     * wheel empty.
     */
    private List<SectionListBean> sections;
    public final String gradeFilterTag = "GradeFilter";


    private OnGradeSelectedListener gradeListener;


    public GradeFilterDialog(@NonNull Context context, List<SectionListBean> sections) {
        super(context, R.style.Theme_DialogBottomIn);
        this.sections = sections;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelButton = findViewById(R.id.cancel);
        okButton = findViewById(R.id.ok);
        loopView = (LoopView) findViewById(R.id.loopView);
        okButton.setOnClickListener((view) -> {
          confirmSelection(view);
        });
        cancelButton.setOnClickListener((view) -> {
            onCancelClicked(view);
        });

        // A tap on the inherited rootView closes the dialog without reporting a choice.
        rootView.setOnClickListener((view) -> {
           onCloseClicked(view);
        });

        // The buttons are wired before this check, so with null sections OK and cancel still
        // dismiss.
        if (sections == null) {
            return;
        }
        List<String> gradeNames = new ArrayList<>();
        for (SectionListBean sectionListBean : sections) {
            gradeNames.add(sectionListBean.getName());
        }
        loopView.setItems(gradeNames);
    }

    private void confirmSelection(View view) {
        if (gradeListener!= null&& sections != null) {
            int position = loopView.getSelectedItem();
            // Guards against an index with no matching bean, for example when the wheel has no
            // items; then nothing is reported but the dialog still dismisses below.
            if (position >= 0 && position < sections.size()) {
                gradeListener.onGradeSelected(sections.get(position));
            }
        }
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public void setOnGradeSelectedListener(OnGradeSelectedListener listener) {
        this.gradeListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_coursecenter_grade_filter;
    }

    /**
     * Both dimensions are MATCH_PARENT, so the dialog window covers the whole screen instead of
     * wrapping its content.
     */
    @Override
    protected void initWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }




    /**
     * Fetches section-subject data and collects each section name into a local list; on failure
     * the server message is shown as a toast.
     */
    private void loadGrades() {
        ApiClient.init().getSectionSubjects(new RequestCallback<SectionSubjectBean>() {
            @Override
            public void onSuccess(@NonNull SectionSubjectBean back) {
                List<String> gradeNames = new ArrayList<>();
                if (back != null && back.getOrgXdVoList() != null) {
                    for (SectionSubjectBean.OrgXdVoListBean sectionVo : back.getOrgXdVoList()) {
                        gradeNames.add(sectionVo.getSectionName());
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    public interface OnGradeSelectedListener {
        void onGradeSelected(SectionListBean grade);
    }


}
