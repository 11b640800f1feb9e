package com.app.cingle.activity;

import android.app.Activity;
import android.content.Intent;

import com.app.cingle.TestSupport;
import com.app.cingle.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job L2: sign in with Facebook, store the user, check billing, route. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
    }
}
