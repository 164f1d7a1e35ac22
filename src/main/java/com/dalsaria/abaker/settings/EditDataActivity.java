/*
 * Screen for editing one account field, chosen by the BUTTON_ID intent extra, which holds the view
 * id of the settings row that opened it. setupUI shows the matching hint or, for a password
 * change, swaps the single input for the password group. submitData validates the input, returns
 * it through setResult(RESULT_OK) under the keys below and finishes; if validation fails, the
 * screen stays open. Leaving through the action bar finishes without setting a result, so the
 * caller sees RESULT_CANCELED.
 */
package com.dalsaria.abaker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.register.helpers.RegisterDataValidator;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import pl.telleria.multikiosk.R;

public class EditDataActivity extends AppCompatActivity {

    //for data retrieving PARENT ACTIVITY should use the same as below
    public static final String EDIT_DATA_TAG_NEW_PASS = "data_tag_new_pass";
    public static final String EDIT_DATA_TAG_CURRENT_PASS = "data_tag_current_pass";
    public static final String EDIT_DATA_TAG = "data_tag";

    /**
     * Kept in a field because both setupUI and submitData branch on it.
     */
    private int buttonId;

    private EditText etData;
    private EditText etCurrentPassword;
    private EditText etNewPassword;
    private EditText etRepeatPassword;
    private ConstraintLayout clPassword;
    private TextView emailHint;
    private TextView nameHint;
    private TextView surnameHint;
    private TextView phoneHint;
    private Button btnSubmit;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initActionBar();

        // 0 when the extra is missing; that matches no case, so only the plain data input shows,
        // without a hint.
        buttonId = getIntent().getIntExtra("BUTTON_ID", 0);
        // Must follow setContentView, or findViewById returns null.
        findViews();
        setupUI(buttonId);
    }

//----------------------------------------------------------------------------------------------
//AppBar
//----------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's up arrow closes the screen, and returning true marks the event as
            // handled.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

//----------------------------------------------------------------------------------------------
//UI setup
//----------------------------------------------------------------------------------------------

    private void findViews() {

        emailHint       = findViewById(R.id.tv_hint_mail);
        nameHint        = findViewById(R.id.tv_hint_name);
        surnameHint     = findViewById(R.id.tv_hint_surname);
        phoneHint       = findViewById(R.id.tv_hint_phone);
        etData          = findViewById(R.id.et_data);
        etCurrentPassword = findViewById(R.id.et_current_pass);
        etNewPassword   = findViewById(R.id.et_new_pass);
        etRepeatPassword= findViewById(R.id.et_repeat_pass);
        clPassword      = findViewById(R.id.cl_password);
        btnSubmit       = findViewById(R.id.btn_submit);
    }

    private void setupUI(int buttonId) {

        // An id with no case changes nothing, leaving the layout's default visibility.
        switch (buttonId) {
            case R.id.cl_email:
                emailHint.setVisibility(View.VISIBLE);
                break;
            case R.id.cl_name:
                nameHint.setVisibility(View.VISIBLE);
                break;
            case R.id.cl_surname:
                surnameHint.setVisibility(View.VISIBLE);
                break;
            case R.id.cl_phone:
                phoneHint.setVisibility(View.VISIBLE);
                break;
            case R.id.cl_change_password:
                // Password mode hides etData and the shared submit button and shows the password
                // group instead.
                etData.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.GONE);
                clPassword.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initActionBar() {
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(),
                getResources().getString(R.string.editt_account));
    }

    /**
     * The public (View) signature is the form that an XML onClick attribute requires.
     */
    public void submitData(View view){

        //Validate data before send
        if (buttonId == R.id.cl_change_password){
            // Return the passwords to the caller if inputs are valid
            if (RegisterDataValidator.validateNewPassword(this, etNewPassword.getText().toString(),
                    etRepeatPassword.getText().toString())){
                // Only the new and repeated passwords are checked; the current password is
                // returned as typed for the caller to use.
                Intent intent = new Intent();
                intent.putExtra(EDIT_DATA_TAG_NEW_PASS, etNewPassword.getText().toString());
                intent.putExtra(EDIT_DATA_TAG_CURRENT_PASS, etCurrentPassword.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
            // Returning here keeps a password change, valid or not, from falling through to the
            // generic EDIT_DATA_TAG result below.
            return;
        }

        else if (buttonId == R.id.cl_phone){
            // Phone is the only single field that is validated; email, name and surname go back
            // exactly as typed.
            if (!validatePhone(etData.getText().toString())) return;
        }

        Intent intent = new Intent();
        intent.putExtra(EDIT_DATA_TAG, etData.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean validatePhone(String phone) {
        // matches() needs the whole string to fit Patterns.PHONE, so "123 abc" fails, shows the
        // toast and keeps the screen open.
        if (!Patterns.PHONE.matcher(phone).matches()){
            Toast.makeText(this, R.string.invalid_phone, Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;

    }
}
