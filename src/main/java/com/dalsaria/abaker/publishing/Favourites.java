/*
 * Keeps favourite magazines and publications in the FAVOURITES storage of PublishingHelper and
 * hands out toggle objects that track whether one item is a favourite. Favourites is built through
 * create, and its inner MagazineState and PublicationState instances use the outer
 * publishingHelper. Each state object asks the storage on construction whether its item is stored,
 * caches the answer in currentState and reports it through the ChangeStateListener.
 * changeStateAction then removes or adds the item and flips the cached flag only after the storage
 * reports success, while updateMagazineFavouritesModel refreshes stored magazine labels from a
 * newer MultiShelf.
 */
package com.dalsaria.abaker.publishing;

import com.dalsaria.abaker.database.model.MagazineLabel;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.model.multi.Magazine;
import com.dalsaria.abaker.model.multi.MultiShelf;
import com.dalsaria.abaker.model.multi.Shelf;
import com.dalsaria.abaker.publishing.utils.ChangeStateListener;
import com.dalsaria.abaker.publishing.utils.MagazineCreator;
import com.dalsaria.abaker.publishing.utils.PublicationCreator;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.repository.Results;

import java.util.LinkedList;
import java.util.List;

public class Favourites {
    /**
     * Prefix for the NullPointerException messages; the name of the calling method is appended to
     * it.
     */
    private final String PUBLISHING_HELPER_NULL = "publishingHelper is null when trying ";
    private PublishingHelper publishingHelper;

    private Favourites() {
    }

    /**
     * Private so that instances come from create, which passes the helper on without checking it;
     * the list methods check it before use.
     */
    private Favourites(PublishingHelper publishingHelper) {
        this.publishingHelper = publishingHelper;
    }


    public static Favourites create(PublishingHelper publishingHelper) {
        return new Favourites(publishingHelper);
    }


    /**
     * Returns an inner-class instance bound to this Favourites, so it uses this object's
     * publishingHelper; constructing it already starts the storage lookup.
     */
    public MagazineState getMagazineState(MagazineCreator magazineCreator, ChangeStateListener changeStateListener) {
        return new MagazineState(magazineCreator, changeStateListener);
    }

    public PublicationState getPublicationState(PublicationCreator publicationCreator, ChangeStateListener changeStateListener) {
        return new PublicationState(publicationCreator, changeStateListener);
    }

    /**
     * Fails fast with a named NullPointerException when no helper is set; otherwise the caller's
     * callback receives the page directly from storage.
     */
    public void getMagazineFavouritesList(int offset, int limit, Results<List<MagazineLabel>> results) {
        if (publishingHelper != null) {
            publishingHelper.getMagazines(PublishingHelper.StorageType.FAVOURITES, offset, limit, results);
        } else {
            throw new NullPointerException(PUBLISHING_HELPER_NULL + "getMagazineFavouritesList");
        }
    }


    public void getPublicationFavouritesList(int offset, int limit, Results<List<PublicationShelfModel>> results) {
        if (publishingHelper != null) {
            publishingHelper.getPublications(PublishingHelper.StorageType.FAVOURITES, offset, limit, results);
        } else {
            throw new NullPointerException(PUBLISHING_HELPER_NULL + "getPublicationFavouritesList");
        }
    }

    /**
     * Updates model of favourite to newer version.
     * @param multiShelf where to get latest information about favourite magazines.
     */
    public void updateMagazineFavouritesModel(MultiShelf multiShelf) {
        // Loads the stored favourite labels from offset 0 with limit -1, and all merging happens
        // inside the callback when the storage answers.
        getMagazineFavouritesList(0, -1, new Results<List<MagazineLabel>>() {
            @Override
            public void result(List<MagazineLabel> magazines) {
                // Nothing is merged when there are no favourites; null shelf lists and null
                // magazine lists are skipped while gathering candidates.
                if (magazines != null && !magazines.isEmpty()) {
                    List<Shelf> shelfList = multiShelf.getShelfs();
                    // Flattens the magazines of every shelf into one list so each favourite can be
                    // matched against all of them.
                    List<Magazine> magazinesFromShelf = new LinkedList<>();
                    if (shelfList != null) {
                        for (Shelf shelf : shelfList) {
                            if (shelf.getMagazines() != null) {
                                magazinesFromShelf.addAll(shelf.getMagazines());
                            }
                        }
                    }
                    if (!magazinesFromShelf.isEmpty()) {
                        for (Magazine magazineFromShelf : magazinesFromShelf) {
                            for (MagazineLabel magazine : magazines) {
                                // Compares the numeric shelf id with the stored string id, e.g. a
                                // label with id "42" matches a shelf magazine whose getMagazineId
                                // returns 42; a stored id that is not a plain integer makes
                                // parseInt throw NumberFormatException inside this callback.
                                if (magazineFromShelf.getMagazineId() == Integer.parseInt(magazine.getMagazineId())) {
                                    magazine.setCoverUrl(magazineFromShelf.getCoverUrl());
                                    magazine.setTitle(magazineFromShelf.getMagazineName());
                                    magazine.setNewsUrl(magazineFromShelf.getNewsUrl());
                                    magazine.setType(magazineFromShelf.getType());

                                    // Writes the refreshed label back into FAVOURITES; a magazine
                                    // that appears on several shelves is matched and written once
                                    // per occurrence.
                                    publishingHelper.addMagazine(PublishingHelper.StorageType.FAVOURITES, magazine, new Results<Void>() {
                                        @Override
                                        public void result(Void result) {}

                                        @Override
                                        public void exception(Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    });
                                }

                            }
                        }
                    }
                }
            }

            // A failure to load the favourites list leaves every stored label unchanged.
            @Override
            public void exception(Exception ex) {

            }
        });
    }


    /**
     * Shared contract of the two state classes: toggle the stored state, push the cached state to
     * the listener, and page through the matching favourites.
     */
    private interface FavouritesAction<T> {
        void changeStateAction();

        void updateState();

        void getFavouritesList(int offset, int limit, Results<List<T>> results);
    }

    public class MagazineState implements FavouritesAction<MagazineLabel> {
        /**
         * Cached membership of this magazine in FAVOURITES; it stays false until the lookup
         * started by the constructor answers, so a toggle before that takes the add branch.
         */
        private boolean currentState;
        private MagazineCreator magazineCreator;
        private ChangeStateListener changeStateListener;

        private MagazineState(MagazineCreator magazineCreator, ChangeStateListener changeStateListener) {
            this.magazineCreator = magazineCreator;
            this.changeStateListener = changeStateListener;
            // Starts the membership check; the listener first hears the state when its callback
            // runs.
            setInitState();
        }

        private synchronized void setInitState() {
            publishingHelper.isMagazineStorageType(PublishingHelper.StorageType.FAVOURITES, magazineCreator.getMagazineId(), new Results<Boolean>() {
                @Override
                public void result(Boolean result) {
                    // The Boolean from storage is unboxed into the primitive field before the
                    // listener is told.
                    currentState = result;
                    updateState();
                }

                @Override
                public void exception(Exception ex) {
                    ex.printStackTrace();
                }
            });
        }

        @Override
        public synchronized void changeStateAction() {
            // Picks the storage call from the cached flag: remove by id when it is a favourite,
            // otherwise add the model built by magazineCreator.
            if (currentState) {
                publishingHelper.removeMagazine(PublishingHelper.StorageType.FAVOURITES, magazineCreator.getMagazineId(), new Results<Void>() {
                    @Override
                    public void result(Void result) {
                        // The flag flips only in the success callback, so on failure the cached
                        // state stays unchanged and the listener is not called.
                        currentState = !currentState;
                        updateState();
                    }

                    @Override
                    public void exception(Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                publishingHelper.addMagazine(PublishingHelper.StorageType.FAVOURITES, magazineCreator.create(), new Results<Void>() {
                    @Override
                    public void result(Void result) {
                        currentState = !currentState;
                        updateState();
                    }

                    @Override
                    public void exception(Exception ex) {
                        ex.printStackTrace();
                    }
                });
            }
        }

        @Override
        public synchronized void updateState() {
            changeStateListener.changeState(currentState);
        }

        @Override
        public synchronized void getFavouritesList(int offset, int limit, Results<List<MagazineLabel>> results) {
            // Delegates to the outer class, so it throws the same NullPointerException when no
            // helper is set.
            getMagazineFavouritesList(offset, limit, results);
        }
    }

    public class PublicationState implements FavouritesAction<PublicationShelfModel> {
        /**
         * Same role as in MagazineState, keyed by the publication id from publicationCreator and
         * false until the initial lookup answers.
         */
        private boolean currentState;
        private PublicationCreator publicationCreator;
        private ChangeStateListener changeStateListener;

        private PublicationState(PublicationCreator publicationCreator, ChangeStateListener changeStateListener) {
            this.publicationCreator = publicationCreator;
            this.changeStateListener = changeStateListener;
            setInitState();
        }

        private void setInitState() {
            publishingHelper.isPublicationStorageType(PublishingHelper.StorageType.FAVOURITES, publicationCreator.getPublicationId(), new Results<Boolean>() {
                @Override
                public void result(Boolean result) {
                    currentState = result;
                    updateState();
                }

                @Override
                public void exception(Exception ex) {
                    ex.printStackTrace();
                }
            });
        }

        @Override
        public void changeStateAction() {
            // Mirrors the magazine toggle: removal uses the id, addition stores the model from
            // publicationCreator.create, and the flag flips only on success.
            if (currentState) {
                publishingHelper.removePublication(PublishingHelper.StorageType.FAVOURITES, publicationCreator.getPublicationId(), new Results<Void>() {
                    @Override
                    public void result(Void result) {
                        currentState = !currentState;
                        updateState();
                    }

                    @Override
                    public void exception(Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                publishingHelper.addPublication(PublishingHelper.StorageType.FAVOURITES, publicationCreator.create(), new Results<Void>() {
                    @Override
                    public void result(Void result) {
                        currentState = !currentState;
                        updateState();
                    }

                    @Override
                    public void exception(Exception ex) {
                        ex.printStackTrace();
                    }

                });
            }
        }

        @Override
        public void updateState() {
            changeStateListener.changeState(currentState);
        }

        @Override
        public void getFavouritesList(int offset, int limit, Results<List<PublicationShelfModel>> results) {
            getPublicationFavouritesList(offset, limit, results);
        }
    }
}
