/*
 * Lists homework entries for one assignment and one tab status, optionally narrowed to class ids
 * chosen in the shared filter dialog. onCreate unpacks the arguments written by newInstance.
 * initView then sets up the header for the status (copy button, deadline text, or neither), picks
 * one of two list adapters, and requests page 0 with 20 rows. Every load, whether from
 * pull-to-refresh, reload(), a filter change or the adapter's load-more callback, goes through
 * loadPage. loadPage replaces the list for a fresh load and appends for load-more. As a filter
 * listener, the fragment reloads whenever the dialog confirms a selection.
 */
package com.mimeren.main.homework.teacher;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.BaseListAdapter;
import app.ui.DateUtils;
import app.ui.ResUtils;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.base.BaseFragment;
import com.kk.common.bean.CorrectWorkBean;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;

/**
 * 作业批改 页
 */
public class CorrectWorkPageFragment extends BaseFragment implements CorrectFilterDialog.FilterListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private final static String KEY_PAGE_IDX = "pageIdx";

    private final static String KEY_STATUS = "status";

    private final static String KEY_ASSIGNMENT_ID = "assignmentId";

    private final static String KEY_SCHOOL_ID = "schoolId";

    private final static String KEY_SCORE_SUM = "scoreSum";

    private final static String KEY_WORK_STATUS = "workStatus";

    private final static String KEY_ALLOW_DELAY = "allowDelay";

    private final static String KEY_END_TIME = "endtime";

    private long assignmentId;

    private long schoolId;

    private double scoreSum;

    private int workStatus;

    private long endTime;

    /**
     * Derived from endTime in onCreate. It is used for the status-1 header text and by the adapter
     * for any status other than 0.
     */
    private long deadline;

    private boolean allowDelay;

    /**
     * This tab's position in the pager, reported back through onPageTotal.
     */
    private int pageIndex;

    private CorrectWorkPagerAdapter.PageTotalListener pageTotalListener;

    private BaseListAdapter<CorrectWorkBean> adapter;

    /**
     * Tab status from the pager's statusForTab: 0, 1 or 2. It selects the header layout, the
     * empty-state text and the adapter, and it is sent with every list request.
     */
    private int status;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private LinearLayout noCourseLayout;

    private ImageView noDataImage;

    private TextView noDataText;

    private View filterButton;

    private ImageView filterIcon;

    private TextView filterNumText;

    private TextView filterTimeText;

    private View copyButton;

    /**
     * Comma-separated class ids from the filter dialog. It is null before any confirmation, and it
     * is passed to the request unchanged; null or empty both mean no class filter for the badge.
     */
    private String filterClassIds;

    /**
     * Dialog shared with the other tabs and injected by the pager. The filter button does nothing
     * while it is null.
     */
    private CorrectFilterDialog filterDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null here only because instances are built through newInstance,
        // which always sets the bundle.
        this.status = getArguments().getInt(KEY_STATUS);
        this.pageIndex = getArguments().getInt(KEY_PAGE_IDX);
        this.assignmentId = getArguments().getLong(KEY_ASSIGNMENT_ID);
        this.schoolId = getArguments().getLong(KEY_SCHOOL_ID);
        this.scoreSum = getArguments().getDouble(KEY_SCORE_SUM);
        this.workStatus = getArguments().getInt(KEY_WORK_STATUS);
        this.endTime = getArguments().getLong(KEY_END_TIME);
        // end time plus ten days
        this.deadline = endTime + 864000000L;
        this.allowDelay = getArguments().getBoolean(KEY_ALLOW_DELAY);
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout)findView(R.id.swipe_refresh_layout);
        noCourseLayout = (LinearLayout)findView(R.id.linear_no_course);
        recyclerView = (RecyclerView)findView(R.id.recycler_view);
        noDataImage = (ImageView)findView(R.id.im_no_data);
        noDataText = (TextView) findView(R.id.tv_no_data);
        filterButton = findView(R.id.filter_btn);
        filterIcon = (ImageView) findView(R.id.filter_icon);
        filterNumText = (TextView) findView(R.id.filter_num);
        filterTimeText = (TextView) findView(R.id.filter_time);
        copyButton = findView(R.id.filter_copy);

        // Status 0 shows the copy button, status 1 shows the deadline, and status 2 shows neither.
        // Other values leave both views as the layout defines them.
        switch (status){
            case 0:
                copyButton.setVisibility(View.VISIBLE);
                filterTimeText.setVisibility(View.GONE);
                break;
            case 1:
                copyButton.setVisibility(View.GONE);
                filterTimeText.setVisibility(View.VISIBLE);
                String endTimeStr = null;
                // Uses the short formatter when the deadline falls in the current year, and the
                // date-and-minute formatter otherwise.
                if(DateUtils.isSameYearAsMillis(deadline, System.currentTimeMillis())){
                    endTimeStr = DateUtils.formatShortDateTime(deadline);
                } else {
                    endTimeStr = DateUtils.formatDateMinute(deadline);
                }
                filterTimeText.setText(ResUtils.getFormattedString(R.string.kk_t_homework_filter_endtime, endTimeStr));
                break;
            case 2:
                copyButton.setVisibility(View.GONE);
                filterTimeText.setVisibility(View.GONE);
                break;
        }

        // Filtering is disabled whenever workStatus is 0, whatever the tab.
        filterButton.setEnabled(workStatus == 0 ? false : true);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterDialog != null) {
                    filterDialog.show();
                }
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying is refused with a dialog once 150 or more rows are loaded. The count
                // covers only rows loaded so far, not the server total.
                if(adapter.getData() != null && adapter.getData().size() >= 150){
                    ToastUtils.showDialog(getContext(),
                                  ResUtils.getString(R.string.kk_t_homework_correct_copy_max),
                                  null,
                                  ResUtils.getString(R.string.kk_i_know),
                                  null,
                                  null,
                                  null,
                                  true, true);
                    return;
                }

                // The text is a header line followed by one line per row, in the form section +
                // class name, a space, the student name, then a newline.
                StringBuilder sb = new StringBuilder(ResUtils.getString(R.string.kk_t_homework_correct_copy_content));
                for (CorrectWorkBean bean : adapter.getData()){
                    sb.append(bean.getSectionName() + bean.getClassName() + " " +
                                  bean.getStudentName() + "\n");
                }
                ToastUtils.copyToClipboard(sb.toString());
                ToastUtils.showToastRes(R.string.kk_t_homework_correct_copy_suc);
            }
        });

        noDataImage.setImageResource(R.drawable.kk_no_file);
        // The empty-state string is looked up by name; for example, status 1 reads the resource
        // named "kk_t_homework_no_data1".
        noDataText.setText(ResUtils.getStringByName("kk_t_homework_no_data" + status));

        // Status 0 gets the list adapter with the raw endTime and allowDelay. Every other status
        // gets the page adapter with the derived deadline.
        if(status == 0) {
            adapter = new CorrectWorkListAdapter(this, getContext(), endTime, allowDelay);
        } else {
            adapter = new CorrectWorkPageAdapter(this, getContext(), status, workStatus, scoreSum, deadline);
        }
        // Load-more requests pass the adapter's page and size and append, so they never reset the
        // list or report a new total.
        adapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public void loadMore(int currentPage, int pageSize) {
                loadPage(currentPage, pageSize, true);
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(()->onRefresh());
        // The spinner is turned on through post rather than called directly, so it runs on a later
        // pass of the UI thread.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // First load: page 0 with 20 rows. Refresh, reload() and a filter change use these same
        // values.
        loadPage(0, 20, false);
    }

    private void onRefresh(){
        loadPage(0, 20, false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_page;
    }

    /**
     * The listener is read only on successful fresh loads, so it must be set before the first load
     * finishes if the first total is wanted.
     */
    public void setPageTotalListener(CorrectWorkPagerAdapter.PageTotalListener listener){
        this.pageTotalListener = listener;
    }

    public void setFilterDialog(CorrectFilterDialog dialog){
        this.filterDialog = dialog;
    }

    /**
     * The values travel in the arguments bundle, which the framework keeps when it recreates the
     * fragment. The total listener and the filter dialog are not in it and are set through their
     * setters.
     */
    public static CorrectWorkPageFragment newInstance(int pageIdx, int status,
                                                      long assignmentId, long schoolId, long endTime,
                                                      int workStatus, double scoreSum, boolean allowDelay){
        CorrectWorkPageFragment fragment = new CorrectWorkPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATUS, status);
        bundle.putInt(KEY_PAGE_IDX, pageIdx);
        bundle.putLong(KEY_ASSIGNMENT_ID, assignmentId);
        bundle.putLong(KEY_SCHOOL_ID, schoolId);
        bundle.putLong(KEY_END_TIME, endTime);
        bundle.putInt(KEY_WORK_STATUS, workStatus);
        bundle.putDouble(KEY_SCORE_SUM, scoreSum);
        bundle.putBoolean(KEY_ALLOW_DELAY, allowDelay);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void reload(){
        loadPage(0, 20, false);
    }

    /**
     * Fetches one page with the current filterClassIds. appending chooses between adding rows to
     * the adapter and replacing its contents.
     */
    private void loadPage(int currentPage, int pageSize, boolean appending){
        ApiClient.init().getCorrectWorkList(assignmentId, schoolId, status, filterClassIds, currentPage, pageSize,
                new RequestCallback<ListBack<CorrectWorkBean>>() {
            @Override
            public void onSuccess(@NonNull ListBack<CorrectWorkBean> result) {
                swipeRefreshLayout.setRefreshing(false);

                // The filter badge is refreshed on each successful load. For example, "4,8,15"
                // shows "3" and hides the filter icon, while null or empty hides the count and
                // shows the icon.
                boolean hasFilter = !TextUtils.isEmpty(filterClassIds);
                filterButton.setSelected(hasFilter);
                filterNumText.setText(!hasFilter ? "" : String.valueOf(filterClassIds.split(",").length));
                filterNumText.setVisibility(hasFilter ? View.VISIBLE : View.GONE);
                filterIcon.setVisibility(hasFilter ? View.GONE : View.VISIBLE);

                if(appending) {
                    adapter.appendData(result.list, result.total);
                } else {
                    // The total goes to the pager only on fresh loads, tagged with this tab's
                    // position.
                    if(pageTotalListener != null){
                        pageTotalListener.onPageTotal(pageIndex, result.total);
                    }
                    adapter.setData(result.list, result.total);
                    // A null or empty first page shows the empty layout and disables copying. Any
                    // rows re-enable copying and show the list.
                    if(result.list == null || result.list.size() == 0){
                        recyclerView.setVisibility(View.GONE);
                        noCourseLayout.setVisibility(View.VISIBLE);

                        copyButton.setEnabled(false);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noCourseLayout.setVisibility(View.GONE);

                        copyButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(String code, String desc) {
                ToastUtils.showToast(desc);
                swipeRefreshLayout.setRefreshing(false);
                // A failed load-more keeps the rows already shown. A failed fresh load switches to
                // the empty layout without clearing the adapter.
                if(!appending){
                    recyclerView.setVisibility(View.GONE);
                    noCourseLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onFilterChanged(String classIds) {
        AppLog.verbose(tag, "onFilter:" + classIds);

        // The ids are stored before the reload so that loadPage sends them. Every page registered
        // with the shared dialog gets the same string, so all created tabs reload together.
        this.filterClassIds = classIds;
        loadPage(0, 20, false);
    }

}
