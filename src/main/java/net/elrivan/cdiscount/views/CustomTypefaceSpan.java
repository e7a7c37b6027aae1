/*
 * A text span that hands the paint to one helper on both the draw and the measure pass. The helper
 * sets the stored typeface and fakes any bold or italic that the enclosing text asks for but the
 * font lacks.
 */
package net.elrivan.cdiscount.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span drawing its text with a given Typeface, such as a font of the assets.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    /**
     * The measure pass uses the same typeface as the draw pass, so the measured width and line
     * breaks match the drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        // Keeps the bold or italic asked by an enclosing style that the font itself lacks.
        Typeface old = paint.getTypeface();
        // The style bits wanted but not provided. For example, a bold-italic paint (3) over an
        // italic font (2) gives 3 & ~2 = 1, so only bold is faked. A paint with no typeface counts
        // as plain.
        int missing = (old == null ? 0 : old.getStyle()) & ~mTypeface.getStyle();
        if ((missing & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);
        if ((missing & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(mTypeface);
    }
}
