/*
 * Loads a PDF into a PDFView from either a decoded PubFile or a plain file. Both methods set the
 * same options: horizontal swipe, double-tap zoom, a start page, no minimap, no annotation
 * rendering and no password. Page changes and errors go to the caller's listeners.
 */
package com.dalsaria.abaker.magazine.pdf;

import com.dalsaria.abaker.security.pubFile.PubFile;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PdfHelper {


    /**
     * The viewer reads the decoded copy while it loads, so the caller closes pubFile only when the
     * viewer is done with it, as PDFActivity does in onDestroy.
     */
    public static void loadEncryptPdf(final PubFile pubFile, PDFView pdfView, int pageNumber, OnErrorListener errorListener, OnPageChangeListener pageChangeListener) throws IOException {
        // The viewer reads the file that the PubFile exposes and not the encoded .pub on disk.
        pdfView.fromFile(pubFile.getFile())
                .enableSwipe(true)
                .enableDoubletap(true)
                .swipeVertical(false)
                .defaultPage(pageNumber)
                .onPageChange(pageChangeListener)
                .showMinimap(false)
                .enableAnnotationRendering(false)
                .password(null)
                .onError(errorListener)
                .load();
    }

    public static void loadPdf(File file, PDFView pdfView, int pageNumber, OnErrorListener errorListener, OnPageChangeListener pageChangeListener) {
        // A missing file is reported through errorListener and nothing is thrown, so callers
        // handle it as they handle any load error.
        if (!file.exists()) {
            errorListener.onError(new FileNotFoundException());
            return;
        }
        // The same settings as loadEncryptPdf, so plain and decoded PDFs behave alike.
        pdfView.fromFile(file)
                .enableSwipe(true)
                .enableDoubletap(true)
                .swipeVertical(false)
                .defaultPage(pageNumber)
                .onPageChange(pageChangeListener)
                .showMinimap(false)
                .enableAnnotationRendering(false)
                .password(null)
                .onError(errorListener)
                .load();
    }
}
