package com.app.cingle.activity.menu;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.customviews.rangebar.RangeBar;
import com.app.cingle.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProbeMenuTest {
    @Test
    public void probe() {
        Home home = TestSupport.home("M");
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("PROBE dialog after home " + d);
        android.content.Intent i;
        while ((i = Shadows.shadowOf(home).getNextStartedActivity()) != null) System.out.println("PROBE started " + i);
        Preference pref = MenuTest.open(home, R.id.home_menu_nav_preferences, Preference.class);
        System.out.println("PROBE user " + UserService.getCurrentUser(home).getData());
        Shadows.shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SwitchCompat message = pref.findViewById(R.id.activity_preferences_switch_notification_message);
        message.performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) System.out.println("PROBE dialog " + d + " " + d.isShowing());
        pref.findViewById(R.id.activity_preferences_female_background).performClick();
        ((RangeBar) pref.findViewById(R.id.activity_preferences_seekbar)).setThumbIndices(4, 14);
        System.out.println("PROBE before finish " + UserService.getCurrentUser(home).getData());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        pref.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        System.out.println("PROBE finishing " + pref.isFinishing() + " local " + UserService.getCurrentUser(home).getData());
        for (int k = 0; k < 3; k++) { TestSupport.settle(); System.out.println("PROBE srv " + TestSupport.server().store().user(UserService.getCurrentUser(home).optString("id")).get("rango_min")); }
        System.out.println("PROBE server " + TestSupport.server().store().user(UserService.getCurrentUser(home).optString("id")));
    }
}
