/*
 * Opens a publication for reading. readIssue stores the publication and records it in history. For
 * PDF editions it launches PDFActivity directly; otherwise it starts BookJsonParserTask for the
 * trial or full book JSON and shows the opening dialog for full issues. Afterwards openPublication
 * hides the dialog, takes the parsed book from JsonBookHolder and starts MagazineActivity, or
 * shows a toast. The publication field is shared by readIssue, the history's PublicationCreator
 * callbacks and openPublication, so readIssue must run first.
 */
package com.dalsaria.abaker.magazine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.magazine.pdf.PDFActivity;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.publishing.History;
import com.dalsaria.abaker.publishing.utils.PublicationCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.views.magazine.MagazineOpeningDialog;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.BookJsonParserTask;

import java.io.File;

import pl.telleria.multikiosk.R;

public class ReadManager {
    /**
     * Passed to every BookJsonParserTask as its task identifier, together with gindMandator.
     */
    public static final int BOOK_JSON_PARSE_TASK = 5;
    private final String TAG = ReadManager.class.getSimpleName();
    private Context context;
    private MagazineOpeningDialog magazineOpeningDialog;
    private Publication publication;
    private BookJson book;
    private GindMandator gindMandator;
    private History historyState;

    public ReadManager(Context context, GindMandator gindMandator, MagazineOpeningDialog magazineOpeningDialog) {
        this.context = context;
        PublishingHelper repository = new PublishingHelper(DatabaseCreator.init(context.getApplicationContext()).getDatabase());
        // The anonymous PublicationCreator reads the publication field when History calls it, not
        // at construction, so it sees the latest readIssue argument. Before any readIssue it
        // yields an empty id and an unfilled model.
        historyState = new History(repository, new PublicationCreator() {
            @Override
            public String getPublicationId() {
                String id = "";
                if (publication != null) {
                    id = publication.getPublicationId();
                }
                return id;
            }

            @Override
            public PublicationShelfModel create() {
                PublicationShelfModel publicationShelfModel = new PublicationShelfModel();
                if (publication != null) {
                    publicationShelfModel.setTitle(publication.getTitle());
                    publicationShelfModel.set_google_product_id(publication.getGoogleProductIdForPromotion());
                    publicationShelfModel.setGoogle_product_id(publication.getGoogleProductId());
                    publicationShelfModel.setBigCover(publication.getBigCover());
                    publicationShelfModel.setCover(publication.getCover());
                    publicationShelfModel.setDate(publication.getRawDate());
                    publicationShelfModel.setDescription(publication.getDescription());
                    publicationShelfModel.setEditionType(publication.getEditionType());
                    publicationShelfModel.setInfo(publication.getInfo());
                    publicationShelfModel.setName(publication.getName());
                    publicationShelfModel.setPackageSize(publication.getPackageSize());
                    publicationShelfModel.setPdfSize(publication.getPdfSize());
                    publicationShelfModel.setPromotion(publication.isPromotion());
                    publicationShelfModel.setUrl(publication.getUrl());
                    publicationShelfModel.setUrl_pdf(publication.getUrlPdf());
                    publicationShelfModel.setUrl_trial(publication.getUrlTrial());
                    publicationShelfModel.setMagazineId(publication.getMagazineId());
                    publicationShelfModel.setMagazineTitle(publication.getMagazineTitle());
                }
                return publicationShelfModel;
            }
        });
        this.gindMandator = gindMandator;
        this.magazineOpeningDialog = magazineOpeningDialog;
    }

    public void readIssue(boolean isTrial, Publication publication) {
        this.publication = publication;
        // Runs before any check, so every call adds the publication to history, including calls
        // that the fast-click guard below then ignores.
        historyState.addToHistory();
        // The guard applies only to full issues: trial opens never show the dialog, so
        // alreadyWaiting is not consulted for them.
        if (magazineOpeningDialog != null && magazineOpeningDialog.alreadyWaiting() && !isTrial) {
            Log.d(TAG, "Trying to click on read too fast");
            return;
        }
        //if it is pdf publication, open pdf reader
        if (publication.getEditionType() == MagazineThumb.EDITION_TYPE_PDF) {
            // The path is magazines dir / name / name + "pdf.pdf"; for example, with directory
            // "/m" and name "abc" this gives "/m/abc/abcpdf.pdf".
            File pdfFile = new File(Configuration.getMagazinesDirectory(context) + File.separator + publication.getName() + File.separator + publication.getName() + "pdf.pdf");
            Intent intent = new Intent(context, PDFActivity.class);
            intent.putExtra("PDF_PATH", pdfFile.getAbsolutePath());
            intent.putExtra("newspaper_name", publication.getMagazineTitle());
            intent.putExtra("publication_number", publication.getTitle());
            context.startActivity(intent);
            return;
        }

        if (isTrial) {
            // The task gets the name with "trial" appended, so the name "abc" is executed as
            // "abctrial"; no dialog is shown on this path.
            new BookJsonParserTask(context, publication, gindMandator, BOOK_JSON_PARSE_TASK, isTrial).execute(publication.getName() + "trial");
        } else {
            //show waiting dialog while parsing Json
            if (magazineOpeningDialog != null) {
                magazineOpeningDialog.showDialog();
            }
            new BookJsonParserTask(context, publication, gindMandator, BOOK_JSON_PARSE_TASK, isTrial).execute(publication.getName());
        }
    }

    public void openPublication() {
        // Throws IllegalStateException unless readIssue has stored a publication.
        if (publication == null) {
            throw new IllegalStateException();
        }
        handleJsonParseResults();
    }

    private void handleJsonParseResults() {
        if (magazineOpeningDialog != null)
            magazineOpeningDialog.hideDialog();
        openMagazine();
    }

    private void openMagazine() {
        // Takes the book from the shared JsonBookHolder and keeps it in the book field; if the
        // holder has none, only a toast is shown.
        book = JsonBookHolder.INSTANCE.getBookJson();
        if (book != null) {
            viewMagazine(book, publication);
        } else {
            Toast.makeText(context, R.string.cannot_load_magazine, Toast.LENGTH_LONG).show();
        }
    }

    private void viewMagazine(BookJson bookJson, Publication publication) {
        // MagazineActivity is started with the magazine name from the parsed book, plus the
        // publication's PDF URL and edition type.
        Intent i = new Intent(context, MagazineActivity.class);
        i.putExtra("com.dalsaria.abaker.MAGAZINE_NAME", bookJson.getMagazineName());
        i.putExtra("com.dalsaria.abaker.PDF", publication.getUrlPdf());
        i.putExtra("com.dalsaria.abaker.EDITION_TYPE", publication.getEditionType());
        context.startActivity(i);
    }
}
