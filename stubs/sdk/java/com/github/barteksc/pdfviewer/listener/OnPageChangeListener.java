// Stand-in for AndroidPdfViewer 1.x (com.github.barteksc.pdfviewer), which no registry serves.
// Only the member the app implements. page is 1-based.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
