/*
 * Shared time constants and action names for service intents.
 */
package com.dalsaria.abaker.promotion2;

public class Constants {

    /**
     * 3,600,000 ms per hour; for example, 2 hours is 7,200,000 ms.
     */
    public final static long HOUR_TO_MS = 1000 * 60 * 60;
    public final static long DEFAULT_PROMOTION_TIME_H = 2;

    public final static String SERVICE_START_ACTION = "ServiceStartAction";
    public final static String SERVICE_STOP_ACTION = "ServiceStopAction";
    public final static String SERVICE_BACKGROUND_ACTION = "ServiceBackgroundAction";
    public final static String SERVICE_FOREGROUND_ACTION = "ServiceForegroundAction";
}
