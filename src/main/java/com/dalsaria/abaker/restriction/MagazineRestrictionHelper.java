/*
 * Runs a chain of permission dialogs before restricted publisher content opens. Callers set up a
 * helper with with(), publisher() and user(), then must call build(), which creates the
 * MagazineRestrictionManager. askForPermissions registers the publisher with that manager and
 * walks its restriction list, showing a dialog only for restrictions the manager does not already
 * report as granted. Approving stores a local grant under a guest or session key, chosen by
 * whether the user has an id. The listener gets access() once every restriction passes, or
 * denial() on the first refusal or cancel.
 */
package com.dalsaria.abaker.restriction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.model.ShelfV2;
import com.shockwave.pdfium.R;

import java.util.List;

public class MagazineRestrictionHelper {

    private static final String TAG = "MagazineRestrictionHelper";
    private Context applicationContext;
    private MagazineRestrictionManager magazineRestrictionManager;
    private ShelfV2 publisher;
    private LoginData user;
    /**
     * These flags record which builder steps ran. withPublisher and withUser are set even when
     * null is passed, so build() accepts nulls, and a null publisher is only rejected in
     * askForPermissions.
     */
    boolean isBuild = false;
    boolean withPublisher = false;
    boolean withUser = false;
    /**
     * Defaults to true, so stored local grants count. If turned off, guests are always prompted,
     * and logged-in users pass ADULT only on their server-side adult flag.
     */
    private boolean checkInLocal = true;

    private MagazineRestrictionHelper() {
    }

    private MagazineRestrictionHelper(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static MagazineRestrictionHelper with(Context applicationContext) {
        return new MagazineRestrictionHelper(applicationContext);
    }

    public MagazineRestrictionHelper publisher(ShelfV2 publisher) {
        withPublisher = true;
        this.publisher = publisher;
        return this;
    }

    public MagazineRestrictionHelper user(LoginData user) {
        withUser = true;
        this.user = user;
        return this;
    }

    /**
     * Publisher is checked before user, so a helper missing both reports the publisher message.
     * isBuild is set only after the manager exists, which is what checkIsBuild guards.
     */
    public MagazineRestrictionHelper build() {
        if (!withPublisher) throw new MagazineRestrictionException(MagazineRestrictionException.PUBLISHER_EXCEPTION);
        if (!withUser) throw new MagazineRestrictionException(MagazineRestrictionException.USER_EXCEPTION);
        this.magazineRestrictionManager = new MagazineRestrictionManager(applicationContext);
        isBuild = true;
        return this;
    }

    private void checkIsBuild() {
        if (!isBuild) throw new MagazineRestrictionException(MagazineRestrictionException.BUILD_EXCEPTION);
    }

    public MagazineRestrictionHelper checkInLocal(boolean checkInLocal) {
        this.checkInLocal = checkInLocal;
        return this;
    }

    /**
     * Uses the restriction's message resource as a format pattern and fills its placeholder with
     * the app_name string.
     */
    public String createMessage(Restriction restriction) {
        return String.format(applicationContext.getString(restriction.getRestrictionMessageId()), applicationContext.getString(R.string.app_name));
    }

    public void askForPermissions(PermissionListener permissionListener) {
        checkIsBuild();
        if (publisher == null) throw new RuntimeException(MagazineRestrictionException.PUBLISHER_NULL_EXCEPTION);
        // Each call appends to the manager's list, so calling this twice on one helper for an
        // adult publisher checks ADULT twice.
        magazineRestrictionManager.registerPublishing(publisher);
        Log.i(TAG, "askForPermissions " +
                "restriction list for publisher: "+magazineRestrictionManager.getRestrictionList());
        buildDialog(permissionListener, magazineRestrictionManager.getRestrictionList(), 0);
    }

    /**
     * Recursive walk from index pointer. Reaching the end calls access(), and a granted
     * restriction moves straight on to pointer + 1. An ungranted one shows a dialog whose approve
     * handler continues the walk later, from the click. Example: for [ADULT] not yet granted,
     * pointer 0 shows the dialog; approve stores the grant and recurses with 1, which equals the
     * size, so access() is called.
     */
    private void buildDialog(final PermissionListener permissionListener, final List<Restriction> restrictionList, final int pointer) {
        if (restrictionList.size() == pointer) {
            permissionListener.access();
            return;
        }
        final Restriction restriction = restrictionList.get(pointer);
        if (magazineRestrictionManager.hasUserPermission(restriction, user, checkInLocal)) {
            Log.i(TAG, "restriction " + restriction + " is granted  [buildDialog]");
            buildDialog(permissionListener, restrictionList, pointer + 1);
            return;
        }
        Log.i(TAG, "create permission dialog for restriction " + restriction + "  [buildDialog]");
        new AlertDialog.Builder(applicationContext)
                .setTitle(pl.telleria.multikiosk.R.string.restriction_dialog_title)
                .setMessage(createMessage(restriction))
                .setPositiveButton(pl.telleria.multikiosk.R.string.restriction_approve_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        setLocalPermission(restriction);
                        buildDialog(permissionListener, restrictionList, pointer + 1);
                    }
                })
                .setNegativeButton(pl.telleria.multikiosk.R.string.restriction_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        permissionListener.denial();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionListener.denial();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * A user with a non-null id gets the session key, and anyone else gets the guest key. This is
     * the same logged-in test hasUserPermission uses, so the stored grant is the one read next
     * time.
     */
    private void setLocalPermission(Restriction restriction) {
        Log.i(TAG, "setLocalPermission [" + restriction + "]");
        if (user != null && user.getUserId() != null) {
            magazineRestrictionManager.setSessionPermission(restriction);
        } else {
            magazineRestrictionManager.setGuestPermission(restriction);
        }
    }

    public void removeLocalPermission(Restriction restriction) {
        checkIsBuild();
        Log.i(TAG, "removeLocalPermission [" + restriction + "]");
        if (user != null && user.getUserId() != null) {
            magazineRestrictionManager.clearSessionApplicationPermission(restriction);
        } else {
            magazineRestrictionManager.clearGuestApplicationPermission(restriction);
        }
    }

    /**
     * Static variant that needs no built helper. For each restriction from
     * Restriction.getRestrictionList it clears the session key if the given user has an id,
     * otherwise the guest key, using a fresh manager each time.
     */
    public static void removeLocalPermission(LoginData user, Context applicationContext) {
        Log.i(TAG, "static removing all permission for all register restriction");
        for (Restriction restriction : Restriction.getRestrictionList()) {
            Log.i(TAG, "removeLocalPermission [" + restriction + "]");
            MagazineRestrictionManager magazineRestrictionManager = new MagazineRestrictionManager(applicationContext.getApplicationContext());
            if (user != null && user.getUserId() != null) {
                magazineRestrictionManager.clearSessionApplicationPermission(restriction);
            } else {
                magazineRestrictionManager.clearGuestApplicationPermission(restriction);
            }
        }
    }

    private static class Log {
        final static boolean LOGIN_MODE = true;

        public static void i(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.i(TAG, message);
        }

        public static void d(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.d(TAG, message);
        }

        public static void w(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.w(TAG, message);
        }

        public static void e(String TAG, String message) {
            if (LOGIN_MODE) android.util.Log.e(TAG, message);
        }
    }

    public interface PermissionListener {
        void denial();

        void access();
    }
}
