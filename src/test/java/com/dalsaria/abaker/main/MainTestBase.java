package com.dalsaria.abaker.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import pl.telleria.multikiosk.R;

/** Steps on the main screen shared by its job and rule tests: tabs, carousels, lists, drawer. */
public abstract class MainTestBase extends AppTestBase {

    protected static final int SEARCH = 1, FAVOURITES = 2, RECENTLY_READ = 3, DOWNLOADED = 4;

    /** Taps a tab of the bottom bar. */
    protected static void tapTab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tab_host);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        AppHost.idle(100);
    }

    /** The cover card at the given index of a carousel among the given container's carousels. */
    protected static View card(ViewGroup carousels, int carousel, int index) {
        RecyclerView covers = carousels.getChildAt(carousel).findViewById(R.id.carouselRecyclerView);
        return covers.getChildAt(index);
    }

    /** The texts of a list's laid-out rows (or a carousel's cards), one string per row. */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("|", texts(list.getChildAt(i), new ArrayList<>())));
        }
        return rows;
    }

    protected static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the drawer entry showing this text. */
    protected static void tapDrawerItem(MainActivity main, String title) {
        NavigationView nav = main.findViewById(R.id.main_navigation_view);
        View text = find(nav, title);
        if (text == null) throw new AssertionError("no drawer item " + title);
        ((View) text.getParent()).performClick();
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the Daily Courier from the Newsstand tab and downloads its newest issue there. */
    protected GindActivity downloadNewestCourier(MainActivity main) {
        GindActivity gind = (GindActivity) clickAndFollow(main, card(main.findViewById(R.id.ll_place_holder), 0, 0));
        AppHost.waitUntil("the issues", () -> gind.findViewById(R.id.thumbsContainer) != null
                && ((GridView) gind.findViewById(R.id.thumbsContainer)).getChildCount() > 0);
        GridView grid = gind.findViewById(R.id.thumbsContainer);
        MagazineThumb newest = (MagazineThumb) grid.getChildAt(0);
        newest.getDownloadButton().performClick();
        AppHost.waitUntil("the downloaded issue", newest::isReadButtonVisible);
        return gind;
    }

    /** The activity the given one starts next, waited for but not launched. */
    protected static Intent started(Activity from) {
        AppHost.waitUntil("an activity started by " + from.getClass().getSimpleName(), () ->
                Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Names of the publications the database holds as downloaded (Room refuses the main thread). */
    protected static List<String> downloadedInDatabase(Context context) throws Exception {
        List<String> names = new ArrayList<>();
        PublishingHelper helper = new PublishingHelper(DatabaseCreator.init(context).getDatabase());
        Thread query = new Thread(() -> {
            try {
                for (PublicationShelfModel p : helper.getPublications(PublishingHelper.StorageType.DOWNLOAD, 0, -1)) {
                    names.add(p.getName());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        query.start();
        query.join();
        return names;
    }
}
