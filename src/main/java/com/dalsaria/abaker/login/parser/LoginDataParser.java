/*
 * A Gson deserializer that builds LoginData from a login response object. access_token and .expire
 * are required. The optional fields go through getString, which leaves them null when absent,
 * while parentNewspaperId is simply not set when missing.
 */
package com.dalsaria.abaker.login.parser;

import android.util.Log;

import com.dalsaria.abaker.login.model.LoginData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LoginDataParser implements JsonDeserializer<LoginData> {
    private static final String LOG_TAG = LoginDataParser.class.getSimpleName();

    @Override
    public LoginData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        LoginData loginData = new LoginData();
        final JsonObject jsonObj = json.getAsJsonObject();
        Log.d(LOG_TAG, "[ServerResponse]: login data received");

        loginData.setUserId(getString("id", jsonObj));
        // Read without a presence check: if access_token is missing, get returns null and
        // getAsString throws NullPointerException, so deserialization fails instead of leaving the
        // field null.
        loginData.setAccessToken(jsonObj.get("access_token").getAsString());
        loginData.setRefreshToken(getString("refresh_token", jsonObj));
        if (jsonObj.has("refresh_token"))
            loginData.setRefreshToken(jsonObj.get("refresh_token").getAsString());
        // .expire, with its leading dot, is also required in the same way as access_token.
        loginData.setExpire(jsonObj.get(".expire").getAsString());
        loginData.setName(getString("name", jsonObj));
        loginData.setSurname(getString("surname", jsonObj));
        if (jsonObj.has("parentNewspaperId"))
            loginData.setParentNewspaperId(jsonObj.get("parentNewspaperId").getAsString());

        return loginData;
    }

    /**
     * has is also true for a member explicitly set to JSON null, and then getAsString throws
     * instead of returning null.
     */
    private String getString(String field, JsonObject object) {
        return object.has(field) ? object.get(field).getAsString() : null;
    }
}
