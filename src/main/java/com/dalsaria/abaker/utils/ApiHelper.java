/*
 * Builds Retrofit services for the server at the base_url string resource, using RxJava call
 * adapters and Gson conversion, and puts the same device and promotion headers on every request.
 * getApi and getLoginApi each build a fresh OkHttp client with 15-second read and connect
 * timeouts; only getApi's interceptor also adds a bearer token while the shared login holder
 * reports a logged-in user. The two headerBuilder overloads write matching headers onto an OkHttp
 * request builder and onto a DownloadManager request, reading the shared Promotion.STATE at the
 * moment each request is prepared.
 */
package com.dalsaria.abaker.utils;

import android.app.DownloadManager;
import android.content.Context;

import com.dalsaria.abaker.beacons.model.BeaconInformation;
import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.main.MultikioskApiService;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.wifi.model.WiFiInformation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.telleria.multikiosk.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiHelper {

    /**
     * Each call creates a new client and Retrofit instance; the interceptor keeps the context and
     * reads resources from it on every request.
     */
    public static MultikioskApiService getApi(Context context){

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.readTimeout(15, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder newRequestBuilder = request.newBuilder();
                // Login state is checked per request, so a token obtained after this service was
                // built is still sent.
                if(LoginDataHolder.INSTANCE.isUserLoggedIn()){
                    // addHeader changes newRequestBuilder itself, so the Authorization header ends
                    // up in the request that proceeds below.
                    Request authRequest = newRequestBuilder
                            .addHeader("Authorization",
                                    "Bearer "
                                            + LoginDataHolder.INSTANCE.getLoginData().getAccessToken())
                            .build();
                }
                // Device and promotion headers are added after the token, for every request
                // whether logged in or not.
                headerBuilder(newRequestBuilder, context);
                return chain.proceed(newRequestBuilder.build());
            }
        });
        OkHttpClient okHttpClient = clientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(context.getResources().getString(R.string.base_url))
                .client(okHttpClient)
                .build();

        return retrofit.create(MultikioskApiService.class);
    }

    /**
     * Same client settings as getApi, but this interceptor adds only the device and promotion
     * headers and no Authorization header.
     */
    public static LoginApiService getLoginApi(Context context){

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.readTimeout(15, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder newRequestBuilder = request.newBuilder();
                headerBuilder(newRequestBuilder, context);
                return chain.proceed(newRequestBuilder.build());
            }
        });
        OkHttpClient okHttpClient = clientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(context.getResources().getString(R.string.base_url))
                .client(okHttpClient)
                .build();

        return retrofit.create(LoginApiService.class);
    }

    /**
     * Adds the device id from DeviceIdHolder (generated and stored on first use), the fixed
     * provider "android" and the device type, then trigger details only while the app is in a
     * promotion state.
     */
    public static void headerBuilder(Request.Builder requestBuilder, Context context){
        requestBuilder.addHeader("x-deviceUuid", DeviceIdHolder.getDeviceId());
        requestBuilder.addHeader("x-provider", "android");
        // "tablet" only when the isTablet resource reads as the string "true"; any other value
        // gives "phone".
        requestBuilder.addHeader("x-deviceType", "true".equals(context.getResources().getString(R.bool.isTablet)) ? "tablet" : "phone");
        if(Promotion.STATE.isAppInPromotionState()){
            // The casts below rely on the trigger object being a WiFiInformation for WIFI and a
            // BeaconInformation for BEACONS; any other promotion type adds no trigger headers.
            switch (Promotion.STATE.getPromotionTriggerInformation().getPromotionType()){
                case WIFI:
                    WiFiInformation wiFiInformation = (WiFiInformation) Promotion.STATE.getPromotionTriggerInformation();
                    // String.valueOf turns a null SSID or MAC into the text "null" rather than
                    // failing.
                    requestBuilder.addHeader("x-wifiSSID", String.valueOf(wiFiInformation.getWifiSSID()));
                    requestBuilder.addHeader("x-wifiMAC", String.valueOf(wiFiInformation.getWifiMAC()));
                    break;
                case BEACONS:
                    BeaconInformation beaconInformation = (BeaconInformation) Promotion.STATE.getPromotionTriggerInformation();
                    requestBuilder.addHeader("x-beaconMajor", String.valueOf(beaconInformation.getMajor()));
                    requestBuilder.addHeader("x-beaconMinor", String.valueOf(beaconInformation.getMinor()));
                    // The beacon's proximity UUID is sent under the x-beaconMAC header name.
                    requestBuilder.addHeader("x-beaconMAC", String.valueOf(beaconInformation.getProximityUUID()));
                    break;
            }
        }
    }

    /**
     * Writes the same headers as the OkHttp overload, in the same order and under the same
     * conditions, onto a DownloadManager request.
     */
    public static void headerBuilder(DownloadManager.Request request, Context context){
        request.addRequestHeader("x-deviceUuid", DeviceIdHolder.getDeviceId());
        request.addRequestHeader("x-provider", "android");
        request.addRequestHeader("x-deviceType", "true".equals(context.getResources().getString(R.bool.isTablet)) ? "tablet" : "phone");
        if(Promotion.STATE.isAppInPromotionState()){
            switch (Promotion.STATE.getPromotionTriggerInformation().getPromotionType()){
                case WIFI:
                    WiFiInformation wiFiInformation = (WiFiInformation) Promotion.STATE.getPromotionTriggerInformation();
                    request.addRequestHeader("x-wifiSSID", String.valueOf(wiFiInformation.getWifiSSID()));
                    request.addRequestHeader("x-wifiMAC", String.valueOf(wiFiInformation.getWifiMAC()));
                    break;
                case BEACONS:
                    BeaconInformation beaconInformation = (BeaconInformation) Promotion.STATE.getPromotionTriggerInformation();
                    request.addRequestHeader("x-beaconMajor", String.valueOf(beaconInformation.getMajor()));
                    request.addRequestHeader("x-beaconMinor", String.valueOf(beaconInformation.getMinor()));
                    request.addRequestHeader("x-beaconMAC", String.valueOf(beaconInformation.getProximityUUID()));
                    break;
            }
        }
    }
}
