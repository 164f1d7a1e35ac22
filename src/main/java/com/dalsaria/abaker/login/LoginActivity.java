/*
 * Login screen offering e-mail and password sign-in, two social sign-ins, password reset and a
 * jump to registration. Each sign-in path first shows a loading dialog, then starts work that
 * eventually calls postLogin. postLogin closes the dialog and either toasts the first error, or
 * toasts success and finishes the screen. Social sign-ins return through onActivityResult, which
 * routes the result to the matching helper by request code. The dialog is also dismissed in
 * onDestroy so it is not left attached to a destroyed activity.
 */
package com.dalsaria.abaker.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsaria.abaker.login.facebook.FacebookLoginHelper;
import com.dalsaria.abaker.login.google.GoogleLoginHelper;
import com.dalsaria.abaker.password.PasswordResetTask;
import com.dalsaria.abaker.register.RegisterActivity;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.LoadingDialogHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import pl.telleria.multikiosk.R;

public class LoginActivity extends AppCompatActivity implements LoginDialogInterface, LoginMandator {

    private FirebaseAnalytics mFirebaseAnalytics;

    private EditText etLogin;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        etLogin = (EditText) findViewById(R.id.et_login);
        etPassword = (EditText) findViewById(R.id.et_password);

        initActionBar();
    }

    private void initActionBar() {
        ActionBarUtils.initActionBar(this,
                getLayoutInflater(),
                getSupportActionBar(),
                getResources().getString(R.string.logIn));
    }

    /**
     * Replaces this screen with registration; finishing keeps the login screen off the back stack.
     */
    public void register(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    /**
     * Requires a non-empty field that matches the e-mail pattern before asking for a reset; the
     * pattern is tested on the raw text, while the request gets the trimmed address.
     */
    public void remindPassword(View view) {
        if (etLogin.getText().toString().length() > 0) {
            if (!Patterns.EMAIL_ADDRESS.matcher(etLogin.getText().toString()).matches()) {
                Toast.makeText(this, R.string.mail_is_not_valid, Toast.LENGTH_LONG).show();
                return;
            }

            String email = etLogin.getText().toString().trim();
            PasswordResetTask passwordResetTask = new PasswordResetTask();
            passwordResetTask.sendResetPasswordRequest(email, this);

        } else {
            Toast.makeText(this, R.string.renew_email_error, Toast.LENGTH_LONG).show();
        }
    }

    public void loginViaGoogle(View view) {
        String waitingLabel = view.getContext()
                .getResources().getString(R.string.waiting);
        showLoadingDialog(waitingLabel);

        GoogleLoginHelper.INSTANCE.login(this);
    }

    public void loginViaFacebook(View view) {
        String waitingLabel = view.getContext()
                .getResources().getString(R.string.waiting);
        showLoadingDialog(waitingLabel);

        FacebookLoginHelper.getInstance(this).loginViaFacebook(this);
    }

    /**
     * Both fields are trimmed and must be non-empty. The task arguments follow LoginTask's index
     * order: mail, password, remember-me as "true", accept-terms as "false".
     */
    public void loginViaPublico24(View view) {
        String login = etLogin.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (login.length() > 0 && password.length() > 0) {
            String waitingLabel = view.getContext()
                    .getResources().getString(R.string.waiting);
            showLoadingDialog(waitingLabel);

            LoginTask loginTask = new LoginTask(this);
            loginTask.execute(login, password, Boolean.toString(true), Boolean.toString(false));

        } else {
            Toast.makeText(this, R.string.enter_username_and_password, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Only the two login request codes are handled; results for any other request code are ignored
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FacebookLoginHelper.FACEBOOK_REQUEST_CODE) {
            FacebookLoginHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data);

        } else if (requestCode == GoogleLoginHelper.GOOGLE_REQUEST_CODE) {
            GoogleLoginHelper.INSTANCE.handleActivityResult(this, resultCode, data);
        }
    }

    /* dialog handling */
    @Override
    public void showLoadingDialog(String title) {
        LoadingDialogHelper.INSTANCE.showLoadingDialog(this, title);
    }

    @Override
    public void dismissLoadingDialog() {
        LoadingDialogHelper.INSTANCE.dismissLoadingDialog(this);
    }

    /**
     * A null array is the success signal. On failure the dialog closes and the first entry is
     * toasted only if present, since LoginTask can leave it null when it had no context to read
     * the message from.
     */
    @Override
    public void postLogin(String... errors) {
        if (errors != null) {
            dismissLoadingDialog();

            if (errors.length > 0 && errors[0] != null) {
                Toast.makeText(this, errors[0], Toast.LENGTH_LONG).show();
            }

        } else { // in case of success
            Toast.makeText(this, R.string.logSuccess, Toast.LENGTH_LONG).show();

            dismissLoadingDialog();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
