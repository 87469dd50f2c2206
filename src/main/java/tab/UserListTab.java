/*
 * The constructor binds the layout's recycler_view to a new OnlineUserAdapter, so the layout must
 * contain that id. setUsers, addUser and removeUser change the adapter first and then call
 * onChanged, a hook that does nothing here and that subclasses override to react to the new item
 * count. destroy hands cleanup to the adapter.
 */
package tab;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.kk.opencommon.bean.KCUser;
import com.kk.room.openlive.room.pad.OnlineUserAdapter;

import java.util.List;

import res.R;

/**
 * A tab listing users (teachers first) in its recycler_view.
 */
abstract class UserListTab extends TabView {
    protected final OnlineUserAdapter adapter;

    UserListTab(Activity activity, int layoutId) {
        super(activity, layoutId);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        adapter = new OnlineUserAdapter(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
    }

    public void setUsers(List<KCUser> users) {
        adapter.setData(users);
        onChanged();
    }

    public void addUser(KCUser user) {
        // A null user, or one the adapter already holds by equals, is skipped, but onChanged still
        // runs either way.
        if (user != null && !adapter.getItems().contains(user)) {
            adapter.addItem(user);
        }
        onChanged();
    }

    public void removeUser(KCUser user) {
        adapter.removeItem(user);
        onChanged();
    }

    protected void onChanged() {
    }

    @Override
    public void destroy() {
        adapter.release();
    }
}
