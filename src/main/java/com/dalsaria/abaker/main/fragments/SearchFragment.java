/*
 * Searches the magazines of the latest multi-shelf response by title and shows matches as a grid
 * of cover cards. The MainActivitySession LiveData feeds prepareMagazineList, which rebuilds
 * magazinesSet; each query change filters that set into fitMagazinesList and hands it to the
 * adapter, with a dark background when there are no matches. The query text is kept in the session
 * across pause and resume. Tapping a cover opens NewsActivity for news items and GindActivity
 * otherwise, and touching the results clears focus and so hides the keyboard.
 */
package com.dalsaria.abaker.main.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.main.MainActivitySession;
import com.dalsaria.abaker.model.MagazineCoverModel;
import com.dalsaria.abaker.model.multi.Magazine;
import com.dalsaria.abaker.model.multi.Shelf;
import com.dalsaria.abaker.multishelf.MultiShelfResponse;
import com.dalsaria.abaker.news.NewsActivity;
import com.dalsaria.abaker.publication.CoverRecyclerAdapter2;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.Log;
import com.dalsaria.abaker.views.grid.AutoFitGridLayoutManager;
import com.dalsaria.abaker.views.grid.SpacesItemDecoration;

import pl.telleria.multikiosk.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class SearchFragment extends Fragment implements CoverRecyclerAdapter2.OnItemSelected<MagazineCoverModel> {

    public static final String TAG = "SearchFragment";

    private static final int DARK_BACKGROUND = R.color.commonDarkBackground;
    private static final int LIGHT_BACKGROUND = R.color.commonLightBackground;

    private MainActivitySession mainActivitySession;

    private ViewGroup searchBackground;
    private SearchView searchEngine;
    private RecyclerView searchResultsList;

    /**
     * Listeners are created once in onCreate and reattached to each new view in onCreateView.
     */
    private OnQueryTextListener onQueryTextListener;
    private OnFocusChangeListener onFocusChangeListener;
    private OnTouchListener onTouchListener;

    private CoverRecyclerAdapter2<MagazineCoverModel> coverRecyclerAdapter;

    /**
     * All searchable covers from the latest response; LinkedHashSet drops covers equal to one
     * already added and keeps first-seen order, which is the order matches appear in.
     */
    private Set<MagazineCoverModel> magazinesSet = new LinkedHashSet<>();
    /**
     * Current matches handed to the adapter; cleared at the start of every query change and on
     * close.
     */
    private List<MagazineCoverModel> fitMagazinesList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onQueryTextListener = new OnQueryTextListener();
        onFocusChangeListener = new OnFocusChangeListener();
        onTouchListener = new OnTouchListener();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_main_search, container, false);

        searchBackground = view.findViewById(R.id.searchBackground);
        searchEngine = view.findViewById(R.id.searchEngine);
        searchResultsList = view.findViewById(R.id.searchResultsList);

        coverRecyclerAdapter = new CoverRecyclerAdapter2<>(R.layout.row_search_cover_card, getContext(),
            new ArrayList<MagazineCoverModel>(), true, this);

        searchResultsList.setLayoutManager(new AutoFitGridLayoutManager(getContext()));
        searchResultsList.addItemDecoration(new SpacesItemDecoration());
        searchResultsList.setAdapter(coverRecyclerAdapter);

        // Expanding and de-iconifying keeps the field open without a tap, and the clearFocus
        // afterwards keeps the keyboard from appearing when the fragment is shown.
        searchEngine.setActivated(true);
        searchEngine.setQueryHint(getString(R.string.search_fragment_engine_title));
        searchEngine.onActionViewExpanded();
        searchEngine.setIconified(false);
        searchEngine.clearFocus();
        searchEngine.setOnQueryTextListener(onQueryTextListener);
        searchEngine.setOnFocusChangeListener(onFocusChangeListener);
        searchResultsList.setOnTouchListener(onTouchListener);

        searchEngine.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing empties the results and returns false so SearchView still runs its own
                // close handling.
                fitMagazinesList.clear();
                setBackground(true);
                coverRecyclerAdapter.updateDataSet(fitMagazinesList);
                coverRecyclerAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // A fresh view starts with no results and the dark background.
        fitMagazinesList.clear();
        setBackground(true);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Activity-scoped, so the session and its saved search text are shared with the
            // activity and outlive this fragment's view.
            mainActivitySession = ViewModelProviders.of(getActivity()).get(MainActivitySession.class);

            final Observer<MultiShelfResponse> multiShelfResponseObserver = new Observer<MultiShelfResponse>() {

                @Override
                public void onChanged(@Nullable final MultiShelfResponse multiShelfResponse) {
                    prepareMagazineList(multiShelfResponse);
                }
            };

            // Observed with this view as lifecycle owner. Each new response rebuilds
            // magazinesSet, which typing then filters.
            mainActivitySession.getMainMultiShelfLiveData().observe(getViewLifecycleOwner(), multiShelfResponseObserver);

        } else {
            Log.e(TAG, "Fragments activity is null!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // setQuery with submit false still triggers onQueryTextChange, so the saved text is
        // filtered again; a null or empty saved text leaves the field as it is.
        final String searchText = mainActivitySession.getSearchText();
        if (searchText != null && !searchText.isEmpty()) {
            searchEngine.setQuery(searchText, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mainActivitySession.setSearchText(searchEngine.getQuery().toString());
    }

    public void hideKeyboard(final View view) {
        if (getActivity() != null) {
            final InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void showSoftKeyboard(final View view) {
        // The keyboard is requested only if the view actually took focus.
        if (getActivity() != null && view.requestFocus()) {
            final InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * True when no results are shown; the light color goes behind a non-empty result grid.
     */
    private void setBackground(final boolean dark) {
        if (getActivity() != null && searchBackground != null) {
            searchBackground.setBackgroundColor(ContextCompat
                .getColor(getActivity(), dark ? SearchFragment.DARK_BACKGROUND : SearchFragment.LIGHT_BACKGROUND));
        }
    }

    private void prepareMagazineList(final MultiShelfResponse multiShelfResponse) {
        // A null response, multi-shelf or shelf list leaves the previous magazinesSet untouched;
        // otherwise it is rebuilt from scratch, skipping null shelves and shelves without
        // magazines.
        if (multiShelfResponse != null && multiShelfResponse.getMultiShelf() != null
            && multiShelfResponse.getMultiShelf().getShelfs() != null) {

            magazinesSet.clear();

            for (final Shelf shelf : multiShelfResponse.getMultiShelf().getShelfs()) {
                if (shelf != null && shelf.getMagazines() != null) {
                    for (final Magazine magazine : shelf.getMagazines()) {
                        magazinesSet.add(new MagazineCoverModel(magazine));
                    }
                }
            }
        }
    }

    /**
     * Both input and title are lowercased before matching, and ".*" on each side lets the match
     * sit anywhere, so input "Sport" finds "Weekly Sports". Null or empty input gives an empty
     * list.
     */
    private List<MagazineCoverModel> getFitMagazines(final String inputText) {
        final List<MagazineCoverModel> fitMagazineList = new ArrayList<>();

        if (inputText != null && !inputText.isEmpty()) {
            // User input is matched literally as a substring of the title
            final Pattern pattern = Pattern.compile(".*" + Pattern.quote(inputText.toLowerCase()) + ".*");

            for (final MagazineCoverModel magazineCoverModel : magazinesSet) {
                if (pattern.matcher(magazineCoverModel.getTitle().toLowerCase()).matches()) {
                    fitMagazineList.add(magazineCoverModel);
                }
            }
        }

        return fitMagazineList;
    }

    @Override
    public void itemPress(final MagazineCoverModel magazineCoverModel, final int position) {
        if (getActivity() == null) {
            return;
        }

        // The constant is compared first, so a null type simply falls through to the GindActivity
        // branch.
        if ("news".equals(magazineCoverModel.getType())) {
            final Bundle bundle = new Bundle();
            bundle.putString("NEWS_URL_EXTRA", magazineCoverModel.getNewsUrl());
            bundle.putString("BAR_TITLE_EXTRA", magazineCoverModel.getTitle());
            bundle.putString("MAGAZINE_ID_EXTRA", magazineCoverModel.getItemId());
            bundle.putString("COVER_URL_EXTRA", magazineCoverModel.getCoverUrl());

            final Intent newsIntent = new Intent(getActivity(), NewsActivity.class);
            newsIntent.putExtras(bundle);
            getActivity().startActivity(newsIntent);

        } else {
            // The shared singleton fields are set before the start; unlike RecentlyReadFragment no
            // publication extra is added, only the shelf id and name.
            ShelfHolder.INSTANCE.shelfId = magazineCoverModel.getItemId();
            ShelfHolder.INSTANCE.name = String.valueOf(magazineCoverModel.getTitle());

            final Intent gindIntent = new Intent(getActivity(), GindActivity.class);
            gindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(gindIntent);
        }
    }

    @Override
    public void itemLongPress(final MagazineCoverModel magazineCoverModel, final int position) {
    }

    private class OnQueryTextListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(final String newText) {
            // Cleared first so every branch, the skipped one-character case included, starts with
            // no matches.
            fitMagazinesList.clear();

            // Length is taken before trimming, so "  " (two spaces) reaches the filter, trims to
            // "" and yields no matches with a dark background, while " a" trims to "a" and is
            // searched.
            final int inputLength = (newText == null ? 0 : newText.length());

            if (coverRecyclerAdapter != null) {
                switch (inputLength) {
                    case 0:
                        setBackground(true);
                        coverRecyclerAdapter.updateDataSet(fitMagazinesList);
                        coverRecyclerAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // A single character is not searched: fitMagazinesList is emptied but
                        // neither updateDataSet nor setBackground is called.
                        if (inputLength != 1) {
                            fitMagazinesList.addAll(getFitMagazines(newText.trim()));
                            setBackground(fitMagazinesList.isEmpty());
                            coverRecyclerAdapter.updateDataSet(fitMagazinesList);
                            coverRecyclerAdapter.notifyDataSetChanged();
                        }
                }
            }

            // Returning false leaves SearchView's default handling of the change in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
            return false;
        }
    }

    /**
     * Ties the keyboard to the search field's focus, so any clearFocus elsewhere also hides it.
     */
    private class OnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
                showSoftKeyboard(v);
            } else {
                hideKeyboard(v);
            }
        }
    }

    private class OnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            // Any touch on the result grid drops focus from the search field, which through
            // OnFocusChangeListener hides the keyboard.
            if (searchEngine != null) {
                searchEngine.clearFocus();
            }

            // performClick keeps click and accessibility handling tied to the touch, and its
            // return value decides whether the touch counts as consumed.
            return view.performClick();
        }
    }
}
