/*
 * Lists the month counts offered as choices, each with a numeric value, a text code and a string
 * resource whose text toString returns through the application context.
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

public enum NbMonthes {
  TWELVE(12, "12", R.string.nb_monthes_12), THIRTEEN(13, "13", R.string.nb_monthes_13), FOURTEEN(14, "14", R.string.nb_monthes_14),
  FIFTEEN(15, "15", R.string.nb_monthes_15), SIWTEEN(16, "16", R.string.nb_monthes_16);

  private int mLabelId;
  private int mNbMonthes;
  private String mCode;

  private NbMonthes(int nbMonths, String code, int labelId) {
    this.mNbMonthes = nbMonths;
    this.mCode = code;
    this.mLabelId = labelId;
  }

  @Override
  public String toString() {
    return App.getContext().getString(mLabelId);
  }

  public String getCode() {
    return mCode;
  }

  /**
   * In every constant this count equals the number its code spells.
   */
  public int getNbMonthes() {
    return mNbMonthes;
  }
}
