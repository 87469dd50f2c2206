/*
 * Shows one homework tab: a pull-to-refresh list of the user's homework for one category, fetched
 * from ApiClient 20 items at a time. onViewCreated wires the adapter's load-more and delete
 * callbacks, the list and the refresh gesture, then starts the first load; refresh and reload
 * repeat that first-page load. Each replacing load reports the total to the pager's listener under
 * tabIndex and switches between the list and an empty view, while load-more pages are only
 * appended. Deletes go to the server first, and the row is removed only on success.
 */
package com.mimeren.main.homework.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import app.course.BaseContentView;
import com.kk.common.ToastUtils;
import com.kk.common.bean.Homework;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import adapter.BaseListAdapter;

/**
 * 我的作业页的一个子页（页签）。
 */
public class HomeworkListPage extends BaseContentView {

    /**
     * Request codes the adapter's rows use when starting the commit and detail screens, so the two
     * results can be told apart.
     */
    public static final int REQUEST_CODE_COMMIT = 10;
    public static final int REQUEST_CODE_DETAIL = 11;

    /**
     * The category is sent with every list request and is set only through newInstance, where the
     * pager passes its position minus 1.
     */
    private int category;
    private int tabIndex; //current tab index.

    private android.widget.LinearLayout emptyLayout;
    private android.widget.ImageView emptyImage;
    private android.widget.TextView emptyText;
    private android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    private android.support.v7.widget.RecyclerView recyclerView;
    private HomeworkListAdapter adapter;

    private HomeworkListPagerAdapter.OnTotalListener totalListener;


    public HomeworkListPage(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_page;
    }

    @Override
    protected void onViewCreated() {
        refreshLayout = (android.support.v4.widget.SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        emptyLayout = (android.widget.LinearLayout) findView(R.id.linear_no_course);
        recyclerView = (android.support.v7.widget.RecyclerView) findView(R.id.recycler_view);

        emptyImage = (android.widget.ImageView) findView(R.id.im_no_data);
        emptyText = (android.widget.TextView) findView(R.id.tv_no_data);

        emptyImage.setImageResource(R.drawable.kk_no_file);
        emptyText.setText(R.string.kk_my_homework_no_data);

        // The adapter is built with getContext(), and its detail click casts that context to
        // Activity.
        adapter = new HomeworkListAdapter(getContext());
        // Load-more uses the offset and page size computed by BaseListAdapter and appends the
        // result.
        adapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public void loadMore(int offset, int pageSize) {
                loadPage(offset, pageSize, true);
            }
        });
        adapter.setDeleteListener(new HomeworkListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(Homework.ListBean item) {
                deleteHomework(item);
            }
        });
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        recyclerView.addItemDecoration(new HomeworkSpacingDecoration(ToastUtils.dp2px(10.0F)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(() -> onRefresh());
        // The spinner is switched on through post, so it is set once the view is attached, while
        // the first load starts at once.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // First page: offset 0, 20 items, replacing whatever the adapter holds.
        loadPage(0, 20, false);
    }

    private void onRefresh() {
        loadPage(0, 20, false);
    }

    /**
     * Must be set before the first load completes, or the initial total is not reported.
     */
    public void setTotalListener(HomeworkListPagerAdapter.OnTotalListener totalListener) {
        this.totalListener = totalListener;
    }

    /**
     * used to new instance.
     *
     * @param tabIdx   current tab index.
     * @param category 作业分类
     */
    public static HomeworkListPage newInstance(Context context, int tabIdx, int category) {
        // The tab index only labels reported totals; the category selects what the server returns.
        HomeworkListPage fragment = new HomeworkListPage(context);
        fragment.tabIndex = tabIdx;
        fragment.category = category;
        return fragment;
    }

    public void reload() {
        loadPage(0, 20, false);
    }

    /**
     * appending = true appends a load-more page and leaves the total and the empty view alone. appending =
     * false replaces the list, reports the total first, then shows either the list or the empty
     * view.
     */
    private void loadPage(int offset, int pageSize, final boolean appending) {
        ApiClient.init().getHomeworkList(category, offset, pageSize, new RequestCallback<Homework>() {
            @Override
            public void onSuccess(@NonNull Homework data) {
                // The spinner is stopped before either branch, and onError stops it too.
                refreshLayout.setRefreshing(false);
                if (appending) {
                    adapter.appendData(data.getList(), data.getTotal());
                } else {
                    if (totalListener != null) {
                        totalListener.onTotal(tabIndex, data.getTotal());
                    }
                    adapter.setData(data.getList(), data.getTotal());
                    // Emptiness is judged only on a replacing page, so an empty load-more page
                    // never switches to the empty view.
                    if (data.getList().size() == 0) {
                        recyclerView.setVisibility(android.view.View.GONE);
                        emptyLayout.setVisibility(android.view.View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(android.view.View.VISIBLE);
                        emptyLayout.setVisibility(android.view.View.GONE);
                    }
                }
            }

            @Override
            public void onError(String code, String msg) {
                ToastUtils.showToast(msg);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Deletes the student's answer by the schoolAssignmentId in the item's answer. The row is removed
     * only after the server succeeds; on error it stays and the message is toasted.
     */
    private void deleteHomework(final Homework.ListBean bean) {
        ApiClient.init()
                .deleteMyAnswer(bean.getMyAnswer().getSchoolAssignmentId(), new RequestCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object data) {
                        adapter.removeItem(bean);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        ToastUtils.showToast(msg);
                    }
                });
    }

    /**
     * With a spacing of 10dp, every item gets 10dp left, right and below, and only the first also
     * gets 10dp above. Gaps between rows therefore stay 10dp instead of doubling.
     */
    public class HomeworkSpacingDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

        private int spacing;

        public HomeworkSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(android.graphics.Rect outRect, android.view.View view,
                                   android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            // Top spacing only for the first item
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }
}
