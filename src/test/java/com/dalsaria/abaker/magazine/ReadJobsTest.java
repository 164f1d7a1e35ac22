package com.dalsaria.abaker.magazine;

import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.IssueSteps;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.repository.PublishingHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReadJobsTest extends AppTestBase {

    private MagazineActivity reader;

    @Test
    public void readIssueShowsDecryptedPagesAndLogsEachOpenedPage() throws Exception {
        int logged = AppHost.server().openedArticles().size();
        GindActivity gind = IssueSteps.open("7", "Daily Courier");
        IssueSteps.download(IssueSteps.thumb("courier_2024_05_06")).getReadButton().performClick();
        reader = (MagazineActivity) AppHost.follow(gind);
        WebView cover = finishLoad();
        System.out.println("XX cover url " + Shadows.shadowOf(cover).getLastLoadedUrl());

        fling(400, 100);
        WebView a1 = finishLoad();
        System.out.println("XX a1 " + Shadows.shadowOf(a1).getLastLoadDataWithBaseURL().data);
        System.out.println("XX tutorial " + reader.findViewById(R.id.cl_tutorial).getVisibility());
        reader.findViewById(R.id.cl_tutorial).performClick();
        fling(400, 100);
        finishLoad();
        fling(100, 400);
        WebView back = finishLoad();
        System.out.println("XX back " + Shadows.shadowOf(back).getLastLoadDataWithBaseURL().data.substring(0, 200));

        reader.findViewById(R.id.contentsOpener).performClick();
        RecyclerView contents = reader.findViewById(R.id.table_of_contents);
        AppHost.waitUntil("the contents grid", () -> contents.getChildCount() > 3);
        System.out.println("XX contents " + contents.getChildCount());
        for (int i = 0; i < contents.getChildCount(); i++) {
            android.widget.TextView no = contents.getChildAt(i).findViewById(R.id.articleNo);
            if (no != null && "3".equals(no.getText().toString())) {
                contents.getChildAt(i).findViewById(R.id.articleImage).performClick();
            }
        }
        WebView a3 = finishLoad();
        System.out.println("XX a3 " + Shadows.shadowOf(a3).getLastLoadDataWithBaseURL().data.substring(0, 200));

        reader.findViewById(R.id.zoom_text).performClick();
        SeekBar seek = IssueSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        seek.setProgress(150);
        System.out.println("XX zoom " + a3.getSettings().getTextZoom());

        ShadowTextToSpeech.addLanguageAvailability(new java.util.Locale("pl", "PL"));
        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        reader.findViewById(R.id.ibtn_tts).performClick();
        Intent check = Shadows.shadowOf(reader).getNextStartedActivity();
        System.out.println("XX tts check " + check);
        Shadows.shadowOf(reader).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        System.out.println("XX spoken " + tts.getLastSpokenText());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        reader.findViewById(R.id.ibtn_share).performClick();
        System.out.println("XX share " + Shadows.shadowOf(reader).getNextStartedActivity());

        AppHost.waitUntil("the open events", () -> {
            IssueSteps.runStartedServices();
            return AppHost.server().openedArticles().size() >= logged + 5;
        });
        System.out.println("XX events " + AppHost.server().openedArticles());
        System.out.println("XX last " + android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll());
        List<?> history = new PublishingHelper(DatabaseCreator.init(RuntimeEnvironment.getApplication()).getDatabase())
                .getPublications(PublishingHelper.StorageType.HISTORY, 0, 10);
        System.out.println("XX history " + history.size());
    }

    @Test
    public void pdfExplore() throws Exception {
        GindActivity gind = IssueSteps.open("7", "Daily Courier");
        AppHost.waitUntil("all", () -> GindActivity.magazinesThumbList.size() >= 5);
        System.out.println("XX count " + GindActivity.magazinesThumbList.size());
        IssueSteps.download(IssueSteps.thumb("courier_2024_05_03"));
        System.out.println("XX dir " + java.util.Arrays.toString(IssueSteps.issueDir("courier_2024_05_03").list()));
        IssueSteps.thumb("courier_2024_05_03").getReadButton().performClick();
        android.app.Activity pdf = AppHost.follow(gind);
        com.github.barteksc.pdfviewer.PDFView view = pdf.findViewById(R.id.pdfView);
        AppHost.idle(500);
        System.out.println("XX pdf page " + view.getCurrentPage() + " w " + view.getWidth());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 300, 0));
        System.out.println("XX pdf page " + view.getCurrentPage());
        System.out.println("XX last " + android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll());

        IssueSteps.download(IssueSteps.thumb("courier_2024_05_04")).getReadButton().performClick();
        reader = (MagazineActivity) AppHost.follow(gind);
        android.widget.TextView button = reader.findViewById(R.id.icon_text_view);
        System.out.println("XX pdf button " + button.getVisibility() + " " + button.getText());
        button.performClick();
        AppHost.waitUntil("pdf pub", () -> new java.io.File(IssueSteps.issueDir("courier_2024_05_04"), "courier_2024_05_04pdf.pub").exists());
        AppHost.idle(300);
        System.out.println("XX dir " + java.util.Arrays.toString(IssueSteps.issueDir("courier_2024_05_04").list()) + " " + button.getText());
        button.performClick();
        android.app.Activity pdf2 = AppHost.follow(reader);
        AppHost.idle(500);
        System.out.println("XX pdf2 page " + ((com.github.barteksc.pdfviewer.PDFView) pdf2.findViewById(R.id.pdfView)).getCurrentPage() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The WebView's load progress never comes here: drives the reader's own 100% callback. */
    private WebView finishLoad() {
        WebView[] next = new WebView[1];
        AppHost.waitUntil("a page loading", () -> {
            for (int id : new int[]{R.id.contentWebViewOne, R.id.contentWebViewTwo}) {
                WebView view = reader.findViewById(id);
                ShadowWebView shadow = Shadows.shadowOf(view);
                if (shadow.getWebChromeClient() != null
                        && (shadow.getLastLoadedUrl() != null || shadow.getLastLoadDataWithBaseURL() != null)) {
                    next[0] = view;
                    return true;
                }
            }
            return false;
        });
        Shadows.shadowOf(next[0]).getWebChromeClient().onProgressChanged(next[0], 100);
        AppHost.idle(300);
        return next[0];
    }

    private void fling(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
