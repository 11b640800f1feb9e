package com.app.cingle.internal.di.modules;

import android.app.Activity;

import com.app.cingle.internal.di.PerActivity;

import dagger.Module;
import dagger.Provides;

/**
 * A module that hands out the activity whose component it belongs to.
 */
@Module
public class ActivityModule {
  private final Activity activity;

  public ActivityModule(Activity activity) {
    this.activity = activity;
  }

  @Provides @PerActivity
  Activity activity() {
    return this.activity;
  }
}
