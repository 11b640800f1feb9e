/*
 * Hands Dagger the Activity held by an ActivityModule on each get, and a null from the module ends
 * in a NullPointerException rather than being injected.
 */
package com.app.cingle.internal.di.modules;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the Activity binding of ActivityModule. It caches nothing itself.
 */
public final class ActivityModule_ActivityFactory implements Factory<Activity> {
  private final ActivityModule module;

  public ActivityModule_ActivityFactory(ActivityModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return Preconditions.checkNotNull(
        module.activity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The static create and the public constructor give the same thing, a new factory wrapping the
   * given module on each call.
   */
  public static Factory<Activity> create(ActivityModule module) {
    return new ActivityModule_ActivityFactory(module);
  }
}
