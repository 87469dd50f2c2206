/*
 * Base class for a screen section that shows a list in a RecyclerView under a pull-to-refresh
 * layout; both views are looked up in the given root. The constructor asks the subclass for its
 * adapter and layout manager, and it wires pull-to-refresh to the subclass's loadData. Results
 * come back through setItems, which ends the refresh spinner and passes the list to the adapter.
 */
package com.mimeren.main;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimeren.R;

import java.util.List;

import adapter.ItemViewAdapter;
import adapter.ListItemAdapter;

public abstract class BaseRecyclerPage {

    protected Context context;
    protected SwipeRefreshLayout swipeRefresh;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;

    /**
     * createAdapter and createLayoutManager are called from here, before a subclass's own field
     * initializers run, so overrides can depend only on the context argument and the fields set
     * above.
     */
    public BaseRecyclerPage(Context context, View root) {
        this.context = context;
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        adapter = createAdapter(this.context);
        swipeRefresh.setOnRefreshListener(() -> onRefresh());
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    protected abstract RecyclerView.Adapter createAdapter(Context context);

    protected void onViewReady() {

    }

    private void onRefresh() {
        loadData();
    }

    protected abstract void loadData();

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /**
     * The spinner is stopped first, so it ends even when the adapter is neither an ItemViewAdapter
     * nor a ListItemAdapter; in that case the items are dropped.
     */
    public void setItems(List items) {
        stopRefreshing();
        if (adapter instanceof ItemViewAdapter) {
            ((ItemViewAdapter) adapter).setItems(items);
        } else if (adapter instanceof ListItemAdapter) {
            ((ListItemAdapter) adapter).setItems(items);
        }
    }

    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    public void hideRecycler() {
        recyclerView.setVisibility(View.GONE);
    }

    public void showRecycler() {
        recyclerView.setVisibility(View.VISIBLE);
    }
}
