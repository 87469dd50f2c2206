package adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list adapter. Item rows are made by the subclass; while fewer items than the total are
 * loaded the last row is a loading footer, and binding it asks the listener for the next page
 * (offset = items loaded so far).
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void loadMore(int offset, int pageSize);
    }

    protected Context context;
    protected LayoutInflater inflater;
    protected final List<T> items = new ArrayList<>();
    /** Total on the server, as given with the last page. */
    protected int total;
    /** True while more items than loaded exist; the footer row shows then. */
    protected boolean hasMore;
    protected int pageSize = 20;
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** View type of the loading footer row. */
    public abstract int getFooterViewType();

    /** View type of an item row. */
    public abstract int getNormalType();

    /** Called after the items change, before the list is redrawn. */
    public void updateDateFlags() {
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public List<T> getData() {
        return items;
    }

    /** Replaces the items with a first page. */
    public void setData(List<T> list, int total) {
        items.clear();
        appendData(list, total);
    }

    /** Adds a further page. */
    public void appendData(List<T> list, int total) {
        if (list != null) {
            items.addAll(list);
        }
        this.total = total;
        hasMore = items.size() < total && list != null && !list.isEmpty();
        loading = false;
        updateDateFlags();
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        total = 0;
        hasMore = false;
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasMore && position == items.size() ? getFooterViewType() : getNormalType();
    }

    /**
     * Makes the footer holder; null for any other view type, which the subclass then makes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == getFooterViewType()) {
            FrameLayout footer = new FrameLayout(context);
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progress = new ProgressBar(context);
            footer.addView(progress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            return new FooterHolder(footer);
        }
        return null;
    }

    /**
     * Binding the footer asks for the next page, once until it arrives.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder && hasMore && !loading && loadMoreListener != null) {
            loading = true;
            loadMoreListener.loadMore(items.size(), pageSize);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(@NonNull FrameLayout itemView) {
            super(itemView);
        }
    }
}
