/*
 * Abstract base activity that starts or stops promotion detection and shows the dialogs that take
 * a user into and out of a promotion. onCreate builds the beacon, Wi-Fi and scanning helpers from
 * the application object and only then calls the subclass's createLayout. While the activity is
 * resumed, hardware-scanning callbacks feed checkHardwareFeatures. It either requests permissions,
 * whose results come back through onRequestPermissionsResult with the promotion type's priority as
 * request code, or starts beacon monitoring or Wi-Fi detection. A subclass passes its own
 * PreviousPromotionState snapshot to checkPromotion, which may show notification and ToS dialogs
 * and then lets promotionAction compare Promotion.STATE with the snapshot and report the outcome
 * through changePromotionState.
 */
package com.dalsaria.abaker;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalsaria.abaker.alert.AlertHelper;
import com.dalsaria.abaker.alert.TempOnePermissionAsk;
import com.dalsaria.abaker.beacons.BeaconOfflineManager;
import com.dalsaria.abaker.beacons.ProximityManagerWrapper;
import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.beacons.model.PromotionNotificationData;
import com.dalsaria.abaker.beacons.model.PromotionTosData;
import com.dalsaria.abaker.event.NewsstandStateEvent;
import com.dalsaria.abaker.model.BeaconData;
import com.dalsaria.abaker.model.WiFiData;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion.PromotionTriggerInformation;
import com.dalsaria.abaker.promotion.PromotionType;
import com.dalsaria.abaker.promotion.hardware.HardwareFeatures;
import com.dalsaria.abaker.promotion.hardware.HardwareScanningHelper;
import com.dalsaria.abaker.promotion.hardware.HardwareScanningPrerequisite;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.register.helpers.MyTagHandler;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.wifi.WiFiConnectionManager;
import com.dalsaria.abaker.wifi.model.WiFiInformation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Response;

public abstract class NewsstandActivity extends AppCompatActivity implements HardwareScanningHelper.AllowScanningListener {

    /**
     * Used as the first category of every Log call in this class.
     */
    private final String NEWSSTAND_TAG = NewsstandActivity.class.getSimpleName();

    private final int BEACONS_SCANNING_PERMISSIONS_CODE = 1;
    /**
     * Obtained from the application object in onCreate; checkHardwareFeatures creates, starts,
     * stops and destroys monitoring on it.
     */
    private ProximityManagerWrapper proximityManagerWrapper;

    /**
     * Becomes true only after checkHardwareFeatures starts beacon monitoring, so the stop,
     * disconnect and destroy teardown runs only when this activity started monitoring, and at most
     * once per start.
     */
    private boolean isBinded = false;
    /**
     * Its alert-change callback is forwarded to the abstract isAlertsChanged. The instance used at
     * runtime is the one assigned in onCreate.
     */
    private AlertHelper alertHelper = new AlertHelper();
    private WiFiConnectionManager wiFiConnectionManager;


    /**
     * Built in onCreate; its listener is registered in onResume and removed in onPause. Its
     * callbacks are canScanningBeacon and canScanningWifi.
     */
    private HardwareScanningHelper hardwareScanningHelper;
    /**
     * Second log category for every message about permission and hardware readiness.
     */
    public static final String SCANNING_TAG = "HardwareScanning";
    private BeaconOfflineManager beaconOfflineManager;

    /**
     * Kept so the notification and ToS dialogs can be dismissed when the promotion changes or the
     * activity stops.
     */
    private AlertDialog notificationDialog;
    private AlertDialog tosDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // All helpers are assigned before createLayout runs, so subclass layout code can already
        // use them.
        super.onCreate(savedInstanceState);

        proximityManagerWrapper = getNewsstandApplication().getProximityManagerWrapper();
        HardwareScanningPrerequisite hardwareScanningPrerequisite = new HardwareScanningPrerequisite(getNewsstandApplication().getScanningReceiver(), this);
        hardwareScanningHelper = new HardwareScanningHelper(hardwareScanningPrerequisite);

        beaconOfflineManager = new BeaconOfflineManager(proximityManagerWrapper);
        wiFiConnectionManager = new WiFiConnectionManager(getApplicationContext());

        alertHelper = new AlertHelper();
        // Alert changes from AlertHelper reach the subclass only through this forwarding listener.
        alertHelper.setAlertsChangeListener(new AlertHelper.AlertsChangeListener() {
            @Override
            public void alertsChanged(boolean isChanged) {
                isAlertsChanged(isChanged);
            }
        });

        createLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // EventBus registration is paired with the unregister in onPause, so NewsstandStateEvent
        // is delivered only while the activity is resumed.
        EventBus.getDefault().register(this);

        // From here until onPause, hardware-scanning callbacks may call checkHardwareFeatures.
        hardwareScanningHelper.registerListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        hardwareScanningHelper.unregisterListener();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses any promotion dialog still showing once the activity is no longer visible. The
        // references stay, and cleanDialog skips dialogs that are not showing.
        cleanDialog(notificationDialog);
        cleanDialog(tosDialog);
    }

    public abstract void isAlertsChanged(boolean isChanged);


    /**
     * Runtime permission check used both before asking and when filtering the permissions that are
     * really needed.
     */
    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Snapshot of what promotionAction last acted on, owned and reused by the caller of
     * checkPromotion. A fresh instance has no promotion and an unconfirmed ToS, so the first check
     * that finds a real promotion takes the "promotion has changed" path. Only savePromotionState
     * writes it.
     */
    public class PreviousPromotionState {
        // -2 means no promotion
        private int lastPromotionId = Promotion.UNKNOWN_PROMOTION_ID;
        /**
         * Whether the ToS had been confirmed when the snapshot was last saved. Comparing it with
         * the current state detects the moment of confirmation.
         */
        private boolean lastPromotionTosConfirmed = false;
    }

    public final NewsstandApplication getNewsstandApplication() {
        // The cast throws ClassCastException if the application object is not a
        // NewsstandApplication.
        return (NewsstandApplication) getApplication();
    }

    public void checkOfflinePromotion() {
        beaconOfflineManager.checkOfflinePromotion();
    }

    public void alertTos() {
        Log.d(this, NEWSSTAND_TAG, "Promotion", "alert tos");

        // Shows the persistent ToS alert through AlertHelper, not the ToS dialog. promotionAction
        // hides it again at its start.
        alertHelper.showTosAlert(true);
    }

    public void checkWiFiPromotion() {
        // Called from checkHardwareFeatures once Wi-Fi permissions and hardware features are
        // ready.
        wiFiConnectionManager.registerDetectNetwork();
    }

    @Override
    public void canScanningBeacon(boolean isCanScanning) {
        // checkHardwareFeatures works out readiness by itself, so this call can start monitoring
        // as well as tear it down.
        checkHardwareFeatures(PromotionType.BEACONS);
    }

    @Override
    public void canScanningWifi(boolean isCanScanning) {
        // Wi-Fi is only started here; checkHardwareFeatures has no Wi-Fi teardown step.
        if (isCanScanning) {
            checkHardwareFeatures(PromotionType.WIFI);
        }
    }

    /**
     * Listens for call back from the permission grant dialogs
     */
    @Override
    @CallSuper
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //if is from this module scanning priority
        if (requestCode <= 10 && requestCode >= 0) {
            // Codes 0 to 10 are the ones checkHardwareFeatures uses: it passes the promotion
            // type's priority as the request code.
            scanningPermissionResults(permissions, grantResults, requestCode);
        }
    }

    /**
     * Proceeds only if every requested permission was granted. For example, results [GRANTED,
     * DENIED] leave takePictureReady false and nothing happens. Empty arrays leave it true and
     * re-run the check for the type matching the code.
     */
    private void scanningPermissionResults(String permissions[], int[] grantResults, int requestCode) {

        if (permissions != null && grantResults != null) {
            boolean takePictureReady = true;

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    takePictureReady = false;
                }
            }

            if (takePictureReady) {
                //if scanning permission and hardware features right for beacons
                if (PromotionType.BEACONS.priority == requestCode) {
                    checkHardwareFeatures(PromotionType.BEACONS);
                }
                //if scanning permission and hardware features right for wifi
                if (PromotionType.WIFI.priority == requestCode) {
                    checkHardwareFeatures(PromotionType.WIFI);
                }
            }
        }
    }

    public abstract void createLayout();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsstandStateEvent event) {
        newsstandState(event.getNewsstandState());
    }

    /**
     * Starts or stops the promotion service through PromotionActionHelper, then tells the
     * subclass. Other states are only forwarded.
     */
    private void changePromotionStateBackgroundActions(NewsstandState newsstandState) {
        PromotionActionHelper promotionActionHelper = new PromotionActionHelper(getApplicationContext());
        switch (newsstandState) {
            case IN_PROMOTION:
                promotionActionHelper.startService("ServiceStartAction");
                break;
            case OUT_PROMOTION:
                promotionActionHelper.stopService("ServiceStopAction");
                break;
        }

        changePromotionState(newsstandState);
    }

    /**
     * The snapshot must be non-null, because it is read at once. Dialogs from a promotion that has
     * since changed are closed first. The notification, if due, has no cancel handler and is not
     * cancelable (the configurator default), so promotionAction runs only after its button is
     * pressed.
     */
    public void checkPromotion(PreviousPromotionState previousPromotionState) {

        if (previousPromotionState.lastPromotionId != Promotion.STATE.getCurrentPromotionId()) {
            cleanDialog(notificationDialog);
            cleanDialog(tosDialog);
        }

        if (Promotion.STATE.shouldShowNotification() && Promotion.STATE.getPromotionNotification() != null) {
            Log.d(this, NEWSSTAND_TAG, "Promotion", "check promotion with notification");
            PromotionNotificationData promotionNotificationData = Promotion.STATE.getPromotionNotification();

            cleanDialog(notificationDialog);

            AlertDialogConfigurator configurator = new AlertDialogConfigurator();
            configurator.setTitle(promotionNotificationData.getTitle());
            configurator.setMessage(promotionNotificationData.getText());
            configurator.setPositiveButton(getString(R.string.newsstand_activity_alert_dialog_information_positive_button));
            configurator.setPositiveAction(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(NewsstandActivity.this, NEWSSTAND_TAG, "Promotion", "check promotion - confirm notification");
                    // Promotion.STATE is told the notification was shown before the decision step
                    // runs.
                    Promotion.STATE.showingNotification();

                    promotionAction(previousPromotionState);
                }
            });

            notificationDialog = createConfigurationAlertDialog(configurator);
            notificationDialog.show();

        } else {
            Log.d(this, NEWSSTAND_TAG, "Promotion", "check promotion without show notification");
            promotionAction(previousPromotionState);
        }
    }


    /**
     * Compares Promotion.STATE with the snapshot. Example: snapshot (unknown, false) and current
     * promotion 5 with an unconfirmed ToS that should be shown: the snapshot becomes (5, false)
     * and the ToS dialog opens. On accept, this runs again with the same id and a confirmed ToS,
     * so the snapshot becomes (5, true) and IN_PROMOTION is raised.
     */
    private void promotionAction(PreviousPromotionState previousPromotionState) {
        // The ToS alert is hidden first; branches that still need it show it again through
        // alertTos.
        alertHelper.showTosAlert(false);

        // With no snapshot only the alert is hidden. This null check comes after the dereference
        // in checkPromotion, so it only matters for other callers such as showTos.
        if (previousPromotionState == null) {
            return;
        }

        if (Promotion.STATE.getCurrentPromotionId() == previousPromotionState.lastPromotionId) {
            // Still outside any promotion: the snapshot is refreshed and leftover dialogs are
            // closed.
            if (previousPromotionState.lastPromotionId == Promotion.UNKNOWN_PROMOTION_ID) {
                Log.d(this, NEWSSTAND_TAG, "Promotion", "promotion action - promotion has no changed and state is outside promotion");

                savePromotionState(previousPromotionState);
                cleanDialog(notificationDialog);
                cleanDialog(tosDialog);

            } else {
                if (Promotion.STATE.isTosConfirmed()) {
                    // Same promotion, and the ToS was confirmed after the last snapshot, so the
                    // activity now enters it. If the ToS was already confirmed at the last
                    // snapshot, nothing changes.
                    if (!previousPromotionState.lastPromotionTosConfirmed) {
                        Log.d(this, NEWSSTAND_TAG, "Promotion", "promotion action - promotion has no changed but unapproved tos is confirmed (state is " +
                                "changing)");
                        savePromotionState(previousPromotionState);

                        changePromotionStateBackgroundActions(NewsstandState.IN_PROMOTION);
                    }
                } else {
                    // Same promotion with the ToS still unconfirmed: the alert is shown again. If
                    // the snapshot says confirmed but the state says not, nothing is done.
                    if (!previousPromotionState.lastPromotionTosConfirmed) {
                        alertTos();

                        Log.d(this, NEWSSTAND_TAG, "Promotion", "promotion action - promotion has no changed and tos has no changed too (state is the same " +
                                "like previous)");
                    }
                }
            }
        } else {
            // The snapshot is saved before branching, so a dialog callback that re-enters this
            // method compares against the new promotion id.
            savePromotionState(previousPromotionState);

            if (Promotion.STATE.getCurrentPromotionId() == Promotion.UNKNOWN_PROMOTION_ID) {
                Log.d(this, NEWSSTAND_TAG, "Promotion", "promotion action - promotion has changed and state is outside promotion now");

                changePromotionStateBackgroundActions(NewsstandState.OUT_PROMOTION);
                cleanDialog(notificationDialog);
                cleanDialog(tosDialog);

            } else if (Promotion.STATE.isTosConfirmed()) {
                Log.d(this, NEWSSTAND_TAG, "Promotion", "promotion action - promotion has changed and state is in new promotion with confirmed (previous) tos");

                changePromotionStateBackgroundActions(NewsstandState.IN_PROMOTION);
            } else {
                // An unconfirmed ToS either opens the dialog or, when the state says it should not
                // be shown, only the alert.
                if (Promotion.STATE.shouldShowTos()) {
                    Log.d(this, NEWSSTAND_TAG, "Promotion", "promotion action - promotion has changed and state is in new promotion, should show " +
                            "tos notification");
                    showTos(previousPromotionState);
                } else {
                    Log.d(this, NEWSSTAND_TAG, "Promotion", "promotion action - promotion has changed and state is in new promotion, shouldn't show tos " +
                            "notification - update alert");
                    alertTos();
                }
            }
        }
    }

    /**
     * Shows the ToS dialog for the current promotion. Without ToS data it falls back to
     * promotionAction. After a saved snapshot that call takes the same-id path and shows the alert
     * while the ToS is unconfirmed.
     */
    protected void showTos(PreviousPromotionState previousPromotionState) {

        PromotionTosData promotionTosData = Promotion.STATE.getPromotionTos();
        if (promotionTosData != null) {

            cleanDialog(tosDialog);
            // Promotion.STATE is told the ToS is being shown before the dialog is built.
            Promotion.STATE.showingTos();
            Log.d(this, NEWSSTAND_TAG, "Promotion", "show tos notification");

            AlertDialogConfigurator configurator = new AlertDialogConfigurator();
            configurator.setThemeResId(R.style.TosAlertDialog);
            configurator.setTitle(getString(R.string.dlg_promotion_rules_title));
            if (promotionTosData.getText() != null) {
                // The HTML text is rendered with MyTagHandler. With no text the dialog has a title
                // and button only.
                configurator.setMessage(Html.fromHtml(promotionTosData.getText(), null, new MyTagHandler()));
            }
            configurator.setPositiveButton(getString(R.string.accept));
            configurator.setPositiveAction(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(NewsstandActivity.this, NEWSSTAND_TAG, "Promotion", "confirm tos notification (call promotionAction)");
                    // Order matters: the state is confirmed before promotionAction, which then
                    // sees a confirmed ToS and raises IN_PROMOTION.
                    Promotion.STATE.confirmToS();
                    logTosConfirmation();
                    promotionAction(previousPromotionState);
                }
            });
            // Back or outside taps cancel the dialog, and cancelling falls back to the ToS alert
            // so the ToS stays reachable.
            configurator.setCancelable(true);
            configurator.setCancelAction(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d(NewsstandActivity.this, NEWSSTAND_TAG, "Promotion", "cancel tos notification (call alertTos)");
                    alertTos();
                }
            });

            tosDialog = createConfigurationAlertDialog(configurator);
            tosDialog.show();

            // getButton returns the button only after show(), so the width change must follow it.
            // The cast assumes the button's parent is a LinearLayout.
            Button positiveButton = tosDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            positiveButton.setLayoutParams(layoutParams);

        } else {
            Log.e(this, NEWSSTAND_TAG, "Promotion", "promotionTosData is null so didn't show tos notification (call promotionAction)");
            promotionAction(previousPromotionState);
        }
    }

    /**
     * Reports the confirmation to the backend without waiting. The payload depends on what
     * triggered the promotion, the result is only logged, and trigger types other than BEACONS and
     * WIFI send nothing.
     */
    private void logTosConfirmation() {
        PromotionTriggerInformation promotionTriggerInformation = Promotion.STATE.getPromotionTriggerInformation();
        if (promotionTriggerInformation != null) {
            Call<Void> call = null;

            switch (promotionTriggerInformation.getPromotionType()) {
                case BEACONS:
                    // The cast relies on a BEACONS trigger being a BeaconInformation; WIFI
                    // likewise relies on WiFiInformation.
                    final BeaconInformation beaconInformation = (BeaconInformation) promotionTriggerInformation;
                    BeaconData beaconData = new BeaconData(
                            beaconInformation.getMajor(),
                            beaconInformation.getMinor(),
                            beaconInformation.getAddress(),
                            DeviceIdHolder.getDeviceId(),
                            beaconInformation.getProximityUUID());

                    // The newsstand id comes from a string resource, and the device id from
                    // DeviceIdHolder.
                    call = ApiHelper.getApi(getApplicationContext()).confirmTos(getResources().getString(R.string.multiNewsstandID), beaconData);
                    break;

                case WIFI:
                    final WiFiInformation wifiInformation = (WiFiInformation) promotionTriggerInformation;
                    WiFiData wifiData = new WiFiData(
                            wifiInformation.getWifiSSID(),
                            wifiInformation.getWifiMAC(),
                            DeviceIdHolder.getDeviceId());

                    call = ApiHelper.getApi(getApplicationContext()).confirmTos(getResources().getString(R.string.multiNewsstandID), wifiData);
                    break;
            }

            if (call != null) {
                call.enqueue(new retrofit2.Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response != null && response.isSuccessful()) {
                            Log.i(NewsstandActivity.this, NEWSSTAND_TAG, "Promotion", "successful log to backend tos confirmation");
                        } else {
                            Log.e(NewsstandActivity.this, NEWSSTAND_TAG, "Promotion", "unsuccessful log to backend tos confirmation");
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.e(NewsstandActivity.this, NEWSSTAND_TAG, "Promotion", "error log to backend tos confirmation: " + t.getMessage());
                    }
                });
            }
        } else {
            Log.e(this, NEWSSTAND_TAG, "Promotion", "trying log to backend tos confirmation for beacon which is null");
        }
    }

    public abstract void changePromotionState(NewsstandState newsstandState);
    public abstract void newsstandState(NewsstandState newsstandState);

    private void savePromotionState(PreviousPromotionState previousPromotionState) {
        // Copies the current promotion id and ToS confirmation into the caller's snapshot. Only
        // promotionAction calls it.
        previousPromotionState.lastPromotionId = Promotion.STATE.getCurrentPromotionId();
        previousPromotionState.lastPromotionTosConfirmed = Promotion.STATE.isTosConfirmed();
    }

    /**
     * First collects every ungranted permission for the type. If none are missing, it checks the
     * hardware features in order and stops at the first disabled one. If some are missing, it may
     * ask once, with the type's priority as request code, and the result re-enters here through
     * scanningPermissionResults. It then starts scanning or tears it down.
     */
    private void checkHardwareFeatures(PromotionType promotionType) {
        boolean isNeedPermission = false;
        ArrayList<String> permissions = new ArrayList<>();
        for (String permission : promotionType.getHardwarePrerequisite().getPermissionList()) {
            if (!isPermissionGranted(permission)) {
                isNeedPermission = true;
                permissions.add(permission);
            }
        }

        // Readiness starts true only when no permission is missing; a disabled hardware feature
        // can still clear it.
        boolean checkingReady = !isNeedPermission;
        String reason = "";
        if (!isNeedPermission) {
            for (HardwareFeatures hardwareFeatures : promotionType.getHardwarePrerequisite().getHardwareFeaturesList()) {
                if (!hardwareScanningHelper.isHardwareFeaturesEnabled(hardwareFeatures)) {
                    checkingReady = false;
                    reason = ("checking stopped by " + hardwareFeatures);
                    break;
                }
            }

            Log.d(NEWSSTAND_TAG, SCANNING_TAG, "checkHardwareScanning [for" + promotionType + "promotion] - with permissions  " + (checkingReady ? "all required features are enabled" : reason));
        } else if (TempOnePermissionAsk.canAsk(this)) {
            checkingReady = false;

            Log.d(NEWSSTAND_TAG, SCANNING_TAG, "checkHardwareScanning [for" + promotionType + "promotion] - without permissions [ask for permissions]");
            // Passing true forces the explanation dialog even when the system reports no rationale
            // is needed.
            askForPermissionsImpl(permissions, getString(R.string.newsstand_activity_scanning_permissions_message), promotionType.priority, true);

            TempOnePermissionAsk.asking(this);
        } else {
            checkingReady = false;
            Log.d(NEWSSTAND_TAG, SCANNING_TAG, "checkHardwareScanning [for" + promotionType + "promotion] - without permissions [no asking for permissions]");
        }

        if (checkingReady) {
            Log.d(NEWSSTAND_TAG, SCANNING_TAG, "checkHardwareScanning - can scanning");
            //if scanning permission and hardware features right for beacons
            switch (promotionType) {
                case BEACONS:
                    // The manager is created only once but monitoring is started on every ready
                    // check.
                    if (!proximityManagerWrapper.isCreated()) {
                        proximityManagerWrapper.create();
                    }

                    proximityManagerWrapper.startMonitoring();
                    isBinded = true;
                    // Hardware alerts are hidden once beacons can be scanned and shown again when
                    // they cannot.
                    alertHelper.showHardwareAlerts(false);
                    break;
                case WIFI:
                    checkWiFiPromotion();
                    break;
            }
        } else {
            Log.d(NEWSSTAND_TAG, SCANNING_TAG, "checkHardwareScanning - can't scanning");
            switch (promotionType) {
                case BEACONS:
                    // Teardown runs only if this activity marked monitoring as started, and the
                    // flag is cleared first.
                    if (isBinded) {
                        isBinded = false;
                        proximityManagerWrapper.stopMonitoring();
                        proximityManagerWrapper.disconnect();
                        proximityManagerWrapper.destroy();
                    }

                    alertHelper.showHardwareAlerts(true);
                    break;
                case WIFI:
                    break;
            }
        }

    }

    /**
     * Request codes from 10 upward are meant for subclasses. Passing false means the explanation
     * dialog appears only when the system asks for a rationale.
     */
    public void askForPermission(@NonNull String permissionNeeded, @NonNull String dialogMessage, @IntRange(from = 10) int actionCode) {
        ArrayList<String> permissions = new ArrayList<>(1);
        permissions.add(permissionNeeded);

        askForPermissionsImpl(permissions, dialogMessage, actionCode, false);
    }

    public void askForPermissions(@NonNull ArrayList<String> permissionsNeeded, @NonNull String dialogMessage, @IntRange(from = 10) int actionCode) {
        askForPermissionsImpl(permissionsNeeded, dialogMessage, actionCode, false);
    }

    /**
     * Requests only the permissions not yet granted. Both confirming and cancelling the
     * explanation dialog lead to the same system request. If every permission is already granted,
     * the list is empty and requestPermissions gets an empty array.
     */
    private void askForPermissionsImpl(@NonNull ArrayList<String> permissionsNeeded, @NonNull String dialogMessage, int actionCode, boolean
            shouldShowDialog) {

        if (permissionsNeeded != null) {
            final int requestCode = actionCode;
            final ArrayList<String> realPermissionsNeeded = new ArrayList<String>();

            boolean shouldProvideRationale = false;

            for (String permission : permissionsNeeded) {

                //if permission isn't granted
                if (!isPermissionGranted(permission)) {
                    realPermissionsNeeded.add(permission);

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) || shouldShowDialog) {
                        shouldProvideRationale = true;
                    }
                }
            }

            // A null message or no need for a rationale skips the dialog and asks the system
            // directly.
            if (dialogMessage == null || !shouldProvideRationale) {
                ActivityCompat.requestPermissions(NewsstandActivity.this, realPermissionsNeeded.toArray(new String[realPermissionsNeeded.size()]),
                        requestCode);
            } else {

                createInformationAlertDialog(null, dialogMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(NewsstandActivity.this, realPermissionsNeeded.toArray(new String[realPermissionsNeeded.size()]),
                                requestCode);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityCompat.requestPermissions(NewsstandActivity.this, realPermissionsNeeded.toArray(new String[realPermissionsNeeded.size()]),
                                requestCode);
                    }
                }).show();
            }
        }
    }

    /**
     * Null-safe; dismisses only a dialog that is showing.
     */
    public void cleanDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Cancels only a call that has been executed; a call that was never started is left as it is.
     */
    public <T> void cleanRetrofitRequest(Call<T> call) {
        if (call != null) {
            if (call.isExecuted()) {
                call.cancel();
            }
        }
    }

    /**
     * Builds a cancelable dialog with the standard information button but does not show it; the
     * caller must call show().
     */
    public AlertDialog createInformationAlertDialog(@Nullable CharSequence title, @NonNull CharSequence message,
                                                    DialogInterface.OnClickListener positiveAction, DialogInterface.OnCancelListener cancelAction) {

        AlertDialogConfigurator configurator = new AlertDialogConfigurator();
        configurator.setTitle(title);
        configurator.setMessage(message);
        configurator.setCancelable(true);
        configurator.setCancelAction(cancelAction);
        configurator.setPositiveButton(getString(R.string.newsstand_activity_alert_dialog_information_positive_button));
        configurator.setPositiveAction(positiveAction);

        return createConfigurationAlertDialog(configurator);
    }

    /**
     * Copies every set field into an AlertDialog.Builder and returns the dialog unshown. A theme
     * is applied only if it is positive, so the default -1 uses the activity theme. A button
     * action without a label is dropped, because the button is added only when its label is set.
     */
    public AlertDialog createConfigurationAlertDialog(@NonNull AlertDialogConfigurator configurator) {

        AlertDialog.Builder builder;

        if (configurator == null) {
            throw new IllegalArgumentException("AlertDialogConfigurator must be non NULL");
        }

        if (configurator.themeResId > 0) {
            builder = new AlertDialog.Builder(this, configurator.themeResId);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        if (configurator.title != null) {
            builder.setTitle(configurator.title);
        }

        if (configurator.message != null) {
            builder.setMessage(configurator.message);
        }

        builder.setCancelable(configurator.cancelable);

        if (configurator.cancelAction != null) {
            builder.setOnCancelListener(configurator.cancelAction);
        }

        if (configurator.positiveButton != null) {
            builder.setPositiveButton(configurator.positiveButton, configurator.positiveAction);
        }

        if (configurator.negativeButton != null) {
            builder.setNegativeButton(configurator.negativeButton, configurator.negativeAction);
        }

        if (configurator.dismissAction != null) {
            builder.setOnDismissListener(configurator.dismissAction);
        }

        return builder.create();
    }

    /**
     * Mutable settings holder read by createConfigurationAlertDialog. Fields left unset are
     * skipped, cancelable defaults to false and the theme to -1.
     */
    public static class AlertDialogConfigurator {
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable;
        private @StyleRes
        int themeResId = -1;

        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener positiveAction;
        private DialogInterface.OnClickListener negativeAction;
        private DialogInterface.OnCancelListener cancelAction;

        private DialogInterface.OnDismissListener dismissAction;

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public void setMessage(CharSequence message) {
            this.message = message;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
        }

        public void setNegativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
        }

        public void setPositiveAction(DialogInterface.OnClickListener positiveAction) {
            this.positiveAction = positiveAction;
        }

        public void setNegativeAction(DialogInterface.OnClickListener negativeAction) {
            this.negativeAction = negativeAction;
        }

        public void setCancelAction(DialogInterface.OnCancelListener cancelAction) {
            this.cancelAction = cancelAction;
        }

        public void setDismissAction(DialogInterface.OnDismissListener dismissAction) {
            this.dismissAction = dismissAction;
        }

        public void setThemeResId(@StyleRes int themeResId) {
            this.themeResId = themeResId;
        }
    }

}
