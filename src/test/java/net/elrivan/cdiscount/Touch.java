/*
 * Sends an activity a complete horizontal drag made of one down, four moves and one up event, at a
 * fixed height.
 */
package net.elrivan.cdiscount;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * A finger's fling across the screen, as the activity receives it.
 */
public class Touch {

    /** Flings horizontally across the middle of the screen: to the left when left is true. */
    public static void swipe(Activity activity, boolean left) {
        // The drag covers 260 pixels. That passes the swipe detector's 100 dp minimum at any
        // density below 2.6.
        float from = left ? 280 : 20;
        float to = left ? 20 : 280;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 200, 0));
        // The moves are evenly spaced, 52 pixels every 20 ms, for example 280, 228, 176, 124 and
        // 72 when going left. That makes a speed of about 2600 pixels a second.
        for (int i = 1; i <= 4; i++)
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, 200, 0));
        // The up event comes 100 ms after the down event. Its y stays at 200, so the vertical
        // travel is zero.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, to, 200, 0));
    }
}
