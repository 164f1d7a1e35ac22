/*
 * Shows the signed-in user's email, name, surname and phone, and lets each one be edited on
 * EditDataActivity; it also handles a password change and account deletion. Two UserData records
 * are kept. originalUserData is the last version the server accepted, or the one received at
 * launch. userData is a working copy that edits go into before they are sent. Each edit comes back
 * through onActivityResult, which updates the working copy and starts one Retrofit call. That
 * call's callback either copies the working copy into originalUserData or rebuilds the working
 * copy from originalUserData, then redraws through loadData.
 */
package com.dalsaria.abaker.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.model.ChangeEmailData;
import com.dalsaria.abaker.model.ChangePasswordData;
import com.dalsaria.abaker.model.UserData;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.ApiHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalDataActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult. editData picks one from the clicked row, and
     * onActivityResult uses it to decide which field the returned text goes into; only their being
     * distinct matters.
     */
    private static final int EMAIL_TAG = 1;
    private static final int NAME_TAG = 2;
    private static final int SURNAME_TAG = 3;
    private static final int PHONE_TAG = 4;
    private static final int PASSWORD_TAG = 5;

    /**
     * Extra key under which editData passes the clicked row's view id to EditDataActivity.
     */
    public static final String BUTTON_ID = "BUTTON_ID";

    private TextView tvEmail;
    private TextView tvName;
    private TextView tvSurname;
    private TextView tvPhone;
    /**
     * Holds whichever of sendUserData or sendChangePasswordRequest was started last, since both
     * assign it, so onDestroy cancels only that one.
     */
    private Call<Void> sendUserDataCall;
    private Call<Void> sendChangeEmailRequest;
    /**
     * Working copy that may be ahead of the server until a call completes. It stays null when no
     * "userData" extra was given, and then loadData draws nothing.
     */
    private UserData userData;
    /**
     * Saved in onSaveInstanceState and used to roll userData back after a rejected or failed call.
     */
    private UserData originalUserData;
    private Call<Void> deleteUserCall;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_personal_data);
        initActionBar();
        findViews();
        // requireNonNull throws only when there are no extras at all. A missing "userData" extra
        // leaves originalUserData null. The key must match UserSettingsActivity.USER_DATA. A
        // recreated screen takes the last accepted record it saved, not the launch extras.
        originalUserData = Objects.requireNonNull(savedInstanceState != null ? savedInstanceState
                : getIntent().getExtras()).getParcelable("userData");
        if (originalUserData == null) {
            return;
        }
        // Copying rather than sharing the object keeps edits to userData from changing
        // originalUserData, which every rollback relies on.
        userData = copyData(originalUserData);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the accepted record is saved, so an edit whose call had not finished when the
        // activity was destroyed is dropped on recreation.
        outState.putParcelable("userData", originalUserData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume makes a value set in onActivityResult appear on return from
        // EditDataActivity, because onActivityResult runs before onResume; the field shows the new
        // value before the server has answered.
        loadData();
    }

    private void findViews(){
        tvEmail = findViewById(R.id.tv_email);
        tvName = findViewById(R.id.tv_name);
        tvSurname = findViewById(R.id.tv_surname);
        tvPhone = findViewById(R.id.tv_phone);
    }

    private void loadData(){
        if(userData == null){
            return;
        }
        tvEmail.setText(userData.getMail());
        tvName.setText(userData.getName());
        tvSurname.setText(userData.getSurname());
        tvPhone.setText(userData.getPhone());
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

    private void initActionBar() {
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), getString(R.string.editt_account));
    }

    /**
     * The clicked view's id is both sent as the BUTTON_ID extra and used to choose the request
     * code; an id outside the five cases starts nothing.
     */
    public void editData(View view){
        int dataTag = view.getId();
        Intent intent = new Intent(getBaseContext(), EditDataActivity.class);
        intent.putExtra(BUTTON_ID, dataTag);
        switch (dataTag){
            case R.id.cl_email:
                startActivityForResult(intent, EMAIL_TAG);
                break;
            case R.id.cl_name:
                startActivityForResult(intent, NAME_TAG);
                break;
            case R.id.cl_surname:
                startActivityForResult(intent, SURNAME_TAG);
                break;
            case R.id.cl_phone:
                startActivityForResult(intent, PHONE_TAG);
                break;
            case R.id.cl_change_password:
                startActivityForResult(intent, PASSWORD_TAG);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves both records and the server untouched.
        if(resultCode != RESULT_OK){
            return;
        }
        // Every field except the password returns its new text under "data_tag"; the password case
        // reads its own two extras below instead.
        String editedValue = data.getStringExtra("data_tag");
        switch (requestCode){
            case EMAIL_TAG:
                // The email goes to its own endpoint rather than through sendUserData, with the
                // working copy updated first so that a success can copy it into originalUserData.
                userData.setMail(editedValue);
                sendChangeEmailRequest(editedValue);
                break;
            case NAME_TAG:
                userData.setName(editedValue);
                sendUserData(userData);
                break;
            case SURNAME_TAG:
                userData.setSurname(editedValue);
                sendUserData(userData);
                break;
            case PHONE_TAG:
                userData.setPhone(editedValue);
                sendUserData(userData);
                break;
            case PASSWORD_TAG:
                String currentPass = data.getStringExtra("data_tag_current_pass");
                String newPass = data.getStringExtra("data_tag_new_pass");
                // The single new password returned by the edit screen fills both the second and
                // the third constructor argument.
                ChangePasswordData changePasswordData = new ChangePasswordData(currentPass,
                        newPass,
                        newPass);
                sendChangePasswordRequest(changePasswordData);
                break;
        }
    }

    private void sendChangeEmailRequest(final String newEmial) {
        // multiNewsstandID is a string resource parsed to int here; a non-numeric value would
        // throw NumberFormatException before any request is sent.
        ChangeEmailData changeEmailData = new ChangeEmailData(newEmial,
                Integer.parseInt(getResources().getString(R.string.multiNewsstandID)));
        sendChangeEmailRequest = ApiHelper.getApi(this).sendNewEmail(changeEmailData);
        sendChangeEmailRequest.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(PersonalDataActivity.this, R.string.register_success, Toast.LENGTH_LONG)
                            .show();
                    // After an accepted email change the session ends: login data is reset, token
                    // refresh is stopped and the screen closes, so UserSettingsActivity, finding
                    // no login on resume, closes as well.
                    originalUserData = copyData(userData);
                    loadData();
                    LoginDataHolder.INSTANCE.resetLoginData();
                    TokenRefresherHolder.INSTANCE.stop();
                    finish();
                    return;
                }

                // On rejection the server's message is taken from the ERROR_MESSAGE slot of the
                // parsed array, and the working copy is rolled back so the view shows the previous
                // address again.
                String[] errors = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response);

                Toast.makeText(PersonalDataActivity.this, errors[ErrorResponseParser.ERROR_MESSAGE], Toast.LENGTH_LONG)
                        .show();
                userData = copyData(originalUserData);
                loadData();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show();
                userData = copyData(originalUserData);
                loadData();
            }
        });
    }

    /**
     * Every caller passes the userData field itself, and the whole record is sent under its id,
     * not just the changed value. Inside the callbacks, PersonalDataActivity.this.userData names
     * the field rather than this parameter.
     */
    private void sendUserData(UserData userData){
        sendUserDataCall = ApiHelper.getApi(this).sendUserData(userData.getId(), userData);
        sendUserDataCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.isSuccessful()) {
                    Toast.makeText(PersonalDataActivity.this, R.string.data_saved, Toast.LENGTH_LONG)
                            .show();
                    originalUserData = copyData(PersonalDataActivity.this.userData);
                    loadData();
                    return;
                }
                String[] errors = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response);
                Toast.makeText(PersonalDataActivity.this, errors[ErrorResponseParser.ERROR_MESSAGE], Toast.LENGTH_LONG)
                        .show();
                PersonalDataActivity.this.userData = copyData(originalUserData);
                loadData();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show();
                PersonalDataActivity.this.userData = copyData(originalUserData);
                loadData();
            }
        });
    }

    /**
     * Reuses sendUserDataCall and the same accept-or-roll-back callbacks as sendUserData. The
     * password is in neither record, so those steps only redraw the unchanged fields.
     */
    private void sendChangePasswordRequest(ChangePasswordData userData){
        sendUserDataCall = ApiHelper.getApi(this).sendNewPassword(userData);
        sendUserDataCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(response.isSuccessful()) {
                    Toast.makeText(PersonalDataActivity.this, R.string.data_saved, Toast.LENGTH_LONG)
                            .show();
                    originalUserData = copyData(PersonalDataActivity.this.userData);
                    loadData();
                    return;
                }
                String[] errors = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response);
                Toast.makeText(PersonalDataActivity.this, errors[ErrorResponseParser.ERROR_MESSAGE], Toast.LENGTH_LONG)
                        .show();
                PersonalDataActivity.this.userData = copyData(originalUserData);
                loadData();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show();
                PersonalDataActivity.this.userData = copyData(originalUserData);
                loadData();
            }
        });
    }

    /**
     * Nothing is sent until the positive button of the confirmation dialog is pressed; one
     * listener serves both buttons and tells them apart by which.
     */
    public void deleteAccount(View view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        deleteUserCall = ApiHelper.getApi(PersonalDataActivity.this).deleteUser();
                        deleteUserCall.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    Toast.makeText(PersonalDataActivity.this, R.string.data_saved, Toast.LENGTH_LONG)
                                            .show();
                                    // A successful deletion clears login data, stops token
                                    // refresh and closes this screen.
                                    LoginDataHolder.INSTANCE.resetLoginData();
                                    TokenRefresherHolder.INSTANCE.stop();
                                    finish();
                                    return;
                                }
                                // A rejected deletion keeps the screen open and redraws from the
                                // last accepted record.
                                String[] errors = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response);
                                Toast.makeText(PersonalDataActivity.this, errors[ErrorResponseParser.ERROR_MESSAGE], Toast.LENGTH_LONG)
                                        .show();
                                PersonalDataActivity.this.userData = copyData(originalUserData);
                                loadData();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG)
                                        .show();
                                PersonalDataActivity.this.userData = copyData(originalUserData);
                                loadData();
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_account_confirmation))
                .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Each field stays null until its request has been started at least once, hence the
        // checks.
        if(sendUserDataCall != null){
            sendUserDataCall.cancel();
        }
        if(deleteUserCall != null){
            deleteUserCall.cancel();
        }
        if (sendChangeEmailRequest != null) {
            sendChangeEmailRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds a new UserData from thirteen getter values in constructor order, so later edits to
     * one record don't reach the other; a null argument throws NullPointerException at the first
     * getter.
     */
    private UserData copyData(UserData userData){
        return new UserData(userData.getId(),
                userData.getName(),
                userData.getSurname(),
                userData.getNip(),
                userData.getCompanyName(),
                userData.getCompanyAddress(),
                userData.getStreet(),
                userData.getHouseNumber(),
                userData.getApartmentNumber(),
                userData.getZipCode(),
                userData.getCity(),
                userData.getMail(),
                userData.getPhone());
    }
}
