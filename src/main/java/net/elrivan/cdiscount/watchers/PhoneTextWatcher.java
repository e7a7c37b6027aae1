/*
 * Formats a phone number as at most ten digits in pairs, for example "06 12 34 56 78".
 */
package net.elrivan.cdiscount.watchers;

/**
 * A French phone number in pairs of digits: "06 12 34 56 78".
 */
public class PhoneTextWatcher extends FormattingWatcher {

    @Override
    protected String format(String text) {
        return group(text.replaceAll("\\D", ""), 2, 10);
    }
}
