/*
 * Shows the contract PDF at ARG_PATH in a PdfReader view and keeps the Next button disabled and
 * grey until the reader reports the last page. onCreateView opens a fresh Document and hands it to
 * the reader. onPageChanged updates the page counter and the Next state, and onDestroyView closes
 * the reader and document again. The current page survives recreation through the saved instance
 * state. Next calls onContractPdfReaderNext on the listener that BaseFragment.onAttach found on
 * the activity.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Document;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.pdf.PdfReader;
import net.elrivan.cdiscount.views.EkButton;
import net.elrivan.cdiscount.views.EkTextView;

public class ContractPdfReaderFragment extends BaseFragment implements PdfReader.PdfReaderListener,
        View.OnClickListener {

    public static final String TAG = "ContractPdfReaderFragment";

    private PdfReader mReader = null;
    private Document mDoc = new Document();

    private String mFilePath;

    private EkButton mBtNext;
    private EkTextView mPageCount;
    /**
     * 1-based page number as reported by onPageChanged; 0 until a page is reported or restored.
     */
    private int mCurrentPage;
    private boolean mNextEnabled = false;
    /**
     * Grey until the last page is reached, then opaque white; applied together with mNextEnabled
     * in updateBtNext.
     */
    private int mTextColor = 0xffaaaaaa;

    public interface ContractPdfReaderFragmentListener extends BaseFragmentListener {
        void onContractPdfReaderNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilePath = getArguments().getString("ARG_PATH");
        if (savedInstanceState != null)
            mCurrentPage = savedInstanceState.getInt("PageNum");
        DebugLog.d(getClass().getSimpleName(), "onCreate - mFilePath : " + mFilePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.d(getClass().getSimpleName(), "onCreateView mCurrentPage : " + mCurrentPage);

        View layout = inflater.inflate(R.layout.fragment_contract_pdf, container, false);

        getActivity().setTitle(R.string.contract_pdf_reader_title);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);

        mBtNext = (EkButton) layout.findViewById(R.id.btNext);
        mBtNext.setOnClickListener(this);
        // Applied at view creation so a rebuilt view shows the current flag and colour.
        updateBtNext();

        mPageCount = (EkTextView) layout.findViewById(R.id.tvPageCount);

        mReader = (PdfReader) layout.findViewById(R.id.pdfView);
        // The field starts as an unopened Document and the view may be rebuilt, so whatever is
        // held is closed along with the reader before a new one is opened; after onDestroyView it
        // is null and this is skipped.
        if (mDoc != null) {
            mReader.PDFClose();
            mDoc.Close();
            mDoc = null;
        }
        mDoc = new Document();
        int ret = mDoc.Open(mFilePath, null);
        // Only a return of 0 leads to showing the document; on any other value the reader is not
        // given a document and the counter keeps its layout text.
        if (ret == 0) {
            mReader.PDFOpen(mDoc, this);
            mPageCount.setText("1/" + mDoc.GetPageCount());

            DebugLog.d(getClass().getSimpleName(), "onCreateView - nb pages : " + mDoc.GetPageCount());

            // mCurrentPage holds the 1-based number from onPageChanged or the saved state, and the
            // reader call takes one less; e.g. a saved page 3 becomes gotoPage(2).
            mReader.gotoPage(mCurrentPage - 1);

        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.d(getClass().getSimpleName(), "onSaveInstanceState");
        // Read back in onCreate when the fragment is recreated.
        outState.putInt("PageNum", mCurrentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Releases the reader and the document that onCreateView opened.
        if (mDoc != null) {
            // Nulling mDoc lets the next onCreateView skip its close step.
            mReader.PDFClose();
            mDoc.Close();
            mDoc = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DebugLog.d(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtNext) {
            ((ContractPdfReaderFragmentListener) mListener).onContractPdfReaderNext();
        }
    }

    @Override
    public void onPageChanged(int numPage) {
        mPageCount.setText(numPage + "/" + mDoc.GetPageCount());
        mCurrentPage = numPage;
        // Reaching the last page sets the flag and the white text; nothing here resets them, so
        // Next stays enabled if the user pages back. E.g. in a 4-page file, onPageChanged(4)
        // enables it while onPageChanged(3) leaves it unchanged.
        if (numPage == mDoc.GetPageCount()) {
            mNextEnabled = true;
            mTextColor = 0xffffffff;

            updateBtNext();
        }
    }

    public void updateBtNext() {
        mBtNext.setEnabled(mNextEnabled);
        mBtNext.setTextColor(mTextColor);
        mBtNext.invalidate();
    }

    @Override
    public void onPdfReady() {
        DebugLog.d(getClass().getSimpleName(), "onPdfReady");
    }
}
