/*
 * A button that draws its text in a typeface from Font, picked by the ekFont attribute, and
 * shrinks while pressed. All three constructors funnel into init, which sets the typeface unless
 * running in the layout editor and then installs a touch listener that animates the button's scale
 * through the nineoldandroids ViewPropertyAnimator.
 */
package net.elrivan.cdiscount.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;

import com.nineoldandroids.view.ViewPropertyAnimator;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.font.Font;

public class EkButton extends Button {

    // Custom font
    private Typeface mTypeface;
    private int mTypefaceIndex;

    // Button animator
    DecelerateInterpolator mDecelerator = new DecelerateInterpolator();
    /**
     * The decelerator eases the press down to 0.9 scale; an overshoot tension of 2 makes the
     * release spring past full size before settling.
     */
    OvershootInterpolator mOvershooter = new OvershootInterpolator(2);

    public EkButton(Context context) {
        super(context);

        init(null);
    }

    public EkButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public EkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (!isInEditMode()) { // Skip custom font in the layout editor
            mTypeface = Font.get(getContext(), Font.FONT_TAHOMA);

            if (attrs != null) {
                TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.Fontable);

                // Tahoma when the font attribute is absent.
                mTypefaceIndex = styledAttributes.getInteger(R.styleable.Fontable_ekFont, Font.FONT_TAHOMA_INDEX);

                // The style of the typeface already set, such as one from the XML textStyle, is
                // passed along with the index; NORMAL is used when no typeface is set yet.
                mTypeface = Font.get(getContext(), mTypefaceIndex,
                        getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);

                styledAttributes.recycle();
            }

            setTypeface(mTypeface);
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each press starts a fresh 100 ms animation to 90 percent on both axes.
                    ViewPropertyAnimator.animate(EkButton.this)
                            .setInterpolator(mDecelerator)
                            .scaleX(0.9f)
                            .scaleY(0.9f)
                            .setDuration(100);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Release, or a cancelled gesture, springs back to full size, overshooting slightly.
                    ViewPropertyAnimator.animate(EkButton.this)
                            .setInterpolator(mOvershooter)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(100);
                }
                // Returning false leaves the event unconsumed, so the button's own pressed state
                // and click handling still run.
                return false;
            }
        });
    }
}
