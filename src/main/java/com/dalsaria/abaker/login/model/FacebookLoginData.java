/*
 * Carries the Facebook access token with provider, newspaperId, uuid and apnsToken values for a
 * login request; the fields are set once in the constructor and have no accessors.
 */
package com.dalsaria.abaker.login.model;

public class FacebookLoginData {
    private String access_token;
    private String provider;
    private int newspaperId;
    private String uuid;
    private String apnsToken;

    public FacebookLoginData(String accessToken, String provider, int newspaperId, String uuid, String apnsToken) {
        this.access_token = accessToken;
        this.provider = provider;
        this.newspaperId = newspaperId;
        this.uuid = uuid;
        this.apnsToken = apnsToken;
    }
}
