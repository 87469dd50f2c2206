/*
 * Popup for picking a pen colour from a fixed palette and a pen size, with both reported through
 * ColorSelectListener. initView builds the palette list, then ColorAdapter turns each hex string
 * into a ColorItem and preselects a default. A tap on a swatch moves the selected flag and redraws
 * the grid. Size changes from PaintSizeLayout go to the size overload of the listener.
 * selectedColor is shared by the popup and the adapter and holds the last colour reported.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kk.opencommon.widget.PaintSizeLayout;
import com.kk.opencommon.widget.SpaceItemDecoration;
import com.kk.opencommon.widget.roundedimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import base.BasePopup;
import res.R;
import util.UiUtils;

/**
 * 颜色选择和画笔粗细设置
 */
public class ColorSelectPop extends BasePopup {

    private RecyclerView recyclerView;
    private PaintSizeLayout paintSizeLayout;
    private List<String> colors;
    private ColorSelectListener listener;
    /**
     * Last colour sent to the listener; 0 means none chosen yet, which makes the adapter
     * constructor preselect a default. No palette entry parses to 0, because a six-digit hex
     * string gets an opaque alpha.
     */
    private int selectedColor;

    public ColorSelectPop(Context context) {
        super(context);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return UiUtils.dp(131f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_color_select_layout;
    }

    @Override
    protected void initView() {
        // Twelve fixed entries; with six grid columns they fill two rows. Each must be in a form
        // Color.parseColor accepts, or the adapter constructor throws.
        colors = new ArrayList<>();
        colors.add("#FF0000");
        colors.add("#FF680B");
        colors.add("#FFD300");
        colors.add("#88D01E");
        colors.add("#00DBD2");
        colors.add("#0097F7");
        colors.add("#9668D6");
        colors.add("#FF959C");
        colors.add("#F2F2F2");
        colors.add("#9B9B9B");
        colors.add("#2E3039");
        colors.add("#000000");
        recyclerView = findView(R.id.recy_view);
        GridLayoutManager manager = new GridLayoutManager(context, 6);
        recyclerView.setLayoutManager(manager);
        // 13dp gaps between cells in both directions and none on the outer edge, drawn transparent
        // so only the spacing shows.
        SpaceItemDecoration.Builder builder = new SpaceItemDecoration.Builder(context)
                .setHorizontalSpace(UiUtils.dp(13f))
                .setVerticalSpace(UiUtils.dp(13f))
                .setColor(R.color.transparent)
                .setIncludeEdge(false);
        SpaceItemDecoration decoration = builder.build();
        recyclerView.addItemDecoration(decoration);
        // The adapter must be created after colors is filled, because its constructor reads the
        // list to build its items.
        ColorAdapter adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);

        paintSizeLayout = findView(R.id.paint_size_layout);
        // Pen size changes skip the colour path and go straight to onColorSelected(int).
        paintSizeLayout.setPaintSizeChangeListener(integer -> notifyListener(integer));

        // On tablets the content gets 40dp of padding on the left and right.
        if (UiUtils.isPad()) {
            findView(R.id.content).setPadding(UiUtils.dp(40f), 0, UiUtils.dp(40f), 0);
        }
    }

    private void notifyListener(Integer integer) {
        if (listener != null) {
            listener.onColorSelected(integer);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        private List<ColorItem> items = new ArrayList<>();
        /**
         * Item last drawn with the selection frame; bind sets it, so it only reflects rows that
         * have been bound.
         */
        private ColorItem selectedItem;

        public ColorAdapter() {
            for (String hex : colors) {
                ColorItem item = new ColorItem();
                item.hex = hex;
                item.color = Color.parseColor(hex);
                item.selected = false;
                items.add(item);
            }

            // Preselects the sixth palette entry (index 5) and reports it at once, so the caller
            // gets a starting colour without a tap; the listener is reached only if setListener
            // ran before the adapter was built.
            if (selectedColor == 0) {
                ColorItem item = items.get(5);
                item.selected = true;
                if (listener != null) {
                    listener.onColorSelected(item.color, item.hex);
                }
                selectedColor = item.color;
            }
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.op_color_select_item, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int i) {
            holder.bind(items.get(i));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView colorImage;
            ImageView frameImage;

            public ColorViewHolder(View itemView) {
                super(itemView);
                colorImage = (RoundedImageView) itemView.findViewById(R.id.image);
                frameImage = (ImageView) itemView.findViewById(R.id.frame);

                // The click handler sits on the swatch, not the whole row, and the tapped item
                // reaches it through the view tag set in bind.
                colorImage.setOnClickListener(view -> onColorClick(view));
            }

            private void onColorClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof ColorItem) {
                    ColorItem item = (ColorItem) tag;
                    // The new item is marked before the old one is cleared, and the equals check
                    // keeps a repeat tap on the current swatch from unselecting it.
                    item.selected = true;
                    if (selectedItem != null && !selectedItem.equals(item)) {
                        selectedItem.selected = false;
                    }

                    //notify
                    if (listener != null) {
                        listener.onColorSelected(item.color, item.hex);
                        selectedColor = item.color;
                    }

                    // Redraws every cell so the frames match the flags; bind then records the new
                    // selectedItem.
                    notifyDataSetChanged();
                }
            }

            /**
             * The colour is applied as the background, and the frame uses INVISIBLE rather than
             * GONE so the cell size stays the same.
             */
            public void bind(ColorItem item) {
                colorImage.setBackgroundColor(item.color);
                colorImage.setTag(item);
                if (item.selected) {
                    frameImage.setVisibility(View.VISIBLE);
                    selectedItem = item;
                } else {
                    frameImage.setVisibility(View.INVISIBLE);
                }
            }
        }

        class ColorItem {
            int color;
            String hex;
            boolean selected;
        }
    }

    /**
     * Two overloads: a colour with its hex string, and a pen size from PaintSizeLayout.
     */
    public interface ColorSelectListener {
        void onColorSelected(int color, String hex);

        void onColorSelected(int size);
    }
}
