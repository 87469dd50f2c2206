/*
 * Shows a full-screen dialog in which the user picks at most one option in each of four groups:
 * class type, class status, grade and subject. Type and status options are fixed at construction.
 * Grades are fetched from the server in onCreate, and picking a grade fetches that grade's
 * subjects and reveals the subject row. Each group's FilterAdapter holds a single selection or
 * none, and reports either that id or, with none, all its ids joined by commas. Confirm hands the
 * four values to the listener and dismisses; the public getters return the same values.
 */
package app.course;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.common.AppConfig;
import com.kk.common.ToastUtils;
import com.kk.common.bean.TeacherCourseGrade;
import com.kk.common.bean.TeacherCourseSubject;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;
import adapter.ItemViewAdapter;
import adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Objects;

public class CourseFilterDialog extends BaseDialog {
    public static final String TAG = "TeatcherCourseFilterDialog";
    private RecyclerView classTypeRecycler;
    private RecyclerView classStatusRecycler;
    private RecyclerView classGradeRecycler;
    private RecyclerView classSubRecycler;
    private TextView classSubLabel;
    /**
     * May stay null; confirm then only dismisses the dialog.
     */
    private OnFilterConfirmListener filterListener;

    public void setOnFilterListener(OnFilterConfirmListener filterListener) {
        this.filterListener = filterListener;
    }

    private FilterAdapter typeAdapter;
    private FilterAdapter statusAdapter;
    private FilterAdapter gradeAdapter;
    private FilterAdapter subAdapter;
    private View resetButton;
    private View confirmButton;


    public CourseFilterDialog(@NonNull Context context) {
        super(context, R.style.Theme_DialogRightIn);

        // Type and status option ids are fixed at 1 to 3, in display order.
        ArrayList<FilterOption> types = new ArrayList<>();
        types.add(new FilterOption(1, ToastUtils.getString(R.string.kk_course_class_type1)));
        types.add(new FilterOption(2, ToastUtils.getString(R.string.kk_course_class_type2)));
        types.add(new FilterOption(3, ToastUtils.getString(R.string.kk_course_class_type3)));
        typeAdapter = new FilterAdapter(context, types);

        ArrayList<FilterOption> statuses = new ArrayList<>();
        statuses.add(new FilterOption(1, ToastUtils.getString(R.string.kk_course_class_status1)));
        statuses.add(new FilterOption(2, ToastUtils.getString(R.string.kk_course_class_status2)));
        statuses.add(new FilterOption(3, ToastUtils.getString(R.string.kk_course_class_status3)));
        statusAdapter = new FilterAdapter(context, statuses);

        // Grade and subject groups start empty and are filled by loadGrades and loadSubjects.
        gradeAdapter = new FilterAdapter(context);
        subAdapter = new FilterAdapter(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetButton = findViewById(R.id.reset);
        confirmButton = findViewById(R.id.sure);

        cancelButton.setOnClickListener(this::onCancelClicked);

        classTypeRecycler = findViewById(R.id.class_type_recycler);
        classTypeRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                .HORIZONTAL, false));
        classTypeRecycler.setAdapter(typeAdapter);

        classStatusRecycler = findViewById(R.id.class_status_recycler);
        classStatusRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                .HORIZONTAL, false));
        classStatusRecycler.setAdapter(statusAdapter);

        classGradeRecycler = findViewById(R.id.class_grade_recycler);
        classGradeRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        classGradeRecycler.setAdapter(gradeAdapter);

        classSubLabel = findViewById(R.id.class_sub_label);
        classSubRecycler = findViewById(R.id.class_sub_recycler);
        classSubRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        classSubRecycler.setAdapter(subAdapter);

        // The subject row stays hidden until a grade that has subjects is picked.
        classSubLabel.setVisibility(View.GONE);
        classSubRecycler.setVisibility(View.GONE);
        // The adapter reports 0 when the grade is deselected, which loadSubjects treats as
        // clearing the subject row.
        gradeAdapter.setListener(new OnSelectListener() {
            @Override
            public void onSelected(int id) {
                loadSubjects(id);
            }
        });
        resetButton.setOnClickListener(this::onResetClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);

        loadGrades();
    }

    private void onCancelClicked(View view) {
        dismiss();    
    }

    /**
     * Clears every group's selection and disables reset, matching what updateResetButton would
     * compute with nothing selected.
     */
    private void onResetClicked(View view) {
        typeAdapter.clearSelection();
        statusAdapter.clearSelection();
        gradeAdapter.clearSelection();
        subAdapter.clearSelection();
        resetButton.setEnabled(false);
    }

    private void onConfirmClicked(View view) {
        if (filterListener != null) {
            // Type is sent as one int. With nothing selected the ids read "1,2,3", which is longer
            // than one character, so 0 is sent. Selecting option 2 yields "2", which is parsed to
            // 2.
            filterListener.onTypes(typeAdapter.getSelectedIds().length() > 1 ? 0 : Integer
                    .parseInt(typeAdapter.getSelectedIds()), statusAdapter.getSelectedIds(),
                    gradeAdapter.getSelectedIds(), getSubject());
        }
        dismiss();
    }

    public int getClassType(){
    	// Uses the same rule as confirm, so the returned value matches what the listener receives.
    	return typeAdapter.getSelectedIds().length() > 1 ? 0 : Integer.parseInt(typeAdapter.getSelectedIds());
    }
    
    public String getClassStatus(){
    	return statusAdapter.getSelectedIds();
    }
    
    public String getGrade(){
    	return gradeAdapter.getSelectedIds();
    }
    
    public String getSubject(){
    	// The subject list is the last chosen grade's; without a grade it filters nothing.
    	return gradeAdapter.hasSelection() ? subAdapter.getSelectedIds() : "";
    }
    
    /**
     * A group with a selection reports a single id, so each selected group adds exactly 1. For
     * example, a type and a grade picked with nothing else gives 2.
     */
    public int getSelectedCount(){
    	return (typeAdapter.hasSelection() ? typeAdapter.getSelectedIds().split(",").length : 0) 
    				+ (statusAdapter.hasSelection() ? statusAdapter.getSelectedIds().split(",").length : 0) 
    				+ (gradeAdapter.hasSelection() ? gradeAdapter.getSelectedIds().split(",").length : 0) 
    				+ (subAdapter.hasSelection() ? subAdapter.getSelectedIds().split(",").length : 0);
    }

    private void loadGrades() {
        ApiClient.init().getTeacherCourseGrades(new RequestCallback<ArrayList<TeacherCourseGrade>>() {
            @Override
            public void onSuccess(@NonNull ArrayList<TeacherCourseGrade> grades) {
                // A null or empty reply leaves the grade group as it was, empty on first load.
                if (grades != null && grades.size() > 0) {
                    ArrayList<FilterOption> gradeList = new ArrayList<>();
                    for (TeacherCourseGrade grade : grades) {
                        gradeList.add(new FilterOption(grade.id, grade.sectionName));
                    }
                    gradeAdapter.setData(gradeList);

                }
            }

            @Override
            public void onError(String code, String error) {
                ToastUtils.showToast(error);
            }
        });
    }

    private void loadSubjects(long grade) {
        // 0 is the value the grade adapter sends on deselect. It drops any subject choice and
        // hides the row without a request.
        if (grade == 0) {
            subAdapter.clearSelection();
            classSubLabel.setVisibility(View.GONE);
            classSubRecycler.setVisibility(View.GONE);
            return;
        }
        ApiClient.init().getTeacherCourseSubjects(grade,
                new RequestCallback<ArrayList<TeacherCourseSubject>>() {
                    @Override
                    public void onSuccess(@NonNull ArrayList<TeacherCourseSubject> subjects) {
                        // An empty list hides the row but does not replace the subject options
                        // already in the adapter.
                        if (subjects != null && subjects.size() > 0) {
                            ArrayList<FilterOption> subjectList = new ArrayList<>();
                            for (TeacherCourseSubject subject : subjects) {
                                subjectList.add(new FilterOption(subject.id, subject.subjectName));
                            }
                            subAdapter.setData(subjectList);

                            classSubLabel.setVisibility(View.VISIBLE);
                            classSubRecycler.setVisibility(View.VISIBLE);
                        } else {
                            classSubLabel.setVisibility(View.GONE);
                            classSubRecycler.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(String code, String error) {
                        // On failure the error text is toasted and the subject row is hidden.
                        ToastUtils.showToast(error);
                        classSubLabel.setVisibility(View.GONE);
                        classSubRecycler.setVisibility(View.GONE);
                    }
                });
    }
    

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void initWindow() {
        // Stretches the dialog window to fill the screen in both directions.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_teacher_course_filter_dialog;
    }

    /**
     * Equality and hash use only id, so the selection check in bindItem matches options by id and
     * ignores the name.
     */
    private class FilterOption {
        int id;
        String name;

        public FilterOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            FilterOption that = (FilterOption) o;
            return id == that.id;
        }

        @Override
        public int hashCode() {

            return Objects.hash(id);
        }
    }

    private void updateResetButton() {
        // Reset is enabled when any of the four groups holds a selection.
        boolean hasSelection = typeAdapter.hasSelection() || gradeAdapter.hasSelection() ||
                statusAdapter.hasSelection() || subAdapter.hasSelection();
        resetButton.setEnabled(hasSelection);
    }

    public interface OnSelectListener {
        void onSelected(int gradeId);
    }

    /**
     * Holds the options of one group and at most one selected option; selected is null when
     * nothing is chosen.
     */
    private class FilterAdapter extends ItemViewAdapter<FilterOption> {

        private OnSelectListener listener;

        public FilterAdapter(Context context) {
            super(context);
        }

        public FilterAdapter(Context context, ArrayList<FilterOption> options) {
            super(context);

            // items comes from ItemViewAdapter; fixed options are added here and shown at once
            // through refresh.
            items.addAll(options);
            refresh();
        }

        public void setListener(OnSelectListener listener) {
            this.listener = listener;
        }

        private FilterOption selected;

        public void clearSelection() {
            selected = null;
            refresh();
        }

        public boolean hasSelection() {
            return selected != null;
        }

        // Without a selection, all ids joined by commas
        public String getSelectedIds() {
            // For options 1, 2 and 3 with none selected the result is "1,2,3"; with option 2
            // selected it is "2". An empty group with no selection gives "".
            StringBuilder id = new StringBuilder();
            if (selected == null) {
                for (FilterOption option : items) {
                    // A comma is written before every id except the first, detected by the builder
                    // still being empty.
                    if (!TextUtils.isEmpty(id)) {
                        id.append(",");
                    }
                    id.append(option.id);
                }
            } else {
                id.append(selected.id);
            }
            return id.toString();
        }

        @NonNull
        @Override
        public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = super.createItemViewHolder(parent, viewType);
                ViewGroup.LayoutParams params = holder.getItemView().getLayoutParams();
                // Each cell gets a third of 313/375 of the screen's short side minus 6dp, using
                // integer division. For example, a 750px short side with 6dp equal to 12px gives
                // (626 - 12) / 3 = 204px. It applies to the horizontal rows as well as to the
                // three-column grids.
                params.width = (AppConfig.screenShortSide * 313 / 375 - ToastUtils.dp2px(6)) / 3;
                holder.getItemView().setLayoutParams(params);
            return holder;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_correct_filter_class;
        }

        @Override
        protected void bindItem(ViewHolder holder, FilterOption option, int position) {
            View classView = holder.getView(R.id.class_view);
            classView.setOnClickListener(v -> onOptionClicked(option, v));
            // Draws the item as selected when it equals the current selection by id.
            classView.setSelected(selected != null && selected.equals(option));
            TextView name = holder.getView(R.id.classname);
            name.setText(option.name);
        }

        private void onOptionClicked(FilterOption option, View view) {
            // Tapping the selected option clears it, and tapping any other option replaces it.
            // Either way the whole list is redrawn so the old highlight goes away.
            if (selected != null && selected.equals(option)) {
                selected = null;
            } else {
                selected = option;
            }
            notifyDataSetChanged();
            updateResetButton();
            if (listener != null) {
                // The listener receives 0 after a deselect, otherwise the new id.
                listener.onSelected(selected == null ? 0 : selected.id);
            }
        }
    }

    public interface OnFilterConfirmListener {
        /**
         * Type arrives as a single int, with 0 meaning more than one id. The other three arrive as
         * id strings, where subject is "" when no grade is chosen.
         */
        void onTypes(int classType, String classStatus, String grade, String subject);
    }
}
