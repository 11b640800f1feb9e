/*
 * Tests the Preference, RequestBar and InviteFriend screens reached from Home's navigation drawer.
 * open clears what Home has already started, fires the drawer item and follows to the started
 * screen. It then clears that screen's started list too, so later getNextStartedActivity calls see
 * only what the screen under test starts. Dialog buttons are pressed through tapButton, which
 * drains the main looper so the click's effects run before the asserts. Server results come from
 * the Store or serverUser and are compared as strings through str; PurchaseTest reuses open and
 * str.
 */
package com.app.cingle.activity.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.Login;
import com.app.cingle.customviews.rangebar.RangeBar;
import com.app.cingle.service.UserService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.app.cingle.TestSupport.serverUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs M1 (Preference), M2 (RequestBar) and M4 (InviteFriend), opened from Home's drawer. */
@RunWith(AppTestRunner.class)
public class MenuTest {

    /** Taps a drawer item of Home and opens the screen it starts. */
    static <T extends Activity> T open(Home home, int item, Class<T> screen) {
        // Clears Home's earlier starts so the screen followed next is the one this drawer item
        // starts.
        TestSupport.dropStarted(home);
        NavigationView nav = home.findViewById(R.id.navigation_view);
        // Dispatches the item id to the menu's callback the way a selection in the drawer would.
        nav.getMenu().performIdentifierAction(item, 0);
        T opened = TestSupport.follow(home, screen);
        TestSupport.dropStarted(opened);
        return opened;
    }

    /**
     * Returns "" for a missing key or a JSON null, otherwise the value as a string; for example
     * {"rango_min":22} gives "22" and {"x":null} gives "".
     */
    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * Presses button which, a DialogInterface.BUTTON_* constant, on the newest dialog, whether it
     * is the platform AlertDialog or the support-library one.
     */
    static void tapButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        }
        // Runs the handlers the click posted, such as starting an activity or a request, before
        // the caller asserts.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Chooses female, moves the thumbs to indices 4 and 14 and turns cheers notifications off. The
     * server must then hold rango_min 22 and rango_max 32, so these asserts require each index to
     * be an age counted up from 18 (4 + 18 = 22, 14 + 18 = 32).
     */
    @Test
    public void preferencesAreSentWhenLeaving() {
        Home home = TestSupport.home("M");
        Preference pref = open(home, R.id.home_menu_nav_preferences, Preference.class);
        pref.findViewById(R.id.activity_preferences_female_background).performClick();
        ((RangeBar) pref.findViewById(R.id.activity_preferences_seekbar)).setThumbIndices(4, 14);
        ((SwitchCompat) pref.findViewById(R.id.activity_preferences_switch_notification_cheers)).setChecked(false);
        pref.finish(); // leaving (Robolectric's back press skips the screen's own finish)
        // Only rango_max is polled; the other fields are read once afterward, so the test expects
        // them to arrive in the same update.
        TestSupport.waitUntil("the preferences on the server", () -> "32".equals(str(serverUser(home), "rango_max")));
        JsonObject user = serverUser(home);
        assertEquals("22", str(user, "rango_min"));
        assertEquals("F", str(user, "gender_look_for"));
        assertEquals("0", str(user, "cheers_notification_enabled"));
    }

    /**
     * With system notifications off, the message switch starts unchecked, and tapping it must show
     * a dialog whose negative button opens the app's notification settings.
     */
    @Test
    public void switchWithSystemNotificationsOffOffersTheSettings() {
        Home home = TestSupport.home("F");
        Shadows.shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        Preference pref = open(home, R.id.home_menu_nav_preferences, Preference.class);
        SwitchCompat message = pref.findViewById(R.id.activity_preferences_switch_notification_message);
        assertFalse(message.isChecked());
        message.performClick();
        tapButton(DialogInterface.BUTTON_NEGATIVE);
        Intent settings = Shadows.shadowOf(pref).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The package goes in the "app_package" extra, which the test reads back from the settings
        // intent.
        assertEquals(pref.getPackageName(), settings.getStringExtra("app_package"));
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        Home home = TestSupport.home("M");
        Preference pref = open(home, R.id.home_menu_nav_preferences, Preference.class);
        pref.findViewById(R.id.activity_preferences_frame_logout).performClick();
        tapButton(DialogInterface.BUTTON_POSITIVE);
        Intent next = TestSupport.nextStarted(pref);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Masks the flags so that other flags may be set as well; only FLAG_ACTIVITY_CLEAR_TASK is
        // required.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Log out must leave no current user and an empty last-login string.
        assertNull(UserService.getCurrentUser(pref));
        assertEquals("", UserService.getLastCurrentLogin(pref));
    }

    @Test
    public void deleteAccountRemovesItOnTheServerThenLogsOut() {
        Home home = TestSupport.home("F");
        // The id is read before deleting, since the session no longer has a current user
        // afterward.
        String id = UserService.getCurrentUser(home).optString("id");
        Preference pref = open(home, R.id.home_menu_nav_preferences, Preference.class);
        pref.findViewById(R.id.activity_preferences_frame_remove_account).performClick();
        tapButton(DialogInterface.BUTTON_POSITIVE);
        Intent next = TestSupport.nextStarted(pref);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertNull(TestSupport.store().user(id));
        assertNull(UserService.getCurrentUser(pref));
    }

    @Test
    public void requestBarSendsTheVenueAndClosesAfterThanks() {
        Home home = TestSupport.home("M");
        RequestBar request = open(home, R.id.home_menu_request_bar, RequestBar.class);
        // nanoTime makes the venue name unique, so the filter below finds this test's request
        // among any others in the Store.
        String name = "Bar " + System.nanoTime();
        ((EditText) request.findViewById(R.id.activity_request_bar_edittext_name_bar)).setText(name);
        ((EditText) request.findViewById(R.id.activity_request_bar_edittext_bar_city)).setText("Sevilla");
        request.findViewById(R.id.activity_request_bar_button_request).performClick();
        String thanks = request.getString(R.string.activity_request_bar_success_message);
        TestSupport.waitUntil("the thanks dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && thanks.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The screen stays open while the thanks dialog shows; only its positive button closes it.
        assertFalse(request.isFinishing());
        JsonObject sent = TestSupport.store().siteRequests().stream()
                .filter(o -> name.equals(str(o, "sitio"))).findFirst().get();
        assertEquals("Sevilla", str(sent, "ciudad"));
        assertEquals(UserService.getCurrentUser(home).optString("id"), str(sent, "idusuario"));
        tapButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(request.isFinishing());
    }

    @Test
    public void requestBarWithAnEmptyFieldShowsTheErrorAndSendsNothing() {
        Home home = TestSupport.home("M");
        RequestBar request = open(home, R.id.home_menu_request_bar, RequestBar.class);
        // The count is taken first; the city is left empty, so the request must be refused.
        int before = TestSupport.store().siteRequests().size();
        ((EditText) request.findViewById(R.id.activity_request_bar_edittext_name_bar)).setText("Only a name");
        request.findViewById(R.id.activity_request_bar_button_request).performClick();
        // Lets background work finish, so a request sent by mistake would show up in the count.
        TestSupport.settle();
        assertEquals(before, TestSupport.store().siteRequests().size());
        assertFalse(request.isFinishing());
        assertEquals(request.getString(R.string.activity_request_bar_empty_error),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void inviteFriendSharesTheTextWithTheCode() {
        Home home = TestSupport.home("F");
        String code = UserService.getCurrentUser(home).optString("codigo_usuario");
        // Guards the contains check below, which would pass for any text if the code were empty.
        assertFalse(code.isEmpty());
        InviteFriend invite = open(home, R.id.home_menu_nav_invite_friends, InviteFriend.class);
        invite.findViewById(R.id.invite_friend_button_share).performClick();
        Intent chooser = Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
