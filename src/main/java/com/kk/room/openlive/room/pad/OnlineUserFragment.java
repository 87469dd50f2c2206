/*
 * Lists online users with an OnlineUserAdapter. Unlike the hand-raise list, it has no empty
 * placeholder and keeps no buffer for calls made before the view loads.
 */
package com.kk.room.openlive.room.pad;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.kk.opencommon.base.BaseFragment;
import com.kk.opencommon.bean.KCUser;

import res.R;

import java.util.List;

/**
 * 用户一览
 */
public class OnlineUserFragment extends BaseFragment {

    public static final String TAG = "MyOnLineFragment";
    private RecyclerView recyclerView;
    private OnlineUserAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_online;
    }

    @Override
    protected void loadData() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        adapter = new OnlineUserAdapter(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    public void setUsers(List<KCUser> users) {
        // Before loadData creates the adapter, this call and the add and remove calls are dropped,
        // so callers must wait until the view has loaded.
        if (adapter != null) {
            adapter.setData(users);
        }
    }

    public void addUser(KCUser user) {
        if (adapter != null) {
            adapter.addItem(user);
        }
    }

    public void removeUser(KCUser user) {
        if (adapter != null) {
            adapter.removeItem(user);
        }
    }
}
