/*
 * Stores the returned magazine ids on the activity and then unlocks the matching magazines, in
 * that order.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.gind.GindActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class GetPurchasedMagazinesTaskHandler extends MandatorHandler
{
    public GetPurchasedMagazinesTaskHandler(GindActivity activity)
    {
        super(activity);
    }

    @Override
    public void handleResults(String[] eids)
    {
        // Copies into an ArrayList because Arrays.asList gives a fixed-size view backed by the
        // array.
        ArrayList<String> eidsList = new ArrayList(Arrays.asList(eids));
        activity.setPurchasedMagazinesList(eidsList);
        activity.unlockMagazines();
    }
}
