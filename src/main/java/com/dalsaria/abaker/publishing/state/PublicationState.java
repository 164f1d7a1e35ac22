/*
 * Decides which display state a publication should show, from whether its file is on the device,
 * whether its magazine is promoted, its edition state and the ids the user has purchased. A
 * constructor fills the set of promoted ids from either a MultiShelf or a single ShelfV2, and
 * setPurchasePublications supplies the purchased ids. getPublicationState then checks these
 * sources in a fixed priority.
 */
package com.dalsaria.abaker.publishing.state;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.model.ShelfV2;
import com.dalsaria.abaker.model.multi.Magazine;
import com.dalsaria.abaker.model.multi.MultiShelf;
import com.dalsaria.abaker.model.multi.Shelf;
import com.dalsaria.abaker.utils.MagazineUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class used to check state of publication display.
 * Available params:
 * editionState - state of edition in shelf model
 * publicationId - if publication id exist means that edition exists on device
 * magazineId - helps to find if magazine has promo
 * magazinePromotion - if magazine has promo set to true
 * publicationId - If publication bought list contains publication id, then publication is available to download
 */
public class PublicationState {
    private Context context;
    /**
     * Ids are held as strings so they compare directly with Publication.getMagazineId.
     */
    private Set<String> promotionMagazinesSet;
    /**
     * Null until setPurchasePublications receives a non-null list; while null, PAID editions
     * resolve to UNKNOWN.
     */
    private Set<String> purchasePublicationIds;

    public enum State {
        AVAILABLE,
        PROMOTION,
        FREE,
        TO_DOWNLOAD,
        TO_BUY,
        UNKNOWN
    }

    public PublicationState(@NonNull Context context, @NonNull MultiShelf shelfs) {
        this.context = context;
        promotionMagazinesSet = new HashSet<>();

        for (Shelf shelf : shelfs.getShelfs()) {
            for (Magazine magazine : shelf.getMagazines()) {
                // getPromotion returns a Boolean, so a null value counts as not promoted instead
                // of failing on unboxing.
                if (magazine.getPromotion() != null && magazine.getPromotion()) {
                    promotionMagazinesSet.add(String.valueOf(magazine.getId()));
                }
            }
        }
    }

    /**
     * Marks the shelf as promoted when its first edition has a promotion.
     */
    public PublicationState(@NonNull Context context, @NonNull ShelfV2 shelf) {
        this.context = context;
        promotionMagazinesSet = new HashSet<>();

        List<PublicationShelfModel> publications = shelf.getEditionList();
        if (publications != null && !publications.isEmpty() && publications.get(0).getPromotion() != null && publications.get(0).getPromotion()) {
            // The shelf id goes into the same set that getPublicationState matches against a
            // publication's magazine id.
            promotionMagazinesSet.add(String.valueOf(shelf.getId()));
        }
    }

    public void setPurchasePublications(List<String> ids) {
        // A null list keeps any previously set ids; a non-null list replaces them, and duplicate
        // ids collapse in the set.
        if (ids != null) {
            purchasePublicationIds = new HashSet<>();
            for (String id : ids) {
                purchasePublicationIds.add(id);
            }
        }
    }

    public State getPublicationState(Publication publication) {
        if (publication != null) {
            String publicationId = publication.getPublicationId();
            String magazineId = publication.getMagazineId();

            // Order matters: a copy on the device wins over any promotion, and a promoted magazine
            // wins over the edition's own state.
            if (publicationId != null && MagazineUtils.magazineExists(publicationId, context.getApplicationContext())) {
                return State.AVAILABLE;
            } else if (magazineId != null && promotionMagazinesSet.contains(magazineId)) {
                return State.PROMOTION;
            } else {
                switch (publication.getEditionState()) {
                    case FREE:
                        return State.FREE;
                    case PROMOTION_PAID:
                        return State.PROMOTION;
                    case PROMOTION_FREE:
                        return State.PROMOTION;
                    case PAID:
                        // Example: a PAID edition with id "7" returns TO_DOWNLOAD when the
                        // purchased set holds "7" and TO_BUY otherwise; without a purchased set or
                        // an id it falls through to UNKNOWN, as does any edition state not listed
                        // in the switch.
                        if (purchasePublicationIds != null && publicationId != null) {
                            if (purchasePublicationIds.contains(publicationId)) {
                                return State.TO_DOWNLOAD;
                            } else {
                                return State.TO_BUY;
                            }
                        }
                }
            }
        }
        // Also returned for a null publication.
        return State.UNKNOWN;
    }
}
