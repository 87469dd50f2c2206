package tab;

import android.app.Activity;

import res.R;

/**
 * The online users of the room.
 */
public class OnlineListTab extends UserListTab {

    public OnlineListTab(Activity activity) {
        super(activity, R.layout.kk_fragment_online);
    }
}
