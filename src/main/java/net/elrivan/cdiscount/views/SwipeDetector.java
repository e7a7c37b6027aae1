/*
 * A gesture listener that reports a fling to its listener only when the fling is long, mostly
 * horizontal and fast enough. The distance is in dp and the velocity comes from the platform's
 * touch settings. All other gestures keep the default handling.
 */
package net.elrivan.cdiscount.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells its listener of a horizontal fling across the screen. It consumes nothing else, so taps
 * and scrolls still reach the views.
 */
public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

    public interface SwipeListener {
        /** The finger went from right to left. */
        void onSwipeLeft();

        /** The finger went from left to right. */
        void onSwipeRight();
    }

    /**
     * The minimum horizontal travel, converted to pixels once in the constructor.
     */
    private static final int MIN_DISTANCE_DP = 100;

    private final SwipeListener mListener;
    private final float mMinDistance;
    private final int mMinVelocity;

    public SwipeDetector(Context context, SwipeListener listener) {
        mListener = listener;
        // At density 2 the minimum is 200 pixels.
        mMinDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The first event can be missing when the gesture detector did not see the finger go down.
        if (e1 == null || e2 == null)
            return false;
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // All three tests must pass. The travel must reach the minimum, the horizontal part must
        // be at least twice the vertical part, and the horizontal speed must reach the fling
        // threshold. For example, dx 260 and dy 140 fails the second test, because 260 < 280.
        if (Math.abs(dx) < mMinDistance || Math.abs(dx) < 2 * Math.abs(dy) || Math.abs(velocityX) < mMinVelocity)
            return false;
        if (dx < 0)
            mListener.onSwipeLeft();
        else
            mListener.onSwipeRight();
        // Returning true reports the fling as handled only when a swipe was sent.
        return true;
    }
}
