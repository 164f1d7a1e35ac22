/*
 * Shows the table of contents screen by inflating its layout when the activity is created; it
 * holds no other logic.
 */
package com.dalsaria.abaker.index;

import android.app.Activity;
import android.os.Bundle;

import pl.telleria.multikiosk.R;

public class TableOfContentsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_of_contents);
    }
}
