/*
 * Drives issue downloads from the shelf. IssueSteps opens a publication and finds an issue's
 * MagazineThumb, the test taps its buttons, and AppHost.waitUntil runs the main looper while the
 * download and unpacking proceed in the background. The checks cover the consent dialog before an
 * adult issue downloads, the unpacked folder with encrypted pages and no zip, and the
 * publication's downloaded state. They also cover a trial read from a cover tap and archiving that
 * deletes the folder. The last test cancels before the download manager performs the request,
 * which must leave nothing behind and allow a fresh download.
 */
package com.dalsaria.abaker.views.magazine;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.gind.IssueSteps;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.repository.Publishing;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IssueDownloadJobsTest extends AppTestBase {

    @Test
    public void adultIssueDownloadsAfterConsentAndIsStoredEncrypted() throws Exception {
        IssueSteps.open("9", "Night Owl");
        MagazineThumb thumb = IssueSteps.thumb("nightowl_2024_05");
        thumb.getDownloadButton().performClick();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.restriction_dialog_title),
                Shadows.shadowOf(consent).getTitle().toString());
        assertTrue(thumb.isDownloadButtonVisible());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the consent click posted, so the progress views are shown before they
        // are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, thumb.findViewById(R.id.progress_ui).getVisibility());
        assertEquals(View.VISIBLE, thumb.findViewById(R.id.cancelProgressIco).getVisibility());
        assertTrue(thumb.isDownloading());

        // The read button appears only once the issue is downloaded and unpacked; the archive
        // button is shown and the download button hidden then.
        AppHost.waitUntil("the downloaded issue", thumb::isReadButtonVisible);
        assertTrue(thumb.getArchiveButton().isShown());
        assertFalse(thumb.isDownloadButtonVisible());
        File issue = IssueSteps.issueDir("nightowl_2024_05");
        // Compared as sets because File.list order is unspecified; the pages are stored as .pub
        // while the JSON files and img stay as they are.
        assertEquals(new HashSet<>(Arrays.asList("Cover.html", "index.html", "a1.pub", "a2.pub", "a3.pub",
                "book.json", "sections.json", "metadata.json", "img")), new HashSet<>(Arrays.asList(issue.list())));
        assertFalse(new File(issue.getParent(), "nightowl_2024_05.zip").exists());
        // The stored page must not be readable as HTML text.
        assertFalse(FileUtils.readFileToString(new File(issue, "a1.pub"), StandardCharsets.UTF_8).contains("<body>"));
        // The downloaded state is recorded asynchronously, so the test polls for it.
        AppHost.waitUntil("the issue marked downloaded", () ->
                IssueSteps.inState("nightowl_2024_05", Publishing.Type.PUBLICATION, Publishing.State.DOWNLOADED));
    }

    @Test
    public void coverTapOnAnUnreadTrialDownloadsTheTrialAndReadsIt() {
        GindActivity gind = IssueSteps.open("7", "Daily Courier");
        MagazineThumb thumb = IssueSteps.thumb("courier_2024_05_05");
        thumb.getMagazine().setTrial(true);
        // Points the trial URL at the full issue's URL so the server has a file to serve for the
        // trial.
        thumb.getMagazine().setUrlTrial(thumb.getMagazine().getUrl());
        thumb.findViewById(R.id.imgCover).performClick();
        // The trial unpacks into a folder with a "trial" suffix, separate from the full issue's
        // folder.
        AppHost.waitUntil("the unpacked trial", () -> IssueSteps.issueDir("courier_2024_05_05trial").isDirectory());
        // follow waits for the next activity that the shelf starts and launches it, which must be
        // the reader.
        assertTrue(AppHost.follow(gind) instanceof MagazineActivity);
    }

    @Test
    public void archiveRemovesTheIssueFolderAndOffersDownloadAgain() {
        IssueSteps.open("7", "Daily Courier");
        // IssueSteps.download returns the thumb once its issue is fully downloaded.
        MagazineThumb thumb = IssueSteps.download(IssueSteps.thumb("courier_2024_05_05"));
        thumb.getArchiveButton().performClick();
        // Archiving asks for confirmation first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("the archived issue", thumb::isDownloadButtonVisible);
        assertFalse(thumb.isReadButtonVisible());
        assertFalse(IssueSteps.issueDir("courier_2024_05_05").exists());
    }

    @Test
    public void cancelledDownloadLeavesNothingBehindAndCanBeStartedAgain() {
        IssueSteps.open("7", "Daily Courier");
        MagazineThumb thumb = IssueSteps.thumb("courier_2024_05_06");
        // Holding the download manager's lock keeps the request from being performed before the
        // user's cancel arrives.
        synchronized (ShadowDownloadManager.class) {
            // Starts the download, taps the cancel icon and confirms the cancel dialog, all while
            // the request is still held back.
            thumb.getDownloadButton().performClick();
            thumb.findViewById(R.id.cancelProgressIco).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the cancel's posted work while the lock is still held, so the thumb is already
            // reset before any request could run.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(thumb.isDownloadButtonVisible());
            assertFalse(thumb.isDownloading());
        }
        // After the lock is released, this gives a second for anything queued to run; the cancel
        // must still hold.
        AppHost.idle(1000);
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor requests = manager.query(new DownloadManager.Query())) {
            // An empty query result means the cancel removed the request from the download
            // manager.
            assertEquals(0, requests.getCount());
        }
        assertTrue(thumb.isDownloadButtonVisible());
        // A cancel must not be reported as a download failure.
        assertFalse("no error after a cancel", ShadowToast.showedToast(
                RuntimeEnvironment.getApplication().getString(R.string.downloading_error)));
        assertFalse(IssueSteps.issueDir("courier_2024_05_06").exists());
        assertFalse(new File(IssueSteps.issueDir("courier_2024_05_06").getParent(), "courier_2024_05_06.zip").exists());

        // The same thumb must download fully on a second try.
        IssueSteps.download(thumb);
        assertTrue(new File(IssueSteps.issueDir("courier_2024_05_06"), "a1.pub").exists());
    }
}
