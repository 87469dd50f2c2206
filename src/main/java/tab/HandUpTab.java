package tab;

import android.app.Activity;
import android.view.View;

import res.R;

/**
 * The users with a raised hand; an empty list shows the no-data view.
 */
public class HandUpTab extends UserListTab {
    private final View noDataView;

    public HandUpTab(Activity activity) {
        super(activity, R.layout.kk_fragment_hand);
        noDataView = view.findViewById(R.id.no_data);
        onChanged();
    }

    public void clear() {
        adapter.clear();
        onChanged();
    }

    @Override
    protected void onChanged() {
        if (noDataView != null) {
            noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
