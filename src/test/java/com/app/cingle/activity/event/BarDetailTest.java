/*
 * Tests the bar detail screen reached from Home's places list: the people interested in a bar,
 * loaded in pages, and the rules that refuse a new interest when the bar is too far, when too many
 * places are marked, or when the four-hour window is full. Each test starts at the given
 * coordinates with HomeTest's Paris bars added. The static helpers are package-private, so other
 * tests in this package can open a bar, search one, count its list or read its cached window.
 */
package com.app.cingle.activity.event;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.HomeTest;
import com.app.cingle.service.BarServices;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.app.cingle.TestSupport.id;
import static com.app.cingle.activity.HomeTest.placeId;
import static com.app.cingle.activity.HomeTest.row;
import static com.app.cingle.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Bar detail: people interested in the bar, paging, and the interest rules (too far, max, 4-hour window). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BarDetailTest {

    @Before
    public void located() {
        HomeTest.locatedAt(40.4168, -3.7038);
        HomeTest.parisBars();
    }

    /** Taps the listed bar's logo and opens its detail. */
    static BarDetail open(Home home, String bar) {
        // Clicks the row's background image, then TestSupport.follow turns the started intent into
        // the BarDetail.
        row(home, bar).findViewById(R.id.item_timeline_imageview_background).performClick();
        return TestSupport.follow(home, BarDetail.class);
    }

    /** Searches the places for a bar (one past the first page) and opens its detail. */
    static BarDetail search(Home home, String bar) {
        ((SearchView) home.findViewById(R.id.fragment_home_search)).setQuery(bar, false);
        // Waits until the searched bar is listed and "El Tablao" has gone, which shows that the
        // list holds search results rather than the first page.
        TestSupport.waitUntil("the match", () -> row(home, bar) != null && row(home, "El Tablao") == null);
        return open(home, bar);
    }

    static int shown(BarDetail detail) {
        return ((RecyclerView) detail.findViewById(R.id.user_event_list)).getAdapter().getItemCount();
    }

    static String cached(Home home, String type) {
        // Reads the JSON cached under type + "_date_interested_" + the user id in the
        // "date_interested" preferences, or "" when nothing is cached.
        return home.getSharedPreferences("date_interested", 0).getString(type + "_date_interested_" + id(home), "");
    }

    @Test
    public void peopleInterestedInTheBarPageIn() {
        String bar = placeId("Paris bar 1");
        // Adds users until 12 are interested, however many the store already had.
        for (int i = 0; store().interestedUsers(bar).size() < 12; i++) {
            JsonObject person = new JsonObject();
            person.addProperty("nombre", "Regular" + i);
            person.addProperty("sexo", "F");
            store().setInterest(store().addUser(person), bar, 2);
        }
        Home home = HomeTest.home(TestSupport.finishedPerson("M"));
        BarDetail detail = search(home, "Paris bar 1");
        assertEquals("Paris bar 1", ((TextView) detail.findViewById(R.id.tv_bar_name)).getText().toString());
        // The list reaches all interested users plus one extra row only after the second page has
        // loaded.
        TestSupport.waitUntil("both pages", () -> shown(detail) == store().interestedUsers(bar).size() + 1);
    }

    @Test
    public void tooFarAndTooManyPlacesShowTheirDialogs() {
        String fb = TestSupport.finishedPerson("M");
        String me = store().userIdByFacebook(fb);
        // Marks five places for me: two fixed ids and three Paris bars.
        for (String place : new String[]{"11", "12", placeId("Paris bar 2"), placeId("Paris bar 3"), placeId("Paris bar 4")}) {
            store().setInterest(me, place, 1);
        }
        Home home = HomeTest.home(fb);
        // Waits until the app's counter shows all five before tapping, so the max rule has data to
        // act on.
        TestSupport.waitUntil("the counters", () -> BarServices.getInstance().getInterestBarCount() == 5);
        BarDetail near = open(home, "Taberna Malasana");
        near.findViewById(R.id.item_event_not_interested_button).performClick();
        // With five places marked, the tap shows the max-interest dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_max_interested_fist_text));
        near.finish();

        BarDetail far = search(home, "Paris bar 1");
        far.findViewById(R.id.item_event_not_interested_button).performClick();
        // The far bar shows the too-far dialog instead.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_too_far_first_line));
        TestSupport.settle();
        // Neither refused tap stored an interest: not for the first bar (id "13", as the next test
        // shows) and not for Paris bar 1.
        assertNull(store().interest(me, "13"));
        assertNull(store().interest(me, placeId("Paris bar 1")));
    }

    @Test
    public void theFourHourWindowCountsRecentPlacesOnly() {
        Home home = HomeTest.home(TestSupport.finishedPerson("M"));
        // recent is 90 minutes ago, inside a four-hour window; old is 6 hours ago, outside it.
        long now = System.currentTimeMillis(), recent = now - 90 * 60000L, old = now - 6 * 3600000L;
        // Seeds the cached window with four recent entries and one old entry.
        home.getSharedPreferences("date_interested", 0).edit().putString("bar_date_interested_" + id(home),
                "[{\"id\":\"a\",\"dateRegister\":" + recent + "},{\"id\":\"b\",\"dateRegister\":" + recent
                        + "},{\"id\":\"c\",\"dateRegister\":" + recent + "},{\"id\":\"d\",\"dateRegister\":" + recent
                        + "},{\"id\":\"old\",\"dateRegister\":" + old + "}]").commit();
        BarDetail first = open(home, "Taberna Malasana");
        first.findViewById(R.id.item_event_not_interested_button).performClick();
        TestSupport.waitUntil("the interest", () -> store().interest(id(home), "13") != null);
        // After the accepted tap the cache is rewritten with "13" added and the expired entry
        // removed.
        TestSupport.waitUntil("the window cached", () -> cached(home, "bar").contains("\"13\""));
        assertFalse(cached(home, "bar").contains("old"));
        first.finish();

        BarDetail second = open(home, "El Tablao");
        // With "13" added the window now holds five recent entries, so this tap is refused.
        second.findViewById(R.id.item_event_not_interested_button).performClick();
        TextView wait = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_many_selections_second_text);
        // The dialog's second line is formatted with "3".
        assertEquals(home.getString(R.string.dialog_many_selections_second, "3"), wait.getText().toString());
        TestSupport.settle();
        // The refused bar, "12", got no interest.
        assertNull(store().interest(id(home), "12"));
    }
}
