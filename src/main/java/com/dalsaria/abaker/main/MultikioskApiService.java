/*
 * Declares the Retrofit HTTP endpoints the app calls for shelves and newspapers, beacon and Wi-Fi
 * presence reports, terms acceptance, promotion codes, purchases, news, article events and user
 * account changes. Each method returns a Call that sends nothing until the caller executes or
 * enqueues it. The Retrofit instance that creates this interface supplies the base URL and
 * converters. Methods sharing a name are overloads told apart by the static type of the body
 * argument; for getMultiKioskShelf and getShelf the body type is the only difference.
 */
package com.dalsaria.abaker.main;

import com.dalsaria.abaker.model.BeaconData;
import com.dalsaria.abaker.model.BeaconLogData;
import com.dalsaria.abaker.model.ChangeEmailData;
import com.dalsaria.abaker.model.ChangePasswordData;
import com.dalsaria.abaker.model.EventArticleBody;
import com.dalsaria.abaker.model.InformServerTaskRequestBody;
import com.dalsaria.abaker.model.PromoCodes;
import com.dalsaria.abaker.model.PromotionCodeRequest;
import com.dalsaria.abaker.model.PromotionContactResponse;
import com.dalsaria.abaker.model.PurchasedMagazinesModel;
import com.dalsaria.abaker.model.ShelfV2;
import com.dalsaria.abaker.model.UserData;
import com.dalsaria.abaker.model.WiFiData;
import com.dalsaria.abaker.model.WiFiLogData;
import com.dalsaria.abaker.model.multi.MultiShelf;
import com.dalsaria.abaker.news.News;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface MultikioskApiService {

    /**
     * Beacon and Wi-Fi acceptance go to separate paths, and the body's static type picks which one
     * is used.
     */
    @POST("/api/MultiNewsstand/{id}/beacon/tos")
    Call<Void> confirmTos(@Path("id") String id, @Body BeaconData beaconData);

    @POST("/api/MultiNewsstand/{id}/wifi/tos")
    Call<Void> confirmTos(@Path("id") String id, @Body WiFiData wiFiData);

    /**
     * Paths beginning with a slash resolve against the host root. Paths without one, such as the
     * GET below, resolve relative to the base URL's path. The two forms only reach the same place
     * when the base URL has no path.
     */
    @POST("/api/v2/multinewsstand/{id}/newspaper/")
    Call<MultiShelf> getMultiKioskShelf(@Path("id") String id, @Body WiFiData wiFiData);

    @GET("api/v2/MultiNewsstand/{id}/newspaper")
    Call<MultiShelf> getMultiKioskShelf(@Path("id") String id);

    @POST("/api/v2/multinewsstand/{id}/newspaper/")
    Call<MultiShelf> getMultiKioskShelf(@Path("id") String id, @Body BeaconData data);


    @POST("/api/AndroidPurchaseConfirm")
    Call<Void> informServerAboutPurchase(@Body InformServerTaskRequestBody requestBody);

    @POST("/api/v2/multinewsstand/{idMultiNewsstand}/newspaper/{newspaperId}")
    Call<ShelfV2> getShelf(@Path("idMultiNewsstand") String idMultiNewsstand, @Path("newspaperId") String newspaperId, @Body WiFiData wiFiData);

    @POST("/api/v2/multinewsstand/{idMultiNewsstand}/newspaper/{newspaperId}")
    Call<ShelfV2> getShelf(@Path("idMultiNewsstand") String idMultiNewsstand, @Path("newspaperId") String newspaperId, @Body BeaconData beaconData);

    /**
     * HEAD calls send the caller's version as the x-timestamp header and get back only a status
     * and headers. Retrofit requires HEAD methods to return Call<Void>.
     */
    @HEAD("/api/v2/multinewsstand/{idMultiNewsstand}/newspaper/{idNewspaper}")
    Call<Void> checkShelf(@Path("idMultiNewsstand") String idMultiNewsstand, @Path("idNewspaper") String idNewspaper, @Header("x-timestamp") long version);

    @GET("/api/PurchasedEditions/{newspaperId}")
    Call<List<PurchasedMagazinesModel>> getPurchasedMagazines(@Path("newspaperId") String id);

    @HEAD("api/v2/MultiNewsstand/{id}/newspaper")
    Call<Void> checkMultiKioskShelf(@Path("id") String id, @Header("x-timestamp") long version);

    /**
     * With a Void body, success or failure is carried only by the HTTP status.
     */
    @POST("/api/MultiNewsstand/promotion/verifyCode")
    Call<Void> sendPromoCode(@Body PromotionCodeRequest promotionCodeRequest);

    @GET("/api/multinewsstand/{id}/promotion/getUsedCodes")
    Call<PromoCodes> getUsedPromoCodes(@Path("id") String multiNewsstandId);

    @PUT("/api/Article/{articleId}/Event/Open")
    Call<Void> logArticleOpening(@Path("articleId") String articleId, @Body EventArticleBody eventArticleBody);

    @GET("/api/multinewsstand/{id}/user")
    Call<UserData> getUserData(@Path("id") String multiNewsstandId);

    @PUT("/api/user/password")
    Call<Void> sendNewPassword(@Body ChangePasswordData changePasswordData);

    @PUT("/api/user/mail")
    Call<Void> sendNewEmail(@Body ChangeEmailData changeEmailData);

    @DELETE("/api/user/delete")
    Call<Void> deleteUser();

    @GET("/api/news/{newsProwider}")
    Call<ArrayList<News>> getNews(@Path("newsProwider") String newsProwider);

    @PUT("/api/user/{userID}")
    Call<Void> sendUserData(@Path("userID") String userID, @Body UserData userData);

    /**
     * All four entry and escape reports return a PromotionContactResponse rather than Void, unlike
     * the terms confirmations.
     */
    @POST("/api/MultiNewsstand/{id}/Beacon/entry")
    Call<PromotionContactResponse> sendBeaconConnected(@Path("id") String id, @Body BeaconLogData beaconLogData);

    @POST("/api/MultiNewsstand/{id}/Beacon/escape")
    Call<PromotionContactResponse> sendBeaconDisconnected(@Path("id") String id, @Body BeaconLogData beaconLogData);

    @POST("/api/MultiNewsstand/{id}/wifi/entry")
    Call<PromotionContactResponse> sendWiFiConnected(@Path("id") String id, @Body WiFiLogData wiFiLogData);

    @POST("/api/MultiNewsstand/{id}/wifi/escape")
    Call<PromotionContactResponse> sendWiFiDisconnected(@Path("id") String id, @Body WiFiLogData wiFiLogData);
}
