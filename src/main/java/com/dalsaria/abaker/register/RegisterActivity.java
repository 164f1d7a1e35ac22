/*
 * Registration screen that collects the form input, validates it and starts RegisterIntentService
 * to create the account. Progress is kept in the RegisterDataHolder singleton as INITIAL,
 * IN_PROGRESS or SUCCESSFUL, so a recreated activity can restore the right UI. The start intent
 * carries only an action, and the form data is stored in the holder just before the service
 * starts. Results come back as a local broadcast, handled by a receiver that exists only between
 * onResume and onPause. An EventBus event reports an email that is already in use.
 */
package com.dalsaria.abaker.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.login.RulesDialogHelper;
import com.dalsaria.abaker.model.RegisteredAccountsInfo;
import com.dalsaria.abaker.register.helpers.MyTagHandler;
import com.dalsaria.abaker.register.helpers.RegisterDataHolder;
import com.dalsaria.abaker.register.helpers.RegisterDataValidator;
import com.dalsaria.abaker.register.helpers.RegisterState;
import com.dalsaria.abaker.register.model.RegisterData;
import com.dalsaria.abaker.register.service.RegisterIntentService;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.StringUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.telleria.multikiosk.R;

public class RegisterActivity extends AppCompatActivity {

    private CheckBox checkAllBox;

    private Button registerButton;

    private EditText emailField, passwordField, repasswordField;

    private CheckBox rulesBox, privacyPolicyBox, newsletterBox;

    private ProgressBar registerProgress;

    private Spinner countriesSpinner;

    private Dialog successDialog;

    private RegisterBroadcastReceiver registerBroadcastReceiver;

    private LocalBroadcastManager localBroadcastManager;

    private TextView rulesText, privacyPolicyText;

    //Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch resets the shared state. After recreation, for example on rotation,
        // an IN_PROGRESS or SUCCESSFUL state is kept so onResume can restore the matching UI.
        if (savedInstanceState == null) {
            RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        setContentView(R.layout.activity_register);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initActionBar();
        findViews();
        initCountriesSpinner();
        initRulesText();
        initDataProcesingText();
        initRegisterButton();
        initCheckAllBox();
        // Paired with the unregister in onDestroy, so events are received for the whole activity
        // lifetime, including while paused.
        EventBus.getDefault().register(this);
    }

    private void initCheckAllBox(){
        // Checking "all" ticks the three consent boxes, but unchecking it clears none of them,
        // because only isChecked true is handled. The boxes it ticks fire their own listeners with
        // true, which do nothing, so the listeners cannot loop into each other.
        checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    rulesBox.setChecked(true);
                    privacyPolicyBox.setChecked(true);
                    newsletterBox.setChecked(true);
                }
            }
        });

        // Unticking any single consent box also unticks "all", so "all" is never shown as checked
        // while one box is empty.
        rulesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    checkAllBox.setChecked(false);
                }
            }
        });

        privacyPolicyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    checkAllBox.setChecked(false);
                }
            }
        });

        newsletterBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    checkAllBox.setChecked(false);
                }
            }
        });
    }

    private void initActionBar() {
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), getResources().getString(R.string.register_title));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //invoked when entered email has already been used
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RegisteredAccountsInfo info) {
        // Runs on the main thread (ThreadMode.MAIN), so the dialog can be built directly. The
        // message is HTML made from two string resources wrapped around info.getErrorString(),
        // parsed with MyTagHandler for tags Html does not handle itself.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.account_already_used_title);
        alertDialog.setMessage(Html.fromHtml(getString(R.string.account_already_used_info_part1) + info.getErrorString() + getString(R.string.account_already_used_info_part2), null, new MyTagHandler()));
        // The empty handler is enough, because AlertDialog dismisses itself when a button is
        // clicked.
        alertDialog.setPositiveButton((R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and unregistered in onPause, so broadcasts
        // reach this activity only while it is in the foreground.
        initRegisterBroadcastReceiver();
        // SUCCESSFUL shows the success dialog again after onPause dismissed it. IN_PROGRESS hides
        // the button and shows the progress bar, because a recreated layout starts with the
        // default visibilities.
        if (RegisterDataHolder.INSTANCE.getState() == RegisterState.SUCCESSFUL) {
            showSuccessDialog();
        } else if (RegisterDataHolder.INSTANCE.getState() == RegisterState.IN_PROGRESS) {
            setVisibilities(View.GONE, View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the case where onResume has not yet created a receiver.
        if (registerBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(registerBroadcastReceiver);
        }
        // The dialog is dismissed here and shown again by onResume for as long as the state
        // remains SUCCESSFUL.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar home/up item closes the screen.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    private void initRegisterBroadcastReceiver() {
        registerBroadcastReceiver = new RegisterBroadcastReceiver();
        // Only the finished-registration action is delivered to this receiver.
        IntentFilter intentFilter = new IntentFilter(RegisterIntentService.REGISTER_FINISHED_ACTION);
        localBroadcastManager.registerReceiver(registerBroadcastReceiver, intentFilter);
    }

    private class RegisterBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The button comes back and the progress bar hides whatever the outcome.
            setVisibilities(View.VISIBLE, View.GONE);
            String resultMessage = intent.getStringExtra(RegisterIntentService.REGISTER_RESULT);
            // An empty result message means success. Any other text is an error message from the
            // service.
            if (StringUtils.isEmpty(resultMessage)) {
                RegisterDataHolder.INSTANCE.setState(RegisterState.SUCCESSFUL);
                showSuccessDialog();
            } else {
                Toast.makeText(RegisterActivity.this, resultMessage, Toast.LENGTH_LONG).show();
                // After a failure the state returns to INITIAL, so the user can edit the form and
                // submit again.
                RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
            }
        }
    }

    private void findViews() {
        registerButton = (Button) findViewById(R.id.registerButton);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        repasswordField = (EditText) findViewById(R.id.repasswordField);
        rulesBox = (CheckBox) findViewById(R.id.rulesBox);
        checkAllBox = (CheckBox) findViewById(R.id.allBox);
        privacyPolicyBox = (CheckBox) findViewById(R.id.dataProcesingBox);
        newsletterBox = (CheckBox) findViewById(R.id.newsletterBox);
        registerProgress = (ProgressBar) findViewById(R.id.registerProgress);
        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);
        rulesText = (TextView) findViewById(R.id.rulesText);
        privacyPolicyText = (TextView) findViewById(R.id.dataProcesingText2);
    }

    private void initCountriesSpinner() {
        // The spinner shows avail_countries, but prepareRegisterData sends the entry at the same
        // position in countires_resolver. The two arrays must therefore keep the same order and
        // length.
        String[] countries = getResources().getStringArray(R.array.avail_countries);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
        countriesSpinner.setAdapter(adapter);
    }

    private void initRulesText() {
        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is told by the TOS constant which document to show, and the privacy
                // link below passes PRIVACY_POLICY.
                RulesDialogHelper.showRules(RegisterActivity.this, RulesDialogHelper.TOS);
            }
        });
    }

    private void initDataProcesingText() {
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RulesDialogHelper.showRules(RegisterActivity.this, RulesDialogHelper.PRIVACY_POLICY);
            }
        });
    }

    private void initRegisterButton() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterData registerData = prepareRegisterData();
                // If validation fails, the listener returns before any state or visibility
                // changes. The validator receives this activity as its Context.
                if (!RegisterDataValidator.validate(registerData, RegisterActivity.this)) {
                    return;
                }
                // The data and the IN_PROGRESS state are stored in the holder before the service
                // starts, since the intent from registerUser holds no form fields.
                setVisibilities(View.GONE, View.VISIBLE);
                RegisterDataHolder.INSTANCE.setRegisterData(registerData);
                RegisterDataHolder.INSTANCE.setState(RegisterState.IN_PROGRESS);
                registerUser();
            }
        });
    }

    private RegisterData prepareRegisterData() {
        RegisterData registerData = new RegisterData();
        registerData.setMail(emailField.getText().toString());
        registerData.setPassword(passwordField.getText().toString());
        registerData.setRpassword(repasswordField.getText().toString());
        registerData.setTos(rulesBox.isChecked());
        registerData.setAgreements(privacyPolicyBox.isChecked());
        registerData.setNewsletter(newsletterBox.isChecked());
        // The selected position indexes a parallel array. For example, choosing the third visible
        // country (position 2) sends countires_resolver[2].
        registerData.setCountry(getResources().getStringArray(R.array.countires_resolver)[countriesSpinner.getSelectedItemPosition()]);
        // The newsstand id string resource is parsed as an integer, and a non-numeric value would
        // throw NumberFormatException here.
        registerData.setNewspaperId(Integer.valueOf(getResources().getString(R.string.multiNewsstandID)));
        registerData.setUuid(DeviceIdHolder.getDeviceId());
        return registerData;
    }

    private void registerUser() {
        Intent registerIntent = new Intent(this, RegisterIntentService.class);
        registerIntent.setAction(RegisterIntentService.REGISTER_ACTION);
        // startService returns at once, and the outcome arrives later through
        // RegisterBroadcastReceiver.
        startService(registerIntent);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is the only way out. OK resets the state to
        // INITIAL before leaving through onBackPressed, so a later visit starts with a clean form.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.register_title);
        alertDialog.setMessage(R.string.register_success);
        alertDialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
                RegisterActivity.this.onBackPressed();
            }
        });
        // The reference is kept so onPause can dismiss the dialog.
        successDialog = alertDialog.show();
    }

    /**
     * The button visibility comes first. (GONE, VISIBLE) is the busy layout and (VISIBLE, GONE)
     * the idle one.
     */
    private void setVisibilities(int registerButtonVisibility, int progressBarVisibility) {
        registerButton.setVisibility(registerButtonVisibility);
        registerProgress.setVisibility(progressBarVisibility);
    }

}
