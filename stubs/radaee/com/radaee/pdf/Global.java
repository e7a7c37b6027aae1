/*
 * Stand-in for the commercial PDF SDK's Global settings (stubs/, see README).
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {

    public static float fling_speed = 0.1f;
    public static float fling_dis = 1;
    /** Added to the scale at each double tap. */
    public static float zoomStep = 1;

    public static boolean Init(Context context) {
        return true;
    }
}
