/*
 * Runs the launch screen: it shows a splash fragment, restores the login session and loads shelf
 * data on a background thread, prefetches cover images, and after a minimum branding time either
 * shows onboarding or opens the main activity. Every onResume subscribes a fresh load and onPause
 * clears the backgroundTasks marker. A load's observer compares its own disposable with that
 * marker to decide whether it may still navigate or show errors. A failed load shows a dialog
 * whose OK or cancel finishes the activity. Onboarding is shown while a flag in private shared
 * preferences is unset, and the flag is set to false as it is shown.
 */
package com.dalsaria.abaker.start;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.model.multi.Magazine;
import com.dalsaria.abaker.model.multi.MultiShelf;
import com.dalsaria.abaker.model.multi.Shelf;
import com.dalsaria.abaker.multishelf.MultiShelfHelper;
import com.dalsaria.abaker.multishelf.MultiShelfResponse;
import com.dalsaria.abaker.multishelf.MultiShelfTypes;
import com.dalsaria.abaker.start.fragments.OnBoardingFragment;
import com.dalsaria.abaker.start.fragments.SplashScreenFragment;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.Log;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import pl.telleria.multikiosk.R;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class StartActivity extends AppCompatActivity {

    private final String TAG = "StartActivity";

    /**
     * Prefetch limits: covers are fetched only from the first 5 shelves and the first 6 magazines
     * of each.
     */
    private final int MAX_SHELVES_COUNT = 5;
    private final int MAX_MAGAZINES_COUNT = 6;
    /**
     * Minimum splash time in milliseconds, counted from when the load is subscribed.
     */
    private final long BRANDING_DELAY = 2000;
    /**
     * Built during construction on the main thread, so its posted runnables also run on the main
     * thread.
     */
    private final Handler startActivityHandler = new Handler();
    private final String ON_BOARDING_PREFERENCES = "onBoardingPreferences";
    private final String ON_BOARDING_SHOW = "onBoardingShow";

    private SharedPreferences preferences;
    private SplashScreenFragment splashScreenFragment;
    private OnBoardingFragment onBoardingFragment;
    private AlertDialog terminateDialog;
    private MultiShelfHelper multiShelfHelper;
    @Nullable
    private Disposable backgroundTasks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // requestWindowFeature has to come before setContentView below, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splashScreenFragment = new SplashScreenFragment();
        setContentView(R.layout.activity_start);
        // The splash stays until the delayed runnable replaces it with onboarding or goToMain
        // closes this activity.
        replaceFragment(splashScreenFragment, "SplashScreenFragment");

        onBoardingFragment = new OnBoardingFragment();
        preferences = getSharedPreferences(ON_BOARDING_PREFERENCES, Context.MODE_PRIVATE);

        multiShelfHelper = new MultiShelfHelper(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the shelves are reloaded and the splash timer restarted each
        // time the screen returns. onPause pauses the cover prefetch tag.
        Picasso.with(getApplicationContext()).resumeTag("StartActivity");
        observeBackgroundTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending splash callback and the running load's result so no navigation
        // happens while paused. The next onResume starts both again. The load is not disposed,
        // since that would interrupt a session refresh and log the user out.
        stopSplashScreen();
        backgroundTasks = null;
        Picasso.with(getApplicationContext()).pauseTag("StartActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed so the dialog is not left attached to a stopped activity; clearing the field
        // makes onError build a new one next time.
        if (terminateDialog != null && terminateDialog.isShowing()) {
            terminateDialog.dismiss();
        }
        terminateDialog = null;
    }

    private void startSplashScreen(final long delayTime) {
        if (startActivityHandler != null) {
            startActivityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Evaluated when the delay ends, not when the runnable was posted.
                    if (shouldShowOnBoarding()) {
                        // The flag is stored before the fragment appears, so onboarding is shown
                        // only once even if the user leaves partway through it.
                        onBoardingIsShowing();
                        replaceFragment(onBoardingFragment, "OnBoardingFragment");
                    } else {
                        goToMain();
                    }
                }
            }, delayTime);
        }
    }

    private void stopSplashScreen() {
        if (startActivityHandler != null) {
            // A null token removes every callback and message on this handler, which includes any
            // pending splash runnable.
            startActivityHandler.removeCallbacksAndMessages(null);
        }
    }

    private boolean shouldShowOnBoarding() {
        if (preferences == null) {
            preferences = getSharedPreferences(ON_BOARDING_PREFERENCES, Context.MODE_PRIVATE);
        }
        // Defaults to true, so onboarding is shown until onBoardingIsShowing stores false.
        return preferences.getBoolean(ON_BOARDING_SHOW, true);
    }

    private void onBoardingIsShowing() {
        if (preferences == null) {
            preferences = getSharedPreferences(ON_BOARDING_PREFERENCES, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ON_BOARDING_SHOW, false);
        // commit writes synchronously, so the flag is on disk before onboarding is displayed.
        editor.commit();
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finishAffinity also closes activities below this one in the task, so back from the main
        // screen does not return here.
        finishAffinity();
    }

    private void replaceFragment(@NonNull Fragment fragment, String tag) {
        // Skips the transaction once the activity is destroyed; allowing state loss lets the
        // delayed runnable replace fragments even after state was saved.
        if (!isDestroyed()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.startActivityContentContainer, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Public so onboarding can end from outside this class; it goes straight to the main screen.
     */
    public void notifyFinishOnBoarding() {
        goToMain();
    }

    private void fetchCoverInToPicasso(final MultiShelfResponse multiShelfResponse) {
        if (multiShelfResponse == null || multiShelfResponse.getMultiShelf() == null || multiShelfResponse.getMultiShelf().getShelfs() == null) {
            return;
        }

        final MultiShelf multiShelf = multiShelfResponse.getMultiShelf();
        // Example: 8 shelves of 10 magazines each give at most 5 × 6 = 30 cover fetches.
        for (int shelf = 0; shelf < multiShelf.getShelfs().size() && shelf < MAX_SHELVES_COUNT; shelf++) {
            Shelf shelfItem = multiShelf.getShelfs().get(shelf);
            if (shelfItem.getMagazines() != null) {
                for (int magazinePosition = 0; magazinePosition < shelfItem.getMagazines().size() && magazinePosition < MAX_MAGAZINES_COUNT; magazinePosition++) {
                    Magazine magazine = shelfItem.getMagazines().get(magazinePosition);
                    String url = magazine.getCoverUrl();
                    // fetch downloads into Picasso's cache without a target view; the tag ties
                    // these requests to the pause and resume calls in onPause and onResume.
                    if (url != null && !url.isEmpty()) {
                        Picasso.with(getApplicationContext())
                                .load(url)
                                .tag("StartActivity")
                                .fetch();
                    }
                }
            }
        }
    }

    private void observeBackgroundTasks() {
        String rxTag = "RX";
        Log.d(rxTag, "create RXJava");
        // Captured on the main thread at subscribe time, so the branding delay below includes the
        // whole load.
        final long startBackgroundTasks = System.currentTimeMillis();
        Observable.create(createBackgroundTasks())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MultiShelfResponse>() {
                    // Only the latest load, subscribed by the last onResume, may act on its result.
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // Becomes the current load; an earlier load's disposable no longer equals
                        // this field, so its onError and onComplete return early.
                        backgroundTasks = d;
                        Log.d(rxTag, "Observable - onSubscribe");
                    }

                    @Override
                    public void onNext(MultiShelfResponse multiShelfResponse) {
                        // Unlike onError and onComplete, this does not check the current-load
                        // marker, so an older load may still prefetch covers.
                        if (isDestroyed() || isFinishing()) {
                            return;
                        }
                        fetchCoverInToPicasso(multiShelfResponse);
                        Log.d(rxTag, "Observable - onNext  thread: " + Thread.currentThread());
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isDestroyed() || isFinishing() || disposable != backgroundTasks) {
                            return;
                        }
                        // The existing dialog is reused and shown only if hidden, so repeated
                        // failures display a single dialog.
                        if (terminateDialog == null) {
                            terminateDialog = createTerminateDialog();
                        }
                        if (!terminateDialog.isShowing()) {
                            terminateDialog.show();
                        }
                        Log.d(rxTag, "Observable - onError");
                    }

                    @Override
                    public void onComplete() {
                        if (isDestroyed() || isFinishing() || disposable != backgroundTasks) {
                            return;
                        }
                        Log.d(rxTag, "Observable - onComplete thread: " + Thread.currentThread());
                        final long finishBackgroundTask = System.currentTimeMillis();
                        final long duration = finishBackgroundTask - startBackgroundTasks;
                        // Example: a 500 ms load leaves 1500 ms of splash; a 2500 ms load gives
                        // -500, clamped to 0 so the next screen appears at once.
                        long splashScreenDelay = BRANDING_DELAY - duration;
                        if (splashScreenDelay <= 0) {
                            splashScreenDelay = 0;
                        }
                        startSplashScreen(splashScreenDelay);
                    }
                });
    }

    private AlertDialog createTerminateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.start_activity_empty_multi_shelf));
        // Cancel also finishes, so back or a tap outside closes the activity just like OK.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        return builder.create();
    }

    // ========== BACKGROUND TASK ==========

    private ObservableOnSubscribe<MultiShelfResponse> createBackgroundTasks() {
        // Each subscription runs backgroundAction on the subscribing thread, here the new thread
        // chosen by subscribeOn.
        return new ObservableOnSubscribe<MultiShelfResponse>() {
            @Override
            public void subscribe(ObservableEmitter<MultiShelfResponse> e) throws Exception {
                backgroundAction(e);
            }
        };
    }

    private void backgroundAction(@NonNull ObservableEmitter<MultiShelfResponse> e) {
        // Everything below runs on the background thread, since the session refresh and the shelf
        // restore make blocking calls.
        LoginDataHolder.INSTANCE.loadLoginData();
        MultiShelfTypes multiShelfType = MultiShelfTypes.ANONYMOUS;
        // The refresh runs only for a logged-in user; if it fails, refreshUserSession has already
        // cleared the login and the anonymous shelf is loaded instead.
        if (LoginDataHolder.INSTANCE.isUserLoggedIn() && refreshUserSession()) {
            multiShelfType = MultiShelfTypes.LOGIN;
        }

        // Blocks this thread until the shelf data is restored; success yields one onNext then
        // onComplete, failure a single onError.
        final MultiShelfResponse multiShelfResponse = multiShelfHelper.restoreMultiShelfSync(multiShelfType);
        if (multiShelfResponse.isSuccess()) {
            e.onNext(multiShelfResponse);
            e.onComplete();
        } else {
            // The error carries no detail, since onError only reacts to the failure itself.
            e.onError(new Throwable());
        }
    }

    private boolean refreshUserSession() {
        final LoginApiService loginApiService = ApiHelper.getLoginApi(getApplicationContext());
        final String refreshToken = LoginDataHolder.INSTANCE.getLoginData().getRefreshToken();
        try {
            Call<LoginData> call = loginApiService.refreshLoginOnStart(refreshToken);
            // execute blocks until the response arrives, which is why this method is reached only
            // from the background thread.
            Response<LoginData> response = call.execute();
            // An error status, such as 401 for a revoked token, refreshes no session.
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
            LoginData loginData = response.body();
            // The new tokens are saved under the stored remember-me choice before the token
            // refresher is started against them.
            LoginDataHolder.INSTANCE.saveLoginData(loginData, LoginDataHolder.INSTANCE.rememberMeOn());
            TokenRefresherHolder.INSTANCE.init(getApplicationContext());
            return true;
        } catch (Exception e) {
            LoginDataHolder.INSTANCE.resetLoginData();
            TokenRefresherHolder.INSTANCE.stop();
            return false;
        }
    }

}
