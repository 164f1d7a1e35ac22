package com.dalsaria.abaker.magazine.pdf;

import android.os.Handler;

import com.dalsaria.abaker.security.pubFile.PubFile;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Configures the PDF viewer identically for plain and .pub files: horizontal swipe, double tap, no
 * minimap, no annotation rendering, no password.
 */
public class PdfHelper {


    /**
     * Must run on a thread with a Looper, because new Handler() below binds to the calling thread.
     * PDFActivity calls it from the main thread.
     */
    public static void loadEncryptPdf(final PubFile pubFile, PDFView pdfView, int pageNumber, OnErrorListener errorListener, OnPageChangeListener pageChangeListener) throws IOException {
        pdfView.fromFile(pubFile.getStream())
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

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after load() was called rather than at once, giving the viewer time
                // to read the stream handed to fromFile.
                pubFile.close();
            }
        }, 200);
    }

    /**
     * The file is passed to the viewer directly and no stream is left to close.
     */
    public static void loadPdf(File file, PDFView pdfView, int pageNumber, OnErrorListener errorListener, OnPageChangeListener pageChangeListener) {
        if (!file.exists()) {
            errorListener.onError(new FileNotFoundException());
        }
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
