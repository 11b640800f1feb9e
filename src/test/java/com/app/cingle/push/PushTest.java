/*
 * Tests push handling against the test store: each push is built from the id of a stored
 * notification and handed to TestSupport.deliverPush, whose returned Notification is null when
 * nothing is shown. The tests check the text of the shown notification and where a tap leads: a
 * chat goes to ChatHistory and a shot goes to ShotSend. They also check that a push addressed to
 * another user_s is dropped, and that a push whose data arrives as launcher extras is routed
 * through Login. The last test follows the launcher badge count stored in the "LAUNCHER_BADGE"
 * preferences as pending items load and pushes arrive.
 */
package com.app.cingle.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.Login;
import com.app.cingle.activity.chat.ChatHistory;
import com.app.cingle.activity.insidebar.ShotSend;
import com.app.cingle.service.AppFirebaseInstanceIdService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.TypefaceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1 (push messages) and B2 (launcher badge). */
@RunWith(AppTestRunner.class)
public class PushTest {
    /**
     * Every test shares one store handle; person and the notification lookups both go through it.
     */
    private final Store store = TestSupport.store();

    @Test
    public void aChatPushOpensTheConversation() {
        // Opening Home signs a person in, and that person's id becomes the push recipient.
        String me = UserService.getCurrentUser(TestSupport.home("M")).optString("id");
        String lola = person("Lola");
        // The message is sent encoded, and the notification must show it decoded back to the same
        // text.
        TestSupport.sendMessage(lola, me, TypefaceUtil.encodeMessage("¿Vienes? 🍸"));
        // The push is built from the first CHAT notification that the store holds for me.
        Notification shown = TestSupport.deliverPush(TestSupport.pushFor(me, store.notifications(me, "CHAT").get(0).id));
        assertNotNull(shown);
        assertEquals("¿Vienes? 🍸", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatHistory.class.getName(), tap.getComponent().getClassName());
        assertEquals(lola, tap.getStringExtra(ChatHistory.USER_S));
        // The conversation is built from the tap intent itself, so it must open on Lola's chat.
        ActivityController<ChatHistory> chat = Robolectric.buildActivity(ChatHistory.class, tap).setup();
        try {
            assertEquals("Lola", ((TextView) chat.get().findViewById(R.id.toolbar_chat_history_tittle)).getText().toString());
            TestSupport.waitUntil("the message", () -> chat.get().<android.support.v7.widget.RecyclerView>findViewById(
                    R.id.activity_chat_history_recycler).getAdapter().getItemCount() == 1);
        } finally {
            // Tearing the screen down in finally runs even when an assertion above fails.
            chat.pause().stop().destroy();
        }
        // The legacy Firebase token-refresh action must resolve, within the app's own package, to
        // the app's instance-id service.
        Intent token = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(AppFirebaseInstanceIdService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(token, 0).serviceInfo.name);
    }

    @Test
    public void aChatPushForAnotherPersonShowsNothing() {
        String me = UserService.getCurrentUser(TestSupport.home("F")).optString("id");
        String lola = person("Lola");
        String eva = person("Eva");
        TestSupport.sendMessage(lola, eva, "hi");
        Map<String, String> push = TestSupport.pushFor(eva, store.notifications(eva, "CHAT").get(0).id);
        // The push is addressed to Eva while a different person is signed in, so nothing is shown.
        assertNull(TestSupport.deliverPush(push));
        // Changing only user_s to the signed-in id makes the same push show, so this key alone
        // decides.
        push.put("user_s", me);
        assertNotNull(TestSupport.deliverPush(push));
    }

    @Test
    public void aPushTappedInTheBackgroundIsRoutedFromTheLauncher() {
        String me = UserService.getCurrentUser(TestSupport.home("M")).optString("id");
        String ana = person("Ana");
        // A shot from Ana to me creates the SHOT notification that the push refers to.
        TestSupport.call("POST", "send_shot/" + ana + "/" + me, "{}");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Each push field is copied onto the launch intent as a string extra, so Login receives
        // them as launcher extras.
        for (Map.Entry<String, String> e : TestSupport.pushFor(me, store.notifications(me, "SHOT").get(0).id).entrySet()) {
            launcher.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildActivity(Login.class, launcher).setup();
        // The first notification posted in this test must be the one Login raised from those
        // extras.
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("SHOT", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ShotSend.class.getName(), tap.getComponent().getClassName());
        assertEquals(ana, tap.getStringExtra(ShotSend.SENDER_ID));
    }

    @Test
    public void shotPushesFromTwoPeopleStayTwoNotificationsEachOpeningItsSender() {
        String me = UserService.getCurrentUser(TestSupport.home("M")).optString("id");
        String ana = person("Ana");
        // eva is ana's id plus 27, so ana "5" would give "32".
        String eva = String.valueOf(Integer.parseInt(ana) + 27); // the same modulo 27
        JsonObject fields = new JsonObject();
        fields.addProperty("id", eva);
        fields.addProperty("shots", "3");
        // addUser must return the id that was given, or the ids would not share their value modulo
        // 27.
        assertEquals(eva, store.addUser(fields));
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(android.app.NotificationManager.class);
        // The count taken before is subtracted, so earlier notifications do not disturb the check
        // for two new ones.
        int before = shadowOf(manager).getAllNotifications().size();
        TestSupport.call("POST", "send_shot/" + ana + "/" + me, "{}");
        Notification first = TestSupport.deliverPush(TestSupport.pushFor(me, store.notifications(me, "SHOT").get(0).id));
        TestSupport.call("POST", "send_shot/" + eva + "/" + me, "{}");
        TestSupport.deliverPush(TestSupport.pushFor(me, store.notifications(me, "SHOT").get(0).id));
        assertEquals(before + 2, shadowOf(manager).getAllNotifications().size());
        // Ana's notification must still open Ana after Eva's push, so the second push did not
        // replace it.
        assertEquals(ana, shadowOf(first.contentIntent).getSavedIntent().getStringExtra(ShotSend.SENDER_ID));
    }

    @Test
    public void theLauncherBadgeShowsThePendingCountThenCountsPushes() {
        // The flag is set before the person signs in, and the first chat push below must still
        // raise the count.
        RuntimeEnvironment.getApplication().getSharedPreferences("LAUNCHER_BADGE", Context.MODE_PRIVATE).edit()
                .putBoolean("LAST_PUSH_BADGE", true).commit(); // left by a chat push in an earlier process
        String facebookId = TestSupport.finishedPerson("M");
        String me = store.userIdByFacebook(facebookId);
        TestSupport.call("POST", "send_shot/" + person("Lola") + "/" + me, "{}");
        String eva = person("Eva");
        TestSupport.sendMessage(eva, me, "hi");
        TestSupport.homeAs(facebookId, "male");
        // One shot from Lola plus one chat from Eva gives a pending count of 2.
        TestSupport.waitUntil("the pending count on the badge", () -> badge() == 2);

        // Draining first keeps Home's own requests from changing the badge during the pushes.
        TestSupport.drain(); // Home's own requests end while it is open
        Home.self = null; // the pushes reach a process where Home is not open
        String chat = store.notifications(me, "CHAT").get(0).id;
        TestSupport.deliverPush(TestSupport.pushFor(me, chat));
        // The first chat push adds one, taking the count from 2 to 3.
        assertEquals(3, badge());
        TestSupport.sendMessage(eva, me, "are you there?");
        // The same CHAT notification id is pushed again after a new message.
        TestSupport.deliverPush(TestSupport.pushFor(me, chat));
        assertEquals("chat pushes after the first add nothing", 3, badge());
        TestSupport.call("POST", "send_shot/" + person("Ana") + "/" + me, "{}");
        TestSupport.deliverPush(TestSupport.pushFor(me, store.notifications(me, "SHOT").get(0).id));
        // A shot push still adds one, taking the count from 3 to 4.
        assertEquals(4, badge());
    }

    /**
     * Creates a stored user with a name and a shots value of "3", and returns the new id.
     */
    private String person(String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("nombre", name);
        fields.addProperty("shots", "3");
        return store.addUser(fields);
    }

    private static int badge() {
        // A value of -1 means the badge has never been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LAUNCHER_BADGE", Context.MODE_PRIVATE)
                .getInt("CURRENT_BADGE", -1);
    }
}
