package com.dalsaria.abaker.login;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.main.MainActivitySession;
import com.dalsaria.abaker.multishelf.MultiShelfTypes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import pl.telleria.multikiosk.R;

/**
 * Account tests start logged out (the session singletons outlive a test in this process, a device
 * would start a new one) and share a few steps: the drawer header, views by text, toasts.
 */
public abstract class AccountTestBase extends AppTestBase {

    private static final String SERVER = "http://127.0.0.1:" + AppHost.SERVER_PORT + "/";

    /** Taps the drawer header: LoginActivity when logged out, the account screen when logged in. */
    protected Activity tapDrawerHeader(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.main_navigation_view);
        return open(main, nav.getHeaderView(0));
    }

    /** Taps a view and returns the activity it starts; the first one pauses behind it, as on a device. */
    protected Activity open(Activity from, View tap) {
        Activity next = clickAndFollow(from, tap);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
        return next;
    }

    protected static String headerMail(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.main_navigation_view);
        TextView mail = nav.getHeaderView(0).findViewById(R.id.tv_email);
        return mail.getVisibility() == View.VISIBLE ? mail.getText().toString() : null;
    }

    /** The user comes back to a screen: it resumes (the main screen refreshes and re-checks login). */
    protected static void returnTo(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        AppHost.idle(100);
    }

    protected static MultiShelfTypes shelfType(MainActivity main) {
        MainActivitySession session = ViewModelProviders.of((FragmentActivity) main).get(MainActivitySession.class);
        return session.getMainMultiShelf() == null ? null : session.getMainMultiShelf().getMultiShelfTypes();
    }

    /** The view showing this text (buttons of these screens have no ids). */
    protected static View viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }

    protected static View viewWithText(View root, String text) {
        View found = find(root, text);
        if (found == null) throw new AssertionError("no view with text " + text);
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String newMail(String prefix) {
        return prefix + "-" + System.nanoTime() + "@example.com";
    }

    /** Test set-up straight on the server: a new account, as if registered elsewhere. */
    protected static LoginData registerOnServer(String mail, String password) throws IOException {
        String body = post("api/user", "{\"mail\":\"" + mail + "\",\"password\":\"" + password + "\",\"rpassword\":\""
                + password + "\",\"tos\":true,\"agreements\":true}").body().string();
        return new Gson().fromJson(body, LoginData.class);
    }

    /** The server's answer to a login with these credentials (200 or 401). */
    protected static int loginStatusOnServer(String mail, String password) throws IOException {
        return post("api/user/login", "{\"mail\":\"" + mail + "\",\"password\":\"" + password + "\"}").code();
    }

    private static Response post(String path, String json) throws IOException {
        return call(new Request.Builder().url(SERVER + path).post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    /** The account record the server holds for a bearer token. */
    protected static JsonObject userOnServer(String accessToken) throws IOException {
        Response response = call(new Request.Builder().url(SERVER + "api/multinewsstand/1/user")
                .header("Authorization", "Bearer " + accessToken));
        return new JsonParser().parse(response.body().string()).getAsJsonObject();
    }

    private static Response call(Request.Builder request) throws IOException {
        return new OkHttpClient().newCall(request.build()).execute();
    }

    protected static void waitForToast(String text) {
        AppHost.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
