/*
 * Formats a date as digits with slashes before the third and fifth digit.
 */
package net.elrivan.cdiscount.watchers;

/**
 * A date as dd/MM/yyyy, the slashes put in as the digits are typed.
 */
public class DateTextWatcher extends FormattingWatcher {

    @Override
    protected String format(String text) {
        String digits = text.replaceAll("\\D", "");
        StringBuilder sb = new StringBuilder();
        // Only eight digits are kept, and a slash is written only before a digit, so none trails.
        // For example, "120319901" gives "12/03/1990" and "1203" gives "12/03".
        for (int i = 0; i < Math.min(digits.length(), 8); i++) {
            if (i == 2 || i == 4)
                sb.append('/');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
