package com.dalsaria.abaker.gind;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.main.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;

/** Job 25: promo codes of a logged-in user (a new account, so no code is used yet). */
public class PromoCodeJobTest extends AppTestBase {

    @After
    public void logOutOfProcess() {
        TokenRefresherHolder.INSTANCE.stop();
        LoginDataHolder.INSTANCE.resetLoginData();
    }

    @Test
    public void job25_validCodeIsAcceptedAndListedAndRefusedCodesShowTheServersMessage() throws Exception {
        LoginDataHolder.INSTANCE.saveLoginData(registerNewAccount(), true);
        MainActivity main = startApp();
        NavigationView drawer = main.findViewById(R.id.main_navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_promotion, 0);
        PromotionActivity promotion = (PromotionActivity) AppHost.follow(main);
        RecyclerView used = promotion.findViewById(R.id.rv_used_codes);
        AppHost.waitUntil("the used codes", () -> used.getAdapter() != null);
        assertEquals(0, used.getAdapter().getItemCount());

        send(promotion, "PROMO2024", R.string.code_used);
        AppHost.waitUntil("the new used code", () -> used.getAdapter().getItemCount() == 1 && used.getChildCount() == 1);
        assertEquals("PROMO2024", ((TextView) used.getChildAt(0).findViewById(R.id.tv_code)).getText().toString());
        assertEquals("Daily Courier - one month", ((TextView) used.getChildAt(0).findViewById(R.id.tv_product)).getText().toString());

        send(promotion, "PROMO2024", R.string.error_promo_code_used);
        send(promotion, "OLD2020", R.string.error_promo_code_not_valid);
        send(promotion, "NO-SUCH-CODE", R.string.error_promo_code_not_valid);
        assertEquals(1, used.getAdapter().getItemCount());
    }

    private static void send(PromotionActivity promotion, String code, int message) {
        ShadowToast.reset();
        ((EditText) promotion.findViewById(R.id.et_code)).setText(code);
        promotion.findViewById(R.id.btn_apply_code).performClick();
        String expected = promotion.getString(message);
        AppHost.waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user who registered earlier: the account is made through the server's register call. */
    private static LoginData registerNewAccount() throws Exception {
        String mail = "promo-" + UUID.randomUUID() + "@example.com";
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/api/user").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"mail\":\"" + mail + "\",\"password\":\"secret1\",\"rpassword\":\"secret1\","
                    + "\"tos\":true,\"agreements\":true}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, LoginData.class);
        }
    }
}
