/*
 * A spinner that registers itself as its own touch and item-selected listener and logs touches,
 * clicks, selections and programmatic setSelection calls through DebugLog. None of these handlers
 * changes behaviour, so the spinner works as a plain Spinner with logging.
 */
package net.elrivan.cdiscount.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import net.elrivan.android.utils.DebugLog;

public class MySpinner extends Spinner implements View.OnTouchListener, AdapterView.OnItemSelectedListener {

    public static interface OnOpenCloseEventListener {
        void onItemSelected(MySpinner spinner, int position);
    }

    OnOpenCloseEventListener mListener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Any later setOnItemSelectedListener call from outside replaces this instance as the listener
     * and ends the selection logging.
     */
    public void init () {
        setOnTouchListener(this);

        setOnItemSelectedListener(this);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        DebugLog.d(getClass().getSimpleName(), "setSelection - position: " + position);
        super.setSelection(position, animate);
    }

    @Override
    public void setSelection(int position) {
        // Routing the one-argument form through the two-argument override logs both, with
        // animation off.
        setSelection(position, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DebugLog.d(getClass().getSimpleName(), "onTouch - event : " + event);
        // Returning false leaves the touch unconsumed so the spinner's own touch handling still
        // runs.
        return false;
    }

    @Override
    public boolean performClick() {
        DebugLog.d(getClass().getSimpleName(), "onTouch - event : ");
        return super.performClick();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        DebugLog.d(getClass().getSimpleName(), "onItemSelected - view : " + view);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        DebugLog.d(getClass().getSimpleName(), "onNothingSelected - adapterView : " + adapterView);
    }
}
