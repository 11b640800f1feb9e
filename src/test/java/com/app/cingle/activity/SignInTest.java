/*
 * Covers Login up to the screen it opens: the onboarding carousel with its dot indicator, the
 * looping background video, and the terms link. The other tests sign in through TestSupport and
 * check routing (returning person to Home, new person to FirstTime), what the store records for a
 * new person, a VIP flag reset when the store shows no purchase, and the dialogs for a server
 * message and for a request that cannot reach any server. The two helpers at the end read the
 * carousel pages and the indicator's filled dot.
 */
package com.app.cingle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.CirclePageIndicator;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs L1 (Login's onboarding carousel, video, terms) and L2 (sign in, billing check, routing, errors). */
@RunWith(AppTestRunner.class)
public class SignInTest {

    @Test
    public void loginShowsCarouselWithIndicatorLoopingVideoAndTermsLink() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 5000 ms duration, and each MediaPlayer created is collected
        // so the test can inspect the background video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity login = TestSupport.launch();

        ViewPager pager = login.findViewById(R.id.activity_onboarding_viewpager);
        CirclePageIndicator indicator = login.findViewById(R.id.indicator);
        // Three dots for the three carousel pages.
        assertEquals(3, indicator.getCount());
        assertTrue(shows(pager, login.getString(R.string.onboarding_page_1)));
        // The filled dot's x on page 0; after moving to page 2 it must lie further right.
        float first = filledDot(indicator);
        pager.setCurrentItem(2);
        TestSupport.settle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shows(pager, login.getString(R.string.onboarding_page_3)));
        assertTrue("the filled dot follows the page", filledDot(indicator) > first);

        TestSupport.waitUntil("the background video playing", () -> !players.isEmpty() && players.get(0).isPlaying());
        // The background video must be set to loop, not stop after one play.
        assertTrue(players.get(0).isLooping());

        login.findViewById(R.id.activity_onboarding_textview_terms).performClick();
        // The terms link hands the URL to a browser through an ACTION_VIEW intent rather than
        // opening a screen of the app.
        Intent browser = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(login.getString(R.string.terms_link), browser.getDataString());
    }

    @Test
    public void returningPersonWhoFinishedOnboardingGoesHome() {
        Home home = TestSupport.home("M");
        assertEquals("1", UserService.getCurrentUser(home).optString("onboarding_completed"));
    }

    @Test
    public void newPersonStartsTheOnboarding() {
        Activity login = TestSupport.signIn("fb_new_" + System.nanoTime(), "female");
        Intent next = TestSupport.nextStarted(login);
        assertEquals(FirstTime.class.getName(), next.getComponent().getClassName());
        // The new person is read back from the store by the id the app now holds.
        JsonObject created = TestSupport.store().user(UserService.getCurrentUser(login).optString("id"));
        assertEquals("F", created.get("sexo").getAsString());
        assertEquals("0", created.get("onboarding_completed").getAsString());
        // Facebook's birthday 05/20/1995 is month/day/year.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1995, 5, 20), LocalDate.now()).getYears()),
                created.get("edad").getAsString());

        // Two people whose Facebook gives no email, one right after the other: each gets an address of their own.
        String[] emails = new String[2];
        // nanoTime makes each id unique, so both passes create new people.
        for (int i = 0; i < 2; i++) {
            TestSupport.facebookPerson("{\"id\":\"fb_no_email_" + i + "_" + System.nanoTime() + "\",\"first_name\":\"Sam\","
                    + "\"gender\":\"male\",\"birthday\":\"05/20/1995\",\"picture\":{\"data\":{\"url\":\"\"}}}");
            Activity other = TestSupport.launch();
            other.findViewById(R.id.activity_login_button_facebook).performClick();
            TestSupport.nextStarted(other);
            // The address the server stored for each person is read back.
            emails[i] = TestSupport.serverUser(other).get("email").getAsString();
        }
        // Two people created back to back must not get the same generated address.
        assertNotEquals(emails[0], emails[1]);
    }

    @Test
    public void unpaidStoreResetsTheVipFlagHereAndOnTheServer() {
        String facebookId = TestSupport.finishedPerson("F");
        JsonObject user = TestSupport.store().user(
                TestSupport.store().userIdByFacebook(facebookId));
        // The flag is set both on the server and in the app's preferences, so a sign-in with no
        // purchase in the store has both to reset.
        user.addProperty("is_vip", "1");
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserService.PREF_CINGLE_VIP, 0).edit().putInt("is_vip", 1).commit();

        Activity login = TestSupport.signIn(facebookId, "female");
        TestSupport.follow(login, Home.class);
        assertFalse(UserService.getVip(login));
        // The reset reaches the server after Home has started, so it is awaited.
        TestSupport.waitUntil("is_vip 0 on the server", () -> "0".equals(user.get("is_vip").getAsString()));
    }

    @Test
    public void serverMessageAndFailedRequestShowTheirDialogsAndStayOnLogin() throws Exception {
        // A person the server has suspended: it answers [{message}].
        String facebookId = TestSupport.finishedPerson("M");
        // A banned person gets an answer carrying a message instead of the user; its text is shown
        // in a dialog.
        TestSupport.store().user(TestSupport.store().userIdByFacebook(facebookId))
                .addProperty("banned", true);
        Activity login = TestSupport.signIn(facebookId, "male");
        TestSupport.waitUntil("the server's message", () -> TestSupport.dialogSays(
                "Tu cuenta ha sido suspendida por denuncias de otros usuarios"));
        TestSupport.assertNoScreenStarted(login);

        // The request can't reach any server: the sign-in error, and Facebook is logged out.
        Field client = HttpService.class.getDeclaredField("client");
        client.setAccessible(true);
        int closedPort;
        // Binding to port 0 picks a free port; closing the socket leaves nothing listening there,
        // so each connection through it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Every request goes through an HTTP proxy on that closed port, so the sign-in call fails
        // at the network level.
        client.set(null, new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort))).build());
        try {
            login = TestSupport.signIn("fb_unreachable_" + System.nanoTime(), "male");
            TestSupport.waitUntil("the sign-in error", () -> TestSupport.dialogSays(
                    org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.activity_login_error)));
        } finally {
            // The field is set back to null in finally, so the failing client does not outlive
            // this test even if the wait fails.
            client.set(null, null);
        }
        // After the failure the Facebook session is logged out, and Login stays without starting a
        // screen.
        assertNull(AccessToken.getCurrentAccessToken());
        TestSupport.assertNoScreenStarted(login);
    }

    /** Whether one of the pager's pages shows the text. */
    private static boolean shows(ViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView label = pager.getChildAt(i).findViewById(R.id.swipe_onboarding_textView);
            if (label.getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** The x of the dot the indicator fills (the current page). */
    private static float filledDot(CirclePageIndicator indicator) {
        // Stays -1 when the indicator draws no filled circle.
        float[] x = {-1};
        // Draws the indicator onto a Canvas that only records circle calls, so the test reads
        // where the dots go without a bitmap.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // The indicator draws all dots, and only the current page's dot uses the FILL
                // style; its centre x is kept.
                if (paint.getStyle() == Paint.Style.FILL) {
                    x[0] = cx;
                }
            }
        });
        return x[0];
    }
}
