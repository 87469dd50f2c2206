/*
 * Shows the hand-raise user list through an OnlineUserAdapter and swaps in a placeholder view when
 * the list is empty. Single additions, removals and clears made before loadData builds the adapter
 * are kept in pendingUsers and replayed once the views exist. After that, each change goes
 * straight to the adapter and then refreshes the empty state.
 */
package com.kk.room.openlive.room.pad;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kk.opencommon.base.BaseFragment;
import com.kk.opencommon.bean.KCUser;

import res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 举手fragment
 */
public class HandRaiseFragment extends BaseFragment {

    public static final String TAG = "MyHandFragment";
    private RecyclerView recyclerView;
    private OnlineUserAdapter adapter;
    private View noDataView;
    /**
     * Holds users added before the adapter exists; removeUser and clearUsers edit it in that phase
     * too.
     */
    private List<KCUser> pendingUsers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_hand;
    }

    @Override
    protected void loadData() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        adapter = new OnlineUserAdapter(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        noDataView = findView(R.id.no_data);
        // Replays buffered users into the adapter, then empties the buffer, since later calls go
        // to the adapter directly.
        if (pendingUsers.size() > 0) {
            setUsers(pendingUsers);
            pendingUsers.clear();
        }
    }

    public void setUsers(List<KCUser> users) {
        // Before loadData the list is dropped, unlike addUser and removeUser, which buffer.
        if (adapter != null) {
            adapter.setData(users);
            updateEmptyState();
        }
    }

    public void addUser(KCUser user) {
        if (adapter != null) {
            adapter.addItem(user);
            updateEmptyState();
        } else {
            pendingUsers.add(user);
        }
    }

    public void removeUser(KCUser user) {
        if (adapter != null) {
            adapter.removeItem(user);
            updateEmptyState();
        } else {
            pendingUsers.remove(user);
        }
    }

    public void clearUsers() {
        if (adapter != null) {
            adapter.clear();
            updateEmptyState();
        } else {
            pendingUsers.clear();
        }
    }

    /**
     * 是否显示空界面
     */
    private void updateEmptyState() {
        // A count of 0 hides the list and shows no_data; any other count does the reverse.
        if (adapter != null) {
            int count = adapter.getItemCount();
            if (count == 0) {
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }
}
