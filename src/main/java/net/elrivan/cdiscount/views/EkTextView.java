/*
 * A text view that sets its typeface from Font at construction, using the ekFont attribute index
 * and the style already applied, and underlines its text when ekUnderline is true. Later style
 * changes through setTypeface or setTypefaceStyle ignore any passed typeface and choose only
 * between Tahoma and Tahoma bold.
 */
package net.elrivan.cdiscount.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.font.Font;

public class EkTextView extends TextView {

    private Typeface mTypeface;
    private int mTypefaceIndex;

    private boolean mUnderlined;
    private boolean mBold;

    public EkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    public EkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public EkTextView(Context context) {
        super(context);

        init(null);
    }

    private void init(AttributeSet attrs) {
        if (!isInEditMode()) { // Skip custom font in the layout editor
            mTypeface = Font.get(getContext(), Font.FONT_TAHOMA);
            mUnderlined = false;

            if (attrs != null) {
                TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.Fontable);

                mTypefaceIndex = styledAttributes.getInteger(R.styleable.Fontable_ekFont, Font.FONT_TAHOMA_INDEX);

                mTypeface = Font.get(getContext(), mTypefaceIndex,
                        getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);

                mUnderlined = styledAttributes.getBoolean(R.styleable.Fontable_ekUnderline, false);

                styledAttributes.recycle();
            }

            setTypeface(mTypeface);

            if (mUnderlined) {
                // The underline flag is ORed into the current paint flags so the flags already set
                // stay on.
                setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    /**
     * BOLD gives Tahoma bold and every other style, including BOLD_ITALIC, gives plain Tahoma; in
     * the layout editor mTypeface keeps its previous value.
     */
    public void setTypefaceStyle(int style) {
        if (!isInEditMode()) {
            if (style == Typeface.BOLD) {
                mTypeface = Font.get(getContext(), Font.FONT_TAHOMA_BOLD);
            } else {
                mTypeface = Font.get(getContext(), Font.FONT_TAHOMA);
            }
        }

        super.setTypeface(mTypeface);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode()) {
            if (style == Typeface.BOLD){
                mTypeface = Font.get(getContext(), Font.FONT_TAHOMA_BOLD);
            } else {
                mTypeface = Font.get(getContext(), Font.FONT_TAHOMA);
            }
        }

        // The one-argument super call sets the typeface as is, without the fake bold or skew the
        // two-argument form can apply.
        super.setTypeface(mTypeface);
    }
}
