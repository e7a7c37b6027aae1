/*
 * Number-of-children choices from 0 to 10, each with an int code and a string resource label that
 * toString fetches through App.getContext().
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

public enum NbChildren {
    /**
     * Because the code is an int, the prompt entry uses -1 instead of an empty string, so
     * getCode() < 0 separates it from ZERO.
     */
    NULL(-1, R.string.info_choose),
    ZERO(0, R.string.nb_children_0),
    ONE(1, R.string.nb_children_1),
    TWO(2, R.string.nb_children_2),
    THREE(3, R.string.nb_children_3),
    FOUR(4, R.string.nb_children_4),
    FIVE(5, R.string.nb_children_5),
    SIX(6, R.string.nb_children_6),
    SEVEN(7, R.string.nb_children_7),
    EIGHT(8, R.string.nb_children_8),
    NINE(9, R.string.nb_children_9),
    TEN(10, R.string.nb_children_10);

    private int mCode;
    private int mLabelId;

    NbChildren(int code, int labelId) {
        mCode = code;
        mLabelId = labelId;
    }

    @Override
    public String toString() {
        return App.getContext().getString(mLabelId);
    }

    public int getCode() {
        return mCode;
    }
}
