/*
 * Runs Google sign-in through an enum singleton. login builds options asking for the email and an
 * ID token for the server client id, creates a GoogleApiClient that the activity auto-manages, and
 * launches the sign-in intent with GOOGLE_REQUEST_CODE. The activity must pass the matching result
 * to handleActivityResult, which reads the sign-in result from the intent. On success the ID token
 * goes to GoogleLoginTask with the activity as its mandator. On failure the loading dialog is
 * dismissed and a toast is shown. The casts require the activity to implement both LoginMandator
 * and LoginDialogInterface.
 */
package com.dalsaria.abaker.login.google;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dalsaria.abaker.login.LoginDialogInterface;
import com.dalsaria.abaker.login.LoginMandator;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import pl.telleria.multikiosk.R;

public enum GoogleLoginHelper {
    INSTANCE;
    /**
     * Holds the client from the most recent login call; handleSignInResult releases it, so login
     * must have run before any result is handled.
     */
    GoogleApiClient mGoogleApiClient;
    public static final int GOOGLE_REQUEST_CODE = 64207;

    public void login(final AppCompatActivity activity) {


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getResources().getString(R.string.server_client_id))
                .build();

        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle; a failed
        // connection only shows a toast and does not end the sign-in flow here.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_app_in_offline), Toast.LENGTH_LONG).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE);
    }

    public void handleActivityResult(AppCompatActivity activity, int resultCode, Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        handleSignInResult(activity, result);
    }

    private void handleSignInResult(AppCompatActivity activity, GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // If sign-in succeeds but returns no account, nothing happens: no task starts, the
            // dialog stays, and the client is not released.
            if (acct != null) {
                new GoogleLoginTask((LoginMandator) activity).execute(acct.getIdToken());
                // The task is started before the client is released; the ID token has already been
                // read, so the task does not need the client.
                mGoogleApiClient.stopAutoManage(activity);
                mGoogleApiClient.disconnect();
            }
        } else {
            ((LoginDialogInterface) activity).dismissLoadingDialog();
            // Connected or not, the client is released, so a retry can enable auto-management on
            // this activity again.
            mGoogleApiClient.stopAutoManage(activity);
            mGoogleApiClient.disconnect();

            Toast.makeText(activity, "Google SignIn failed", Toast.LENGTH_LONG).show();
        }
    }


}
