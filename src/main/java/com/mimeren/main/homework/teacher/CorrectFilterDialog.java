/*
 * Shows a full-screen dialog for picking classes, grouped by school and section, and sends the
 * confirmed picks to registered listeners as a comma-separated id string. Two id lists are kept.
 * The pending list holds toggles made while the dialog is open, and the applied list holds the
 * last confirmed choice. show() copies applied into pending, and only the confirm button copies
 * pending back and notifies. The class list is requested in onCreate and fed to an outer adapter
 * of school rows; each row holds an inner three-column grid of class cells that read and toggle
 * the shared pending list.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import adapter.ItemViewAdapter;
import adapter.ViewHolder;

import com.kk.common.AppConfig;
import com.kk.common.ToastUtils;
import com.kk.common.bean.CorrectFilterClassBean;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.kk.common.widget.BaseDialog;
import com.mimeren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看作业 顶栏内筛选器
 */
public class CorrectFilterDialog extends BaseDialog {

    public final static String TAG = "CorrectFilterDialog";

    private RecyclerView recyclerView;

    private View resetButton;

    private View sureButton;

    private CorrectFilterSchoolAdapter adapter;

    /**
     * Last confirmed selection. The string sent to listeners is built from it, and it is copied
     * into pendingClassIds each time the dialog is shown.
     */
    private List<Integer> appliedClassIds = new ArrayList<>();

    /**
     * Working selection changed by class-cell clicks. Its changes are dropped on the next show()
     * unless the confirm button first copies them into appliedClassIds.
     */
    private List<Integer> pendingClassIds = new ArrayList<>();

    private long homeworkId;

    private List<FilterListener> listeners = new ArrayList<>();

    /**
     * A listener that is already present is ignored, so a page added twice still gets one callback
     * per confirmation.
     */
    public void addListener(FilterListener listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public interface FilterListener{
        public void onFilterChanged(String classIds);
    }

    /**
     * Called only by the confirm button. Every listener receives the same string, in the order the
     * listeners were added.
     */
    private void notifyFilterChanged(String classIds){
        for(FilterListener listener : listeners){
            listener.onFilterChanged(classIds);
        }
    }

    public CorrectFilterDialog(@NonNull Context context, long homeworkId) {
        super(context, R.style.Theme_DialogRightIn);
        this.homeworkId = homeworkId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_filter_dialog;
    }

    @Override
    protected void initWindow() {
        // Stretches the dialog window to fill the screen in both width and height.
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        resetButton = findViewById(R.id.reset);
        sureButton = findViewById(R.id.sure);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter must exist before loadClasses fills it and before show() refreshes it.
        adapter = new CorrectFilterSchoolAdapter(context);
        recyclerView.setAdapter(adapter);

        // The class list is requested as soon as the views exist. Its callback fills the adapter
        // set just above, so this call has to stay after setAdapter.
        loadClasses();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the confirmed and the working selection without notifying listeners
                // or closing the dialog. Pages keep their current filter until the confirm button
                // sends the now-empty string.
                appliedClassIds.clear();
                pendingClassIds.clear();
                adapter.notifyDataSetChanged();
                resetButton.setEnabled(false);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The working selection replaces the confirmed one before the string is built.
                appliedClassIds.clear();
                appliedClassIds.addAll(pendingClassIds);

                // Joins the ids with commas and no spaces; for example, [3, 12, 7] becomes
                // "3,12,7". An empty selection gives an empty string, which the page fragment
                // treats as no class filter.
                StringBuilder sb = new StringBuilder();
                for (Integer id : appliedClassIds){
                    if(sb.length()==0){
                        sb.append(id+"");
                    } else {
                        sb.append("," + id);
                    }
                }
                notifyFilterChanged(sb.toString());

                dismiss();

            }
        });

    }

    @Override
    public void show() {
        // super.show() runs first because the dialog's onCreate, where adapter is built, runs
        // during the first show. The pending list is then reset from the applied one, so toggles
        // left from a session closed without confirming are discarded.
        super.show();
        pendingClassIds.clear();
        pendingClassIds.addAll(appliedClassIds);
        adapter.notifyDataSetChanged();
    }

    private void loadClasses(){
        ApiClient.init().getCorrectFilterClasses(homeworkId, new RequestCallback<List<CorrectFilterClassBean>>() {
            @Override
            public void onSuccess(@NonNull List<CorrectFilterClassBean> result) {
                // Hands the school groups to the outer adapter. On error the list stays as it was
                // and only the message is toasted.
                adapter.setData(result);
            }

            @Override
            public void onError(String code, String desc) {
                ToastUtils.showToast(desc);
            }
        });
    }

    /**
     * Outer list with one row per school-section group. Each row nests a grid of that group's
     * classes.
     */
    private class CorrectFilterSchoolAdapter extends ItemViewAdapter<CorrectFilterClassBean>{

        public CorrectFilterSchoolAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_correct_filter_school;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder vh = super.onCreateViewHolder(parent, viewType);
            // The inner grid and its adapter are created once per view holder. bindItem can
            // therefore reuse them by casting getAdapter() instead of building a new adapter on
            // every bind.
            RecyclerView recyclerView = (RecyclerView) vh.getView(R.id.class_recyclerl);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

            recyclerView.setAdapter(new CorrectFilterClassAdapter(context));
            return vh;
        }

        @Override
        protected void bindItem(ViewHolder vh, final CorrectFilterClassBean bean, int position){
            TextView titleView = (TextView) vh.getView(R.id.title);
            // The title joins school and section names with a hyphen, for example
            // "schoolName-sectionName".
            titleView.setText(bean.getSchoolName() + "-" + bean.getSectionName());

            final RecyclerView classRV = (RecyclerView) vh.getView(R.id.class_recyclerl);
            ((CorrectFilterClassAdapter)classRV.getAdapter()).setData(bean.getClassList());
        }

        /**
         * Grid cells for one group's classes. Each cell's selected state mirrors membership in
         * pendingClassIds.
         */
        private class CorrectFilterClassAdapter extends ItemViewAdapter<CorrectFilterClassBean.ClassListBean>{

            public CorrectFilterClassAdapter(Context context) {
                super(context);
            }

            @Override
            protected int getLayoutId() {
                return R.layout.kk_correct_filter_class;
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ViewHolder vh = super.onCreateViewHolder(parent, viewType);
                ViewGroup.LayoutParams itemLp = vh.getItemView().getLayoutParams();

                // Cell width uses integer arithmetic: 313/375 of the screen's short side, minus 13
                // dp, divided by 3 to match the grid's span count. For a short side of 375 the
                // first step gives exactly 313.
                final int bgWidth = AppConfig.screenShortSide * 313 / 375;
                itemLp.width = (bgWidth - ToastUtils.dp2px(12 + 1)) / 3;

                vh.getItemView().setLayoutParams(itemLp);

                return vh;
            }

            @Override
            protected void bindItem(ViewHolder vh, final CorrectFilterClassBean.ClassListBean classBean, int position){
                View classView = vh.getView(R.id.class_view);
                classView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click toggles the class in the working selection only; nothing reaches
                        // listeners until the confirm button is pressed.
                        if(pendingClassIds.contains(classBean.getClassId())){
                            // Boxing the id makes List.remove match by value. An int argument
                            // would select remove(int index) and remove whatever sits at that
                            // position.
                            pendingClassIds.remove(Integer.valueOf(classBean.getClassId()));
                        } else {
                            pendingClassIds.add(classBean.getClassId());
                        }
                        // Notifying the outer adapter rebinds every school row, which hands each
                        // class list to its inner adapter again so the selection states are
                        // redrawn.
                        adapter.notifyDataSetChanged();
                        // Reset stays enabled only while at least one class is in the working
                        // selection.
                        resetButton.setEnabled (pendingClassIds.size() > 0);
                    }
                });

                // The selected state is set on every bind, in both branches, because recycled
                // holders may carry another class's state.
                if(pendingClassIds.indexOf(classBean.getClassId()) != -1){
                    classView.setSelected(true);
                } else {
                    classView.setSelected(false);
                }

                TextView classNameView = (TextView) vh.getView(R.id.classname);
                classNameView.setText(classBean.getClassName());
            }
        }

    }

}
