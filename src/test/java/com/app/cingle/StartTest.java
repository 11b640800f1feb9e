/*
 * Robolectric tests, run under AppTestRunner, that start the app the way the launcher does and
 * check what it builds. The first test opens the manifest's launcher activity and expects Login,
 * with a non-empty onboarding pager and a visible Facebook button. The second checks what the
 * application component hands out and builds an event component on top of it.
 */
package com.app.cingle;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.cingle.activity.Login;
import com.app.cingle.internal.di.components.ApplicationComponent;
import com.app.cingle.internal.di.components.DaggerEventComponent;
import com.app.cingle.internal.di.components.EventComponent;
import com.app.cingle.internal.di.modules.ActivityModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job S1: the application starts, builds its components, and the launcher opens Login. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLoginWithItsOnboardingAndFacebookButton() {
        // launch resolves the launcher intent from the manifest, so this fails if the launcher
        // entry stops naming Login.
        Activity login = TestSupport.launch();
        assertTrue(login instanceof Login);
        ViewPager pager = login.findViewById(R.id.activity_onboarding_viewpager);
        assertTrue(pager.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_button_facebook).getVisibility());
    }

    @Test
    public void applicationComponentHandsOutWhatTheScreensInject() {
        Cingle app = (Cingle) RuntimeEnvironment.getApplication();
        ApplicationComponent component = app.getApplicationComponent();
        assertSame(app, component.context());
        // Both calls must return the same instance, so the repository is shared rather than built
        // per call.
        assertSame(component.eventRepository(), component.eventRepository());
        assertNotNull(component.observeOn().getScheduler());
        assertNotNull(component.subscribeOn().getScheduler());
        assertNotNull(component.barRepository());
        Activity activity = TestSupport.launch();
        // The event component takes its dependencies from the application component, and its
        // activity from the given ActivityModule.
        EventComponent events = DaggerEventComponent.builder()
                .applicationComponent(component)
                .activityModule(new ActivityModule(activity))
                .build();
        assertSame(activity, events.activity());
    }
}
