/*
 * Pairs each civility choice with a short code and a string resource id: toString gives the
 * on-screen label and getCode gives the code, while NULL stands for "no choice yet", with an empty
 * code.
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

/**
 * Civility
 */
public enum Civility {
    NULL("",        R.string.info_choose),
    MR("Mr",        R.string.civility_mr),
    MRS("Mrs",      R.string.civility_mrs),
    MS("Miss",      R.string.civility_ms);

    private String mCode;
    private int    mLabelId;

    Civility(String code, int labelId) {
        mCode       = code;
        mLabelId    = labelId;
    }

    /**
     * @return the civility label
     */
    @Override
    public String toString() {
        // Resolves the label through App.getContext() on every call instead of storing text, so
        // that context must be available whenever a constant is printed.
        return App.getContext().getString(mLabelId);
    }

    public String getCode() {
        return mCode;
    }
}
