/*
 * Plays through the signed-in person's own profile screen in Robolectric, opened from the header
 * of Home's navigation drawer. The first test seeds Facebook data, then edits the bio with an
 * emoji, the job and the university. It checks what reaches the test store and that the toolbar's
 * edit action opens photo editing. The second test clears the Facebook session, so the screen can
 * only show the stored job, and it checks that leaving saves an edit without showing another
 * dialog over the screen.
 */
package com.app.cingle.activity.profile;

import android.app.Activity;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TypefaceUtil;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

import static com.app.cingle.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job P1: the signed-in person's own profile. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    @Test
    public void ownProfileSyncsFacebookEditsBioWithEmojiSavesJobOnLeaveAndEditsPhotos() {
        // The store id behind this Facebook id is the key that every later store read uses.
        String facebookId = TestSupport.finishedPerson("F");
        String me = store().userIdByFacebook(facebookId);
        // Two photo entries are added here, and the pager count asserted below must equal this
        // number.
        store().addPhoto(me, null, null);
        store().addPhoto(me, null, null);
        Home home = TestSupport.homeAs(facebookId, "female");
        // Born 30 years ago tomorrow: on most days, later in this month.
        LocalDate birthday = LocalDate.now().plusDays(1).minusYears(30);
        // The Facebook payload carries the birthday in MM/dd/yyyy form, together with one employer
        // and one school.
        TestSupport.facebookPerson("{\"id\":\"" + facebookId + "\",\"first_name\":\"Alex\",\"birthday\":\""
                + birthday.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + "\","
                + "\"work\":[{\"employer\":{\"name\":\"Cingle Labs\"}}],"
                + "\"education\":[{\"school\":{\"name\":\"UPM\"}}]}");

        ((android.support.design.widget.NavigationView) home.findViewById(R.id.navigation_view))
                .getHeaderView(0).performClick();
        // The screen is built from the intent that Home started when the header was clicked, so it
        // receives whatever extras Home passed.
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class,
                TestSupport.nextStarted(home)).setup();
        Profile profile = controller.get();
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.item_profile_viewpager)).getAdapter().getCount());
        EditText job = (EditText) profile.findViewById(R.id.item_profile_textview_empleo);
        // The Facebook data arrives later than setup, so the test waits until the job field shows
        // the employer.
        TestSupport.waitUntil("the Facebook data", () -> job.getText().toString().equals("Cingle Labs"));
        JsonObject stored = store().user(me);
        assertEquals("Cingle Labs", stored.get("trabajo").getAsString());
        assertEquals("UPM", stored.get("universidad").getAsString());
        // The birthday is one day after today's date thirty years back, so Period gives 29 full
        // years; a plain difference of the year numbers would give 30 and fail here.
        assertEquals(String.valueOf(Period.between(birthday, LocalDate.now()).getYears()),
                stored.get("edad").getAsString());
        // This view's id ends in puesto, but it shows the school from the payload rather than the
        // employer.
        assertEquals("UPM", ((TextView) profile.findViewById(R.id.item_profile_textview_puesto)).getText().toString());

        EditText bio = (EditText) profile.findViewById(R.id.profile_edittext_about_me);
        bio.setText("Jazz ");
        // The cursor goes to the end, so the emoji is added after "Jazz " rather than in front of
        // it.
        bio.setSelection(bio.length());
        profile.findViewById(R.id.emoji_btn2).performClick();
        // The emoji picker is not part of the activity's layout, so it is read back as the
        // application's latest popup window.
        PopupWindow emoji = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) emoji.getContentView()).getChildAt(12).performClick();
        // The thirteenth child of the popup must insert exactly this surrogate pair at the cursor.
        assertEquals("Jazz \uD83C\uDF7A", bio.getText().toString());
        // The Done action on the keyboard is what stores the bio.
        bio.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitUntil("the bio saved", () -> "Jazz \uD83C\uDF7A".equals(
                TypefaceUtil.decodeMessage(store().user(me).get("bio").getAsString())));

        job.setText("Bartender");
        ((EditText) profile.findViewById(R.id.item_profile_textview_puesto)).setText("UCM");
        // No save is triggered explicitly: pausing and stopping the screen is the step that stores
        // both fields.
        controller.pause().stop();
        TestSupport.waitUntil("job and university saved", () -> store().user(me).get("trabajo").getAsString().equals("Bartender")
                && store().user(me).get("universidad").getAsString().equals("UCM"));

        // The screen is brought back to the foreground because the toolbar action is clicked on a
        // resumed screen.
        controller.start().resume();
        ((Toolbar) profile.findViewById(R.id.item_profile_toolbar)).getMenu().findItem(R.id.action_edit)
                .getActionView().performClick();
        assertEquals(ProfileEditPhoto.class.getName(), TestSupport.nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void withoutFacebookDataTheStoredProfileShowsAndLeavingSavesWithNoDialogOverIt() {
        String facebookId = TestSupport.finishedPerson("M");
        String me = store().userIdByFacebook(facebookId);
        store().user(me).addProperty("trabajo", "Sommelier");
        Home home = TestSupport.homeAs(facebookId, "male");
        // With no Facebook access token, nothing can overwrite the stored job of "Sommelier".
        AccessToken.setCurrentAccessToken(null);
        ((android.support.design.widget.NavigationView) home.findViewById(R.id.navigation_view))
                .getHeaderView(0).performClick();
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class,
                TestSupport.nextStarted(home)).setup();
        Profile profile = controller.get();
        EditText job = (EditText) profile.findViewById(R.id.item_profile_textview_empleo);
        TestSupport.waitUntil("the stored job", () -> job.getText().toString().equals("Sommelier"));
        // The shared progress dialog must already be closed once the stored data is shown.
        assertFalse(ProgressDialogUtil.pd.isShowing());

        job.setText("Barista");
        // Dialogs shown before leaving are counted first, so that the final check sees only the
        // dialogs added by leaving.
        long dialogs = dialogsOver(profile);
        profile.onBackPressed();
        // Going back and then destroying the screen stands for leaving it; the save must still
        // reach the store after destroy.
        controller.pause().stop().destroy();
        TestSupport.waitUntil("the job saved on leaving", () -> store().user(me).get("trabajo").getAsString().equals("Barista"));
        // Equal counts mean that the save on leaving put no dialog over this screen.
        assertEquals(dialogs, dialogsOver(profile));
    }

    /** How many dialogs were shown over the screen. */
    private static long dialogsOver(Activity screen) {
        // A dialog's context wraps the activity it was built on, so its base context is compared
        // by identity with the screen.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == screen).count();
    }
}
