/*
 * Robolectric tests of reading issues from shelf 7. They cover HTML issues in MagazineActivity
 * (swipes, contents, text zoom, speech, sharing and links), PDF issues in PDFActivity, book.json
 * parsing and unreadable content. openReader opens the issue list, downloads an issue and follows
 * its read button. fling swipes, finishLoad completes whichever page load comes next, and page
 * returns the HTML the reader handed its WebView. The fields gind and reader hold the current
 * activities across these helpers. finished remembers the last load completed for each WebView, so
 * finishLoad returns only on a new load.
 */
package com.dalsaria.abaker.magazine;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.IssueSteps;
import com.dalsaria.abaker.magazine.pdf.PDFActivity;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.repository.Publishing;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.BookJsonParserTask;
import com.github.barteksc.pdfviewer.PDFView;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReadJobsTest extends AppTestBase {

    private static final String ISSUE = "courier_2024_05_06";
    private GindActivity gind;
    private MagazineActivity reader;
    /**
     * Loads are compared by reference, so a new load call counts as new even if it carries the
     * same data.
     */
    private final Map<WebView, Object> finished = new HashMap<>();

    @Test
    public void readIssueShowsDecryptedPagesSwipesUsesContentsAndLogsEveryPage() {
        // The server's open-event list outlives tests, so only the events after this count are
        // compared.
        int logged = AppHost.server().openedArticles().size();
        openReader(ISSUE);
        // The cover is loaded by URL. The later pages come through loadDataWithBaseURL with their
        // decrypted HTML, which page reads.
        assertTrue(Shadows.shadowOf(finishLoad()).getLastLoadedUrl().endsWith(ISSUE + "/Cover.html"));
        // fling(400, 100) swipes left to the next page, and fling(100, 400) swipes right back to
        // the previous one.
        fling(400, 100);
        assertTrue(page(finishLoad()).contains("council opens the new bridge"));
        reader.findViewById(R.id.cl_tutorial).performClick();
        fling(400, 100);
        assertTrue(page(finishLoad()).contains("weather turns warm"));
        fling(100, 400);
        assertTrue(page(finishLoad()).contains("council opens the new bridge"));

        reader.findViewById(R.id.contentsOpener).performClick();
        RecyclerView contents = reader.findViewById(R.id.table_of_contents);
        // The contents list has five entries. The one numbered 3 has its image clicked, which must
        // jump to the cup article and hide the contents.
        AppHost.waitUntil("the contents grid", () -> contents.getChildCount() == 5);
        for (int i = 0; i < contents.getChildCount(); i++) {
            TextView number = contents.getChildAt(i).findViewById(R.id.articleNo);
            if (number != null && "3".equals(number.getText().toString())) {
                contents.getChildAt(i).findViewById(R.id.articleImage).performClick();
            }
        }
        assertTrue(page(finishLoad()).contains("local team wins the cup"));
        assertFalse(contents.isShown());

        // The open events reach the server through started services, which Robolectric does not
        // run by itself, so they are run inside the wait loop until five new events are recorded.
        AppHost.waitUntil("the open events", () -> {
            IssueSteps.runStartedServices();
            return AppHost.server().openedArticles().size() >= logged + 5;
        });
        // Every page visit is logged, repeats included: forward twice, back once, then the
        // contents jump gives Cover, a1, a2, a1, a3.
        assertEquals(Arrays.asList("Cover", "a1", "a2", "a1", "a3"),
                AppHost.server().openedArticles().subList(logged, logged + 5));
        // Reading moves the issue into the HISTORY state.
        assertTrue(IssueSteps.inState(ISSUE, Publishing.Type.PUBLICATION, Publishing.State.HISTORY));

        // After backing out, reading the same issue again must reopen it at the last page shown,
        // the cup article.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        IssueSteps.thumb(ISSUE).getReadButton().performClick();
        reader = (MagazineActivity) AppHost.follow(gind);
        assertTrue(page(finishLoad()).contains("local team wins the cup"));
    }

    @Test
    public void readerZoomsTextReadsAloudSharesAndFollowsLinks() {
        // pl-PL is marked as available in the speech shadow before the reader creates its engine.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pl", "PL"));
        openReader(ISSUE);
        finishLoad();
        fling(400, 100);
        WebView article = finishLoad();
        reader.findViewById(R.id.cl_tutorial).performClick();

        reader.findViewById(R.id.zoom_text).performClick();
        // The dialog's seek bar value is used directly as the article's text zoom percentage: 150
        // gives 150.
        IssueSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class).setProgress(150);
        assertEquals(150, article.getSettings().getTextZoom());
        ShadowDialog.getLatestDialog().dismiss();

        ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Speech needs both an initialised engine and a passed voice-data check. The first tap
        // starts ACTION_CHECK_TTS_DATA, and answering it with CHECK_VOICE_DATA_PASS makes the
        // reader speak. The article text comes out in two pieces split at the full stop, with the
        // second keeping its leading space.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        reader.findViewById(R.id.ibtn_tts).performClick();
        Intent check = Shadows.shadowOf(reader).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        Shadows.shadowOf(reader).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals(Arrays.asList("The new bridge over the river opened on Monday morning", " Traffic is expected to ease"),
                tts.getSpokenTextList());

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        reader.findViewById(R.id.ibtn_share).performClick();
        assertEquals("com.facebook.FacebookActivity",
                Shadows.shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // mailto and tel links start an activity with the same URI. Links with referrer=external
        // or referrer=gindpubs open outside with only that parameter removed, so id=5 stays. A
        // plain link returns false and is left to the WebView. The article's own first href
        // returns true, and the reader loads that page itself.
        WebViewClient links = Shadows.shadowOf(article).getWebViewClient();
        links.shouldOverrideUrlLoading(article, "mailto:desk@example.com");
        assertEquals("mailto:desk@example.com", Shadows.shadowOf(reader).getNextStartedActivity().getDataString());
        links.shouldOverrideUrlLoading(article, "tel:+48221234567");
        assertEquals("tel:+48221234567", Shadows.shadowOf(reader).getNextStartedActivity().getDataString());
        links.shouldOverrideUrlLoading(article, "https://example.com/more?referrer=external&id=5");
        assertEquals("https://example.com/more?id=5", Shadows.shadowOf(reader).getNextStartedActivity().getDataString());
        links.shouldOverrideUrlLoading(article, "https://example.com/box?referrer=gindpubs");
        assertEquals("https://example.com/box", Shadows.shadowOf(reader).getNextStartedActivity().getDataString());
        assertFalse(links.shouldOverrideUrlLoading(article, "https://example.com/plain"));
        String html = page(article);
        // Adding 6 skips the six characters of href=' so the substring runs from the link's start
        // to its closing quote.
        int start = html.indexOf("href='") + 6;
        assertTrue(links.shouldOverrideUrlLoading(article, html.substring(start, html.indexOf('\'', start))));
        assertTrue(page(finishLoad()).contains("weather turns warm"));

        // The link led to the weather page, so one more swipe reaches the cup article, and speech
        // then reads the new page's text.
        fling(400, 100);
        assertTrue(page(finishLoad()).contains("local team wins the cup"));
        reader.findViewById(R.id.ibtn_tts).performClick();
        assertEquals("The home side won the final two to one after a late goal",
                tts.getLastSpokenText());
    }

    @Test
    public void pdfIssueOpensInThePdfViewerAtItsLastPage() {
        // The PDF issue is usable only once the list has five thumbs and this one is enabled.
        // After download its folder holds just the .pub file, and the reader remembers the page it
        // was on.
        gind = IssueSteps.open("7", "Daily Courier");
        AppHost.waitUntil("the PDF issue unlocked", () -> GindActivity.magazinesThumbList.size() == 5
                && IssueSteps.thumb("courier_2024_05_03").getMagazine().isEnabled());
        MagazineThumb thumb = IssueSteps.download(IssueSteps.thumb("courier_2024_05_03"));
        assertEquals(Arrays.asList("courier_2024_05_03pdf.pub"), Arrays.asList(IssueSteps.issueDir("courier_2024_05_03").list()));
        thumb.getReadButton().performClick();
        PDFActivity pdf = (PDFActivity) AppHost.follow(gind);
        PDFView view = pdf.findViewById(R.id.pdfView);
        AppHost.waitUntil("the first page", () -> view.getCurrentPage() == 0);
        long t = SystemClock.uptimeMillis();
        // A down at x 300 and an up at x 50, 40 ms later, is a quick 250 px swipe left that must
        // move the viewer from page 0 to page 1.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 300, 0));
        assertEquals(1, view.getCurrentPage());
        pdf.finish();

        // Reopening must restore page 1, the page left at.
        thumb.getReadButton().performClick();
        PDFView again = AppHost.follow(gind).findViewById(R.id.pdfView);
        AppHost.waitUntil("the remembered page", () -> again.getCurrentPage() == 1);
    }

    @Test
    public void pdfButtonOfHtmlIssueDownloadsThePdfAsPubAndOpensIt() {
        // This HTML issue shows the PDF button. The first tap downloads the PDF and stores it only
        // as a .pub file, and no .pdf may remain after the idle. The second tap opens PDFActivity.
        openReader("courier_2024_05_04");
        View button = reader.findViewById(R.id.icon_text_view);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        File pub = new File(IssueSteps.issueDir("courier_2024_05_04"), "courier_2024_05_04pdf.pub");
        AppHost.waitUntil("the stored PDF", pub::exists);
        AppHost.idle(200);
        assertFalse(new File(pub.getParent(), "courier_2024_05_04pdf.pdf").exists());
        button.performClick();
        PDFView view = AppHost.follow(reader).findViewById(R.id.pdfView);
        AppHost.waitUntil("the PDF's first page", () -> view.getCurrentPage() == 0);
    }

    @Test
    public void bookJsonIsParsedWithAndWithoutSectionsAndRejectedWithoutContents() throws Exception {
        // Three folders are written: sections has index2.html, metadata.json and sections.json as
        // well; plain has only book.json; broken has an empty contents list.
        String book = "{\"orientation\":\"portrait\",\"contents\":[\"Cover.html\",\"a1.pub\",\"a2.pub\"]}";
        write("sections/book.json", book);
        write("sections/index2.html", "");
        write("sections/metadata.json", "{\"siteAddress\":\"https://example.com\",\"articles\":[{\"title\":\"Top story\"}]}");
        write("sections/sections.json", "{\"Sections\":[{\"name\":\"Top\",\"articles\":[{\"Url\":\"a2.html\",\"Image\":\"i.png\"}]},"
                + "{\"name\":\"Unassigned\",\"articles\":[{\"Url\":\"a1.html\",\"Image\":\"j.png\"}]}]}");
        write("plain/book.json", book);
        write("broken/book.json", "{\"orientation\":\"portrait\",\"contents\":[]}");

        BookJson parsed = parse("sections");
        // index2.html is inserted right after the cover. Article numbers are positions in this
        // final list: a1 sits at 2 and a2 at 3, so sections naming a2.html and a1.html get 3 and
        // 2.
        assertEquals(Arrays.asList("Cover.html", "index2.html", "a1.pub", "a2.pub"), parsed.getContents());
        assertEquals("Top", parsed.getSections().get(0).getName());
        assertEquals(3, parsed.getSections().get(0).getArticles().get(0).getArticleNo());
        assertEquals(2, parsed.getSections().get(1).getArticles().get(0).getArticleNo());
        assertEquals("Daily Courier", parsed.getStringMagazineTitle());
        assertEquals(null, parsed.getShareData(3));
        parsed = parse("plain");
        assertEquals(Arrays.asList("Cover.html", "a1.pub", "a2.pub"), parsed.getContents());
        assertTrue(parsed.getSections().isEmpty());
        // With empty contents no book is produced, and the holder ends up null.
        assertEquals(null, parse("broken"));
    }

    @Test
    public void readerWhoseBookIsGoneClosesWithAMessage() {
        // With no book in the holder, the reader must show the no-valid-magazine message and
        // finish at once.
        JsonBookHolder.INSTANCE.setBookJson(null);
        reader = AppHost.launch(MagazineActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MagazineActivity.class).putExtra("com.dalsaria.abaker.PDF", ""));
        assertEquals(reader.getString(R.string.no_valid_magazine_found), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void pageThatCannotBeReadLoadsEmptyWithAMessage() throws IOException {
        openReader(ISSUE);
        finishLoad();
        // a1.pub is overwritten with 600 zero bytes that the reader cannot read; the next page
        // must load as empty HTML with the file-corrupted toast.
        FileUtils.writeByteArrayToFile(new File(IssueSteps.issueDir(ISSUE), "a1.pub"), new byte[600]);
        fling(400, 100);
        assertEquals("", page(finishLoad()));
        assertEquals(reader.getString(R.string.file_corrupted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Paths are relative to issueDir(""), so their first segment is the folder name that parse is
     * given.
     */
    private static void write(String path, String text) throws IOException {
        FileUtils.writeStringToFile(new File(IssueSteps.issueDir(""), path), text, "UTF-8");
    }

    /** Runs the parser as the thumb does; returns the book it hands to the reader, null if none. */
    private static BookJson parse(String folder) {
        Publication issue = new Publication();
        issue.setName(folder);
        issue.setMagazineTitle("Daily Courier");
        // A one-element array lets the anonymous callback record the call, since a local it
        // captures must be effectively final.
        boolean[] done = new boolean[1];
        BookJsonParserTask task = new BookJsonParserTask(RuntimeEnvironment.getApplication(), issue,
                new GindMandator() {
                    @Override
                    public void postExecute(int taskId, String... results) {
                        done[0] = true;
                    }

                    @Override
                    public void updateProgress(int taskId, Long... progress) {
                    }
                }, 5, false);
        // A fresh sentinel book goes into the holder, so the wait ends only when the task replaces
        // it, with either a parsed book or null.
        BookJson before = new BookJson();
        JsonBookHolder.INSTANCE.setBookJson(before);
        task.execute(folder);
        AppHost.waitUntil("the parsed book", () -> JsonBookHolder.INSTANCE.getBookJson() != before);
        // postExecute must have run exactly when a book was produced: true with a book, false with
        // null.
        assertEquals(JsonBookHolder.INSTANCE.getBookJson() != null, done[0]);
        return JsonBookHolder.INSTANCE.getBookJson();
    }

    private void openReader(String issue) {
        gind = IssueSteps.open("7", "Daily Courier");
        IssueSteps.download(IssueSteps.thumb(issue)).getReadButton().performClick();
        reader = (MagazineActivity) AppHost.follow(gind);
    }

    /** The WebView's load progress never comes under Robolectric: drives the reader's 100% callback. */
    private WebView finishLoad() {
        // Polls both page WebViews for one that has a chrome client and a last load not yet marked
        // finished. A loadDataWithBaseURL call takes precedence over a URL load. The chosen view
        // is marked finished, gets progress 100, and the idle lets the reader react before it is
        // returned.
        WebView[] next = new WebView[1];
        AppHost.waitUntil("a page loading", () -> {
            for (int id : new int[]{R.id.contentWebViewOne, R.id.contentWebViewTwo}) {
                WebView view = reader.findViewById(id);
                ShadowWebView shadow = Shadows.shadowOf(view);
                Object load = shadow.getLastLoadDataWithBaseURL() != null
                        ? shadow.getLastLoadDataWithBaseURL() : shadow.getLastLoadedUrl();
                if (shadow.getWebChromeClient() != null && load != null && load != finished.get(view)) {
                    finished.put(view, load);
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

    private static String page(WebView view) {
        // Valid only for views whose last content came through loadDataWithBaseURL; the cover,
        // loaded by URL, is checked with getLastLoadedUrl instead.
        return Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private void fling(float fromX, float toX) {
        // Down, move to the midpoint, then up, 20 ms apart at y 300; fling(400, 100), for example,
        // goes 400, 250, 100 within 40 ms.
        long t = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
