/*
 * An edit text that replaces its typeface with one from Font at construction, Tahoma unless the
 * ekFont attribute names another index, and keeps the platform font in the layout editor.
 */
package net.elrivan.cdiscount.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.font.Font;

public class EkEditText extends EditText {

    private Typeface mTypeface;
    private int mTypefaceIndex;

    public EkEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    public EkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public EkEditText(Context context) {
        super(context);

        init(null);
    }

    private void init(AttributeSet attrs) {
        if (!isInEditMode()) { // Skip custom font in the layout editor
            // The constructor without attributes keeps this default, since the attribute block
            // below is skipped.
            mTypeface = Font.get(getContext(), Font.FONT_TAHOMA);

            if (attrs != null) {
                // Tahoma when the font attribute is absent. The style already set from XML is kept.
                TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.Fontable);

                mTypefaceIndex = styledAttributes.getInteger(R.styleable.Fontable_ekFont, Font.FONT_TAHOMA_INDEX);

                mTypeface = Font.get(getContext(), mTypefaceIndex,
                        getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);

                styledAttributes.recycle();
            }

            // Applied only outside the layout editor, after any attribute lookup, so the
            // attribute-chosen typeface wins over the default.
            setTypeface(mTypeface);
        }
    }
}
