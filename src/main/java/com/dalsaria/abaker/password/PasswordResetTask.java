/*
 * Sends a password-reset request for an email address on a background thread while a loading
 * dialog covers the calling activity, then shows the outcome in a toast and dismisses the dialog.
 * The request pairs the address with the newsstand id from string resources and runs with a
 * blocking execute() call on the worker thread. Success, server error and connection problems each
 * become a single message string that a toast on the main thread shows.
 */
package com.dalsaria.abaker.password;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.password.model.ResetPasswordData;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.LoadingDialogHelper;

import java.io.IOException;

import pl.telleria.multikiosk.R;

import retrofit2.Response;

public class PasswordResetTask {
    /**
     * Created once per task object from the application context, so it doesn't depend on the
     * activity passed in later.
     */
    private LoginApiService loginApiService;

    public PasswordResetTask() {
        loginApiService = ApiHelper.getLoginApi(NewsstandApplication.getContext());
    }

    public void sendResetPasswordRequest(String mail, Activity activity) {
        Thread resetPasswordTask = new Thread() {
            @Override
            public void run() {
                // Checked only once, at the start. If the activity is already finishing or
                // destroyed, no dialog, request or toast happens at all.
                if(!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.INSTANCE.showLoadingDialog(activity, activity.getResources().getString(R.string.waiting));

                        }
                    });
                    // A one-element final array lets the main-thread runnable read a message that
                    // is assigned later on this thread.
                    final String[] results = new String[1];
                    String newsstandId = NewsstandApplication.getContext().getString(R.string.multiNewsstandID);
                    ResetPasswordData resetPasswordData = new ResetPasswordData(mail, newsstandId);
                    try {
                        // execute() blocks this worker thread until the response or an exception
                        // arrives.
                        Response<Void> response = loginApiService.resetPassword(resetPasswordData).execute();

                        if (response.isSuccessful()) {
                            results[0] = NewsstandApplication.getContext().getString(R.string.reseting_pasword_ok);
                        } else {
                            // For an error status, the parser turns the response into an array and
                            // the ERROR_MESSAGE index picks the text shown to the user.
                            results[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response)[ErrorResponseParser.ERROR_MESSAGE];
                        }
                    } catch (ConnectionException e) {
                        // A connection problem and any other I/O failure end with the same
                        // message; only the I/O path logs a stack trace.
                        results[0] = NewsstandApplication.getContext().getString(R.string.connection_problem);
                    } catch (IOException e) {
                        e.printStackTrace();
                        results[0] = NewsstandApplication.getContext().getString(R.string.connection_problem);
                    }

                    // The toast uses the application context, so it can show even if the activity
                    // has closed during the request.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewsstandApplication.getContext(), results[0], Toast.LENGTH_LONG).show();
                        }
                    });


                    // Both posts go to the main thread's queue from this thread, so the toast is
                    // queued before the dialog is dismissed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.INSTANCE.dismissLoadingDialog(activity);
                        }
                    });
                }
            }
        };
        resetPasswordTask.start();
    }
}
