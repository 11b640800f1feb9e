/*
 * Drives the incoming-shot and cheers screens end to end under Robolectric. Each test adds a
 * sender to the backend Store and makes a shot or cheers through the app's HTTP routes. It then
 * delivers the push for the Store's first notification of that kind, builds the screen from the
 * notification's tap intent, and checks both the UI and the Store. Every helper depends on the
 * field `me`, so signIn must run before any of them. Shot state is read back through lastShot, and
 * notification state through the first notification of the given accion.
 */
package com.app.cingle.activity.insidebar;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.chat.ChatHistory;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

import static com.app.cingle.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1 (incoming shot), C2 (the sender's profile) and C3 (cheers), each from its push. */
@RunWith(AppTestRunner.class)
public class ShotsTest {
    /**
     * Backend state holding users, shots, notifications and blocks; the tests read it directly
     * instead of through the app's screens.
     */
    private final Store store = TestSupport.store();
    /**
     * Store user id of the signed-in person, set in signIn and used as the receiver of every
     * incoming shot.
     */
    private String me;

    /** A person with a photo (the onboarding asks for photos) signs in and gets to Home. */
    @Before
    public void signIn() {
        String facebookId = TestSupport.finishedPerson("M");
        // The sign-in id from finishedPerson is turned into the Store user id, because the shot
        // routes and notification lookups are keyed by that id.
        me = store.userIdByFacebook(facebookId);
        store.addPhoto(me, "me.jpg", new byte[]{1});
        TestSupport.homeAs(facebookId, "male");
    }

    /**
     * Accepting sets the shot's estado to "1", marks the SHOT notification seen, finishes ShotSend
     * and opens Cheers showing the sender's name.
     */
    @Test
    public void acceptingAShotFromItsPushOpensCheers() {
        String lola = person("Lola");
        ShotSend shot = shotFrom(lola);
        assertEquals("Lola", text(shot, R.id.activity_send_shot_text1));
        shot.findViewById(R.id.activity_send_shot_accept).performClick();
        Cheers cheers = TestSupport.follow(shot, Cheers.class);
        // Checked right after Cheers is followed, with no polling, unlike the ignore path in the
        // next test.
        assertEquals("1", lastShot(lola).estado);
        assertEquals("1", store.notifications(me, "SHOT").get(0).visto);
        assertTrue(shot.isFinishing());
        assertEquals("Lola", text(cheers, R.id.activity_send_cheers_text3));
    }

    /**
     * Ignore works in the background here, so each effect is polled: estado "2", a block from me
     * to the sender, then ShotSend finishing with no further screen. Later finishes at once,
     * leaves estado "0" and blocks no one.
     */
    @Test
    public void ignoringBlocksTheSenderAndLaterKeepsTheShotPending() {
        String ana = person("Ana");
        ShotSend shot = shotFrom(ana);
        shot.findViewById(R.id.activity_send_shot_ignore).performClick();
        TestSupport.waitUntil("the shot ignored", () -> "2".equals(lastShot(ana).estado));
        assertTrue(store.blocked(me, ana));
        TestSupport.waitUntil("ShotSend to close", shot::isFinishing);
        assertNull(shadowOf(shot).getNextStartedActivity());

        String eva = person("Eva");
        ShotSend later = shotFrom(eva);
        later.findViewById(R.id.activity_send_shot_later).performClick();
        assertTrue(later.isFinishing());
        // Polled even though ShotSend has already finished, because marking the notification seen
        // may land after the screen closes.
        TestSupport.waitUntil("the shot notification seen", () -> "1".equals(store.notifications(me, "SHOT").get(0).visto));
        assertEquals("0", lastShot(eva).estado);
        assertFalse(store.blocked(me, eva));
    }

    /**
     * Tapping the sender's image starts ProfileOtherShot for a result. Accepting there must return
     * RESULT_SHOT and update the Store, and that same result handed back to ShotSend must open
     * Cheers.
     */
    @Test
    public void acceptingOnTheSendersProfileHandsBackToCheers() {
        String marta = person("Marta");
        ShotSend shot = shotFrom(marta);
        shot.findViewById(R.id.activity_send_shot_image).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(shot).getNextStartedActivityForResult();
        assertEquals(ProfileOtherShot.REQUEST_SHOT, asked.requestCode);
        // Robolectric does not launch activities started for a result, so the profile is built by
        // hand from the captured intent.
        ProfileOtherShot profile = Robolectric.buildActivity(ProfileOtherShot.class, asked.intent).setup().get();
        TestSupport.waitUntil("the sender's profile", () -> text(profile, R.id.item_profile_textview_nameage).startsWith("Marta"));
        assertEquals("Bartender", text(profile, R.id.item_profile_textview_empleo));
        profile.findViewById(R.id.activity_insidebar_shot_image).performClick();
        TestSupport.waitUntil("the profile to close", profile::isFinishing);
        assertEquals(ProfileOtherShot.RESULT_SHOT, shadowOf(profile).getResultCode());
        assertEquals("1", lastShot(marta).estado);
        assertEquals("1", store.notifications(me, "SHOT").get(0).visto);
        // The result is fed back with no data intent, so ShotSend has to act on the RESULT_SHOT
        // code alone.
        shadowOf(shot).receiveResult(asked.intent, ProfileOtherShot.RESULT_SHOT, null);
        assertEquals("Marta", text(TestSupport.follow(shot, Cheers.class), R.id.activity_send_cheers_text3));
    }

    /**
     * Here me is the sender and the other person the receiver. The status_shot call with estado 1
     * plays her acceptance, which must leave a CHEERS notification for me that fromPush can find.
     * The chat has to exist on the server before accept is tapped, hence the poll on chat_list.
     */
    @Test
    public void cheersFromItsPushOpensTheChatOrWaits() {
        String sara = person("Sara");
        TestSupport.call("POST", "send_shot/" + me + "/" + sara, "{}");
        TestSupport.call("POST", "status_shot/" + me + "/" + sara, "{\"estado\":1}");
        Cheers cheers = fromPush(Cheers.class, "CHEERS");
        assertEquals("Sara", text(cheers, R.id.activity_send_cheers_text3));
        TestSupport.waitUntil("the chat on the server",
                () -> TestSupport.call("GET", "chat_list/" + me, null).contains("\"other_id\":\"" + sara + "\""));
        cheers.findViewById(R.id.activity_send_cheers_accept).performClick();
        Intent chat = shadowOf(cheers).getNextStartedActivity();
        assertEquals(ChatHistory.class.getName(), chat.getComponent().getClassName());
        assertEquals(me, chat.getStringExtra(ChatHistory.USER_P));
        assertEquals(sara, chat.getStringExtra(ChatHistory.USER_S));
        assertEquals("Sara", chat.getStringExtra(ChatHistory.USER_NAME));
        TestSupport.waitUntil("the cheers notification seen", () -> "1".equals(store.notifications(me, "CHEERS").get(0).visto));

        // The same CHEERS notification pushed a second time opens Cheers again; later must close
        // it without starting any screen.
        Cheers again = fromPush(Cheers.class, "CHEERS");
        again.findViewById(R.id.activity_send_cheers_later).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Adds a woman straight into the Store with three shots and the job Bartender, and returns her
     * id; the profile test checks that job text.
     */
    private String person(String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("nombre", name);
        fields.addProperty("sexo", "F");
        fields.addProperty("shots", "3");
        fields.addProperty("trabajo", "Bartender");
        return store.addUser(fields);
    }

    /** {@code sender} sends the signed-in person a shot; the push opens ShotSend. */
    private ShotSend shotFrom(String sender) {
        // The route takes the sender first and the receiver second, as in the cheers test where me
        // sends.
        TestSupport.call("POST", "send_shot/" + sender + "/" + me, "{}");
        return fromPush(ShotSend.class, "SHOT");
    }

    /**
     * Pushes the first notification of the given accion, asserts the app posted a system
     * notification whose tap targets screen, and builds that screen from the tap intent.
     */
    private <T extends Activity> T fromPush(Class<T> screen, String accion) {
        Notification shown = TestSupport.deliverPush(TestSupport.pushFor(me, store.notifications(me, accion).get(0).id));
        assertNotNull("a notification for the push", shown);
        // getSavedIntent reads the intent wrapped by the PendingIntent without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), tap.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, tap).setup().get();
        TestSupport.dropStarted(opened); // what earlier screens started is not this screen's doing
        return opened;
    }

    /**
     * Walks every Store shot and keeps the last one from sender to me, so the later entry in the
     * Store's order wins when there are several; returns null if there is none.
     */
    private Store.Shot lastShot(String sender) {
        Store.Shot last = null;
        for (Store.Shot s : store.shots()) {
            if (s.from.equals(sender) && s.to.equals(me)) {
                last = s;
            }
        }
        return last;
    }
}
