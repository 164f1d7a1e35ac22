/*
 * Supplies the three onboarding pages to a pager. Each getItem call builds a new card fragment,
 * fills its image, button text, title and message from resources, and wires its listener to the
 * navigation callback given to the constructor. Pages 0 and 1 ask the host to move to the next
 * position. Page 2 shows the finish text and ends onboarding from both callbacks.
 */
package com.dalsaria.abaker.start;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalsaria.abaker.start.fragments.OnBoardingCardFragment;
import com.dalsaria.abaker.start.fragments.OnBoardingFragment;

import pl.telleria.multikiosk.R;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the cases in getItem; any higher position falls to the default branch and yields
     * an empty card.
     */
    private static final int NUM_PAGES = 3;

    private OnBoardingFragment.OnBoardingCardNavigation onBoardingCardNavigation;
    private Context context;

    public ScreenSlidePagerAdapter(Context context, FragmentManager supportFragmentManager, OnBoardingFragment.OnBoardingCardNavigation onBoardingCardNavigation) {
        super(supportFragmentManager);
        this.onBoardingCardNavigation = onBoardingCardNavigation;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on every call, because FragmentStatePagerAdapter calls getItem only when
        // it must create a page, so all setup has to happen here before returning it.
        final OnBoardingCardFragment onBoardingCardFragment = new OnBoardingCardFragment();
        switch (position) {
            case 0:
                onBoardingCardFragment.setImage(R.drawable.onboarding_one);
                onBoardingCardFragment.setButtonText(getString(R.string.onboarding_button_next));
                onBoardingCardFragment.setTitle(getString(R.string.onboarding_one_title));
                onBoardingCardFragment.setMessage(getString(R.string.onboarding_one_message));
                onBoardingCardFragment.setOnBoardingCardListener(new OnBoardingCardFragment.OnBoardingCardListener() {
                    @Override
                    public void action() {
                        // position is this page's index, so page 0 asks the host for page 1 and
                        // page 1 asks for page 2.
                        onBoardingCardNavigation.onNext(position + 1);
                    }

                    @Override
                    public void finish() {
                        onBoardingCardNavigation.onFinish();
                    }
                });
                break;
            case 1:
                onBoardingCardFragment.setImage(R.drawable.onboarding_two);
                onBoardingCardFragment.setButtonText(getString(R.string.onboarding_button_next));
                onBoardingCardFragment.setTitle(getString(R.string.onboarding_two_title));
                onBoardingCardFragment.setMessage(getString(R.string.onboarding_two_message));
                onBoardingCardFragment.setOnBoardingCardListener(new OnBoardingCardFragment.OnBoardingCardListener() {
                    @Override
                    public void action() {
                        onBoardingCardNavigation.onNext(position + 1);
                    }

                    @Override
                    public void finish() {
                        onBoardingCardNavigation.onFinish();
                    }
                });
                break;
            case 2:
                onBoardingCardFragment.setImage(R.drawable.onboarding_three);
                // The last card swaps the next text for the finish text, matching its action
                // below.
                onBoardingCardFragment.setButtonText(getString(R.string.onboarding_button_finish));
                onBoardingCardFragment.setTitle(getString(R.string.onboarding_three_title));
                onBoardingCardFragment.setMessage(getString(R.string.onboarding_three_message));
                onBoardingCardFragment.setOnBoardingCardListener(new OnBoardingCardFragment.OnBoardingCardListener() {
                    @Override
                    public void action() {
                        // There is no page after the last card, so its button ends onboarding
                        // exactly as finish does.
                        onBoardingCardNavigation.onFinish();
                    }

                    @Override
                    public void finish() {
                        onBoardingCardNavigation.onFinish();
                    }
                });
                break;
            // An out-of-range position returns a card with nothing set on it.
            default:
                //DO NOTHING
                break;
        }
        return onBoardingCardFragment;
    }

    /**
     * With no context this returns an empty string, so the card texts come out blank rather than
     * throwing.
     */
    private String getString(final int id) {
        if (context == null) {
            return "";
        }
        return context.getString(id);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
