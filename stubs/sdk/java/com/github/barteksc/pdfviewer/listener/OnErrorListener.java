// Stand-in for AndroidPdfViewer 1.x (com.github.barteksc.pdfviewer), which no registry serves.
// Only the member the app implements.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
