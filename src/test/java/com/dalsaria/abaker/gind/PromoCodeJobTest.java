/*
 * Checks the promotion screen end to end for a newly registered user. The account is created
 * through the app's own register API and saved as the logged-in user, and the screen is then
 * opened from the main drawer. send types a code, taps Apply and waits for a toast with the
 * expected string, so each step's outcome is read from the latest toast. The used-codes list must
 * grow only for the first valid code, and the offline step turns the network back on in a finally
 * block so later tests are not left offline.
 */
package com.dalsaria.abaker.gind;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.register.model.RegisterData;
import com.dalsaria.abaker.utils.ApiHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 25: promo codes of a logged-in user (a new account, so no code is used yet). */
public class PromoCodeJobTest extends AppTestBase {

    @Test
    public void job25_validCodeIsAcceptedAndListedAndRefusedCodesShowTheServersMessage() throws Exception {
        // The login is saved before startApp, so the main screen starts as logged in and the
        // drawer offers the promotion item.
        LoginDataHolder.INSTANCE.saveLoginData(registerNewAccount(), true);
        MainActivity main = startApp();
        NavigationView drawer = main.findViewById(R.id.main_navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_promotion, 0);
        PromotionActivity promotion = (PromotionActivity) AppHost.follow(main);
        RecyclerView used = promotion.findViewById(R.id.rv_used_codes);
        // The adapter is attached asynchronously; a new account starts with no used codes.
        AppHost.waitUntil("the used codes", () -> used.getAdapter() != null);
        assertEquals(0, used.getAdapter().getItemCount());

        send(promotion, "PROMO2024", R.string.code_used);
        // Waits for both the adapter count and a laid-out row, because the row's views are read
        // right after.
        AppHost.waitUntil("the new used code", () -> used.getAdapter().getItemCount() == 1 && used.getChildCount() == 1);
        assertEquals("PROMO2024", ((TextView) used.getChildAt(0).findViewById(R.id.tv_code)).getText().toString());
        assertEquals("Daily Courier - one month", ((TextView) used.getChildAt(0).findViewById(R.id.tv_product)).getText().toString());

        // Sending the accepted code again and sending an expired one each show their own error
        // toast and add no row.
        send(promotion, "PROMO2024", R.string.error_promo_code_used);
        send(promotion, "OLD2020", R.string.error_promo_code_not_valid);
        assertEquals(1, used.getAdapter().getItemCount());

        AppHost.setOnline(false);
        try {
            send(promotion, "PROMO2024", R.string.no_internet_app_in_offline);
        } finally {
            AppHost.setOnline(true);
        }
        // The Apply button is still shown after the offline failure.
        assertTrue(promotion.findViewById(R.id.btn_apply_code).isShown());
    }

    private static void send(PromotionActivity promotion, String code, int message) {
        // Clears earlier toasts so the wait can only match a toast from this send.
        ShadowToast.reset();
        ((EditText) promotion.findViewById(R.id.et_code)).setText(code);
        promotion.findViewById(R.id.btn_apply_code).performClick();
        String expected = promotion.getString(message);
        AppHost.waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A user who registered earlier, through the app's own register call. */
    private static LoginData registerNewAccount() throws Exception {
        RegisterData data = new RegisterData();
        // A random UUID makes the mail unique, so each run registers a new account; the two
        // passwords match and both consent flags are set.
        data.setMail("promo-" + UUID.randomUUID() + "@example.com");
        data.setPassword("secret1");
        data.setRpassword("secret1");
        data.setTos(true);
        data.setAgreements(true);
        // The call runs synchronously with execute, and its body is parsed straight into LoginData
        // for saveLoginData.
        String body = ApiHelper.getLoginApi(RuntimeEnvironment.getApplication()).register(data).execute().body().string();
        return new Gson().fromJson(body, LoginData.class);
    }
}
