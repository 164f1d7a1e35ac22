package com.dalsaria.abaker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.start.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;
import pl.telleria.multikiosk.R;

/**
 * Runs each test as a new app process on a phone-sized screen, with the replacement server and
 * the device's stand-ins in place (host.AppHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public abstract class AppTestBase {

    @Before
    public void setUpHost() throws Exception {
        AppHost.setUp();
    }

    @After
    public void tearDownHost() throws Exception {
        AppHost.tearDown();
    }

    /** Starts the app from its launcher, passes the onboarding and returns the main screen. */
    protected MainActivity startApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppHost.waitUntil("the onboarding", () -> start.findViewById(R.id.onBoardingFinishButton) != null);
        start.findViewById(R.id.onBoardingFinishButton).performClick();
        MainActivity main = (MainActivity) AppHost.follow(start);
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        AppHost.waitUntil("the shelves", () -> shelves.getChildCount() > 0);
        return main;
    }

    /** Clicks a view, lets the app react, and returns the activity it starts. */
    protected Activity clickAndFollow(Activity from, View view) {
        view.performClick();
        return AppHost.follow(from);
    }
}
