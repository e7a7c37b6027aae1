/*
 * The base of the field formatters. After each edit it reformats the whole text through the
 * subclass's format method and writes the result back only when it differs. It also provides the
 * space grouping that several formats share.
 */
package net.elrivan.cdiscount.watchers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rewrites a field's text in its format as the user types. No separator is added after the last
 * character typed, so that deleting from the end is not undone.
 */
public abstract class FormattingWatcher implements TextWatcher {

    /**
     * Set while this watcher rewrites the text itself, because replace triggers afterTextChanged
     * again.
     */
    private boolean mFormatting;

    /** @return the text in the field's format */
    protected abstract String format(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without this guard, the rewrite would re-enter this method from inside replace.
        if (mFormatting)
            return;
        String formatted = format(s.toString());
        // When the text is already formatted, nothing is replaced, which also ends any chain of
        // edits.
        if (!formatted.contentEquals(s)) {
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
        }
    }

    /** @return the characters, at most max, in groups of size separated by a space */
    protected static String group(String chars, int size, int max) {
        StringBuilder sb = new StringBuilder();
        // Max counts kept characters, not spaces, and a space only ever comes before a character.
        // For example, group("FR763000", 4, 34) gives "FR76 3000", and an empty input gives an
        // empty string.
        for (int i = 0; i < Math.min(chars.length(), max); i++) {
            if (i > 0 && i % size == 0)
                sb.append(' ');
            sb.append(chars.charAt(i));
        }
        return sb.toString();
    }
}
