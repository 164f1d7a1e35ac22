/*
 * Hosts the onboarding flow: a ViewPager of cards fed by ScreenSlidePagerAdapter, three
 * radio-button page indicators and a finish button. The adapter is built once in onCreate with a
 * navigation callback and is attached to the pager each time onCreateView builds the layout.
 * Selecting a page moves the checked indicator, and a card's next request scrolls the pager. Both
 * the card finish callback and the finish button call notifyFinishOnBoarding on the host, which
 * must therefore be a StartActivity.
 */
package com.dalsaria.abaker.start.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dalsaria.abaker.start.ScreenSlidePagerAdapter;
import com.dalsaria.abaker.start.StartActivity;

import pl.telleria.multikiosk.R;

public class OnBoardingFragment extends Fragment {

    public static final String TAG = "OnBoardingFragment";

    private RadioButton onBoardingIndicatorFirst;
    private RadioButton onBoardingIndicatorSecond;
    private RadioButton onBoardingIndicatorThird;
    private RelativeLayout onBoardingFinishButton;
    private ViewPager onBoardingViewPager;
    private ScreenSlidePagerAdapter screenSlidePagerAdapter;

    public OnBoardingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cards are managed by the child fragment manager, so they belong to this fragment rather
        // than to the activity. The callback reads onBoardingViewPager, which is only assigned in
        // onCreateView, so onNext must not arrive before the view exists.
        screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getContext(), getChildFragmentManager(), new OnBoardingCardNavigation() {
            @Override
            public void onNext(int position) {
                // Smooth-scrolls to the requested page; onPageSelected below then updates the
                // indicator.
                onBoardingViewPager.setCurrentItem(position, true);
            }

            @Override
            public void onPrevious(int position) {

            }

            @Override
            public void onFinish() {
                ((StartActivity) getActivity()).notifyFinishOnBoarding();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_start_onboarding, container, false);
        onBoardingIndicatorFirst = (RadioButton) rootView.findViewById(R.id.onBoardingIndicatorFirst);
        onBoardingIndicatorSecond = (RadioButton) rootView.findViewById(R.id.onBoardingIndicatorSecond);
        onBoardingIndicatorThird = (RadioButton) rootView.findViewById(R.id.onBoardingIndicatorThird);
        onBoardingViewPager = (ViewPager) rootView.findViewById(R.id.onBoardingViewPager);
        // The adapter instance from onCreate is reused each time the view is rebuilt.
        onBoardingViewPager.setAdapter(screenSlidePagerAdapter);
        onBoardingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 have an indicator; for example, selecting page 3 leaves
                // the previously checked radio button checked.
                switch (position) {
                    case 0:
                        onBoardingIndicatorFirst.setChecked(true);
                        break;
                    case 1:
                        onBoardingIndicatorSecond.setChecked(true);
                        break;
                    case 2:
                        onBoardingIndicatorThird.setChecked(true);
                        break;
                }
            }
        });
        onBoardingFinishButton = (RelativeLayout) rootView.findViewById(R.id.onBoardingFinishButton);
        // Ends onboarding from any page, taking the same path as a card's onFinish callback.
        onBoardingFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartActivity) getActivity()).notifyFinishOnBoarding();
            }
        });
        return rootView;
    }

    public interface OnBoardingCardNavigation {
        public void onNext(int position);

        public void onPrevious(int position);

        public void onFinish();
    }
}
