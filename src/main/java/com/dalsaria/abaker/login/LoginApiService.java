/*
 * Retrofit description of the account endpoints: registration, three sign-in variants, session
 * refresh, password reset and newspaper rules. The tasks here run the returned Call objects with
 * execute() on background threads, so each request blocks its calling thread.
 */
package com.dalsaria.abaker.login;

import com.dalsaria.abaker.login.model.FacebookLoginData;
import com.dalsaria.abaker.login.model.GoogleLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.model.SimpleLoginData;
import com.dalsaria.abaker.model.RulesData;
import com.dalsaria.abaker.password.model.ResetPasswordData;
import com.dalsaria.abaker.register.model.RegisterData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginApiService {

    @POST("/api/user")
    Call<ResponseBody> register(@Body RegisterData registerData);

    @POST("/api/user/login")
    Call<LoginData> login(@Body SimpleLoginData simpleLoginData);

    @POST("/api/user/login/fb")
    Call<LoginData> loginViaFacebook(@Body FacebookLoginData facebookLoginData);

    @POST("/api/user/login/google")
    Call<LoginData> loginViaGoogle(@Body GoogleLoginData googleLoginData);

    /**
     * Used by the periodic refresher: sends the current access token as the Authorization header,
     * together with the refresh token and the expiry value.
     */
    @GET("/api/user/login")
    Call<LoginData> refreshLogin(@Header("Authorization") String authToken,
                                 @Header("Refresh_Token") String actualRefreshToken,
                                 @Header("Expires_Value") String expiresValue);

    /**
     * Same endpoint as refreshLogin, but only the refresh token is sent, since a session rebuilt
     * from preferences has no access token.
     */
    @GET("/api/user/login")
    Call<LoginData> refreshLoginOnStart(@Header("Refresh_Token") String actualRefreshToken);

    @POST("/api/password")
    Call<Void> resetPassword(@Body ResetPasswordData resetPasswordData);

    /**
     * The id is substituted into the path segment.
     */
    @GET("/api/Newspaper/{id}/GetInformation")
    Call<RulesData> getRules(@Path("id") String id);
}
