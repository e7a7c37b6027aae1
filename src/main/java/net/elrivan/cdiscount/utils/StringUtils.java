/*
 * getTransco folds ligatures, strips accents and upper-cases, then blanks anything outside the
 * allowed set and collapses spaces. getTranscoNoFiguresHard runs that result through a second
 * blanking pass for digits, hyphens and apostrophes.
 */
package net.elrivan.cdiscount.utils;

import java.text.Normalizer;

/**
 * Transcoding of the names, addresses and places received from the servers or typed in the form:
 * upper case, no accents, only letters, digits, spaces, hyphens and apostrophes.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * "Lefèvre, rue de l'Œuvre" becomes "LEFEVRE RUE DE L'OEUVRE". Null stays null and "" stays "".
     */
    public static String getTransco(String s) {
        if (s == null)
            return null;
        // Ligatures go first, because NFD does not split œ or æ into plain letters.
        String t = s.replace("œ", "oe").replace("Œ", "OE").replace("æ", "ae").replace("Æ", "AE");
        // NFD splits è into e plus a combining mark, and removing the marks leaves the base
        // letter.
        t = Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Upper-casing comes before the filter, so the allowed class needs only upper-case
        // letters; commas and other signs become spaces here.
        t = t.toUpperCase(java.util.Locale.FRANCE).replaceAll("[^A-Z0-9'\\- ]", " ");
        return t.replaceAll(" +", " ").trim();
    }

    /**
     * The transcoding without digits, hyphens nor apostrophes, each replaced by a space: the raw
     * "ST-ETIENNE 42" becomes "ST ETIENNE". Null stays null.
     */
    public static String getTranscoNoFiguresHard(String s) {
        if (s == null)
            return null;
        return getTransco(s).replaceAll("[0-9'\\-]", " ").replaceAll(" +", " ").trim();
    }
}
