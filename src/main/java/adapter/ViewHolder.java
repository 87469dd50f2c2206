/*
 * Row holder that looks up each child view by id once and keeps it in a SparseArray, so later
 * calls skip findViewById. Every setter goes through getView and returns this, so calls can be
 * chained, as in holder.setText(...).setVisible(...).
 */
package adapter;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of the list adapters. Child views are looked up once by id and kept.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int id) {
        // When findViewById finds nothing, null is stored. get then returns null again, so a
        // missing id is searched for on every call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked. A view of the wrong type fails with ClassCastException where the
        // caller assigns the result, as in setText.
        return (V) view;
    }

    public <V extends View> V findView(@IdRes int id) {
        return getView(id);
    }

    public ViewHolder setText(@IdRes int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    /**
     * Visible or gone.
     */
    public ViewHolder setVisible(@IdRes int id, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view also takes no space in the row.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageRes(@IdRes int id, int resId) {
        ImageView view = getView(id);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageResource(@IdRes int id, int resId) {
        return setImageRes(id, resId);
    }

    public ViewHolder setBackgroundRes(@IdRes int id, int resId) {
        getView(id).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(@IdRes int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
