/*
 * Turns a view into a readable label for logs, preferring its resource entry name over the raw id.
 */
package net.elrivan.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Resource helpers.
 */
public class ResUtils {

    private ResUtils() {
    }

    /**
     * @return the entry name of the view's id, for logs; "null" or "no id" when there is none
     */
    public static String getViewName(Context context, View view) {
        if (view == null)
            return "null";
        if (view.getId() == View.NO_ID)
            return "no id";
        try {
            return context.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // An id set in code has no resource entry, so its number is returned instead of
            // failing.
            return String.valueOf(view.getId());
        }
    }
}
