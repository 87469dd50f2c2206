/*
 * A RecyclerView that adds only the Context and AttributeSet constructor used when inflating from
 * layout XML; everything else is RecyclerView's behaviour.
 */
package com.mimeren.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DisableFlingRecyclerView extends RecyclerView {

    public DisableFlingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
