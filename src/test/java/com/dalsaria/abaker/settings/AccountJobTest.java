/*
 * Drives the account screens end to end against the newsstand server that AppHost runs. The user
 * starts logged in from a stored refresh token, reaches personal data through the drawer header
 * and the account screen, and edits fields through EditDataActivity. Each edit is checked both on
 * screen and in the server's record. edit stands in for the system's round trip: it launches the
 * recorded intent, then hands the result back. Further tests cover recreating the screen from
 * saved state and closing the account screen while it is still loading.
 */
package com.dalsaria.abaker.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsaria.abaker.login.AccountTestBase;
import com.dalsaria.abaker.login.LoginActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobTest extends AccountTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(Activity activity, int id, String value) {
        // AppHost.waitUntil runs the main looper between checks, so text set by a server reply can
        // appear; value also names the wait in the timeout message.
        AppHost.waitUntil(value, () -> value.equals(text(activity, id)));
    }

    /** Taps a row, fills EditDataActivity and hands its result back, as the system does. */
    private static void edit(PersonalDataActivity personal, int row, String... values) {
        personal.findViewById(row).performClick();
        // Takes the intent the tap recorded, so the same intent both launches the edit screen and
        // identifies the result delivered back.
        ShadowActivity.IntentForResult started = shadowOf(personal).getNextStartedActivityForResult();
        EditDataActivity edit = AppHost.launch(EditDataActivity.class, started.intent);
        // One value fills a single-field row; two values fill the password row, with the new
        // password typed into both the new and repeat fields so they match.
        if (values.length == 1) {
            ((EditText) edit.findViewById(R.id.et_data)).setText(values[0]);
            edit.findViewById(R.id.btn_submit).performClick();
        } else {
            ((EditText) edit.findViewById(R.id.et_current_pass)).setText(values[0]);
            ((EditText) edit.findViewById(R.id.et_new_pass)).setText(values[1]);
            ((EditText) edit.findViewById(R.id.et_repeat_pass)).setText(values[1]);
            // The password form's save button is found by its "Save" text inside cl_password.
            viewWithText(edit.findViewById(R.id.cl_password), "Save").performClick();
        }
        // Submitting must finish the edit screen; its result code and intent are then delivered to
        // the caller through receiveResult.
        assertTrue(edit.isFinishing());
        shadowOf(personal).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private PersonalDataActivity openPersonalData(MainActivity main, String mail, String name) {
        UserSettingsActivity account = (UserSettingsActivity) tapDrawerHeader(main);
        // The account screen loads the user from the server, so the test waits for the mail before
        // checking the name.
        waitForText(account, R.id.tv_email, mail);
        assertEquals(name, text(account, R.id.tv_name));
        return (PersonalDataActivity) open(account, viewWithText(account, "Personal data"));
    }

    /** A login kept from an earlier run, which the app refreshes on start. */
    private MainActivity startLoggedIn(String mail) throws IOException {
        // secret1 is the password that the password edit later gives as the current one.
        LoginData earlier = registerOnServer(mail, "secret1");
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, mail);
        // With the login and refresh token stored, startApp begins already logged in, without the
        // login screen.
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, earlier.getRefreshToken());
        return startApp();
    }

    @Test
    public void job19_accountScreensEditAndDeleteTheServersRecord() throws IOException {
        String mail = newMail("account");
        MainActivity main = startLoggedIn(mail);

        // A newly registered user has no name yet, so the account screen shows an empty one.
        PersonalDataActivity personal = openPersonalData(main, mail, "");
        assertEquals(mail, text(personal, R.id.tv_email));
        edit(personal, R.id.cl_change_password, "secret1", "secret2");
        waitForToast(personal.getString(R.string.data_saved));
        edit(personal, R.id.cl_name, "Anna");
        waitForText(personal, R.id.tv_name, "Anna");
        edit(personal, R.id.cl_surname, "Nowak");
        waitForText(personal, R.id.tv_surname, "Nowak");
        edit(personal, R.id.cl_phone, "+48123456789");
        waitForText(personal, R.id.tv_phone, "+48123456789");
        // Reads the record from the server with the current access token, so the check covers what
        // was saved and not only the screen.
        JsonObject stored = userOnServer(LoginDataHolder.INSTANCE.getLoginData().getAccessToken());
        assertEquals("Anna Nowak +48123456789", stored.get("name").getAsString() + " "
                + stored.get("surname").getAsString() + " " + stored.get("phone").getAsString());
        assertEquals(200, loginStatusOnServer(mail, "secret2"));

        String renamed = newMail("renamed");
        // Changing the mail closes the screen and logs the user out, so the next step logs in
        // again with the new mail and secret2.
        edit(personal, R.id.cl_email, renamed);
        waitForToast(personal.getString(R.string.register_success));
        assertTrue(personal.isFinishing());
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());

        returnTo(main);
        // Once logged out, the drawer header opens the login screen instead of the account screen.
        LoginActivity login = (LoginActivity) tapDrawerHeader(main);
        ((EditText) login.findViewById(R.id.et_login)).setText(renamed);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret2");
        viewWithText(login, login.getString(R.string.logIn)).performClick();
        AppHost.waitUntil("the login", login::isFinishing);
        returnTo(main);

        // The account screen now shows the name and surname joined as "Anna Nowak".
        PersonalDataActivity again = openPersonalData(main, renamed, "Anna Nowak");
        viewWithText(again, "Delete account").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("the deletion", again::isFinishing);
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
        // After the deletion, logging in with the renamed account gets 401.
        assertEquals(401, loginStatusOnServer(renamed, "secret2"));
    }

    /** A rotation recreates the screen from its saved state: a later edit keeps the saved name. */
    @Test
    public void personalDataKeepsTheAcceptedRecordAcrossARotation() throws IOException {
        String mail = newMail("rotate");
        PersonalDataActivity personal = openPersonalData(startLoggedIn(mail), mail, "");
        edit(personal, R.id.cl_name, "Anna");
        waitForText(personal, R.id.tv_name, "Anna");

        Bundle state = new Bundle();
        // Saving into a bundle, then building a new activity from the same intent with that
        // bundle, reproduces what a rotation does.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(personal, state);
        PersonalDataActivity rotated = Robolectric.buildActivity(PersonalDataActivity.class, personal.getIntent()).setup(state).get();
        assertEquals("Anna", text(rotated, R.id.tv_name));
        // The server must then hold "Anna Nowak", so the surname update from the recreated screen
        // keeps the name restored from the bundle.
        edit(rotated, R.id.cl_surname, "Nowak");
        waitForText(rotated, R.id.tv_surname, "Nowak");
        JsonObject stored = userOnServer(LoginDataHolder.INSTANCE.getLoginData().getAccessToken());
        assertEquals("Anna Nowak", stored.get("name").getAsString() + " " + stored.get("surname").getAsString());
    }

    /** Leaving the account screen while its data is still loading takes the loading dialog along. */
    @Test
    public void leavingTheAccountScreenWhileItLoadsDismissesTheLoadingDialog() throws IOException {
        startLoggedIn(newMail("leave"));
        // While the test holds the server, it takes requests and answers none.
        synchronized (AppHost.server()) {
            ActivityController<UserSettingsActivity> account = Robolectric.buildActivity(UserSettingsActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            account.pause().stop().destroy();
            // Lets work posted by the teardown run before the dialog is checked.
            AppHost.idle(100);
            assertFalse(loading.isShowing());
        }
    }
}
