/*
 * A shelf tile for one publication that shows its cover, title, date and price and runs the
 * download, unzip, read, trial, delete, buy and subscribe flows for that issue. The constructor
 * only stores collaborators, and init must run before anything touches a view, because init
 * inflates the layout, binds the view fields and builds the favourites, history and downloaded
 * helpers. Background tasks are created with this tile and an integer task id. Their progress and
 * results come back through updateProgress and postExecute, which switch on that id. The tile's
 * state is carried by which of the download container, the read/archive actions container and the
 * progress container is visible, and the is...Visible queries read that state back. A running
 * download is keyed in DownloadsInProgress by getMagazineFileName, so a rebuilt tile can take it
 * over.
 */
package com.dalsaria.abaker.views.magazine;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.DownloaderManagerDisabledDialog;
import com.dalsaria.abaker.beacons.model.PromotionDetailsData;
import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.downloader.DownloaderTask;
import com.dalsaria.abaker.downloader.DownloadsInProgress;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.PopUpActivity;
import com.dalsaria.abaker.gind.utils.MetricUtils;
import com.dalsaria.abaker.magazine.JsonBookHolder;
import com.dalsaria.abaker.magazine.pdf.PDFActivity;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.persistence.database.entity.PromotionDownloadEntity;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.promotion2.item.StoreItemException;
import com.dalsaria.abaker.publishing.Downloaded;
import com.dalsaria.abaker.publishing.Favourites;
import com.dalsaria.abaker.publishing.History;
import com.dalsaria.abaker.publishing.utils.ChangeStateListener;
import com.dalsaria.abaker.publishing.utils.PublicationCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.restriction.MagazineRestrictionHelper;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.unzipper.UnzipperTask;
import com.dalsaria.abaker.utils.StringUtils;
import com.dalsaria.abaker.workers.BookJsonParserTask;
import com.dalsaria.abaker.workers.CheckDownloaderManager;
import com.dalsaria.abaker.workers.MagazineDeleteTask;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.text.DecimalFormat;

import pl.telleria.multikiosk.R;

public class MagazineThumb extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, GindMandator {

    /**
     * Intent extra key under which showMagazineDescription passes listIndex to PopUpActivity.
     */
    public static final String THUMB_ID_TAG = "id";
    /**
     * Values compared with publication.getEditionType(). Only EDITION_TYPE_PDF is tested in this
     * class, and any other value takes the zipped package path.
     */
    public static final int EDITION_TYPE_HTML = 1;
    public static final int EDITION_TYPE_HTMLPDF = 2;
    public static final int EDITION_TYPE_PDF = 3;
    private static final String LOG_TAG = MagazineThumb.class.getSimpleName();
    /**
     * Task ids given to the tasks created here and switched on in updateProgress and postExecute.
     * Each task kind needs a distinct value, or its results would reach another kind's handler.
     */
    private final int THUMB_DOWNLOAD_TASK = 0;
    private final int MAGAZINE_DOWNLOAD_TASK = 1;
    /**
     * Passed as the last DownloaderTask argument, not used as a task id in postExecute.
     */
    private final int MAGAZINE_DOWNLOAD_VISIBILITY = 0;
    private final int UNZIP_MAGAZINE_TASK = 2;
    private final int MAGAZINE_DELETE_TASK = 3;
    private final int POST_DOWNLOAD_TASK = 4;
    private final int BOOK_JSON_PARSE_TASK = 5;
    private final int UNZIP_TRIAL_TASK = 6;
    private BookJson book;
    private TextView textTitle;
    private TextView textInfo;
    private TextView textDate;
    private TextView textSize;
    private TextView textProgress;
    private IconTextView txtFavourites;
    private ImageView imageCover;
    private LinearLayout llRoot;
    private Button readButton;
    private Button downloadButton;
    private Button buyButton;
    private Button subscribeButton;
    private Button archiveButton;
    private IconTextView cancelProgressIco;
    private View actionsContainer;
    private View progressContainer;
    private View downloadContainer;
    private ProgressBar progressDownload;
    /**
     * The current package download. It is set by initlializePackDownloader and cleared when its
     * result arrives, and it stays null when no download was started from this tile.
     */
    private DownloaderTask packDownloader;
    /**
     * Unzipper prepared by startPackageDownload for startUnzip to run. It is cleared after its
     * result because an AsyncTask instance can execute only once.
     */
    private UnzipperTask unzipperTask;
    private Publication publication;

    // get path to magazine directory from settings
    private String magazinesDirectory;
    /**
     * Time and byte count at the last progress-text refresh, which updateProgress uses to throttle
     * refreshes and to work out speed. Because the time starts at zero, the first report always
     * passes the 500 ms check.
     */
    private long lastDownloadUpdateTime;
    private long lastDownloadUpdateBytes;
    /**
     * Set true when enableReadArchiveActions shows the read and archive actions, and false again
     * in enableDownloadAction. A cover click uses it to choose between the trial and the
     * description.
     */
    private boolean readable = false;
    private boolean isDownloadingTrial = false;
    /**
     * True while a delete task runs. Cover and info clicks don't open the description while it is
     * set.
     */
    private boolean isDeleting = false;
    private boolean previewLoaded = false;
    private int listIndex;
    private MagazineOpeningDialog magazineOpeningDialog;
    private GindActivity activity;
    /**
     * Time of the last accepted cover click, used for the three-second debounce in onClick.
     */
    private long lastCoverDialogClick = 0L;
    /**
     * Remembers that restrictions were already granted, so they are asked for only once.
     */
    private boolean hasCurrentGrantedRestriction = false;
    /**
     * Set from outside through setIsOwned. When true, a finished download is not recorded as a
     * promotion download.
     */
    private boolean isOwned;
    private MagazineRestrictionHelper magazineRestrictionHelper;
    private PromotionActionHelper promotionActionHelper;
    //Publishing button clicks
    private PublicationCreator magazineCreator;
    private Favourites.PublicationState magazineState;
    private History historyState;
    private Downloaded downloadedState;
    /**
     * Main-looper handler that moves favourites state changes onto the UI thread before
     * txtFavourites is touched.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    private ThinDownloadManager thinDownloadManager;

    /**
     * Stores collaborators and resolves the magazines directory, but inflates nothing. Every view
     * field stays null until init is called.
     */
    public MagazineThumb(GindActivity activity, Publication publication, MagazineRestrictionHelper magazineRestrictionHelper,
                         PromotionActionHelper promotionActionHelper) {
        super(activity);
        this.activity = activity;
        this.magazineOpeningDialog = new MagazineOpeningDialog(this.activity);
        this.magazinesDirectory = Configuration.getMagazinesDirectory(activity);
        this.publication = publication;
        this.magazineRestrictionHelper = magazineRestrictionHelper;
        this.promotionActionHelper = promotionActionHelper;
        Log.d(LOG_TAG, "Magazines relative dir: " + magazinesDirectory);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, and
     * returns 1 when the image already fits. Example: a 2000x1500 bitmap with a 400x300 request
     * gives halves 1000 and 750. The loop goes 1 to 2 (1000>400, 750>300), then 2 to 4 (500>400,
     * 375>300), and stops at 4 because 250 is not above 400.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (((halfHeight / sampleSize) > reqHeight) && ((halfWidth / sampleSize) > reqWidth)) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Builds the issue's file name from its name plus a resource suffix that depends on the
     * edition type. The same name keys DownloadsInProgress and names the downloaded file, so both
     * uses must agree.
     */
    private String getMagazineFileName() {
        if (publication.getEditionType() == EDITION_TYPE_PDF) {
            return publication.getName() + activity.getString(R.string.pdf);
        } else {
            return publication.getName() + activity.getString(R.string.package_extension);
        }
    }

    public boolean isReadable() {
        return readable;
    }

    /**
     * Adapts the tile's publication for the publishing helpers: an id for lookups and a shelf
     * model copied field by field.
     */
    private class MyMagazineCreator implements PublicationCreator {

        @Override
        public String getPublicationId() {
            // Returns an empty string when there is no publication, so callers never receive a
            // null id.
            if (publication != null) {
                return publication.getPublicationId();
            } else {
                return "";
            }
        }

        @Override
        public PublicationShelfModel create() {
            // Produces a fresh model on each call. With a null publication it returns the model
            // with no fields set. Both the plain product id and the promotion product id are
            // copied, through differently named setters.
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
    }

    /**
     * Looks up children of the layout inflated into this view, so it must run after
     * createViewFromXml.
     */
    private void findViews(){
        textTitle = findViewById(R.id.txtTitle);
        textInfo = findViewById(R.id.txtInfo);
        txtFavourites = findViewById(R.id.txtFavourites);
        textDate = findViewById(R.id.txtDate);
        textSize = findViewById(R.id.txtSize);
        textProgress = findViewById(R.id.txtProgress);
        downloadButton = findViewById(R.id.btnDownload);
        readButton = findViewById(R.id.btnRead);
        buyButton = findViewById(R.id.btnBuy);
        subscribeButton = findViewById(R.id.btnSubscribe);
        archiveButton = findViewById(R.id.btnArchive);
        imageCover = findViewById(R.id.imgCover);
        downloadContainer = findViewById(R.id.download_container);
        actionsContainer = findViewById(R.id.actions_ui);
        progressContainer = findViewById(R.id.progress_ui);
        progressDownload = findViewById(R.id.prgDownload);
        cancelProgressIco = findViewById(R.id.cancelProgressIco);
        llRoot = findViewById(R.id.ll_magazine_options_root);
    }

    /**
     * Order matters: inflation, then view binding, then cover, texts, listeners and button state.
     * createPublishingActions runs last, and until it has run the history and favourites fields
     * used by readIssue and the favourites click are null.
     */
    public void init(Context context, AttributeSet attrs) {
        createViewFromXml(context);
        findViews();
        renderCover(imageCover);

        setTextsAndValues();
        initClickListeners();
        setButtonsVisibility();
        createPublishingActions();
    }

    private void createViewFromXml(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.magazine_thumb_options, this, true);
    }

    private void setTextsAndValues() {
        textTitle.setText(publication.getTitle());
        textInfo.setText(publication.getInfo());
        textDate.setText(publication.getFormattedPublishDate());
        // Starting progress text, shown before any download report replaces it.
        textProgress.setText("0 MB / " + publication.getSizeMB() + " MB");
        setRootBackground();
    }

    private void setRootBackground() {
        // The frame is kept only when the resource string is exactly "true". Any other value
        // clears the root background.
        if ("true".equals(getResources().getString(R.string.is_magazine_thumb_frame_visible))) {
            return;
        }
        // setBackground needs API 16, so older devices use the deprecated setBackgroundDrawable to
        // clear the same background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            llRoot.setBackground(null);
        } else {
            llRoot.setBackgroundDrawable(null);
        }
    }

    /**
     * Hides the given text view whatever it holds, so the popup's size field is never shown.
     */
    private void showSize(TextView text_rozmiar) {
        text_rozmiar.setVisibility(INVISIBLE);
    }

    private String calculateMB(Integer i) {
        DecimalFormat dec = new DecimalFormat("#.##");
        return dec.format(i.doubleValue() / (1024.0 * 1024.0)) + " MB";
    }

    /**
     * Tablet version of the issue description, built from a separate layout with its own cover,
     * texts and buttons.
     */
    private void showCoverPopupDialog() {
        AlertDialog.Builder dialogbBuilder = new AlertDialog.Builder(activity);
        final View popup = activity.getLayoutInflater().inflate(R.layout.cover_popup_dialog, null);
        dialogbBuilder.setView(popup);
        ImageView imageCover = popup.findViewById(R.id.iv_cover);
        TextView tvTitle = popup.findViewById(R.id.tv_title);
        TextView tvInfo = popup.findViewById(R.id.tv_Info);
        TextView tvDate = popup.findViewById(R.id.tv_date);
        TextView tvSize = popup.findViewById(R.id.tv_size);
        Button btnRead = popup.findViewById(R.id.btnRead);
        Button btnDelete = popup.findViewById(R.id.btnDelete);
        Button btnBuy = popup.findViewById(R.id.btnBuy);
        Button btnDownload = popup.findViewById(R.id.btnDownload);
        // wstawianie okladki
        renderCover(imageCover);
        tvTitle.setText(publication.getTitle());
        // Converts the HTML description to plain text, dropping its markup.
        tvInfo.setText(Html.fromHtml(publication.getDescription()).toString());
        tvDate.setText(publication.getFormattedPublishDate());
        showSize(tvSize);
        // Shows at most one group of popup actions, checked in order: download, then read and
        // delete, then buy. Each check reads the tile's own button and container visibility.
        if (isDownloadButtonVisible()) {
            btnDownload.setVisibility(VISIBLE);
        } else if (isReadButtonVisible()) {
            btnRead.setVisibility(VISIBLE);
            btnDelete.setVisibility(VISIBLE);
        } else if (isBuyButtonVisible()) {
            btnBuy.setVisibility(VISIBLE);
        }
        final AlertDialog alertDialog = dialogbBuilder.create();
        btnRead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                readIssue(false);
                alertDialog.dismiss();
            }
        });
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteIssue();
                alertDialog.dismiss();
            }
        });
        // Buy and download forward to the tile's buttons through performClick, so the restriction
        // checks in onClick run just as they do for a direct tap.
        btnBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buyButton.performClick();
                alertDialog.dismiss();
            }
        });
        btnDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButton.performClick();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * The trial uses two sibling paths: the unpacked folder "<name>trial" and the archive
     * "<name>trial.zip". If the folder exists the trial opens at once. Otherwise the archive is
     * downloaded, and after unzipping, handleUnzipTrialTask calls this method again and finds the
     * folder.
     */
    private void showTrial() {
        File trialFile = new File(Configuration.getMagazinesDirectory(activity.getApplicationContext()) + File.separator + publication.getName() + "trial");
        File trial = new File(Configuration.getMagazinesDirectory(activity.getApplicationContext()) + File.separator + publication.getName() + "trial.zip");

        if (trialFile.exists()) {
            magazineOpeningDialog.hideDialog();
            readIssue(true);
        } else {
            downloadTrial(trial, publication.getName() + "trial");
        }
    }

    /**
     * Downloads the trial archive into the given file and then unpacks it into the folder named by
     * fileName. The opening dialog stays up from here until the trial opens or the download fails.
     */
    public void downloadTrial(final File file, final String fileName) {
        isDownloadingTrial = true;
        String filePath = file.getAbsolutePath();
        magazineOpeningDialog.showDialog();
        // Creates the magazines directory if needed before the download writes into it. The
        // boolean result is not checked.
        file.getParentFile().mkdirs();
        Uri uri = Uri.parse(publication.getUrlTrial());
        Uri destinationUri = Uri.parse(filePath);
        DownloadRequest downloadRequest = new DownloadRequest(uri).setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        isDownloadingTrial = false;
                        new UnzipperTask(activity, MagazineThumb.this, UNZIP_TRIAL_TASK, false)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[]{file.getAbsolutePath(), fileName});
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        Toast.makeText(activity.getApplicationContext(), "Download Failed", Toast.LENGTH_SHORT).show();
                        file.exists();
                        isDownloadingTrial = false;
                        magazineOpeningDialog.hideDialog();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

                    }
                });
        // Trial downloads share one manager instance, created with the first.
        if (thinDownloadManager == null) {
            thinDownloadManager = new ThinDownloadManager();
        }
        thinDownloadManager.add(downloadRequest);
    }

    /**
     * Every control gets both listeners. Because onTouch always returns true, the view's own touch
     * handling is skipped, and clicks come only from the performClick that onTouch issues on
     * ACTION_UP.
     */
    public void initClickListeners() {
        imageCover.setOnClickListener(this);
        imageCover.setOnTouchListener(this);
        textInfo.setOnClickListener(this);
        textInfo.setOnTouchListener(this);
        txtFavourites.setOnClickListener(this);
        txtFavourites.setOnTouchListener(this);
        downloadButton.setOnClickListener(this);
        downloadButton.setOnTouchListener(this);
        buyButton.setOnClickListener(this);
        buyButton.setOnTouchListener(this);
        readButton.setOnClickListener(this);
        readButton.setOnTouchListener(this);
        archiveButton.setOnClickListener(this);
        archiveButton.setOnTouchListener(this);
        subscribeButton.setOnClickListener(this);
        subscribeButton.setOnTouchListener(this);
        cancelProgressIco.setOnClickListener(this);
        cancelProgressIco.setOnTouchListener(this);
    }

    /**
     * Recomputes the download, buy and subscribe buttons from the current state. An active
     * download for this file name takes precedence over the enabled and subscription checks.
     */
    public void setButtonsVisibility() {
        // If the file is already downloading, for example under an earlier tile for the same
        // issue, this tile becomes the receiver of that download's callbacks and shows progress
        // instead of a download button.
        if (DownloadsInProgress.INSTANCE.isBeingDownloaded(getMagazineFileName())) {
            DownloadsInProgress.INSTANCE.changeMandator(getMagazineFileName(), this);
            setDownloadingVisibilities();
        } else {
            if (publication.isEnabled() || unlockDueToSubscription()) {
                downloadButton.setVisibility(VISIBLE);
                buyButton.setVisibility(GONE);
                // The subscribe button is hidden only on the tile that the activity reports as its
                // newest magazine, compared by reference.
                if (activity.getNewestMagazine() != null && activity.getNewestMagazine() == this) {
                    subscribeButton.setVisibility(GONE);
                }
            } else {
                showBuyButton();
            }
        }
    }

    /**
     * True only for the newest magazine's tile while a subscription is active. MagazineThumb does
     * not override equals, so this is an identity check.
     */
    public boolean unlockDueToSubscription() {
        return SubscriptionStatus.isSubscriptionActive() && this.equals(activity.getNewestMagazine());
    }

    /**
     * Hides download. Buy appears only when a non-empty product id exists and single-item billing
     * is available. In both branches subscribe is hidden on the newest magazine's tile.
     */
    private void showBuyButton() {
        downloadButton.setVisibility(GONE);
        if (publication.getGoogleProductId() != null
                && publication.getGoogleProductId().length() > 0
                && BillingGooglePlayUtils.isSingleItemBillingAvailable()) {
            buyButton.setVisibility(VISIBLE);
            if (activity.getNewestMagazine() != null && activity.getNewestMagazine() == this) {
                subscribeButton.setVisibility(GONE);
            }
        } else {
            buyButton.setVisibility(GONE);
            if (activity.getNewestMagazine() != null && activity.getNewestMagazine() == this) {
                subscribeButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Puts the price into textSize only for an unbought issue whose buy button is showing. A null
     * or empty price leaves textSize as it was.
     */
    public void showPrice(String price) {

        // Counts as bought if a download or read action is visible or the publication is enabled.
        boolean magazineBought = isDownloadButtonVisible() || isReadButtonVisible() || getMagazine().isEnabled();
        boolean isBuyButtonVisible = isBuyButtonVisible();

        if (!magazineBought && isBuyButtonVisible) {
            if (price != null && price.length() > 0) {
                textSize.setVisibility(VISIBLE);
                textSize.setText(price);
            }
        } else {
            textSize.setVisibility(INVISIBLE);
        }
    }

    public DownloaderTask getPackDownloader() {
        return packDownloader;
    }

    /**
     * Switches the tile to its downloaded state: the read and archive actions replace the download
     * container, and readable becomes true.
     */
    public void enableReadArchiveActions() {
        downloadContainer.setVisibility(GONE);
        actionsContainer.setVisibility(VISIBLE);
        readable = true;
    }

    /**
     * Opens the book most recently placed in JsonBookHolder, which handleJsonParseResults calls
     * for after the parser task finishes. A null book gives a toast instead.
     */
    public void openMagazine() {
        book = JsonBookHolder.INSTANCE.getBookJson();
        // The context is the GindActivity passed to super in the constructor, so the cast holds.
        if (book != null)
            ((GindActivity) (getContext())).viewMagazine(book, publication);
        else
            Toast.makeText(getContext(), R.string.cannot_load_magazine, Toast.LENGTH_LONG).show();
        if (previewLoaded) {
            downloadContainer.setVisibility(View.VISIBLE);
            textProgress.setVisibility(GONE);
        }
    }

    public Publication getMagazine() {
        return publication;
    }

    /**
     * Reports false when no package downloader exists.
     */
    public boolean isDownloading() {
        return packDownloader != null ? packDownloader.isDownloading() : false;
    }

    /**
     * Asks for confirmation first. Only the positive button starts the delete, and "no" just
     * closes the dialog.
     */
    private void deleteIssue() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.confirmation)
                .setMessage(R.string.archiveConfirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the actions and shows a "deleting" text before the
                                // background delete. handleMagazineDeleteResults restores the
                                // download action and clears the flag on success.
                                isDeleting = true;
                                actionsContainer.setVisibility(GONE);
                                textProgress.setText(R.string.deleting);
                                textProgress.setVisibility(VISIBLE);
                                new MagazineDeleteTask(getContext(), MagazineThumb.this, MAGAZINE_DELETE_TASK).execute(publication.getName());
                            }
                        }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * Opens a downloaded issue or an unpacked trial. PDF editions open in PDFActivity directly,
     * and other editions first parse the book JSON in the background.
     */
    private void readIssue(boolean isTrial) {
        // History is recorded before the guard below, so even an ignored fast tap adds the issue
        // to history.
        historyState.addToHistory();
        // While the opening dialog is already waiting, repeated non-trial reads are ignored. Trial
        // reads pass because the trial flow shows that dialog itself.
        if (magazineOpeningDialog.alreadyWaiting() && !isTrial) {
            Log.d(LOG_TAG, "Trying to click on read too fast");
        } else {
            if (publication.getEditionType() == EDITION_TYPE_PDF) {
                // The PDF is read from "<dir>/<name>/<name>pdf.pdf", inside the per-issue folder
                // under the magazines directory.
                File file = new File(Configuration.getMagazinesDirectory(activity.getApplicationContext()) + File.separator + publication.getName()
                        + File.separator + publication.getName() + "pdf.pdf");
                Intent intent = new Intent(activity, PDFActivity.class);
                intent.putExtra("PDF_PATH", file.getAbsolutePath());
                intent.putExtra("newspaper_name", publication.getMagazineTitle());
                intent.putExtra("publication_number", publication.getTitle());
                activity.startActivity(intent);
            } else {
                // Trial parsing reads the "<name>trial" folder and does not show the dialog again.
                // A full read shows the dialog, which handleJsonParseResults hides.
                if (isTrial) {
                    new BookJsonParserTask(getContext(), publication, this, BOOK_JSON_PARSE_TASK, true).execute(publication.getName() + "trial");
                } else {
                    magazineOpeningDialog.showDialog();
                    new BookJsonParserTask(getContext(), publication, this, BOOK_JSON_PARSE_TASK, false).execute(publication.getName());
                }
            }
        }
    }

    /**
     * Builds a new downloader and a matching unzipper on each call, then switches to the progress
     * UI and starts the download on the shared thread pool.
     */
    public void startPackageDownload() {
        initlializePackDownloader();
        unzipperTask = new UnzipperTask(activity, this, UNZIP_MAGAZINE_TASK, (publication.getEditionType() == EDITION_TYPE_PDF));
        if (packDownloader.isDownloading()) {
            Log.w(LOG_TAG, "Issue already downloading, doing nothing");
        } else {
            setDownloadingVisibilities();
            try {
                // executeOnExecutor throws IllegalStateException if the task was already started,
                // and the catch puts the download button back with an error toast.
                packDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
            } catch (IllegalStateException e) {
                enableDownloadAction();
                Log.w(LOG_TAG, "Problems with downloading: " + e.getMessage());
                Toast.makeText(getContext(), R.string.downloading_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * PDF editions download the PDF URL into a per-issue subfolder. Packages download the package
     * URL straight into the magazines directory. Both use getMagazineFileName as the file name.
     */
    private void initlializePackDownloader() {
        if (publication.getEditionType() == EDITION_TYPE_PDF) {
            packDownloader = new DownloaderTask(activity, this, MAGAZINE_DOWNLOAD_TASK, publication.getUrlPdf(),
                    getMagazineFileName(), publication.getTitle(), publication.getInfo(),
                    magazinesDirectory + File.separator + publication.getName(), MAGAZINE_DOWNLOAD_VISIBILITY);
        } else {
            packDownloader = new DownloaderTask(activity, this, MAGAZINE_DOWNLOAD_TASK, publication.getUrl(),
                    getMagazineFileName(), publication.getTitle(), publication.getInfo(), magazinesDirectory,
                    MAGAZINE_DOWNLOAD_VISIBILITY);
        }
    }

    /**
     * Progress state: both the download and action containers are hidden, and the progress bar,
     * the "downloading" text and the cancel icon are shown.
     */
    private void setDownloadingVisibilities() {
        downloadContainer.setVisibility(GONE);
        actionsContainer.setVisibility(GONE);
        textProgress.setVisibility(VISIBLE);
        textProgress.setText(R.string.downloading);
        progressContainer.setVisibility(VISIBLE);
        progressDownload.setVisibility(VISIBLE);
        enableCancelDownload(true);
    }

    /**
     * Reuses the unzipper prepared by startPackageDownload, or creates one with the same PDF flag
     * if none exists. The path and folder are passed as the task's two arguments.
     */
    public void startUnzip(String magazinePath, String folderPath) {
        if (unzipperTask == null) {
            unzipperTask = new UnzipperTask(activity, this, UNZIP_MAGAZINE_TASK,
                    (publication.getEditionType() == EDITION_TYPE_PDF));
        }
        downloadContainer.setVisibility(View.GONE);
        actionsContainer.setVisibility(View.GONE);
        textProgress.setText(R.string.unzipping);
        progressContainer.setVisibility(View.VISIBLE);
        unzipperTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{magazinePath, folderPath});
    }

    /**
     * Loads the cover on the main looper after a 1 ms delay. The tag groups these cover requests
     * so they can be handled together through Picasso's tag APIs.
     */
    public void renderCover(final ImageView imageView) {

        new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first attempt reads only Picasso's caches (NetworkPolicy.OFFLINE), so a
                // cached cover appears without network access.
                Picasso.with(getContext())
                        .load(publication.getCover())
                        .tag("PICASSO_COVER_TAG_GIND")
                        .noFade()
                        .fit().networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.placeholder)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            // On a cache miss the same request is repeated with the default
                            // network policy.
                            @Override
                            public void onError() {
                                // not in the offline cache, load from the network
                                Picasso.with(getContext())
                                        .load(publication.getCover())
                                        .tag("PICASSO_COVER_TAG_GIND")
                                        .noFade()
                                        .fit()
                                        .placeholder(R.drawable.placeholder)
                                        .into(imageView);
                            }
                        });
            }
        }, 1);
    }

    /**
     * Returns the tile to its not-downloaded state, with only the download container visible, and
     * clears readable.
     */
    public void enableDownloadAction() {
        downloadContainer.setVisibility(View.VISIBLE);
        actionsContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        readable = false;
    }

    /**
     * progress[0] is the percentage and progress[1] the downloaded bytes. Only the magazine
     * download updates the UI, and thumb progress is ignored.
     */
    public void updateProgress(int id, Long... progress) {
        switch (id) {
            case THUMB_DOWNLOAD_TASK:
                break;
            case MAGAZINE_DOWNLOAD_TASK:
                long elapsedTime = System.currentTimeMillis() - lastDownloadUpdateTime;
                long downloadBytesDelta = progress[1] - lastDownloadUpdateBytes;
                // Refreshes at most every 500 ms and only when bytes changed. Example: the last
                // refresh was at 10,000 ms at 5,242,880 bytes, and now it is 10,600 ms at
                // 6,291,456 bytes with 40 percent. Elapsed is 600 and delta is 1,048,576, so the
                // text reads "6 MB - 40 % (1.67 MB/s)", with MB counted as 1,048,576 bytes.
                if ((elapsedTime >= 500) && (downloadBytesDelta != 0)) {
                    long downloadedMB = progress[1] / (1024 * 1024);
                    Integer percent = progress[0].intValue();
                    String downloadSpeed = calculateDownloadSpeed(elapsedTime, downloadBytesDelta);
                    textProgress.setText(String.format("%d MB - %d %% %s", downloadedMB, percent, downloadSpeed));
                    progressDownload.setProgress(percent);
                    lastDownloadUpdateTime = System.currentTimeMillis();
                    lastDownloadUpdateBytes = progress[1];
                }
                break;
        }
    }

    /**
     * Converts a byte delta over a time in milliseconds into a speed label. The caller's 500 ms
     * check keeps downloadTime above zero.
     */
    private String calculateDownloadSpeed(long downloadTime, float downloadSizeBytes) {
        String downloadSpeed;
        // downloadSizeBytes is a float, so the division is in floating point, and multiplying by
        // 1000 turns bytes per millisecond into bytes per second.
        float speedInBytesPerSecond = (float) (downloadSizeBytes / downloadTime * 1000.0);

        if (speedInBytesPerSecond >= 1024 * 1024) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            downloadSpeed = "(" + df.format(speedInBytesPerSecond / (1024 * 1024)) + " MB/s)";
        } else {
            // Below 1 MiB/s the value is truncated to whole kB. Example: 300,000 bytes in 1,000 ms
            // gives 300000/1024 ≈ 292.97, shown as "(292 kB/s)".
            downloadSpeed = "(" + (int) (speedInBytesPerSecond / (1024)) + " kB/s)";//kB/s
        }
        return downloadSpeed;
    }

    /**
     * Routes each finished task's result by the id the task was created with. An id with no case
     * here, such as POST_DOWNLOAD_TASK, is ignored.
     */
    public void postExecute(int id, String... result) {
        switch (id) {
            case THUMB_DOWNLOAD_TASK:
                handleThumbDownloadResults(result);
                break;
            case MAGAZINE_DOWNLOAD_TASK:
                handleMagazineDownloadResults(result);
                break;
            case UNZIP_MAGAZINE_TASK:
                handleMagazineUnzippingResults(result);
                break;
            case MAGAZINE_DELETE_TASK:
                handleMagazineDeleteResults(result);
                break;
            case BOOK_JSON_PARSE_TASK:
                handleJsonParseResults();
                break;
            case UNZIP_TRIAL_TASK:
                handleUnzipTrialTask();
                break;
        }
    }

    private void handleUnzipTrialTask() {
        showTrial();
    }

    /**
     * Records a promotion download on a new background thread, so the caller returns at once.
     * Nothing is stored unless the app is in promotion state and a publication is given.
     */
    private synchronized void addPublicationToPromotion(final Publication publication) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Promotion.STATE.isAppInPromotionState() && publication != null) {
                    PromotionDetailsData promotionDetails = Promotion.STATE.getPromotionDetails();
                    PromotionDownloadEntity entity = new PromotionDownloadEntity();
                    // Null ids are stored as empty strings, so the entity never receives a null
                    // id.
                    entity.setPublicationId(publication.getPublicationId() != null ? publication.getPublicationId() : "");
                    entity.setMagazineId(publication.getMagazineId() != null ? publication.getMagazineId() : "");
                    entity.setSpotName(promotionDetails != null ? promotionDetails.getSpotName() : null);
                    entity.setTimestamp(System.currentTimeMillis());
                    // Without promotion details the spot name is null and the expiration falls
                    // back to 2. A store failure is only printed.
                    entity.setExpirationTime(promotionDetails != null ? promotionDetails.getExpirationTime() : 2l);
                    try {
                        promotionActionHelper.addItemToPromotion(entity);
                    } catch (StoreItemException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Clears the downloader and hides progress before acting on the status.
     */
    private void handleMagazineDownloadResults(final String[] result) {
        packDownloader = null;
        hideProgress();
        Log.d(LOG_TAG, "DownloaderTask result: " + result[0]);
        // result[0] carries the status and, on "SUCCESS", result[1] is the downloaded file's path.
        // A status that is neither "SUCCESS" nor "ERROR" leaves the tile with progress hidden and
        // no action shown.
        if (result[0].equals("SUCCESS")) {
            startUnzip(result[1], publication.getName());
            // A download counts toward the promotion only when the issue is not owned, is flagged
            // as a promotion and has a non-empty promotion product id.
            if (!isOwned && publication.isPromotion() && StringUtils.isNotEmpty(publication.getGoogleProductIdForPromotion())) {
                addPublicationToPromotion(publication);
            }
        } else if (result[0].equals("ERROR")) {
            Toast.makeText(getContext(), R.string.downloading_error, Toast.LENGTH_LONG).show();
            enableDownloadAction();
        }
    }

    private void handleThumbDownloadResults(String[] result) {
        if (result[0].equals("SUCCESS")) {
            renderCover(imageCover);
        }
    }

    /**
     * A successful unzip marks the publication as downloaded in the database and shows the read
     * and archive actions. Any other status restores the download button with an error toast.
     */
    private void handleMagazineUnzippingResults(String[] result) {
        unzipperTask = null;
        hideProgress();

        if (result[0].equals("SUCCESS")) {
            downloadedState.markPublicationAsDownloaded();
            enableReadArchiveActions();
        } else {
            enableDownloadAction();
            Toast.makeText(getContext(), R.string.unzipping_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only "SUCCESS" clears isDeleting and restores the download action.
     */
    private void handleMagazineDeleteResults(String[] result) {
        if (result[0].equals("SUCCESS")) {
            isDeleting = false;
            enableDownloadAction();
        }
    }

    /**
     * The dialog is hidden before opening, so it does not stay over the reader.
     */
    private void handleJsonParseResults() {
        magazineOpeningDialog.hideDialog();
        openMagazine();
    }

    /**
     * Hides the progress bar, its container and the cancel icon together.
     */
    private void hideProgress() {
        progressContainer.setVisibility(GONE);
        progressDownload.setVisibility(GONE);
        enableCancelDownload(false);
    }

    private void enableCancelDownload(boolean on) {
        if (on) {
            cancelProgressIco.setVisibility(VISIBLE);
        } else {
            cancelProgressIco.setVisibility(GONE);
        }
    }

    /**
     * Checks only the download button itself. isDownloadButtonVisible also requires the download
     * container to be visible, so the two can differ after the container is hidden.
     */
    public boolean isDownloadable() {
        return downloadButton.getVisibility() == View.VISIBLE;
    }

    /**
     * These checks require both the button and its container to be visible, so a hidden container
     * makes them false whatever the button's own state.
     */
    public boolean isBuyButtonVisible() {
        return buyButton.getVisibility() == VISIBLE && downloadContainer.getVisibility() == VISIBLE;
    }

    public boolean isDownloadButtonVisible() {
        return downloadButton.getVisibility() == VISIBLE && downloadContainer.getVisibility() == VISIBLE;
    }

    public boolean isReadButtonVisible() {
        return readButton.getVisibility() == VISIBLE && actionsContainer.getVisibility() == VISIBLE;
    }

    public Button getDownloadButton() {
        return downloadButton;
    }

    public Button getReadButton() {
        return readButton;
    }

    public Button getBuyButton() {
        return buyButton;
    }

    public Button getArchiveButton() {
        return archiveButton;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    /**
     * One handler for every control, dispatched by view id. Buy, download and subscribe share the
     * same restriction check before their action.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRead:
                readIssue(false);
                break;
            case R.id.btnArchive:
                deleteIssue();
                break;
            case R.id.btnBuy:
                // With no helper the action runs directly and the case is logged. Once access has
                // been granted, later taps skip the question. A denial resets the flag, so the
                // next tap asks again.
                if (magazineRestrictionHelper != null) {
                    if (hasCurrentGrantedRestriction) {
                        buyButtonAction();
                    } else {
                        magazineRestrictionHelper.askForPermissions(new MagazineRestrictionHelper.PermissionListener() {
                            @Override
                            public void access() {
                                // Runs the action only if the view still has a context when the
                                // permission answer arrives.
                                if (getContext() != null) {
                                    hasCurrentGrantedRestriction = true;
                                    buyButtonAction();
                                }
                            }

                            @Override
                            public void denial() {
                                hasCurrentGrantedRestriction = false;
                            }
                        });
                    }
                } else {
                    Log.e(MagazineThumb.class.getSimpleName(), "Click buy button when magazineRestrictionHelper is null");
                    buyButtonAction();
                }
                break;
            case R.id.btnDownload:
                if (magazineRestrictionHelper != null) {
                    if (hasCurrentGrantedRestriction) {
                        downloadButtonAction();
                    } else {
                        magazineRestrictionHelper.askForPermissions(new MagazineRestrictionHelper.PermissionListener() {
                            @Override
                            public void access() {
                                if (getContext() != null) {
                                    hasCurrentGrantedRestriction = true;
                                    downloadButtonAction();
                                }
                            }

                            @Override
                            public void denial() {
                                hasCurrentGrantedRestriction = false;
                            }
                        });
                    }
                } else {
                    Log.e(MagazineThumb.class.getSimpleName(), "Click download button when magazineRestrictionHelper is null");
                    downloadButtonAction();
                }

                break;
            case R.id.btnSubscribe:
                if (magazineRestrictionHelper != null) {
                    if (hasCurrentGrantedRestriction) {
                        subscriptionButtonAction();
                    } else {
                        magazineRestrictionHelper.askForPermissions(new MagazineRestrictionHelper.PermissionListener() {
                            @Override
                            public void access() {
                                if (getContext() != null) {
                                    hasCurrentGrantedRestriction = true;
                                    subscriptionButtonAction();
                                }
                            }

                            @Override
                            public void denial() {
                                hasCurrentGrantedRestriction = false;
                            }
                        });
                    }
                } else {
                    Log.e(MagazineThumb.class.getSimpleName(), "Click subscription button when magazineRestrictionHelper is null");
                    subscriptionButtonAction();
                }
                break;
            case R.id.cancelProgressIco:
                // Cancelling asks for confirmation. The positive answer cancels the download and
                // rebuilds the buttons.
                new AlertDialog.Builder(getContext()).setTitle(R.string.exit).setMessage(R.string.cancel_download)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If this tile has no downloader, for example one that took over a
                                // download through changeMandator, it builds one with the same URL
                                // and file name so cancelDownload has an instance to call.
                                if (getPackDownloader() == null) {
                                    initlializePackDownloader();
                                }
                                getPackDownloader().cancelDownload();
                                enableDownloadAction();
                                // setButtonsVisibility then derives the final state again from
                                // DownloadsInProgress and the publication's enabled or
                                // subscription state.
                                setButtonsVisibility();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;
            case R.id.imgCover:
                // Accepts a cover click only if more than 3,000 ms have passed since the last
                // accepted one. Example: after an accepted click at 10,000, a click at 12,500 is
                // ignored and one at 13,001 is accepted. The time is updated even when neither
                // branch below runs.
                if (System.currentTimeMillis() - 3000 > lastCoverDialogClick) {
                    lastCoverDialogClick = System.currentTimeMillis();
                    // A trial issue that is not yet downloaded opens its trial. Otherwise the
                    // description opens unless a download or delete is in progress.
                    if (publication.isTrial() && !this.isReadable()) {
                        showTrial();
                    } else if (!this.isDownloading() && !isDeleting) {
                        showMagazineDescription();
                    }
                }
                break;
            case R.id.txtFavourites:
                this.magazineState.changeStateAction();
                break;
            case R.id.txtInfo:
                if (!this.isDownloading() && !isDeleting)
                    showMagazineDescription();
                break;
        }
    }

    /**
     * Three gates, in order: promotion reach, the system download manager, then entitlement. Only
     * an enabled issue, or one unlocked by subscription, starts downloading.
     */
    private void downloadButtonAction() {
        // An issue sold only through a promotion needs promotion trigger information. Without it a
        // toast is shown and the activity refreshes.
        if (StringUtils.isEmpty(publication.getGoogleProductId()) && StringUtils.isNotEmpty(publication.getGoogleProductIdForPromotion()) && Promotion.STATE.getPromotionTriggerInformation() == null) {
            Toast.makeText(getContext(), "Nie jesteś w zasięgu promocji. Wejdź w zasięg promocji", Toast.LENGTH_LONG).show();
            activity.refresh(true);
        } else {
            // If the system download manager is disabled, a dialog is shown instead of starting
            // the download.
            if (CheckDownloaderManager.isDownloadManagerDisabled(getContext())) {
                DownloaderManagerDisabledDialog downloaderManagerDisabledDialog = new DownloaderManagerDisabledDialog(getContext());
                downloaderManagerDisabledDialog.show();
            } else {
                if (publication.isEnabled() || unlockDueToSubscription()) {
                    startPackageDownload();
                    setDownloadingVisibilities();
                }
            }
        }
    }

    /**
     * Starts a one-time ("inapp") purchase of the publication's product id.
     */
    private void buyButtonAction() {
        PendingIntent pendingIntent = BillingGooglePlayUtils.prepareBuyingIntent(publication.getGoogleProductId(), "inapp");
        Log.d("BuyClickListener", "Pending item while buying single item: " + pendingIntent);
        // A null pending intent is reported to the user as already bought.
        if (pendingIntent == null) {
            Toast.makeText(activity, R.string.already_bought, Toast.LENGTH_LONG).show();
        } else {
            try {
                // The request code GindActivity.PURCHASING_ACTIVITY_FINISH lets the activity
                // recognise the purchase result in its activity-result callback.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        GindActivity.PURCHASING_ACTIVITY_FINISH, new Intent(), 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Toast.makeText(activity, R.string.unable_to_buy, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tablets show the description in a dialog over the shelf. Phones open PopUpActivity and pass
     * only listIndex, so setListIndex must have been called for that index to refer to this tile.
     */
    public void showMagazineDescription() {
        if (MetricUtils.isDeviceTablet(getContext())) {
            showCoverPopupDialog();
        } else {
            Intent mintent = new Intent(getContext(), PopUpActivity.class);
            mintent.putExtra(THUMB_ID_TAG, getListIndex());
            getContext().startActivity(mintent);
        }

    }

    private void subscriptionButtonAction() {
        activity.makeSubscription();
    }

    /**
     * Always consumes the touch. A click is issued on ACTION_UP only when the view does not have
     * focus.
     */
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(LOG_TAG, "onTouch: ");
        if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
            v.performClick();
        }
        return true;
    }

    public void setIsOwned(boolean isOwned) {
        this.isOwned = isOwned;
    }

    /**
     * The favourites, history and downloaded helpers each get their own PublishingHelper on the
     * database from DatabaseCreator, and all three share magazineCreator as the publication
     * source.
     */
    private void createPublishingActions() {
        magazineCreator = new MyMagazineCreator();

        this.magazineState =
                Favourites.create(
                        new PublishingHelper(DatabaseCreator.init(getContext().getApplicationContext()).getDatabase())
                ).getPublicationState(magazineCreator, new ChangeStateListener() {
                    @Override
                    public void changeState(final boolean isFavourites) {
                        // changeState may be called from any thread, so the icon update is posted
                        // to the main looper. The null check covers a call that arrives before
                        // views are bound.
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                if (txtFavourites != null) {
                                    if (isFavourites) {
                                        // Iconify markup: a filled heart for a favourite, an
                                        // outlined heart otherwise.
                                        txtFavourites.setText("{fa-heart}");
                                    } else {
                                        txtFavourites.setText("{fa-heart-o}");
                                    }
                                }
                            }
                        });
                    }
                });
        // historyState is used by readIssue and downloadedState by the unzip result handler, so
        // both must exist before those paths run.
        this.historyState = new History(new PublishingHelper(DatabaseCreator.init(getContext().getApplicationContext()).getDatabase()), magazineCreator);
        this.downloadedState = new Downloaded(new PublishingHelper(DatabaseCreator.init(getContext().getApplicationContext()).getDatabase()), magazineCreator);
    }
}
