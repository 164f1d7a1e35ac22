/*
 * Runs a repeating promotion task as an Android service. onCreate wires a PromotionActionHelper to
 * the app database and a publication checker. onStartCommand turns intent actions into startTask
 * or stopTask calls on the inherited task machinery. While the app is in promotion state, each
 * runTask stamps the current spot name and time onto the matching valid items. The helper has to
 * exist before any task runs, and Android's order of calling onCreate before onStartCommand
 * provides that.
 */
package com.dalsaria.abaker.promotion2.item;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.persistence.database.DatabaseCreator;
import com.dalsaria.abaker.promotion.Promotion;
import com.dalsaria.abaker.promotion2.PromotionTaskService;
import com.dalsaria.abaker.promotion2.implementation.MyStoreItemHelper;
import com.dalsaria.abaker.promotion2.implementation.PromotionPublicationChecker;

public class DeleteJobService extends PromotionTaskService {

    private PromotionActionHelper promotionActionHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once here rather than on each run, so every runTask reuses one helper and its
        // database-backed store.
        promotionActionHelper = new PromotionActionHelper(this, new MyStoreItemHelper(DatabaseCreator.init(getApplicationContext()).getDatabase()));
        promotionActionHelper.setPromotionChecker(new PromotionPublicationChecker());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the task when the system tears the service down, so no run is left going after the
        // service ends.
        stopTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PromotionTaskService", "onStartCommand");


        // A null intent, or one with no action, skips the dispatch below and only returns the
        // superclass result.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("ServiceStartAction")) {
                Log.i("PromotionTaskService", "START_ACTION");
                startTask();
            }

            // The stop action ends both the task and the service. The background action below ends
            // only the task and leaves the service running for a later foreground action.
            if (intent.getAction().equals("ServiceStopAction")) {
                Log.i("PromotionTaskService", "STOP_ACTION");
                stopTask();
                stopSelf();
            }

            if (intent.getAction().equals("ServiceBackgroundAction")) {
                Log.i("PromotionTaskService", "BACKGROUND_ACTION");
                stopTask();
            }

            if (intent.getAction().equals("ServiceForegroundAction")) {
                Log.i("PromotionTaskService", "FOREGROUND_ACTION");
                startTask();
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void runTask() {
        // Outside promotion state nothing is written, but the log line below still runs each time.
        if (Promotion.STATE.isAppInPromotionState()) {
            try {
                promotionActionHelper.updatePromotionInAllValidItems(Promotion.STATE.getPromotionDetails());
            } catch (StoreItemException e) {
                // A store failure is reported with a short toast rather than thrown out of
                // runTask.
                Toast.makeText(getApplicationContext(), "",Toast.LENGTH_SHORT).show();
            }
        }
        Log.i("PromotionTaskService", "test task working");
    }

    @Override
    public long getTaskInterval() {
        return 10 * 1000;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
