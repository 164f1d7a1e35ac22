// Stand-in for AndroidPdfViewer 1.x (com.github.barteksc.pdfviewer), which no registry serves.
// Only the members the app calls; written from the app's callers. No renderer: load() reads the
// file, rejects one that does not start with "%PDF" (onError with an IOException), counts its
// pages with a plain text scan for "/Type /Page" and "/Type/Page" (not "/Pages"), and draws the
// current page as text ("page 2 of 5"). A horizontal swipe (vertical with swipeVertical(true))
// moves one page. As the callers use it: defaultPage and onPageChanged are 1-based (below 1 means
// the first page), getCurrentPage() is 0-based. Minimap, double tap, annotations and password are
// accepted and have no effect.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * load() sets the shared configurator, page count and current page; onTouchEvent and showPage then
 * read those fields. Before a successful load, touches go to View and nothing is drawn, where the
 * real viewer shows rendered page bitmaps.
 */
public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Configurator configurator;
    private int pageCount;
    private int currentPage;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount > 0) {
            canvas.drawText("page " + (currentPage + 1) + " of " + pageCount,
                    getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (configurator == null || !configurator.swipe || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float delta = configurator.vertical ? event.getY() - downY : event.getX() - downX;
            float threshold = (configurator.vertical ? getHeight() : getWidth()) / 10f;
            if (Math.abs(delta) > threshold) {
                showPage(delta < 0 ? currentPage + 1 : currentPage - 1);
            }
        }
        return true;
    }

    private void showPage(int page) {
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (page == currentPage) return;
        currentPage = page;
        invalidate();
        if (configurator.pageChangeListener != null) {
            configurator.pageChangeListener.onPageChanged(currentPage + 1, pageCount);
        }
    }

    private static int countPages(String text) {
        int count = 0;
        for (String key : new String[]{"/Type /Page", "/Type/Page"}) {
            for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + 1)) {
                int end = i + key.length();
                if (end >= text.length() || text.charAt(end) != 's') count++;
            }
        }
        return count;
    }

    public class Configurator {
        private final File file;
        private boolean swipe;
        private boolean vertical;
        private int defaultPage;
        private OnPageChangeListener pageChangeListener;
        private OnErrorListener errorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipe = enableSwipe;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            vertical = swipeVertical;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        /**
         * The file is read and its pages counted on the caller's thread, so onError or the first
         * onPageChanged fires before load() returns, unlike the real viewer, which decodes in the
         * background.
         */
        public void load() {
            String text;
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
                text = new String(bytes, 0, read, "ISO-8859-1");
                if (!text.startsWith("%PDF")) throw new IOException("Not a PDF file: " + file);
            } catch (IOException e) {
                if (errorListener != null) errorListener.onError(e);
                return;
            }
            configurator = this;
            // A file that starts with "%PDF" but has no page marker still gets one page, not the
            // page count the library's decoder reports.
            pageCount = Math.max(1, countPages(text));
            currentPage = -1;
            showPage(defaultPage - 1);
        }
    }
}
