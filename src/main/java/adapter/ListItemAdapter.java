package adapter;

import android.content.Context;

/**
 * One-layout list adapter whose rows are bound in bindView, with single-item add and remove.
 */
public abstract class ListItemAdapter<T> extends ItemViewAdapter<T> {

    public ListItemAdapter(Context context) {
        super(context);
    }

    protected abstract void bindView(ViewHolder holder, T item, int position);

    @Override
    protected void bindItem(ViewHolder holder, T item, int position) {
        bindView(holder, item, position);
    }

    public void addItem(T item) {
        items.add(item);
        refresh();
    }

    public void removeItem(T item) {
        items.remove(item);
        refresh();
    }

    public void clear() {
        items.clear();
        refresh();
    }

    /** Drops the items when the list goes away. */
    public void release() {
        clear();
    }
}
