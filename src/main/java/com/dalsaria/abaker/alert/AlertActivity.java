/*
 * Screen showing four prerequisites as rows: terms of service, Bluetooth, location and runtime
 * permissions. A met row gets a coloured icon and ignores clicks; an unmet row is greyed and opens
 * the terms or the matching system settings page when tapped. Bluetooth and location status come
 * from HardwareScanningPrerequisite callbacks, which are registered in onResume and removed in
 * onPause. Permissions and terms are re-read on each resume, so coming back from a settings page
 * refreshes them. AlertButton wraps each row's views and sends clicks to onClick with the row's
 * root view.
 */
package com.dalsaria.abaker.alert;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.abaker.NewsstandActivity;
import com.dalsaria.abaker.NewsstandState;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.hardware.HardwareScanningPrerequisite;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.widget.IconTextView;

import pl.telleria.multikiosk.R;

public class AlertActivity extends NewsstandActivity implements HardwareScanningPrerequisite
.OnChangeListener, View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;

    /*
    * Views
    * */
    private AlertButton alertTosButton;
    private AlertButton alertBluetoothButton;
    private AlertButton alertLocalizationButton;
    private AlertButton alertPermissionsButton;

    /**
     * Built around the application's shared scanning receiver, which NewsstandApplication
     * registers at startup.
     */
    private HardwareScanningPrerequisite hardwareScanningPrerequisite;

    /**
     * Colour resource id for an unmet row's icon; AlertButton.enable resolves it with
     * ContextCompat.getColor.
     */
    private final int COLOR_DISABLED = com.onesignal.R.color.common_google_signin_btn_text_dark_disabled;
    private final int COLOR_ENABLED = R.color.black;
    /**
     * Colour resource id for a met row's icon.
     */
    private final int COLOR_ICO_ENABLED = com.facebook.R.color.com_facebook_blue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        hardwareScanningPrerequisite = new HardwareScanningPrerequisite(getNewsstandApplication()
                .getScanningReceiver(), this);


        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(),
                getResources().getString(R.string.alert_activity_alert));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered before detect() is called, so a callback made during detect()
        // has a receiver.
        hardwareScanningPrerequisite.registerListener(this);
        hardwareScanningPrerequisite.detect();
        // These two have no callbacks here, so they are read on every resume, for example after
        // the user returns from the app details page opened in onClick.
        checkPermissions();
        checkTos();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once removed, status callbacks no longer reach this activity's rows while it is paused.
        hardwareScanningPrerequisite.unregisterListener();
    }

    /**
     * Each row wraps an included layout found by its id, and all four send clicks to this
     * activity. Only the permissions row shows the extra explanation text.
     */
    @Override
    public void createLayout() {
        setContentView(R.layout.activity_alert);
        alertTosButton = new AlertButton(findViewById(R.id.alertTosButton));
        alertTosButton.setText(getString(R.string.alert_activity_tos));
        alertTosButton.setOnClickListener(this);


        alertBluetoothButton = new AlertButton(findViewById(R.id.alertBluetoothButton));
        alertBluetoothButton.setText(getString(R.string.alert_activity_bluetooth));
        alertBluetoothButton.setOnClickListener(this);

        alertLocalizationButton = new AlertButton(findViewById(R.id.alertLocalizationButton));
        alertLocalizationButton.setText(getString(R.string.alert_activity_localization));
        alertLocalizationButton.setOnClickListener(this);

        alertPermissionsButton = new AlertButton(findViewById(R.id.alertPermissionsButton));
        alertPermissionsButton.setText(getString(R.string.alert_activity_permissions));
        alertPermissionsButton.setAdditionalText(getString(R.string.alert_activity_permissions_explanation));
        alertPermissionsButton.setOnClickListener(this);
        // Runs after the rows exist and replaces the action bar content with a custom view.
        createNavbar();
    }

    /**
     * Fills the action bar with a custom view, hides the title and shows the up arrow. It then
     * clears the Toolbar's padding and sets content insets of 0 at the start and 72 dp at the end,
     * so a density of 2.0 gives 144 px. The cast needs the support action bar to be hosted in a
     * Toolbar.
     */
    private void createNavbar() {
        View view = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        view.setLayoutParams(new android.support.v7.app.ActionBar.LayoutParams(ActionBar.LayoutParams
                .MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Toolbar parent = (Toolbar) view.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.getContentInsetStart();
        parent.setContentInsetsAbsolute(0, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, and the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void newsstandState(NewsstandState newsstandState) {

    }

    @Override
    public void changePromotionState(NewsstandState newsstandState) {
        Log.d("", "");
    }

    /**
     * Only false marks the terms row as met; true leaves the row as it is.
     */
    @Override
    public void isAlertsChanged(boolean alertsChanged) {
        if (!alertsChanged) {
            alertTosButton.enable(true);
            alertTosButton.clickable(false);
        }
    }

    @Override
    public void onBluetoothChange(HardwareScanningPrerequisite.BluetoothStatus status) {
        // Every status other than BLUETOOTH_ON greys the row and makes it open the Bluetooth
        // settings.
        switch (status) {
            case BLUETOOTH_ON:
                alertBluetoothButton.enable(true);
                alertBluetoothButton.clickable(false);
                break;
            default:
                alertBluetoothButton.enable(false);
                alertBluetoothButton.clickable(true);
                break;
        }
    }

    @Override
    public void onLocalizationChange(HardwareScanningPrerequisite.LocalizationStatus status) {
        // Every status other than LOCALIZATION_ON greys the row and makes it open the location
        // settings.
        switch (status) {
            case LOCALIZATION_ON:
                alertLocalizationButton.enable(true);
                alertLocalizationButton.clickable(false);
                break;
            default:
                alertLocalizationButton.enable(false);
                alertLocalizationButton.clickable(true);
                break;
        }
    }

    /**
     * Stops at the first permission that is not granted. An empty permission array leaves
     * hasAllPermissions true, so the row shows as met.
     */
    private void checkPermissions() {
        boolean hasAllPermissions = true;
        for (String permission : HardwareScanningPrerequisite.scanningPermission) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager
                    .PERMISSION_GRANTED) {
                hasAllPermissions = false;
                break;
            }
        }
        if (hasAllPermissions) {
            alertPermissionsButton.enable(true);
            alertPermissionsButton.clickable(false);
        } else {
            alertPermissionsButton.enable(false);
            alertPermissionsButton.clickable(true);
        }
    }

    private void checkTos() {
        // Without promotion trigger information the terms row is shown as met, whether or not the
        // terms were confirmed.
        if (Promotion.STATE.getPromotionTriggerInformation() != null) {
            if (Promotion.STATE.isTosConfirmed()) {
                alertTosButton.enable(true);
                alertTosButton.clickable(false);
            } else {
                alertTosButton.enable(false);
                alertTosButton.clickable(true);
            }
        } else {
            alertTosButton.enable(true);
            alertTosButton.clickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // AlertButton passes its row's root view, so these ids are the row ids looked up in
        // createLayout, not the inner area's id.
        switch (v.getId()) {
            case R.id.alertTosButton:
                showTos(null);
                break;
            case R.id.alertBluetoothButton:
                intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The settings screen is launched as a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.alertLocalizationButton:
                intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.alertPermissionsButton:
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI points the details page at this app, where the user can grant
                // the missing permissions.
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * A lookup for a child view may return null; each method null-checks its view, so a missing
     * child just skips that effect.
     */
    private class AlertButton {
        private RelativeLayout alertButtonArea;
        private TextView alertButtonText;
        private TextView alertButtonAdditionalText;
        private IconTextView alertButtonIco;

        private View parent;

        public AlertButton(View parent) {
            this.alertButtonArea = (RelativeLayout) parent.findViewById(R.id.alertButtonArea);
            this.alertButtonText = (TextView) parent.findViewById(R.id.alertButtonText);
            this.alertButtonAdditionalText = (TextView) parent.findViewById(R.id.alertButtonAdditionalText);
            this.alertButtonIco = (IconTextView) parent.findViewById(R.id.alertButtonIco);
            this.parent = parent;
        }

        /**
         * Wraps the listener so that a tap on the inner area reports the row's root view, whose id
         * onClick switches on.
         */
        public void setOnClickListener(final View.OnClickListener onClickListener) {
            if (alertButtonArea != null) {
                alertButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickListener.onClick(parent);
                    }
                });
            }
        }

        /**
         * Changes only the icon colour; whether the row reacts to taps is set separately through
         * clickable.
         */
        public void enable(boolean enable) {
            if (alertButtonIco != null) {
                if (enable) {
                    alertButtonIco.setTextColor(ContextCompat.getColor(AlertActivity.this, COLOR_ICO_ENABLED));
                } else {
                    alertButtonIco.setTextColor(ContextCompat.getColor(AlertActivity.this, COLOR_DISABLED));
                }
            }
        }

        public void clickable(boolean clickable) {
            if (alertButtonArea != null) {
                alertButtonArea.setClickable(clickable);
            }
        }

        public void setText(String text) {
            if (alertButtonText != null) {
                alertButtonText.setText(text);
            }
        }

        public void setAdditionalText(String text) {
            if (alertButtonAdditionalText != null) {
                // The extra text is made visible here, so only rows given extra text show it.
                alertButtonAdditionalText.setVisibility(View.VISIBLE);
                alertButtonAdditionalText.setText(text);
            }
        }
    }
}
