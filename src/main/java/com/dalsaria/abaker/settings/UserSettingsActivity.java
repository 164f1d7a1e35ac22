/*
 * Account screen that fetches the signed-in user's data on every resume, shows the name and email,
 * and opens PersonalDataActivity with the fetched record. Before fetching, it closes itself if no
 * user is logged in, which is the case after PersonalDataActivity has ended the session. A loading
 * dialog covers each fetch and is dismissed on every callback path and in onDestroy. Logout clears
 * the stored login, logs out of Facebook login and stops token refresh.
 */
package com.dalsaria.abaker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.RulesDialogHelper;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.model.UserData;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.LoadingDialogHelper;
import com.dalsaria.abaker.utils.StringUtils;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSettingsActivity extends AppCompatActivity {

    /**
     * Last fetch started; onDestroy cancels it.
     */
    private Call<UserData> userDataCall;

    /**
     * PersonalDataActivity reads the same literal key for both its launch extra and its saved
     * state.
     */
    protected static final String USER_DATA = "userData";

    private TextView tvName;
    private TextView tvEmail;
    /**
     * Record from the last successful response. It is null before one arrives, or when a
     * successful response had no body.
     */
    private UserData data;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initActionBar();
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a screen that reset the login data closes this one instead of fetching
        // again.
        if(!LoginDataHolder.INSTANCE.isUserLoggedIn()){
            finish();
            return;
        }
        loadData();
    }

    private void findViews(){
        tvName = findViewById(R.id.tv_name);
        tvEmail = findViewById(R.id.tv_email);
    }

    private void loadData(){
        // The callbacks dismiss this dialog on every path, and onDestroy dismisses it too.
        LoadingDialogHelper.INSTANCE.showLoadingDialog(this, getResources().getString(R.string.waiting));

        // The id is sent here as the raw resource string, while PersonalDataActivity parses the
        // same resource to int.
        userDataCall = ApiHelper.getApi(this).getUserData(getResources().getString(R.string.multiNewsstandID));

        userDataCall.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if(response.isSuccessful()){
                    data = response.body();

                    if(data == null){
                        LoadingDialogHelper.INSTANCE.dismissLoadingDialog(UserSettingsActivity.this);
                        return;
                    }

                    // The name line is shown when either part is non-empty, with a null part
                    // printed as empty: name "A" with a null surname gives "A ". When both are
                    // empty, the view keeps whatever text it had.
                    if (!StringUtils.isEmpty(data.getName()) || !StringUtils.isEmpty(data.getSurname()))
                        tvName.setText(String.format("%s %s", data.getName() == null ? "" : data.getName(), data.getSurname() == null ? "" : data.getSurname()));
                    if (!StringUtils.isEmpty(data.getMail()))
                        tvEmail.setText(data.getMail());
                }else{
                    Toast.makeText(UserSettingsActivity.this,
                            getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG)
                            .show();
                }
                LoadingDialogHelper.INSTANCE.dismissLoadingDialog(UserSettingsActivity.this);
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                // A call cancelled in onDestroy still reaches onFailure; this check skips the
                // no-internet toast for it.
                if(call.isCanceled()){
                    LoadingDialogHelper.INSTANCE.dismissLoadingDialog(UserSettingsActivity.this);
                    return;
                }
                Toast.makeText(UserSettingsActivity.this,
                        getResources().getString(R.string.no_internet),
                        Toast.LENGTH_LONG)
                        .show();
                LoadingDialogHelper.INSTANCE.dismissLoadingDialog(UserSettingsActivity.this);
            }
        });
    }

    private void initActionBar() {
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), getString(R.string.my_account));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showPersonalData(View view) {
        Intent intent = new Intent(this, PersonalDataActivity.class);
        // The record goes across as fetched. If nothing has arrived yet it is null, and
        // PersonalDataActivity then shows no values.
        intent.putExtra(USER_DATA, data);
        startActivity(intent);
    }

    public void logout(View view) {
        Toast.makeText(this, R.string.logged_out, Toast.LENGTH_LONG)
                .show();
        // Clearing the stored login makes this and other screens that check isUserLoggedIn on
        // resume close themselves.
        LoginDataHolder.INSTANCE.resetLoginData();
        LoginManager.getInstance().logOut();
        TokenRefresherHolder.INSTANCE.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        LoadingDialogHelper.INSTANCE.dismissLoadingDialog(this);
        if(userDataCall!= null){
            userDataCall.cancel();
        }
        super.onDestroy();
    }

    public void showRules(View v) {
        RulesDialogHelper.showRules(this, RulesDialogHelper.TOS);
    }

}
