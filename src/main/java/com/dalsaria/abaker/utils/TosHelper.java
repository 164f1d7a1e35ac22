/*
 * Shows one terms dialog at a time, held in static fields, rendering HTML text through
 * MyTagHandler. The last text and accept action are remembered so showPreviousTosDialog can reopen
 * the same dialog later. Pressing accept dismisses the dialog and runs the action off the main
 * thread via AsyncTask.execute.
 */
package com.dalsaria.abaker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsaria.abaker.register.helpers.MyTagHandler;

import pl.telleria.multikiosk.R;

public class TosHelper {
    private static AlertDialog myDialog;
    private static Runnable acceptTosAction;
    public static boolean shouldShow = false;
    private static String tos;

    public static final String BEACON_DATA_TAG = "beacon_data";

    public static void showTosDialog(Context context, String tos, final Runnable acceptAction) {
        // A dialog already on screen is left as is, and the new text and action are not stored.
        if (isShowing())
            return;

        TosHelper.tos = tos;
        acceptTosAction = acceptAction;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_promotion_rules, null);
        myDialog = new AlertDialog.Builder(context).setTitle(R.string.dlg_promotion_rules_title).setView(view).create();
        TextView tvPromotionRules = (TextView) view.findViewById(R.id.tv_promotion_rules);
        Button btnAcceptRules = (Button) view.findViewById(R.id.btn_promotion_accept_rules);
        btnAcceptRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // AsyncTask.execute runs the action on AsyncTask's serial background executor, so
                // it must not touch views directly.
                AsyncTask.execute(acceptAction);
            }
        });

        tvPromotionRules.setText(Html.fromHtml(tos, null, new MyTagHandler()));

        myDialog.show();
    }

    /**
     * Changes only the text for the next showPreviousTosDialog; the stored accept action stays.
     */
    public static void setTos(String tos) {
        TosHelper.tos = tos;
    }

    private static boolean isShowing() {
        return myDialog != null && myDialog.isShowing();
    }

    public static void dismiss() {
        // Call only after showTosDialog has created a dialog.
        if (myDialog.isShowing()) myDialog.dismiss();
    }

    public static void showPreviousTosDialog(Context context) {
        showTosDialog(context, tos, acceptTosAction);
    }

    public static boolean isTosAvailableOrAccepted() {
        // True when shouldShow is set or the dialog is currently showing.
        return shouldShow || !(myDialog == null || !myDialog.isShowing());
    }
}
