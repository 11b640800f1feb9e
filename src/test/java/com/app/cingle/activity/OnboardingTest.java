/*
 * Walks a new person from Login through the tutorial, the friend code screen, the about-me form
 * and the preference step, checking which screen each step opens and what reaches the test
 * server's store. Every test starts from a sign-in through TestSupport and moves screen to screen
 * with TestSupport.follow or nextStarted. The static helpers build on each other in that order:
 * firstTime signs in, afterTutorial taps all four pages, photoSetup lands on the photo step and
 * aboutMe confirms it. Server writes that happen after the next screen has started are awaited
 * with waitUntil, not asserted at once.
 */
package com.app.cingle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.profile.ProfileEditPhoto;
import com.app.cingle.customviews.rangebar.RangeBar;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.TypefaceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

import static com.app.cingle.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs L3 (FirstTime tutorial), L4 (SendFriendCode), L6 (AddAboutMe) and L7 (StepPreferences),
 * each reached from Login as a new person.
 */
@RunWith(AppTestRunner.class)
public class OnboardingTest {

    /**
     * Tutorial texts in page order: index i is the text page i must show, which is how tapPage
     * finds the view to tap.
     */
    private static final int[] PAGES = {R.string.first_time_page_1, R.string.first_time_page_2,
            R.string.first_time_page_3, R.string.first_time_page_4};

    // ------------------------------------------------------------------ L3

    @Test
    public void tutorialTappedThroughLeadsAPersonWithoutCodeToSendFriendCode() {
        // A nanoTime-suffixed id is unknown to the store, so Login creates the person afresh with
        // no friend code, which is the case that routes to SendFriendCode.
        Activity login = TestSupport.signIn("fb_first_" + System.nanoTime(), "female");
        FirstTime firstTime = TestSupport.follow(login, FirstTime.class);
        ViewPager pager = firstTime.findViewById(R.id.activity_first_time_viewpager);
        for (int page = 0; page < PAGES.length; page++) {
            // Checking the current item before each tap proves that each tap moves the pager on by
            // exactly one page.
            assertEquals(page, pager.getCurrentItem());
            tapPage(firstTime, page);
        }
        assertEquals(SendFriendCode.class.getName(), TestSupport.nextStarted(firstTime).getComponent().getClassName());
        // The tutorial finishes itself when it hands over, so Back cannot return to it.
        assertTrue(firstTime.isFinishing());
    }

    @Test
    public void tutorialLeavesOnlyFromItsLastPageAndByTheFriendCodeState() {
        FirstTime firstTime = firstTime(TestSupport.newPerson("1", 0));
        ViewPager pager = firstTime.findViewById(R.id.activity_first_time_viewpager);
        // A click on the pager itself, outside any page, must not leave the tutorial.
        pager.performClick();
        for (int page = 0; page < PAGES.length - 1; page++) {
            tapPage(firstTime, page);
        }
        // Running pending work first means a screen started late by the earlier taps would still
        // be caught by the next check.
        TestSupport.settle();
        TestSupport.assertNoScreenStarted(firstTime);
        assertFalse(firstTime.isFinishing());

        // A person whose friend code is already set ("1") skips SendFriendCode and goes straight
        // to the photo setup, flagged to show Home afterwards.
        tapPage(firstTime, PAGES.length - 1);
        Intent next = TestSupport.nextStarted(firstTime);
        assertEquals(ProfileEditPhoto.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(FirstTime.SHOW_HOME, false));
    }

    // ------------------------------------------------------------------ L4

    @Test
    public void friendCodeIsStoredWithTheInvitingFriendThenPhotoSetupOpens() {
        SendFriendCode screen = afterTutorial(TestSupport.newPerson("0", 0), SendFriendCode.class);
        String me = UserService.getCurrentUser(screen).optString("id");
        // The code of a person already in the store (id 101), so the server can resolve who
        // invited this person.
        String code = TestSupport.store().user("101").get("codigo_usuario").getAsString();
        ((EditText) screen.findViewById(R.id.send_friend_code_edittext_code)).setText(code);
        screen.findViewById(R.id.send_friend_code_button_send).performClick();

        Intent next = TestSupport.nextStarted(screen);
        assertEquals(ProfileEditPhoto.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(Login.SHOW_HOME, false));
        JsonObject stored = TestSupport.store().user(me);
        // The server records the inviter's id and sets set_code to "1", and the app mirrors
        // set_code in its current user.
        assertEquals("101", stored.get("invited_by").getAsString());
        assertEquals("1", stored.get("set_code").getAsString());
        assertEquals("1", UserService.getCurrentUser(screen).optString("set_code"));
    }

    @Test
    public void unknownFriendCodeShowsTheServersRefusalAndStays() {
        SendFriendCode screen = afterTutorial(TestSupport.newPerson("0", 0), SendFriendCode.class);
        ((EditText) screen.findViewById(R.id.send_friend_code_edittext_code)).setText("NOSUCHCODE");
        screen.findViewById(R.id.send_friend_code_button_send).performClick();
        // The refusal comes from the server's answer, so the dialog appears only after the request
        // returns and has to be waited for.
        TestSupport.waitUntil("the refusal", () -> TestSupport.dialogSays(screen.getString(R.string.send_friend_code_error)));
        TestSupport.assertNoScreenStarted(screen);
        // set_code stays "0" on the server, so a refused code leaves the person on this step.
        assertEquals("0", TestSupport.store()
                .user(UserService.getCurrentUser(screen).optString("id")).get("set_code").getAsString());
    }

    // ------------------------------------------------------------------ L6

    @Test
    public void aboutMeSavesSexBirthdayAndTextsThenOpensPreferences() {
        AddAboutMe about = aboutMe();
        String me = UserService.getCurrentUser(about).optString("id");
        // Taps the female option; the saved value is expected to be "F".
        about.findViewById(R.id.add_about_me_female_background).performClick();
        type(about, R.id.input_day, "07");
        type(about, R.id.input_month, "03");
        type(about, R.id.input_year, "1990");
        type(about, R.id.user_add_bio, "Out most weekends");
        type(about, R.id.user_add_job, "Chef");
        type(about, R.id.user_add_university, "UCM");
        // Saving goes through the toolbar's check item, not a button.
        Shadows.shadowOf(about).clickMenuItem(R.id.action_check);

        assertEquals(StepPreferences.class.getName(), TestSupport.nextStarted(about).getComponent().getClassName());
        JsonObject stored = TestSupport.store().user(me);
        // Next starts before the server has the data; the wait covers that. Day 07, month 03 and
        // year 1990 come back as 1990-03-07.
        TestSupport.waitUntil("the birthday on the server", () -> "1990-03-07".equals(stored.get("birthday").getAsString()));
        assertEquals("F", stored.get("sexo").getAsString());
        // Bio, job and university are stored encoded, so they are compared after
        // TypefaceUtil.decodeMessage.
        assertEquals("Out most weekends", TypefaceUtil.decodeMessage(stored.get("bio").getAsString()));
        assertEquals("Chef", TypefaceUtil.decodeMessage(stored.get("trabajo").getAsString()));
        assertEquals("UCM", TypefaceUtil.decodeMessage(stored.get("universidad").getAsString()));
    }

    @Test
    public void birthdayChecksShowTheirDialogsAndKeepThePersonHere() {
        AddAboutMe about = aboutMe();
        EditText day = about.findViewById(R.id.input_day);
        EditText month = about.findViewById(R.id.input_month);

        // Each field is checked when focus leaves it: moving focus from day to month shows the day
        // dialog and empties the day.
        day.requestFocus();
        day.setText("32");
        month.requestFocus();
        assertTrue(TestSupport.dialogSays(about.getString(R.string.error_invalid_day)));
        assertEquals("", day.getText().toString());
        // The same rule for month: 13 is refused when focus returns to day, and the month is
        // cleared.
        month.setText("13");
        day.requestFocus();
        assertTrue(TestSupport.dialogSays(about.getString(R.string.error_invalid_month)));
        assertEquals("", month.getText().toString());

        // A three-digit year is refused only on save, with its own message.
        assertTrue(saveSays(about, "10", "05", "199", about.getString(R.string.error_invalid_year)));
        // Day and month are each valid alone, but February has no 31st, so the whole date is
        // refused on save.
        assertTrue(saveSays(about, "31", "02", "1990", "Invalid Date"));
        // Eighteen years back plus one day is the birthday of someone who turns 18 tomorrow, one
        // day too young.
        Calendar eighteen = Calendar.getInstance();
        eighteen.add(Calendar.YEAR, -18);
        eighteen.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(saveSays(about, two(eighteen.get(Calendar.DAY_OF_MONTH)), two(eighteen.get(Calendar.MONTH) + 1),
                "" + eighteen.get(Calendar.YEAR), about.getString(R.string.error_too_young)));
        TestSupport.assertNoScreenStarted(about);
        // None of the refused saves reached the server: the birthday there is still empty.
        assertEquals("", TestSupport.store().user(UserService.getCurrentUser(about).optString("id"))
                .get("birthday").getAsString());

        // One day earlier makes the person exactly 18 today, the youngest age the form lets
        // through.
        eighteen.add(Calendar.DAY_OF_MONTH, -1);
        fillBirthday(about, two(eighteen.get(Calendar.DAY_OF_MONTH)), two(eighteen.get(Calendar.MONTH) + 1),
                "" + eighteen.get(Calendar.YEAR));
        Shadows.shadowOf(about).clickMenuItem(R.id.action_check);
        assertEquals(StepPreferences.class.getName(), TestSupport.nextStarted(about).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ L7

    @Test
    public void preferencesSaveGenderAndAgeRangeCompleteTheOnboardingAndOpenHome() {
        // The person already has a bio, stored as typed: saving without touching it keeps it.
        String person = TestSupport.newPerson("1", 2);
        // The bio is put in the store raw, not encoded, before the app loads the person.
        TestSupport.store().user(TestSupport.store().userIdByFacebook(person)).addProperty("bio", "Café");
        ProfileEditPhoto photos = afterTutorial(person, ProfileEditPhoto.class);
        Shadows.shadowOf(photos).clickMenuItem(R.id.action_check);
        AddAboutMe about = TestSupport.follow(photos, AddAboutMe.class);
        String me = UserService.getCurrentUser(about).optString("id");
        fillBirthday(about, "20", "05", "1995");
        about.findViewById(R.id.add_about_me_male_background).performClick();
        Shadows.shadowOf(about).clickMenuItem(R.id.action_check);
        StepPreferences preferences = TestSupport.follow(about, StepPreferences.class);

        preferences.findViewById(R.id.activity_preferences_female_background).performClick();
        RangeBar bar = preferences.findViewById(R.id.activity_preferences_seekbar);
        // Ticks run from 0 and the left value is 18 plus the tick: dragging the left thumb to tick
        // 7 shows 25.
        drag(bar, 0, 7);
        // The drag starts at tick 32, where the right thumb is expected to be; moving it to tick
        // 22 shows 18 + 22 = 40.
        drag(bar, 32, 22);
        assertEquals("25", text(preferences, R.id.activity_preferences_textview_seekbar_text_leftindex));
        assertEquals("40", text(preferences, R.id.activity_preferences_textview_seekbar_text_rightindex));
        Shadows.shadowOf(preferences).clickMenuItem(R.id.action_check);

        assertEquals(Home.class.getName(), TestSupport.nextStarted(preferences).getComponent().getClassName());
        // Finishing the preferences flags the people list for reloading.
        assertTrue(InsideBarService.getInstance().updatePeople);
        JsonObject stored = TestSupport.store().user(me);
        // The completion flag arrives after Home has started, so it is awaited; the other fields
        // are read once it is there.
        TestSupport.waitUntil("the onboarding completed on the server",
                () -> "1".equals(stored.get("onboarding_completed").getAsString()));
        assertEquals("25", stored.get("rango_min").getAsString());
        assertEquals("40", stored.get("rango_max").getAsString());
        assertEquals("F", stored.get("gender_look_for").getAsString());
        assertEquals("M", stored.get("sexo").getAsString());
        // The untouched bio comes back byte for byte, with no encoding applied on this save.
        assertEquals("Café", stored.get("bio").getAsString());
    }

    // ------------------------------------------------------------------ the way there

    /** Signs in as the person and opens the tutorial Login sends them to. */
    static FirstTime firstTime(String facebookId) {
        // Signs in as "male"; the tests that call this care only about the route, not the sex.
        return TestSupport.follow(TestSupport.signIn(facebookId, "male"), FirstTime.class);
    }

    /** Taps the tutorial page that shows the page'th text. */
    static void tapPage(FirstTime firstTime, int page) {
        ViewPager pager = firstTime.findViewById(R.id.activity_first_time_viewpager);
        String text = firstTime.getString(PAGES[page]);
        // ViewPager keeps only some pages as children and in no fixed order, so the page is found
        // by its text rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.swipe_onboarding_textView)).getText().toString().equals(text)) {
                child.performClick();
                // Settling lets the pager move, or the next screen start, before the caller
                // checks.
                TestSupport.settle();
                return;
            }
        }
        // Reached when no child shows the text, for example when the page is not among the pager's
        // children.
        throw new AssertionError("no tutorial page shows " + text);
    }

    /** Signs in as the person, taps through the tutorial and opens the screen it leads to. */
    static <T extends Activity> T afterTutorial(String facebookId, Class<T> next) {
        FirstTime firstTime = firstTime(facebookId);
        // Pages are tapped in order; a tap on a page other than the current one would not match
        // the flow the tests expect.
        for (int page = 0; page < PAGES.length; page++) {
            tapPage(firstTime, page);
        }
        return TestSupport.follow(firstTime, next);
    }

    /** Signs in as a new person with a friend code set and that many photos: the photo setup. */
    public static ProfileEditPhoto photoSetup(int photos) {
        return afterTutorial(TestSupport.newPerson("1", photos), ProfileEditPhoto.class);
    }

    private static AddAboutMe aboutMe() {
        // Two photos, the same count the preference test gives its person, let the check item move
        // on to AddAboutMe.
        ProfileEditPhoto photos = photoSetup(2);
        Shadows.shadowOf(photos).clickMenuItem(R.id.action_check);
        return TestSupport.follow(photos, AddAboutMe.class);
    }

    private static boolean saveSays(AddAboutMe about, String day, String month, String year, String message) {
        fillBirthday(about, day, month, year);
        Shadows.shadowOf(about).clickMenuItem(R.id.action_check);
        // Lets the save's checks run so that their dialog exists before it is looked for.
        TestSupport.settle();
        return TestSupport.dialogSays(message);
    }

    private static void fillBirthday(AddAboutMe about, String day, String month, String year) {
        type(about, R.id.input_day, day);
        type(about, R.id.input_month, month);
        type(about, R.id.input_year, year);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String two(int n) {
        // Pads to two digits: 7 gives "07", 12 gives "12".
        return n < 10 ? "0" + n : "" + n;
    }



    /** Drags a thumb of the bar from one tick to another with the finger. */
    private static void drag(RangeBar bar, int fromTick, int toTick) {
        // The bar's track starts 20dp in from each edge; the x positions are computed inside that
        // padding.
        float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // The track between the paddings is split into 42 steps, one per tick.
        float step = (bar.getWidth() - 2 * pad) / 42f;
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down on the start tick, a move through the midpoint (0 to 7 passes 3.5 steps) and up on
        // the target tick, so the bar sees a real drag.
        float[] xs = {pad + fromTick * step, pad + (fromTick + toTick) / 2f * step, pad + toTick * step};
        for (int i = 0; i < actions.length; i++) {
            // The events share one down time and are spaced 10 ms apart, so move and up come after
            // down.
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
