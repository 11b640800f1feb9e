/*
 * Runs the VIP and Rockstar purchase screens against two billing stores. The unpaid tests use the
 * runtime's default store: they wait for the purchase_error dialog, settle, and check that neither
 * the session nor the server record changed. The paid test installs PaidStore through
 * PlayStore.set before Home is built. It then waits for the server to show 20 more shots and
 * is_vip "1". Screens are opened with MenuTest.open, and fields are read with MenuTest.str.
 */
package com.app.cingle.activity.menu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.android.vending.billing.PlayStore;
import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static com.app.cingle.TestSupport.serverUser;
import static com.app.cingle.activity.menu.MenuTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job M5: the VIP and Rockstar offers buy through IabHelper; the store here answers unpaid. */
@RunWith(AppTestRunner.class)
public class PurchaseTest {

    /** Waits for the dialog that tells the purchase did not go through. */
    private static void waitForPurchaseError(android.app.Activity screen) {
        // The match uses startsWith because the shown message may carry more text after the error
        // string.
        String error = screen.getString(R.string.purchase_error);
        TestSupport.waitUntil("the purchase error", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing rules out a dialog that getLatestAlertDialog still returns after it was
            // dismissed.
            return d != null && d.isShowing()
                    && String.valueOf(Shadows.shadowOf(d).getMessage()).startsWith(error);
        });
    }

    @Test
    public void vipOfferFromHomeFailsUnpaidAndGrantsNothing() {
        Home home = TestSupport.home("M");
        // The drawer helper is not used here, so Home's earlier starts are dropped by hand before
        // the VIP button click.
        TestSupport.dropStarted(home);
        home.findViewById(R.id.miniVipImageButton).performClick();
        VipActivity vip = TestSupport.follow(home, VipActivity.class);
        // The status line is hidden for a person who is not VIP.
        assertEquals(View.GONE, vip.findViewById(R.id.vip_textview_status).getVisibility());
        vip.findViewById(R.id.vip_button_buy).performClick();
        waitForPurchaseError(vip);
        // Settles after the error so that any late grant would already have landed before the
        // negative checks.
        TestSupport.settle();
        assertFalse(UserService.getVip(vip));
        assertEquals("0", str(serverUser(home), "is_vip"));
    }

    @Test
    public void rockstarPlanFromTheDrawerFailsUnpaidAndGrantsNoShots() {
        Home home = TestSupport.home("F");
        RockstarPlan plan = MenuTest.open(home, R.id.home_menu_nav_rockstar_plan, RockstarPlan.class);
        assertEquals(1, ((ViewPager) plan.findViewById(R.id.rockstar_plan_viewpager)).getAdapter().getCount());
        // The server's shot count before buying; the plan's text must include it, and it must
        // still hold after the failure.
        String shots = str(serverUser(home), "shots");
        assertTrue(((TextView) plan.findViewById(R.id.rockstar_plan_textview_shots)).getText().toString().contains(shots));
        plan.findViewById(R.id.rockstar_plan_button_10).performClick();
        waitForPurchaseError(plan);
        TestSupport.settle();
        assertEquals(shots, str(serverUser(home), "shots"));
        // Both the server record and the local session must keep the old count.
        assertEquals(shots, UserService.getCurrentUser(plan).optString("shots"));
    }

    /** A store that takes payment: the same screens then grant what was bought. */
    @Test
    public void aPaidStoreGrantsTheShotsAndTheVip() {
        PlayStore.set(new PaidStore());
        Home home = TestSupport.home("M");
        // Parsed so the expected total can be computed: for example, 3 shots before buying 20
        // means waiting for "23".
        int shots = Integer.parseInt(str(serverUser(home), "shots"));
        RockstarPlan plan = MenuTest.open(home, R.id.home_menu_nav_rockstar_plan, RockstarPlan.class);
        plan.findViewById(R.id.rockstar_plan_button_20).performClick();
        TestSupport.waitUntil("the shots on the server",
                () -> String.valueOf(shots + 20).equals(str(serverUser(home), "shots")));
        home.findViewById(R.id.miniVipImageButton).performClick();
        VipActivity vip = TestSupport.follow(home, VipActivity.class);
        vip.findViewById(R.id.vip_button_buy).performClick();
        TestSupport.waitUntil("VIP on the server", () -> "1".equals(str(serverUser(home), "is_vip")));
        assertTrue(UserService.getVip(vip));
    }

    /**
     * Every call succeeds: billing is supported, nothing is owned, buy returns purchase data with
     * purchaseState 0, and consume reports RESULT_OK. The constants come from BillingStore.
     */
    private static final class PaidStore implements BillingStore {
        @Override
        public int isBillingSupported(String packageName, String itemType) {
            return RESULT_OK;
        }

        @Override
        public Bundle getPurchases(String packageName, String itemType) {
            Bundle answer = new Bundle();
            // An empty list means no earlier purchase is owned, so nothing is restored before the
            // buy.
            answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
            return answer;
        }

        @Override
        public Bundle buy(String packageName, String sku, String itemType, String developerPayload) {
            Bundle answer = new Bundle();
            // The purchaseToken includes nanoTime, so the two buys in the paid test get different
            // tokens to consume.
            answer.putString(INAPP_PURCHASE_DATA, "{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":0,\"purchaseToken\":\"t" + System.nanoTime() + "\"}");
            return answer;
        }

        @Override
        public int consume(String packageName, String purchaseToken) {
            return RESULT_OK;
        }
    }
}
