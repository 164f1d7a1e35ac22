/*
 * Shows the publications from the reading history as a grid of cover cards, or a dark empty-state
 * message when there are none. The layout and adapter are built when the view is inflated, the
 * History source and ReadManager once the view is created, and the list reloads on every resume
 * through an asynchronous History query whose result is applied on the main looper. While results
 * are converted, each publication's state is stored in publicationStateMap, and a tap reads it
 * back to choose between reading through ReadManager and opening GindActivity. ReadManager reports
 * back through postExecute, which opens the publication after the book JSON parse.
 */
package com.dalsaria.abaker.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.magazine.ReadManager;
import com.dalsaria.abaker.main.MainActivityApi;
import com.dalsaria.abaker.model.PublicationCoverModel;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.publication.CoverRecyclerAdapter2;
import com.dalsaria.abaker.publishing.History;
import com.dalsaria.abaker.publishing.state.PublicationState;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.repository.Results;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.views.grid.AutoFitGridLayoutManager;
import com.dalsaria.abaker.views.grid.SpacesItemDecoration;
import com.dalsaria.abaker.views.magazine.MagazineOpeningDialog;
import com.joanzapata.iconify.widget.IconTextView;

import pl.telleria.multikiosk.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentlyReadFragment extends Fragment implements GindMandator {

    public static final String TAG = "RecentlyReadFragment";

    private static final int DARK_BACKGROUND = R.color.commonDarkBackground;
    private static final int LIGHT_BACKGROUND = R.color.commonLightBackground;

    private ReadManager readManager;
    /**
     * Handler on the main looper; History results and errors are posted through it so views are
     * only changed on the UI thread.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());

    private View recentlyReadContainer;
    private LinearLayout recentlyReadTitleContainer;
    private IconTextView recentlyReadContainerMessage;
    private RecyclerView recentlyReadList;

    private History history;
    /**
     * Publication state per publication, filled while a result list is converted and read back on
     * each tap; later loads overwrite entries but none are ever removed.
     */
    private Map<String, PublicationState.State> publicationStateMap;
    private CoverRecyclerAdapter2<PublicationCoverModel> coverRecyclerAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        // Kept as a field because setEmptyContainer recolors this root view.
        recentlyReadContainer = inflater.inflate(R.layout.fragment_main_recently_read, container, false);
        createLayout(recentlyReadContainer);
        return recentlyReadContainer;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here, before the first onResume, so createList has a map to write into.
        publicationStateMap = new HashMap<>();

        // Without an activity neither history nor readManager is created, so createPublications
        // does nothing and taps never reach readManager.
        if (getActivity() != null) {
            final PublishingHelper publishingHelperRoom = new PublishingHelper(
                DatabaseCreator.init(getActivity().getApplicationContext()).getDatabase());
            history = new History(publishingHelperRoom, null);

            readManager = new ReadManager(getActivity(), this, new MagazineOpeningDialog(getActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up publications read since the fragment was last shown.
        createPublications();
    }

    @Override
    public void postExecute(final int id, final String... data) {
        // Only the book JSON parse task leads to opening the publication; other task ids are
        // ignored.
        if (readManager != null && id == ReadManager.BOOK_JSON_PARSE_TASK) {
            readManager.openPublication();
        }
    }

    @Override
    public void updateProgress(final int requestToken, final Long... data) {
    }

    /**
     * Must run before the first load because the result callback writes into coverRecyclerAdapter,
     * which starts empty and gets data only through updateDataSet.
     */
    private void createLayout(final View view) {
        recentlyReadTitleContainer = view.findViewById(R.id.recentlyReadTitleContainer);
        recentlyReadContainerMessage = view.findViewById(R.id.recentlyReadContainerMessage);
        recentlyReadList = view.findViewById(R.id.recentlyReadList);

        coverRecyclerAdapter = new CoverRecyclerAdapter2<>(R.layout.row_recently_read_cover_card, getContext(),
            new ArrayList<PublicationCoverModel>(), true, new CoverRecyclerAdapter2.OnItemSelected<PublicationCoverModel>() {

            @Override
            public void itemPress(final PublicationCoverModel magazine, final int position) {
                // Every cover tap is routed to publicationCarouselItemSelected; long presses do
                // nothing.
                publicationCarouselItemSelected(magazine, position);
            }

            @Override
            public void itemLongPress(final PublicationCoverModel magazine, final int position) {
            }
        });

        recentlyReadList.setLayoutManager(new AutoFitGridLayoutManager(getContext()));
        recentlyReadList.addItemDecoration(new SpacesItemDecoration());
        recentlyReadList.setAdapter(coverRecyclerAdapter);
    }

    /**
     * 'visible' means the empty state is shown: list and title hidden, root dark, message set to
     * the empty-history text; false reverses each and clears the message. Each view is
     * null-checked, so a view not yet found is left alone.
     */
    private void setEmptyContainer(final boolean visible) {
        if (recentlyReadList != null) {
            recentlyReadList.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (recentlyReadTitleContainer != null) {
            recentlyReadTitleContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (getActivity() != null && recentlyReadContainer != null) {
            recentlyReadContainer.setBackgroundColor(ContextCompat.getColor(getActivity(),
                visible ? DARK_BACKGROUND : LIGHT_BACKGROUND));
        }

        if (recentlyReadContainerMessage != null) {
            recentlyReadContainerMessage.setText(visible
                ? recentlyReadContainerMessage.getContext().getString(R.string.history_fragment_empty_container) : null);
        }
    }

    private void createPublications() {
        if (history != null) {
            history.getPublicationsHistoryList(new Results<List<PublicationShelfModel>>() {

                @Override
                public void result(final List<PublicationShelfModel> publicationShelfModelList) {
                    mainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            // Conversion also fills publicationStateMap as a side effect, so
                            // states are stored before the new covers can be tapped.
                            final ArrayList<PublicationCoverModel> publicationCoverModels =
                                createList(publicationShelfModelList);

                            if (coverRecyclerAdapter != null) {
                                // On an empty result the adapter keeps its previous items; only
                                // the visibility change hides them.
                                if (!publicationCoverModels.isEmpty()) {
                                    coverRecyclerAdapter.updateDataSet(publicationCoverModels);
                                    coverRecyclerAdapter.notifyDataSetChanged();
                                    setEmptyContainer(false);
                                } else {
                                    setEmptyContainer(true);
                                }
                            } else {
                                setEmptyContainer(true);
                            }
                        }
                    });
                }

                @Override
                public void exception(final Exception e) {
                    mainThread.post(new Runnable() {

                        @Override
                        public void run() {
                            // A failed query is shown exactly like an empty history.
                            setEmptyContainer(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Iterates through 'shelfModelList' and puts result into ArrayList.
     *
     * @param shelfModelList List to go through.
     *
     * @return Cover model array list.
     */
    private ArrayList<PublicationCoverModel> createList(final List<PublicationShelfModel> shelfModelList) {
        // One cover per shelf model in input order; an empty input gives an empty list and stores
        // no states.
        final ArrayList<PublicationCoverModel> publicationCoverModels = new ArrayList<>();

        for (final PublicationShelfModel shelfModel : shelfModelList) {
            createPublicationState(shelfModel);
            publicationCoverModels.add(new PublicationCoverModel(shelfModel));
        }

        return publicationCoverModels;
    }

    /**
     * Creates Issue and gets it's State. Puts result to the Map indexed by name of publication.
     *
     * @param shelfModel Magazine to check.
     */
    private void createPublicationState(final PublicationShelfModel shelfModel) {
        // The name is the map key, so a later publication with the same name overwrites the
        // earlier state.
        final String publicationName = shelfModel.getName();

        try {
            // When the host activity is not a MainActivityApi no entry is stored, so a later tap
            // finds null and takes the GindActivity branch.
            if (getActivity() != null && getActivity() instanceof MainActivityApi) {
                final MainActivityApi mainActivity = (MainActivityApi) getActivity();

                final PublicationState.State publicationState = mainActivity.checkPublicationState(
                    MagazineUtils.buildMagazine(shelfModel, getActivity().getApplicationContext()));

                publicationStateMap.put(publicationName, publicationState);
            }
        } catch (final ParseException e) {
            // Building the magazine failed, so UNKNOWN is recorded, which on tap also leads to
            // GindActivity.
            publicationStateMap.put(publicationName, PublicationState.State.UNKNOWN);
            e.printStackTrace();
        }
    }

    public void publicationCarouselItemSelected(final PublicationCoverModel publicationCoverModel, final int position) {
        if (getActivity() == null) {
            return;
        }

        // Looked up by the cover's item id; a missing entry is treated like any state other than
        // AVAILABLE.
        final PublicationState.State issueStateEnum =
            publicationStateMap.get(publicationCoverModel.getItemId());

        // Only AVAILABLE opens the reader directly; null, UNKNOWN and every other state go to
        // GindActivity.
        if (issueStateEnum != null && issueStateEnum.equals(PublicationState.State.AVAILABLE)) {

            try {
                if (readManager != null) {
                    // The magazine is rebuilt from the shelf model here because the map holds only
                    // the state; a parse failure leaves the tap without effect.
                    readManager.readIssue(false,
                        MagazineUtils.buildMagazine(publicationCoverModel.getPublicationShelfModel(),
                            getActivity().getApplicationContext()));
                }
            } catch (final ParseException parseException) {
                parseException.printStackTrace();
            }

        } else {
            // The shared ShelfHolder singleton is set before the activity starts, with magazine id
            // and title converted to strings.
            ShelfHolder.INSTANCE.shelfId = String.valueOf(publicationCoverModel.getMagazineId());
            ShelfHolder.INSTANCE.name = String.valueOf(publicationCoverModel.getMagazineTitle());

            final Intent gindIntent = new Intent(getActivity(), GindActivity.class);
            // The tapped cover's item id travels in the "openWithPublication" extra.
            gindIntent.putExtra("openWithPublication", publicationCoverModel.getItemId());
            gindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(gindIntent);
        }
    }
}
