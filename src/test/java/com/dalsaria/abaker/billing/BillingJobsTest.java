/*
 * Starts the app and opens the first cover of the first shelf to reach the issue list. Buying and
 * subscribing are then driven through PlayStoreStandIn and the server's purchase confirmations.
 * Buy intents are read back from the activity's last intent-sender request. Store answers are
 * injected with callOnActivityResult: canceled, empty, partial, or built by PaidStore. Lock state
 * is judged from each MagazineThumb's buy, download, read and subscribe buttons and its price
 * label.
 */
package com.dalsaria.abaker.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginActivity;
import com.dalsaria.abaker.main.MainActivity;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import host.AppHost;
import host.billing.PlayStoreStandIn;
import pl.telleria.multikiosk.R;
import server.NewsstandServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 20 (buy an issue) and 21 (subscribe) in the Daily Courier's issue shelf. */
public class BillingJobsTest extends AppTestBase {

    /**
     * PAID needs a purchase. NEWEST downloads without one and is the only issue an active
     * subscription unlocks.
     */
    private static final String PAID = "courier_2024_05_02";
    private static final String NEWEST = "courier_2024_05_06";
    /**
     * PAID_SKU is the product PAID's buy button asks the store for, and MONTHLY is the first
     * subscription option offered.
     */
    private static final String PAID_SKU = "multikiosk.issue.paid1";
    private static final String MONTHLY = "multikiosk.subscription.monthly";

    /** A store whose user owns the given items; it also answers buy intents as paid. Test code only. */
    static class PaidStore extends PlayStoreStandIn {
        /**
         * getPurchases lists the owned items only for this purchase type ("inapp" or "subs").
         * Queries for the other type get empty lists.
         */
        private final String ownedType;
        private final List<String> owned;

        PaidStore(Context context, String ownedType, String... owned) {
            super(context);
            this.ownedType = ownedType;
            this.owned = Arrays.asList(owned);
        }

        /**
         * Builds the store's JSON purchase record with purchaseState 0. The token is "token-"
         * followed by the sku, so for PAID_SKU the server body must carry "token-" plus PAID_SKU.
         */
        static String purchase(String sku) {
            return "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\"}";
        }

        /** Completes the activity's last buy intent as paid, with the store's purchase data. */
        static void answerPaid(Activity activity) {
            // Reads the last buy request, so the answer carries the same request code and sku the
            // app asked for.
            ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(activity).getLastIntentSenderRequest();
            String sku = buyIntent(request).getStringExtra("sku");
            // Delivered through onActivityResult with RESULT_OK, the path where the app handles
            // purchase results.
            Shadows.shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("INAPP_PURCHASE_DATA", purchase(sku)));
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            if (type.equals(ownedType)) {
                for (String sku : owned) {
                    items.add(sku);
                    data.add(purchase(sku));
                }
            }
            // All three lists are always present and the signature list is always empty. A caller
            // therefore sees zero or more owned items, each with its purchase data.
            Bundle result = response(BILLING_RESPONSE_RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }
    }

    @Test
    public void job20_buyShowsStorePriceAndUnpaidLeavesIssueLocked() {
        // The server is shared across tests, so counts are compared with this starting value
        // rather than with zero.
        int confirmations = AppHost.server().purchaseConfirmations().size();
        GindActivity gind = openCourier(startApp());
        MagazineThumb paid = thumb(PAID);
        MagazineThumb free = thumb(NEWEST);
        TextView price = paid.findViewById(R.id.txtSize);
        // The price label is filled asynchronously from the store's answer, so the test waits for
        // non-empty text before checking it.
        AppHost.waitUntil("the store's price", () -> price.getText().length() > 0);
        assertTrue(paid.isBuyButtonVisible());
        assertFalse(paid.isDownloadButtonVisible());
        assertEquals("4,99 zł", price.getText().toString());
        assertFalse(free.isBuyButtonVisible());

        paid.getBuyButton().performClick();
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(gind).getLastIntentSenderRequest();
        // This request code tells GindActivity's onActivityResult that the result belongs to an
        // issue purchase, not to a subscription.
        assertEquals(GindActivity.PURCHASING_ACTIVITY_FINISH, request.requestCode);
        assertEquals(PAID_SKU, buyIntent(request).getStringExtra("sku"));

        // A canceled answer must log the failure, keep the issue locked and send nothing to the
        // server.
        PlayStoreStandIn.answerCanceled(gind);
        // Gives the app's result handling time to run before the checks.
        AppHost.idle(200);
        assertTrue(logged("Magazine purchasing process failed"));
        assertTrue(paid.isBuyButtonVisible());
        assertFalse(paid.isDownloadButtonVisible());
        assertEquals(confirmations, AppHost.server().purchaseConfirmations().size());

        // A download of the free issue afterwards must still reach the read button.
        free.getDownloadButton().performClick();
        AppHost.waitUntil("the free issue downloaded", free::isReadButtonVisible);
    }

    @Test
    public void job21_subscribeShowsStoreOptionsAndUnpaidLeavesSubscriptionInactive() {
        GindActivity gind = openCourier(startApp());
        thumb("courier_2024_05_05").findViewById(R.id.btnSubscribe).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> options = new ArrayList<>();
        // options refills the list on each poll, so the wait ends once the dialog has added its
        // buttons. They appear monthly first, then yearly.
        AppHost.waitUntil("the subscription options", () -> !(options(dialog, options)).isEmpty());
        assertEquals("Monthly subscription - 19,99 zł", options.get(0).getText().toString());
        assertEquals("Yearly subscription - 199,99 zł", options.get(1).getText().toString());

        options.get(0).performClick();
        // Choosing an option closes the dialog before the buy intent is sent.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(gind).getLastIntentSenderRequest();
        assertEquals(GindActivity.SUBSCRIPTION_ACTIVITY_FINISH, request.requestCode);
        assertEquals(MONTHLY, buyIntent(request).getStringExtra("sku"));

        PlayStoreStandIn.answerCanceled(gind);
        AppHost.idle(200);
        // A canceled subscription answer leaves no active subscription, so NEWEST is not unlocked
        // by subscription and PAID keeps its buy button.
        assertFalse(SubscriptionStatus.isSubscriptionActive());
        assertFalse(thumb(NEWEST).unlockDueToSubscription());
        assertTrue(thumb(PAID).isBuyButtonVisible());
    }

    /** Paid store answers go to /api/AndroidPurchaseConfirm; the server refuses, the app's code unlocks locally. */
    @Test
    public void paidAnswersAreConfirmedToTheServerAndEmptyAnswersUnlockNothing() {
        // The store owns no in-app items, so nothing is unlocked before the answers below.
        PlayStoreStandIn.register(RuntimeEnvironment.getApplication(), new PaidStore(RuntimeEnvironment.getApplication(), "inapp"));
        GindActivity gind = openCourier(startApp());
        MagazineThumb paid = thumb(PAID);
        int confirmations = AppHost.server().purchaseConfirmations().size();

        // An answer with no purchase data shows the unable_to_buy toast.
        Shadows.shadowOf(gind).callOnActivityResult(GindActivity.PURCHASING_ACTIVITY_FINISH, Activity.RESULT_OK, new Intent());
        assertEquals(gind.getString(R.string.unable_to_buy), ShadowToast.getTextOfLatestToast());
        // Purchase data with only a product id, no token or order, leaves the issue locked and
        // sends nothing to the server.
        Shadows.shadowOf(gind).callOnActivityResult(GindActivity.PURCHASING_ACTIVITY_FINISH, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PAID_SKU + "\"}"));
        AppHost.idle(200);
        assertTrue(paid.isBuyButtonVisible());
        assertEquals(confirmations, AppHost.server().purchaseConfirmations().size());

        paid.getBuyButton().performClick();
        PaidStore.answerPaid(gind);
        // Only the full PaidStore answer reaches the server. The body's IdProduct and ConfirmToken
        // come from that record.
        AppHost.waitUntil("the purchase confirmation", () -> AppHost.server().purchaseConfirmations().size() > confirmations);
        String body = AppHost.server().purchaseConfirmations().get(confirmations);
        assertTrue(body, body.contains("\"IdProduct\":\"" + PAID_SKU + "\"") && body.contains("\"ConfirmToken\":\"token-" + PAID_SKU + "\""));
        assertTrue(body, body.contains("\"IsSubscription\":false"));
        AppHost.waitUntil("the refusal", () -> gind.getString(R.string.purchase_not_accepted).equals(ShadowToast.getTextOfLatestToast()));
        // These checks come after the refusal toast, so they see the state after the server's
        // answer.
        assertTrue(paid.isDownloadButtonVisible());
        assertFalse(paid.isBuyButtonVisible());

        // The same flow under the subscription request code. Its body is the next confirmation
        // after the issue's and is marked IsSubscription true.
        Shadows.shadowOf(gind).callOnActivityResult(GindActivity.SUBSCRIPTION_ACTIVITY_FINISH, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", PaidStore.purchase(MONTHLY)));
        AppHost.waitUntil("the subscription refusal", () -> gind.getString(R.string.subscription_not_accepted).equals(ShadowToast.getTextOfLatestToast()));
        body = AppHost.server().purchaseConfirmations().get(confirmations + 1);
        assertTrue(body, body.contains("\"IdProduct\":\"" + MONTHLY + "\"") && body.contains("\"IsSubscription\":true"));
        // The subscription counts as active despite the refusal.
        assertTrue(SubscriptionStatus.isSubscriptionActive());
    }

    @Test
    public void itemTheStoreReportsOwnedIsUnlockedWithoutBuying() {
        // At startup the store reports PAID_SKU as an owned in-app item.
        PlayStoreStandIn.register(RuntimeEnvironment.getApplication(), new PaidStore(RuntimeEnvironment.getApplication(), "inapp", PAID_SKU));
        openCourier(startApp());
        MagazineThumb paid = thumb(PAID);
        AppHost.waitUntil("the owned issue unlocked", paid::isDownloadButtonVisible);
        assertFalse(paid.isBuyButtonVisible());
        // An owned issue also hides its price label. INVISIBLE keeps the label's space.
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.txtSize).getVisibility());
    }

    @Test
    public void activeSubscriptionUnlocksOnlyTheNewestIssue() {
        // The owned item is a subscription, so the unlock reaches NEWEST only.
        PlayStoreStandIn.register(RuntimeEnvironment.getApplication(), new PaidStore(RuntimeEnvironment.getApplication(), "subs", MONTHLY));
        openCourier(startApp());
        AppHost.waitUntil("the active subscription", SubscriptionStatus::isSubscriptionActive);
        assertTrue(thumb(NEWEST).unlockDueToSubscription());
        // An active subscription removes NEWEST's subscribe button entirely (GONE), while PAID
        // still needs a purchase.
        assertEquals(View.GONE, thumb(NEWEST).findViewById(R.id.btnSubscribe).getVisibility());
        assertFalse(thumb(PAID).unlockDueToSubscription());
        assertTrue(thumb(PAID).isBuyButtonVisible());
    }

    @Test
    public void purchasedEditionsOfTheLoggedInUserUnlockWhatTheyName() throws Exception {
        // The purchase is recorded on the server before the app starts, so the shelf can read it
        // after the login.
        AppHost.server().grantPurchase("demo@example.com", PAID);
        try {
            MainActivity main = startApp();
            logIn(main);
            openCourier(main);
            MagazineThumb paid = thumb(PAID);
            AppHost.waitUntil("the purchased issue unlocked", paid::isDownloadButtonVisible);
            assertFalse(paid.isBuyButtonVisible());
        } finally {
            // Runs even when an assertion fails, so the granted purchase does not carry into later
            // tests.
            revokePurchases("demo@example.com");
        }
    }

    /** The server keeps purchases for its process; later tests must find the demo account's list empty again. */
    private static void revokePurchases(String mail) throws Exception {
        // accountByMail and the purchases field are reached by reflection. Clearing the set in
        // place empties the account's list. If either member is renamed, the reflective lookup
        // throws and the calling test fails.
        Method byMail = NewsstandServer.class.getDeclaredMethod("accountByMail", String.class);
        byMail.setAccessible(true);
        Object account = byMail.invoke(AppHost.server(), mail);
        Field purchases = account.getClass().getDeclaredField("purchases");
        purchases.setAccessible(true);
        ((Set<?>) purchases.get(account)).clear();
    }

    private GindActivity openCourier(MainActivity main) {
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        RecyclerView carousel = shelves.getChildAt(0).findViewById(R.id.carouselRecyclerView);
        // Covers load asynchronously, so the carousel is empty at first.
        AppHost.waitUntil("the covers", () -> carousel.getChildCount() > 0);
        GindActivity gind = (GindActivity) clickAndFollow(main, carousel.getChildAt(0).findViewById(R.id.card_view));
        // GindActivity fills its thumb list asynchronously. Waiting for PAID ensures that thumb
        // finds the issues each test uses.
        AppHost.waitUntil("the paid issue", () -> thumb(PAID) != null);
        return gind;
    }

    private void logIn(MainActivity main) {
        NavigationView navigation = main.findViewById(R.id.main_navigation_view);
        LoginActivity login = (LoginActivity) clickAndFollow(main, navigation.getHeaderView(0));
        EditText password = login.findViewById(R.id.et_password);
        ((EditText) login.findViewById(R.id.et_login)).setText("demo@example.com");
        password.setText("demo123");
        ViewGroup form = (ViewGroup) password.getParent();
        // The submit button is taken to be the view right after the password field in the same
        // parent. A layout change that moves it breaks this step.
        form.getChildAt(form.indexOfChild(password) + 1).performClick();
        // A successful login finishes the login activity, so isFinishing marks completion.
        AppHost.waitUntil("the login", login::isFinishing);
    }

    private static MagazineThumb thumb(String name) {
        // Iterates a copy of the static list, which the app may change while the test reads it.
        // Returns null when no issue has that name, and openCourier's wait depends on that.
        for (MagazineThumb thumb : new ArrayList<>(GindActivity.magazinesThumbList)) {
            if (thumb.getMagazine().getName().equals(name)) {
                return thumb;
            }
        }
        return null;
    }

    private static List<Button> options(Dialog dialog, List<Button> into) {
        into.clear();
        // The option buttons are siblings of noSubscriptionsText, so they are collected from its
        // parent in layout order.
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.noSubscriptionsText).getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                into.add((Button) content.getChildAt(i));
            }
        }
        return into;
    }

    static Intent buyIntent(ShadowActivity.IntentSenderRequest request) {
        // The buy intent is the saved intent of the pending intent behind the RoboIntentSender.
        // Its "sku" extra names the product being bought.
        return Shadows.shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Some log items have no message. A match is by substring anywhere in the message.
            if (item.msg != null && item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
