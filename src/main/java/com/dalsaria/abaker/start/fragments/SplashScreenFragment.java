/*
 * Shows the splash screen, a fragment with no state or listeners whose whole content comes from
 * the fragment_start_splash layout.
 */
package com.dalsaria.abaker.start.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.telleria.multikiosk.R;

public class SplashScreenFragment extends Fragment {

    public static final String TAG = "SplashScreenFragment";

    public SplashScreenFragment() {

    }

    /**
     * Passes false for attachToRoot since the fragment manager adds the returned view to its
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_start_splash, container, false);
    }
}
