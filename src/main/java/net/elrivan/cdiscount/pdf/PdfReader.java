package net.elrivan.cdiscount.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;
import com.radaee.view.PDFViewVert;

import net.elrivan.android.utils.DebugLog;

/** Manage the display of a PDF document. Define a {@link PdfReaderListener}
 * in order to get notified about the different display states (loading ready, page number change...) */
public class PdfReader extends View implements PDFView.PDFViewListener
//-------------------------------------------------------------------------------------------------------------------
{
	/**
	 * Null until PDFOpen and after PDFClose. gotoPage, OnPDFPosChanged and OnPDFDoubleTapped read
	 * it without a null check, so they need an open document.
	 */
	private PDFView mPdfView = null;
	private Document mDoc = null;

	/**
	 * Zero-based page index; the listener receives it plus one.
	 */
	private int mNumPage = 0;
	/**
	 * Page requested by gotoPage before the view had a size; -1 means none. It starts at 0, so the
	 * first size change goes to page 0 unless gotoPage stored another page.
	 */
	private int mGotoPage;

	private PdfReaderListener mListener;

	public interface PdfReaderListener
	{
		/** call when the PDF document is ready for the reading (rendering) */
		void onPdfReady();

		/** called when the current page number change */
		void onPageChanged(int pageno);
	}
	
	//-------------------------------------------------------------------------------------------------------------

	public PdfReader(final Context context, final AttributeSet attrs)
	//---------------------------------------------------------------------------------------------------------
	{
		super(context, attrs);

		setBackgroundColor(Color.LTGRAY);
	}

	/** opens the given document and sets the listener */
	public void PDFOpen(final Document doc, final PdfReaderListener listener)
	{
		// Releases any previous view and resets the page counter before the new document is
		// attached.
		PDFClose();

		mListener = listener;
		mDoc = doc;

		// vertical scrolling
		mPdfView = new PDFViewVert(getContext());
		mPdfView.vOpen(mDoc, 4, Color.LTGRAY, this);

		// Before layout, width and height are 0; onSizeChanged resizes again once real sizes are
		// known.
		mPdfView.vResize(getWidth(), getHeight());

		mListener.onPdfReady();
	}

	public boolean PDFSave()
	{
		// Needs an open document; mDoc is null after PDFClose.
		return mDoc.Save();
	}

	public void PDFClose()
	{
		PDFCancel();
		
		if( mPdfView != null )
		{
			mPdfView.vClose();
			mPdfView = null;
		}
		// The Document is only dropped here, not closed; whoever passed it to PDFOpen still holds
		// it.
		mDoc = null;
		mNumPage = 0;
	}

	public void PDFCancel()
	{
		invalidate();
	}

	/** return true if the PDF document can be saved (if annotations were added) */
	public boolean PDFCanSave()
	{
		// False when no document is open.
		return mDoc == null ? false : mDoc.CanSave();
	}
	
	//-------------------------------------------------------------------------------------------------------------
	// Inherited methods
	//-------------------------------------------------------------------------------------------------------------
	
	/** from PDFViewListener interface */
	@Override
	public void OnPDFPosChanged(final PDFView.PDFPos pos)
	{
		if (mListener != null)
		{
			int pageno = pos.pageno;

			PDFVPage vpage = mPdfView.vGetPage(pageno);

			int vx = vpage.GetVX(mPdfView.vGetX());
			int vy = vpage.GetVY(mPdfView.vGetY());
			int width = vpage.GetWidth();
			int height = vpage.GetHeight();

			// The vertical view compares against a quarter of the window height, the other against
			// a quarter of its width. Example: height 800 gives 200; vy -700 and height 880 end at
			// 180, which is below 200, so the next page counts as current.
			int currentPage;

			// the next page counts as current once the current one is mostly scrolled out
			if (mPdfView.getClass().equals(PDFViewVert.class))
				currentPage = vy + height < mPdfView.vGetWinH() / 4 ? pos.pageno + 1 : pos.pageno;
			else
				currentPage = vx + width < mPdfView.vGetWinW() / 4 ? pos.pageno + 1 : pos.pageno;

			// The listener fires only when the page changes, with one-based numbers: internal 0 is
			// reported as 1.
			if (currentPage != mNumPage)
			{
				mNumPage = currentPage;
				mListener.onPageChanged(mNumPage + 1);
			}
		}
	}

	/** from PDFViewListener interface */
	@Override
	public boolean OnPDFDoubleTapped(final float x, final float y)
	{
		// Each double tap zooms in by Global.zoomStep around the tap point; no zoom-out happens
		// here.
		mPdfView.vSetScale(mPdfView.vGetScale() + Global.zoomStep, x, y);

		return true;
	}

	/** from PDFViewListener interface */
	@Override
	public boolean OnPDFSingleTapped(final float x, final float y)
	{
		// Single taps are consumed with no action.
		return true;
	}

	/** from PDFViewListener interface */
	@Override
	public void OnPDFLongPressed(final float x, final float y)
	{
	}

	/** from PDFViewListener interface */
	@Override
	public void OnPDFShowPressed(final float x, final float y)
	{
	}

	/** from PDFViewListener interface */
	@Override
	public void OnPDFSelectEnd()
	{
	}

	/** from PDFViewListener interface */
	@Override
	public void OnPDFPageDisplayed(final Canvas canvas, final PDFVPage vpage)
	{
	}

	/** from PDFViewListener interface */
	@Override
	public void OnPDFFound(final boolean res)
	{
	}

	/** from PDFViewListener interface */
	@Override
	public void OnPDFInvalidate(final boolean bPost)
	{
		// postInvalidate may be called off the UI thread; invalidate must run on it.
		if (bPost)
			postInvalidate();
		else
			invalidate();
	}

	/**
	 * Advances the view's scroll animation on each frame.
	 */
	@Override
	public void computeScroll()
	{
		if (mPdfView != null)
			mPdfView.vComputeScroll();
	}

	//-------------------------------------------------------------------------------------------------------------
	// Overridden methods
	//-------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void onDraw(final Canvas canvas)
	{
		if (mPdfView != null)
			mPdfView.vDraw(canvas);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int pw, final int ph)
	{
		super.onSizeChanged(w, h, pw, ph);

		if (mPdfView != null)
		{
			// The top-left position is captured before the resize so the same spot can be restored
			// after it.
			PDFView.PDFPos pos = mPdfView.vGetPos(0, 0);

			mPdfView.vResize(w, h);

			// A pending gotoPage wins over restoring the old position. It is reset to -1 so it
			// runs only once.
			if (mGotoPage >= 0)
			{
				mPdfView.vGotoPage(mGotoPage);
				invalidate();

				mGotoPage = -1;
			}
			else if (pos != null)
				mPdfView.vSetPos(pos, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mPdfView == null ? false : mPdfView.vTouchEvent(event);
	}

	//-------------------------------------------------------------------------------------------------------------
	// Public methods
	//-------------------------------------------------------------------------------------------------------------

	/** Scroll to the specified page (starting at 0). This method can be called safely
	 * as soon as the listener did notify the pdf is ready. */
	public void gotoPage(final int pageno)
	{
		// Before layout the window is 0 by 0, so the page is stored and applied in onSizeChanged.
		// PDFOpen must already have run.
		if (mPdfView.vGetWinH() > 0 && mPdfView.vGetWinW() > 0)
			mPdfView.vGotoPage(pageno);
		else
		{
			DebugLog.d(getClass().getSimpleName(), "gotoPage - pageno : " + pageno);
			mGotoPage = pageno;
		}

		invalidate();
	}

	public Document PDFGetDoc()
	{
		return mDoc;
	}

}
