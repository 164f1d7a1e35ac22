/*
 * Shows the given support action bar with the custom_actionbar layout, swaps the layout's logo for
 * a text title when a non-empty title is given, enables the up button and trims the hosting
 * toolbar's padding and insets.
 */
package com.dalsaria.abaker.utils;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.annotations.Nullable;

import pl.telleria.multikiosk.R;

public class ActionBarUtils {

    public static void initActionBar(Context context, LayoutInflater lInflater, @Nullable ActionBar actionBar, String title){
        // A null bar, as from an activity without one, leaves nothing to set up.
        if(actionBar == null)
            return;
        actionBar.show();
        View customView = lInflater.inflate(R.layout.custom_actionbar, null);
        customView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // With a null or empty title, the logo and title views keep the visibility set in the
        // layout.
        if(title !=null && !title.isEmpty()){
            ImageView logo = (ImageView) customView.findViewById(R.id.iv_ab_logo);
            logo.setVisibility(View.GONE);
            TextView titleTV = (TextView) customView.findViewById(R.id.tv_ab_title);
            titleTV.setText(title);
            titleTV.setVisibility(View.VISIBLE);
        }

        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The cast relies on the custom view's parent being the bar's Toolbar, which it only has
        // once setCustomView has attached it.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setPadding(0, 0, 0, 0);
        int size = parent.getContentInsetStart();
        // 72 dp in pixels for this screen, e.g. 144 px at density 2.0; it becomes the right
        // content inset while the left inset is zero.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources().getDisplayMetrics());
        parent.setContentInsetsAbsolute(0, px);
    }
}
