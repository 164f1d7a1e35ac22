package com.dalsaria.abaker.start;

import android.view.ViewGroup;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.main.MainActivity;

import org.junit.Test;

import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;

public class StartJobTest extends AppTestBase {

    @Test
    public void startShowsOnboardingThenTheServersShelves() {
        MainActivity main = startApp();
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        assertEquals(2, shelves.getChildCount());
    }
}
