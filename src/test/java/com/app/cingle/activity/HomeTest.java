/*
 * Robolectric tests that drive the Home activity against a shared in-memory backend reached
 * through TestSupport.store(), covering its tabs, places list, search, map, check-in banner,
 * drawer and push topics. Before each test, located() grants location permission and plants a
 * device fix, and home() signs in and waits for a seeded place row to appear. The row helpers find
 * list rows by their visible text after forcing a layout pass. The map helpers reach the MapView's
 * map and, through reflection, its pins. advance() drains the main looper so animations finish.
 * The store and the BarServices singleton are shared between tests, which is why parisBars()
 * checks before adding anything.
 */
package com.app.cingle.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.event.BarDetail;
import com.app.cingle.activity.event.EventDetail;
import com.app.cingle.activity.menu.InviteFriend;
import com.app.cingle.activity.menu.Preference;
import com.app.cingle.activity.menu.RequestBar;
import com.app.cingle.activity.menu.RockstarPlan;
import com.app.cingle.activity.menu.VipActivity;
import com.app.cingle.activity.profile.Profile;
import com.app.cingle.service.BarServices;
import com.app.cingle.service.UserService;
import com.app.cingle.util.CircleBarView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.List;

import backend.Store;

import static com.app.cingle.TestSupport.id;
import static com.app.cingle.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Home's shell, places tab (list, search, map, rows), check-in banner, drawer items, topics and tokens. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeTest {

    /** Location granted and the device at the seed's centre, so places have distances. */
    @Before
    public void located() {
        // The same point the map-centre button must bring the camera back to in
        // mapFlipsPinsCentresSearchesHereAndOpensAPinsGroup, so every distance in the tests is
        // measured from here.
        locatedAt(40.4168, -3.7038);
    }

    /**
     * Grants both location permissions and gives the GPS and passive providers the same last-known
     * fix, stamped with the current time, so a lookup on either provider finds this point. Other
     * test classes can call it to move the device somewhere else.
     */
    public static void locatedAt(double lat, double lon) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setTime(System.currentTimeMillis());
            Shadows.shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    /** Signs in as a new person with the Facebook id given, opens Home and waits for the places. */
    public static Home home(String facebookId) {
        // Signs in as a male profile. The wait polls row(), which redoes the layout pass each
        // time, until the seeded bar is drawn.
        Home home = TestSupport.homeAs(facebookId, "male");
        TestSupport.waitUntil("the places", () -> row(home, "La Cerveceria del Sol") != null);
        return home;
    }

    /** Six bars in Paris (some 1000 km away): a second page of places, and places too far. */
    public static synchronized void parisBars() {
        // Adds nothing if any place named "Paris bar…" already exists, because the store outlives
        // a single test. The synchronized modifier keeps two callers from both passing this check.
        for (Store.Place p : store().places()) {
            if (p.name.startsWith("Paris bar")) {
                return;
            }
        }
        // i runs from 1 to 6, giving latitudes 48.851 to 48.856 at longitude 2.35 in city "2".
        // "Paris bar 6" is therefore the northernmost of the six, and pullToRefresh expects it as
        // the last item loaded.
        for (int i = 1; i <= 6; i++) {
            Store.Place p = new Store.Place();
            p.name = "Paris bar " + i;
            p.city = "Paris";
            p.cityId = "2";
            p.lat = 48.85 + i / 1000.0;
            p.lon = 2.35;
            store().addPlace(p);
        }
    }

    /**
     * Returns the id of the first place whose name matches exactly. It fails with the missing name
     * as the message rather than returning null.
     */
    public static String placeId(String name) {
        for (Store.Place p : store().places()) {
            if (p.name.equals(name)) {
                return p.id;
            }
        }
        throw new AssertionError(name);
    }

    /** The shown row of the places list (or of a dialog's list) with a text, after a layout pass. */
    public static View row(Activity home, String text) {
        // Searches the places timeline of the given activity.
        return row((RecyclerView) home.findViewById(R.id.fragment_home_timeline_recyclerview), text);
    }

    /**
     * Only children the RecyclerView has attached after the layout are checked. A row scrolled out
     * of the laid-out area counts as absent and gives null.
     */
    public static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A layout pass of the list (a dialog's list gets a size of its own). */
    public static RecyclerView layout(RecyclerView list) {
        // A list that has never been laid out reports 0 by 0, so it gets a 360 by 2000 px box
        // instead. A dialog's list then binds enough rows to be searched. Both sizes are EXACTLY
        // specs, so the list takes precisely that size.
        int w = list.getWidth() > 0 ? list.getWidth() : 360, h = list.getHeight() > 0 ? list.getHeight() : 2000;
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Keeps the list's current left and top and only sets its extent.
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + w, list.getTop() + h);
        return list;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text, ignoring case. Any view
     * that is not VISIBLE is skipped together with everything under it, so a hidden row or a
     * hidden banner never matches.
     */
    static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) {
            return true;
        }
        // The instanceof check in the loop condition makes plain views skip the child loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets animations (the map flip, the drawer's slide, which it steps as it draws) run their course. */
    public static void advance(Activity a) {
        // Runs main-looper work scheduled within the next second. It then steps the drawer's
        // scroller by hand, since nothing is drawn to step it. The final idle runs whatever that
        // step posted.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.drawer_layout).computeScroll();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static GoogleMap map(Home home) {
        // The one-element array lets the callback hand out its map. The map is returned only if
        // getMapAsync has already called back when it returns; otherwise the result is null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.fragment_embedded_map_view_mapview)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        // Invokes GoogleMap's non-public markers() by reflection to list the pins on the map. It
        // throws NoSuchMethodException if no such method is declared.
        Method m = GoogleMap.class.getDeclaredMethod("markers");
        m.setAccessible(true);
        return (List<Marker>) m.invoke(map);
    }

    static LatLng center(GoogleMap map) {
        // The camera's centre is taken as the middle of the visible region's bounds.
        return map.getProjection().getVisibleRegion().latLngBounds.getCenter();
    }

    @Test
    public void shellTabsBadgeDrawerCarouselAndBackTwice() {
        // One unseen LIKE from user 101 must show as a badge of "1" on the notifications tab.
        String fb = TestSupport.finishedPerson("M");
        store().notify("LIKE", "101", store().userIdByFacebook(fb), "");
        Home home = home(fb);
        TabLayout tabs = home.findViewById(R.id.tab_layout_home);
        assertEquals(3, tabs.getTabCount());
        // At start the places tab is selected, so its icon is the red variant and the chat tab's
        // icon is white. Selecting tab 2 swaps both icons.
        assertEquals(R.drawable.location_rojo, Shadows.shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.chat_blanco, Shadows.shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        TestSupport.waitUntil("the notifications badge", () -> "1".equals(
                ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.badge)).getText().toString()));
        assertEquals(View.VISIBLE, tabs.getTabAt(2).getCustomView().findViewById(R.id.badgeCotainer).getVisibility());
        tabs.getTabAt(2).select();
        assertEquals(R.drawable.chat_rojo, Shadows.shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.location_blanco, Shadows.shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());

        // The menu button opens the drawer. advance() lets the slide finish before isDrawerOpen is
        // checked.
        home.findViewById(R.id.image_view_menu_tab).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        advance(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        View header = ((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0);
        // The drawer header shows the signed-in user's "nombre" field, and tapping it opens
        // Profile.
        assertEquals(UserService.getCurrentUser(home).optString("nombre"),
                ((TextView) header.findViewById(R.id.home_menu_title)).getText().toString());
        header.performClick();
        assertEquals(Profile.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        // The two mini buttons in the drawer open WhoLikeMe and VipActivity. nextStarted takes
        // each started intent in order.
        home.findViewById(R.id.miniVipLikeImageButton).performClick();
        assertEquals(WhoLikeMe.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.miniVipImageButton).performClick();
        assertEquals(VipActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());

        // These steps must happen in this order. The first back closes the drawer. The second only
        // shows the twice_back toast and leaves Home running. The third finishes Home.
        home.onBackPressed();
        advance(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        home.onBackPressed();
        assertEquals(home.getString(R.string.twice_back), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void placesListShowsBarsDiscosAndEventsAndFilters() {
        Home home = home(TestSupport.finishedPerson("M"));
        // Bars, discos and events appear together in the one unfiltered list.
        for (String shown : new String[]{"Kapital Night", "Noche de Jazz", "Fiesta en la Terraza"}) {
            assertNotNull(shown, row(home, shown));
        }
        // The count circle's Facebook arc is the noFace share of its people arc.
        CircleBarView circle = row(home, "La Cerveceria del Sol").findViewById(R.id.item_timeline_circleView);
        // A Canvas stub records the sweep of each drawArc call, so the two arcs can be compared.
        // For example, a first sweep of 200 with noFace 1 out of noPerson 4 must give a second
        // sweep of 50.
        List<Float> sweeps = new java.util.ArrayList<>();
        circle.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                sweeps.add(sweep);
            }
        });
        // A zero noPerson would make the ratio meaningless, so the row must count at least one
        // person.
        assertTrue(circle.noPerson > 0);
        assertEquals(sweeps.get(0) * circle.noFace / circle.noPerson, sweeps.get(1), 0.01f);
        // Each entry is a chip id, a name that must appear and a name that must disappear. Taberna
        // Malasana is a bar, Kapital Night a disco and Fiesta en la Terraza an event. "Nothing"
        // names no place, so for the all chip only the first name matters.
        String[][] filters = {{"chip_filter_bar", "Taberna Malasana", "Kapital Night"},
                {"chip_filter_disco", "Kapital Night", "Taberna Malasana"},
                {"chip_filter_event", "Fiesta en la Terraza", "Taberna Malasana"},
                {"chip_filter_all", "Taberna Malasana", "Nothing"}};
        for (String[] f : filters) {
            // The chip is looked up by its id name at run time. The all chip comes last so the
            // full list is restored.
            home.findViewById(home.getResources().getIdentifier(f[0], "id", home.getPackageName())).performClick();
            TestSupport.waitUntil(f[0], () -> row(home, f[1]) != null && row(home, f[2]) == null);
        }
        // The request-bar button opens RequestBar.
        home.findViewById(R.id.fragment_home_request_bar).performClick();
        assertEquals(RequestBar.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void pullToRefreshReloadsAndScrollingLoadsTheNextPage() throws Exception {
        // The Paris bars push the place count past one page, so a second page exists.
        parisBars();
        Home home = home(TestSupport.finishedPerson("M"));
        // The interest in place 12 (El Tablao) is added after the list has loaded. Only a reload
        // can therefore show its going button.
        store().setInterest(id(home), "12", 1);
        SwipeRefreshLayout refresh = home.findViewById(R.id.pull_to_refresh_home);
        // setRefreshing does not call the refresh listener, so the private mListener is read and
        // called directly, as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.waitUntil("the refreshed list", () -> row(home, "El Tablao") != null
                && row(home, "El Tablao").findViewById(R.id.item_timeline_button_going).getVisibility() == View.VISIBLE);
        // Once the reload is handled the spinner must be stopped.
        assertFalse(refresh.isRefreshing());

        // Records the first page's size, which the next wait compares against.
        int firstPage = BarServices.getInstance().barsEvents.size();
        assertTrue(BarServices.getInstance().hasMorePages);
        RecyclerView list = home.findViewById(R.id.fragment_home_timeline_recyclerview);
        // Each poll scrolls 600 px further, until the endless list has appended a page.
        TestSupport.waitUntil("the second page", () -> {
            list.scrollBy(0, 600);
            return BarServices.getInstance().barsEvents.size() > firstPage;
        });
        assertEquals(2, BarServices.getInstance().currentPage);
        // Two pages hold every place and every event in the store.
        assertEquals(store().places().size() + store().events().size(), BarServices.getInstance().barsEvents.size());
        assertEquals("Paris bar 6", BarServices.getInstance().barsEvents.get(BarServices.getInstance().barsEvents.size() - 1)
                .getBar().optString("nombre"));
    }

    @Test
    public void emptyListPanelReloadsAndNoPermissionPanelAsksForIt() {
        // Overrides the grant made by located(), so Home starts without location.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // TestSupport.home is used here rather than home(), since no places can load without
        // location.
        Home home = TestSupport.home("M");
        View noPermission = home.findViewById(R.id.fragment_home_timeline_location_empty);
        TestSupport.waitUntil("the no-permission panel", () -> noPermission.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.fragment_home_request_permission).performClick();
        // The panel's button must request permission with code 1340. The same code is delivered
        // back below.
        assertEquals(1340, Shadows.shadowOf(home).getLastRequestedPermission().requestCode);
        // The permission is granted and the fix planted before the result is delivered, so the
        // reload that follows finds a location. The grant result 0 is PERMISSION_GRANTED.
        located();
        home.onRequestPermissionsResult(1340, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        TestSupport.waitUntil("the list", () -> row(home, "La Cerveceria del Sol") != null);
        TestSupport.waitUntil("the no-permission panel gone", () -> noPermission.getVisibility() == View.GONE);

        ((SearchView) home.findViewById(R.id.fragment_home_search)).setQuery("no such place", false);
        View empty = home.findViewById(R.id.fragment_home_timeline_empty);
        TestSupport.waitUntil("the empty panel", () -> empty.getVisibility() == View.VISIBLE);
        ((SearchView) home.findViewById(R.id.fragment_home_search)).setQuery("", false);
        TestSupport.waitUntil("the list again", () -> empty.getVisibility() == View.GONE);
        // The icon on the empty panel reloads the places.
        home.findViewById(R.id.activity_timeline_imageview_icon).performClick();
        TestSupport.waitUntil("the reloaded list", () -> row(home, "La Cerveceria del Sol") != null);
    }

    @Test
    public void searchShowsTheMatchesAndRefreshesThePins() throws Exception {
        Home home = home(TestSupport.finishedPerson("M"));
        ((SearchView) home.findViewById(R.id.fragment_home_search)).setQuery("jazz", false);
        TestSupport.waitUntil("the matches", () -> row(home, "La Cerveceria del Sol") == null);
        assertNotNull(row(home, "El Tablao"));
        assertNotNull(row(home, "Noche de Jazz"));
        assertEquals(2, BarServices.getInstance().barsEvents.size());
        GoogleMap map = map(home);
        // The bar and its event share one pin, and the camera centres on that pin.
        assertEquals(1, markers(map).size());
        assertEquals(40.4155, center(map).latitude, 1e-4);
        assertEquals(-3.707, center(map).longitude, 1e-4);
    }

    @Test
    public void mapFlipsPinsCentresSearchesHereAndOpensAPinsGroup() throws Exception {
        Home home = home(TestSupport.finishedPerson("M"));
        // The toggle flips the list to the map. advance() lets the flip finish before the centre
        // button is checked.
        home.findViewById(R.id.map_list_toggle_button).performClick();
        advance(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.map_location_center).getVisibility());
        GoogleMap map = map(home);
        // Every map item in BarServices has its own pin.
        assertEquals(BarServices.getInstance().mapBarEvents.size(), markers(map).size());

        // The camera is first moved far off to (0, 0). The centre button must bring it back to the
        // device's fix.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 15));
        home.findViewById(R.id.map_location_center).performClick();
        assertEquals(40.4168, center(map).latitude, 1e-4);
        assertEquals(-3.7038, center(map).longitude, 1e-4);

        // At zoom 17 the area searched is narrow enough to drop Club Retiro and keep Taberna
        // Malasana. At zoom 10 it is too wide, and the too-far dialog appears instead.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(center(map), 17));
        home.findViewById(R.id.map_search_here_button).performClick();
        TestSupport.waitUntil("the places here", () -> row(home, "Club Retiro") == null);
        assertNotNull(row(home, "Taberna Malasana"));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(center(map), 10));
        home.findViewById(R.id.map_search_here_button).performClick();
        AlertDialog tooFar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.too_far_title), Shadows.shadowOf(tooFar).getTitle().toString());

        // Centres El Tablao's pin at zoom 15 before the tap.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4155, -3.707), 15));
        MapView view = home.findViewById(R.id.fragment_embedded_map_view_mapview);
        // Taps 4 px above the centre of the map view. If the view has not been laid out yet, half
        // the screen size is used instead.
        float x = view.getWidth() > 0 ? view.getWidth() / 2f : home.getResources().getDisplayMetrics().widthPixels / 2f;
        float y = (view.getHeight() > 0 ? view.getHeight() : home.getResources().getDisplayMetrics().heightPixels) / 2f - 4;
        // A down event at 0 ms and an up event at 10 ms at the same point form a tap. The tap must
        // open the pin's group dialog, which lists the bar and its event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Dialog group = ShadowDialog.getLatestDialog();
        RecyclerView groupList = group.findViewById(R.id.map_detail_recyclerview);
        assertEquals(2, groupList.getAdapter().getItemCount());
        assertNotNull(row(groupList, "Noche de Jazz"));
    }

    @Test
    public void rowsOpenBarAndEventDetailAndUndoGoing() {
        String fb = TestSupport.finishedPerson("M");
        // Place 11 is La Cerveceria del Sol. The interest makes its going button visible.
        store().setInterest(store().userIdByFacebook(fb), "11", 1);
        Home home = home(fb);
        // The background of a bar row opens BarDetail with the bar's id. An event row opens
        // EventDetail with the event id, its site and a distance below 500.
        row(home, "El Tablao").findViewById(R.id.item_timeline_imageview_background).performClick();
        Intent bar = TestSupport.nextStarted(home);
        assertEquals(BarDetail.class.getName(), bar.getComponent().getClassName());
        assertEquals("12", bar.getStringExtra(BarDetail.BAR_ID));
        row(home, "Noche de Jazz").findViewById(R.id.item_event_imageview_background).performClick();
        Intent event = TestSupport.nextStarted(home);
        assertEquals(EventDetail.class.getName(), event.getComponent().getClassName());
        assertEquals("31", event.getStringExtra(EventDetail.EVENT_ID));
        assertEquals("12", event.getStringExtra(EventDetail.SITE_ID));
        assertTrue(Double.valueOf(event.getStringExtra(EventDetail.EVENT_DISTANCE)) < 500);

        View going = row(home, "La Cerveceria del Sol").findViewById(R.id.item_timeline_button_going);
        // Tapping going deletes the interest in the store, and the row then hides the button.
        going.performClick();
        TestSupport.waitUntil("the interest removed", () -> store().interest(id(home), "11") == null);
        TestSupport.waitUntil("the row redrawn", () -> row(home, "La Cerveceria del Sol")
                .findViewById(R.id.item_timeline_button_going).getVisibility() == View.GONE);
    }

    @Test
    public void gpsSuggestionChecksInAndCheckOutClearsTheBanner() throws Exception {
        Home first = home(TestSupport.finishedPerson("M"));
        AlarmManager alarms = (AlarmManager) first.getSystemService(Context.ALARM_SERVICE);
        // Fires the PendingIntent of the next scheduled alarm by hand. The app then posts
        // notification 1234 suggesting the nearby bar.
        Shadows.shadowOf(alarms).getNextScheduledAlarm().operation.send();
        NotificationManager nm = (NotificationManager) first.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("the suggestion", () -> Shadows.shadowOf(nm).getNotification(1234) != null);
        // The intent saved in the notification's content PendingIntent starts a second Home, as
        // tapping the notification would.
        Intent tapped = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(1234).contentIntent).getSavedIntent();
        Home home = org.robolectric.Robolectric.buildActivity(Home.class, tapped).setup().get();
        TextView banner = home.findViewById(R.id.you_are_at);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fr_youare_at).getVisibility());
        // The banner shows the suggested place in capitals.
        assertEquals("YOU ARE AT LA CERVECERIA DEL SOL", banner.getText().toString());

        // Tapping the banner asks for confirmation. Its negative button checks out of place 11,
        // hides the banner and empties the stored place.
        home.findViewById(R.id.fr_youare_at).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil("the banner hidden", () -> home.findViewById(R.id.fr_youare_at).getVisibility() == View.GONE);
        assertTrue(TestSupport.checkedOut(home, "11"));
        assertEquals("", Home.getYOUAREAT(home));
    }

    @Test
    public void aReservedBarShowsTheGoingBanner() {
        Home first = home(TestSupport.finishedPerson("F"));
        // The "name" extra is the place's JSON. RESERVADO true makes the banner read "GOING TO" in
        // place of "AT".
        Intent tapped = new Intent(first, Home.class).putExtra("idsitio", "14")
                .putExtra("name", "{\"id\":\"14\",\"nombre\":\"Kapital Night\",\"RESERVADO\":true}");
        Home home = org.robolectric.Robolectric.buildActivity(Home.class, tapped).setup().get();
        assertEquals("YOU ARE GOING TO KAPITAL NIGHT", ((TextView) home.findViewById(R.id.you_are_at)).getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndReturningReloads() {
        Home home = home(TestSupport.finishedPerson("M"));
        // The shots count is set after Home has loaded. The drawer's Rockstar badge must pick it
        // up when the drawer opens.
        store().user(id(home)).addProperty("shots", "7");
        home.findViewById(R.id.image_view_menu_tab).performClick();
        advance(home);
        TextView badge = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .findItem(R.id.home_menu_nav_rockstar_plan).getActionView().findViewById(R.id.drink_badge);
        TestSupport.waitUntil("the shots badge", () -> "7".equals(badge.getText().toString()));

        // Menu items and the screens they must open are paired by index.
        int[] items = {R.id.home_menu_nav_invite_friends, R.id.home_menu_nav_preferences,
                R.id.home_menu_nav_rockstar_plan, R.id.home_menu_request_bar};
        Class<?>[] screens = {InviteFriend.class, Preference.class, RockstarPlan.class, RequestBar.class};
        for (int i = 0; i < items.length; i++) {
            ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(items[i], 0);
            Intent started = TestSupport.nextStarted(home);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                // Only InviteFriend receives the user's "codigo_usuario", as the "codigo" extra.
                assertEquals(UserService.getCurrentUser(home).optString("codigo_usuario"), started.getStringExtra("codigo"));
            }
            // Each pass adds an interest that the reload must show. Even passes use place 13
            // (Taberna Malasana) and odd passes use place 15 (Sala Gran Via); for example, i = 1
            // gives place 15. Both interests are removed at the end of the pass, so the next pass
            // starts clean.
            store().setInterest(id(home), i % 2 == 0 ? "13" : "15", 1);
            // A RESULT_OK from the started screen is what makes Home reload its places.
            Shadows.shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
            String name = i % 2 == 0 ? "Taberna Malasana" : "Sala Gran Via";
            TestSupport.waitUntil("the reloaded places", () -> row(home, name) != null
                    && row(home, name).findViewById(R.id.item_timeline_button_going).getVisibility() == View.VISIBLE);
            store().removeInterest(id(home), "13");
            store().removeInterest(id(home), "15");
        }
    }

    @Test
    public void topicsAndDeviceTokensAreSent() {
        String facebookId = TestSupport.finishedPerson("M");
        // The bio is stored before Home opens. Sending the tokens must leave it unchanged.
        store().user(store().userIdByFacebook(facebookId)).addProperty("bio", "Out most weekends");
        Home home = home(facebookId);
        String language = UserService.getCurrentUser(home).getLanguageDevice();
        // The topics combine city id "1", gender M and the device language. With "en" they are
        // "1-M-en", "1-en", "M-en" and "en".
        TestSupport.waitUntil("the city topics", () -> FirebaseMessaging.getInstance().getSubscribedTopics()
                .containsAll(java.util.Arrays.asList("1-M-" + language, "1-" + language, "M-" + language, language)));
        TestSupport.waitUntil("the city stored", () -> "1".equals(store().user(id(home)).get("id_ciudad").getAsString()));
        assertEquals("Madrid", store().user(id(home)).get("ciudad").getAsString());
        assertEquals("Out most weekends", store().user(id(home)).get("bio").getAsString());
        // The Firebase token and the Facebook access token are both stored on the user.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), store().user(id(home)).get("device_token").getAsString());
        assertEquals(com.facebook.AccessToken.getCurrentAccessToken().getToken(),
                store().user(id(home)).get("fbDeviceToken").getAsString());
    }
}
