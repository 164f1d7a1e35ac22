/*
 * Maps each preference to the key string stored in SharedPreferences. CURRENT_SHELF_TITLE is
 * stored under "current_shelf_name", so changing any of these strings would orphan values already
 * saved.
 */
package com.dalsaria.abaker.prefs;

public enum PreferenceKey {

    USER_LOGIN("user_login"),
    USER_REFRESH_TOKEN("user_refresh_token"),
    CURRENT_SHELF_ID("current_shelf_id"),
    CURRENT_SHELF_TITLE("current_shelf_name"),
    CURRENT_SHELF_POSITION("current_shelf_position"),
    MULTISHELF_OFFLINE("multishelf_offline");

    private String prefKeyName;

    PreferenceKey(String prefKeyName) {
        this.prefKeyName = prefKeyName;
    }

    public String getKeyName() {
        return prefKeyName;
    }
}
