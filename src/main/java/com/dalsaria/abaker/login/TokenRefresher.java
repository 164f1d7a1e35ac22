/*
 * Keeps the session alive by refreshing it on a single background thread at a fixed rate. execute
 * schedules TokenRefresherTask to run three minutes after start and then every three minutes. Each
 * run sends the current tokens and saves the answer through LoginDataHolder. stop cancels the
 * schedule and shuts the executor down, so an instance cannot be restarted. stop also needs
 * execute to have run first, because it cancels the future that execute stores.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.utils.ApiHelper;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TokenRefresher {

    private static final String LOG_TAG = TokenRefresher.class.getSimpleName();

    private static final int MINUES_INTERVAL = 3;

    private Context context;
    private TokenRefresherTask tokenRefresherTask;
    private ScheduledExecutorService scheduler;
    private Future<?> future;
    private LoginApiService loginApiService;

    public TokenRefresher(Context context) {
        this.context = context;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        tokenRefresherTask = new TokenRefresherTask();

        loginApiService = ApiHelper.getLoginApi(context);
    }

    public void execute() {
        // With a fixed rate, a run that overruns delays the next one rather than overlapping it,
        // since the executor has one thread.
        future = scheduler.scheduleAtFixedRate(tokenRefresherTask, 3, MINUES_INTERVAL, TimeUnit.MINUTES);
    }

    public void stop() {
        // Interrupts a run in progress and lets the scheduler thread end. A later start builds a
        // new refresher.
        future.cancel(true);
        scheduler.shutdown();
    }

    private class TokenRefresherTask implements Runnable {

        @Override
        public void run() {
            // Only the two I/O exceptions are caught; any other exception escaping run makes the
            // executor suppress all later runs.
            try {
                LoginData loginData = LoginDataHolder.INSTANCE.getLoginData();

                LoginData newLoginData = loginApiService.refreshLogin
                        ("Bearer " + loginData.getAccessToken(),
                                loginData.getRefreshToken(),
                                loginData.getExpire()).execute().body();

                // Only a response carrying a refresh token replaces the stored session, and only
                // while the user is still logged in. Otherwise, or when the server answers with an
                // error and no body, the current one stays.
                if (newLoginData != null && newLoginData.getRefreshToken() != null && LoginDataHolder.INSTANCE.isUserLoggedIn()) {
                    Log.d(LOG_TAG, "Refresh token refreshed");
                    // The persisted remember-me state decides whether the new refresh token is
                    // also written to preferences.
                    LoginDataHolder.INSTANCE.saveLoginData(newLoginData, LoginDataHolder.INSTANCE.rememberMeOn());
                } else {
                    Log.d(LOG_TAG, "Refresh token still the same");
                }

            } catch(ConnectionException ce) {
                // nothing

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        private void showToastOnUI(final String message) {
            // Posting to the main looper lets the toast be created on the UI thread even though
            // runs happen on the scheduler thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
