/*
 * Builds one carousel per shelf from the multi-shelf response held in the activity-scoped
 * MainActivitySession, and rebuilds all of them whenever that LiveData emits. Each emission is
 * turned into a list of per-shelf carousel data and then into views, replacing the previous
 * carousels. Tapping a cover opens the news screen for "news" items and the shelf screen for all
 * others. The class also defines the news intent extra keys, which FavouritesFragment uses as
 * well.
 */
package com.dalsaria.abaker.main.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.main.MainActivitySession;
import com.dalsaria.abaker.main.SingleCarouselData;
import com.dalsaria.abaker.model.MagazineCoverModel;
import com.dalsaria.abaker.model.multi.Magazine;
import com.dalsaria.abaker.model.multi.MultiShelf;
import com.dalsaria.abaker.model.multi.Shelf;
import com.dalsaria.abaker.multishelf.MultiShelfResponse;
import com.dalsaria.abaker.news.NewsActivity;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.views.carousel.CarouselAdapter;
import com.dalsaria.abaker.views.carousel.CarouselView;

import java.util.ArrayList;

import pl.telleria.multikiosk.R;

public class NewsstandFragment extends Fragment implements CarouselAdapter.OnItemSelected<MagazineCoverModel> {

    public static final String TAG = "NewsstandFragment";
    /**
     * These keys are used for the NewsActivity intent both here and in FavouritesFragment, so
     * renaming one affects both screens.
     */
    public static final String NEWS_URL_EXTRA = "NEWS_URL_EXTRA";
    public static final String BAR_TITLE_EXTRA = "BAR_TITLE_EXTRA";
    public static final String MAGAZINE_ID_EXTRA = "MAGAZINE_ID_EXTRA";
    public static final String COVER_URL_EXTRA = "COVER_URL_EXTRA";

    private LinearLayout shelvesContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_newsstand, container, false);
        shelvesContainer = (LinearLayout)rootView.findViewById(R.id.ll_place_holder);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // Scoped to the activity, so the same session and its LiveData are shared with the
            // activity's other fragments and outlive this view.
            final MainActivitySession session = ViewModelProviders.of(getActivity()).get(MainActivitySession.class);
            // The observer is bound to this view's lifecycle, so it is removed when the view is
            // destroyed. createView still guards against a detached fragment.
            session.getMainMultiShelfLiveData().observe(getViewLifecycleOwner(), new Observer<MultiShelfResponse>() {
                @Override
                public void onChanged(@Nullable MultiShelfResponse multiShelfResponse) {
                    // A null response, or one without a multi-shelf, yields null data, and
                    // createView then keeps the carousels already shown.
                    createView(createCarouselData(multiShelfResponse));
                }
            });
        } else {
            Log.e(TAG, "Fragments activity is null!");
        }
    }

    private void createView(ArrayList<SingleCarouselData<MagazineCoverModel>> carouselData) {
        Log.d(TAG, "createView");

        // LiveData can still emit while the fragment is detached, and building views then would
        // need a context it no longer has.
        if (!isAdded()) {
            return;
        }

        if (carouselData == null || shelvesContainer == null) {
            return;
        }

        // Cleared first so that each emission replaces the shelves instead of adding to them.
        shelvesContainer.removeAllViews();
        for (int i = 0; i < carouselData.size(); i ++) {
            // This fragment is the selection listener for every carousel, so all taps arrive in
            // itemSelected.
            CarouselView<MagazineCoverModel> carouselView = new CarouselView<>(getContext(), carouselData.get(i).getCarouselItems(), carouselData.get(i).getTitle(), false, this);
            shelvesContainer.addView(carouselView);
        }
    }

    private ArrayList<SingleCarouselData<MagazineCoverModel>> createCarouselData(MultiShelfResponse multiShelfResponse) {
        // Returning null, rather than an empty list, matters here. An empty list clears the
        // container, while null leaves it untouched.
        if (multiShelfResponse == null || multiShelfResponse.getMultiShelf() == null) {
            return null;
        }

        MultiShelf multiFeed = multiShelfResponse.getMultiShelf();
        ArrayList<SingleCarouselData<MagazineCoverModel>> carouselData = new ArrayList<>();

        if (multiFeed != null) {
            for (int i = 0; i < multiFeed.getShelfs().size(); i ++) {
                Shelf shelf = multiFeed.getShelfs().get(i);
                // Each shelf becomes one carousel titled with its name, keeping both the shelf
                // order and each shelf's magazine order.
                SingleCarouselData<MagazineCoverModel> carouselItem = new SingleCarouselData<>(shelf.getName(), shelf.getId());
                for (Magazine shelfMagazine : multiFeed.getShelfs().get(i).getMagazines()) {
                    carouselItem.addCarouselItem(new MagazineCoverModel(shelfMagazine));
                }
                carouselData.add(carouselItem);
            }
        }
        return carouselData;
    }

    @Override
    public void itemSelected(MagazineCoverModel item, int position) {
        if (getActivity() == null) {
            return;
        }
        if ("news".equals(item.getType())) {
            Bundle extras = new Bundle();
            extras.putString(NEWS_URL_EXTRA, item.getNewsUrl());
            extras.putString(BAR_TITLE_EXTRA, item.getTitle());
            extras.putString(MAGAZINE_ID_EXTRA, item.getItemId());
            extras.putString(COVER_URL_EXTRA, item.getCoverUrl());
            Intent newsIntent = new Intent(getActivity(), NewsActivity.class);
            newsIntent.putExtras(extras);
            getActivity().startActivity(newsIntent);
        } else {
            // String.valueOf turns a null id or title into the text "null" rather than storing
            // null in ShelfHolder.
            ShelfHolder.INSTANCE.shelfId = String.valueOf(item.getItemId());
            ShelfHolder.INSTANCE.name = String.valueOf(item.getTitle());
            // FLAG_ACTIVITY_NEW_TASK starts GindActivity as a new task even though it is launched
            // from an activity.
            Intent gindIntent = new Intent(getActivity(), GindActivity.class);
            gindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(gindIntent);
        }
    }
}
