/*
 * Signs a user in with a social-login token on a background thread and reports the outcome to a
 * LoginMandator. doInBackground builds the request body and calls the login endpoint
 * synchronously. On success it stores the session with remember-me on and starts the periodic
 * token refresher. onPostExecute then hands the collected errors back on the UI thread. The errors
 * field is the only channel between the two: null means success, and a one-element array carries
 * the message to show.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.login.model.FacebookLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;

import java.io.IOException;

import pl.telleria.multikiosk.R;

import retrofit2.Response;

public class FacebookLoginTask extends AsyncTask<String, Void, Void> {

    private static final int TOKEN_INDEX = 0;

    private LoginApiService loginApiService;
    private Context context;
    private LoginMandator mandator;

    private String[] errors;

    public FacebookLoginTask(LoginMandator loginMandator){
        this.mandator = loginMandator;
        this.context = NewsstandApplication.getContext();
        this.loginApiService = ApiHelper.getLoginApi(context);

    }

    @Override
    protected Void doInBackground(String... params) {
        // Null is what the receiver reads as success, so it is reset before the attempt and only
        // filled in on failure.
        errors = null;

        // The token must be passed as the first argument to execute; no other arguments are read.
        String tokenFromFacebook = params[TOKEN_INDEX];
        FacebookLoginData loginInput = prepareLoginInput(tokenFromFacebook);
        try{
            Response<LoginData> response = loginApiService.loginViaFacebook(loginInput).execute();
            if (response.isSuccessful()) {
                LoginDataHolder.INSTANCE.saveLoginData(response.body(), true);
                TokenRefresherHolder.INSTANCE.init(context);
            } else {
                // The server's error body is parsed and only its message element is kept, since
                // the receiver shows just the first entry.
                errors = new String[]{ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response)[ErrorResponseParser.ERROR_MESSAGE]};
            }

        } catch (ConnectionException e){
            errors = new String[]{context.getString(R.string.connection_problem)};

        } catch (IOException e){
            e.printStackTrace();
            errors = new String[]{context.getString(R.string.connection_problem)};
        }
        return null;
    }



    private FacebookLoginData prepareLoginInput(String token) {
        String deviceId = DeviceIdHolder.getDeviceId();
        String resourceID = context.getResources().getString(R.string.multiNewsstandID);
        // The resource string must hold a decimal integer, or Integer.valueOf throws
        // NumberFormatException on the background thread.
        int multiNewsstandID = Integer.valueOf(resourceID);

        return new FacebookLoginData(token,
                "android",
                multiNewsstandID,
                deviceId,
                "");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mandator.postLogin(errors);
    }
}
