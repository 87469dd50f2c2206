/*
 * A fragment that lists users through an OnlineAdapter and swaps the list for an empty-state view
 * when none remain. init() finds the views in the layout and creates the adapter. Until it runs,
 * mAdapter is null and every mutator silently does nothing. Each mutator updates the adapter first
 * and then rechecks the count, so visibility always reflects the post-change contents.
 */
package io.rong.imkit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.kk.opencommon.base.a_2;
import com.kk.opencommon.bean.KCUser;

import java.util.List;

public class MyHandFragment extends a_2 {

    public static final String TAG = MyHandFragment.class.getSimpleName();

    private OnlineAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mNoData;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_hand;
    }

    @Override
    protected void init() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mAdapter = new OnlineAdapter(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mNoData = findViewById(R.id.no_data);
    }

    public void setUsers(List<KCUser> list) {
        if (mAdapter != null) {
            mAdapter.setDatas(list);
            checkNum();
        }
    }

    public void addUser(KCUser user) {
        if (mAdapter != null) {
            mAdapter.addData(user);
            checkNum();
        }
    }

    public void removeUser(KCUser user) {
        if (mAdapter != null) {
            mAdapter.removeData(user);
            checkNum();
        }
    }

    public void clearUser() {
        if (mAdapter != null) {
            mAdapter.clear();
            checkNum();
        }
    }

    /**
     * Reads the adapter's item count after the change: zero hides the list and shows no_data, and
     * any other count does the reverse.
     */
    private void checkNum() {
        if (mAdapter != null) {
            if (mAdapter.getItemCount() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);
            }
        }
    }
}
