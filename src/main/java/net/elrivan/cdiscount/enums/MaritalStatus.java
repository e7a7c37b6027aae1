/*
 * Marital status choices that map each status to a one-letter code and a string resource label,
 * with an empty-coded NULL entry as the prompt.
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

public enum MaritalStatus {

    NULL("", R.string.info_choose),
    SINGLE("C", R.string.marital_status_single),
    COHABITATION("K", R.string.marital_status_cohabitation),
    CIVIL_UNION("P", R.string.marital_status_civil_union),
    MARRIED("M", R.string.marital_status_married),
    DIVORCED("D", R.string.marital_status_divorced),
    SEPARATED("S", R.string.marital_status_separated),
    WIDOWED("V", R.string.marital_status_widowed);

    private String mCode;
    private int mLabelId;

    MaritalStatus(String code, int labelId) {
        mCode = code;
        mLabelId = labelId;
    }

    @Override
    public String toString() {
        // Resolves the label at call time through App.getContext(), so the text is not fixed when
        // the constant is created.
        return App.getContext().getString(mLabelId);
    }

    public String getCode() {
        return mCode;
    }
}
