/*
 * Robolectric tests of Home's notifications tab and the WhoLikeMe screen against the shared store.
 * Each test seeds notifications, opens Home as the seeded person, then checks the badge counts,
 * each row's text, the screen each tap opens, and paging through an endless list. The lists end
 * with a loading row of view type Integer.MIN_VALUE while more pages remain. scrollToTheEnd uses
 * the pull-to-refresh spinner as a signal: it sets the spinner, and the app clears it once a page
 * has been handled. drawn() drains pending main-looper work before each request, and row() forces
 * a layout at a fixed 480 by 800 px.
 */
package com.app.cingle.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.activity.insidebar.Cheers;
import com.app.cingle.activity.insidebar.ShotSend;
import com.app.cingle.activity.profile.ProfileOther;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import backend.Store;

import static com.app.cingle.TestSupport.store;
import static org.junit.Assert.assertEquals;

/** Job H7 (Home's notifications tab) and M3 (who likes me), and the paging they rest on. */
@RunWith(AppTestRunner.class)
public class NotificationsTest {

    @Test
    public void theTabListsTheNotificationsWithBadgesAndATapOpensWhatEachIsAbout() {
        String facebookId = TestSupport.finishedPerson("M");
        String me = store().userIdByFacebook(facebookId);
        store().notify("CHAT", "102", me, "Hola!");
        store().notify("CHEERS", "103", me, "Carlos ha aceptado tu shot");
        store().notify("SHOT", "102", me, "Marta te ha enviado un shot");
        // The LIKE notification is kept so the test can check that it is later marked seen.
        Store.Notification like = store().notify("LIKE", "101", me, "Lucia te ha dado like");
        Home home = TestSupport.homeAs(facebookId, "male");

        TabLayout tabs = (TabLayout) home.findViewById(R.id.tab_layout_home);
        TextView badge = (TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.badge);
        TestSupport.waitUntil("the tab badge", () -> badge.getText().toString().equals("4"));
        // The count of four is also saved in the LAUNCHER_BADGE preferences.
        assertEquals(4, home.getSharedPreferences("LAUNCHER_BADGE", 0).getInt("CURRENT_BADGE", 0));

        tabs.getTabAt(2).select();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_home_notification_recyclerview);
        TestSupport.waitUntil("four rows", () -> list.getAdapter().getItemCount() >= 4);
        TestSupport.settle();
        // After settling there must still be exactly four rows, so no notification was added
        // twice.
        assertEquals(4, list.getAdapter().getItemCount());

        // Rows appear in reverse order of creation, so the CHAT sent first is row 3. Its title is
        // the name of user 102.
        assertEquals("Marta", text(list, 3, R.id.item_notification_title));
        assertEquals("Hola!", text(list, 3, R.id.item_notification_message));
        // Tapping the LIKE opens the liker's profile and marks the notification's visto field "1".
        Intent profile = tap(home, list, 0);
        assertEquals(ProfileOther.class.getName(), profile.getComponent().getClassName());
        assertEquals("101", profile.getStringExtra(ProfileOther.USER_ID));
        TestSupport.waitUntil("the like seen", () -> like.visto.equals("1"));
        Intent shot = tap(home, list, 1);
        assertEquals(ShotSend.class.getName(), shot.getComponent().getClassName());
        assertEquals(Cheers.class.getName(), tap(home, list, 2).getComponent().getClassName());
        Intent chat = tap(home, list, 3);
        assertEquals(ChatHistory.class.getName(), chat.getComponent().getClassName());
        assertEquals("102", chat.getStringExtra("user_s"));
    }

    @Test
    public void whoLikesMeListsOnlyTheLikesPagedAndRefreshed() {
        String facebookId = TestSupport.finishedPerson("F");
        String me = store().userIdByFacebook(facebookId);
        // This SHOT must not appear among the likes.
        store().notify("SHOT", "103", me, "Carlos te ha enviado un shot");
        for (int i = 0; i < 41; i++) {
            store().notify("LIKE", person("Liker" + i), me, "");
        }
        Home home = TestSupport.homeAs(facebookId, "female");
        home.findViewById(R.id.miniVipLikeImageButton).performClick();
        WhoLikeMe whoLikeMe = TestSupport.follow(home, WhoLikeMe.class);

        RecyclerView list = (RecyclerView) whoLikeMe.findViewById(R.id.recyclerview_who_like_me);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) whoLikeMe.findViewById(R.id.pull_to_refresh_who_like_me);
        TestSupport.waitUntil("the first page", () -> list.getAdapter().getItemCount() > 1);
        TestSupport.settle();
        // Scrolling pages through all 41 likes. All 41 message texts are distinct, so no like is
        // shown twice.
        assertEquals(41, scrollToTheEnd(list, refresh));
        assertEquals(41, texts(list, R.id.item_notification_message).size());
        assertEquals("Like", text(list, 40, R.id.item_notification_title));

        store().notify("LIKE", person("Newest"), me, "");
        drawn();
        // The spinner is set before onRefresh, so the wait below only ends when the reload clears
        // it.
        refresh.setRefreshing(true);
        whoLikeMe.onRefresh();
        TestSupport.waitUntil("the list loaded again", () -> !refresh.isRefreshing());
        // The new like comes first, and the list grows to 42.
        assertEquals("Newest", text(list, 0, R.id.item_notification_message));
        assertEquals(42, scrollToTheEnd(list, refresh));
    }

    @Test
    public void theTabPagesThroughEveryNotificationOnceAndPullsInNewOnes() {
        String facebookId = TestSupport.finishedPerson("M");
        String me = store().userIdByFacebook(facebookId);
        for (int i = 0; i < 41; i++) {
            // Every message text differs, so counting distinct texts shows each notification
            // appeared once.
            store().notify("CHAT", "101", me, "message " + i);
        }
        Home home = TestSupport.homeAs(facebookId, "male");
        ((TabLayout) home.findViewById(R.id.tab_layout_home)).getTabAt(2).select();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_home_notification_recyclerview);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.pull_to_refresh);
        TestSupport.waitUntil("the first page", () -> list.getAdapter().getItemCount() > 1);
        TestSupport.settle();
        assertEquals(41, scrollToTheEnd(list, refresh));
        assertEquals(41, texts(list, R.id.item_notification_message).size());

        store().notify("CHAT", "102", me, "newest");
        drawn();
        refresh.setRefreshing(true);
        // Finds the page fragment whose view holds this refresh layout and calls its onRefresh.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && page.getView().findViewById(R.id.pull_to_refresh) == refresh) {
                ((Home.DesignDemoFragment) page).onRefresh();
            }
        }
        TestSupport.waitUntil("the list loaded again", () -> !refresh.isRefreshing());
        assertEquals("newest", text(list, 0, R.id.item_notification_message));
    }

    private static Intent tap(Home home, RecyclerView list, int position) {
        // Taps the row at the position and returns the intent it started.
        row(list, position).performClick();
        return TestSupport.nextStarted(home);
    }

    private static String person(String name) {
        // Adds a user with only a name and returns the new user's id.
        JsonObject fields = new JsonObject();
        fields.addProperty("nombre", name);
        return store().addUser(fields);
    }

    /** The distinct texts of one view of every row. */
    private static Set<String> texts(RecyclerView list, int view) {
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The loading row carries no text and is skipped.
            if (list.getAdapter().getItemViewType(i) != Integer.MIN_VALUE) {
                texts.add(text(list, i, view));
            }
        }
        return texts;
    }

    private static String text(RecyclerView list, int position, int view) {
        return ((TextView) row(list, position).findViewById(view)).getText().toString();
    }

    /**
     * Scrolls the endless list down while it shows its loading row, each time until the app has
     * handled the next page (it stops the pull-to-refresh spinner then); returns the rows it holds.
     */
    private static int scrollToTheEnd(RecyclerView list, SwipeRefreshLayout refresh) {
        // Loops while the last item is the loading row. Each pass lays out that row, which makes
        // the list ask for the next page, and then waits for the app to clear the spinner. The
        // loop ends once the last item is a real row.
        while (list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == Integer.MIN_VALUE) {
            drawn();
            refresh.setRefreshing(true);
            row(list, list.getAdapter().getItemCount() - 1);
            TestSupport.waitUntil("the next page", () -> !refresh.isRefreshing());
        }
        return list.getAdapter().getItemCount();
    }

    /**
     * Lets the screen draw what is pending before the app's next request: the app changes its list
     * on the answering thread, so a layout must not run while an answer is being read.
     */
    private static void drawn() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls the row into range before measuring, so a view holder is bound for the position.
        // Measure specs of 0 are UNSPECIFIED, and the layout box is fixed at 480 by 800 px.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
