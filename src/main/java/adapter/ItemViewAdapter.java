/*
 * Keeps the rows' items in one list and shows them all with a single layout. onCreateViewHolder
 * goes through createItemViewHolder, which inflates getLayoutId() into an adapter ViewHolder.
 * onBindViewHolder hands the item at the row's position to the subclass's bindItem;
 * ListItemAdapter forwards that call to its bindView. setItems and setData replace the list's
 * contents, and refresh redraws the whole list with notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for a list of items that all use one row layout.
 */
public abstract class ItemViewAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The list object is final and getItems returns it as it is, so changes made through that
     * reference show only after refresh is called.
     */
    protected final List<T> items = new ArrayList<>();

    public ItemViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void bindItem(ViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Inflates getLayoutId() into a new holder.
     */
    @NonNull
    public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the parent,
        // while RecyclerView attaches the view itself.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position stays below items.size() only while every change to items is followed by
        // refresh, since getItemCount reports exactly that size.
        bindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the items; null empties the list.
     */
    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        refresh();
    }

    public void setData(List<T> list) {
        setItems(list);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
