// Stand-in for RongCloud IMKit (io.rong.imkit.RongExtension, not on Maven Central): the chat input
// bar, holding the text typed.
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RongExtension extends LinearLayout {
    private CharSequence input = "";

    public RongExtension(Context context) {
        super(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence getInput() {
        return input;
    }

    public void setInput(CharSequence input) {
        this.input = input == null ? "" : input;
    }
}
