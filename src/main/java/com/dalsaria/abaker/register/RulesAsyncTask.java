/*
 * Loads either the terms of service or the privacy policy in the background and shows it as HTML
 * in a WebView. The first execute argument selects which one. doInBackground makes a blocking
 * Retrofit call for this newsstand's rules, and any failure yields an empty string. onPostExecute
 * then hides the progress bar and loads the text into the WebView.
 */
package com.dalsaria.abaker.register;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalsaria.abaker.login.RulesDialogHelper;
import com.dalsaria.abaker.model.RulesData;
import com.dalsaria.abaker.utils.ApiHelper;

import java.io.IOException;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Response;

public class RulesAsyncTask extends AsyncTask<Integer, Void, String> {

    private Context context;

    WebView wvRules;

    ProgressBar progressBar;

    public RulesAsyncTask(Context context, WebView wvRules, ProgressBar progressBar) {
        this.context = context;
        this.wvRules = wvRules;
        this.progressBar = progressBar;
    }

    @Override
    protected String doInBackground(Integer... params) {
        // execute() blocks, which is acceptable on the AsyncTask worker thread. The newsstand id
        // is read from a string resource.
        Call<RulesData> callSync = ApiHelper.getLoginApi(context).getRules(context.getResources().getString(R.string.multiNewsstandID));

        RulesData rulesData = null;

        try{
            Response<RulesData> response = callSync.execute();
            // Retrofit returns a null body for unsuccessful responses, and an IOException also
            // leaves rulesData null. Both cases fall through to the empty string.
            rulesData = response.body();
        } catch (IOException e){
            e.printStackTrace();
        }

        if (rulesData != null) {
            // A code other than TOS or PRIVACY_POLICY also returns an empty string.
            if (params[0] == RulesDialogHelper.TOS) {
                return rulesData.getTos();
            } else if (params[0] == RulesDialogHelper.PRIVACY_POLICY) {
                return rulesData.getPrivacyPolicy();
            }
        }
        return "";
    }

    @Override
    protected void onPostExecute(String browserData) {
        // This runs on the UI thread, and the null checks allow either view to be omitted.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if(wvRules != null) {
            // The charset is given in the MIME type, and a null encoding means the data is not
            // base64.
            wvRules.loadData(browserData, "text/html; charset=UTF-8", null);
        }
        super.onPostExecute(browserData);
    }
}
