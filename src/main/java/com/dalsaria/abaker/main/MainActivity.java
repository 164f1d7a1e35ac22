/*
 * Main newsstand screen: a five-tab layout whose selected tab swaps a fragment into fl_main, plus
 * a navigation drawer for info, settings, refresh, terms and promotion. Shared state lives in the
 * MainActivitySession view model, which this activity both feeds and observes. Login changes and
 * new-shelf notices lead to restoreMultiShelf on the MultiShelfHelper, and the restored shelf is
 * forwarded to the session. The session's shelf and session-data streams then drive updateUI, the
 * favourites model and the PublicationState behind checkPublicationState. The shelf type follows
 * one priority: promotion connection, then logged-in user, then anonymous.
 */
package com.dalsaria.abaker.main;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsaria.abaker.InfoActivity;
import com.dalsaria.abaker.NewsstandActivity;
import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.alert.AlertActivity;
import com.dalsaria.abaker.gind.PromotionActivity;
import com.dalsaria.abaker.gind.utils.VersionNameUtils;
import com.dalsaria.abaker.login.LoginActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.LoginHelper;
import com.dalsaria.abaker.main.fragments.DownloadedFragment;
import com.dalsaria.abaker.main.fragments.FavouritesFragment;
import com.dalsaria.abaker.main.fragments.NewsstandFragment;
import com.dalsaria.abaker.main.fragments.RecentlyReadFragment;
import com.dalsaria.abaker.main.fragments.SearchFragment;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.multishelf.MultiShelfHelper;
import com.dalsaria.abaker.multishelf.MultiShelfResponse;
import com.dalsaria.abaker.multishelf.MultiShelfTypes;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.publishing.Favourites;
import com.dalsaria.abaker.publishing.state.PublicationState;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.settings.SettingsActivity;
import com.dalsaria.abaker.settings.UserSettingsActivity;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.utils.TosHelper;
import com.dalsaria.abaker.workers.SendBleInfoTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

import pl.telleria.multikiosk.R;

public class MainActivity extends NewsstandActivity implements MainActivityApi {


    private static final String TAG = "Test";
    /**
     * How long the missing Bluetooth LE snackbar stays up, in milliseconds: 20000 is 20 seconds.
     */
    public static final int NO_BLE_INFO_DURATION = 20000;
    /**
     * These are color resource ids, not colors; tabSelectingManager resolves them with
     * ContextCompat.getColor for the selected and unselected tab icon and label.
     */
    private int SELECT_COLOR = R.color.secondary_color;
    private int UNSELECT_COLOR = R.color.white;

    private DrawerLayout drawerLayout;
    private TabLayout tabLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private FrameLayout frameLayout;

    /**
     * Passed to every checkPromotion call, so successive promotion checks share one record of the
     * earlier state.
     */
    private PreviousPromotionState previousPromotionState = new PreviousPromotionState();
    private MainActivitySession mainActivitySession;
    private MultiShelfHelper multiShelfHelper;
    /**
     * Rebuilt whenever the session delivers a shelf; it stays null until then, and
     * checkPublicationState answers UNKNOWN meanwhile.
     */
    private PublicationState publicationState;
    private LoginHelper loginHelper;
    private Favourites favourites;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Latest alert visibility from isAlertsChanged. It is kept here because the menu may not exist
     * yet when the value arrives; onPrepareOptionsMenu applies it later.
     */
    private boolean shouldShowAlerts = false;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models come from ViewModelProviders scoped to this activity, so they survive
        // configuration changes and keep the tab position and current shelf across recreation.
        mainActivitySession = ViewModelProviders.of(this).get(MainActivitySession.class);
        multiShelfHelper = ViewModelProviders.of(this).get(MultiShelfHelper.class);
        loginHelper = new LoginHelper();

        favourites = Favourites.create(new PublishingHelper(
                        DatabaseCreator.init(getApplicationContext()).getDatabase()));

        // Second half of the restore cycle: whatever shelf restoreMultiShelf produces is handed to
        // the session, whose main shelf stream then reaches updateUI below.
        multiShelfHelper.getRestoringMultiShelf().observe(this, new Observer<MultiShelfResponse>() {
            @Override
            public void onChanged(@Nullable MultiShelfResponse multiShelfResponse) {
                Log.d(TAG, "restore MultiShelf  " + "[" + (multiShelfResponse != null ? multiShelfResponse.getMultiShelfTypes() : null) + "]");
                mainActivitySession.notifyMultiShelfChanged(multiShelfResponse);
            }
        });

        // First half: a true value means a newer shelf than the one checked in onResume or
        // navigationRefresh is available, so the shelf for the current type is restored; null and
        // false are ignored.
        multiShelfHelper.isNewMultiShelfAvailable().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isNewMultiShelfAvailable) {
                Log.d(TAG, "check if is new MultiShelf: " + isNewMultiShelfAvailable);
                if (isNewMultiShelfAvailable != null && isNewMultiShelfAvailable) {
                    multiShelfHelper.restoreMultiShelf(getCurrentMultiShelfTypes());
                }
            }
        });

        mainActivitySession.getMainMultiShelfLiveData().observe(this, new Observer<MultiShelfResponse>() {
            @Override
            public void onChanged(@Nullable MultiShelfResponse multiShelfResponse) {
                if (multiShelfResponse != null && multiShelfResponse.getMultiShelf() != null) {
                    // A fresh PublicationState is built for each response that carries a shelf; a
                    // response without one keeps the previous state but still goes to updateUI.
                    publicationState = new PublicationState(getApplicationContext(), multiShelfResponse.getMultiShelf());
                }
                updateUI(multiShelfResponse, null);
            }
        });

        mainActivitySession.getMainSessionLiveData().observe(this, new Observer<MainSessionData>() {
            @Override
            public void onChanged(@Nullable MainSessionData mainSessionData) {
                updateUI(null, mainSessionData);
            }
        });

        // Each login change is pushed to the session and triggers a restore, because the shelf
        // type depends on login state; for example, ANONYMOUS becomes LOGIN after signing in
        // unless a promotion connection is active.
        loginHelper.isUserLoginChanged().subscribe(new io.reactivex.Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean isLogged) {
                mainActivitySession.notifyLoginChanged(isLogged);
                multiShelfHelper.restoreMultiShelf(getCurrentMultiShelfTypes());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });

        // initSessionData reads tabLayout, so createLayout must already have run by this point,
        // otherwise getTabAt would be called on a null field.
        initSessionData();
        // Runs on every onCreate, so a recreated activity shows the notice and reports again.
        checkBLE();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes cover image requests tagged for this screen; onStop pauses the same tag, so
        // nothing loads while the activity is hidden.
        Picasso.with(getApplicationContext()).resumeTag("PICASSO_COVER_TAG_MAIN");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares against the session's current shelf; a newer one reaches the
        // isNewMultiShelfAvailable observer and is restored.
        multiShelfHelper.checkNewMultiShelfAvailable(mainActivitySession.getMainMultiShelf());
        checkPromotion(previousPromotionState);
        loginHelper.checkUserSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Picasso.with(getApplicationContext()).pauseTag("PICASSO_COVER_TAG_MAIN");
    }

    @Override
    public void createLayout() {
        // The views are looked up first because initActionBar, the drawer setup and initTabLayout
        // all use these fields.
        setContentView(R.layout.activity_main);
        frameLayout = findViewById(R.id.fl_main);
        navigationView = findViewById(R.id.main_navigation_view);
        drawerLayout = findViewById(R.id.main_drawer_layout);
        tabLayout = findViewById(R.id.tab_host);
        initActionBar();
        createNavigationBarHeader();
        initNavigationBar();
        initTabLayout();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is prepared, so an alert flag that arrived before the menu
        // existed still takes effect here.
        menu.setGroupVisible(R.id.menu_alert_group, shouldShowAlerts);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so isAlertsChanged can toggle the alert group directly once the menu exists.
        this.menu = menu;
        MenuItem menuItem = menu.findItem(R.id.alert_item);
        if (menuItem != null) {
            View actionView = menuItem.getActionView();
            if (actionView != null) {
                // An item with its own action view does not deliver clicks to
                // onOptionsItemSelected by itself, so the click is forwarded to reach the
                // alert_item case.
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (menuItem != null) {
                            onOptionsItemSelected(menuItem);
                        }
                    }
                });
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer: it closes the drawer when open and opens it
                // otherwise.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                return true;
            case R.id.alert_item:
                startActivity(new Intent(getContext(), AlertActivity.class));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            // The custom layout is inflated without a parent and given match-parent params so it
            // fills the whole action bar.
            @SuppressLint("InflateParams") View customView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
            customView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            getSupportActionBar().setCustomView(customView);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The custom view's parent is the bar's Toolbar. Its padding is cleared and its start
            // inset is set to 72dp converted to pixels, for example 144 px at density 2.0.
            Toolbar toolbar = (Toolbar) customView.getParent();
            toolbar.setPadding(0, 0, 0, 0);
            toolbar.getContentInsetStart();
            toolbar.setContentInsetsAbsolute(0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 72.0F, getResources().getDisplayMetrics()
            ));
        }
    }

    private void createNavigationBarHeader() {
        View headerView = navigationView.getHeaderView(0);
        // A header click goes to user settings when logged in and to login otherwise, then closes
        // the drawer.
        headerView.setOnClickListener(v -> {
            Class clazz = LoginDataHolder.INSTANCE.isUserLoggedIn() ?
                    UserSettingsActivity.class :
                    LoginActivity.class;
            startActivity(
                    new Intent(getContext(), clazz));
            drawerLayout.closeDrawer(Gravity.START);
        });
    }

    private void initNavigationBar() {
        navigationView.setFitsSystemWindows(true);
        drawerLayout.setFitsSystemWindows(false);
        // Every drawer item closes the drawer afterwards and reports the selection as handled,
        // including ids without a case.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.navigation_info:
                                navigationInfo();
                                break;
                            case R.id.navigation_settings:
                                navigationSettings();
                                break;
                            case R.id.navigation_refresh:
                                navigationRefresh();
                                break;
                            case R.id.navigation_promotion_tos:
                                navigationToS();
                                break;
                            case R.id.navigation_promotion:
                                navigationPromotion();
                                break;
                        }
                        drawerLayout.closeDrawer(Gravity.START);

                        return true;
                    }
                });
        navigationView.getMenu().findItem(R.id.navigation_version).setTitle(VersionNameUtils.getVersionName(getContext()));
        // Created only once, so running createLayout again does not register a second drawer
        // listener; syncState then matches the toggle icon to the drawer's current open or closed
        // state.
        if (drawerToggle == null) {
            drawerToggle = new ActionBarDrawerToggle(this,
                    drawerLayout, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
        }
        drawerToggle.syncState();
    }

    private void initTabLayout() {
        // Tab order here must match setFragmentFromPosition: 0 newsstand, 1 search, 2 favourites,
        // 3 recently read, 4 downloaded. The layout must provide all five tabs.
        customizeTab(
                tabLayout.getTabAt(0), "{fa-home}", getString(R.string.tab_text_newsstand));
        customizeTab(
                tabLayout.getTabAt(1), "{fa-search}", getString(R.string.tab_text_search));
        customizeTab(
                tabLayout.getTabAt(2), "{fa-heart}", getString(R.string.tab_text_favourites));
        customizeTab(
                tabLayout.getTabAt(3), "{fa-eye}", getString(R.string.tab_text_last_read));
        customizeTab(
                tabLayout.getTabAt(4), "{fa-download}", getString(R.string.tab_text_downloaded));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab recolors it, stores its position in the session so it survives
                // recreation, and swaps in that tab's fragment.
                tabSelectingManager(tab, true);
                mainActivitySession.setTabPosition(tab.getPosition());
                setFragmentFromPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabSelectingManager(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only recolors; the current fragment stays in place.
                tabSelectingManager(tab, true);
            }
        });
    }

    /**
     * Colors the tab's icon and label with the selected or unselected color. A tab without a
     * custom view is left unchanged, and a missing child view is skipped.
     */
    private void tabSelectingManager(TabLayout.Tab tab, boolean isSelected) {
        if (tab != null && tab.getCustomView() != null) {
            IconTextView iconTextView = tab.getCustomView()
                    .findViewById(R.id.iconTextView);
            TextView appCompatTextView = tab.getCustomView()
                    .findViewById(R.id.appCompatTextView);
            if (iconTextView != null) {
                iconTextView.setTextColor(ContextCompat.getColor(getContext(),
                        isSelected ? SELECT_COLOR : UNSELECT_COLOR));
            }
            if (appCompatTextView != null) {
                appCompatTextView.setTextColor(ContextCompat.getColor(getContext(),
                        isSelected ? SELECT_COLOR : UNSELECT_COLOR));
            }
        }
    }

    /**
     * Fills an existing custom tab view with an icon markup string and a title; a tab with no
     * custom view is skipped.
     */
    private void customizeTab(TabLayout.Tab tab, String icon, String title) {
        if (tab.getCustomView() != null) {
            IconTextView iconTextView = tab.getCustomView().findViewById(R.id.iconTextView);
            AppCompatTextView appCompatTextView = tab.getCustomView().findViewById(R.id.appCompatTextView);
            if (iconTextView != null) {
                iconTextView.setText(icon);
            }
            if (appCompatTextView != null) {
                appCompatTextView.setText(title);
            }
        }
    }

    /**
     * Each selection creates a new fragment instance; positions outside 0 to 4 change nothing.
     */
    private void setFragmentFromPosition(int position) {
        switch (position) {
            case 0:
                replaceFragment(new NewsstandFragment(),
                        "NewsstandFragment");
                break;
            case 1:
                replaceFragment(new SearchFragment(),
                        "SearchFragment");
                break;
            case 2:
                replaceFragment(new FavouritesFragment(),
                        "FavouritesFragment");
                break;
            case 3:
                replaceFragment(new RecentlyReadFragment(),
                        "RecentlyReadFragment");
                break;
            case 4:
                replaceFragment(new DownloadedFragment(),
                        "DownloadedFragment");
                break;
        }
    }

    private void replaceFragment(Fragment fragment, String fragmentTag) {
        // Skipped once the activity is destroyed. commitAllowingStateLoss lets the replacement run
        // even after state has been saved, since tab and observer callbacks can arrive then, at
        // the cost that this change may be lost on restore.
        if (!isDestroyed()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_main, fragment, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Either argument may be null: the main shelf observer passes only the shelf, and the session
     * observer passes only the session data.
     */
    private void updateUI(MultiShelfResponse multiShelfResponse, MainSessionData mainSessionData) {
        if (mainSessionData != null) {
            MainSessionData.Metadata metadata = mainSessionData.metadata();
            Log.d(TAG, "update login: " + metadata.isLoginStateChanged()
                    + "\n" + "update promotion: " + metadata.isPromotionStateChanged());

            // The drawer header is rewritten only when the metadata marks a login change. Logged
            // in shows the account and email and hides the login prompt; logged out does the
            // reverse and clears the email.
            if (metadata.isLoginStateChanged()) {
                if (navigationView != null) {
                    View headerView = navigationView.getHeaderView(0);
                    TextView tvAccount = headerView.findViewById(R.id.tv_account);
                    TextView tvEmail = headerView.findViewById(R.id.tv_email);
                    TextView tvLogin = headerView.findViewById(R.id.tv_login);
                    tvEmail.setText(LoginDataHolder.INSTANCE.isUserLoggedIn() ?
                            LoginDataHolder.INSTANCE.getLoginData().getMail() : null);
                    tvEmail.setVisibility(LoginDataHolder.INSTANCE.isUserLoggedIn() ?
                            View.VISIBLE : View.GONE);
                    tvAccount.setVisibility(LoginDataHolder.INSTANCE.isUserLoggedIn() ?
                            View.VISIBLE : View.GONE);
                    tvLogin.setVisibility(LoginDataHolder.INSTANCE.isUserLoggedIn() ?
                            View.GONE : View.VISIBLE);
                }
            }
        }
        // A response carrying a shelf refreshes the favourites model; the shelf type is only
        // logged.
        if (multiShelfResponse != null) {
            Log.d(TAG, "update multishelf: " + "(type: " + multiShelfResponse.getMultiShelfTypes() + ")");
            if (multiShelfResponse.getMultiShelf() != null) {
                favourites.updateMagazineFavouritesModel(multiShelfResponse.getMultiShelf());
            }
        }
    }

    private void navigationInfo() {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        intent.putExtra("com.giniem.gindpubs.MODAL_URL", getString(R.string.infoUrl));
        startActivity(intent);
    }

    private void navigationSettings() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    private void navigationPromotion() {
        Class clazz = LoginDataHolder.INSTANCE.isUserLoggedIn() ?
                PromotionActivity.class :
                LoginActivity.class;
        startActivity(new Intent(getContext(), clazz));
    }

    private void navigationRefresh() {
        multiShelfHelper.checkNewMultiShelfAvailable(mainActivitySession.getMainMultiShelf());
        // The initial login value is cleared before checkUserSession, so the refresh checks the
        // session without the value recorded in initSessionData.
        loginHelper.setInitData(null);
        loginHelper.checkUserSession();
    }

    private void navigationToS() {
        showTos(null);
    }

    private void initSessionData() {
        // Stored login data is loaded first because every later step here reads isUserLoggedIn.
        LoginDataHolder.INSTANCE.loadLoginData();
        // If the stored tab is already selected, select() fires only the reselect callback, which
        // does not swap fragments, so setFragmentFromPosition is also called directly.
        TabLayout.Tab firstTab = tabLayout.getTabAt(mainActivitySession.getTabPosition());
        if (firstTab != null) {
            firstTab.select();
        }
        setFragmentFromPosition(mainActivitySession.getTabPosition());
        loginHelper.setInitData(LoginDataHolder.INSTANCE.isUserLoggedIn());
        // Seeds the session with the memory-cached shelf for the current type, the login flag and
        // the current promotion id, so the observers registered above receive starting values.
        mainActivitySession.notifyAll(
                multiShelfHelper.getFromMemoryCache(getCurrentMultiShelfTypes()),
                LoginDataHolder.INSTANCE.isUserLoggedIn(),
                Promotion.STATE.getCurrentPromotionId());
    }

    private MultiShelfTypes getCurrentMultiShelfTypes() {
        // An app promotion connection wins even for logged-in users; otherwise the type is LOGIN
        // when logged in, else ANONYMOUS.
        return Promotion.STATE.hasAppPromotionConnection() ? MultiShelfTypes.PROMOTION
                : LoginDataHolder.INSTANCE.isUserLoggedIn() ? MultiShelfTypes.LOGIN : MultiShelfTypes.ANONYMOUS;
    }

    private Context getContext() {
        return this;
    }

    @Override
    public PublicationState.State checkPublicationState(Publication publication) {
        // Returns UNKNOWN until a shelf has arrived and publicationState has been built.
        return publicationState != null ? publicationState.getPublicationState(publication)
                : PublicationState.State.UNKNOWN;
    }

    @Override
    public void newsstandState(NewsstandState state) {
        // Entering or leaving a promotion both re-run checkPromotion with the shared previous
        // state, and regaining network checks the offline promotion; other states are ignored.
        switch (state) {
            case IN_PROMOTION:
                checkPromotion(previousPromotionState);
                break;
            case OUT_PROMOTION:
                checkPromotion(previousPromotionState);
                break;
            case HAS_NETWORK:
                checkOfflinePromotion();
                break;
            default:
                break;
        }
    }

    @Override
    public void changePromotionState(NewsstandState state) {
        // Stays empty for states other than IN_PROMOTION and OUT_PROMOTION, which are only logged.
        String promotionState = "";
        switch (state) {
            case IN_PROMOTION:
                promotionState = NewsstandState.IN_PROMOTION.name();
                // Entering a promotion publishes its id to the session and restores the PROMOTION
                // shelf regardless of login.
                mainActivitySession.notifyPromotionChanged(Promotion.STATE.getCurrentPromotionId());
                multiShelfHelper.restoreMultiShelf(MultiShelfTypes.PROMOTION);
                break;
            case OUT_PROMOTION:
                promotionState = NewsstandState.OUT_PROMOTION.name();
                // Leaving publishes UNKNOWN_PROMOTION_ID, restores the shelf for whatever type now
                // applies and then checks for a WiFi promotion.
                mainActivitySession.notifyPromotionChanged(Promotion.UNKNOWN_PROMOTION_ID);
                multiShelfHelper.restoreMultiShelf(getCurrentMultiShelfTypes());
                checkWiFiPromotion();
                break;
        }
        Log.d(getContext(), "Test", "Promotion", "change promotion state to " + promotionState);
    }

    @Override
    public void isAlertsChanged(boolean shouldShowAlerts) {
        this.shouldShowAlerts = shouldShowAlerts;
        // Before onCreateOptionsMenu the menu is null; the flag stored above is then applied by
        // onPrepareOptionsMenu.
        if (menu != null) {
            Log.d(TAG, "AlertHelper", "alerts is changing - show alerts " + shouldShowAlerts);
            menu.setGroupVisible(R.id.menu_alert_group, shouldShowAlerts);
        } else {
            Log.d(TAG, "AlertHelper", "alerts is changing - any action menu is NULL !");
        }
    }

    private void checkBLE() {
        // Only devices without Bluetooth LE get the notice and the report.
        boolean hasBLE = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!hasBLE) {
            // The OK action's empty listener only adds a button, and tapping it dismisses the
            // snackbar. The snackbar gets an orange background, and its text may wrap to three
            // lines.
            Snackbar snackBar = Snackbar.make(frameLayout, R.string.no_ble_info, NO_BLE_INFO_DURATION)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setDuration(NO_BLE_INFO_DURATION);

            View snackBarView = snackBar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
            TextView textView = snackBarView.findViewById(R.id.snackbar_text);
            textView.setMaxLines(3);
            snackBar.show();
            // Reports the missing feature through SendBleInfoTask using the application context,
            // which outlives this activity.
            sendBleInfoToBackend();
        }
    }

    private void sendBleInfoToBackend() {
        new SendBleInfoTask(getApplicationContext()).execute();
    }
}
