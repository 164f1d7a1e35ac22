/*
 * Registers an account on the IntentService worker thread and reports the outcome through a local
 * broadcast. Only an intent with REGISTER_ACTION triggers work. The service reads the pending data
 * from RegisterDataHolder and sends it with a blocking Retrofit call. On success it tries to read
 * the body as login data, which is stored and then used to start token refreshing and the shelf.
 * Failures become a message, and a server-supplied account list goes out separately on the
 * EventBus.
 */
package com.dalsaria.abaker.register.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.model.RegisteredAccountsInfo;
import com.dalsaria.abaker.register.helpers.RegisterDataHolder;
import com.dalsaria.abaker.register.model.RegisterData;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.ApiHelper;
import com.dalsaria.abaker.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import pl.telleria.multikiosk.R;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterIntentService extends IntentService {

  public static String REGISTER_FINISHED_ACTION = "com.dalsaria.abaker.register.service.RegisterIntentService.REGISTER_FINISHED_ACTION";
  public static String REGISTER_ACTION = "com.dalsaria.abaker.register.service.RegisterIntentService.REGISTER_ACTION";
  public static String REGISTER_RESULT = "registerResult";

  private static final String SERVICE_NAME = "RegsiterIntentService";

  private LoginApiService loginApiService;
  private LocalBroadcastManager localBroadcastManager;

  public RegisterIntentService() {
    super(SERVICE_NAME);
  }

  /**
   * The broadcast manager and API service are set up here, before any intent is handled, because
   * registerUser uses both.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    loginApiService = ApiHelper.getLoginApi(getApplicationContext());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();

    if(!REGISTER_ACTION.equals(action)){
      Log.e(SERVICE_NAME, "Wrong action send to service");
      return;
    }

    registerUser();
  }

  private void registerUser() {
    String errorMessage = null;

    RegisterData registerData = RegisterDataHolder.INSTANCE.getRegisterData();
    // execute blocks until the server replies; this is done on the service's worker thread.
    Call<ResponseBody> call = loginApiService.register(registerData);
    Response<ResponseBody> response = null;
    try {
      response = call.execute();
    } catch (IOException e) {
      e.printStackTrace();
      errorMessage = getString(R.string.connection_problem);
    }

    // errorMessage stays null for a successful response, even when no login data can be read from
    // its body. An IOException sets the connection message and leaves response null, so neither
    // branch runs.
    if (response != null && response.isSuccessful()) {
      checkIfLoginData(responseToString(response));
    } else if (response != null) {
      errorMessage = handleRegisterError(response);
    }

    // A REGISTER_FINISHED_ACTION broadcast is sent on every path through registerUser, with the
    // message, or null, under REGISTER_RESULT.
    Intent intent = new Intent();
    intent.setAction(REGISTER_FINISHED_ACTION);
    intent.putExtra(REGISTER_RESULT, errorMessage);
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * Index 0 of the parsed array is the returned message. A non-empty index 1 is also posted on the
   * EventBus as RegisteredAccountsInfo.
   */
  private String handleRegisterError(Response response){
    String[] result = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(response);
    if(StringUtils.isNotEmpty(result[ErrorResponseParser.LIST_OF_ACCOUNTS])) {
      EventBus.getDefault().post(new RegisteredAccountsInfo(result[ErrorResponseParser.LIST_OF_ACCOUNTS]));
    }
    return result[ErrorResponseParser.ERROR_MESSAGE];
  }

  /**
   * Bodies of 20 characters or fewer are skipped, e.g. "{}" with 2. Longer ones are parsed into
   * LoginData, which is saved before the token refresher and shelf are initialized.
   */
  private void checkIfLoginData(String responseString) {
    if (responseString.length() > 20) {
      try {
        LoginData loginData = new Gson().fromJson(responseString, LoginData.class);

        LoginDataHolder.INSTANCE.saveLoginData(loginData, true);
        TokenRefresherHolder.INSTANCE.init(getApplicationContext());
        ShelfHolder.INSTANCE.init(getApplicationContext());

      } catch (JsonParseException e1) {
      } catch (NullPointerException e2) {
        e2.printStackTrace();
      }
    }
  }

  /**
   * The body is read once with string(). Any failure, or a null response, yields an empty string,
   * which checkIfLoginData then skips by its length test.
   */
  private String responseToString(Response response) {
    String responseString;
    if(response == null){
      responseString = "";
    } else {
      try {
        responseString = ((ResponseBody) response.body()).string();
      } catch (Exception e) {
        e.printStackTrace();
        responseString = "";
      }
    }
    return responseString;
  }
}
