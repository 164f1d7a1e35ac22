/*
 * Renews the session at startup from the stored refresh token on a background thread. It then
 * reports to a GindMandator, tagged with REFRESH_TOKEN_ON_START_TASK so the receiver can tell
 * which task finished. On success the new session is saved, keeping the persisted remember-me
 * choice, and the periodic refresher is started.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.TaskContstants;

import pl.telleria.multikiosk.R;

public class RefreshTokenOnStartTask extends AsyncTask<Void, Void, Void> {

    private GindMandator gindMandator;
    private Context context;
    private LoginApiService loginApiService;
    private String[] errors;

    public RefreshTokenOnStartTask(GindMandator gindMandator) {
        this.gindMandator = gindMandator;
        this.context = NewsstandApplication.getContext();

        this.loginApiService = ApiHelper.getLoginApi(context);
    }


    @Override
    protected Void doInBackground(Void... voids) {
        errors = null;
        String refreshToken = LoginDataHolder.INSTANCE.getLoginData().getRefreshToken();

        try {
            LoginData loginData = loginApiService.refreshLoginOnStart(refreshToken).execute().body();
            LoginDataHolder.INSTANCE.saveLoginData(loginData, LoginDataHolder.INSTANCE.rememberMeOn());
            TokenRefresherHolder.INSTANCE.init(context);

        } catch (Exception e) {
            errors = new String[]{context.getString(R.string.connection_problem)};
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        gindMandator.postExecute(TaskContstants.REFRESH_TOKEN_ON_START_TASK, errors);
    }
}
