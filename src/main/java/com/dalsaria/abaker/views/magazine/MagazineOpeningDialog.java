/*
 * Shows a loading dialog built from a layout and dismisses it on request. The shown dialog is kept
 * in a field, so calling showDialog again while it is still visible does nothing. hideDialog acts
 * on that same instance.
 */
package com.dalsaria.abaker.views.magazine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import pl.telleria.multikiosk.R;

public class MagazineOpeningDialog {

    private Context context;
    private Dialog dialog;

    public MagazineOpeningDialog(Context context) {
        this.context = context;
    }

    public void showDialog(){
        if (alreadyWaiting()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.loading_magazine_dialog, null, false);
        builder.setView(view);

        // Back presses and outside taps cannot close the dialog, so only hideDialog dismisses it.
        builder.setCancelable(false);

        dialog = builder.show();
    }

    public void hideDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public boolean alreadyWaiting(){
        return dialog != null && dialog.isShowing();
    }
}
