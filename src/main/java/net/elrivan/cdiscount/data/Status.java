/*
 * Tracks one user's eligibility progress: an email, start, occReception and finish timestamps,
 * counters for CNI attempts, OTP attempts and bad pictures, and a refusal cause.
 * getBundleForGetEligibility sends only the email. getBundleForPostEligibility sends the email
 * plus either every field or only the fields named by the caller. parseGetEligibilityResponse
 * fills the fields from JSON, and callers change them through the setters and increment methods.
 */
package net.elrivan.cdiscount.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import net.elrivan.android.utils.DateUtils;
import net.elrivan.android.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Status implements Serializable
{

    /**
     * Each key is used for both the JSON fields and the Bundle entries, and is also the name a
     * caller passes to getBundleForPostEligibility to select a field.
     */
    public static final String PARAM_EMAIL                  = "email";
    public static final String PARAM_START_DATE             = "startDate";
    public static final String PARAM_OCC_RECEPTION_DATE    = "occReceptionDate";
    public static final String PARAM_FINISH_DATE            = "finishDate";
    public static final String PARAM_COUNT_CNI              = "countCni";
    public static final String PARAM_COUNT_OTP              = "countOtp";
    public static final String PARAM_COUNT_BAD_PICTURE      = "countBadPicture";
    public static final String PARAM_REFUSAL_CAUSE          = "refusalCause";

    public static final int NB_CNI_TRIES_MAX = 3;
    public static final int NB_OTP_TRIES_MAX = 3;

    /**
     * Changing this value breaks deserialization of instances stored under the old value.
     */
    private static final long serialVersionUID = 5289679665339218511L;

    private Date mStartDate;
    private Date mFinishDate;
    private Date mOccReceptionDate;
    private int mCountOtp;
    private int mCountCni;
    private int mCountBadPicture;
    private RefusalCause mRefusalCause;
    private String mEmail;

    public Bundle getBundleForGetEligibility()
    {
        final Bundle b = new Bundle();
        b.putString(PARAM_EMAIL, mEmail);
        return b;
    }

    /**
     * The email is always included. Example: params ("countOtp", "email") put the email and
     * countOtp only; naming "email" adds nothing extra.
     */
    public Bundle getBundleForPostEligibility(String... params)
    {
        final Bundle b = new Bundle();
        b.putString(PARAM_EMAIL, mEmail);

        if (params == null || params.length == 0)
        {
            // With no params, null dates and a null refusal cause are left out rather than
            // written, while the three counters are always written.
            if (mStartDate != null) b.putLong(PARAM_START_DATE, mStartDate.getTime());
            if (mFinishDate != null) b.putLong(PARAM_FINISH_DATE, mFinishDate.getTime());
            if (mOccReceptionDate != null) b.putLong(PARAM_OCC_RECEPTION_DATE, mOccReceptionDate.getTime());
            b.putInt(PARAM_COUNT_CNI, mCountCni);
            b.putInt(PARAM_COUNT_OTP, mCountOtp);
            b.putInt(PARAM_COUNT_BAD_PICTURE, mCountBadPicture);
            if (mRefusalCause != null) b.putString(PARAM_REFUSAL_CAUSE, mRefusalCause.name());
        }
        else
        {
            // binarySearch needs a sorted array
            final String[] sortedParams = params.clone();
            // The clone is sorted, so the caller's array keeps its order.
            Arrays.sort(sortedParams);
            if (Arrays.binarySearch(sortedParams, PARAM_START_DATE) >= 0 && mStartDate != null) b.putLong(PARAM_START_DATE, mStartDate.getTime());
            if (Arrays.binarySearch(sortedParams, PARAM_OCC_RECEPTION_DATE) >= 0) b.putLong(PARAM_OCC_RECEPTION_DATE, mOccReceptionDate.getTime());
            if (Arrays.binarySearch(sortedParams, PARAM_FINISH_DATE) >= 0) b.putLong(PARAM_FINISH_DATE, mFinishDate.getTime());
            if (Arrays.binarySearch(sortedParams, PARAM_COUNT_CNI) >= 0) b.putInt(PARAM_COUNT_CNI, mCountCni);
            if (Arrays.binarySearch(sortedParams, PARAM_COUNT_OTP) >= 0) b.putInt(PARAM_COUNT_OTP, mCountOtp);
            if (Arrays.binarySearch(sortedParams, PARAM_COUNT_BAD_PICTURE) >= 0) b.putInt(PARAM_COUNT_BAD_PICTURE, mCountBadPicture);
            if (Arrays.binarySearch(sortedParams, PARAM_REFUSAL_CAUSE) >= 0) b.putString(PARAM_REFUSAL_CAUSE, mRefusalCause.name());
        }

        return b;
    }

    /**
     * The opt getters never throw, so a JSONException can only come from invalid JSON text, and in
     * that case no field changes. An unknown refusal cause name makes valueOf throw
     * IllegalArgumentException, which this catch does not handle.
     */
    public void parseGetEligibilityResponse(String json)
    {
        try
        {
            final JSONObject jObj = new JSONObject(json);
            // optString gives an empty string when the email is absent, so a previous email is
            // overwritten.
            mEmail = jObj.optString(PARAM_EMAIL);
            // A timestamp of 0 or an absent one is treated as missing, and the previous date is
            // kept. Counters instead fall back to 0 through optInt.
            long ts = jObj.optLong(PARAM_START_DATE, 0);
            if (ts != 0) mStartDate = new Date(ts);
            ts = jObj.optLong(PARAM_OCC_RECEPTION_DATE, 0);
            if (ts != 0) mOccReceptionDate = new Date(ts);
            ts = jObj.optLong(PARAM_FINISH_DATE, 0);
            if (ts != 0) mFinishDate = new Date(ts);
            mCountCni = jObj.optInt(PARAM_COUNT_CNI);
            mCountOtp = jObj.optInt(PARAM_COUNT_OTP);
            mCountBadPicture = jObj.optInt(PARAM_COUNT_BAD_PICTURE);
            // The refusal cause is replaced only by a non-empty value. Example: "MRZ_KO" gives
            // RefusalCause.MRZ_KO, while "" keeps the previous cause.
            if (!TextUtils.isEmpty(jObj.optString(PARAM_REFUSAL_CAUSE)))
                mRefusalCause = RefusalCause.valueOf(jObj.optString(PARAM_REFUSAL_CAUSE));
        }
        catch (JSONException e)
        {
            DebugLog.e(getClass().getSimpleName(), "Failed to parse JSON. e:" + e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        sb.append("\n\n----------------- Status ----------------").append('\n');
        sb.append("Email: ").append(mEmail).append('\n');
        sb.append("Count CNI: ").append(mCountCni).append('\n');
        sb.append("Count OTP: ").append(mCountOtp).append('\n');
        sb.append("Count bad pictures: ").append(mCountBadPicture).append('\n');
        sb.append("Refusal cause: ").append(mRefusalCause).append('\n');
        // Full date and time with seconds are printed, unlike the day-only format used for the
        // birth date in IdCard.
        sb.append("Start date: ").append(DateUtils.toString(mStartDate, "dd/MM/yyyy HH:mm:ss")).append('\n');
        sb.append("Occ Reception date: ").append(DateUtils.toString(mOccReceptionDate, "dd/MM/yyyy HH:mm:ss")).append('\n');
        sb.append("Finish date: ").append(DateUtils.toString(mFinishDate, "dd/MM/yyyy HH:mm:ss"));
        sb.append("\n-----------------------------------------\n\n");

        return sb.toString();
    }

    public Date getStartDate()
    {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        this.mStartDate = startDate;
    }

    public Date getFinishDate() {
        return mFinishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.mFinishDate = finishDate;
    }

    public int getCountOtp() {
        return mCountOtp;
    }

    public void setCountOtp(int countOtp) {
        this.mCountOtp = countOtp;
    }

    /**
     * The counter has no upper bound here; callers compare it against the maximum constants.
     */
    public void incrementCountOtp()
    {
        ++mCountOtp;
    }

    public int getCountCni() {
        return mCountCni;
    }

    public void setCountCni(int countCni) {
        this.mCountCni = countCni;
    }

    public void incrementCountCni()
    {
        ++mCountCni;
    }

    public RefusalCause getRefusalCause() {
        return mRefusalCause;
    }

    public void setRefusalCause(RefusalCause refusalCause) {
        this.mRefusalCause = refusalCause;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public int getCountBadPicture() {
        return mCountBadPicture;
    }

    public void setCountBadPicture(int countBadPicture) {
        this.mCountBadPicture = countBadPicture;
    }

    public void incrementCountBadPicture()
    {
        ++mCountBadPicture;
    }

    public Date getOccReceptionDate() {
        return mOccReceptionDate;
    }

    public void setOccReceptionDate(Date occReceptionDate) {
        this.mOccReceptionDate = occReceptionDate;
    }

    /**
     * The names must match the JSON and Bundle strings exactly, since valueOf reads them and
     * name() writes them.
     */
    public static enum RefusalCause
    {
        ADDRESS_CHANGED,
        MAIN_DATA_CHANGED,
        MRZ_KO,
        THREE_CNI_FAILURES,
        THREE_OTP_FAILURES,
        SYSTEM_REJECTION,
        DEVICE,
    }

}
