/*
 * One tab of the teacher's homework list: it loads pages of homework for one status filter into a
 * TeacherHomeworkAdapter and reports the total count back to a listener. newInstance sets the
 * filter and tab index before onViewCreated starts the first load, and setTotalListener must be
 * called before that load returns if the total is to be delivered. loadPage is the only entry to
 * the server. A pull-to-refresh, reload(), or a cancel event in the adapter replaces the list from
 * page 0, while scrolling to the end appends the next page. Only replacing loads toggle between
 * the list and the empty view.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.BaseListAdapter;
import com.kk.common.ToastUtils;
import com.kk.common.bean.Homework;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import app.course.BaseContentView;

public class HomeworkListPage extends BaseContentView {
    private static final String KEY_STATUS = "status";
    private static final String KEY_PAGE_INDEX = "pageIdx";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyText;

    private TeacherHomeworkAdapter adapter;
    private String statusFilter;
    private HomeworkPagerAdapter.OnTotalListener totalListener;
    private int pageIndex;

    public HomeworkListPage(Context context) {
        super(context);
    }

    @Override
    protected void onViewCreated() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        emptyLayout = (LinearLayout) findView(R.id.linear_no_course);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        emptyIcon = (ImageView) findView(R.id.im_no_data);
        emptyText = (TextView) findView(R.id.tv_no_data);

        emptyIcon.setImageResource(R.drawable.kk_no_file);
        emptyText.setText(R.string.kk_my_homework_no_data);

        adapter = new TeacherHomeworkAdapter(getContext());
        adapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public void loadMore(int currentPage, int pageSize) {
                loadPage(currentPage, pageSize, true);
            }
        });

        adapter.setListener(new TeacherHomeworkAdapter.OnCancelledListener() {
            @Override
            public void onCancelled() {
                // After a homework item is cancelled, the whole list reloads from page 0, so
                // totals and statuses come back from the server.
                loadPage(0, 20, false);
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The spacing is given in dp and converted to pixels once, when the decoration is made.
        recyclerView.addItemDecoration(new SpacingDecoration(ToastUtils.dp2px(SPACING_DP)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::refresh);
        // Posting defers showing the spinner until the layout's message queue runs, after the view
        // has been attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadPage(0, 20, false);
    }

    private void refresh() {
        loadPage(0, 20, false);
    }

    public void setTotalListener(HomeworkPagerAdapter.OnTotalListener listener) {
        this.totalListener = listener;
    }

    public static HomeworkListPage newInstance(Context context, int pageIdx, String status) {
        HomeworkListPage listPage = new HomeworkListPage(context);
        listPage.statusFilter = status;
        listPage.pageIndex = pageIdx;
        return listPage;
    }

    public void reload() {
        loadPage(0, 20, false);
    }

    /**
     * currentPage and pageSize are passed straight to the request. Replacing loads always ask for
     * page 0 with 20 items.
     */
    private void loadPage(int currentPage, int pageSize, boolean appending) {
        ApiClient.init().getHomeworkList(statusFilter, currentPage, pageSize, new RequestCallback<Homework>() {
            @Override
            public void onSuccess(@NonNull Homework data) {
                refreshLayout.setRefreshing(false);
                // appending decides append versus replace.
                if (appending) {
                    adapter.appendData(data.getList(), data.getTotal());
                } else {
                    // The total is reported only on a replacing load, with this page's tab index,
                    // so load-more pages never change a tab's count.
                    if (totalListener != null) {
                        totalListener.onTotal(pageIndex, data.getTotal());
                    }
                    adapter.setData(data.getList(), data.getTotal());
                    // An empty first page hides the list and shows the empty layout. A non-empty
                    // one brings the list back after an earlier empty or failed load.
                    if (data.getList().size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast(msg);
                refreshLayout.setRefreshing(false);
                // A failed load-more keeps the rows already shown. A failed replacing load shows
                // the empty layout instead.
                if (!appending) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_page;
    }

    public static final int SPACING_DP = 10;
    public static final int CARD_SPACING_DP = 11;

    /**
     * Gives each row spacing on the left, right and bottom, inside the parent's width.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Only the view at adapter position 0 gets top spacing. The others rely on the bottom
            // spacing above them, so each gap is a single spacing.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }
}
