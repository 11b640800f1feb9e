/*
 * Tests location handling between Home, Login, LocationService and ServiceLocationActivity using
 * Robolectric's shadow location manager. Once permission is granted, a simulated fix must land as
 * string coordinates on the current user and must order the search results so that a near place
 * comes first. When GPS is off, Home keeps starting ServiceLocationActivity for a result until a
 * result arrives after GPS has been turned on. The shadow providers and permissions must be set up
 * before Home or Login is built, because building those screens starts the checks.
 */
package com.app.cingle.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.Login;
import com.app.cingle.activity.ServiceLocationActivity;
import com.app.cingle.domain.BarEvent;
import com.app.cingle.enums.BarFilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job B4: location permission, updates stored on the user and sent as lat/lon; GPS off asks for it. */
@RunWith(AppTestRunner.class)
public class LocationTest {

    /**
     * Both the fine and the coarse permission are granted and reported together.
     */
    private static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static ShadowLocationManager locations() {
        return Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    /** The next screen {@code from} started for a result, other screens dropped. */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, String what) {
        // The one-element array holds the result, because a lambda can only assign through an
        // effectively final reference.
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll removes one started screen, so requests started by other screens are dropped
        // until one is found.
        TestSupport.waitUntil(what, () ->
                (next[0] = Shadows.shadowOf(from).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    @Test
    public void grantedLocationIsStoredOnTheUserAndSentWithTheSearch() {
        Home home = TestSupport.home("M");
        ShadowActivity.IntentForResult ask = nextForResult(home, "the permission request");
        assertEquals(LocationService.LOCATION_REQUEST, ask.requestCode);
        // The shadow grant comes before the callback, so any permission check that Home makes
        // there sees the permissions as granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        home.onRequestPermissionsResult(LocationService.LOCATION_REQUEST, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Location atClubRetiro = new Location(LocationManager.GPS_PROVIDER);
        atClubRetiro.setLatitude(40.415);
        atClubRetiro.setLongitude(-3.685);
        // The fix goes to the GPS provider's listeners, as a real device update would.
        locations().simulateLocation(atClubRetiro);
        TestSupport.settle();
        // The coordinates are stored as strings, on both the current and the last current user.
        assertEquals("40.415", UserService.getCurrentUser(home).optString("latitude"));
        assertEquals("-3.685", UserService.getLastCurrentUser(home).optString("longitude"));

        Home.searchBar("", true, BarFilterType.ALL);
        // The loop returns on its first pass, so it only checks whether place 16 is first in the
        // list.
        TestSupport.waitUntil("places sorted from the new position", () -> {
            for (BarEvent item : BarServices.getInstance().barsEvents) {
                return item.isBar() && "16".equals(item.getBar().optString("id"));
            }
            return false;
        });
        // The first place must be marked near the simulated position.
        assertTrue(BarServices.getInstance().barsEvents.get(0).getBar().isNear());
    }

    @Test
    public void gpsTurnedOnFromTheSignInScreenStartsUpdatesAndHomeThenHoldsTheService() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // With only the network provider on, Login asks for GPS using the ACTIVATE_GPS request
        // code.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Login login = (Login) TestSupport.signIn(TestSupport.finishedPerson("M"), "male");
        // A cancelled result arrives while GPS is still off; the next result arrives after GPS has
        // been turned on.
        login.onActivityResult(LocationService.ACTIVATE_GPS, Activity.RESULT_CANCELED, null);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        login.onActivityResult(LocationService.ACTIVATE_GPS, Activity.RESULT_OK, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.42);
        fix.setLongitude(-3.7);
        locations().simulateLocation(fix);
        TestSupport.settle();
        // The simulated fix must be the same object that LocationService kept as its last
        // location.
        assertEquals(fix, LocationService.mLastLocation);

        Home home = TestSupport.follow(login, Home.class);
        // After sign-in, the service must hold Home as its context.
        assertSame(home, LocationService.context);
    }

    @Test
    public void gpsOffOpensTheLocationScreenUntilItIsOn() {
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Home home = TestSupport.home("F");
        ShadowActivity.IntentForResult ask = nextForResult(home, "the location screen");
        // Other screens started for a result are skipped until the location screen appears.
        while (!ask.intent.getComponent().getClassName().equals(ServiceLocationActivity.class.getName())) {
            ask = nextForResult(home, "the location screen");
        }
        assertEquals(LocationService.ACTIVATE_GPS, ask.requestCode);

        ActivityController<ServiceLocationActivity> screen =
                Robolectric.buildActivity(ServiceLocationActivity.class, ask.intent).setup();
        // The button must open the system's location source settings.
        screen.get().findViewById(R.id.service_location_settings).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Shadows.shadowOf(screen.get()).getNextStartedActivity().getAction());
        screen.get().onBackPressed();
        // Going back without turning GPS on returns the screen's result code to Home, which must
        // ask again.
        Shadows.shadowOf(home).receiveResult(ask.intent, Shadows.shadowOf(screen.get()).getResultCode(), null);
        ShadowActivity.IntentForResult again = nextForResult(home, "the location screen again");
        assertEquals(ServiceLocationActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(LocationService.ACTIVATE_GPS, again.requestCode);

        ActivityController<ServiceLocationActivity> second =
                Robolectric.buildActivity(ServiceLocationActivity.class, again.intent).setup();
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming lets the screen see that GPS is now on, and it finishes with
        // RESULT_OK.
        second.pause().resume();
        assertTrue(second.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(second.get()).getResultCode());
        // Every start so far is drained, so the final null check sees only what the OK result
        // causes.
        while (Shadows.shadowOf(home).getNextStartedActivityForResult() != null) {
            // the screens started so far
        }
        Shadows.shadowOf(home).receiveResult(again.intent, Activity.RESULT_OK, null);
        TestSupport.settle();
        // Once GPS is on, Home must start no further screen for a result.
        assertNull(Shadows.shadowOf(home).getNextStartedActivityForResult());
    }
}
