/*
 * Performs e-mail and password sign-in on a background thread. doInBackground reads four string
 * arguments by fixed index and sends them with the device and newsstand ids. On success it adjusts
 * the parent newspaper id by app package, stores the session, starts the token refresher and
 * initialises the shelf. Failures fill a one-element errors array, which onPostExecute passes to
 * the LoginMandator on the UI thread. Null errors signal success.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.model.SimpleLoginData;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;

import java.io.IOException;

import pl.telleria.multikiosk.R;

import retrofit2.Response;

public class LoginTask extends AsyncTask<String, Void, Void> {

    private static final int MAIL_INDEX = 0;
    private static final int PASSWORD_INDEX = 1;
    private static final int REMEMBER_ME_INDEX = 2;
    private static final int ACCEPT_TOS_INDEX = 3;

    private LoginMandator loginMandator;
    private Context context;

    private LoginApiService loginApiService;

    private String[] errors;

    public LoginTask(LoginMandator loginMandator) {
        this.loginMandator = loginMandator;
        this.context = NewsstandApplication.getContext();
        this.loginApiService = ApiHelper.getLoginApi(context);

    }

    @Override
    protected Void doInBackground(String... params) {
        errors = null;

        String mail = params[MAIL_INDEX];
        String password = params[PASSWORD_INDEX];
        // Boolean.valueOf is true only for "true", ignoring case; anything else, including null,
        // becomes false.
        boolean rememberMe = Boolean.valueOf(params[REMEMBER_ME_INDEX]);
        boolean acceptTosAndPrivacyPolicy = Boolean.valueOf(params[ACCEPT_TOS_INDEX]);
        String deviceId = DeviceIdHolder.getDeviceId();
        String resourceID = context.getResources().getString(R.string.multiNewsstandID);

        SimpleLoginData loginInput = new SimpleLoginData(
                mail,
                password,
                rememberMe,
                acceptTosAndPrivacyPolicy,
                deviceId,
                resourceID,
                "");

        try {
            Response<LoginData> response = loginApiService.login(loginInput).execute();
            if (response.isSuccessful()) {
                LoginData loginData = response.body();
                String appPackagePrefix = NewsstandApplication.getApplicationPackage();
                // Outside the "pl.telleria" package the parent newspaper id is dropped from the
                // session; inside it, the id is also written to the default shared preferences.
                if (!appPackagePrefix.equals("pl.telleria") && loginData != null) {
                    loginData.setParentNewspaperId(null);
                } else if (loginData != null) {
                    saveNewIdToPrefs(loginData.getParentNewspaperId());
                }
                // rememberMe decides whether mail and refresh token survive a restart.
                LoginDataHolder.INSTANCE.saveLoginData(loginData, rememberMe);
                TokenRefresherHolder.INSTANCE.init(context);

                ShelfHolder.INSTANCE.init(context);

            } else {
                // Only the parsed message element is kept, as the receiver shows just errors[0].
                errors = new String[1];
                String[] parsedErrorMessage = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response);
                errors[0] = parsedErrorMessage[ErrorResponseParser.ERROR_MESSAGE];
            }

        } catch (ConnectionException ce) {
            errors = new String[1];
            // Without a context the entry stays null, which LoginActivity treats as an error with
            // no message to show.
            if (context != null) {
                errors[0] = context.getString(R.string.connection_problem);
            }

        } catch (IOException ioe) {
            errors = new String[1];
            if (context != null) {
                errors[0] = context.getString(R.string.connection_problem);
            }
            ioe.printStackTrace();
        }

        return null;
    }

    /**
     * apply() writes asynchronously, and readers must use the same key string to find this value.
     */
    private void saveNewIdToPrefs(String idFromServer) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("Saved_new_newspaper_id", idFromServer);
        editor.apply();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        loginMandator.postLogin(errors);
    }
}
