/*
 * Tests ProfileOther reached from a like in Home's notifications tab, the report and block flow it
 * opens, and reMakeProfileOther started directly with extras. profileOfWhoLiked signs in a
 * finished man, stores a LIKE notification from the given liker, selects tab 2, taps the first row
 * and waits for the liker's name. The first test expects a user with id "101" in the Store whose
 * job and bio match its asserts. Results are read from the Store through likes, blocked, reports
 * and shotSent.
 */
package com.app.cingle.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.menu.InviteFriend;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.app.cingle.TestSupport.id;
import static com.app.cingle.TestSupport.shotSent;
import static com.app.cingle.TestSupport.store;
import static com.app.cingle.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs P2 (another person's profile), P3 (report) and P4 (reMakeProfileOther). */
@RunWith(AppTestRunner.class)
public class ProfileOtherTest {

    /** A man whom someone liked opens that person's profile from the like in his notifications tab. */
    private static ProfileOther profileOfWhoLiked(String liker, String name) {
        String facebookId = TestSupport.finishedPerson("M");
        // The notification is stored before signing in so that Home loads it.
        store().notify("LIKE", liker, store().userIdByFacebook(facebookId), name + " te ha dado like");
        Home home = TestSupport.homeAs(facebookId, "male");
        ((TabLayout) home.findViewById(R.id.tab_layout_home)).getTabAt(2).select();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.fragment_home_notification_recyclerview);
        TestSupport.waitUntil("the like", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Settles once the holder exists so the row is fully bound before it is tapped.
        TestSupport.settle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ProfileOther profile = TestSupport.follow(home, ProfileOther.class);
        TestSupport.waitUntil(name + "'s profile", () -> text(profile, R.id.item_profile_textview_nameage).equals(name));
        return profile;
    }

    /**
     * Adds a user with only a name and gender "F" and returns her Store id.
     */
    private static String woman(String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("nombre", name);
        fields.addProperty("sexo", "F");
        return store().addUser(fields);
    }

    @Test
    public void profileShowsThePersonAndLikesSendsAShotInvitesAndAnswersTheCaller() {
        ProfileOther profile = profileOfWhoLiked("101", "Lucia");
        String me = id(profile);
        assertEquals("Arquitecta", text(profile, R.id.item_profile_textview_empleo));
        assertEquals("Me encanta el jazz", text(profile, R.id.item_profile_textview_bio));

        View like = profile.findViewById(R.id.activity_like_image);
        like.performClick();
        // The first like tap opens a dialog whose button confirms the like; the next tap unlikes
        // without a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.like_dialog_button).performClick();
        TestSupport.waitUntil("the like", () -> store().likes(me, "101"));
        like.performClick();
        TestSupport.waitUntil("the unlike", () -> !store().likes(me, "101"));
        // A like that can't reach the server is undone, so the next tap sends the like again.
        TestSupport.unreachable(like::performClick);
        // The undo changes no server state, so the test polls the heart's drawable resource
        // instead.
        TestSupport.waitUntil("the like undone", () -> Shadows.shadowOf(((android.widget.ImageView) like).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_big_heart_inactive);
        like.performClick();
        TestSupport.waitUntil("the like again", () -> store().likes(me, "101"));

        profile.findViewById(R.id.activity_insidebar_shot_image).performClick();
        TestSupport.waitUntil("the shot", () -> shotSent(me, "101"));

        // The invite must carry the current user's codigo_usuario in the "codigo" extra.
        profile.findViewById(R.id.item_event_interested_button).performClick();
        Intent invite = TestSupport.nextStarted(profile);
        assertEquals(InviteFriend.class.getName(), invite.getComponent().getClassName());
        assertEquals(store().user(me).get("codigo_usuario").getAsString(), invite.getStringExtra("codigo"));

        // Going up must finish with RESULT_OK, LIKE_STATE true, since the last action was a like,
        // and USER_ID set to the liker.
        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(profile.isFinishing());
        Intent result = Shadows.shadowOf(profile).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(profile).getResultCode());
        assertTrue(result.getBooleanExtra(ProfileOther.LIKE_STATE, false));
        assertEquals("101", result.getStringExtra(ProfileOther.USER_ID));
    }

    @Test
    public void blockingClosesTheProfileAndAReportIsSentWithItsReasonAndMessage() {
        String nora = woman("Nora");
        ProfileOther profile = profileOfWhoLiked(nora, "Nora");
        String me = id(profile);
        profile.findViewById(R.id.btn_user_block).performClick();
        // The block button opens a dialog, and its report entry starts ReportUserActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_report_user).performClick();
        // The report screen is recreated (as on a rotation) before it is filled in.
        ReportUserActivity report = Robolectric.buildActivity(ReportUserActivity.class,
                TestSupport.follow(profile, ReportUserActivity.class).getIntent()).setup().recreate().get();
        ((RadioButton) report.findViewById(R.id.option_spam)).setChecked(true);
        ((EditText) report.findViewById(R.id.edit_message_report)).setText("  Sends adverts  ");
        report.findViewById(R.id.btn_validate).performClick();
        // The message is matched trimmed ("  Sends adverts  " becomes "Sends adverts"), and
        // report_type is the spam string resource.
        TestSupport.waitUntil("the report", () -> store().reports().stream().anyMatch(r ->
                r.get("id_user").getAsString().equals(me) && r.get("id_user_reported").getAsString().equals(nora)
                        && r.get("message").getAsString().equals("Sends adverts")
                        && r.get("report_type").getAsString().equals(report.getString(R.string.user_spam))));
        TestSupport.waitUntil("the success message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(report.getString(R.string.message_report_send_success)));

        // Blocking comes after the report, and it must both record the block and close the
        // profile.
        profile.findViewById(R.id.btn_user_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_block_user).performClick();
        TestSupport.waitUntil("the block", () -> store().blocked(me, nora));
        TestSupport.waitUntil("the profile closed", profile::isFinishing);
    }

    @Test
    public void reMakeProfileOtherLoadsTheProfileItIsStartedWith() {
        Home home = TestSupport.home("M");
        String irene = woman("Irene");
        // The bio and university are added to the Store record after it is created; the profile
        // shows the university in the job field.
        store().user(irene).addProperty("bio", "Cine de verano");
        store().user(irene).addProperty("universidad", "UAM");
        Intent start = new Intent(home, reMakeProfileOther.class)
                .putExtra(reMakeProfileOther.USER_ID, irene)
                .putExtra(reMakeProfileOther.USER_FROM, id(home));
        reMakeProfileOther profile = Robolectric.buildActivity(reMakeProfileOther.class, start).setup().get();
        TestSupport.waitUntil("Irene's profile", () -> text(profile, R.id.re_item_profile_textview_nameage).equals("Irene"));
        assertEquals("UAM", text(profile, R.id.re_item_profile_textview_empleo));
        assertEquals("Cine de verano", text(profile, R.id.re_item_profile_textview_bio));

        profile.findViewById(R.id.re_activity_insidebar_image).performClick();
        TestSupport.waitUntil("the shot", () -> shotSent(id(home), irene));
        // Sending a shot from this screen must leave it open.
        assertFalse(profile.isFinishing());

        // Earlier starts are dropped so that follow finds the report screen.
        TestSupport.dropStarted(profile);
        profile.findViewById(R.id.re_btn_user_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.profile_report_user).performClick();
        ReportUserActivity report = TestSupport.follow(profile, ReportUserActivity.class);
        // The report screen gets the profile's user in the "user_id_reported" extra.
        assertEquals(irene, report.getIntent().getStringExtra("user_id_reported"));
    }
}
