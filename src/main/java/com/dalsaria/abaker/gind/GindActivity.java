/*
 * Shows one shelf of magazine editions as a grid of thumbs, with tabs for all, bought and
 * downloaded editions. On start it reuses the shelf saved by OfflineShelfHolder when that copy is
 * not empty and was saved under the same promotion id and login state, and asks the server through
 * checkShelf whether it is still current; otherwise it downloads the shelf. Each downloaded shelf
 * is saved, reloaded and turned into thumbs, and a logged-in user's purchased edition names are
 * fetched next. Thumbs are built in pages of three by a background AsyncTask, and scrolling asks
 * for more through loadData. unlockMagazines decides from purchasedMagazinesList which thumbs are
 * enabled and priced, and much of the state it reads is static or guarded by synchronizing on the
 * activity.
 */
package com.dalsaria.abaker.gind;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalsaria.abaker.NewsstandActivity;
import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.ThumbsAdapter;
import com.dalsaria.abaker.alert.AlertActivity;
import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.billing.model.GoogleOwnedItems;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.gcm.NotificationSender;
import com.dalsaria.abaker.gind.mandator.GindMandatorHandlersHolder;
import com.dalsaria.abaker.gind.utils.BillingMenuItemsVisibilityHelper;
import com.dalsaria.abaker.gind.utils.VersionNameUtils;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.LoginDialogInterface;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.model.BeaconData;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.MagazineDeletedEvent;
import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.model.PurchasedMagazinesModel;
import com.dalsaria.abaker.model.RefreshShelfMessageEvent;
import com.dalsaria.abaker.model.ShelfV2;
import com.dalsaria.abaker.model.WiFiData;
import com.dalsaria.abaker.persistence.database.Database;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionTriggerInformation;
import com.dalsaria.abaker.promotion2.implementation.MyStoreItemHelper;
import com.dalsaria.abaker.promotion2.implementation.PromotionPublicationDeleteHelper;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.publishing.Favourites;
import com.dalsaria.abaker.publishing.utils.ChangeStateListener;
import com.dalsaria.abaker.publishing.utils.MagazineCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.restriction.MagazineRestrictionHelper;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.shelf.ShelfModel;
import com.dalsaria.abaker.utils.AccountRetriever;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DateUtils;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.LoadingDialogHelper;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.utils.OfflineShelfHolder;
import com.dalsaria.abaker.utils.StringUtils;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.wifi.model.WiFiInformation;
import com.dalsaria.abaker.workers.ShowSubsribeOptionsTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The scroll listener calls back into loadData, and GindMandatorHandlersHolder receives
 * postExecute results.
 */
public class GindActivity extends NewsstandActivity implements GindMandator, LoginDialogInterface, OnScrollListenerInterface {

	/**
	 * Set in configActivity from AccountRetriever; being static, every instance of the activity
	 * writes to the same value.
	 */
	public static String userAccount = "";

	private static final String TAG = GindActivity.class.getSimpleName();

	public static final String OPEN_WITH_PUBLICATION = "openWithPublication";
	/**
	 * Static, so all instances share one list. It is cleared in place by clearMagazineContainer,
	 * and the same object is handed to ThumbsAdapter and to the application. Readers that index it
	 * by position see it shrink to empty whenever a tab or shelf reloads.
	 */
	public static List<MagazineThumb> magazinesThumbList = new ArrayList<>();
	protected boolean isVisible = false;
	/**
	 * Holds edition names, compared against getName(). It is replaced on logout and by
	 * setPurchasedMagazinesList, and only added to by markMagazineAsPurchased.
	 */
	private List<String> purchasedMagazinesList = new ArrayList<>();
	/**
	 * Holds the START_DOWNLOAD intent extra, and stays empty when the intent has none.
	 */
	private String startDownload = "";

	private SwipeRefreshLayout swipeRefreshLayout;
	private GridView magazinesContainer;
	private View noIssuesText;

	/**
	 * Stays true until the first page of thumbs has been posted; until then onBackPressed exits
	 * without checking for running downloads.
	 */
	private boolean isLoading = true;
	private Date dateFrom = null;
	private Date dateTo = null;

	/**
	 * Target size of magazinesThumbList for the next page. It goes up by 3 in each page's
	 * onPreExecute and is reset to 0 with the list.
	 */
	private int numberOfLoadedElements = 0;
	/** Index of the next shelf edition to check; tabs 2 and 3 skip some, so it can pass the thumb count. */
	private int numberOfCheckedEditions = 0;
	/**
	 * Only one page worker runs at a time; starting a new page cancels the previous one.
	 */
	private AsyncTask<Void, Void, Void> nextPageOfDataWorker;
	private Integer currentActiveTab = 1;  /* 1 - all, 2 - bougth, 3 - downloaded */

	private RelativeLayout tabAll;
	private RelativeLayout tabBought;
	private RelativeLayout tabDownloaded;

	private View markAll;
	private View markBought;
	private View markDownloaded;

	private DrawerLayout mDrawerLayout;
	private NavigationView navigationView;

	/**
	 * Lets the favourites listener change the menu icon on the main looper, whichever thread calls
	 * changeState.
	 */
	private Handler mainThread = new Handler(Looper.getMainLooper());

	/**
	 * Request codes matched in onActivityResult to route results to the purchase or subscription
	 * handler.
	 */
	public static final int PURCHASING_ACTIVITY_FINISH = 2;
	public static final int SUBSCRIPTION_ACTIVITY_FINISH = 3;

	private GridViewOnScrollListener gridViewOnScrollListener;
	/**
	 * Assigned in onCreateOptionsMenu, so it is null until the menu exists; the favourites and
	 * alerts updates check for that.
	 */
	@Nullable
	private Menu menu;
	private GindMandatorHandlersHolder gindMandatorHandlersHolder;
	/**
	 * Rebuilt by createFavourites every time createShelf runs. onCreateOptionsMenu calls
	 * updateState on it without a null check, so createShelf must have run first.
	 */
	private Favourites.MagazineState magazineState;

	/**
	 * Name of the edition whose description opens once its thumb is loaded; openPublication sets
	 * it back to null after the first match.
	 */
	private String publicationId;
	/**
	 * Preference key that logOut resets to an empty string.
	 */
	public static final String SAVED_NEW_NEWSPAPER_ID = "Saved_new_newspaper_id";
	private NewsstandApplication app;
	private PromotionActionHelper promotionActionHelper;
	private PromotionPublicationDeleteHelper promotionPublicationDeleteHelper;
	/**
	 * Passed to every checkPromotion call so the promotion check can compare against the state it
	 * saw last.
	 */
	private PreviousPromotionState previousPromotionState = new PreviousPromotionState();
	private MagazineRestrictionHelper magazineRestrictionHelper;
	/**
	 * Last value from isAlertsChanged; onPrepareOptionsMenu applies it to the alert menu group.
	 */
	private boolean shouldShowAlerts = false;

	@Nullable
	private ShelfV2 shelf;
	@Nullable
	private Call<ShelfV2> shelfRequest;

	private FirebaseAnalytics mFirebaseAnalytics;

	static {
		try {
			// Runs once when the class is loaded. A missing library is only logged, so the
			// activity can still start without it.
			System.loadLibrary("JavaScriptCore");
			System.loadLibrary("ejecta");
		} catch(UnsatisfiedLinkError ule) {
			Log.e(GindActivity.class.getName(), "Could not load libraries: " + ule.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();

		// This dialog is closed by the checkShelf result or by the shelf download's result. On the
		// refresh path it stays up until downloadShelf answers.
		showLoadingDialog(getResources().getString(R.string.magazine_loading));

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The edition name to open comes from OPEN_WITH_PUBLICATION; a missing extras bundle
			// leaves publicationId null.
			publicationId = extras.getString(OPEN_WITH_PUBLICATION);
		}

		// The current shelf id used by createShelf, checkShelf and downloadShelf below all come
		// from ShelfHolder, so it has to be initialised first.
		ShelfHolder.INSTANCE.init(this);

		// With readAgain false, Android applies the XML defaults only if they have never been
		// applied before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		gindMandatorHandlersHolder = new GindMandatorHandlersHolder(this);

		// Login data must be loaded before the cached-shelf test below, which compares the current
		// login state with the one saved in the shelf.
		LoginDataHolder.INSTANCE.loadLoginData();

		DatabaseCreator creator = DatabaseCreator.init(getApplicationContext());
		final Database database = creator.getDatabase();

		// Both promotion helpers share the one Database from DatabaseCreator.
		promotionActionHelper = new PromotionActionHelper(getApplicationContext(), new MyStoreItemHelper(database));
		promotionPublicationDeleteHelper = new PromotionPublicationDeleteHelper(promotionActionHelper, new PublishingHelper(database));

		TokenRefresherHolder.INSTANCE.stop();

		getSupportActionBar().hide();

		// Binding billing here lets unlockMagazines query prices and owned items;
		// checkBillingServices binds again on resume if the service is no longer bound.
		BillingGooglePlayUtils.bindBillingService(this);

		startDownload();
		configActivity();

		// Sets shelf from the offline copy and builds magazineState, both of which the check below
		// and onCreateOptionsMenu depend on.
		createShelf();

		//should use in offline mode
		if (!shelf.getEditionList().isEmpty() && Promotion.STATE.getCurrentPromotionId() == shelf.getPromotionId() &&
				LoginDataHolder.INSTANCE.isUserLoggedIn() == shelf.isWasUserLoggedIn()) {
			// Reached only when the saved shelf has editions and was stored under the current
			// promotion id and login state, which saveShelf records. The purchased list is taken
			// from the offline copy so thumbs can be unlocked before any network reply.
			purchasedMagazinesList = OfflineShelfHolder.INSTANCE.getPurchasedMagazineList(this,ShelfHolder.INSTANCE.getCurrentShelfId());
			createThumbnails();
			unlockMagazines();

            // Sends the saved shelf's timestamp. A 204 reply keeps the cached shelf and only
            // re-unlocks thumbs. A 205 reply triggers a full download. Any other code or a failure
            // keeps the cached shelf and just closes the dialog.
            ApiHelper.getApi(getApplicationContext())
            .checkShelf(getResources().getString(R.string.multiNewsstandID), ShelfHolder.INSTANCE.getCurrentShelfId(), shelf.getTimestamp())
            .enqueue(new retrofit2.Callback<Void>() {
							@Override
							public void onResponse(Call<Void> call, Response<Void> response) {
								switch (response.code()) {
                                    case HttpURLConnection.HTTP_NO_CONTENT :
                                        unlockMagazines();
                                        dismissLoadingDialog();
                                        break;
                                    case HttpURLConnection.HTTP_RESET :
                                        refresh(true);
                                        break;
                                    default :
                                        dismissLoadingDialog();
                                        break;
                                }

							}

							@Override
							public void onFailure(Call<Void> call, Throwable t) {
							    dismissLoadingDialog();
							}
						});
		} else {
			// No usable cached shelf, so the thumbs are built when the downloaded shelf arrives.
			refresh(true);
		}
	}

	/**
	 * When the intent carries START_DOWNLOAD, cancels the notification with
	 * NotificationSender.NOTIFICATION_ID and keeps the extra's value.
	 */
	private void startDownload() {
		Intent i = getIntent();
		if (i.hasExtra("START_DOWNLOAD")) {
			removeNotification();
			startDownload = i.getStringExtra("START_DOWNLOAD");
		}
	}

	private void removeNotification() {
		NotificationManager manager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
		manager.cancel(NotificationSender.NOTIFICATION_ID);
	}

	/**
	 * app is assigned here, so it is null before the first onResume; initMagazinesContainer later
	 * hands the thumb list to it.
	 */
	private void configApplication() {
		app = (NewsstandApplication) this.getApplication();
		app.setActivity(this);
	}

	private void configActivity() {
		userAccount = AccountRetriever.getUserAccount(this);
		Log.d(TAG, "APP_ID: " + getString(R.string.app_id) + ", USER_ID: " + userAccount);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pausing the other tag and resuming the GIND tag lets only this screen's cover requests
		// proceed; onPause swaps them back.
		Picasso.with(this).pauseTag("PICASSO_COVER_TAG_OTHERS");
		Picasso.with(this).resumeTag("PICASSO_COVER_TAG_GIND");

		configApplication();
		checkPlayServices();
		checkBillingServices();
		// Re-evaluates enabled state and prices on every resume, for example after returning from
		// a purchase screen.
		unlockMagazines();
		checkPromotion(previousPromotionState);

		isVisible = true;

		// The application-level flag asks for a fresh shelf download. It is cleared right after,
		// so each request triggers only one refresh.
		if (app.getRefreshShelf()) {
			refresh(true);
		}

		app.setRefreshShelf(false);

		setLoginMenuItemText();

		if(magazineState != null) {
			magazineState.updateState();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;

		Picasso.with(this).resumeTag("PICASSO_COVER_TAG_OTHERS");
		Picasso.with(this).pauseTag("PICASSO_COVER_TAG_GIND");
	}

	@Override
	public void onDestroy() {
		// The billing service is unbound before the activity is torn down by super.onDestroy().
		BillingGooglePlayUtils.unbindBillingService(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gind, menu);
		this.menu = menu;

		// Items with an action view deliver clicks to that view, not to onOptionsItemSelected, so
		// both listeners forward the click by hand.
		final MenuItem menuFavouritesItem = menu.findItem(R.id.actionFavourites);
		if(menuFavouritesItem != null) {
			View actionView = menuFavouritesItem.getActionView();
			if(actionView != null) {
				actionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onOptionsItemSelected(menuFavouritesItem);
					}
				});
			}
		}

		// The menu now exists, so the state update can reach the favourites icon through the menu
		// field.
		magazineState.updateState();

		final MenuItem menuAlertsItem = menu.findItem(R.id.alert_item);
		if (menuAlertsItem != null) {
			View actionView = menuAlertsItem.getActionView();
			if (actionView != null) {
				actionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onOptionsItemSelected(menuAlertsItem);
					}
				});
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		BillingMenuItemsVisibilityHelper.setBillingMenuItemsVisibility(menu);
		// Alert items stay hidden until isAlertsChanged reports true.
		menu.setGroupVisible(R.id.menu_alert_group, shouldShowAlerts);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionFavourites:
			// Toggles the favourite state; the listener from createFavourites then swaps the heart
			// icon.
			magazineState.changeStateAction();
			return true;
		case android.R.id.home:
			finish();
			return true;
		case R.id.alert_item:
			startActivity(new Intent(GindActivity.this, AlertActivity.class));
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Order matters. The purchased list and login data are dropped, the shelf holder is
	 * re-initialised, and the shelf is downloaded again for a logged-out user. Calling
	 * unlockMagazines right away relocks every paid thumb against the now empty list, before the
	 * download returns.
	 */
	public void logOut() {
      purchasedMagazinesList = new ArrayList<>();
      LoginDataHolder.INSTANCE.resetLoginData();
      clearSharedPrefs();

      ShelfHolder.INSTANCE.init(getApplicationContext());
      showLoadingDialog(getString(R.string.loading_dialog_messagee));
      refresh(true);
      unlockMagazines();

      TokenRefresherHolder.INSTANCE.stop();
  }

  private void clearSharedPrefs() {
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = sharedPrefs.edit();

    // Blanks the saved newspaper id so the next login starts without it.
    editor.putString(SAVED_NEW_NEWSPAPER_ID, "");
    editor.apply();
  }

	public void makeSubscription() {
		ShowSubsribeOptionsTask task = new ShowSubsribeOptionsTask(this);
		task.execute();
    }

	/**
	 * Compares every owned Google product id with every thumb's product id and marks matches as
	 * purchased by edition name. markMagazineAsPurchased calls unlockMagazines again, which calls
	 * back into this method. The loop ends because a name already in the list returns early, so
	 * each pass can only add new names.
	 */
	public void restoreBoughtItems(boolean inApp) {
		GoogleOwnedItems ownedInappItems = BillingGooglePlayUtils.getPurchasedMagazines();

		Log.i(TAG, "Already purchased inapp items: " + ownedInappItems.purchaseItemList);

		// A null owned list means there is nothing to restore, and no thumb state changes.
		if (ownedInappItems.purchaseItemList == null) {
			return;
		}

		for (String productId : ownedInappItems.purchaseItemList) {
			for (MagazineThumb magazine : magazinesThumbList) {
				if (productId.equals(magazine.getMagazine().getGoogleProductId())) {
					markMagazineAsPurchased(magazine.getMagazine().getName());
				}
			}
		}
	}

  /**
   * Works in three passes under the activity lock. First, enabled and owned are set from
   * purchasedMagazinesList by name. Second, thumbs without a product id are enabled as free, and
   * locked paid ones have their ids collected. Third, buttons and prices are updated. For example,
   * with A free, B paid and purchased, and C paid and not purchased, A and B are enabled, B is
   * owned, and prices are requested only for C's id.
   */
  public void unlockMagazines() {
    synchronized (this) {
      for (MagazineThumb magazine : magazinesThumbList) {
        magazine.getMagazine().setEnabled(purchasedMagazinesList.contains(magazine.getMagazine().getName()));
        magazine.setIsOwned(purchasedMagazinesList.contains(magazine.getMagazine().getName()));
      }

      //obtain magazines prices
      ArrayList<String> purchaseIdList = new ArrayList<>();
      for (MagazineThumb magazine : magazinesThumbList) {
        if (StringUtils.isEmpty(magazine.getMagazine().getGoogleProductId())) {
          magazine.getMagazine().setEnabled(true);
        } else {
          if (!magazine.getMagazine().isEnabled()) {
            purchaseIdList.add(magazine.getMagazine().getGoogleProductId());
          }
        }
      }

      // Only ids of locked paid editions are queried, so an empty list is passed when everything
      // is unlocked.
      Map<String, String> magazinePrices = BillingGooglePlayUtils.getMagazinesPrices(purchaseIdList);

      //show buy button if magazine isn't unlocked and show progress
      for (MagazineThumb magazine : magazinesThumbList) {
        magazine.setButtonsVisibility();
        setMagazinePrice(magazine, magazinePrices);
      }

        Log.d(TAG, "unlockMagazines: ");
    }
    // Runs outside the synchronized block; any newly restored purchase triggers another
    // unlockMagazines through markMagazineAsPurchased.
    restoreBoughtItems(false);
  }

  private void setMagazinePrice(MagazineThumb magazine, Map<String, String> magazinePrices) {
		// The lookup uses the thumb's own product id, so thumbs whose id was not queried get
		// whatever the map holds for that key.
		magazine.showPrice(magazinePrices.get(magazine.getMagazine().getGoogleProductId()));
	}

    public synchronized void refresh(final boolean showLodadingDialog) {
			// The spinner change is posted to the UI thread so refresh can also be called from
			// background callbacks; the shelf request itself is asynchronous.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(showLodadingDialog);
					}
				}
			});
			downloadShelf();
    }

    private void downloadShelf() {
		// Any earlier shelf call is cancelled first, so only the newest request updates the
		// screen.
		cleanRetrofitRequest(shelfRequest);
		// The request carries the current promotion trigger, so the server can return a
		// promotional shelf; see createShelfApi.
		shelfRequest = createShelfApi(getResources().getString(R.string.multiNewsstandID), ShelfHolder.INSTANCE.getCurrentShelfId(), Promotion.STATE.getPromotionTriggerInformation());
		shelfRequest.enqueue(new retrofit2.Callback<ShelfV2>() {
			@Override
			public void onResponse(Call<ShelfV2> call, Response<ShelfV2> response) {
				if(response.isSuccessful()) {
					// saveShelf stores the shelf, reloads it from the offline copy and rebuilds
					// the thumbs before the purchase list is fetched.
					saveShelf(response.body());
					swipeRefreshLayout.setRefreshing(false);
					dismissLoadingDialog();
					// A logged-out user keeps the current purchased list; only a logged-in user's
					// list is fetched again.
					if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
						ApiHelper
								.getApi(getApplicationContext())
								.getPurchasedMagazines(ShelfHolder.INSTANCE.getCurrentShelf().getId())
								.enqueue(new retrofit2.Callback<List<PurchasedMagazinesModel>>() {
									@Override
									public void onResponse(Call<List<PurchasedMagazinesModel>> call, Response<List<PurchasedMagazinesModel>> response) {
										if(response.isSuccessful()) {
											// A null body counts as no purchases, so every paid
											// thumb not covered otherwise is relocked.
											List<PurchasedMagazinesModel> purchasedIssues = response.body() == null ? new ArrayList<PurchasedMagazinesModel>() : response.body();
											List<String> ids = new ArrayList<>();
											for(PurchasedMagazinesModel issues : purchasedIssues) {
												ids.add(issues.getId());
											}
											// The ids from the server are stored as the purchased
											// names and persisted for offline use before thumbs
											// are unlocked.
											setPurchasedMagazinesList(ids);
											unlockMagazines();
											if (swipeRefreshLayout != null) {
												swipeRefreshLayout.setRefreshing(false);
											}
										} else {
											// On an error reply the thumbs are rebuilt from the
											// shelf just saved and unlocked against the cached
											// purchased list.
											Log.d(TAG, "do on error called");
											Toast.makeText(getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_SHORT).show();
											if (swipeRefreshLayout != null) {
												swipeRefreshLayout.setRefreshing(false);
											}
											createThumbnails();
											unlockMagazines();
										}
									}

									@Override
									public void onFailure(Call<List<PurchasedMagazinesModel>> call, Throwable t) {
										Log.d(TAG, "do on error called");
										Toast.makeText(getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_SHORT).show();
										if (swipeRefreshLayout != null) {
											swipeRefreshLayout.setRefreshing(false);
										}
										createThumbnails();
										unlockMagazines();
									}
								});
					}
				} else {
					// A non-success shelf reply leaves shelf as it was, so the thumbs are rebuilt
					// from the previously saved copy.
					if (swipeRefreshLayout != null) {
						swipeRefreshLayout.setRefreshing(false);
					}
					Log.d(TAG, "do on error called");
					Toast.makeText(getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_SHORT).show();
					createThumbnails();
					unlockMagazines();
					dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(Call<ShelfV2> call, Throwable t) {
				// A cancelled call came from cleanRetrofitRequest, either a newer download or
				// onStop, so it changes nothing on screen.
				if(call.isCanceled()) {
                    Log.d(TAG, "shelfRequest is Canceled");
                } else {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Log.d(TAG, "do on error called");
                    Toast.makeText(getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_SHORT).show();
                    createThumbnails();
                    unlockMagazines();
                    dismissLoadingDialog();
                }
			}
		});
    }

	/**
	 * Records the promotion id only when the terms were confirmed, plus the current login state;
	 * onCreate compares both on the next start. For example, a shelf saved while logged in is
	 * downloaded again after a start while logged out.
	 */
	private void saveShelf(ShelfV2 shelf) {
		if (Promotion.STATE.isTosConfirmed()) {
			shelf.setPromotionId(Promotion.STATE.getCurrentPromotionId());
		}
		shelf.setWasUserLoggedIn(LoginDataHolder.INSTANCE.isUserLoggedIn());
		OfflineShelfHolder.INSTANCE.saveShelf(getApplicationContext(), new Gson().toJson(shelf), ShelfHolder.INSTANCE.getCurrentShelfId());
		// Reloads from the offline copy instead of using the argument, so the field always matches
		// what is stored, and rebuilds the favourites state.
		createShelf();
		createThumbnails();
		unlockMagazines();
		swipeRefreshLayout.setRefreshing(false);
	}

	@Nullable
	private ShelfV2 getSavedShelf() {
		return OfflineShelfHolder.INSTANCE.getShelf(getApplicationContext(), ShelfHolder.INSTANCE.getCurrentShelfId());
	}

	/**
	 * Replacing the shelf also rebuilds magazineState through postShelfCreated.
	 */
	private void createShelf() {
		shelf = getSavedShelf();
		postShelfCreated();
	}

	private void postShelfCreated() {
		createFavourites();
	}

	private void openPublication() {
		// Matches by edition name among the loaded thumbs only. It is tried again after every
		// page, so an edition on a later page opens once that page is loaded.
		if(publicationId != null) {
			for(MagazineThumb thumb : magazinesThumbList) {
				if(thumb.getMagazine().getName().equals(publicationId)) {
					publicationId = null;
					thumb.showMagazineDescription();
					break;
				}
			}
		}
	}

	private void initActionBar() {
		// The action bar title comes from ShelfHolder's current shelf, not from the downloaded
		// ShelfV2.
		ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), ShelfHolder.INSTANCE.getCurrentShelf().getTitle());
	}

	/**
	 * Each tab disables all tabs, stops scrolling, records itself as active, reloads the list from
	 * scratch and moves the selection marker. The tabs are enabled again in the page worker's
	 * onPostExecute.
	 */
	private void initTabsBar() {

		tabAll = (RelativeLayout)findViewById(R.id.ll_tab_all);
		tabBought = (RelativeLayout)findViewById(R.id.ll_tab_bought);
		tabDownloaded = (RelativeLayout)findViewById(R.id.ll_tab_downloaded);

		markAll = findViewById(R.id.v_selected_all);
		markBought = findViewById(R.id.v_selected_bought);
		markDownloaded = findViewById(R.id.v_selected_downloaded);


		tabAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setTabsEnabled(false);
				stopScrolling();
				currentActiveTab = 1;
				loadDataNewTab(1);
				markAll.setVisibility(View.VISIBLE);
				markBought.setVisibility(View.INVISIBLE);
				markDownloaded.setVisibility(View.INVISIBLE);
			}
		});

		tabBought.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabsEnabled(false);
				stopScrolling();
				currentActiveTab = 2;
				loadDataNewTab(2);
				markAll.setVisibility(View.INVISIBLE);
				markBought.setVisibility(View.VISIBLE);
				markDownloaded.setVisibility(View.INVISIBLE);
			}
		});

		tabDownloaded.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabsEnabled(false);
				stopScrolling();
				currentActiveTab = 3;
				loadDataNewTab(3);
				markAll.setVisibility(View.INVISIBLE);
				markBought.setVisibility(View.INVISIBLE);
				markDownloaded.setVisibility(View.VISIBLE);
			}
		});
	}

	private void stopScrolling() {
		// A zero-distance smooth scroll stops a fling in progress before the list is cleared.
		magazinesContainer.smoothScrollBy(0, 0);
	}

	private void loadDataNewTab(int tabNumber) {
		// isFirstLoad is false, so the layout is not inflated again and the tab markers set by the
		// click stay as they are.
		clearMagazineContainer();
		loadNextPageOfData(false, tabNumber);
		Log.d(TAG, "loadDataNewTab: " + tabNumber);
	}

	private void setTabsEnabled(boolean isEnabled) {
		// Returns only when all three tabs are null, which is the case before
		// changeViewToMagazines has inflated the layout.
		if (tabAll == null && tabBought == null && tabDownloaded == null) return;
		Log.d(TAG, "setTabsEnabled: " + isEnabled);
		tabAll.setEnabled(isEnabled);
		tabBought.setEnabled(isEnabled);
		tabDownloaded.setEnabled(isEnabled);
	}

	public void createThumbnails() {
        Log.d(TAG, "createThumbnails: ");
		// The restriction helper is rebuilt from the current shelf and login data for every full
		// rebuild.
		magazineRestrictionHelper = createRestrictionForMagazine();
		// The first load inflates the layout again with the All tab marked, so it is the active tab.
		currentActiveTab = 1;
		clearMagazineContainer();
		// A null tab reaches buildThumbs as tab 1, and isFirstLoad inflates the layout again.
		loadNextPageOfData(true, null);
	}

	private synchronized void clearMagazineContainer() {
		// Cleared in place, so the adapter and the application, which hold this same list, also
		// see it emptied.
		magazinesThumbList.clear();
		numberOfLoadedElements = 0;
		numberOfCheckedEditions = 0;
	}

	private synchronized void loadNextPageOfData(final boolean isFirstLoad, final Integer activeTab) {
		// cancel(true) may interrupt the running page, and a new worker takes its place with the
		// current counters.
		if (nextPageOfDataWorker != null) {
			nextPageOfDataWorker.cancel(true);
		}

		nextPageOfDataWorker = new AsyncTask<Void, Void, Void>() {

			Parcelable state = null;

			@Override
			protected void onPreExecute() {
				setTabsEnabled(false);
                numberOfLoadedElements += 3; /* number of thumbs to load in one AsyncTask run*/

				// The first load inflates the layout; later pages only show the small progress bar
				// under the grid.
				if (isFirstLoad) {
					changeViewToMagazines();
				} else {
					ProgressBar progressBar = (ProgressBar) findViewById(R.id.gv_progress_bar);
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}

                // The scroll position is saved only for pages of the tab already shown.
                // createThumbnails passes null, which never equals currentActiveTab, so a full
                // rebuild starts at the top. Tab clicks and scroll loads pass the active tab, so
                // their position is restored.
                if(currentActiveTab.equals(activeTab)) {
					state = magazinesContainer.onSaveInstanceState();
                }
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the main thread; buildThumbs synchronizes on the activity while it
				// extends the shared list.
				buildThumbs(numberOfLoadedElements, activeTab);
				setMagazineThumbListIndexes();
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				// A new adapter is set on every page, which resets the grid, so the saved position
				// is restored right after.
				initMagazinesContainer();

                if(state != null) {
					magazinesContainer.onRestoreInstanceState(state);
				}

			    isLoading = false;

				unlockMagazines();

				ProgressBar progressBar = (ProgressBar) findViewById(R.id.gv_progress_bar);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
                }

				// Tabs come back only after a page is posted, so a second tab click cannot start
				// while a page is still being built.
				setTabsEnabled(true);
				openPublication();
			}
		};
		nextPageOfDataWorker.execute();
	}

	/**
	 * Appends thumbs until the list reaches numberOfMaxPositions, checking the shelf's editions
	 * from the first one not checked yet. The method returns once it passes the last edition. A
	 * null tab is treated as tab 1.
	 */
	private void buildThumbs(final int numberOfMaxPositions, @Nullable Integer activeTab) {
		synchronized (this) {
			if (activeTab == null) {
				activeTab = 1;
			}
			try {
				// Starts after the last edition already checked, so earlier pages are not scanned
				// again. For example, on tab 3 with editions a–e where only b and d are on the
				// device and the target is 3, counters 0 to 4 add b and d. Counter 5 is past the
				// end, so the method returns with two thumbs and numberOfCheckedEditions at 5.
				for (int counter = numberOfCheckedEditions; magazinesThumbList.size() < numberOfMaxPositions; counter++) {

					if (counter < shelf.getEditionList().size()) {
						// Advanced before the edition is built, so an edition that throws is
						// skipped by the next page.
						numberOfCheckedEditions = counter + 1;

						PublicationShelfModel book = shelf.getEditionList().get(counter);
						// The edition model gets the shelf id and holder name before MagazineUtils
						// builds the Publication from it.
						book.setMagazineId(String.valueOf(shelf.getId()));
						book.setMagazineTitle(ShelfHolder.INSTANCE.name);

						Publication magazine = MagazineUtils.buildMagazine(book, this);

						MagazineThumb thumb = null;
						switch(activeTab) {

							case 1 :{
								thumb = MagazineUtils.buildThumb(magazine, this, magazineRestrictionHelper, promotionActionHelper);
							} break;
							case 2: {
								// Same rule countBoughtItems uses: free, purchased by name, or
								// covered by an active subscription.
								if (StringUtils.isEmpty(book.getGoogle_product_id())|| purchasedMagazinesList.contains(book.getName()) || SubscriptionStatus.isSubscriptionActive()) {
									thumb = MagazineUtils.buildThumb(magazine, this, magazineRestrictionHelper, promotionActionHelper);
								}
							} break;
							case 3: {
								// Only editions whose files exist on the device are shown on this
								// tab.
								if (MagazineUtils.magazineExists(book.getName(), getApplicationContext())) {
									thumb = MagazineUtils.buildThumb(magazine, this, magazineRestrictionHelper, promotionActionHelper);
								}
							} break;
						}

						if (thumb != null) {
							magazinesThumbList.add(thumb);
						}
					} else {
						return;
					}
				}
			} catch (final Exception e) {
				// Any exception ends the page. Thumbs added before it stay, and the toast is
				// posted to the UI thread because this runs in the background.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Log.e(this.getClass().getName(), "Error loading the shelf elements." + e.getMessage());
						Toast.makeText(GindActivity.this, R.string.shelf_downloading_problem, Toast.LENGTH_LONG).show();

						e.printStackTrace();
					}
				});
			}
		}
	}


	private MagazineRestrictionHelper createRestrictionForMagazine() {
		// Built from this activity, the current ShelfV2 and the login data, with checkInLocal set
		// to true.
		return MagazineRestrictionHelper
				.with(this)
				.publisher(shelf)
				.user(LoginDataHolder.INSTANCE.getLoginData())
				.checkInLocal(true)
				.build();
	}

	private synchronized void setMagazineThumbListIndexes() {
		// Reassigns positions 0 to n-1 after every page, so each thumb's index matches its place
		// in the shared list.
		for (int counter = 0; counter < magazinesThumbList.size(); counter++) {
			MagazineThumb magazineThumb = magazinesThumbList.get(counter);
			magazineThumb.setListIndex(counter);
		}
	}

	private void changeViewToMagazines() {
		// setContentView replaces the whole view tree, so the tabs, grid, refresh layout and
		// drawer are all looked up again here.
		setContentView(R.layout.activity_gind);

		initTabsBar();

		magazinesContainer = (GridView) findViewById(R.id.thumbsContainer);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh gesture downloads the shelf again.
				refresh(true);
			}
		});
		noIssuesText = findViewById(R.id.noIssusesText);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		initActionBar();
	}

	private void initEventBus() {
		// Subscribes this activity's onEvent handlers to the default EventBus.
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RefreshShelfMessageEvent event){
        refresh(true);
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MagazineDeletedEvent event){
		lockDeletedMagazine(event.getName());
        refresh(true);
    }

	private void lockDeletedMagazine(String magazineName) {
		for(MagazineThumb item : magazinesThumbList) {
			if (item.getMagazine().getName().equals(magazineName)) {
				item.enableDownloadAction();
				item.setButtonsVisibility();
				break;
			}
		}
	}

	/**
	 * mDrawerLayout is assigned in changeViewToMagazines, so this expects the layout to be
	 * inflated.
	 */
	public void closeDrawer(int drawerPosition) {
		mDrawerLayout.closeDrawer(drawerPosition);
	}

	private void initMagazinesContainer() {
		// An empty list shows the no-issues text instead of the grid; otherwise a new adapter
		// wraps the shared list, which is also given to the application.
		if (magazinesThumbList.isEmpty()) {
			magazinesContainer.setVisibility(View.GONE);
			noIssuesText.setVisibility(View.VISIBLE);
		} else {
			noIssuesText.setVisibility(View.GONE);
			magazinesContainer.setVisibility(View.VISIBLE);
			initLazyLoading();
			ThumbsAdapter thumbsAdapter = new ThumbsAdapter(magazinesThumbList);
			magazinesContainer.setAdapter(thumbsAdapter);
			app.setMagazinesThumbList(magazinesThumbList);
		}
	}

	private void initLazyLoading() {
		Log.d(TAG, "initLazyLoading: ");
		// The listener is created once and reused; clearState runs on it for every page that is
		// posted.
		if (gridViewOnScrollListener == null) {
			gridViewOnScrollListener = new GridViewOnScrollListener(this);
		}

		magazinesContainer.setOnScrollListener(gridViewOnScrollListener);
		gridViewOnScrollListener.clearState();

	}

	public void viewMagazine(BookJson magazine, Publication magazineJson) {
		// Passes the magazine name, PDF URL and edition type as extras to MagazineActivity.
		Intent magazineIntent = new Intent(GindActivity.this, MagazineActivity.class);
		magazineIntent.putExtra("com.dalsaria.abaker.MAGAZINE_NAME", magazine.getMagazineName());
		magazineIntent.putExtra("com.dalsaria.abaker.PDF", magazineJson.getUrlPdf());
		magazineIntent.putExtra("com.dalsaria.abaker.EDITION_TYPE", magazineJson.getEditionType());
		startActivity(magazineIntent);
	}

	@Override
	public void postExecute(int action, String... results) {
		gindMandatorHandlersHolder.handleResults(action, results);
	}

	public void setLoginMenuItemText() {
		// Only refreshes the favourites state; it has no effect before createFavourites has run.
		if(magazineState != null) {
			magazineState.updateState();
		}
	}

	public String getVersionString() {
		return VersionNameUtils.getVersionName(this);
	}

	@Override
	public void dismissLoadingDialog() {
		LoadingDialogHelper.INSTANCE.dismissLoadingDialog(this);
	}

	private boolean checkPlayServices() {
		// On a user-recoverable error nothing is shown and false is returned. Any other failure
		// finishes the activity.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

			} else {
				Log.e(this.getClass().toString(), "This device does not support Google Play Services.");
				finish();
			}
			return false;
		}
		return true;
	}

	private void checkBillingServices() {
		// Binds again only when the earlier binding is gone, so a resume does not bind twice.
		if (!BillingGooglePlayUtils.isBillingServiceBound()) {
			BillingGooglePlayUtils.bindBillingService(this);
		}
	}


	/**
	 * Parses a date from each array entry and sorts the dates newest first, so index 0 is the
	 * latest. It then starts a download for every loaded thumb whose formatted publish date equals
	 * that latest date and whose files are not on the device yet.
	 */
	private void startDownloadLastContent(JSONArray jsonArray) {
		try {
			List<Date> dates = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				String date = new JSONObject(jsonArray.getString(i)).getString("date");
				dates.add(DateUtils.DATE_INPUT_FORMATTER.parse(date));
			}

			Collections.sort(dates, new Comparator<Date>() {
				@Override
				public int compare(Date lhs, Date rhs) {
					return rhs.compareTo(lhs);
				}
			});

			for (int i = 0; i < magazinesThumbList.size(); i++) {
				MagazineThumb thumb = magazinesThumbList.get(i);

				// The same latest date is formatted on each pass. An empty array makes get(0)
				// throw, which the catch below absorbs.
				String magazineThumbDate = DateUtils.getDateOutputFormatter(this).format(dates.get(0));
				if (thumb.getMagazine().getFormattedPublishDate().equals(magazineThumbDate)) {
                    if (!MagazineUtils.magazineExists(thumb.getMagazine().getName(), this)) {
						Log.d(this.getClass().toString(), "Automatically starting download of " + thumb.getMagazine().getName());
						thumb.startPackageDownload();
                    } else {
						Log.d(this.getClass().toString(), "The magazine with name '" + thumb.getMagazine().getName() + "' already exists.");
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the shelf call when the activity is hidden; its onFailure then sees a cancelled
		// call and does nothing.
		cleanRetrofitRequest(shelfRequest);
	}

	@Override
	public void onBackPressed() {
		// Until the first page is posted, back exits at once. After that, any thumb still
		// downloading brings up a confirmation dialog.
		if (!isLoading) {
			boolean isDownloading = false;
			for (int counter = 0; counter < magazinesThumbList.size(); counter++) {
				if (magazinesThumbList.get(counter).isDownloading()) {
					isDownloading = true;
					break;
				}
			}

			if (isDownloading) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.exit)
						.setMessage(R.string.closing_app)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirming cancels every running download before leaving;
								// choosing no just closes the dialog and stays.
								terminateDownloads();
								GindActivity.super.onBackPressed();
								TokenRefresherHolder.INSTANCE.stop();
							}
						})
						.setNegativeButton(R.string.no, null).show();
			} else {
				super.onBackPressed();
				TokenRefresherHolder.INSTANCE.stop();
			}
		} else {
			super.onBackPressed();
			TokenRefresherHolder.INSTANCE.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Only request codes 2 and 3 are handled; other results are ignored and super is not
		// called.
		if (requestCode == PURCHASING_ACTIVITY_FINISH) {
		    handleMagazinePurchased(resultCode, i);
		} else if (requestCode == SUBSCRIPTION_ACTIVITY_FINISH) {
            handleSubscriptionPurchased(resultCode, i);
		}
	}

	private void handleMagazinePurchased(int resultCode, Intent i) {
		if (resultCode == RESULT_OK) {
			// On success the purchase data extra and the current thumb list are sent for server
			// confirmation; anything else is only logged.
			BillingServerUtils.confirmBuying(this, i.getStringExtra("INAPP_PURCHASE_DATA"), magazinesThumbList);
		} else {
		    Log.w(this.getClass().getName(), "Magazine purchasing process failed");
        }
	}

	private void handleSubscriptionPurchased(int resultCode, Intent i) {
		if (resultCode == RESULT_OK) {
			// On success the purchase data extra is sent for server confirmation of the
			// subscription; anything else is only logged.
			BillingServerUtils.confirmSubscription(this, i.getStringExtra("INAPP_PURCHASE_DATA"));
		} else {
			Log.w(this.getClass().getName(), "Magazine subscription process failed");
		}
	}

	private void terminateDownloads() {
		// Cancels the package download of each thumb that reports it is downloading.
		for (MagazineThumb thumb : magazinesThumbList) {
			if (thumb.isDownloading()) {
				thumb.getPackDownloader().cancelDownload();
			}
		}
	}

	@Override
	public void loadData(int counter) {
		// The scroll listener passes a position. A page is loaded only while that position is
		// below the active tab's total; with 10 editions on tab 1, position 9 loads and 10 does
		// not.
		if (isMoreDataAvailable(counter)) {
			loadNextPageOfData(false, currentActiveTab);
        }
    }

	private boolean isMoreDataAvailable(int currentPosition) {
		switch(currentActiveTab) {
			// Each tab compares against its own total: all editions, bought editions or downloaded
			// editions; an unknown tab returns false.
			case 1: return currentPosition >= shelf.getEditionList().size() ? false : true;
			case 2: return currentPosition >= countBoughtItems() ? false : true;
			case 3: return currentPosition >= countDownloadedItems() ? false : true;
		}
		return false;
	}

	/**
	 * Counts the editions tab 2 shows: no product id, in the purchased list, or covered by an
	 * active subscription.
	 */
	private int countBoughtItems() {
		int boughtItemsSize = 0;
		for (PublicationShelfModel magazine : shelf.getEditionList()) {
			// An edition is skipped only when it is paid, not in the purchased list, and no
			// subscription is active.
			if (!StringUtils.isEmpty(magazine.getGoogle_product_id()) && !purchasedMagazinesList.contains(magazine.getName()) && !SubscriptionStatus.isSubscriptionActive()) {
				continue;
			}
			boughtItemsSize++;
		}

		return boughtItemsSize;
	}

	/**
	 * Scans the whole edition list and checks the device for each one on every call.
	 */
	private int countDownloadedItems() {
		int downloadedItemsSize = 0;

		for (PublicationShelfModel magazine : shelf.getEditionList()) {
			if (!MagazineUtils.magazineExists(magazine.getName(), getApplicationContext())) {
				continue;
			}
			downloadedItemsSize++;
		}
		return downloadedItemsSize;
	}

	public static MagazineThumb getMagazineThumb(int position) {
		// Indexes the shared static list; an out-of-range position throws
		// IndexOutOfBoundsException.
		return magazinesThumbList.get(position);
	}

	@Override
	public void createLayout() {

	}

	private void createFavourites() {
		// The MagazineCreator supplies the current shelf id and a label from ShelfHolder's shelf
		// model. The label's cover is the first edition of this activity's ShelfV2, when that list
		// has entries.
		this.magazineState = Favourites.create(new PublishingHelper(DatabaseCreator.init(getApplicationContext()).getDatabase())).getMagazineState(new MagazineCreator() {
			@Override
			public String getMagazineId() {
				return ShelfHolder.INSTANCE.getCurrentShelfId();
			}

			@Override
			public MagazineLabel create() {
				MagazineLabel label = new MagazineLabel();
				ShelfModel shelf = ShelfHolder.INSTANCE.getCurrentShelf();
				if(shelf != null) {
                    label.setMagazineId(shelf.getId());
                    label.setTitle(shelf.getTitle());

					if (GindActivity.this.shelf != null && GindActivity.this.shelf.getEditionList() != null && !GindActivity.this.shelf.getEditionList().isEmpty()) {
						label.setCoverUrl(GindActivity.this.shelf.getEditionList().get(0).getCover());
					}
				}
				return label;
			}
		}, new ChangeStateListener() {
			@Override
			public void changeState(final boolean favourites) {
				// The state change is posted to the main looper before the menu view is touched.
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (menu != null) {
                            final MenuItem menuItem = menu.findItem(R.id.actionFavourites);
                            if(menuItem != null) {
                                View actionView = menuItem.getActionView();
                                if(actionView != null) {
                                    final IconTextView menuGindFavourites = (IconTextView)actionView.findViewById(R.id.menuGindFavourites);
                                    if(menuGindFavourites != null) {
                                    	// A filled heart marks the shelf as a favourite; an
                                    	// outlined heart marks it as not a favourite.
                                    	if (favourites) {
                                            menuGindFavourites.setText("{fa-heart}");
										} else {
                                            menuGindFavourites.setText("{fa-heart-o}");
										}
                                    }
                                }
                            }
						}
					}
				});
			}
		});
	}

	@Override
	public void newsstandState(NewsstandState state) {
		// Both promotion states run checkPromotion with the stored previous state; a regained
		// network runs the offline promotion check.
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
		}
	}

	@Override
	public void changePromotionState(NewsstandState state) {
		String stateName = "";
		// Logs the new state and always downloads the shelf again. Leaving a promotion also runs
		// checkWiFiPromotion, and other states log an empty name.
		switch (state) {
			case IN_PROMOTION: {
				stateName = "IN_PROMOTION";
			} break;
			case OUT_PROMOTION: {
				stateName = "OUT_PROMOTION";
				checkWiFiPromotion();
			} break;

		}
		Log.d(this, TAG, "Promotion", "change promotion state to " + stateName);
		refresh(true);
	}

	private Call<ShelfV2> createShelfApi(String name, String magazineId, @Nullable PromotionTriggerInformation new_promotion) {
		// Beacon triggers send BeaconData, and WiFi triggers send WiFiData, both with the device
		// id. A null trigger or any other type falls through to an empty BeaconData. Each cast
		// relies on the trigger's type matching its class.
		if(new_promotion != null) {
			switch (new_promotion.getPromotionType()) {
				case BEACONS: {
					Log.d(this, TAG, "Promotion", "create shelf api for beacon data with promotion  [promotion id: " + Promotion.STATE.getCurrentPromotionId() + "]");
					BeaconInformation information = (BeaconInformation) new_promotion;
					return ApiHelper
							.getApi(getApplicationContext())
							.getShelf(
									name,
									magazineId,
									new BeaconData(information.getMajor(),
											information.getMinor(),
											information.getAddress(),
											DeviceIdHolder.getDeviceId(),
											information.getProximityUUID()));
				}
				case WIFI: {
					Log.d(this, TAG, "Promotion", "create shelf api for wifi data with promotion  [promotion id: " + Promotion.STATE.getCurrentPromotionId() + "]");
					WiFiInformation information = (WiFiInformation) new_promotion;
					return ApiHelper
							.getApi(getApplicationContext())
							.getShelf(
									name,
									magazineId,
									new WiFiData(
                                            information.getWifiSSID(),
                                            information.getWifiMAC(),
                                            DeviceIdHolder.getDeviceId()
                                    ));
				}
			}
		}
		Log.d(this, TAG, "Promotion", "create shelf api without promotion");
		return ApiHelper
				.getApi(getApplicationContext())
				.getShelf(
						name,
						magazineId,
						new BeaconData());
	}

	@Override
	public void isAlertsChanged(boolean showAlerts) {
		// Stored first so that onPrepareOptionsMenu can apply the value even when the menu does
		// not exist yet.
		shouldShowAlerts = showAlerts;
		if (menu != null) {
			Log.d(TAG, "HardwareScanning", "alerts is changing - show alerts " + shouldShowAlerts);
			menu.setGroupVisible(R.id.menu_alert_group, shouldShowAlerts);
		} else {
			Log.d(TAG, "HardwareScanning", "alerts is changing - any action menu is NULL !");
		}
	}

	@Override
	public void showLoadingDialog(String text) {
		LoadingDialogHelper.INSTANCE.showLoadingDialog(this, text);
	}

	@Override
	public void updateProgress(int version, Long... progress) {

	}

	public void markMagazineAsPurchased(String magazienid) {

		// Duplicate names return early, without saving or unlocking again; this also ends the loop
		// through restoreBoughtItems.
		if (purchasedMagazinesList.contains(magazienid)) {
			return;
		}

		purchasedMagazinesList.add(magazienid);
		// The updated list is persisted per shelf id so the offline start path can unlock thumbs
		// from it.
		OfflineShelfHolder.INSTANCE.savePurchasedMagazinesList(this, purchasedMagazinesList, ShelfHolder.INSTANCE.getCurrentShelfId());

		unlockMagazines();
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setPurchasedMagazinesList(List<String> purchasedMagazinesList) {
		// Keeps the caller's list object and persists it, but does not unlock thumbs; the caller
		// in downloadShelf calls unlockMagazines next.
		this.purchasedMagazinesList = purchasedMagazinesList;
		OfflineShelfHolder.INSTANCE.savePurchasedMagazinesList(this, purchasedMagazinesList, ShelfHolder.INSTANCE.getCurrentShelfId());
	}

	public MagazineThumb getNewestMagazine() {
		List<MagazineThumb> magazines = GindActivity.magazinesThumbList;
		// Returns the thumb at index 0 of the current tab's list, or null when no thumb is loaded.
		if (magazines == null || magazines.isEmpty()) {
			return null;
		}
		return GindActivity.magazinesThumbList.get(0);
	}
}
