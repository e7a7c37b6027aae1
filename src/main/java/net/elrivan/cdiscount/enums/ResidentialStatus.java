/*
 * Lists residential statuses as choices, each with a one-letter code and a string resource label
 * that toString resolves through the application context.
 */
package net.elrivan.cdiscount.enums;

import net.elrivan.cdiscount.App;
import net.elrivan.cdiscount.R;

public enum ResidentialStatus {

  /**
   * First constant, holding the choose prompt rather than a status.
   */
  NULL("", R.string.info_choose),
  TENANT("L", R.string.residential_status_tenant),
  HOME_PURCHASING("A", R.string.residential_status_home_purchasing),
  OWNER("P", R.string.residential_status_owner),
  LIVING_WITH_FAMILY("V", R.string.residential_status_living_with_family),
  STAFF_HOUSING("E", R.string.residential_status_staff_housing),
  OTHER("Z", R.string.residential_status_other)
  ;

  private String mCode;
  private int mLabelId;

  private ResidentialStatus(String code, int labelId) {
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
}
