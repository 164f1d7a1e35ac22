/*
 * Shows downloaded publications in a grid. Tapping one opens it, and a long press followed by a
 * confirmation deletes it. On every resume the view is reset to the empty message, a delayed
 * spinner is scheduled and the delete helper removes expired promotion publications. That helper's
 * LiveData then triggers DownloadedFragmentHelper, whose result fills the adapter and switches to
 * the list layout. A confirmed delete runs the same refresh. A tap builds a magazine for
 * ReadManager, which calls back through postExecute when it can be opened.
 */
package com.dalsaria.abaker.main.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.magazine.ReadManager;
import com.dalsaria.abaker.model.PublicationCoverModel;
import com.dalsaria.abaker.persistence.database.Database;
import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.promotion2.implementation.MyStoreItemHelper;
import com.dalsaria.abaker.promotion2.implementation.PromotionPublicationChecker;
import com.dalsaria.abaker.promotion2.implementation.PromotionPublicationDeleteHelper;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.publication.CoverRecyclerAdapter2;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.views.grid.AutoFitGridLayoutManager;
import com.dalsaria.abaker.views.grid.SpacesItemDecoration;
import com.dalsaria.abaker.views.magazine.MagazineOpeningDialog;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.telleria.multikiosk.R;

public class DownloadedFragment extends Fragment implements CoverRecyclerAdapter2.OnItemSelected<PublicationCoverModel>, GindMandator {

    public final static String TAG = "DownloadedFragment";

    private View downloadedContainer;
    private LinearLayout downloadedTitleContainer;
    private RecyclerView downloadedList;
    private CoverRecyclerAdapter2<PublicationCoverModel> coverRecyclerAdapter;
    private IconTextView downloadedContainerMessage;

    private PromotionPublicationDeleteHelper deletePromotionPublication;
    private DownloadedFragmentHelper downloadedFragmentHelper;
    private ReadManager readManager;
    /**
     * Created in onCreateView, so only the resume, pause and view callbacks that follow use it.
     */
    private LayoutHelper layoutHelper;
    /**
     * Main-looper handler that LayoutHelper uses to delay showing the spinner and to dismiss it.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are built on one PromotionActionHelper and one PublishingHelper over the
        // same database instance.
        Database database = DatabaseCreator.init(getContext().getApplicationContext()).getDatabase();
        PromotionActionHelper promotionActionHelper = new PromotionActionHelper(getContext(), new MyStoreItemHelper(database), new PromotionPublicationChecker());
        PublishingHelper publishingHelper = new PublishingHelper(database);
        deletePromotionPublication = new PromotionPublicationDeleteHelper(promotionActionHelper, publishingHelper);
        downloadedFragmentHelper = new DownloadedFragmentHelper(promotionActionHelper, publishingHelper);
        // The fragment is passed as the GindMandator callback, so ReadManager reports back through
        // postExecute and updateProgress.
        readManager = new ReadManager(getContext(), this, new MagazineOpeningDialog(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadedContainer = inflater.inflate(R.layout.fragment_main_downloaded, container, false);
        // Views and the adapter are set up here, before any LayoutHelper method touches them.
        createLayout(downloadedContainer);
        layoutHelper = new LayoutHelper();
        return downloadedContainer;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are bound to the view lifecycle, so they stop with the view and are added
        // again for a new one. Each emission of the expiry deletion starts list preparation; the
        // Integer value is not read.
        deletePromotionPublication.getDeleteExpiredPublicationLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                downloadedFragmentHelper.preparePromotionPublications();
            }
        });
        // Receives the list built on the helper's background thread. LiveData delivers it on the
        // main thread, where the adapter and views may be changed.
        downloadedFragmentHelper.getPromotionPublicationsLiveData().observe(getViewLifecycleOwner(), new Observer<List<PublicationCoverModel>>() {
            @Override
            public void onChanged(@Nullable List<PublicationCoverModel> promotionPublicationList) {
                takePreparePromotionPublicationList(promotionPublicationList);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the empty state on every resume.
        checkPromotionPublications();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list prepared for this screen may never arrive now, so its delayed spinner is
        // dropped; onResume starts a new preparation.
        layoutHelper.finishLayoutCreating();
    }

    /**
     * Implementation
     * GindMandator and CoverAdapter listener
     **/

    @Override
    public void updateProgress(int code, Long... param) {

    }

    @Override
    public void postExecute(int code, String... param) {
        // 5: publication is ready to be read
        if (code == ReadManager.BOOK_JSON_PARSE_TASK) {
            // Opening happens only after this callback; any other code is ignored.
            readManager.openPublication();
        }
    }

    @Override
    public void itemPress(PublicationCoverModel item, int position) {
        try {
            // Does nothing when the fragment is detached or readManager has not been built.
            if (getActivity() != null && readManager != null) {
                readManager.readIssue(false, MagazineUtils.buildMagazine(item.getPublicationShelfModel(), getActivity().getApplicationContext()));
            }
        } catch (ParseException p) {
            // A parse failure while building the magazine is only logged, and nothing opens.
            p.printStackTrace();
        }
    }

    @Override
    public void itemLongPress(PublicationCoverModel item, int position) {
        layoutHelper.deleteDialog(item.getMagazineTitle(), item.getTitle(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each confirmation observes a fresh LiveData from deletePublication. When it
                // emits, the whole list is rebuilt, which also reruns the expiry deletion.
                deletePromotionPublication.deletePublication(item.getItemId()).observe(getViewLifecycleOwner(), new Observer<Void>() {
                    @Override
                    public void onChanged(@Nullable Void aVoid) {
                        checkPromotionPublications();
                    }
                });
            }
        });
    }

    /**
     * View preparation + updating RecyclerViewCoverAdapter
     **/

    private void checkPromotionPublications() {
        // Resets to the empty message first, so a null or empty prepared list leaves that message
        // in place.
        layoutHelper.clearLayout(getString(R.string.downloaded_fragment_empty_container));
        layoutHelper.startLayoutCreating();
        deletePromotionPublication.deleteExpiredPublication();
    }

    private void takePreparePromotionPublicationList(List<PublicationCoverModel> promoPublicationList) {
        // The adapter and layout change only for a non-empty list, but the spinner is stopped in
        // every case.
        if (promoPublicationList != null && !promoPublicationList.isEmpty()) {
            coverRecyclerAdapter.updateDataSet(promoPublicationList);
            coverRecyclerAdapter.notifyDataSetChanged();
            layoutHelper.setAdapterLayout();
        }
        layoutHelper.finishLayoutCreating();
    }

    private void createLayout(View container) {
        downloadedTitleContainer = container.findViewById(R.id.downloadedTitleContainer);
        downloadedList = container.findViewById(R.id.downloadedList);
        downloadedContainerMessage = container.findViewById(R.id.downloadedContainerMessage);
        // Starts with an empty list that takePreparePromotionPublicationList replaces when data
        // arrives.
        coverRecyclerAdapter = new CoverRecyclerAdapter2<>(R.layout.row_downloaded_cover_card, getContext(), new ArrayList<>(), true, this);
        downloadedList.setLayoutManager(new AutoFitGridLayoutManager(getContext()));
        downloadedList.addItemDecoration(new SpacesItemDecoration());
        downloadedList.setAdapter(coverRecyclerAdapter);
    }

    /**
     * Switches the screen between the empty message and the list. It shows a spinner only if
     * preparation is still running after DIALOG_DELAY milliseconds.
     */
    private class LayoutHelper {

        private final long DIALOG_DELAY = 300;
        private final int DARK_BACKGROUND = R.color.commonDarkBackground;
        private final int LIGHT_BACKGROUND = R.color.commonLightBackground;

        private ProgressDialog progressDialog;
        /**
         * Kept so that a new long press can close a dialog still on screen, leaving at most one
         * delete dialog.
         */
        private AlertDialog deleteAlertDialog;
        private boolean isLayoutCreating;
        private Runnable dialogDelayTask;

        private LayoutHelper() {
            // Built with getContext, so LayoutHelper must be created while the fragment is
            // attached.
            progressDialog = createProgressDialog();
            isLayoutCreating = false;
            dialogDelayTask = new Runnable() {
                @Override
                public void run() {
                    // The flag is checked when the task runs, not when it is posted, because
                    // finishLayoutCreating does not remove this task.
                    if (isLayoutCreating) {
                        progressDialog.show();
                    }
                }
            };
        }

        public void deleteDialog(String magazineTitle, String storeItemTitle, DialogInterface.OnClickListener positiveButtonListener) {
            if (deleteAlertDialog != null) {
                deleteAlertDialog.dismiss();
                deleteAlertDialog = null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.downloaded_delete_dialog_title));
            // The message format takes the item title first and the magazine title second.
            builder.setMessage(getString(R.string.downloaded_delete_dialog_msg, storeItemTitle, magazineTitle));
            builder.setNegativeButton(getString(R.string.downloaded_delete_dialog_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.downloaded_delete_dialog_positive), positiveButtonListener);
            deleteAlertDialog = builder.create();
            deleteAlertDialog.show();
        }

        public void clearLayout(String message) {
            if (getContext() != null) {
                // Colours need a context; without one, only the text and visibilities change.
                downloadedContainer.setBackgroundColor(ContextCompat.getColor(getContext(), DARK_BACKGROUND));
            }
            downloadedContainerMessage.setText(message);
            downloadedList.setVisibility(View.GONE);
            downloadedTitleContainer.setVisibility(View.GONE);
            downloadedContainerMessage.setVisibility(View.VISIBLE);
        }

        public void setAdapterLayout() {
            if (getContext() != null) {
                downloadedContainer.setBackgroundColor(ContextCompat.getColor(getContext(), LIGHT_BACKGROUND));
            }
            downloadedList.setVisibility(View.VISIBLE);
            downloadedTitleContainer.setVisibility(View.VISIBLE);
            downloadedContainerMessage.setVisibility(View.GONE);
        }

        public void startLayoutCreating() {
            isLayoutCreating = true;
            // Removing any pending task restarts the delay from the latest call. Example: starts
            // at 0 ms and at 200 ms show the spinner no earlier than 500 ms, and only if creation
            // is still running then.
            mainThread.removeCallbacks(dialogDelayTask);
            mainThread.postDelayed(dialogDelayTask, DIALOG_DELAY);
        }

        public void finishLayoutCreating() {
            // Example: a list ready after 120 ms clears this flag before the 300 ms task runs, so
            // no spinner appears. A list ready after 800 ms shows the spinner from 300 ms until
            // this dismiss.
            isLayoutCreating = false;
            // Posting at the front of the queue runs the dismiss ahead of other pending
            // main-thread messages.
            mainThread.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }

        private ProgressDialog createProgressDialog() {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.downloaded_prepare_list));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            // The back button cannot close it; only finishLayoutCreating does.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
