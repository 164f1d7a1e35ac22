/*
 * Shows the user's favourite magazines and favourite publications in two carousels, hiding each
 * one while its list is empty and showing a shared message only when both are empty. onCreate
 * builds the favourites source and the read manager. onCreateView inflates the layout and delays
 * building the carousels until the container has been laid out. Both that delayed step and
 * onResume start a reload. Each reload asks for the two lists through callbacks and applies their
 * results on the main thread. While the publication list is built, each publication's state is
 * cached by id, so a later tap can either read the issue directly or open the magazine's shelf
 * screen.
 */
package com.dalsaria.abaker.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.magazine.ReadManager;
import com.dalsaria.abaker.main.MainActivityApi;
import com.dalsaria.abaker.model.MagazineCoverModel;
import com.dalsaria.abaker.model.PublicationCoverModel;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.news.NewsActivity;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.publishing.Favourites;
import com.dalsaria.abaker.publishing.state.PublicationState;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.repository.Results;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.views.carousel.CarouselAdapter;
import com.dalsaria.abaker.views.carousel.CarouselView;
import com.dalsaria.abaker.views.carousel.ScalableCarouselAdapter;
import com.dalsaria.abaker.views.magazine.MagazineOpeningDialog;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.telleria.multikiosk.R;

public class FavouritesFragment extends Fragment implements GindMandator {

    public static final String TAG = "FavouritesFragment";

    /**
     * The favourites callbacks post their work here, so carousel updates, visibility changes and
     * the two empty flags are only touched on the UI thread, whatever thread delivers the result.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    private CarouselView<MagazineCoverModel> carouselMagazinesView;
    private CarouselView<PublicationCoverModel> carouselPublicationsView;
    private LinearLayout linearLayout;
    private IconTextView favouritesContainerMessage;
    private Favourites favourites;
    /**
     * Filled by createPublicationState, keyed by the shelf model's name, and read by
     * publicationCarouselItemSelected using the cover model's item id. It is never cleared, so
     * entries from earlier reloads stay in it.
     */
    private Map<String, PublicationState.State> publicationStateMap;
    private ReadManager readManager;

    /**
     * These are set only by the list builders. Both start false, so the empty message cannot
     * appear until both lists have actually reported empty.
     */
    private boolean emptyPublicationsList = false;
    private boolean emptyMagazinesList = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicationStateMap = new HashMap<>();
        // If there is no activity here, favourites and readManager stay null. The loaders and the
        // tap handlers check for null and then do nothing.
        if (getActivity() != null) {
            PublishingHelper publishingHelper = new PublishingHelper(DatabaseCreator.init(getActivity().getApplicationContext()).getDatabase());
            favourites = Favourites.create(publishingHelper);
            readManager = new ReadManager(getActivity(), this, new MagazineOpeningDialog(getActivity()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_favourites, container, false);
        createLayout(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing until the posted layout step has created both carousels. On first display
        // that step loads the lists itself, and each later resume reloads them.
        createFavourites();
    }

    private void createLayout(View rootView) {
        favouritesContainerMessage = rootView.findViewById(R.id.favouritesContainerMessage);
        linearLayout = rootView.findViewById(R.id.favouritesContainer);
        // Posted so that the container has been measured, because getHeight() before layout
        // returns 0. Each adapter is then given half the container height, for example 400 for an
        // 800-pixel container.
        linearLayout.post(new Runnable() {
            @Override
            public void run() {
                carouselMagazinesView = new CarouselView<>(getContext(),
                        new ScalableCarouselAdapter(getContext(), new ArrayList<MagazineCoverModel>(), true, new CarouselAdapter.OnItemSelected<MagazineCoverModel>() {
                    @Override
                    public void itemSelected(MagazineCoverModel item, int position) {
                        magazineCarouselItemSelected(item, position);
                    }
                }, linearLayout.getHeight() / 2), getString(R.string.favourites_fragment_magazine_carousel_title));
                // Weight 1 on both carousels makes them split the container's space equally when
                // both are visible.
                carouselMagazinesView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.f));
                // Starts hidden and becomes visible only once a non-empty list arrives in
                // createCarouselMagazinesList.
                carouselMagazinesView.setVisibility(View.GONE);
                linearLayout.addView(carouselMagazinesView);

                carouselPublicationsView = new CarouselView<>(getContext(),
                        new ScalableCarouselAdapter(getContext(), new ArrayList<PublicationCoverModel>(), true, new CarouselAdapter.OnItemSelected<PublicationCoverModel>() {
                    @Override
                    public void itemSelected(PublicationCoverModel item, int position) {
                        publicationCarouselItemSelected(item, position);
                    }
                }, linearLayout.getHeight() / 2), getString(R.string.favourites_fragment_publication_carousel_title));
                carouselPublicationsView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.f));
                carouselPublicationsView.setVisibility(View.GONE);
                linearLayout.addView(carouselPublicationsView);
                // The first load happens here, because onResume ran before these carousels existed
                // and returned without loading.
                createFavourites();
            }
        });
    }

    private void createFavourites() {
        // Both carousels must exist, because the result callbacks update them and set their
        // visibility.
        if (carouselMagazinesView != null && carouselPublicationsView != null) {
            createCarouselMagazines();
            createCarouselPublications();
        }
    }

    /**
     * Clears the message as soon as either list has items, and sets the empty text only when both
     * are empty. A failed query leaves its flag unchanged, and the flag starts false, so an early
     * failure keeps the message cleared.
     */
    private void checkIfEmpty() {
        if (!emptyMagazinesList || !emptyPublicationsList) {
            favouritesContainerMessage.setText(null);
        }
        if (emptyMagazinesList && emptyPublicationsList) {
            favouritesContainerMessage.setText(R.string.favourites_fragment_empty_container);
        }
    }

    @Override
    public void postExecute(int requestId, String... params) {
        // Reacts only when readManager reports that parsing the book JSON is finished, and then
        // opens the publication. Other request ids are ignored.
        if (requestId == ReadManager.BOOK_JSON_PARSE_TASK) {
            if (readManager != null) {
                readManager.openPublication();
            }
        }
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void updateProgress(int max, Long... values) {

    }

    private void createCarouselMagazines() {
        if (favourites != null) {
            favourites.getMagazineFavouritesList(0, -1, new Results<List<MagazineLabel>>() {
                @Override
                public void result(final List<MagazineLabel> value) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Building the list also updates emptyMagazinesList and the carousel's
                            // visibility. checkIfEmpty reads that flag, so it must run after this
                            // step.
                            ArrayList<MagazineCoverModel> dataSet = createCarouselMagazinesList(value);
                            if (carouselMagazinesView != null) {
                                carouselMagazinesView.updateDataSet(dataSet);
                                carouselMagazinesView.notifyDataSetChanged();
                            }
                            checkIfEmpty();
                        }
                    });

                }

                @Override
                public void exception(Exception e) {
                    // On failure the carousel and its flag keep their previous state, and only the
                    // message is checked again.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            checkIfEmpty();
                        }
                    });
                }
            });
        }
    }

    private ArrayList<MagazineCoverModel> createCarouselMagazinesList(List<MagazineLabel> dbLabels) {
        ArrayList<MagazineCoverModel> carouselDataSet = new ArrayList<>();
        for (MagazineLabel label : dbLabels) {
            carouselDataSet.add(new MagazineCoverModel(label));
        }
        // An empty query result hides the carousel and counts toward the shared empty message.
        emptyMagazinesList = carouselDataSet.isEmpty();
        if (carouselMagazinesView != null) {
            carouselMagazinesView.setVisibility(emptyMagazinesList ? View.GONE : View.VISIBLE);
        }
        return carouselDataSet;
    }

    /**
     * Does the same as NewsstandFragment.itemSelected, except that the shelf id is copied without
     * String.valueOf, so a change to one usually needs the same change in the other. "news" items
     * open NewsActivity using NewsstandFragment's extra keys. All other items write the shared
     * ShelfHolder and then start GindActivity.
     */
    private void magazineCarouselItemSelected(MagazineCoverModel data, int position) {
        if (getActivity() == null) {
            return;
        }
        if ("news".equals(data.getType())) {
            Bundle extras = new Bundle();
            extras.putString(NewsstandFragment.NEWS_URL_EXTRA, data.getNewsUrl());
            extras.putString(NewsstandFragment.BAR_TITLE_EXTRA, data.getTitle());
            extras.putString(NewsstandFragment.MAGAZINE_ID_EXTRA, data.getItemId());
            extras.putString(NewsstandFragment.COVER_URL_EXTRA, data.getCoverUrl());
            Intent newsIntent = new Intent(getActivity(), NewsActivity.class);
            newsIntent.putExtras(extras);
            getActivity().startActivity(newsIntent);
        } else {
            // The ShelfHolder singleton is written before the activity starts, because the intent
            // carries no shelf id of its own.
            ShelfHolder.INSTANCE.shelfId = data.getItemId();
            ShelfHolder.INSTANCE.name = String.valueOf(data.getTitle());
            Intent gindIntent = new Intent(getActivity(), GindActivity.class);
            gindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(gindIntent);
        }
    }

    private void createCarouselPublications() {
        if (favourites != null) {
            favourites.getPublicationFavouritesList(0, -1, new Results<List<PublicationShelfModel>>() {
                @Override
                public void result(final List<PublicationShelfModel> value) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Building this list also fills publicationStateMap, which the tap
                            // handler needs.
                            ArrayList<PublicationCoverModel> dataSet = createCarouselPublicationsList(value);
                            if (carouselPublicationsView != null) {
                                carouselPublicationsView.updateDataSet(dataSet);
                                carouselPublicationsView.notifyDataSetChanged();
                            }
                            checkIfEmpty();
                        }
                    });
                }

                @Override
                public void exception(Exception e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            checkIfEmpty();
                        }
                    });
                }
            });
        }
    }

    private ArrayList<PublicationCoverModel> createCarouselPublicationsList(List<PublicationShelfModel> dbLabels) {
        ArrayList<PublicationCoverModel> carouselDataSet = new ArrayList<>();
        for (PublicationShelfModel label : dbLabels) {
            // The state is stored before the cover is added, so every listed publication has an
            // entry by the time the carousel shows it, as long as the host implements
            // MainActivityApi.
            createPublicationState(label);
            carouselDataSet.add(new PublicationCoverModel(label));
        }
        emptyPublicationsList = carouselDataSet.isEmpty();
        if (carouselPublicationsView != null) {
            carouselPublicationsView.setVisibility(emptyPublicationsList ? View.GONE : View.VISIBLE);
        }
        return carouselDataSet;
    }

    /**
     * Asks the host activity, through MainActivityApi, for the state of the magazine built from
     * this shelf model. If building the magazine throws ParseException, UNKNOWN is recorded
     * instead. A host without that interface records nothing, so a tap on that publication takes
     * the shelf branch.
     */
    private void createPublicationState(PublicationShelfModel shelfModel) {
        String publicationId = shelfModel.getName();
        try {
            if (getActivity() != null && getActivity() instanceof MainActivityApi) {
                PublicationState.State publicationState = ((MainActivityApi) getActivity()).checkPublicationState(MagazineUtils.buildMagazine(shelfModel, getActivity().getApplicationContext()));
                publicationStateMap.put(publicationId, publicationState);
            }
        } catch (ParseException e) {
            publicationStateMap.put(publicationId, PublicationState.State.UNKNOWN);
            e.printStackTrace();
        }
    }

    private void publicationCarouselItemSelected(PublicationCoverModel data, int position) {
        if (getActivity() != null) {
            // A missing entry is treated like any state other than AVAILABLE.
            PublicationState.State publicationState = publicationStateMap.get(data.getItemId());
            if (publicationState != null && publicationState.equals(PublicationState.State.AVAILABLE)) {
                try {
                    if (readManager != null) {
                        // If building the magazine fails, the error is only printed and the tap
                        // has no effect.
                        readManager.readIssue(false, MagazineUtils.buildMagazine(data.getPublicationShelfModel(), getActivity().getApplicationContext()));
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Unavailable publications open their parent magazine's shelf, identified by
                // magazine id and title. The publication id is passed as the "openWithPublication"
                // extra.
                ShelfHolder.INSTANCE.shelfId = String.valueOf(data.getMagazineId());
                ShelfHolder.INSTANCE.name = String.valueOf(data.getMagazineTitle());
                Intent gindIntent = new Intent(getActivity(), GindActivity.class);
                gindIntent.putExtra("openWithPublication", data.getItemId());
                gindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(gindIntent);
            }
        }
    }
}
