/*
 * Shows a pull-to-refresh list of the user's answer cards for one category, loaded from ApiClient
 * PAGE_SIZE items at a time. It follows the homework page's flow: onViewCreated wires
 * DatiCardAdapter with load-more and delete callbacks, sets up the list and refresh gesture, and
 * loads the first page. Replacing loads report the total to the listener under tabIndex and choose
 * between the list and the empty view; appending loads only add rows. It uses the homework page's
 * layout and view ids.
 */
package com.mimeren.main.homework.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import app.course.BaseContentView;
import com.kk.common.ToastUtils;
import com.kk.common.bean.DatiCard;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import adapter.BaseListAdapter;

/**
 * 答题卡列表页。
 */
public class MyDatiPage extends BaseContentView {

    /**
     * Page size for the first page, pull-to-refresh and reload; load-more sizes come from the
     * adapter.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Distinct from the homework page's codes 10 and 11.
     */
    public static final int REQUEST_CODE_DETAIL = 21;

    private static final String KEY_STATUS = "status";
    private static final String KEY_PAGE_IDX = "pageIdx";

    /**
     * The category is sent with every card request, and the tab index only labels reported totals.
     * newInstance sets both.
     */
    private int category;
    private int tabIndex;

    private android.widget.LinearLayout emptyLayout;
    private android.widget.ImageView emptyImage;
    private android.widget.TextView emptyText;
    private android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    private android.support.v7.widget.RecyclerView recyclerView;
    private DatiCardAdapter adapter;

    //update total size.
    private HomeworkPagerAdapter.OnTabChangedListener totalListener;

    public MyDatiPage(Context context) {
        super(context);
    }

    @Override
    protected void onViewCreated() {
        refreshLayout = (android.support.v4.widget.SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        emptyLayout = (android.widget.LinearLayout) findView(R.id.linear_no_course);
        recyclerView = (android.support.v7.widget.RecyclerView) findView(R.id.recycler_view);

        emptyImage = (android.widget.ImageView) findView(R.id.im_no_data);
        emptyText = (android.widget.TextView) findView(R.id.tv_no_data);

        emptyImage.setImageResource(R.drawable.kk_no_file);
        emptyText.setText(R.string.kk_my_dati_no_data);

        adapter = new DatiCardAdapter(getContext());
        // Load-more appends using the offset and size the adapter computes.
        adapter.setOnLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public void loadMore(int offset, int pageSize) {
                loadPage(offset, pageSize, true);
            }
        });
        adapter.setListener(new DatiCardAdapter.OnDatiDeleteListener() {
            @Override
            public void onCardDelete(DatiCard card) {
                deleteCard(card);
            }
        });
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        recyclerView.addItemDecoration(new DatiSpacingDecoration(ToastUtils.dp2px(10.0F)));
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
        // Replacing load (appending = false): it also reports the total and chooses between the list
        // and the empty view.
        loadPage(0, PAGE_SIZE, false);
    }

    private void onRefresh() {
        loadPage(0, PAGE_SIZE, false);
    }

    /**
     * Typed by HomeworkPagerAdapter's OnTabChangedListener, whose onTotal receives tabIndex and
     * the total.
     */
    public void setTotalListener(HomeworkPagerAdapter.OnTabChangedListener totalListener) {
        this.totalListener = totalListener;
    }

    /**
     * used to new instance.
     */
    public static MyDatiPage newInstance(Context context, int tabIdx, int category) {
        MyDatiPage fragment = new MyDatiPage(context);
        fragment.category = category;
        fragment.tabIndex = tabIdx;
        return fragment;
    }

    public void reload() {
        loadPage(0, PAGE_SIZE, false);
    }

    /**
     * appending = true appends a further page for load-more. It leaves the total listener and the empty
     * view untouched. appending = false replaces the list, reports the total first, then shows either
     * the list or the empty view.
     */
    private void loadPage(int offset, int pageSize, final boolean appending) {
        ApiClient.init().getDatiCards(category, offset, pageSize, new RequestCallback<ListBack<DatiCard>>() {
            @Override
            public void onSuccess(@NonNull ListBack<DatiCard> back) {
                // The spinner stops before either branch, and onError stops it too.
                refreshLayout.setRefreshing(false);
                if (appending) {
                    adapter.appendData(back.list, back.total);
                } else {
                    if (totalListener != null) {
                        totalListener.onTotal(tabIndex, back.total);
                    }
                    adapter.setData(back.list, back.total);
                    // Only a replacing page decides emptiness, so an empty load-more page leaves
                    // the list visible.
                    if (back == null || back.list.size() == 0) {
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
     * Deletes the card's answer on the server by its relaId. The row is removed locally only
     * after the server succeeds. On error the card stays and the message is toasted.
     */
    private void deleteCard(final DatiCard card) {
        ApiClient.init()
                .deleteCardAnswer(card.getRelaId(), new RequestCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull Object data) {
                        adapter.removeCard(card);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        ToastUtils.showToast(msg);
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        // Same layout as HomeworkListPage, so onViewCreated finds the same ids.
        return R.layout.kk_my_homework_page;
    }

    /**
     * With a spacing of 10dp, each card gets 10dp left, right and below, and only the first also
     * gets 10dp above. Gaps between cards therefore stay 10dp.
     */
    public class DatiSpacingDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

        private int spacing;

        public DatiSpacingDecoration(int spacing) {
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
