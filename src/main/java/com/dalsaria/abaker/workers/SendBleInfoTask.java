/*
 * Gathers the device's build properties off the UI thread, turns them into JSON with Gson and
 * wraps that JSON, the device id and the fixed strings "ble" and "android" in a BleInfoModel;
 * doInBackground returns null, so onPostExecute always receives null.
 */
package com.dalsaria.abaker.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dalsaria.abaker.model.BleInfoModel;
import com.dalsaria.abaker.model.BuildInfo;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.google.gson.Gson;

public class SendBleInfoTask extends AsyncTask<Void, Void, String> {

    private Context context;

    public SendBleInfoTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        Gson gson = new Gson();

        // Build.getRadioVersion() is a method call, while the other values are static Build
        // fields.
        BuildInfo buildInfo = new BuildInfo(Build.BOARD, Build.getRadioVersion(), Build.BOOTLOADER, Build.BRAND, Build.DEVICE, Build.DISPLAY, Build.FINGERPRINT, Build.HARDWARE, Build.HOST, Build.ID, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.SERIAL, Build.TAGS, Build.TYPE);
        BleInfoModel model = new BleInfoModel(DeviceIdHolder.getDeviceId(), gson.toJson(buildInfo, BuildInfo.class), "ble", "android");

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
