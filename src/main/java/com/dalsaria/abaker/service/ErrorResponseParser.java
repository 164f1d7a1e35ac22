/*
 * Turns a Retrofit error response into text for the user. The error body is read as a string and
 * mapped by Gson onto either a single error or an errors array. The first error's message is then
 * used as the name of an Android string resource. A second result is an HTML bullet list taken
 * from the first errors-array entry with a non-empty newspaperList. The single enum instance
 * captures the application context once, when it is created, and every resource lookup uses that
 * context.
 */
package com.dalsaria.abaker.service;

import android.content.Context;
import android.util.Log;

import com.dalsaria.abaker.NewsstandApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import pl.telleria.multikiosk.R;

import retrofit2.Response;

public enum ErrorResponseParser {

    INSTANCE;

    private Context context;
    private static final String LOG_TAG = ErrorResponseParser.class.getSimpleName();
    public static final int ERROR_MESSAGE = 0;
    public static final int LIST_OF_ACCOUNTS = 1;

    ErrorResponseParser() {
        context = NewsstandApplication.getContext();
    }

    /**
     * Returns two slots indexed by ERROR_MESSAGE and LIST_OF_ACCOUNTS.
     */
    public String[] parseErrorResponseToMessage(Response errorResponse){

        ServiceErrors serviceErrors = getServiceErrors(errorResponse);
        String [] message = new String[2];                   //0 message | 1 list of accounts

        // With no response, no body, an unreadable body or a body Gson maps to null, both slots
        // stay null. Otherwise slot 0 falls back to unknown_server_error and slot 1 to an empty
        // string.
        if (serviceErrors == null) return message;

        message[ERROR_MESSAGE] = getFirstErrorMessage(serviceErrors);
        message[LIST_OF_ACCOUNTS] = getHTMLListOfAccounts(serviceErrors);

        return message;
    }

    //----------------------------------------------------------------------------------------------

    private ServiceErrors getServiceErrors(Response response){

        if(response == null) return  null;

        if (response.errorBody() == null) return null;

        // OkHttp's ResponseBody.string() consumes the body, so it can be read only once per
        // response.
        String jsonResponseString = parseErrorResponse(response.errorBody());
        if (jsonResponseString == null) return null;

        // A body that is not JSON, such as a proxy's HTML page, gives no errors list and so the
        // generic message.
        try {
            return new Gson().fromJson(jsonResponseString, ServiceErrors.class);
        } catch (JsonParseException e) {
            // An empty ServiceErrors, unlike null, sends the caller down the generic-message path.
            return new ServiceErrors();
        }
    }

    private String parseErrorResponse(ResponseBody errorBody) {

        try {
            return errorBody.string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The server's message text is used as a resource name: a message "x" resolves the string
     * resource named x in this app's package.
     */
    private String getStringResourceByName(String res_id){
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(res_id, "string", packageName);

        // getIdentifier returns 0 when no such resource exists, and that becomes null here.
        if (resId == 0)  return null;

        return context.getString(resId);
    }

    //Error responses
    private class ServiceErrors{
        Error error;
        Error[] errors;
    }

    private class Error{
        String message;
        String[] newspaperList;
    }

//----------------------------------------------------------------------------------------------
//Get message from response
//----------------------------------------------------------------------------------------------

    private String getFirstErrorMessage(ServiceErrors serviceErrors){
        String errorMessage;

        if (serviceErrors == null) return context.getString(R.string.unknown_server_error);

        Error error = getErrorFromList(serviceErrors);
        if (error == null){
            Log.w(LOG_TAG, "Errors list empty");
            return context.getString(R.string.unknown_server_error);
        }

        // The message is treated as a resource id, not as text shown directly; an unknown id is
        // logged and replaced by the generic message.
        String errorId =  error.message;
        errorMessage = getStringResourceByName(errorId);
        if (errorMessage == null){
            Log.w(LOG_TAG, "Cannot find resource with id: " + errorId);
            errorMessage = context.getString(R.string.unknown_server_error);
        }

        return errorMessage;
    }

    private Error getErrorFromList(ServiceErrors serviceErrors) {
        if(serviceErrors == null) return null;

        // A single error takes precedence over the array, and from the array only index 0 is used.
        if(serviceErrors.error != null)
            return serviceErrors.error;

        if(serviceErrors.errors != null && serviceErrors.errors.length > 0)
            return serviceErrors.errors[0];

        return null;
    }

//----------------------------------------------------------------------------------------------
//Get list of accounts
//----------------------------------------------------------------------------------------------

    public String getHTMLListOfAccounts(ServiceErrors serviceErrors) {

        // Accounts come only from the errors array; a lone "error" object yields an empty string.
        if (serviceErrors == null || serviceErrors.errors == null) return "";
        if (serviceErrors.errors.length == 0) return "";

        // Example: errors [{newspaperList:["A","B"]}] gives
        // "<ul>\n<li><b>A</b></li>\n<li><b>B</b></li>\n</ul>".
        String list = "<ul>\n";
        int j = 0;
        for(int i = 0; i < serviceErrors.errors.length; i++) {
            Error e = serviceErrors.errors[i];

            // Only the first entry with a non-empty list contributes, because the method returns
            // inside this branch and ignores later entries.
            if (e.newspaperList != null && e.newspaperList.length > 0) {

                for(; j < e.newspaperList.length; j++) {
                    String s = e.newspaperList[j];
                    list= list.concat("<li>").concat("<b>").concat(s).concat("</b>").concat("</li>").concat("\n");
                }
                list = list.concat("</ul>");

                return list;
            }
        }

        return "";
    }

}
