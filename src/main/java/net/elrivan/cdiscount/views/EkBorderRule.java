/*
 * A plain view whose measured width is a percentage of the width its parent offers, read from the
 * ekPercentage layout attribute, while its height always takes the full offered size.
 */
package net.elrivan.cdiscount.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import net.elrivan.cdiscount.R;

public class EkBorderRule extends View {

    private int mPercentage;

    public EkBorderRule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    public EkBorderRule(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public EkBorderRule(Context context) {
        super(context);

        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.BorderRule);

            // The full width when the percentage attribute is absent.
            mPercentage = styledAttributes.getInteger(R.styleable.BorderRule_ekPercentage, 100);

            styledAttributes.recycle();
        }

        // force default value
        if (mPercentage == 0) {
            // A zero percentage, whether set in XML or left at zero by the constructor without
            // attributes, falls back to the full width so the view never measures zero wide.
            mPercentage = 100;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSizeMax = MeasureSpec.getSize(widthMeasureSpec);
        int heightSizeMax = MeasureSpec.getSize(heightMeasureSpec);

        // The measure spec mode is ignored and only its size is used; with 600 pixels offered and
        // 50 percent, width is (int)(600 * 50 / 100f) = 300.
        int widthSize = (int) (widthSizeMax * mPercentage / 100f);

        setMeasuredDimension(widthSize, heightSizeMax);
    }
}
