package com.mimeren.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from the input: the emoji planes U+1F000-U+1FAFF, the misc-symbol and dingbat
 * blocks, variation selectors, the zero-width joiner and lone surrogates. Other text passes.
 */
public class EmojiInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(source, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(source, i, i + count);
            }
            i += count;
        }
        return kept;
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D
                || Character.getType(codePoint) == Character.SURROGATE;
    }
}
