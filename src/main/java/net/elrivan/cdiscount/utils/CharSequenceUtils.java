/*
 * Wraps plain text in style spans for display.
 */
package net.elrivan.cdiscount.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

/**
 * Styled texts.
 */
public class CharSequenceUtils {

    private CharSequenceUtils() {
    }

    /** @return the whole text in italics */
    public static CharSequence getTextStyleItalic(String text) {
        SpannableString s = new SpannableString(text);
        // Spans the whole length. EXCLUSIVE_EXCLUSIVE means text inserted later at either edge is
        // not italicized.
        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
