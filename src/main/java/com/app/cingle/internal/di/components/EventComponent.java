/*
 * Dagger builds this per-activity graph from the bindings ApplicationComponent exposes plus
 * ActivityModule and EventModule, then fills the injected fields of the three screens; each screen
 * has to call its own inject method before reading them.
 */
package com.app.cingle.internal.di.components;

import com.app.cingle.activity.Home;
import com.app.cingle.activity.event.EventDetail;
import com.app.cingle.activity.profile.ProfileOther;
import com.app.cingle.internal.di.PerActivity;
import com.app.cingle.internal.di.modules.ActivityModule;
import com.app.cingle.internal.di.modules.EventModule;

import dagger.Component;

/**
 * A scope {@link PerActivity} component that injects the screens showing events and profiles.
 */
@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, EventModule.class})
public interface EventComponent extends ActivityComponent {
  // The overload is chosen by the argument's declared type, so a subclass of Home gets only Home's
  // fields.
  void inject(Home home);

  void inject(EventDetail eventDetail);

  void inject(ProfileOther profileOther);
}
