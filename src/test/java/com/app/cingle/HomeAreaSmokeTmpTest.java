package com.app.cingle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.cingle.activity.Home;
import com.app.cingle.domain.CingleNotification;
import com.app.cingle.domain.User;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.NotificationService;
import com.app.cingle.service.ShotService;
import com.app.cingle.service.UserService;
import com.wajahatkarim3.easyflipview.EasyFlipView;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAreaSmokeTmpTest {

    @Before
    public void user() throws Exception {
        System.setProperty("cingle.server", "http://127.0.0.1:1/");
        JSONObject j = new JSONObject("{\"id\":\"7\",\"nombre\":\"Ana\",\"edad\":\"25\",\"shots\":\"3\",\"sexo\":\"F\",\"gender_look_for\":\"M\",\"codigo_usuario\":\"ABC\",\"fotos\":[{\"id\":\"1\",\"foto\":\"http://x/a.jpg\",\"foto_pos\":\"1\"}],\"latitude\":\"4.6\",\"longitude\":\"-74\"}");
        UserService.setCurrentUser(org.robolectric.RuntimeEnvironment.getApplication(), new User(j));
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void shot(Activity a, String name) throws Exception {
        new File("/tmp/homesmoke").mkdirs();
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream o = new FileOutputStream(new File("/tmp/homesmoke/" + name + ".png"));
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
    }

    private static Object staticField(String name) throws Exception {
        Field f = Home.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void home() throws Exception {
        Home a = Robolectric.buildActivity(Home.class).setup().get();
        ShadowLooper.idleMainLooper();
        shot(a, "places");
        TabLayout tabs = a.findViewById(R.id.tab_layout_home);
        assertEquals(3, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(2).getCustomView().findViewById(R.id.badge));
        NavigationView nav = a.findViewById(R.id.navigation_view);
        assertEquals("Ana", ((TextView) nav.getHeaderView(0).findViewById(R.id.home_menu_title)).getText().toString());
        assertEquals("3", ((TextView) nav.getMenu().findItem(R.id.home_menu_nav_rockstar_plan).getActionView().findViewById(R.id.drink_badge)).getText().toString());

        java.util.List<com.app.cingle.domain.BarEvent> rows = com.app.cingle.service.BarServices.getInstance().barsEvents;
        com.app.cingle.domain.BarEvent bar = new com.app.cingle.domain.BarEvent();
        bar.setBar(true);
        bar.setBar(new com.app.cingle.domain.Bar(new JSONObject("{\"id\":\"5\",\"nombre\":\"Blue Bar\",\"ciudad\":\"Bogota\",\"logo\":\"http://x/l.jpg\",\"distancia\":\"1200\",\"men_count\":\"4\",\"women_count\":\"6\",\"gay_count\":\"0\",\"lesbian_count\":\"0\",\"interested\":true,\"place_type\":\"0\",\"events\":[]}")));
        com.app.cingle.domain.BarEvent ev = new com.app.cingle.domain.BarEvent();
        ev.setEvent(new com.google.gson.Gson().fromJson("{\"id\":\"8\",\"name\":\"Party\",\"picture\":\"http://x/p.jpg\",\"day\":\"12\",\"month\":\"dec\",\"place_type\":\"2\",\"people_count\":\"7\",\"people_display\":[{\"picture\":\"http://x/q.jpg\"}],\"is_without_bar\":true}", com.app.cingle.domain.entities.Event.class));
        rows.clear();
        rows.add(bar);
        rows.add(ev);
        a.findViewById(R.id.fragment_home_timeline_relative).setVisibility(View.VISIBLE);
        Home.mBarEventTimelineAdapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        shot(a, "places_rows");
        ((android.support.v4.widget.DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(android.support.v4.view.GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        shot(a, "drawer");
        ((android.support.v4.widget.DrawerLayout) a.findViewById(R.id.drawer_layout)).closeDrawer(android.support.v4.view.GravityCompat.START, false);
        EasyFlipView flip = a.findViewById(R.id.events_flipview);
        a.findViewById(R.id.map_list_toggle_button).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        System.out.println("FLIP back=" + flip.isBackSide());

        // people
        ((ViewPager) a.findViewById(R.id.home_view_pager_tab)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        InsideBarService.getInstance().isLoadingPage = false;
        InsideBarService.getInstance().getPeopleInsideBarService().clear();
        InsideBarService.getInstance().getPeopleInsideBarService().add(new User(new JSONObject("{\"id\":\"9\",\"nombre\":\"Bob\",\"edad\":\"30\",\"fotos\":[{\"foto\":\"http://x/b.jpg\"}],\"shot\":[]}")));
        InsideBarService.getInstance().getPeopleInsideBarService().add(new User(new JSONObject("{\"id\":\"10\",\"nombre\":\"Carl\",\"hasCheers\":true,\"picture\":\"http://x/c.jpg\",\"shot\":[]}")));
        Method reload = Home.class.getDeclaredMethod("reload");
        reload.setAccessible(true);
        reload.invoke(a);
        ShadowLooper.idleMainLooper();
        shot(a, "people");
        CardStackView stack = (CardStackView) staticField("cardStackView");
        assertEquals(3, InsideBarService.getInstance().getPeopleInsideBarService().size());
        stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.activity_insidebar_shot_image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ShotService.selectedPage);
        stack.swipe(com.yuyakaido.android.cardstackview.SwipeDirection.Left);
        ShadowLooper.idleMainLooper();
        shot(a, "people2");
        stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.activity_insidebar_shot_image).performClick();
        ShadowLooper.idleMainLooper();
        Intent chat = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("CHAT " + chat + " " + chat.getExtras());
        stack.swipe(com.yuyakaido.android.cardstackview.SwipeDirection.Left);
        ShadowLooper.idleMainLooper();
        shot(a, "people3");

        // notifications
        NotificationService.getInstance().cingleNotifications.clear();
        NotificationService.getInstance().cingleNotifications.add(new CingleNotification(new JSONObject("{\"id\":\"1\",\"accion\":\"CHAT\",\"mensaje\":\"hello there\",\"visto\":\"0\",\"visto_mensaje\":\"0\",\"created_at\":\"2020-01-01 10:00:00\",\"user_p\":\"9\",\"user_s\":\"7\",\"user_info\":[{\"user_id\":\"9\",\"nombre\":\"Bob\",\"foto\":\"http://x/b.jpg\"}]}")));
        NotificationService.getInstance().cingleNotifications.add(new CingleNotification(new JSONObject("{\"id\":\"2\",\"accion\":\"SHOT\",\"visto\":\"1\",\"user_p\":\"9\",\"user_s\":\"7\",\"user_info\":{\"user_id\":\"9\",\"nombre\":\"Bob\",\"foto\":\"http://x/b.jpg\"}}")));
        NotificationService.getInstance().cingleNotifications.add(new CingleNotification(new JSONObject("{\"id\":\"3\",\"accion\":\"LIKE\",\"visto\":\"0\",\"user_p\":\"11\",\"user_s\":\"7\"}")));
        ((ViewPager) a.findViewById(R.id.home_view_pager_tab)).setCurrentItem(2);
        a.notificationAdapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        shot(a, "notifications");
        RecyclerView rv = a.findViewById(R.id.fragment_home_notification_recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1500);
        System.out.println("ROWS " + rv.getChildCount());
        for (int i = 0; i < 3; i++) {
            rv.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent in = Shadows.shadowOf(a).getNextStartedActivity();
            System.out.println("ROW" + i + " " + in.getComponent().getShortClassName() + " " + in.getExtras());
        }
        assertTrue(NotificationService.getInstance().cingleNotifications.get(0).isWatched());
    }
}
