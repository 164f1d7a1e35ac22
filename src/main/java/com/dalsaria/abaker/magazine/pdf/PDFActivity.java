/*
 * Full-screen PDF viewer for a downloaded edition, opened with its .pdf path in the PDF_PATH
 * extra. If an encoded .pub file sits beside it, SecurityHelper decodes it asynchronously and the
 * decoded copy is loaded on the main thread; otherwise the plain .pdf is loaded. The start page
 * comes from the saved instance state, or else from the last page stored in default
 * SharedPreferences under the file path, which every page change overwrites. The decoded PubFile
 * is kept in a field so that onDestroy can close it.
 */
package com.dalsaria.abaker.magazine.pdf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dalsaria.abaker.NewsstandActivity;
import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.security.SecurityHelper;
import com.dalsaria.abaker.security.pubFile.PubFile;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.utils.StringUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;

import pl.telleria.multikiosk.R;

public class PDFActivity extends NewsstandActivity {

    /**
     * File name endings that editions use on disk; the .pdf and .pub copies differ only in the
     * last four characters.
     */
    public static final String PDF_EDITION_FORMAT = "pdf.pdf";
    public static final String PDF_EDITION_FORMAT_PUB = "pdf.pub";

    private final String TAG = "PDFActivity";
    private static final String PAGE_NUMBER = "page_number";
    PDFView pdfView;
    String filePath;
    int pageNumber = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    Handler handler = new Handler(Looper.getMainLooper());
    // The decoded copy being shown, closed in onDestroy.
    PubFile pubFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        getSupportActionBar().hide();

        try {
            // filePath is the .pdf path even when only a .pub exists, and it is also the
            // preferences key for the last page.
            filePath = getIntent().getExtras().getString("PDF_PATH");
            logFirebaseEvent(getIntent());
            if (savedInstanceState != null) {
                // A restored state wins over the stored page, so a rotation returns to the page
                // shown before it.
                pageNumber = savedInstanceState.getInt(PAGE_NUMBER);
            } else {
                pageNumber = getLastOpenedPage();
            }
            // For "dir/X/Xpdf.pdf" this checks "dir/X/Xpdf.pub".
            if (new File(filePath.replace(".pdf", ".pub")).exists()) {
                SecurityHelper.getPubFile(filePath.replace(".pdf", ".pub"), new com.dalsaria.abaker.security.pubFile.Callback() {
                    @Override
                    public void response(final boolean success, final PubFile pubFile) {
                        // The callback's thread is not assumed; posting to the main looper keeps
                        // the Toast and pdfView calls on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A file that cannot be read, e.g. one without a known type in its
                                // header, comes without a PubFile.
                                if (!success) {
                                    Toast.makeText(PDFActivity.this, R.string.file_corrupted, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Stored before loading so onDestroy closes the decoded copy even
                                // if loading later fails.
                                PDFActivity.this.pubFile = pubFile;
                                try {
                                    PdfHelper.loadEncryptPdf(pubFile, pdfView, pageNumber, new OnErrorListener() {
                                        @Override
                                        public void onError(Throwable t) {
                                            Toast.makeText(PDFActivity.this, R.string.file_corrupted, Toast.LENGTH_LONG).show();
                                        }
                                    }, new OnPageChangeListener() {
                                        @Override
                                        public void onPageChanged(int page, int pageCount) {
                                            setLastOpenedPage(page);
                                        }

                                    });
                                } catch (IOException e) {
                                    Toast.makeText(PDFActivity.this, R.string.file_corrupted, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
            } else {
                // PdfHelper reports a missing file through the error listener, so this branch
                // shows the same corrupted-file message.
                PdfHelper.loadPdf(new File(filePath), pdfView, pageNumber, new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(PDFActivity.this, R.string.file_corrupted, Toast.LENGTH_LONG).show();
                    }
                }, new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        setLastOpenedPage(page);
                    }

                });
            }
        } catch (IOException e) {
            // Any IOException raised while starting either load ends here with the same message
            // and no document shown.
            Toast.makeText(this, R.string.file_corrupted, Toast.LENGTH_LONG).show();
        }
    }

    private void logFirebaseEvent(Intent intent) {
        Bundle intentBundle = intent.getExtras();
        // The analytics event is optional; it is skipped when there are no extras or when the name
        // or number is empty.
        if (intentBundle == null) {
            return;
        }
        String newspaperName = intentBundle.getString("newspaper_name");
        String publicationNumber = intentBundle.getString("publication_number");

        if (StringUtils.isEmpty(newspaperName) || StringUtils.isEmpty(publicationNumber)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("newspaper_name", newspaperName);
        bundle.putString("publication_number", publicationNumber);

        mFirebaseAnalytics.logEvent("magazine_opened", bundle);
    }


    @Override
    public void newsstandState(NewsstandState state) {
        // Each state is only logged; the viewer's behavior does not change.
        switch (state) {
            case IN_PROMOTION:
                Log.d(this, TAG, "Promotion", "newsstandState: IN_PROMOTION");
                break;
            case OUT_PROMOTION:
                Log.d(this, TAG, "Promotion", "newsstandState: OUT_PROMOTION");
                break;
            case HAS_NETWORK:
                Log.d(this, TAG, "Promotion", "newsstandState: HAS_NETWORK");
                break;
            case NO_NETWORK:
                Log.d(this, TAG, "Promotion", "newsstandState: NO_NETWORK");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // pubFile is null for a plain PDF, or when decoding failed or has not yet answered.
        if (pubFile != null) {
            pubFile.close();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The viewer's current page plus one is saved and becomes pageNumber on recreation, while
        // page changes store the page as the listener reports it.
        outState.putInt(PAGE_NUMBER, pdfView.getCurrentPage() + 1);
        super.onSaveInstanceState(outState);
    }

    private void setLastOpenedPage(int page) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        sharedPreferencesEditor.putInt(filePath, page);
        sharedPreferencesEditor.apply();
    }

    private int getLastOpenedPage() {
        // Returns 0, the first page, for a file never opened before.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(filePath, 0);
    }

    /**
     * These NewsstandActivity hooks are left empty; this screen does nothing when they are called.
     */
    @Override
    public void createLayout() {

    }

    @Override
    public void changePromotionState(NewsstandState state) {

    }

    @Override
    public void isAlertsChanged(boolean b) {

    }
}
