/*
 * Supplies the row of eight drawing-color swatches and tracks which color is chosen. Two lists
 * share one index: drawables shown as items and the resolved color ints they stand for, so the
 * swatch at position p means colorValues.get(p). A tap or pickDefaultColor updates the chosen
 * value, tells the listener and redraws all rows to move the highlight.
 */
package com.mimeren.main.homework.teacher.doodle;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kk.common.ToastUtils;
import com.mimeren.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import adapter.ItemViewAdapter;
import adapter.ViewHolder;

import java.util.ArrayList;

public class DoodleColorAdapter extends ItemViewAdapter<Integer> {

    private ArrayList<Integer> colorResIds = new ArrayList<>();
    private ArrayList<Integer> colorValues = new ArrayList<>();
    /**
     * 0 means no color chosen yet; pickDefaultColor relies on this.
     */
    private int selectedColor;
    private ColorChangeListener listener;

    public DoodleColorAdapter(Context context, ColorChangeListener listener) {
        super(context);
        this.listener = listener;
        colorResIds.add(R.drawable.kk_doodle_color_1);
        colorResIds.add(R.drawable.kk_doodle_color_2);
        colorResIds.add(R.drawable.kk_doodle_color_3);
        colorResIds.add(R.drawable.kk_doodle_color_4);
        colorResIds.add(R.drawable.kk_doodle_color_5);
        colorResIds.add(R.drawable.kk_doodle_color_6);
        colorResIds.add(R.drawable.kk_doodle_color_7);
        colorResIds.add(R.drawable.kk_doodle_color_8);

        colorValues.add(context.getResources().getColor(R.color.kk_ff0000));
        colorValues.add(context.getResources().getColor(R.color.kk_fe774d));
        colorValues.add(context.getResources().getColor(R.color.kk_ffd300));
        colorValues.add(context.getResources().getColor(R.color.kk_59d676));
        colorValues.add(context.getResources().getColor(R.color.kk_2FABFF));
        colorValues.add(context.getResources().getColor(R.color.kk_9668d6));
        colorValues.add(context.getResources().getColor(R.color.kk_202d3f));
        colorValues.add(context.getResources().getColor(R.color.kk_white));

        setItems(colorResIds);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void pickDefaultColor() {
        // Acts only while nothing is chosen, so a user's earlier pick survives later pen toggles
        // and page changes. For example, after a tap on the third swatch this call changes
        // nothing.
        if (selectedColor == 0) {
            selectedColor = colorValues.get(0);
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, Integer item, int position) {
        ImageView img = (ImageView) holder.getView(R.id.color);
        img.setBackgroundResource(item);
        // Selection is decided by color value, compared against the value at this row's position.
        img.setSelected(selectedColor == colorValues.get(position));

        holder.itemView.setSelected(selectedColor == colorValues.get(position));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // The selected swatch is drawn at 26 dp and the others at 20 dp.
        lp.height = lp.width = ToastUtils.dp2px(img.isSelected() ? 26.0F : 20.0F);
        img.setLayoutParams(lp);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // position is fixed per bind, so each rebind installs a listener for its own row.
                selectedColor = colorValues.get(position);
                if (listener != null) {
                    listener.onColorChanged(selectedColor);
                }
                // Redraws every row so the old swatch shrinks and the new one grows.
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_doodle_color_sel_item;
    }

    interface ColorChangeListener {
        void onColorChanged(int newColor);
    }
}
