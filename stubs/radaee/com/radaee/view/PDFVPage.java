/*
 * Stand-in for the commercial PDF SDK's page layout (stubs/, see README): where one page lies in
 * the document's view, in pixels.
 */
package com.radaee.view;

public class PDFVPage {

    final int mX;
    final int mY;
    final int mWidth;
    final int mHeight;

    PDFVPage(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    /** @return the page's left edge in the window when the view is scrolled to x */
    public int GetVX(float x) {
        return mX - (int) x;
    }

    /** @return the page's top edge in the window when the view is scrolled to y */
    public int GetVY(float y) {
        return mY - (int) y;
    }

    public int GetWidth() {
        return mWidth;
    }

    public int GetHeight() {
        return mHeight;
    }
}
