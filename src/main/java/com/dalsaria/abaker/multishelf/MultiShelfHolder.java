/*
 * Keeps a single process-wide in-memory MultiShelfResponse, which holds only one shelf type at a
 * time, alongside disc copies of shelves stored as Gson JSON in the default SharedPreferences
 * under a key the caller supplies. A memory hit counts only when the stored response's type
 * matches the requested one.
 */
package com.dalsaria.abaker.multishelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.model.multi.MultiShelf;
import com.google.gson.Gson;

enum MultiShelfHolder {
    INSTANCE;

    private MultiShelfResponse multiShelfResponse = null;

    public void setMemoryCache(MultiShelfResponse shelfResponse) {
        multiShelfResponse = shelfResponse;
    }

    public MultiShelfResponse getMemoryCache() {
        return multiShelfResponse;
    }

    public boolean hasMemoryCache(MultiShelfTypes types) {
        if (multiShelfResponse == null) return false;
        return (multiShelfResponse.getMultiShelfTypes() == types);
    }

    public void setDiscCache(Context context, MultiShelf multiShelf, String cacheMultiShelfKey) {
        // A zero timestamp is replaced by the current time, changing the caller's object, so later
        // update checks compare against a real value.
        if (multiShelf.getTimestamp() == 0) {
            multiShelf.setTimestamp(System.currentTimeMillis()); //For future comparisons we have also keep timestamp value
        }
        String shelfJson = new Gson().toJson(multiShelf);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(cacheMultiShelfKey, shelfJson);
        // apply() saves asynchronously, so it does not block the calling thread.
        editor.apply();
    }

    public MultiShelf getDiscCache(Context context, String cacheMultiShelfKey) {
        String shelfJson = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(cacheMultiShelfKey, null);
        // If nothing is stored under the key, shelfJson is null and Gson returns null.
        return new Gson().fromJson(shelfJson, MultiShelf.class);
    }
}
