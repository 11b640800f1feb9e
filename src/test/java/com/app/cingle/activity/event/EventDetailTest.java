/*
 * Tests the event detail screen and event actions from Home's places list: the header and place,
 * the paged list of attendees with its invite row, interest toggled from the detail, registration
 * from a list row, and a like given in an attendee's profile that must still show after returning.
 * open waits for the header because the detail fills in asynchronously, and shown counts the
 * list's items, 0 before an adapter is set. Assertions compare the screen with the test store and
 * with mEventDetailPresenter's page and people.
 */
package com.app.cingle.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.HomeTest;
import com.app.cingle.activity.profile.ProfileOther;
import com.app.cingle.service.BarServices;
import com.app.cingle.service.UserService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.app.cingle.TestSupport.id;
import static com.app.cingle.activity.HomeTest.row;
import static com.app.cingle.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Event detail (header, people, paging, invite), interest from it, events from the list, likes from its profiles. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class EventDetailTest {

    @Before
    public void located() {
        // Only the location is set; unlike the bar tests, no Paris bars are added.
        HomeTest.locatedAt(40.4168, -3.7038);
    }

    /** Taps the listed event's image and waits for its detail's header. */
    static EventDetail open(Home home, String event) {
        row(home, event).findViewById(R.id.item_event_imageview_background).performClick();
        EventDetail detail = TestSupport.follow(home, EventDetail.class);
        TestSupport.waitUntil("the event's header", () ->
                event.equals(((TextView) detail.findViewById(R.id.event_name)).getText().toString()));
        return detail;
    }

    static int shown(Activity detail) {
        RecyclerView list = detail.findViewById(R.id.user_event_list);
        // Returns 0 while no adapter is set, so waitUntil can poll before the list exists.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void detailShowsTheEventItsPeopleAndSharesTheInviteCode() {
        Home home = HomeTest.home(TestSupport.finishedPerson("M"));
        EventDetail detail = open(home, "Noche de Jazz");
        // The header shows the place hosting the event and its address.
        assertEquals("El Tablao", ((TextView) detail.findViewById(R.id.tv_bar_name)).getText().toString());
        assertEquals("Calle del Arenal 12", ((TextView) detail.findViewById(R.id.event_site_address)).getText().toString());
        // The list shows every attendee plus one more row, the invite row clicked below as the
        // last child.
        assertEquals(store().eventPeople("31").size() + 1, shown(detail));
        // The presenter keeps people in the store's order.
        assertEquals(store().eventPeople("31").get(0), detail.mEventDetailPresenter.getCurrentPeople().get(0).getId());

        // HomeTest.layout lays the list out so that getChildAt returns real rows.
        RecyclerView list = HomeTest.layout(detail.findViewById(R.id.user_event_list));
        // The invite button starts a chooser wrapping a share intent whose text carries the user's
        // codigo_usuario.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_invite_friends).performClick();
        Intent chooser = TestSupport.nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(UserService.getCurrentUser(detail).optString("codigo_usuario")));
    }

    /** Thirteen people or more go to the terrace party: two pages of them. */
    static void crowdedParty() {
        // Adds guests until event "33" has at least 13, alternating F and M, so its people need
        // two pages (10 on the first, as the failing-page test shows).
        for (int i = 0; store().eventPeople("33").size() < 13; i++) {
            JsonObject person = new JsonObject();
            person.addProperty("nombre", "Guest" + i);
            person.addProperty("sexo", i % 2 == 0 ? "F" : "M");
            store().registerEvent(store().addUser(person), "33", null);
        }
    }

    @Test
    public void peoplePageInAsTheGridEnds() {
        crowdedParty();
        Home home = HomeTest.home(TestSupport.finishedPerson("M"));
        EventDetail detail = open(home, "Fiesta en la Terraza");
        int all = store().eventPeople("33").size();
        // Both pages are loaded once the count is all + 1; the presenter then reports page 2 and
        // no more pages.
        TestSupport.waitUntil("the second page", () -> shown(detail) == all + 1);
        assertEquals(2, detail.mEventDetailPresenter.getPage());
        assertFalse(detail.mEventDetailPresenter.hasMorePages());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPageThatFailsLeavesNoLoadingRow() {
        crowdedParty();
        Home home = HomeTest.home(TestSupport.finishedPerson("M"));
        RecyclerView places = home.findViewById(R.id.fragment_home_timeline_recyclerview);
        TestSupport.waitUntil("the party's row", () -> {
            places.scrollBy(0, 200);
            return row(home, "Fiesta en la Terraza") != null;
        });
        EventDetail detail = open(home, "Fiesta en la Terraza");
        TestSupport.settle();
        RecyclerView list = detail.findViewById(R.id.user_event_list);
        // The server is unreachable while the scroll asks for page 2, so that request fails and an
        // error dialog appears.
        TestSupport.unreachable(() -> list.scrollBy(0, 100000));
        TestSupport.waitUntil("the error", () -> TestSupport.dialogSays("Network error, please try again later"));
        TestSupport.settle();
        // The failed page leaves no null loading placeholder: only the first 10 people and the
        // invite row remain.
        assertFalse(detail.mEventDetailPresenter.getCurrentPeople().contains(null));
        assertEquals(10 + 1, shown(detail));
    }

    @Test
    public void interestFromTheDetailMarksTheEventsPlaceAndRemovesIt() {
        Home home = HomeTest.home(TestSupport.finishedPerson("M"));
        EventDetail detail = open(home, "Noche de Jazz");
        // The not-interested button marks interest in the event's place, "12", and swaps in the
        // interest button.
        detail.findViewById(R.id.item_event_not_interested_button).performClick();
        TestSupport.waitUntil("the interest", () -> store().interest(id(home), "12") != null);
        TestSupport.waitUntil("the buttons", () ->
                detail.findViewById(R.id.item_event_interest_button).getVisibility() == View.VISIBLE);
        // The place is cached in the event_date_interested_ window and its row in Home shows the
        // going button.
        assertTrue(detail.getSharedPreferences("date_interested", 0)
                .getString("event_date_interested_" + id(home), "").contains("\"12\""));
        assertEquals(View.VISIBLE, row(home, "El Tablao").findViewById(R.id.item_timeline_button_going).getVisibility());

        // The interest button undoes it: the store entry goes and the not-interested button comes
        // back.
        detail.findViewById(R.id.item_event_interest_button).performClick();
        TestSupport.waitUntil("the interest removed", () -> store().interest(id(home), "12") == null);
        TestSupport.waitUntil("the buttons back", () ->
                detail.findViewById(R.id.item_event_not_interested_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void registeringForAnEventFromThePlacesList() {
        String fb = TestSupport.finishedPerson("M");
        // Marks place "13" first, so the counter starts at 1.
        store().setInterest(store().userIdByFacebook(fb), "13", 1);
        Home home = HomeTest.home(fb);
        TestSupport.waitUntil("the counters", () -> BarServices.getInstance().getInterestBarCount() == 1);
        // A public event's row shows the interest button; tapping it registers for event "31" and
        // also marks interest in its place, "12".
        View interest = row(home, "Noche de Jazz").findViewById(R.id.item_event_interest_button);
        assertEquals(View.VISIBLE, interest.getVisibility());
        interest.performClick();
        TestSupport.waitUntil("the registration", () -> store().eventPeople("31").contains(id(home)));
        assertTrue(store().interest(id(home), "12") != null);
        TestSupport.waitUntil("the row", () -> row(home, "Noche de Jazz")
                .findViewById(R.id.item_event_interested_button).getVisibility() == View.VISIBLE);
        TestSupport.settle();
        assertTrue(BarServices.getInstance().getInterestBarCount() >= 1);
    }

    @Test
    public void aLikeGivenInAProfileReachesTheServerAndStaysOnReturn() {
        Home home = HomeTest.home(TestSupport.finishedPerson("M"));
        EventDetail detail = open(home, "Noche de Jazz");
        RecyclerView list = HomeTest.layout(detail.findViewById(R.id.user_event_list));
        // Clicking the first person's card starts ProfileOther, which is built by hand from the
        // started intent.
        list.getChildAt(0).findViewById(R.id.cv_person).performClick();
        Intent opened = TestSupport.nextStarted(detail);
        ProfileOther profile = Robolectric.buildActivity(ProfileOther.class, opened).setup().get();
        String other = opened.getStringExtra("userID");
        TestSupport.settle();
        profile.findViewById(R.id.activity_like_image).performClick();
        // The like button opens a dialog, and its button sends the like.
        ShadowDialog.getLatestDialog().findViewById(R.id.like_dialog_button).performClick();
        TestSupport.waitUntil("the like", () -> store().likes(id(home), other));

        // Back press sets the profile's result, and receiveResult hands it to the detail as the
        // system would.
        profile.onBackPressed();
        Shadows.shadowOf(detail).receiveResult(opened, Shadows.shadowOf(profile).getResultCode(),
                Shadows.shadowOf(profile).getResultIntent());
        TestSupport.settle();
        assertTrue(store().likes(id(home), other));
        // The detail updates the first person's like flag from that result.
        assertTrue(detail.mEventDetailPresenter.getCurrentPeople().get(0).getHasLike());
    }
}
