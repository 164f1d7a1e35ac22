/*
 * Keeps each user's shelf JSON and purchased-magazine list in SharedPreferences named after the
 * application package, under a fixed prefix followed by the user login. The shelf is stored as the
 * raw string it was given and parsed with Gson into ShelfV2 on read; the purchased list is written
 * and read as a Gson JSON array of strings. Reads with nothing stored return an empty shelf or
 * list instead of null.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.model.ShelfV2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A single enum constant gives one shared instance.
 */
public enum OfflineShelfHolder {

    INSTANCE;

    private final static String SHELF = "shelf";
    private final static String PURCHASED = "purchsed";

    public interface PostCreatedCallback {
        void postShelfCreated();
    }

    /**
     * Gson maps the JSON fields onto ShelfV2; malformed JSON makes Gson throw rather than return
     * an empty shelf.
     */
    private static ShelfV2 buildShelf(String jsonShelfString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonShelfString, ShelfV2.class);
    }

    private static ShelfV2 buildEmptyShelf() {
        ShelfV2 shelfV2 = new ShelfV2();
        // The smallest long, so this placeholder is never newer than any real timestamp.
        shelfV2.setTimestamp(Long.MIN_VALUE);
        shelfV2.setEditionList(new ArrayList<>());

        return shelfV2;
    }

    public void saveShelf(Context context, String shelf, String userLogin) {
        SharedPreferences sp = context.getSharedPreferences(NewsstandApplication.getApplicationPackage(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is the prefix plus the login, so a null login is stored under the prefix
        // followed by "null". apply writes to disk asynchronously, though later reads already see
        // the new value.
        editor.putString(SHELF + userLogin, shelf);
        editor.apply();
    }

    public ShelfV2 getShelf(Context context, String userLogin) {
        SharedPreferences sp = context.getSharedPreferences(NewsstandApplication.getApplicationPackage(), Context.MODE_PRIVATE);
        String jsonShelfString = sp.getString(SHELF + userLogin, null);

        // Both a missing and an empty stored string yield the empty shelf built above.
        return StringUtils.isEmpty(jsonShelfString) ? buildEmptyShelf() : buildShelf(jsonShelfString);
    }

    public void savePurchasedMagazinesList(Context context, List<String> purchased, String userLogin) {
        SharedPreferences sp = context.getSharedPreferences(NewsstandApplication.getApplicationPackage(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PURCHASED + userLogin, purchasesToString(purchased));
        editor.apply();
    }

    public List<String> getPurchasedMagazineList(Context context, String userLogin) {
        SharedPreferences sp = context.getSharedPreferences(NewsstandApplication.getApplicationPackage(), Context.MODE_PRIVATE);
        String purchasesString = sp.getString(PURCHASED + userLogin, null);

        // With nothing stored a new mutable list is returned; otherwise the list Gson builds.
        return StringUtils.isEmpty(purchasesString) ? new ArrayList<String>() : buildPurchases(purchasesString);
    }

    private String purchasesToString(List<String> purchased) {
        Gson gson = new Gson();

        return gson.toJson(purchased);
    }

    private List<String> buildPurchases(String purchasesString) {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the List<String> element type so Gson returns
        // strings.
        return gson.fromJson(purchasesString, new TypeToken<List<String>>() {
        }.getType());
    }
}
