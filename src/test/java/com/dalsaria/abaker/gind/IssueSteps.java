package com.dalsaria.abaker.gind;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalsaria.abaker.event.EventIntentService;
import com.dalsaria.abaker.persistence.database.DataAccessManager;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.repository.Publishing;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import host.AppHost;
import pl.telleria.multikiosk.R;

/** Steps shared by the issue tests (shelf, download, read); not a test. */
public final class IssueSteps {

    private IssueSteps() { }

    /** Opens a newspaper's shelf with the intent NewsstandFragment builds and waits for its thumbs. */
    public static GindActivity open(String id, String name) {
        ShelfHolder.INSTANCE.shelfId = id;
        ShelfHolder.INSTANCE.name = name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GindActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return waitForThumbs(AppHost.launch(GindActivity.class, intent));
    }

    public static GindActivity waitForThumbs(GindActivity gind) {
        AppHost.waitUntil("the issue thumbs", () -> {
            GridView grid = gind.findViewById(R.id.thumbsContainer);
            return grid != null && grid.getChildCount() > 0;
        });
        return gind;
    }

    public static MagazineThumb thumb(String name) {
        for (MagazineThumb thumb : GindActivity.magazinesThumbList) {
            if (thumb.getMagazine().getName().equals(name)) return thumb;
        }
        throw new AssertionError("no thumb " + name);
    }

    /** Taps Download on a thumb whose shelf needs no consent and waits until it can be read. */
    public static MagazineThumb download(MagazineThumb thumb) {
        thumb.getDownloadButton().performClick();
        AppHost.waitUntil("the download of " + thumb.getMagazine().getName(), thumb::isReadButtonVisible);
        return thumb;
    }

    public static File issueDir(String name) {
        return new File(Configuration.getMagazinesDirectory(RuntimeEnvironment.getApplication()), name);
    }

    /** Whether the app's database holds the item in the state (read off the main thread, as Room wants). */
    public static boolean inState(String itemId, Publishing.Type type, Publishing.State state) {
        DataAccessManager data = new DataAccessManager(DatabaseCreator.init(RuntimeEnvironment.getApplication()).getDatabase());
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(() -> data.isInState(itemId, type, state)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            worker.shutdown();
        }
    }

    /** The device runs the services the app starts; the reader starts EventIntentService. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && EventIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(EventIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The first view of the given type in a view tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
