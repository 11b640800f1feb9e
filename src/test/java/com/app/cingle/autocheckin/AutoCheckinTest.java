/*
 * Drives GpsTrackerAlarmReceiver the way the repeating alarm set by Home would, by taking the
 * broadcast from the shadow alarm manager and passing it to a new receiver. Each test first builds
 * Home, because alarmGoesOff needs the alarm that Home schedules. The tests cover a suggestion
 * notification for a nearby bar with people, a check-out that clears Home's banner, a suggestion
 * that comes once until the "DATENO" preferences are cleared, and a reserved check-in that is
 * kept. The state between steps lives in Home's check-in value, the current user's latitude and
 * longitude, and the shared test store.
 */
package com.app.cingle.autocheckin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.service.UserService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Calendar;

import static com.app.cingle.TestSupport.checkedOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job B3: Home's repeating alarm runs GpsTrackerAlarmReceiver, which suggests a bar or checks out. */
@RunWith(AppTestRunner.class)
public class AutoCheckinTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The alarm Home set goes off: its broadcast reaches a new receiver, as the system does. */
    private static void alarmGoesOff() {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Only the next scheduled alarm is read; if Home has set none, the test fails at the check
        // below rather than throwing a NullPointerException.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("Home set the check-in alarm", alarm);
        // The intent saved inside the alarm's PendingIntent is what the system would broadcast.
        Intent broadcast = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GpsTrackerAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        // The receiver is called directly with the application context, so its work starts in this
        // thread.
        new GpsTrackerAlarmReceiver().onReceive(app(), broadcast);
    }

    /** Checks in at a place as Home stores it, stamped at noon today (Home drops morning stamps). */
    private static void checkedInAt(Home home, String id, boolean reserved) throws Exception {
        // The keys follow the place JSON that Home stores, and RESERVADO is the flag that decides
        // whether the check-in is kept.
        JSONObject bar = new JSONObject().put("id", id).put("nombre", "Place " + id).put("RESERVADO", reserved);
        Home.setYOUAREAT(home, bar.toString());
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // The stamp is set to noon today so that Home keeps the check-in.
        home.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
                .putString(Home.DAY, "" + noon.getTimeInMillis()).commit();
        Home.updateYouAreAt(home, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Home draws the banner
    }

    @Test
    public void notCheckedInTheAlarmSuggestsTheNearBarWithPeople() {
        Home home = TestSupport.home("M");
        alarmGoesOff();
        // The suggestion is found under notification id 1234, and every test here looks it up by
        // that id.
        TestSupport.waitUntil("the suggestion", () -> notifications().getNotification(1234) != null);
        Notification n = notifications().getNotification(1234);
        String text = Shadows.shadowOf(n).getContentText().toString();
        // The assertion message is the text itself, so a failure shows what was actually posted.
        assertTrue(text, text.contains(home.getString(R.string.notiauto)) && text.contains("La Cerveceria del Sol"));
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());
        // The tap intent carries the bar's id "11" and its name as extras back into Home.
        assertEquals("11", open.getStringExtra("idsitio"));
        assertTrue(open.getStringExtra("name").contains("La Cerveceria del Sol"));
        TestSupport.settle();
        // The test lets pending work settle before checking that bar 11 was never checked out.
        assertFalse("no check-out without a check-in", checkedOut(home, "11"));
    }

    @Test
    public void checkedInAndFarAwayTheAlarmChecksOutAndClearsTheBanner() throws Exception {
        Home home = TestSupport.home("F");
        // The place is not reserved, so it can be checked out.
        checkedInAt(home, "13", false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fr_youare_at).getVisibility());
        alarmGoesOff();
        // The check-out alone is not enough: the stored value must also be empty and the banner
        // gone.
        TestSupport.waitUntil("the check-out", () -> checkedOut(home, "13") && "".equals(Home.getYOUAREAT(home))
                && home.findViewById(R.id.fr_youare_at).getVisibility() == View.GONE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one more second, no layout request may be left pending, which shows the screen has
        // been laid out again.
        assertFalse("the screen is laid out again without the banner", home.getWindow().getDecorView().isLayoutRequested());
        assertNull(notifications().getNotification(1234));
    }

    @Test
    public void theSuggestionComesOnceADayAndOpensItsBar() throws Exception {
        Home home = TestSupport.home("M");
        alarmGoesOff();
        TestSupport.waitUntil("the suggestion", () -> notifications().getNotification(1234) != null);
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        alarmGoesOff();
        TestSupport.settle();
        assertNull(notifications().getNotification(1234));

        // The next day, near another bar with people: its suggestion opens that bar.
        app().getSharedPreferences("DATENO", Context.MODE_PRIVATE).edit().clear().commit();
        com.google.gson.JsonObject woman = new com.google.gson.JsonObject();
        woman.addProperty("sexo", "F");
        String her = TestSupport.store().addUser(woman);
        // A woman shows interest in bar 13, which gives that bar people.
        TestSupport.store().setInterest(her, "13", 0);
        // The user's position is moved next to bar 13 before the alarm goes off again.
        UserService.getCurrentUser(home).put("latitude", "40.425");
        UserService.getCurrentUser(home).put("longitude", "-3.704");
        alarmGoesOff();
        TestSupport.waitUntil("the next suggestion", () -> notifications().getNotification(1234) != null);
        Notification n = notifications().getNotification(1234);
        assertTrue(Shadows.shadowOf(n).getContentText().toString().contains("Taberna Malasana"));
        assertEquals("13", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("idsitio"));
        // The interest is removed again, so bar 13 has no one left in the store afterwards.
        TestSupport.store().removeInterest(her, "13");
    }

    @Test
    public void onlyANearBarCountsAndAReservedOneKeepsTheCheckIn() throws Exception {
        Home home = TestSupport.home("M");
        // Bar 11 is near the user's position, so the alarm keeps this check-in.
        checkedInAt(home, "11", false);
        alarmGoesOff();
        TestSupport.settle();
        assertFalse(checkedOut(home, "11"));
        // Bar 14 is reserved, so the check-in stays even though this test does not check its
        // distance.
        checkedInAt(home, "14", true);
        alarmGoesOff();
        TestSupport.settle();
        assertFalse(checkedOut(home, "14"));
        assertFalse(Home.getYOUAREAT(home).isEmpty());

        // The check-in is cleared first, so the last alarm can only suggest a bar and cannot check
        // one out.
        Home.resetYOUAREAT(home);
        // These coordinates are far from the ones used elsewhere in this file, so no bar is near.
        UserService.getCurrentUser(home).put("latitude", "41.3874");
        UserService.getCurrentUser(home).put("longitude", "2.1686");
        alarmGoesOff();
        TestSupport.settle();
        assertNull("no bar near a person far from all", notifications().getNotification(1234));
    }
}
