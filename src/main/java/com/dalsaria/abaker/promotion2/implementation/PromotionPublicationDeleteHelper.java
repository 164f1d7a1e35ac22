package com.dalsaria.abaker.promotion2.implementation;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalsaria.abaker.database.exceptions.StorageTypeUnsupportedException;
import com.dalsaria.abaker.model.MagazineDeletedEvent;
import com.dalsaria.abaker.model.PublicationShelfModel;
import com.dalsaria.abaker.promotion2.item.PromotionActionHelper;
import com.dalsaria.abaker.promotion2.item.StoreItemException;
import com.dalsaria.abaker.repository.PublishingHelper;
import com.dalsaria.abaker.settings.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Object PromotionPublicationDeleteHelper
 * Má za úkol mazat promotion publikace ze zařízení a z databáze.
 */
public class PromotionPublicationDeleteHelper {
    private final String TAG = "DeletePromoPublication";

    // Promotion helper
    private PromotionActionHelper promotionActionHelper;

    // Publishing helper
    private PublishingHelper publishingHelper;

    // LiveData objekty
    private MutableLiveData<Integer> deleteExpiredPublicationCountLiveData;
    private MutableLiveData<Void> deletePublicationLiveData;

    // Lock objekt
    private volatile boolean deleteExpiredPublicationLock = false;

    public PromotionPublicationDeleteHelper(@NonNull PromotionActionHelper promotionActionHelper,
                                            @NonNull PublishingHelper publishingHelper){
        this.promotionActionHelper = promotionActionHelper;
        this.publishingHelper = publishingHelper;
        this.deleteExpiredPublicationCountLiveData = new MutableLiveData<>();
        this.deletePublicationLiveData = new MutableLiveData<>();
    }

    /**
     * Metoda vraci LiveData objekt na kterem se lze registrovat pro odbrani notifikaci v momente
     * kdy smazani skonci.
     *
     * LiveData vraci cislo udavajici pocet smazanych zaznamu
     *
     *
     * @return  LiveData<Integer>
     */
    public synchronized LiveData<Integer> getDeleteExpiredPublicationLiveData(){
        // The same LiveData instance that deleteExpiredPublication returns.
        return deleteExpiredPublicationCountLiveData;
    }

    /**
     * Metoda maze zvolenou publikaci ze zarizeni i z databaze.
     *
     * @param publicationID Identifikátor publikace.
     * @return              LiveData<Void>, notifikace o konci mazání
     */
    public synchronized LiveData<Void> deletePublication(final String publicationID){
        // Wraps the single ID so the list-based removals can be reused. Files go first, then shelf
        // entries. All callers share one LiveData, so any finished deletion notifies every
        // observer, and close posts may merge into one.
        final List<String> tmp = new ArrayList<>();
        tmp.add(publicationID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeFromDevice(tmp);
                removeFromDatabase(tmp);
                deletePublicationLiveData.postValue(null);
            }
        }).start();
        return deletePublicationLiveData;
    }


    /**
     * Metoda v samostatnem vlakne maze expirovane promotion publikace. Pokud mazani jiz probiha,
     * nove se nespousti.
     *
     * @return  LiveData<Integer> s poctem smazanych zaznamu
     */
    public synchronized LiveData<Integer> deleteExpiredPublication(){
        // The lock stops runs from overlapping. A call made during a run returns the same
        // LiveData, so its caller receives the count from the run already in progress.
        if (!deleteExpiredPublicationLock){
            deleteExpiredPublicationLock = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (deleteExpiredPublicationLock){
                        // Posilame pocet smazanych polozek
                        deleteExpiredPublicationCountLiveData.postValue(deleteExpiredPublicationOperations().size());
                    }
                    deleteExpiredPublicationLock = false;
                }
            }).start();
        }
        return deleteExpiredPublicationCountLiveData;
    }

    /**
     * Metoda synchronne maze expirovane promotion publikace.
     *
     * @return  pocet smazanych zaznamu, nebo -1 pokud mazani jiz probiha
     */
    public synchronized int deleteExpiredPublicationSync(){
        // Returns -1 while an asynchronous run holds the lock. Otherwise this blocks the calling
        // thread until everything is removed.
        if (!deleteExpiredPublicationLock){
            deleteExpiredPublicationLock = true;
            List<String> result = deleteExpiredPublicationOperations();
            deleteExpiredPublicationLock = false;
            return result.size();
        }else {
            return -1;
        }
    }

    /**
     * Order matters: store entries first, because that step yields the IDs, then files, then shelf
     * entries. A StoreItemException removes nothing and counts as 0.
     */
    private synchronized List<String> deleteExpiredPublicationOperations(){
        List<String> result;
        try {
            result = promotionActionHelper.removeExpiredPromotionItems();
        } catch (StoreItemException e) {
            return new ArrayList<>();
        }
        removeFromDevice(result);
        removeFromDatabase(result);
        return result;
    }

    /**
     * Jedna se o privátni metodu (synchronizovanou) ktera mazá zadane publikace z on device storage.
     * Pokud publikace nejsou zadany nebo se publikaci nepodari vymazat pak nedochazi k zadne akci.
     *
     * @param publicationID Identifikatory publikaci.
     */
    private synchronized void removeFromDevice(List<String> publicationID){
        // Kontrola spravnosti dat
        if (publicationID == null || publicationID.isEmpty()){
            return;
        }
        for (String singlePublicationId: publicationID){
            // The path is the magazines directory, a separator, then the ID, for example
            // <magazines>/42. The event is posted only after a successful delete. Failures are
            // skipped without notice.
            if (Configuration.deleteDirectory(Configuration.getMagazinesDirectory(promotionActionHelper.getApplicationContext()) + File.separator + singlePublicationId)){
                Log.d(TAG,"Delete process finished successfully.");
                // Post bus even about magazin was deleted.
                EventBus.getDefault().post(new MagazineDeletedEvent(singlePublicationId));
            }
        }
    }

    /**
     * Jedna se o synchronizovanou privatni metodu ktera maze zvolene publikace z databaze.
     * Pokud nejsou zadany publikace nebo typ uloziste neni podporovan, pak nedochazi k zadne akci.
     *
     * @param publicationID Identifikatory publikaci.
     */
    private synchronized void removeFromDatabase(List<String> publicationID){
        // Kontrola spravnosti dat
        if (publicationID == null || publicationID.isEmpty()){
            return;
        }
        List<PublicationShelfModel> deletePublicationCandidate;
        try {
            // Matching is by publication name. A DOWNLOAD entry is removed when its name equals
            // one of the IDs.
            deletePublicationCandidate = publishingHelper.getPublications(PublishingHelper.StorageType.DOWNLOAD,0,-1);

            if (deletePublicationCandidate != null && !deletePublicationCandidate.isEmpty()){
                for (PublicationShelfModel deleteObject: deletePublicationCandidate){
                    if (deleteObject.getName() != null){
                        boolean deletePublicationWithName = false;
                        for (String singlePublicationId: publicationID){
                            if (deleteObject.getName().equals(singlePublicationId)){
                                deletePublicationWithName = true;
                                break;
                            }
                        }

                        if (deletePublicationWithName){
                            publishingHelper.removePublication(PublishingHelper.StorageType.DOWNLOAD, String.valueOf(deleteObject.getName()));
                        }
                    }
                }
            }
        } catch (StorageTypeUnsupportedException e) {
            // Nothing is removed from the shelf, although files deleted earlier stay deleted.
            e.printStackTrace();
        }
    }
}
