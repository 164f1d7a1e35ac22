/*
 * Robolectric tests of the login flows against the test server that AppHost runs: e-mail login and
 * logout, the password reminder, Facebook and Google sign-in, stored sessions and the token
 * refresher. Each test drives real activities through their views and shadows, then checks the
 * shared state in LoginDataHolder.INSTANCE, ApplicationPreferences and the server's own records.
 * typeLogin and assertLoggedInAs fill the form and check what a successful login leaves behind.
 * The refresher tests use field to reach its private schedule and task so the task can run at
 * once. The logout race test holds the server's monitor so answers arrive only after the session
 * is gone.
 */
package com.dalsaria.abaker.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.multishelf.MultiShelfTypes;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.dalsaria.abaker.settings.UserSettingsActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobsTest extends AccountTestBase {

    /**
     * Only fills the two fields by id and presses nothing, so each caller clicks the logIn view
     * itself and can reuse the same form after a failed attempt.
     */
    private static void typeLogin(LoginActivity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.et_login)).setText(mail);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
    }

    /**
     * A successful login ends by finishing the activity, so the wait comes first and the toast and
     * session checks follow it. The mail is matched by prefix so social logins can pass a fixed
     * start such as "facebook-user-" without knowing the rest. The refresh token must also have
     * reached preferences, not only the in-memory session.
     */
    private static void assertLoggedInAs(LoginActivity login, String mail) {
        AppHost.waitUntil("the login to finish", login::isFinishing);
        assertEquals(login.getString(R.string.logSuccess), ShadowToast.getTextOfLatestToast());
        LoginData data = LoginDataHolder.INSTANCE.getLoginData();
        // The held mail doubles as the failure message, so a mismatch shows the actual value.
        assertTrue(data.getMail(), data.getMail().startsWith(mail));
        assertNotNull(data.getAccessToken());
        assertEquals(data.getRefreshToken(), ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN));
    }

    /**
     * A wrong password must leave the user logged out and show the credentials error. The right
     * one then logs in on the same screen. Back on main, the shelf switches to LOGIN and the
     * drawer header shows the mail. Logging out from the account screen switches back to ANONYMOUS
     * with no mail in the header.
     */
    @Test
    public void job14_emailLoginKeepsTheSessionUntilLogout() {
        MainActivity main = startApp();
        LoginActivity login = (LoginActivity) tapDrawerHeader(main);

        typeLogin(login, "demo@example.com", "wrong-password");
        viewWithText(login, login.getString(R.string.logIn)).performClick();
        waitForToast(login.getString(R.string.e_wrong_credentials));
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());

        typeLogin(login, "demo@example.com", "demo123");
        viewWithText(login, login.getString(R.string.logIn)).performClick();
        assertLoggedInAs(login, "demo@example.com");

        // The shelf type changes only after main resumes and reloads, so it is polled rather than
        // read once.
        returnTo(main);
        AppHost.waitUntil("the logged-in shelf", () -> shelfType(main) == MultiShelfTypes.LOGIN);
        assertEquals("demo@example.com", headerMail(main));

        UserSettingsActivity account = (UserSettingsActivity) tapDrawerHeader(main);
        viewWithText(account, "Log out").performClick();
        // Logout finishes the account screen synchronously, so this is checked without waiting.
        assertTrue(account.isFinishing());
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
        returnTo(main);
        AppHost.waitUntil("the anonymous shelf", () -> shelfType(main) == MultiShelfTypes.ANONYMOUS);
        assertNull(headerMail(main));
    }

    /** The server holds its answers while the user logs out; the refreshes answered later keep the user out. */
    @Test
    public void refreshesAnsweredAfterALogoutDoNotLogTheUserBackIn() throws Exception {
        MainActivity main = startApp();
        LoginActivity login = (LoginActivity) tapDrawerHeader(main);
        typeLogin(login, "demo@example.com", "demo123");
        viewWithText(login, login.getString(R.string.logIn)).performClick();
        AppHost.waitUntil("the login to finish", login::isFinishing);
        returnTo(main);
        AppHost.waitUntil("the logged-in shelf", () -> shelfType(main) == MultiShelfTypes.LOGIN);
        NavigationView navigation = main.findViewById(R.id.main_navigation_view);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        // While this block holds the server's monitor, the requests set off by the logout get no
        // answer. They are answered only after the block ends.
        synchronized (AppHost.server()) {
            viewWithText(clickAndFollow(main, navigation.getHeaderView(0)), "Log out").performClick();
            returnTo(main);
        }
        // The idle lets the held answers arrive; even after them the user must still be logged
        // out.
        AppHost.idle(500);
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());

        // Second half: a real session for a freshly registered account is saved with remember-me,
        // then the refresher's private task runs on a thread of its own so this thread can log out
        // while it waits.
        LoginDataHolder.INSTANCE.saveLoginData(registerOnServer(newMail("late"), "secret1"), true);
        TokenRefresherHolder.INSTANCE.init(RuntimeEnvironment.getApplication());
        Thread refresh = new Thread((Runnable) field(field(TokenRefresherHolder.INSTANCE, "tokenRefresher"), "tokenRefresherTask"));
        synchronized (AppHost.server()) {
            refresh.start();
            // The sleep gives the refresh time to send its request, which the server cannot answer
            // while the lock is held. The session is reset in the meantime, so the refresh's
            // answer arrives after logout and must not restore it.
            Thread.sleep(300);
            LoginDataHolder.INSTANCE.resetLoginData();
        }
        // join makes the final check wait until the late answer has been handled.
        refresh.join();
        assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
    }

    @Test
    public void job16_passwordReminderResetsThePasswordAndSaysSo() throws IOException {
        // Only the mail is typed, with an empty password; after the success toast, the password
        // the server last reset for that mail must log in with status 200.
        String mail = newMail("remind");
        registerOnServer(mail, "secret1");
        LoginActivity login = (LoginActivity) tapDrawerHeader(startApp());

        typeLogin(login, mail, "");
        viewWithText(login, "Forgot your password?").performClick();
        waitForToast(login.getString(R.string.reseting_pasword_ok));
        assertEquals(200, loginStatusOnServer(mail, AppHost.server().lastResetPassword(mail)));
    }

    /**
     * The SDK's own FacebookActivity runs (Facebook app and Custom Tabs absent, so its WebView
     * login); the test plays facebook.com by redirecting its WebView to the success URL with a
     * token, and hands the activity's result back to LoginActivity as the system would.
     */
    @Test
    public void job17_facebookLoginSendsTheSdksTokenToTheServer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LoginActivity login = (LoginActivity) tapDrawerHeader(startApp());
        viewWithText(login, "Log in with Facebook").performClick();

        // The login click starts the SDK's activity for a result; that recorded intent is used to
        // build the real FacebookActivity.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // The calling activity is set before setup so FacebookActivity sees LoginActivity as its
        // caller, as it would after startActivityForResult.
        shadowOf(controller.get()).setCallingActivity(login.getComponentName());
        FacebookActivity facebook = controller.setup().get();
        AppHost.idle(100);
        // After the idle the SDK shows its login page in a dialog; the WebView is found by walking
        // that dialog's views.
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A base64url payload, without padding or line breaks, of a small JSON holding user_id
        // 4242; it follows "sig." as the signed_request part of the success URL.
        String user = Base64.encodeToString("{\"user_id\":\"4242\"}".getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // The URL fragment carries the access token, an expiry of 3600 seconds and the signed
        // request; handing it to the page's client makes the SDK finish with a result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=fb-token-4242&expires_in=3600&signed_request=sig." + user);
        AppHost.idle(100);
        assertTrue(facebook.isFinishing());

        // Once the SDK's result reaches LoginActivity, its current access token holds the token
        // from the URL and the app's own session must exist with a mail starting "facebook-user-".
        shadowOf(login).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertEquals("fb-token-4242", AccessToken.getCurrentAccessToken().getToken());
        assertLoggedInAs(login, "facebook-user-");
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if there is none.
     * The instanceof test sits in the loop condition, so a leaf view that is not a ViewGroup ends
     * the loop at once.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The sign-in hub and Google's account service are not here: the test returns their result,
     * the "googleSignInAccount" extra the SDK reads, holding an account with an id token in the
     * parcel form the service sends.
     */
    @Test
    public void job18_googleLoginSendsTheAccountsIdTokenToTheServer() {
        LoginActivity login = (LoginActivity) tapDrawerHeader(startApp());
        viewWithText(login, "Log in with Google").performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(64207, started.requestCode);

        // The account from googleAccount goes back under the extra key the SDK reads, with
        // RESULT_OK.
        Intent result = new Intent().putExtra("googleSignInAccount", googleAccount("google-id-token-7"));
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertLoggedInAs(login, "google-user-");
    }

    /** A failed sign-in releases Google's client, so a second try from the same screen works. */
    @Test
    public void googleLoginCanBeTriedAgainAfterASignInFails() {
        LoginActivity login = (LoginActivity) tapDrawerHeader(startApp());
        viewWithText(login, "Log in with Google").performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED)));
        assertEquals("Google SignIn failed", ShadowToast.getTextOfLatestToast());

        viewWithText(login, "Log in with Google").performClick();
        // If the second click started nothing, started would be null and the receiveResult below
        // would throw.
        started = shadowOf(login).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("googleSignInAccount", googleAccount("google-id-token-8"));
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertLoggedInAs(login, "google-user-");
    }

    /**
     * Builds the account the way the service would send it: fields are written by numeric id
     * inside one object header, and the parcel is then read back through the SDK's own CREATOR.
     * The id token goes under id 3, which the final assertion confirms through getIdToken.
     */
    private static GoogleSignInAccount googleAccount(String idToken) {
        Parcel parcel = Parcel.obtain();
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeString(parcel, 2, "107", false);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 4, "reader@example.com", false);
        // Seconds since the epoch plus one hour; for example, a clock at 1,000,000,000,000 ms
        // gives 1,000,003,600, so the account has not expired during the test.
        SafeParcelWriter.writeLong(parcel, 8, System.currentTimeMillis() / 1000 + 3600);
        SafeParcelWriter.writeString(parcel, 9, "reader-107", false);
        SafeParcelWriter.writeTypedList(parcel, 10, Collections.emptyList(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // createFromParcel reads from the current position, which after writing sits at the end,
        // so it is rewound to 0 first.
        parcel.setDataPosition(0);
        GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(idToken, account.getIdToken());
        return account;
    }

    @Test
    public void loggedInMeansARefreshTokenAndRememberMeKeepsItInPreferences() {
        // The holder starts empty: there is no mail, and an empty restored session does not count
        // as logged in.
        assertNull(LoginDataHolder.INSTANCE.getLoginData().getMail());
        assertFalse("an empty restored session", LoginDataHolder.INSTANCE.isUserLoggedIn());

        LoginData session = new LoginData();
        session.setMail("a@example.com");
        session.setRefreshToken("r1");
        // A refresh token alone, with no access token, is enough to count as logged in. Saving
        // with false leaves remember-me off, and saving again with true writes the mail to
        // preferences.
        LoginDataHolder.INSTANCE.saveLoginData(session, false);
        assertTrue(LoginDataHolder.INSTANCE.isUserLoggedIn());
        assertFalse(LoginDataHolder.INSTANCE.rememberMeOn());
        LoginDataHolder.INSTANCE.saveLoginData(session, true);
        assertEquals("a@example.com", ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_LOGIN));

        // After a reset remember-me is off again.
        LoginDataHolder.INSTANCE.resetLoginData();
        assertFalse(LoginDataHolder.INSTANCE.rememberMeOn());
        // Only the refresh token is put back in preferences, and loadLoginData must restore a
        // logged-in state from it alone.
        ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, "r2");
        LoginDataHolder.INSTANCE.loadLoginData();
        assertTrue("restored from preferences", LoginDataHolder.INSTANCE.isUserLoggedIn());
    }

    @Test
    public void tokenRefresherRunsEveryThreeMinutesAndRenewsTheAccessToken() throws Exception {
        // init schedules the refresher; the remaining delay of its first run shrinks as time
        // passes. A value in (170, 180] seconds, for example 179, shows a three-minute period with
        // ten seconds of slack.
        LoginData login = registerOnServer(newMail("refresh"), "secret1");
        LoginDataHolder.INSTANCE.saveLoginData(login, true);
        TokenRefresherHolder.INSTANCE.init(RuntimeEnvironment.getApplication());

        Object refresher = field(TokenRefresherHolder.INSTANCE, "tokenRefresher");
        long delay = ((ScheduledFuture<?>) field(refresher, "future")).getDelay(TimeUnit.SECONDS);
        assertTrue("first run in " + delay + " s", delay > 170 && delay <= 180);
        ((Runnable) field(refresher, "tokenRefresherTask")).run();

        LoginData renewed = LoginDataHolder.INSTANCE.getLoginData();
        assertNotEquals(login.getAccessToken(), renewed.getAccessToken());
        assertEquals(login.getRefreshToken(), renewed.getRefreshToken());
        assertEquals(login.getRefreshToken(), ApplicationPreferences.INSTANCE.getString(PreferenceKey.USER_REFRESH_TOKEN));
        assertEquals(login.getMail(), userOnServer(renewed.getAccessToken()).get("mail").getAsString());
    }

    @Test
    public void tokenRefresherKeepsTheSessionWhenTheServerRefusesTheRefresh() throws Exception {
        LoginData login = registerOnServer(newMail("refused"), "secret1");
        // The server does not know this refresh token and refuses it. After the task runs, the
        // access token must be the one saved before, so a refused refresh leaves the session as it
        // was.
        login.setRefreshToken("unknown-refresh-token");
        LoginDataHolder.INSTANCE.saveLoginData(login, true);
        TokenRefresherHolder.INSTANCE.init(RuntimeEnvironment.getApplication());

        ((Runnable) field(field(TokenRefresherHolder.INSTANCE, "tokenRefresher"), "tokenRefresherTask")).run();
        assertEquals(login.getAccessToken(), LoginDataHolder.INSTANCE.getLoginData().getAccessToken());
    }

    /** The refresher's schedule and task are private; the host cannot wait three minutes. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at fields declared on the runtime class itself, not
        // inherited ones, and throws NoSuchFieldException when the name is absent. setAccessible
        // is needed because both fields read here are private.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
