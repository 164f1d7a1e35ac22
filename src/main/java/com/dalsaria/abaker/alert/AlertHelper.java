/*
 * Tracks three alert flags (hardware, terms, Wi-Fi) and tells the listener only when the combined
 * "any alert" state flips. A show method fires alertsChanged(true) when no flag was set and the
 * new value is true. It fires alertsChanged(false) when only its own flag was set and the new
 * value is false. It then stores the value. Repeated calls with the same value fire nothing. The
 * listener is dereferenced without a check, so it must be set before the first call that could
 * fire.
 */
package com.dalsaria.abaker.alert;

import com.dalsaria.abaker.utils.Log;

public class AlertHelper {
    private boolean isHardwareAlert = false;
    private boolean isTosAlert = false;
    private boolean isWiFiAlert = false;

    private AlertsChangeListener alertsChangeListener;

    public void setAlertsChangeListener(AlertsChangeListener alertsChangeListener) {
        this.alertsChangeListener = alertsChangeListener;
    }

    public void showHardwareAlerts(boolean isAlerts) {
        Log.d("AlertHelper", "showHardwareAlerts - " + isAlerts + "  [isHardwareAlert:" + isHardwareAlert + "|isTosAlert:" + isTosAlert + "|isWiFiAlert:" + isWiFiAlert + "]");
        if (isHardwareAlert || isTosAlert || isWiFiAlert) {
            // Example: with only the hardware flag set, showHardwareAlerts(false) fires false. If
            // the terms flag is also set, nothing fires and only the hardware flag clears.
            if (!isAlerts && this.isHardwareAlert && !isTosAlert && !isWiFiAlert) {
                alertsChangeListener.alertsChanged(false);
            }
        } else if (isAlerts) {
            alertsChangeListener.alertsChanged(true);
        }
        this.isHardwareAlert = isAlerts;
    }

    public void showTosAlert(boolean isAlerts) {
        Log.d("AlertHelper", "showTosAlert - " + isAlerts + "  [isHardwareAlert:" + isHardwareAlert + "|isTosAlert:" + isTosAlert + "|isWiFiAlert:" + isWiFiAlert + "]");
        if (isHardwareAlert || isTosAlert || isWiFiAlert) {
            // Same rule for the terms flag: false fires only when it was the single flag set.
            if (!isAlerts && this.isTosAlert && !isHardwareAlert && !isWiFiAlert) {
                alertsChangeListener.alertsChanged(false);
            }
        } else if (isAlerts) {
            alertsChangeListener.alertsChanged(true);
        }
        this.isTosAlert = isAlerts;
    }

    public void showWiFiAlert(boolean isAlerts) {
        Log.d("AlertHelper", "showWiFiAlert - " + isAlerts + "  [isHardwareAlert:" + isHardwareAlert + "|isTosAlert:" + isTosAlert + "|isWiFiAlert:" + isWiFiAlert + "]");
        if (isHardwareAlert || isTosAlert || isWiFiAlert) {
            // Same rule for the Wi-Fi flag.
            if (!isAlerts && this.isWiFiAlert && !isHardwareAlert && !isTosAlert) {
                alertsChangeListener.alertsChanged(false);
            }
        } else if (isAlerts) {
            alertsChangeListener.alertsChanged(true);
        }
        this.isWiFiAlert = isAlerts;
    }

    public interface AlertsChangeListener {
        void alertsChanged(boolean isAlerts);
    }
}
