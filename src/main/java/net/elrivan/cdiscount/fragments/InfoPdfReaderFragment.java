/*
 * Copies a PDF from the app's assets to external storage, opens it as a Document and hands it to
 * the PdfReader view. onCreateView closes any document still held before opening a fresh one, and
 * onDestroyView closes both and clears mDoc.
 */
package net.elrivan.cdiscount.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Document;

import net.elrivan.android.utils.DebugLog;
import net.elrivan.android.utils.FileUtils;
import net.elrivan.cdiscount.R;
import net.elrivan.cdiscount.pdf.PdfReader;

/**
 * Intended to show a PDF (document) in full screen way.
 *
 */
public class InfoPdfReaderFragment extends BaseFragment implements PdfReader.PdfReaderListener {

    private PdfReader mReader= null;
    /**
     * Starts as an unopened Document, so the first onCreateView also goes through the close
     * branch.
     */
    private Document  mDoc= new Document();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_info_pdf, container, false);

        mReader = (PdfReader)layout.findViewById(R.id.pdfView);

        // Before creating a new version of document, close the previous one (if any)
        if (mDoc != null) {
            mReader.PDFClose();
            mDoc.Close();
            mDoc = null;
        }

        // A null path means the copy failed; the fragment then returns no view at all.
        String path= FileUtils.copyFileFromAssetsToExternalStorage(getActivity(), "notice_assurance.pdf");
        if (path == null) {
            DebugLog.d(getClass().getSimpleName(), "onCreate - path is null !");
            layout = null;
        } else {
            DebugLog.d(getClass().getSimpleName(), "onCreate - path : " + path);

            // Create a fresh document
            if (mDoc == null) mDoc = new Document();

            int ret = mDoc.Open(path, null);
            // Only 0 counts as success; on any other value the layout is still returned, but the
            // reader shows nothing and the title and action bar stay unchanged.
            if (ret == 0) {
                mReader.PDFOpen(mDoc, this);
                // Set title
                getActivity().setTitle(R.string.info_pdf_reader_title);
                // Add the back arrow in the ActionBar
                getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Releases the reader and the document that onCreateView opened.
        if (mDoc != null) {
            mReader.PDFClose();
            mDoc.Close();
            // Clearing mDoc makes a later onCreateView skip the close step and create a new
            // Document.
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
    public void onPageChanged(int pageno) {
    }

    @Override
    public void onPdfReady() {

    }
}
