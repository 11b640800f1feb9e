/*
 * Tests PrivateEventActivity, which Home starts instead of registering when a private event is
 * picked. The screen gets the event id, checks a typed code on the server, shows a refusal for a
 * wrong code, and for a right one finishes with RESULT_OK and result_event_id; Home registers only
 * when that result comes back. The second test makes one check fail, recreates the screen, and
 * checks that a new attempt still succeeds.
 */
package com.app.cingle.activity.event;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.Home;
import com.app.cingle.activity.HomeTest;
import com.app.cingle.util.ProgressDialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.app.cingle.TestSupport.id;
import static com.app.cingle.activity.HomeTest.row;
import static com.app.cingle.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A private event asks for its code before it is registered: an invalid code is refused, a valid one registers it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PrivateEventTest {

    @Before
    public void located() {
        HomeTest.locatedAt(40.4168, -3.7038);
    }

    static void validate(PrivateEventActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.edit_vip_code)).setText(code);
        // The check runs asynchronously, so callers wait for its outcome.
        screen.findViewById(R.id.btn_validate).performClick();
    }

    @Test
    public void aPrivateEventIsRegisteredOnlyWithItsCode() {
        Home home = HomeTest.home(TestSupport.finishedPerson("F"));
        // The interest button starts PrivateEventActivity for event "32" and leaves the row's
        // interest button showing, since nothing is registered yet.
        row(home, "Fiesta VIP").findViewById(R.id.item_event_interest_button).performClick();
        Intent asked = TestSupport.nextStarted(home);
        assertEquals(PrivateEventActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("32", asked.getStringExtra("event_id"));
        assertEquals(View.VISIBLE, row(home, "Fiesta VIP").findViewById(R.id.item_event_interest_button).getVisibility());
        PrivateEventActivity screen = Robolectric.buildActivity(PrivateEventActivity.class, asked).setup().get();

        validate(screen, "WRONGCODE");
        // A wrong code shows code_is_not_valid in an alert, while the screen stays open and the
        // event stays unregistered.
        TestSupport.waitUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screen.getString(R.string.code_is_not_valid).equals(
                        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(screen.isFinishing());
        assertFalse(home.isRegisteredInEvent("32"));

        validate(screen, "CINGLEVIP");
        // An accepted code finishes the screen with RESULT_OK.
        TestSupport.waitUntil("the code accepted", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // Home registers only once it receives the screen's result, and then its row shows the
        // interested button.
        Shadows.shadowOf(home).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        TestSupport.waitUntil("the registration", () -> store().eventPeople("32").contains(id(home)));
        assertTrue(home.isRegisteredInEvent("32"));
        TestSupport.waitUntil("the row", () -> row(home, "Fiesta VIP")
                .findViewById(R.id.item_event_interested_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedCheckIsShownAndTheCodeStillCountsAfterTheScreenIsRecreated() {
        Home home = HomeTest.home(TestSupport.finishedPerson("F"));
        row(home, "Fiesta VIP").findViewById(R.id.item_event_interest_button).performClick();
        ActivityController<PrivateEventActivity> controller = Robolectric.buildActivity(PrivateEventActivity.class,
                TestSupport.nextStarted(home)).setup();
        // The next events/verifyCodeEvent call is answered with 0 and no body, so this check fails
        // even with a right code.
        TestSupport.answerNext("events/verifyCodeEvent", 0, null);
        validate(controller.get(), "CINGLEVIP");
        TestSupport.waitUntil("the error", () -> TestSupport.dialogSays(home.getString(R.string.general_error_internet)));
        // The failure shows the internet error and dismisses the progress dialog.
        assertFalse(ProgressDialogUtil.pd.isShowing());

        // recreate rebuilds the activity as a configuration change would; the new instance still
        // accepts the code and returns the event id.
        PrivateEventActivity screen = controller.recreate().get();
        validate(screen, "CINGLEVIP");
        TestSupport.waitUntil("the code accepted", screen::isFinishing);
        assertEquals("32", Shadows.shadowOf(screen).getResultIntent().getStringExtra("result_event_id"));
    }
}
