/*
 * Insurance choice whose codes are the strings "true" and "false", with NULL holding an empty
 * code; the label is a string resource fetched through App.getContext() each time toString runs.
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

public enum Insurance {

    NULL("", R.string.info_choose),
    SUBSCRIBING("true", R.string.insurance_subscribing),
    NOT_SUBSCRIBING("false", R.string.insurance_not_subscribing);

    private int mLabelId;
    private String mCode;

    Insurance(String code, int labelId) {
        mLabelId = labelId;
        mCode = code;
    }

    @Override
    public String toString() {
        return App.getContext().getString(mLabelId);
    }

    public String getCode() {
        return mCode;
    }
}
