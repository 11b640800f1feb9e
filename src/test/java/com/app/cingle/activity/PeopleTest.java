/*
 * Drives the people tab of Home as a signed-in man and checks each card action against the test
 * server's store: shots, hiding with a left swipe, and liking with a right swipe. The helpers
 * reach the live card stack through the fragment in the home layout and read the top card, which
 * is the stack's last child; waitForTop polls until a given name is on it. Further tests cover the
 * paid see-random button, through a store that records each item the app tries to buy, and how
 * often a people load reports success. The people come from the store's fixed users, with ids 101
 * (Lucia) and 102 (Marta).
 */
package com.app.cingle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.android.vending.billing.PlayStore;
import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.TxListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.app.cingle.TestSupport.id;
import static com.app.cingle.TestSupport.shotSent;
import static com.app.cingle.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job H6: the people tab's card stack, and the rules it rests on. */
@RunWith(AppTestRunner.class)
public class PeopleTest {

    /** Signs in a man interested in place 11 and opens the people tab. */
    private static Home peopleTab() {
        Home home = TestSupport.home("M");
        // Giving the person an interest in place 11 is what makes the store's people who share it
        // appear in the stack.
        store().setInterest(id(home), "11", 1);
        ((ViewPager) home.findViewById(R.id.home_view_pager_tab)).setCurrentItem(1);
        return home;
    }

    /** The live stack: the one Home puts into the people page when the tab is selected. */
    private static CardStackView stack(Home home) {
        // Looked up on each call instead of kept, because the page and its views can be rebuilt.
        return (CardStackView) home.getSupportFragmentManager().findFragmentById(R.id.view_home_layout)
                .getView().findViewById(R.id.activity_main_card_stack_view);
    }

    private static View topCard(Home home) {
        CardStackView stack = stack(home);
        // The stack draws the top card last, so it is the last child.
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    private static String topName(Home home) {
        return ((TextView) topCard(home).findViewById(R.id.item_home_stack_name)).getText().toString();
    }

    private static void waitForTop(Home home, String name) {
        TestSupport.waitUntil("the card of " + name, () -> {
            try {
                return topName(home).startsWith(name);
            } catch (RuntimeException e) {
                return false;
            }
        });
    }

    @Test
    public void cardsOfPeopleWhoShareAnInterestCanBeShotHiddenAndLiked() {
        Home home = peopleTab();
        String me = id(home);
        // Lucia comes first in the stack, with her age shown after her name.
        waitForTop(home, "Lucia, 27");

        topCard(home).findViewById(R.id.activity_insidebar_shot_image).performClick();
        TestSupport.waitUntil("the shot to Lucia", () -> shotSent(me, "101"));
        // Sending a shot spends one from the person's count on the server, which reads "2"
        // afterwards.
        assertEquals("2", store().user(me).get("shots").getAsString());

        stack(home).swipe(SwipeDirection.Left);
        // A left swipe hides the person on the server, and the next card, Marta, comes on top.
        TestSupport.waitUntil("Lucia hidden", () -> store().hidden(me, "101"));
        assertTrue(topName(home).startsWith("Marta"));

        stack(home).swipe(SwipeDirection.Right);
        TestSupport.settle();
        // The first right swipe asks for confirmation in a dialog; the like is sent only from its
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.like_dialog_button).performClick();
        TestSupport.waitUntil("Marta liked", () -> store().likes(me, "102"));
        assertFalse(store().likes(me, "101"));
        // Only the liked card's person is stored as liked, and the new top card shows its "more"
        // view.
        assertEquals(View.VISIBLE, topCard(home).findViewById(R.id.item_home_stack_more).getVisibility());
    }

    @Test
    public void everyRightSwipeLikesItsOwnPersonAndEveryShotGoesToTheTappedCard() {
        // Checks that each action lands on the person of the card it is done on, not on a
        // neighbour.
        Home home = peopleTab();
        String me = id(home);
        waitForTop(home, "Lucia");
        topCard(home).findViewById(R.id.activity_insidebar_shot_image).performClick();
        TestSupport.waitUntil("the shot to Lucia", () -> shotSent(me, "101"));
        stack(home).swipe(SwipeDirection.Right);
        TestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.like_dialog_button).performClick();
        TestSupport.waitUntil("Lucia liked", () -> store().likes(me, "101"));

        topCard(home).findViewById(R.id.activity_insidebar_shot_image).performClick();
        TestSupport.waitUntil("the shot to Marta", () -> shotSent(me, "102"));
        stack(home).swipe(SwipeDirection.Right);
        // The second right swipe likes Marta without a dialog being confirmed in between.
        TestSupport.waitUntil("Marta liked", () -> store().likes(me, "102"));
        assertTrue(store().likes(me, "101"));
        // Two shots bring the count on the server to "1", and the drink badge in the navigation
        // menu shows the same number.
        assertEquals("1", store().user(me).get("shots").getAsString());
        TextView shotsBadge = (TextView) ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.home_menu_nav_rockstar_plan).getActionView().findViewById(R.id.drink_badge);
        assertEquals("1", shotsBadge.getText().toString());
    }

    @Test
    public void withoutShotsTheCardAsksToBuyAndWithCheersItOpensTheChat() throws Exception {
        String facebookId = TestSupport.finishedPerson("M");
        String me = store().userIdByFacebook(facebookId);
        store().setInterest(me, "11", 1);
        store().user(me).addProperty("shots", "0");
        // Lucia sends this person a shot, and the status call sets its estado to 1; together with
        // zero shots this sets up both card behaviours below.
        TestSupport.call("POST", "send_shot/101/" + me + "/445", "{}");
        TestSupport.call("POST", "status_shot/101/" + me, "{\"estado\":1}");
        Home home = TestSupport.homeAs(facebookId, "male");
        ((ViewPager) home.findViewById(R.id.home_view_pager_tab)).setCurrentItem(1);

        waitForTop(home, "Lucia");
        // For Lucia, whose shot was answered, the shot button opens the chat with her (user_s
        // "101") instead of sending.
        topCard(home).findViewById(R.id.activity_insidebar_shot_image).performClick();
        Intent chat = TestSupport.nextStarted(home);
        assertEquals(ChatHistory.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("user_s"));

        stack(home).swipe(SwipeDirection.Left);
        waitForTop(home, "Marta");
        topCard(home).findViewById(R.id.activity_insidebar_shot_image).performClick();
        TestSupport.settle();
        // For Marta, with no shots left, the button shows the VIP offer and sends nothing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.shot_try_vip));
        assertFalse(shotSent(me, "102"));
    }

    @Test
    public void seeRandomIsFreeOnceEveryFourHoursAndOtherwiseABuyTheStoreRefuses() {
        // Installed before Home starts so every purchase the app asks for goes through this store.
        RefusingStore store = new RefusingStore();
        List<String> asked = store.asked;
        PlayStore.set(store);
        Home home = TestSupport.home("M");
        ((ViewPager) home.findViewById(R.id.home_view_pager_tab)).setCurrentItem(1);
        TestSupport.settle();
        View page = home.getSupportFragmentManager().findFragmentById(R.id.view_home_layout).getView();
        Button seeRandom = (Button) page.findViewById(R.id.btn_see_random_empty);
        // With no interest set the stack is empty and the empty state shows, with the see-random
        // button.
        assertEquals(0, stack(home).getChildCount());
        assertEquals(home.getString(R.string.empty_state_2_title_1),
                ((TextView) page.findViewById(R.id.textView_empty_state_1)).getText().toString());

        // The first tap is free: it loads nearby people into the stack and the button switches to
        // the "see now" text.
        seeRandom.performClick();
        TestSupport.waitUntil("people nearby", () -> stack(home).getChildCount() > 0
                && topCard(home).findViewById(R.id.item_home_stack_person).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.see_now), seeRandom.getText().toString());
        int shown = InsideBarService.getInstance().peopleSize();

        // A second tap at once asks the store for "new_nearby_profiles"; the store does not grant
        // it, so the number of people stays the same.
        seeRandom.performClick();
        TestSupport.waitUntil("the purchase asked", () -> asked.size() == 1);
        TestSupport.settle();
        assertEquals("new_nearby_profiles", asked.get(0));
        assertEquals(shown, InsideBarService.getInstance().peopleSize());

        // Writes the saved time of the last random search, keyed by person id and looking-for
        // value, as one millisecond ago.
        home.getSharedPreferences("peopleInsideBarService", Context.MODE_PRIVATE).edit()
                .putLong("click_people_random_" + id(home) + "_" + UserService.getCurrentUser(home).getLookingFor(),
                        System.currentTimeMillis() - 1).commit();
        seeRandom.performClick();
        TestSupport.settle();
        // With that saved time, a third tap asks the store for nothing more and
        // isClickPeopleRandom reports false.
        assertEquals(1, asked.size());
        assertFalse(InsideBarService.getInstance().isClickPeopleRandom(home));
    }

    @Test
    public void aResetLoadWhileTheRandomSearchIsNotDueTellsItsCallerOnce() {
        Home home = TestSupport.home("M");
        int lookingFor = UserService.getCurrentUser(home).getLookingFor();
        InsideBarService people = InsideBarService.getInstance();
        // Saves in the cache that a random search was just done, so a random search is not due for
        // this load.
        people.saveInCacheSearchPeopleRandom(home, lookingFor); // a random search just done
        AtomicInteger told = new AtomicInteger();
        people.getPeopleInsideBarService(home, id(home), lookingFor, UserService.getCurrentUser(home).getLocationForFind(home),
                new JSONObject(), true, false, new TxListener() {
                    @Override
                    public void onSuccess() {
                        told.incrementAndGet();
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
        TestSupport.waitUntil("the load", () -> told.get() > 0);
        // Runs any work still queued, so a second success callback would be counted before the
        // check.
        TestSupport.drain();
        assertEquals(1, told.get());
    }

    /** The billing stand-in's own (unpaid) store, noting what the app asks it to sell. */
    private static final class RefusingStore implements BillingStore {
        /**
         * Taken when the object is built, which happens before PlayStore.set swaps this store in,
         * so it holds the store installed before and the calls never loop back here.
         */
        private final BillingStore unpaid = PlayStore.get();
        final List<String> asked = new ArrayList<>();

        @Override
        public int isBillingSupported(String packageName, String itemType) {
            return unpaid.isBillingSupported(packageName, itemType);
        }

        @Override
        public Bundle getPurchases(String packageName, String itemType) {
            return unpaid.getPurchases(packageName, itemType);
        }

        @Override
        public Bundle buy(String packageName, String sku, String itemType, String developerPayload) {
            // Each requested sku is noted before the call is passed on unchanged.
            asked.add(sku);
            return unpaid.buy(packageName, sku, itemType, developerPayload);
        }

        @Override
        public int consume(String packageName, String purchaseToken) {
            return unpaid.consume(packageName, purchaseToken);
        }
    }
}
