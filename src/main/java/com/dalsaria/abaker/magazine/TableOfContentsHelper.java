/*
 * Builds the magazine screen's table of contents and drives its PDF button. The constructor finds
 * the views and sets up the PDF button; init() must follow to fill contentItems from the book's
 * sections and attach the grid adapter and the opener toggle. A PDF button click opens PDFActivity
 * once the encoded .pub copy exists, or else starts one download through a shared
 * ThinDownloadManager. That download reports progress on the button and, when it ends, turns the
 * .pdf into a .pub. isDownloadingPDF, shared by the click handler and the download callbacks,
 * keeps a second download from starting while one runs.
 */
package com.dalsaria.abaker.magazine;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.dalsaria.abaker.gind.utils.MetricUtils;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.magazine.pdf.PDFActivity;
import com.dalsaria.abaker.model.Article;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Section;
import com.dalsaria.abaker.security.EncryptFileType;
import com.dalsaria.abaker.security.SecurityHelper;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.joanzapata.iconify.widget.IconTextView;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.telleria.multikiosk.R;

public class TableOfContentsHelper {

    /**
     * Iconify markup for the IconTextView: the PDF icon with a small circle in front marks a file
     * already on disk, and the plain icon marks one that can be downloaded.
     */
    private static final String PDF_DOWNLOADED_IMAGE = "{fa-circle 12sp #00FF00}{fa-file-pdf-o}";
    private static final String PDF_AVAILABLE_IMAGE = "{fa-file-pdf-o}";
    public static final String PDF_PATH = "PDF_PATH";

    private static final String UNASSIGNED_SECTION = "Unassigned";
    private View magazineIndexView;
    private IconTextView pdfButton;
    private BookJson bookJson;
    private View contentsOpener;
    private MagazineActivity parentActivity;
    private RecyclerView tableOfContents;
    private View tableOfContentsMenu;
    private File pdfFile;
    private boolean isDownloadingPDF;
    private ThinDownloadManager downloadManager;
    /**
     * Mixed list: a String is a section header and an Article is an entry; the span lookup and the
     * adapter both read it by position.
     */
    private List<Object> contentItems;

    public TableOfContentsHelper(final MagazineActivity parentActivity) {
        this.bookJson = parentActivity.getJsonBook();
        this.parentActivity = parentActivity;
        this.tableOfContentsMenu = parentActivity.findViewById(R.id.table_of_content_menu);
        this.tableOfContents = (RecyclerView) parentActivity.findViewById(R.id.table_of_contents);
        this.contentsOpener = parentActivity.findViewById(R.id.contentsOpener);
        this.magazineIndexView = parentActivity.findViewById(R.id.webViewIndex);
        pdfButton = (IconTextView) parentActivity.findViewById(R.id.icon_text_view);
        contentItems = new ArrayList<>();
        initPDF(parentActivity);
    }

    private void initPDF(final MagazineActivity parentActivity) {
        // HTML editions have no PDF, so the button is hidden and pdfFile stays null.
        if (parentActivity.getEditionType() == MagazineThumb.EDITION_TYPE_HTML) {
            pdfButton.setVisibility(View.GONE);
        } else {
            // For a magazine named X this gives <magazines dir>/X/Xpdf.pdf; the .pub path beside
            // it differs only in its extension.
            pdfFile = new File(Configuration.getMagazinesDirectory(parentActivity.getApplicationContext()) + File.separator + bookJson.getMagazineName() + File.separator + bookJson.getMagazineName() + "pdf.pdf");
            final File pdfFilePub = new File(Configuration.getMagazinesDirectory(parentActivity.getApplicationContext()) + File.separator + bookJson.getMagazineName() + File.separator + bookJson.getMagazineName() + "pdf.pub");
            pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer is opened only through the .pub copy; PDFActivity gets the .pdf
                    // path and swaps the extension back itself.
                    if (pdfFilePub.exists()) {
                        Intent intent = new Intent(parentActivity.getApplicationContext(), PDFActivity.class);
                        intent.putExtra(PDF_PATH, pdfFile.getAbsolutePath());
                        parentActivity.startActivity(intent);
                    } else if (!isDownloadingPDF) {
                            downloadPDF(pdfFile.getAbsolutePath());
                    }
                }
            });
            // Either file counts as downloaded for the icon, so a .pdf left by a failed conversion
            // still shows the marked icon.
            if (pdfFile.exists() || pdfFilePub.exists()) {
                pdfButton.setText(PDF_DOWNLOADED_IMAGE);
            }
        }
    }

    /**
     * Call once after the constructor; each call appends every section's items to contentItems
     * again.
     */
    public void init() {
        initContents();
        initContentsOpenerListener();
    }

    private void initContents() {
        final int contentsColumns = MetricUtils.getContentsColumns(parentActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(parentActivity, contentsColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Headers fill a whole row and articles one cell each; with 3 columns a header
                // takes all 3 spans.
                return contentItems.get(i) instanceof String ? contentsColumns : 1;
            }
        });
        tableOfContents.setLayoutManager(layoutManager);
        // The adapter is built only after the loop, so it sees the finished list.
        for (Section section : bookJson.getSections()) {
            addItemsFromSection(section);
        }

        TableOfContentsAdapter adapter = new TableOfContentsAdapter(contentItems, parentActivity);
        tableOfContents.setAdapter(adapter);
    }

    private void addItemsFromSection(Section section) {
        // The section named exactly "Unassigned" gets no header; its articles are placed ahead of
        // everything else.
        if (!UNASSIGNED_SECTION.equals(section.getName())) {
            addHeaderAndArticles(section);
        } else {
            addUnassignedArticles(section);
        }
    }

    private void addHeaderAndArticles(Section section) {
        contentItems.add(section.getName());
        for (Article article : section.getArticles()) {
            contentItems.add(article);
        }
    }

    private void addUnassignedArticles(Section section) {
        // Inserting at a growing index keeps the articles' own order at the front: sections A(a1)
        // then Unassigned(u1, u2) give [u1, u2, "A", a1], wherever the Unassigned section sits.
        int index = 0;
        for (Article article : section.getArticles()) {
            contentItems.add(index, article);
            index++;
        }
    }

    private void initContentsOpenerListener() {
        contentsOpener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than GONE, including INVISIBLE, counts as open and closes the
                // list.
                if (tableOfContents.getVisibility() == View.GONE) {
                    showContents();
                } else {
                    hideContents();
                }
            }
        });
    }

    public void showContents() {
        tableOfContentsMenu.setVisibility(View.VISIBLE);
        tableOfContents.setVisibility(View.VISIBLE);
        // The index web view is hidden while the list shows; hideContents leaves it hidden.
        magazineIndexView.setVisibility(View.GONE);
    }

    public void hideContents() {
        tableOfContents.setVisibility(View.GONE);
        tableOfContentsMenu.setVisibility(View.GONE);
    }

    public boolean areContentsVisible() {
        return tableOfContents.getVisibility() == View.VISIBLE;
    }

    /**
     * Called from the PDF button with pdfFile's path. The source URL comes from the activity and
     * the flag is set before anything else.
     */
    public void downloadPDF(final String downlaodPpath) {
        isDownloadingPDF = true;
        pdfButton.setText("0%");
        Uri downloadUri = Uri.parse(parentActivity.getPdfUrl());
        Uri destinationUri = Uri.parse(downlaodPpath);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        // The callbacks run after the request is queued, so the button is checked
                        // before use.
                        if (pdfButton != null) {
                            pdfButton.setText(PDF_DOWNLOADED_IMAGE);
                        }
                        isDownloadingPDF = false;
                        File file = new File(downlaodPpath);
                        if (file.exists()) {
                            try {
                                SecurityHelper.convertToPubFile(file, EncryptFileType.PDF);
                                // Only the .pub copy is kept. When conversion fails, the
                                // downloaded .pdf stays and is read as it is.
                                file.delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        Toast.makeText(parentActivity.getApplicationContext(), "Download Failed: " + errorMessage, Toast.LENGTH_SHORT).show();
                        if (pdfButton != null) {
                            pdfButton.setText(PDF_AVAILABLE_IMAGE);
                        }
                        // Removes whatever part of the file was written, so the button's icon and
                        // the files on disk agree.
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                        isDownloadingPDF = false;
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downlaodedBytes, int progress) {
                        // progress is the listener's percentage, for example 42 shows "42%".
                        pdfButton.setText(progress + "%");
                    }
                });

        // The access token is sent only for a logged-in user; otherwise the request goes without
        // the header.
        if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
            downloadRequest.addCustomHeader("CustomAuthorization", LoginDataHolder.INSTANCE.getLoginData().getAccessToken());
        }
        // All calls share one manager, created with the first, which cleanDownloads cancels
        // through.
        if (downloadManager == null) {
            downloadManager = new ThinDownloadManager();
        }
        downloadManager.add(downloadRequest);
    }

    public void cleanDownloads() {
        // Does nothing if no download was ever started.
        if (downloadManager != null) {
            downloadManager.cancelAll();
        }
    }

}
