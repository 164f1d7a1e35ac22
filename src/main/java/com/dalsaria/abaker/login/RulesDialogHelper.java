/*
 * Shows the terms of service or the privacy policy in a dialog holding a WebView and a progress
 * bar. Both views are handed to RulesAsyncTask together with the requested id, and the dialog is
 * shown right away while the task runs.
 */
package com.dalsaria.abaker.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalsaria.abaker.register.RulesAsyncTask;

import pl.telleria.multikiosk.R;

public class RulesDialogHelper {

    public static final int TOS = 1;
    public static final int PRIVACY_POLICY = 2;

    public static void showRules(Activity activity, int rulesID) {
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rules, null);

        AlertDialog.Builder tosDialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(TOS == rulesID ? R.string.dlg_rules_title : R.string.dlg_privacy_policy_title)
                .setView(dialogView);
        AlertDialog dialog = tosDialogBuilder.create();

        WebView wvRules = (WebView) dialogView.findViewById(R.id.wv_rules);
        // Links clicked inside the page load in this same WebView instead of leaving the dialog.
        wvRules.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
        RulesAsyncTask rulesTask = new RulesAsyncTask(activity, wvRules, progressBar);
        rulesTask.execute(rulesID);

        dialog.show();
    }
}
