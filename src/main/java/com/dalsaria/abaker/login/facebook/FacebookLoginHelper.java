/*
 * Drives Facebook sign-in through one shared helper whose constructor registers a single callback
 * with the Facebook LoginManager. loginViaFacebook starts the login with profile and email read
 * permissions. The hosting activity must forward its onActivityResult into handleActivityResult so
 * the CallbackManager can deliver the outcome. On success the Facebook access token goes to
 * FacebookLoginTask for the server exchange, while cancel or error report straight to the
 * mandator. Because getInstance replaces the mandator on every call, results go to whichever
 * caller asked last.
 */
package com.dalsaria.abaker.login.facebook;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.login.FacebookLoginTask;
import com.dalsaria.abaker.login.LoginDialogInterface;
import com.dalsaria.abaker.login.LoginMandator;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLoginHelper {
    private CallbackManager callbackManager;
    public static final int FACEBOOK_REQUEST_CODE = 64206;
    private static FacebookLoginHelper instance;
    private LoginMandator mandator;
    private static final String PROFILE_PERMISSION = "public_profile";
    private static final String EMAIL_PERMISSION = "email";

    //needed to have acccess to login result
    private FacebookLoginHelper(LoginMandator mandator) {
        this.mandator = mandator;
        initCallback();
    }

    /**
     * One instance is kept; each call hands it the caller's mandator, which gets the result.
     */
    public static FacebookLoginHelper getInstance(LoginMandator mandator) {
        if (instance == null) {
            // The constructor registers the callback, so registration happens only on the first
            // call, and later calls reuse it.
            instance = new FacebookLoginHelper(mandator);
        }
        instance.mandator = mandator;
        return instance;
    }

    private void initCallback() {
        // handleActivityResult feeds this same CallbackManager, so FacebookLoginCallback fires
        // only if the activity forwards its results there.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());
    }

    public void loginViaFacebook(AppCompatActivity activity) {
        // Needs an instance from getInstance first; the outcome arrives later through
        // handleActivityResult, not as a return value.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(PROFILE_PERMISSION, EMAIL_PERMISSION));
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            NewsstandApplication application = (NewsstandApplication) NewsstandApplication.getContext();
            //send request to server using the facebook access token
            new FacebookLoginTask(mandator).execute(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            // An empty result dismisses the mandator's loading dialog without a message.
            mandator.postLogin(new String[1]);
        }

        @Override
        public void onError(FacebookException error) {
            // The exception is not passed on: the mandator gets the same one-element array with a
            // null entry as on cancel.
            mandator.postLogin(new String[1]);
        }
    }
}
