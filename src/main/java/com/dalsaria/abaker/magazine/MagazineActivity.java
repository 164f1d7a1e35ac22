/*
 * Shows one downloaded magazine as HTML articles in a pair of article web views, with an overlay
 * index page, an upper bar, text-to-speech, sharing and text zoom. onCreate loads the book from
 * JsonBookHolder, builds the table-of-contents helper and an ArticleHelper, and then resumes at
 * the article index saved in default shared preferences under the magazine name. Horizontal flings
 * and the public showArticle move between articles, keeping the static LAST_OPENED_ARTICLE, the
 * saved preference and the text-to-speech text in step. Double taps toggle the upper bar and index
 * page, which hide themselves after a delay. A MagazineDeletedEvent delivered on the main thread
 * shows a notice and closes the activity.
 */
package com.dalsaria.abaker.magazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.NewsstandActivity;
import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.article.ArticleHelper;
import com.dalsaria.abaker.article.OnBarVisibilityChangedCallback;
import com.dalsaria.abaker.event.EventIntentPreparator;
import com.dalsaria.abaker.magazine.utils.ChromeCustomTabsHelper;
import com.dalsaria.abaker.magazine.utils.ScaleUtils;
import com.dalsaria.abaker.magazine.utils.WebViewSettingsUtils;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.MagazineDeletedEvent;
import com.dalsaria.abaker.utils.BrightScreenPrefChecker;
import com.dalsaria.abaker.utils.DialogNotificationHelper;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.views.CustomWebView;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.PromotionDeleter;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.telleria.multikiosk.R;

public class MagazineActivity extends NewsstandActivity {
    private final String TAG = "MagazineActivity";
    public static final String PREFERENCES_ZOOM = "zoom";
    private static final String PORTRAIT_ORIENTATION = "PORTRAIT";
    private static final String LANDSCAPE_ORIENTATION = "LANDSCAPE";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    /**
     * Index of the article on screen. It is static, so it outlives the instance. showArticle reads
     * it as the "from" index before overwriting it, and flings step from it by one.
     */
    private static int LAST_OPENED_ARTICLE = 0;
    /**
     * Points at the live activity from onCreate until onDestroy clears it.
     */
    public static MagazineActivity CURRENT_INSTANCE = null;
    private BookJson jsonBook;
    private View tableOfContentsMenu;
    private CustomWebView magazineIndexView;
    private Handler upperBarTimeHandler;
    private Runnable upperBarRunnable;
    private ArticleHelper articleHelper;
    private TextToSpeech tts;
    private String ttsString;
    private boolean isTTSInitialized = false;
    private View btnShare;
    /**
     * Set by the gesture listener's onDoubleTap and cleared by the next touch handler that sees
     * it. That handler consumes the event that completed the double tap.
     */
    private boolean doubleTap = false;
    private GestureDetectorCompat gestureDetector;
    private String orientation;
    private InjectableTableOfContentsHelper tableOfContentsHelper;
    /**
     * Becomes true only after the voice-data check activity reports a pass in onActivityResult.
     */
    private boolean isTTSAvailable = false;
    private String pdfUrl = "";
    private static final boolean TABLE_OF_CONTENTS_ENABLED = true;
    /**
     * isTutorialAlreadyshown limits the tutorial to once per activity instance. isShowingTutorial
     * stops the article callback from hiding the bar while the tutorial overlay is open.
     */
    private boolean isTutorialAlreadyshown = false;
    private boolean isShowingTutorial = false;

    @Override
    protected void onDestroy() {
        // Cleared first, so nothing reaches this instance through the static field while it is
        // torn down.
        CURRENT_INSTANCE = null;
        // articleHelper and tableOfContentsHelper are null when setup failed before they were
        // created.
        if (articleHelper != null) {
            articleHelper.destroyArticles();
        }
        shutdownTTS();
        if (tableOfContentsHelper != null) {
            tableOfContentsHelper.cleanDownloads();
        }
        // Stops EventBus delivery of MagazineDeletedEvent to a destroyed activity.
        EventBus.getDefault()
                .unregister(this);
        super.onDestroy();
    }

    private void shutdownTTS() {
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        // When setup failed and either view is missing, back behaves as the default and closes the
        // activity.
        if (tableOfContentsHelper == null || tableOfContentsMenu == null) {
            super.onBackPressed();
            return;
        }

        // Each press undoes one layer, in this order: open contents, then the visible bar, and
        // only then the activity itself.
        if (tableOfContentsHelper.areContentsVisible()) {
            tableOfContentsHelper.hideContents();
        } else if (tableOfContentsMenu.getVisibility() == View.VISIBLE) {
            hideUpperBar();
        } else {
            super.onBackPressed();
            // Resets the static index when leaving. setArticlesView reloads the real position from
            // preferences on the next open anyway.
            LAST_OPENED_ARTICLE = 0;
        }
    }

    @Override
    protected void onPause() {
        // Speech would otherwise continue after the activity leaves the screen. The shared reading
        // flag set in onResume is cleared here as well.
        stopSpeaking();
        PromotionDeleter.isUserReading = false;
        super.onPause();
    }

    @Override
    public void newsstandState(NewsstandState newsstandState) {
        // Each promotion or network state is only logged. The other NewsstandActivity hooks below
        // do nothing in this activity.
        switch (newsstandState) {
            case HAS_NETWORK: {
                Log.d(this, TAG, "Promotion", "newsstandState: HAS_NETWORK");
                break;
            }
            case NO_NETWORK: {
                Log.d(this, TAG, "Promotion", "newsstandState: NO_NETWORK");
                break;
            }
            case OUT_PROMOTION: {
                Log.d(this, TAG, "Promotion", "newsstandState: OUT_PROMOTION");
                break;
            }
            case IN_PROMOTION: {
                Log.d(this, TAG, "Promotion", "newsstandState: IN_PROMOTION");
                break;
            }
        }
    }

    @Override
    public void changePromotionState(NewsstandState newsstandState) {
    }

    @Override
    public void createLayout() {
    }

    @Override
    public void isAlertsChanged(boolean alertsChanged) {
    }

    private void stopSpeaking() {
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private int editionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Assumes the launching intent carries extras. A missing PDF extra leaves an empty string,
        // and a missing edition type falls back to the HTML edition type.
        this.pdfUrl = intent.getExtras().getString("com.dalsaria.abaker.PDF","");
        this.editionType = intent.getExtras().getInt("com.dalsaria.abaker.EDITION_TYPE", MagazineThumb.EDITION_TYPE_HTML);
        CURRENT_INSTANCE = this;
        // Window flags and requestWindowFeature have to come before setContentView, which is why
        // the layout is set after them.
        disableScreenFadingOut();
        turnOnFullscreen();
        setContentView(R.layout.html_pager);


        // The bar view is looked up before initSensitiveData because showArticle, reached from
        // there, hides it.
        this.tableOfContentsMenu = findViewById(R.id.table_of_content_menu);
        // If this fails, finish() is already scheduled but onCreate keeps running. The steps below
        // therefore check jsonBook for null themselves.
        initSensitiveData(savedInstanceState);
        setBarTitle();
        initHomeAsUpIndicator();

        initTTS();

        initShare();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logged only when the book loaded and the analytics instance exists.
        firebaseLogMagazineOpened();
        Log.d(this, TAG, "Promotion", "onCreate");
    }

    private void firebaseLogMagazineOpened() {
        if (jsonBook != null && mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            // The event carries the magazine title and edition name as two string parameters.
            params.putString("newspaper_name", jsonBook.getStringMagazineTitle());
            params.putString("publication_number", jsonBook.getEditionNameString());
            mFirebaseAnalytics.logEvent("magazine_opened", params);
        }
    }

    private void setBarTitle() {
        TextView titleView = (TextView) this.tableOfContentsMenu.findViewById(R.id.tv_title);
        if (titleView != null && this.jsonBook != null) {
            titleView.setText(jsonBook.getStringMagazineTitle());
        }
    }

    private void initHomeAsUpIndicator() {
        ImageView homeAsUpIndicatorView = (ImageView) tableOfContentsMenu.findViewById(R.id.iv_home_as_up_indicator);
        // Tints the back icon with the action bar text colour; SRC_IN keeps only the icon's shape.
        homeAsUpIndicatorView.setColorFilter(getResources().getColor(R.color.actionbar_text_color), PorterDuff.Mode.SRC_IN);
        homeAsUpIndicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: open contents are closed first, otherwise the
                // activity finishes.
                if (tableOfContentsHelper.areContentsVisible()) {
                    tableOfContentsHelper.hideContents();
                } else {
                    MagazineActivity.this.finish();
                }
            }
        });
    }

    private void showTutorial() {
        // The bar and index are shown without auto-hide (shouldHide false), so they stay until
        // closeTutorial hides them.
        if (shouldShowTutorial()) {
            findViewById(R.id.cl_tutorial).setVisibility(View.VISIBLE);
            this.showUpperBar(true, false);
            isShowingTutorial = true;
            isTutorialAlreadyshown = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the flag is true only while the activity is in the foreground.
        PromotionDeleter.isUserReading = true;
    }

    private void initShare() {
        btnShare = (IconTextView) findViewById(R.id.ibtn_share);
        // Sharing needs three things: a loaded book, the book's own sharing flag, and the app-wide
        // isSharingOn resource. If any is missing, the button is removed.
        if (this.jsonBook != null && jsonBook.isSharingON() && getResources().getBoolean(R.bool.isSharingOn)) {
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current article index is passed to getShareData before the link is read
                    // from getShareURL.
                    jsonBook.getShareData(LAST_OPENED_ARTICLE);
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle("testtitle")
                            .setContentDescription("test " +
                                    "description please")
                            .setContentUrl( Uri.parse(jsonBook.getShareURL()))
                            .build();
                    ShareDialog dialog = new ShareDialog(MagazineActivity.this);
                    dialog.show(content);
                }
            });
        } else {
            btnShare.setVisibility(View.GONE);
        }
    }

    private void initTTS() {
        final IconTextView btnTTS = (IconTextView) findViewById(R.id.ibtn_tts);
        // The button is hidden only when a loaded book turns text-to-speech off. With no book, the
        // engine is still created.
        if (this.jsonBook != null && !jsonBook.isTTSON()) {
            btnTTS.setVisibility(View.GONE);
        } else {
            // The engine starts asynchronously. isTTSInitialized stays false until onInit runs, so
            // early clicks land in the settings dialog below.
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                int result = tts.setLanguage(new Locale("PL"));
                                // Only a result equal to SUCCESS (0) marks the engine ready. For
                                // example, LANG_COUNTRY_AVAILABLE (1) leaves the flag unchanged.
                                if (result == TextToSpeech.LANG_MISSING_DATA ||
                                        result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    isTTSInitialized = false;
                                } else if (result == TextToSpeech.SUCCESS) {
                                    isTTSInitialized = true;
                                }
                            } else {
                                isTTSInitialized = false;
                            }
                        }
                    }
            );
            btnTTS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click flow has three stages. An engine that is not ready leads to a
                    // dialog offering the system TTS settings. The first click on a ready engine
                    // runs the voice-data check. After that check passes, clicks toggle between
                    // stopping and speaking.
                    if (!isTTSInitialized) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MagazineActivity.this);
                        dialogBuilder.setTitle(R.string.text_to_speach_dialog_title);
                        dialogBuilder.setMessage(R.string.text_to_speech_dialog_text);

                        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setPositiveButton(R.string.go_to_tts_setting_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent();
                                // Opens the system text-to-speech settings by action name, but
                                // only if some activity resolves it; otherwise a toast is shown.
                                intent.setAction("com.android.settings.TTS_SETTINGS");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MagazineActivity.this,
                                            "Text to speach not found on this device",
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                                dialog.dismiss();
                            }
                        });
                        AlertDialog b = dialogBuilder.create();
                        b.show();
                        return;
                    }
                    if (!isTTSAvailable) {
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        // Request code 0 is the one onActivityResult matches to handle the check's
                        // result.
                        startActivityForResult(checkIntent, 0);
                    } else {
                        if (!isTTSInitialized) {
                            return;
                        }
                        if (tts.isSpeaking()) {
                            tts.stop();
                        } else {
                            speakTTS();
                        }
                    }
                }
            });
        }
    }

    private void speakTTS() {
        // String.split takes a regex, so the dot is quoted; an unquoted "." would match every
        // character. For example, "Ala ma kota. Kot." gives "Ala ma kota" and " Kot", and a
        // trailing empty piece is dropped.
        String[] ttsArray = ttsString.split(Pattern.quote("."));
        // Up to Lollipop the HashMap overload of speak is used; later versions use the Bundle
        // overload that takes an utterance id. In both branches QUEUE_ADD plays the sentences in
        // order, and all of them share one utterance id.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            for (String utt : ttsArray) {
                HashMap<String, String> myHashAlarm = new HashMap();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                if (tts != null) {
                    tts.speak(utt, TextToSpeech.QUEUE_ADD, myHashAlarm);
                }
            }
        } else {
            for (String utt : ttsArray) {
                String messageId = hashCode() + "";
                if (tts != null) {
                    tts.speak(utt, TextToSpeech.QUEUE_ADD, null, messageId);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A passing check marks the engine available and starts speaking right away. Any other
        // result opens the system screen for installing voice data.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                isTTSAvailable = true;
                speakTTS();
            } else {
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
                Toast.makeText(getApplicationContext(),
                        "Installed Now",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void disableScreenFadingOut() {
        // Keeps the screen on only when the user preference for a bright screen is set.
        if (BrightScreenPrefChecker.brightScreenPrefIsOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void turnOnFullscreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Also hides the support action bar; onCreate repeats this after setContentView, guarded
        // by a null check.
        getSupportActionBar().hide();
    }

    private void initSensitiveData(final Bundle savedInstanceState) {
        // Any failure while loading the book or building the views ends here with a toast, and
        // the activity closes, since fields set after the failing step remain null.
        try {
            initJsonBook();
            // The order matters. Later steps read jsonBook, and setArticlesView ends in
            // showArticle, which needs tableOfContentsHelper to already exist.
            tableOfContentsHelper = new InjectableTableOfContentsHelper(this);
            tableOfContentsHelper.init();
            setOrientation();
            setArticlesView(savedInstanceState);
            gestureDetector = new GestureDetectorCompat(this, new MagazineGestureListener());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MagazineActivity.this, R.string.no_valid_magazine_found, Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    public BookJson getJsonBook() {
        return this.jsonBook;
    }

    private void initJsonBook() {
        // If the holder has no book, the getOrientation call in setOrientation throws, and the
        // catch in initSensitiveData ends the activity.
        this.jsonBook = JsonBookHolder.INSTANCE.getBookJson();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setOrientation() {
        // Matching is case-insensitive, so "landscape" locks landscape. Any value other than
        // PORTRAIT or LANDSCAPE lets the sensor decide.
        this.orientation = this.jsonBook.getOrientation()
                .toUpperCase();
        if (PORTRAIT_ORIENTATION.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (LANDSCAPE_ORIENTATION.equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setArticlesView(
            Bundle savedInstanceState) {
        // The index view must exist before showArticle, because initNextArticle hides it.
        loadMagazineIndex();
        articleHelper = new ArticleHelper(this);
        // Both article web views get the same settings, so swapping them during navigation keeps
        // the behaviour the same.
        WebViewSettingsUtils.setWebViewSettings(articleHelper.getCurrentWebView(), this, true);
        WebViewSettingsUtils.setWebViewSettings(articleHelper.getNextWebView(), this, true);
        setOnBarVisibilityChangeCallback();
        // Loads the saved position before showArticle, so the magazine reopens where it was left;
        // a new magazine starts at 0.
        getLastOpenedArticle();

        showArticle(LAST_OPENED_ARTICLE);
    }

    private void setLastOpenedArticle(int lastArticle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // The key is the magazine name, so each magazine keeps its own position in the default
        // preferences.
        editor.putInt(jsonBook.getMagazineName(), lastArticle);
        editor.apply();
    }

    private void getLastOpenedArticle() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        LAST_OPENED_ARTICLE = prefs.getInt(jsonBook.getMagazineName(), 0);
    }

    private void setOnBarVisibilityChangeCallback() {
        articleHelper.setOnBarVisibilityChangedCallback(new OnBarVisibilityChangedCallback() {
            @Override
            public void showBar() {
                // Article-driven showing brings up only the bar, without the index, and hides it
                // after the usual delay.
                showUpperBar(false, true);
            }

            @Override
            public void hideBar() {
                if(!isShowingTutorial) {
                    hideUpperBar();
                }
            }
        });
    }

    public void showArticle(final int articleNo) {
        // Navigation is blocked while the contents overlay is open, except for a move between
        // articles 0 and 1.
        if (performTableOfContentsAction(articleNo)) return;
        List<String> articles = jsonBook.getContents();
        // Out-of-range targets and moves during a running article change are ignored. For example,
        // a fling past the last article does nothing.
        if (nextArticleBeyondRangeOrArticleIsLoading(articles, articleNo)) return;

        // Direction is computed from the old index to the new one, so it must run before
        // LAST_OPENED_ARTICLE is overwritten below.
        articleHelper.setArticleDirection(articleNo, LAST_OPENED_ARTICLE);
        final String articleFilename = articles.get(articleNo);
        // The analytics intent is built and the service started on AsyncTask's shared background
        // executor. The article's title, authors and edition are read there as well.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                logArticleOpening(articleNo,
                        articleFilename,
                        jsonBook.getArticleTitle(articleNo),
                        jsonBook.getAuthors(articleNo),
                        jsonBook.getEditionTitle(articleNo));
            }
        });

        // From here on, the new index is the current one. It is saved to preferences, and the
        // text-to-speech text is switched to this article.
        LAST_OPENED_ARTICLE = articleNo;
        initNextArticle(articleNo, articles);
        setLastOpenedArticle(LAST_OPENED_ARTICLE);
        ttsString = jsonBook.getTtsString(articleNo);
        // The tutorial is offered when article 1 is reached, subject to shouldShowTutorial.
        if (articleNo == 1) {
            showTutorial();
        }
    }

    /**
     * Returns true to stop showArticle. For example, from 0 to 1 with contents open, the contents
     * are hidden and false is returned, so article 1 loads. From 3 to 4 with contents open, true
     * is returned and nothing changes.
     */
    private boolean performTableOfContentsAction(int articleNo) {
        if (TABLE_OF_CONTENTS_ENABLED) {
            if (swipeThruContents(articleNo)) {
                if (tableOfContentsHelper.areContentsVisible()) {
                    tableOfContentsHelper.hideContents();
                }
            } else if (tableOfContentsHelper.areContentsVisible()) {
                return true;
            }
        }
        return false;
    }

    private boolean swipeThruContents(final int articleNo) {
        // && binds tighter than ||, so this is true only for the moves 0→1 and 1→0.
        return LAST_OPENED_ARTICLE == 0 && articleNo == 1
                || (LAST_OPENED_ARTICLE == 1 && articleNo == 0);
    }

    private boolean nextArticleBeyondRangeOrArticleIsLoading(List<String> articles, int articleNo) {
        return articleNo < 0 || articleNo >= articles.size()
                || articleHelper.isArticleChangeInProgress();
    }

    private void logArticleOpening(int articleNo, String articleFileName, String articleTitle, String articleAuthor, String magazineTitle) {
        // Starts a service with the article's file name, title, author and edition title. It is
        // called off the main thread from showArticle.
        Intent logOpenArticle = EventIntentPreparator.prepareOpenArticleIntent(
                this,
                articleFileName,
                articleTitle,
                articleAuthor,
                magazineTitle);
        startService(logOpenArticle);
    }

    private void initNextArticle(int articleNo, List<String> articles) {
        // Builds the full path as the magazine's base folder, a separator, then the article's file
        // name from the contents list.
        String nextUrl = MagazineUtils.getMagazineBaseFilePath(jsonBook.getMagazineName(), this) + File.separator + articles.get(articleNo);
        articleHelper.initNextArticle(nextUrl);
        // Loading an article always closes the index page and the bar.
        magazineIndexView.setVisibility(View.GONE);
        tableOfContentsMenu.setVisibility(View.GONE);
    }

    public void fadeInWebView() {
        articleHelper.fadeInWebView();
    }

    private void loadMagazineIndex() {
        magazineIndexView = (CustomWebView) findViewById(R.id.webViewIndex);
        WebViewSettingsUtils.setWebViewSettings(this.magazineIndexView, this, false);
        String magazineBaseFilePath = MagazineUtils.getMagazineBaseFilePath(jsonBook.getMagazineName(), this);
        // Loads index.html from the same base folder as the articles. A transparent background and
        // a software layer let the article show through beneath it.
        magazineIndexView.loadUrl(magazineBaseFilePath + File.separator + "index.html");
        magazineIndexView.setBackgroundColor(Color.TRANSPARENT);
        magazineIndexView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every touch passes through the gesture detector first. When it recognises a double tap,
        // that event is consumed here and the flag is reset, so the views below never see it.
        this.gestureDetector.onTouchEvent(e);
        if (this.doubleTap) {
            this.doubleTap = false;
            return true;
        } else {
            return super.dispatchTouchEvent(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Same handling for events that no child view consumed.
        this.gestureDetector.onTouchEvent(e);
        if (this.doubleTap) {
            this.doubleTap = false;
            return true;
        } else {
            return super.onTouchEvent(e);
        }
    }

    public void openLinkInModal(String url) {
        // Uses a Chrome Custom Tab when the helper reports support; otherwise it sends a plain
        // ACTION_VIEW intent to whatever app handles the URL.
        if (ChromeCustomTabsHelper.isChromeCustomTabsSupported(this)) {
            ChromeCustomTabsHelper.openLinkInCusotmTabs(this, url);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    public void hideTableOfContents() {
        tableOfContentsHelper.hideContents();
    }

    /**
     * Opening the contents cancels any pending bar auto-hide, so the bar stays up while the
     * contents are shown.
     */
    private class InjectableTableOfContentsHelper extends TableOfContentsHelper {
        public InjectableTableOfContentsHelper(MagazineActivity magazineActivity) {
            super(magazineActivity);
        }

        @Override
        public void showContents() {
            super.showContents();
            removeUpperBarCallback();
        }
    }

    /**
     * Listener for double tap and fling gesture detection.
     */
    class MagazineGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The fling minimums: 100 pixels of travel and 100 pixels per second of horizontal speed.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Y position of the last ACTION_DOWN on the index page. Later moves are pinned to it.
         */
        float downY;
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleTap = true;
            // Zoom is turned off on the index page and its scale reset each time it is toggled.
            magazineIndexView.getSettings().setSupportZoom(false);
            magazineIndexView.setInitialScale(ScaleUtils.INSTANCE.getMagazineIndexInitialScale());
            // Move, up and cancel events are pinned to the down position's y, so the index web
            // view only sees horizontal motion. Each touch cancels the bar's auto-hide. Returning
            // false lets the web view still handle the event.
            magazineIndexView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    removeUpperBarCallback();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                             event.setLocation(event.getX(), downY);
                            break;
                        case MotionEvent.ACTION_DOWN:
                             downY = event.getY();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // Toggles: a shown bar hides with its index; otherwise both appear with the usual
            // auto-hide.
            if (tableOfContentsMenu.isShown()) {
                hideUpperBar();
            } else {
                showUpperBar(true, true);
            }
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            long now = System.currentTimeMillis();
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (horizontalSwipeHappened(diffX, diffY, velocityX)) {
                    // A rightward fling (positive diffX) goes to the previous article and a
                    // leftward one to the next. showArticle rejects indexes outside the list.
                    if (diffX > 0) {
                        showArticle(LAST_OPENED_ARTICLE - 1);
                    } else {
                        showArticle(LAST_OPENED_ARTICLE + 1);
                    }
                    return true;
                }
            } catch (Exception exception) {
                // Any exception while reading the events is printed, and the fling is reported as
                // not handled.
                exception.printStackTrace();
            }
            return false;
        }

        private boolean horizontalSwipeHappened(float diffX, float diffY, float velocityX) {
            // For example, diffX −150, diffY 40 and velocityX 800 count as a swipe to the next
            // article, but only while the index page is hidden. diffX −80 fails the distance test.
            return Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD
                    && magazineIndexView.getVisibility() != View.VISIBLE;
        }
    }

    public void closeTutorial(View view) {
        // Every close adds 1 to a counter in the private "tutorial_shown" preferences file, which
        // shouldShowTutorial reads.
        view.setVisibility(View.GONE);
        hideUpperBar();
        isShowingTutorial = false;
        SharedPreferences preferences = getSharedPreferences(TUTORIAL_SHOWN, Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        int tutorialCount = preferences.getInt(TUTORIAL_SHOWN, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TUTORIAL_SHOWN, tutorialCount + 1);
        editor.apply();
    }

    private boolean shouldShowTutorial() {
        // The tutorial shows at most once per activity instance, and only until it has been closed
        // twice. For example, a count of 1 still shows it, while 2 never does.
        SharedPreferences preferences = getSharedPreferences(TUTORIAL_SHOWN, Context.MODE_PRIVATE);
        if (preferences == null) {
            return true;
        }
        if(isTutorialAlreadyshown) {
            return false;
        }
        int tutorialCount = preferences.getInt(TUTORIAL_SHOWN, 0);
        return tutorialCount < 2;
    }

    public void zommText(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final SeekBar seek = new SeekBar(this);

        // The slider runs from 0 to 200 percent in steps of 5 and starts at the current article's
        // text zoom.
        seek.setMax(200);
        seek.setKeyProgressIncrement(5);
        seek.setProgress(articleHelper.getCurrentWebView().getSettings().getTextZoom());
        builder.setIcon(R.drawable.text_height);
        builder.setTitle(R.string.change_text_size);
        seek
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // The value is stored only when the drag ends, under "zoom" in a
                        // preferences file of the same name. The live change happens in
                        // onProgressChanged.
                        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFERENCES_ZOOM, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(PREFERENCES_ZOOM, seekBar.getProgress());
                        editor.apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Both article views are zoomed together, so the next article opens at the
                        // same size.
                        articleHelper.getCurrentWebView().getSettings().setTextZoom(progress);
                        articleHelper.getNextWebView().getSettings().setTextZoom(progress);
                    }
                });

        builder.setView(seek);
        builder.setNegativeButton(R.string.reset_zoom, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The reset button puts both views back to 100 percent and stores 100. OK only
                // dismisses, because changes were already applied while dragging.
                articleHelper.getCurrentWebView().getSettings().setTextZoom(100);
                articleHelper.getNextWebView().getSettings().setTextZoom(100);
                SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFERENCES_ZOOM, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt(PREFERENCES_ZOOM, 100);
                editor.apply();
                return;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog b = builder.create();
        b.show();
    }

    private void showUpperBar(boolean shouldShowIndex, boolean shouldHide) {
        // When the index is shown, it also scrolls to the current article.
        if (shouldShowIndex) {
            magazineIndexView.setVisibility(View.VISIBLE);
            scrollTableOfContents();
        }
        tableOfContentsMenu.setVisibility(View.VISIBLE);
        if (upperBarTimeHandler == null) {
            // Created on first use from the UI thread, so the delayed hide runs on the main
            // thread.
            upperBarTimeHandler = new Handler();
        }
        if (shouldHide) {
            // Any pending hide is removed first, so at most one hide is queued. Each call restarts
            // the 3000 ms countdown.
            removeUpperBarCallback();
            upperBarRunnable = new Runnable() {
                @Override
                public void run() {
                    hideUpperBar();
                }
            };
            upperBarTimeHandler.postDelayed(upperBarRunnable, 3000);
        }
    }

    private void removeUpperBarCallback() {
        // A non-null runnable implies the handler exists, since the runnable is only created after
        // the handler.
        if (this.upperBarRunnable != null) {
            upperBarTimeHandler.removeCallbacks(upperBarRunnable);
            upperBarRunnable = null;
        }
    }

    private void hideUpperBar() {
        magazineIndexView.setVisibility(View.GONE);
        tableOfContentsMenu.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MagazineDeletedEvent magazineDeletedEvent) {
        // Shows the end-of-promotion notice with a single OK button, then closes the reader.
        DialogNotificationHelper.showNotification(this,
                "Koniec promocji",
                "Okres promocji zakończył się",
                "OK",
                null);
        finish();
    }

    private void scrollTableOfContents() {
        List<String> articles = jsonBook.getContents();
        // The bounds check keeps a reset or stale static index from reading outside the contents
        // list.
        if (LAST_OPENED_ARTICLE >= 0 && LAST_OPENED_ARTICLE < articles.size()) {

            String name = articles.get(LAST_OPENED_ARTICLE);
            // Calls the index page's scrollToAndroid function with the article file name. For
            // example, "a3.html" gives javascript:scrollToAndroid("a3.html");
            String js = "javascript:scrollToAndroid(\"" + name + "\");";
            magazineIndexView.loadUrl(js);
        }
    }

    /**
     * Empty when the launching intent had no PDF extra.
     */
    public String getPdfUrl() {
        return pdfUrl;
    }

    /**
     * Defaults to the HTML edition type when the intent did not supply one.
     */
    public int getEditionType() {
        return editionType;
    }
}
