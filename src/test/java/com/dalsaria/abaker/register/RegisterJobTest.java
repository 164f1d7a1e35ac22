/*
 * Drives account registration from the login screen through RegisterActivity. It checks the rules
 * dialogs and that unchecked consents block sending with a toast and no service start. A taken
 * address must bring the server's toast and a dialog naming the other kiosk. A fresh address must
 * create the account, log the user in and close the screen. A second test sends while offline and
 * expects the form back in its initial state. Robolectric does not run started services, so every
 * send is followed by runRegisterService, which finds the started intent and runs it.
 */
package com.dalsaria.abaker.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalsaria.abaker.login.AccountTestBase;
import com.dalsaria.abaker.login.LoginActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.register.helpers.RegisterDataHolder;
import com.dalsaria.abaker.register.helpers.RegisterState;
import com.dalsaria.abaker.register.service.RegisterIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterJobTest extends AccountTestBase {

    /**
     * Sets both password fields to the same value, and ticks or clears both consent boxes
     * together.
     */
    private static void fill(RegisterActivity register, String mail, String password, boolean acceptAll) {
        ((EditText) register.findViewById(R.id.emailField)).setText(mail);
        ((EditText) register.findViewById(R.id.passwordField)).setText(password);
        ((EditText) register.findViewById(R.id.repasswordField)).setText(password);
        ((CheckBox) register.findViewById(R.id.allBox)).setChecked(acceptAll);
        ((CheckBox) register.findViewById(R.id.rulesBox)).setChecked(acceptAll);
    }

    /**
     * Robolectric does not run started services: the test runs the intent the activity started,
     * as the system would (ServiceController create + startCommand; IntentService then handles it
     * on its own worker thread).
     */
    private static void runRegisterService(RegisterActivity register) {
        Intent started = startedRegistration(register);
        Robolectric.buildIntentService(RegisterIntentService.class, started).create().startCommand(0, 1);
        // The register button showing again is taken as the sign that the service finished and the
        // screen took its result.
        AppHost.waitUntil("the registration result", () ->
                register.findViewById(R.id.registerButton).isShown());
    }

    /** The registration intent started, skipping those the SDKs start (e.g. ad-id services). */
    private static Intent startedRegistration(RegisterActivity register) {
        // getNextStartedService consumes each intent, so non-matching ones are dropped, and a
        // later call sees only newer starts. Null means no registration was started.
        for (Intent i; (i = shadowOf(register).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(RegisterIntentService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private static String rulesShown(RegisterActivity register, int textId) {
        register.findViewById(textId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.wv_rules);
        // The WebView's content arrives asynchronously, so the test waits until loadData has been
        // called.
        AppHost.waitUntil("the rules", () -> shadowOf(page).getLastLoadData() != null);
        // The dialog is dismissed so the next rules dialog becomes the latest one.
        dialog.dismiss();
        return shadowOf(page).getLastLoadData().data;
    }

    @Test
    public void job15_registerValidatesShowsServerErrorsAndCreatesTheAccount() {
        LoginActivity login = (LoginActivity) tapDrawerHeader(startApp());
        RegisterActivity register = (RegisterActivity) clickAndFollow(login, viewWithText(login, "Create an account"));
        assertTrue(rulesShown(register, R.id.rulesText).contains("Terms of service"));
        assertTrue(rulesShown(register, R.id.dataProcesingText2).contains("Privacy policy"));

        String mail = newMail("register");
        fill(register, mail, "secret1", false);
        register.findViewById(R.id.registerButton).performClick();
        assertEquals(register.getString(R.string.rules_have_to), ShadowToast.getTextOfLatestToast());
        // Without consent, the activity shows the toast and starts no registration service.
        assertNull(startedRegistration(register));

        // The fake server treats this address as already registered.
        fill(register, "demo@example.com", "secret1", true);
        register.findViewById(R.id.registerButton).performClick();
        runRegisterService(register);
        waitForToast(register.getString(R.string.e_mail_taken));
        AlertDialog used = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.account_already_used_title), shadowOf(used).getTitle());
        // The dialog names the kiosk where the address is already used.
        assertTrue(shadowOf(used).getMessage().toString().contains("City Kiosk"));

        fill(register, mail, "secret1", true);
        register.findViewById(R.id.registerButton).performClick();
        runRegisterService(register);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(register.getString(R.string.register_success), shadowOf(success).getMessage().toString());
        assertEquals(mail, LoginDataHolder.INSTANCE.getLoginData().getMail());
        assertTrue(LoginDataHolder.INSTANCE.isUserLoggedIn());
        // The dialog's neutral button closes the registration screen.
        success.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.idle(100);
        assertTrue(register.isFinishing());
    }

    @Test
    public void job15_registrationOfflineShowsTheConnectionProblemAndCanBeSentAgain() {
        LoginActivity login = (LoginActivity) tapDrawerHeader(startApp());
        RegisterActivity register = (RegisterActivity) clickAndFollow(login, viewWithText(login, "Create an account"));
        fill(register, newMail("offline"), "secret1", true);
        // Going offline before the click makes the service's request fail.
        AppHost.setOnline(false);
        register.findViewById(R.id.registerButton).performClick();
        runRegisterService(register);
        waitForToast(register.getString(R.string.connection_problem));
        // The state returns to INITIAL, so the same form can be sent again.
        assertEquals(RegisterState.INITIAL, RegisterDataHolder.INSTANCE.getState());
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
    }
}
