/*
 * Stand-in for the commercial PDF SDK's Document (stubs/, see README): no renderer is rebuilt. It
 * reads a PDF file and counts its pages; the pages themselves are drawn as plain sheets by PDFView.
 */
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int mPageCount;

    /**
     * @return 0 when the file is a PDF with pages, -1 when it can't be read, -3 when it is no PDF
     */
    public int Open(String path, String password) {
        // The password is never read here, so an encrypted file is counted like any other PDF,
        // unlike the SDK, which uses the password to open encrypted documents.
        String content;
        try {
            content = read(new File(path));
        } catch (IOException e) {
            return -1;
        }
        if (!content.startsWith("%PDF"))
            return -3;
        Matcher m = PAGE.matcher(content);
        mPageCount = 0;
        while (m.find())
            mPageCount++;
        return mPageCount > 0 ? 0 : -3;
    }

    public int GetPageCount() {
        return mPageCount;
    }

    public void Close() {
        mPageCount = 0;
    }

    /** Nothing can be annotated here, so there is never anything to save. */
    public boolean CanSave() {
        return false;
    }

    public boolean Save() {
        return false;
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0, n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0)
                off += n;
            return new String(bytes, 0, off, "ISO-8859-1");
        } finally {
            in.close();
        }
    }
}
