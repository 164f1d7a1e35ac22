/*
 * Process-wide holder of the signed-in session. The full LoginData lives in memory, while mail and
 * refresh token are written to preferences only when remember-me is on. After a restart,
 * loadLoginData rebuilds a partial LoginData from those two values. Being logged in means a
 * refresh token is present, and remember-me is read back as a persisted refresh token existing.
 */
package com.dalsaria.abaker.login;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.onesignal.OneSignal;

public enum LoginDataHolder {

    INSTANCE;

    private LoginData loginData;

    public void saveLoginData(LoginData loginData, boolean rememberLoginData) {
        if (rememberLoginData) {
            ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, loginData.getMail());
            ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, loginData.getRefreshToken());

        } else {
            // Clearing happens before the assignment below, so the new session is kept in memory
            // but nothing of it persists.
            resetLoginData();
        }

        this.loginData = loginData;

        OneSignal.sendTag("user_id", loginData.getUserId());
    }

    public void loadLoginData() {
        if (loginData != null) {
            return;
        }

        // Built even when preferences are empty, so getLoginData never returns null;
        // isUserLoggedIn then reports false because the refresh token is null.
        loginData = new LoginData();

        String mail = ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_LOGIN);
        loginData.setMail(mail);

        String refreshToken = ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN);
        loginData.setRefreshToken(refreshToken);
    }

    public LoginData getLoginData() {
        if (loginData == null) {
            loadLoginData();
        }

        return loginData;
    }

    public void resetLoginData() {
        loginData = null;

        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, null);
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, null);
    }

    public boolean isUserLoggedIn() {
        return loginData != null && loginData.getRefreshToken() != null;
    }

    public boolean rememberMeOn() {
        return ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN) != null;
    }
}
