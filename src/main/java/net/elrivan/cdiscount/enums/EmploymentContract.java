/*
 * Employment contract choices, each pairing a short code with a string resource id; toString
 * resolves that id through App.getContext() on every call, and NULL carries an empty code with the
 * choose prompt.
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

public enum EmploymentContract {
    NULL("", R.string.info_choose),
    CDI("CDI", R.string.employment_contract_cdi),
    CDD("CDD", R.string.employment_contract_cdd),
    TEMPORARY_WORK("INT", R.string.employment_contract_temporary_work),
    OTHER("AUT", R.string.employment_contract_other);

    private String mCode;
    private int mLabelId;

    EmploymentContract(String code, int labelId) {
        mCode = code;
        mLabelId = labelId;
    }

    @Override
    public String toString() {
        return App.getContext().getString(mLabelId);
    }

    public String getCode() {
        return mCode;
    }
}
