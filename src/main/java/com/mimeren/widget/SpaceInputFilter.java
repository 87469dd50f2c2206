package com.mimeren.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Blocks a space typed on its own. Longer input that holds spaces passes unchanged, so a watcher
 * that formats the text with spaces through setText (e.g. the 3-4-4 phone grouping) keeps them.
 */
public class SpaceInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (end - start == 1 && source.charAt(start) == ' ') {
            return "";
        }
        return null;
    }
}
