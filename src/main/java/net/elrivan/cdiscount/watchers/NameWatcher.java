/*
 * Formats names through the shared transcoding, keeping one trailing space while a word is typed.
 */
package net.elrivan.cdiscount.watchers;

import net.elrivan.cdiscount.utils.StringUtils;

/**
 * Names, addresses and places as they are transcoded everywhere in the app: upper case, without
 * accents. A space just typed is kept, so that the next word can follow.
 */
public class NameWatcher extends FormattingWatcher {

    @Override
    protected String format(String text) {
        String transcoded = StringUtils.getTransco(text);
        // Without this, the space just typed could be removed on each keystroke. A lone space in
        // an empty field still gives an empty result.
        return text.endsWith(" ") && !transcoded.isEmpty() ? transcoded + " " : transcoded;
    }
}
