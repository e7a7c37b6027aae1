/*
 * Stand-in for the commercial PDF SDK's vertical view (stubs/, see README): the pages one under
 * the other, as PDFView lays them out.
 */
package com.radaee.view;

import android.content.Context;

public class PDFViewVert extends PDFView {

    public PDFViewVert(Context context) {
        super(context);
    }
}
