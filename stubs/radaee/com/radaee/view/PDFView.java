/*
 * Stand-in for the commercial PDF SDK's view (stubs/, see README). A renderer is not rebuilt: the
 * pages are laid out one under the other at the window's width, each drawn as a plain white sheet
 * with its number. The view scrolls on touch and on vGotoPage, and reports the page at the top of
 * the window to its listener.
 */
package com.radaee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.radaee.pdf.Document;

public class PDFView {

    public interface PDFViewListener {
        void OnPDFPosChanged(PDFPos pos);

        boolean OnPDFDoubleTapped(float x, float y);

        boolean OnPDFSingleTapped(float x, float y);

        void OnPDFLongPressed(float x, float y);

        void OnPDFShowPressed(float x, float y);

        void OnPDFSelectEnd();

        void OnPDFPageDisplayed(Canvas canvas, PDFVPage vpage);

        void OnPDFFound(boolean found);

        void OnPDFInvalidate(boolean post);
    }

    /** A point of a page: its number and the point's offset from the page's top left corner. */
    public static class PDFPos {
        public int pageno;
        public float x;
        public float y;
    }

    /** Height over width of an A4 sheet. */
    private static final float PAGE_RATIO = 297f / 210f;

    private Document mDoc;
    private int mGap;
    private int mBackColor;
    private PDFViewListener mListener;
    private int mWinW;
    private int mWinH;
    private float mScale = 1;
    private float mX;
    private float mY;
    private float mTouchX;
    private float mTouchY;
    private final Paint mPaint = new Paint();

    protected PDFView(Context context) {
        mPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void vOpen(Document doc, int pageGap, int backColor, PDFViewListener listener) {
        mDoc = doc;
        mGap = pageGap;
        mBackColor = backColor;
        mListener = listener;
        mX = 0;
        mY = 0;
    }

    public void vClose() {
        mDoc = null;
        mListener = null;
    }

    public void vResize(int w, int h) {
        mWinW = w;
        mWinH = h;
        scrollTo(mX, mY);
    }

    public int vGetWinW() {
        return mWinW;
    }

    public int vGetWinH() {
        return mWinH;
    }

    public float vGetX() {
        return mX;
    }

    public float vGetY() {
        return mY;
    }

    public float vGetScale() {
        return mScale;
    }

    /** Zooms so that the window point (x, y) stays over the same point of the document. */
    public void vSetScale(float scale, float x, float y) {
        float factor = scale / mScale;
        mScale = scale;
        scrollTo((mX + x) * factor - x, (mY + y) * factor - y);
    }

    /** @return the layout of page pageno (from 0), or null when there is no such page */
    public PDFVPage vGetPage(int pageno) {
        if (pageno < 0 || pageno >= pageCount())
            return null;
        return new PDFVPage(0, mGap + pageno * (pageHeight() + mGap), pageWidth(), pageHeight());
    }

    /** @return the page under the window point (x, y), or null without pages */
    public PDFPos vGetPos(int x, int y) {
        if (pageCount() == 0)
            return null;
        PDFPos pos = new PDFPos();
        float docY = mY + y;
        pos.pageno = Math.max(0, Math.min(pageCount() - 1, (int) ((docY - mGap) / (pageHeight() + mGap))));
        pos.x = mX + x;
        pos.y = docY - vGetPage(pos.pageno).mY;
        return pos;
    }

    /** Scrolls so that the point pos lies at the window point (x, y). */
    public void vSetPos(PDFPos pos, int x, int y) {
        PDFVPage page = vGetPage(pos.pageno);
        if (page != null)
            scrollTo(pos.x - x, page.mY + pos.y - y);
    }

    /** Scrolls so that the page's top is at the window's top, or as near as the end allows. */
    public void vGotoPage(int pageno) {
        PDFVPage page = vGetPage(pageno);
        if (page != null)
            scrollTo(mX, page.mY - mGap);
    }

    /** Scrolling follows the finger; there is no fling animation to advance. */
    public void vComputeScroll() {
    }

    /**
     * Only dragging is handled: taps, double taps and long presses never reach the listener in
     * this stub, unlike the SDK's view, which reports them through the PDFViewListener callbacks.
     */
    public boolean vTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            scrollTo(mX + mTouchX - event.getX(), mY + mTouchY - event.getY());
            // fall through: the next move starts from here
        case MotionEvent.ACTION_DOWN:
            mTouchX = event.getX();
            mTouchY = event.getY();
            return true;
        default:
            return true;
        }
    }

    public void vDraw(Canvas canvas) {
        canvas.drawColor(mBackColor);
        for (int i = 0; i < pageCount(); i++) {
            PDFVPage page = vGetPage(i);
            int left = page.GetVX(mX);
            int top = page.GetVY(mY);
            if (top > mWinH || top + page.mHeight < 0)
                continue;
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(left, top, left + page.mWidth, top + page.mHeight, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(i + 1), left + page.mWidth / 2, top + page.mHeight / 2, mPaint);
            if (mListener != null)
                mListener.OnPDFPageDisplayed(canvas, page);
        }
    }

    private int pageCount() {
        return mDoc == null ? 0 : mDoc.GetPageCount();
    }

    private int pageWidth() {
        return (int) (mWinW * mScale);
    }

    private int pageHeight() {
        return (int) (pageWidth() * PAGE_RATIO);
    }

    private void scrollTo(float x, float y) {
        int docHeight = mGap + pageCount() * (pageHeight() + mGap);
        x = Math.max(0, Math.min(x, pageWidth() - mWinW));
        y = Math.max(0, Math.min(y, docHeight - mWinH));
        if (x == mX && y == mY)
            return;
        mX = x;
        mY = y;
        if (mListener != null) {
            mListener.OnPDFPosChanged(vGetPos(0, 0));
            mListener.OnPDFInvalidate(false);
        }
    }
}
