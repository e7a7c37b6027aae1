/*
 * Formats an IBAN by upper-casing it, keeping letters and digits, and grouping them by four.
 */
package net.elrivan.cdiscount.watchers;

import java.util.Locale;

/**
 * An IBAN in upper case, in groups of four: "FR76 3000 6000 0112 3456 7890 189".
 */
public class IbanTextWatcher extends FormattingWatcher {

    /**
     * Counted without the spaces, so 34 characters show as eight groups of four plus one of two.
     */
    private static final int IBAN_MAX_LENGTH = 34;

    @Override
    protected String format(String text) {
        // Locale.ROOT keeps the upper-casing the same whatever the device language is.
        return group(text.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", ""), 4, IBAN_MAX_LENGTH);
    }
}
