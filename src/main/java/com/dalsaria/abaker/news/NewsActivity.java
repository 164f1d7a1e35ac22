/*
 * Shows a list of news items downloaded from a URL passed in the launching intent, with a heart
 * button that adds this magazine to or removes it from the stored favourites. On create it first
 * shows any list cached in the default SharedPreferences, then downloads a fresh list that
 * replaces the adapter and the cache; swipe-to-refresh repeats the download. The favourite state
 * is kept in the database through DataAccessManager. It is read and written on background threads,
 * and the results reach the isFavourites field and the menu icon through runOnUiThread. The menu
 * reference is saved in onCreateOptionsMenu, and icon updates that run before then are skipped.
 */
package com.dalsaria.abaker.news;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.persistence.database.DataAccessManager;
import com.dalsaria.abaker.persistence.database.Database;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.repository.Publishing;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.ApiHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    private String newsUrl;
    private String barTitle;
    private String magazineId;
    private String coverURL;

    private ArrayList<News> newsList = new ArrayList<>();

    private boolean isFavourites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Bundle extras = getIntent().getExtras();
        // Started without extras, the activity closes before any view setup, because every later
        // step needs the news URL or the magazine id.
        if (extras == null) {
            finish();
            return;
        }
        // A missing key yields null, so each of these fields may be null even when extras exist.
        newsUrl = extras.getString("NEWS_URL_EXTRA");
        barTitle = extras.getString("BAR_TITLE_EXTRA");
        magazineId = extras.getString("MAGAZINE_ID_EXTRA");
        coverURL = extras.getString("COVER_URL_EXTRA");

        recyclerView = findViewById(R.id.news_recycler_view);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Reads the stored favourite state on a background thread, then sets the field and the menu
        // icon on the main thread, so the icon is right whether the menu or the read comes first.
        setFavouriteIcon();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // The cached list is shown first so the screen isn't empty while refresh downloads. If the
        // download fails, the cached list stays on screen.
        restoreNewsData();
        refresh();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setFavouriteIcon() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseCreator databaseCreator = DatabaseCreator.init(getApplicationContext());
                Database database = databaseCreator.getDatabase();
                DataAccessManager dataAccessManager = new DataAccessManager(database);
                // Looks up this magazine id under type MAGAZINE in the FAVOURITES state. The
                // result is a local copy, so the UI runnable reads it and not the field, which
                // this thread doesn't touch.
                final boolean isFavourites = dataAccessManager.isInState(magazineId, Publishing.Type.MAGAZINE, Publishing.State.FAVOURITES);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewsActivity.this.isFavourites = isFavourites;
                        updateFavouriteIcon(isFavourites);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Follows menu, item, action view and IconTextView in turn, and returns without change if any
     * of them is missing. Iconify draws "{fa-heart}" as a filled heart and "{fa-heart-o}" as an
     * outline.
     */
    private void updateFavouriteIcon(boolean isFavourites) {
        if (menu == null) return;
        MenuItem menuFavouritesItem = menu.findItem(R.id.actionFavourites);
        if (menuFavouritesItem != null) {
            View actionView = menuFavouritesItem.getActionView();
            if (actionView != null) {
                IconTextView menuFavouritesIconTextView = (IconTextView) actionView.findViewById(R.id.menuFavourites);
                if (menuFavouritesIconTextView != null) {
                    if (isFavourites) {
                        menuFavouritesIconTextView.setText("{fa-heart}");
                    } else {
                        menuFavouritesIconTextView.setText("{fa-heart-o}");
                    }
                }
            }
        }
    }

    /**
     * Turns on the spinner and queues a request for newsUrl. Both callbacks turn it off. Only a
     * successful response with a non-null body replaces the list; an error status, a null body or
     * a failure shows a toast and leaves the current list in place.
     */
    private void refresh() {


        swipeRefreshLayout.setRefreshing(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiHelper.getApi(NewsActivity.this).getNews(newsUrl).enqueue(new Callback<ArrayList<News>>() {
                    @Override
                    public void onResponse(@NonNull Call<ArrayList<News>> call, @NonNull Response<ArrayList<News>> response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.isSuccessful() && response.body() != null) {
                            // The new list must be assigned before saveNewsData, which serializes
                            // this field. An empty list is accepted and cached, leaving the screen
                            // blank.
                            newsList = response.body();
                            mAdapter = new NewsAdapter(newsList);
                            recyclerView.setAdapter(mAdapter);
                            saveNewsData();

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.downloading_error, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ArrayList<News>> call, Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getApplicationContext(), R.string.downloading_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();

    }

    private void initActionBar() {
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), barTitle);
    }

    /**
     * Stays null until onCreateOptionsMenu runs. updateFavouriteIcon checks for this.
     */
    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news, menu);

        // Kept so updateFavouriteIcon can reach the favourites item after the favourite state is
        // read or toggled.
        this.menu = menu;

        final MenuItem menuFavouritesItem = menu.findItem(R.id.actionFavourites);
        if (menuFavouritesItem != null) {
            View actionView = menuFavouritesItem.getActionView();
            if (actionView != null) {
                // A menu item with a custom action view doesn't deliver taps to
                // onOptionsItemSelected on its own, so this listener forwards them.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onOptionsItemSelected(menuFavouritesItem);
                    }
                });

                IconTextView menuFavouritesIconTextView = (IconTextView) actionView.findViewById(R.id.menuFavourites);
                if (menuFavouritesIconTextView != null) {
                    // Uses whatever the field holds at this point, which stays false until
                    // setFavouriteIcon's UI runnable has run.
                    if (isFavourites) {
                        menuFavouritesIconTextView.setText("{fa-heart}");
                    } else {
                        menuFavouritesIconTextView.setText("{fa-heart-o}");
                    }
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action bar's up button closes the screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.actionFavourites: {
                handleActionFavouriteClicked();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the stored state fresh before toggling, instead of trusting the field. For example, if
     * the magazine is stored as a favourite, it is removed, and the UI runnable flips the field
     * from true to false, showing the outline heart.
     */
    private void handleActionFavouriteClicked() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseCreator databaseCreator = DatabaseCreator.init(getApplicationContext());
                Database database = databaseCreator.getDatabase();
                DataAccessManager dataAccessManager = new DataAccessManager(database);
                boolean isFavourites = dataAccessManager.isInState(magazineId, Publishing.Type.MAGAZINE, Publishing.State.FAVOURITES);
                NewsActivity.this.isFavourites = isFavourites;
                if (NewsActivity.this.isFavourites) {
                    dataAccessManager.removeMagazineFromState(magazineId, Publishing.State.FAVOURITES);
                } else {
                    // The stored label carries the title, cover URL, magazine id and news URL of
                    // this screen, tagged with type "news".
                    MagazineLabel magazineLabel = new MagazineLabel();
                    magazineLabel.setTitle(barTitle);
                    magazineLabel.setCoverUrl(coverURL);
                    magazineLabel.setMagazineId(magazineId);
                    magazineLabel.setType("news");
                    magazineLabel.setNewsUrl(newsUrl);
                    dataAccessManager.addMagazineToState(magazineLabel, Publishing.State.FAVOURITES);
                }
                // isFavourites still holds the state before the toggle, so flip it once stored
                NewsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewsActivity.this.isFavourites = !NewsActivity.this.isFavourites;
                        updateFavouriteIcon(NewsActivity.this.isFavourites);
                    }
                });
            }
        });
        thread.start();
    }

    // The cached news list is stored as JSON under the news URL
    private void restoreNewsData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String json = preferences.getString(newsUrl, "");
        // An empty string is the default used when the key is missing, meaning nothing was cached
        // for this URL. The empty list and the lack of an adapter are left as they are.
        if ("".equals(json)) {
            return;
        }
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type so Gson builds News objects. A plain
        // ArrayList class would give untyped map entries.
        newsList = gson.fromJson(json, new TypeToken<ArrayList<News>>() {
        }.getType());
        mAdapter = new NewsAdapter(newsList);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * apply writes in the background. Keying by newsUrl gives each feed its own entry, and each
     * successful download overwrites it.
     */
    private void saveNewsData() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        Gson gson = new Gson();
        String json = gson.toJson(newsList);
        editor.putString(newsUrl, json);
        editor.apply();
    }
}
