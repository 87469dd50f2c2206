/*
 * Full-screen dialog that shows section names from getSectionSubjects on a wheel picker and
 * reports the chosen entry. onCreate wires OK, cancel and a tap on the root view, then requests
 * the list. The success callback keeps the whole response and fills the wheel with section names
 * in list order, so a wheel index maps straight back to a list entry. OK hands that entry to the
 * listener set through setListener, and every button closes the dialog.
 */
package app.course;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.kk.common.ToastUtils;
import com.kk.common.bean.SectionSubjectBean;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

public class GradeFilterDialog extends BaseDialog {
    private View cancelButton;
    private View okButton;
    private LoopView loopView;
    private GradeSelectListener listener;
    public final String logTag = "CourseCenterGradeFilter";//学段过滤弹框

    public interface GradeSelectListener {
        void onGradeSelected(SectionSubjectBean.OrgXdVoListBean bean);
    }

    public GradeFilterDialog(@NonNull Context context) {
        super(context, R.style.Theme_DialogBottomIn);
    }

    /**
     * Looks the views up after super.onCreate and starts loading last, so the wheel exists before
     * the callback fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelButton = findViewById(R.id.cancel);
        okButton = findViewById(R.id.ok);
        loopView = findViewById(R.id.loopView);
        okButton.setOnClickListener(this::onOkClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        rootView.setOnClickListener(this::onDismissClick);

        loadGrades();
    }

    /**
     * Before data arrives gradeData is null and nothing is reported, and an index outside the list
     * is also ignored; either way the dialog closes.
     */
    private void onOkClick(View v) {
        //通知外部
        if (listener != null && gradeData != null && gradeData.getOrgXdVoList() != null) {
            int selectedItem = loopView.getSelectedItem();
            if (selectedItem >= 0 && selectedItem < gradeData.getOrgXdVoList().size()) {
                listener.onGradeSelected(gradeData.getOrgXdVoList().get(selectedItem));
            }
        }
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    public void setListener(GradeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Stretches the window to match its parent in both directions, so taps on the root view reach
     * onDismissClick.
     */
    @Override
    protected void initWindow() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_coursecenter_grade_filter;
    }

    private SectionSubjectBean gradeData;

    /**
     * On error a toast shows errMsg and the wheel keeps no items, so OK then reports nothing.
     */
    private void loadGrades() {
        ApiClient.init().getSectionSubjects(new RequestCallback<SectionSubjectBean>() {
            @Override
            public void onSuccess(@NonNull SectionSubjectBean data) {
                gradeData = data;
                ArrayList<String> items = new ArrayList<>();
                if (data != null && data.getOrgXdVoList() != null) {
                    for (SectionSubjectBean.OrgXdVoListBean bean : data.getOrgXdVoList()) {
                        items.add(bean.getSectionName());
                    }
                }
                loopView.setItems(items);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                ToastUtils.showToast(errMsg);
            }
        });
    }
}
