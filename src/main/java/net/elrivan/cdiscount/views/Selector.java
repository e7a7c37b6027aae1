/*
 * A spinner that can show an error state through a custom drawable state and reports every
 * setSelection call, even one that reselects the current position, to an optional listener.
 * setOnError stores the flag and refreshes the drawable state, which makes onCreateDrawableState
 * add state_on_error for state-based backgrounds.
 */
package net.elrivan.cdiscount.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import net.elrivan.cdiscount.R;

public class Selector extends Spinner {

    private static final int[] STATE_ERROR = {
            R.attr.state_on_error
    };

    private boolean mOnError = false;

    public Selector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Selector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that merging the single STATE_ERROR entry fits in the
        // returned array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (mOnError) {
            mergeDrawableStates(drawableState, STATE_ERROR);
        }

        return drawableState;
    }

    public void setOnError(boolean onError) {
        this.mOnError = onError;

        // Without this refresh the error look would only change when something else rebuilt the
        // drawable state.
        refreshDrawableState();
    }

    public boolean isOnError() {
        return mOnError;
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);

        // Fires after the superclass applies the position, on every call whether or not the
        // position changed.
        if (mListener != null) {
            mListener.onItemSelected(this, position);
        }
    }

    @Override
    public void setSelection(int position) {
        // Routing through the two-argument form makes the one-argument call notify the listener
        // too.
        setSelection(position, false);
    }

    // ON ITEM SELECTED EVEN IF UNCHANGED
    public static interface OnItemSelectedEvenIfUnchangedListener {
        void onItemSelected(Selector spinner, int position);
    }

    OnItemSelectedEvenIfUnchangedListener mListener;

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedEvenIfUnchangedListener listener) {
        mListener = listener;
    }
}
