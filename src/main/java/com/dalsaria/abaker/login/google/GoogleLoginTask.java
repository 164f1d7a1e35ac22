/*
 * Exchanges a Google ID token for app login data. doInBackground wraps the token in
 * GoogleLoginData and calls the login API synchronously on the worker thread. On success it saves
 * the returned LoginData in LoginDataHolder and starts the token refresher; otherwise it builds a
 * one-element error array. onPostExecute then passes errors to the mandator on the UI thread,
 * where null means success.
 */
package com.dalsaria.abaker.login.google;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.LoginMandator;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.model.GoogleLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.ApiHelper;

import java.io.IOException;

import pl.telleria.multikiosk.R;

public class GoogleLoginTask extends AsyncTask<String, Void, Void> {
    private static final int TOKEN_INDEX = 0;
    private LoginMandator mandator;
    private Context context;
    private LoginApiService loginApiService;
    /**
     * Written on the background thread and read in onPostExecute; it stays null on success and
     * otherwise holds one message.
     */
    private String[] errors;

    public GoogleLoginTask(LoginMandator mandator) {
        this.mandator = mandator;
        context = NewsstandApplication.getContext();
        loginApiService = ApiHelper.getLoginApi(context);
    }

    @Override
    protected Void doInBackground(String... params) {

        // Cleared first so that a successful call leaves null for the mandator.
        errors = null;
        GoogleLoginData googleLoginData = prepareLoginInput(params[TOKEN_INDEX]);
        try {
            retrofit2.Response<LoginData> response = loginApiService.loginViaGoogle(googleLoginData).execute();
            if (response.isSuccessful()) {
                LoginData loginData = response.body();
                LoginDataHolder.INSTANCE.saveLoginData(loginData, true);
                TokenRefresherHolder.INSTANCE.init(context);
            } else {
                // Only the message entry of the parsed error response is kept, wrapped in a
                // one-element array like the connection errors below.
                errors = new String[]{ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response)[ErrorResponseParser.ERROR_MESSAGE]};
            }
        } catch (ConnectionException e) {
            // Both connection failures give the mandator the same localized connection_problem
            // message.
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        } catch (IOException e) {
            e.printStackTrace();
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        }
        return null;

    }

    private GoogleLoginData prepareLoginInput(String idToken) {
        String multiId = context.getResources().getString(R.string.multiNewsstandID);
        String uuid = "";
        return new GoogleLoginData(idToken, multiId, uuid);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mandator.postLogin(errors);
    }
}
