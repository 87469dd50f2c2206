package com.kk.ronglib.rongyun;

import android.text.SpannableStringBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat text shaping: toSpannable keeps the text as a mutable spannable (null becomes empty), and
 * applyEmoji replaces the chat's emoji codes ([微笑] …) with the emoji characters, in place.
 */
public class TextFormatter {
    private static final Pattern EMOJI_CODE = Pattern.compile("\\[([^\\[\\]]{1,4})\\]");
    private static final Map<String, String> EMOJI = new HashMap<>();

    static {
        EMOJI.put("微笑", "\uD83D\uDE42");
        EMOJI.put("大笑", "\uD83D\uDE04");
        EMOJI.put("哭", "\uD83D\uDE22");
        EMOJI.put("赞", "\uD83D\uDC4D");
        EMOJI.put("鼓掌", "\uD83D\uDC4F");
        EMOJI.put("爱心", "\u2764\uFE0F");
        EMOJI.put("鲜花", "\uD83C\uDF39");
        EMOJI.put("疑问", "\u2753");
        EMOJI.put("OK", "\uD83D\uDC4C");
    }

    public static SpannableStringBuilder toSpannable(SpannableStringBuilder text) {
        return text == null ? new SpannableStringBuilder() : text;
    }

    /**
     * Replaces known codes from the end backwards, so earlier offsets stay valid.
     */
    public static void applyEmoji(SpannableStringBuilder text) {
        if (text == null) {
            return;
        }
        Matcher matcher = EMOJI_CODE.matcher(text.toString());
        java.util.List<int[]> hits = new java.util.ArrayList<>();
        java.util.List<String> emojis = new java.util.ArrayList<>();
        while (matcher.find()) {
            String emoji = EMOJI.get(matcher.group(1));
            if (emoji != null) {
                hits.add(new int[]{matcher.start(), matcher.end()});
                emojis.add(emoji);
            }
        }
        for (int i = hits.size() - 1; i >= 0; i--) {
            text.replace(hits.get(i)[0], hits.get(i)[1], emojis.get(i));
        }
    }
}
