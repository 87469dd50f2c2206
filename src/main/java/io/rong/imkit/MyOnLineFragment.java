/*
 * A fragment that lists users in an OnlineAdapter, set up by init() from the layout's recycler
 * view. Before init() runs, mAdapter is null, so set, add and remove calls are dropped without
 * effect. It has no empty-state view, so an empty user list simply shows an empty RecyclerView.
 */
package io.rong.imkit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.kk.opencommon.base.a_2;
import com.kk.opencommon.bean.KCUser;

import java.util.List;

public class MyOnLineFragment extends a_2 {

    public static final String TAG = MyOnLineFragment.class.getSimpleName();

    private OnlineAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_online;
    }

    @Override
    protected void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mAdapter = new OnlineAdapter(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setUsers(List<KCUser> list) {
        if (mAdapter != null) {
            mAdapter.setDatas(list);
        }
    }

    public void addUser(KCUser user) {
        if (mAdapter != null) {
            mAdapter.addData(user);
        }
    }

    public void removeUser(KCUser user) {
        if (mAdapter != null) {
            mAdapter.removeData(user);
        }
    }
}
