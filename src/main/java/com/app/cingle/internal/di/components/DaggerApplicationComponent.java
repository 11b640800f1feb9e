/*
 * Builds the application-wide object graph: the builder requires an ApplicationModule, initialize
 * wires a chain of providers, and each exposed getter reads from one of them. Every provider is
 * wrapped in ScopedProvider, so the first get builds the object and later calls on this component
 * return that same instance. Schedulers come from UIThread and NewThread, repositories from
 * data-layer implementations behind their domain interfaces, and each exposed binding passes
 * through an ApplicationModule factory.
 */
package com.app.cingle.internal.di.components;

import android.content.Context;

import com.app.cingle.NewThread;
import com.app.cingle.NewThread_Factory;
import com.app.cingle.UIThread;
import com.app.cingle.UIThread_Factory;
import com.app.cingle.activity.BaseActivity;
import com.app.cingle.data.repository.BarDataRepository;
import com.app.cingle.data.repository.BarDataRepository_Factory;
import com.app.cingle.data.repository.EventDataRepository;
import com.app.cingle.data.repository.EventDataRepository_Factory;
import com.app.cingle.data.repository.datasource.BarDataStoreFactory;
import com.app.cingle.data.repository.datasource.BarDataStoreFactory_Factory;
import com.app.cingle.data.repository.datasource.EventDataStoreFactory_Factory;
import com.app.cingle.domain.repository.BarRepository;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;
import com.app.cingle.internal.di.modules.ApplicationModule;
import com.app.cingle.internal.di.modules.ApplicationModule_ProvideApplicationContextFactory;
import com.app.cingle.internal.di.modules.ApplicationModule_ProvideBarRepositoryFactory;
import com.app.cingle.internal.di.modules.ApplicationModule_ProvideEventRepositoryFactory;
import com.app.cingle.internal.di.modules.ApplicationModule_ProvideObserveOnFactory;
import com.app.cingle.internal.di.modules.ApplicationModule_ProvideSubscribeOnFactory;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideApplicationContextProvider;

  private Provider<UIThread> uIThreadProvider;

  private Provider<ObserveOn> provideObserveOnProvider;

  private Provider<NewThread> newThreadProvider;

  private Provider<SubscribeOn> provideSubscribeOnProvider;

  private Provider<BarDataStoreFactory> barDataStoreFactoryProvider;

  private Provider<BarDataRepository> barDataRepositoryProvider;

  private Provider<BarRepository> provideBarRepositoryProvider;

  private Provider<EventDataRepository> eventDataRepositoryProvider;

  private Provider<EventRepository> provideEventRepositoryProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned in dependency order: each factory receives provider fields already set
   * above it, so moving a line upward would pass a still-null field to its dependent.
   */
  private void initialize(final Builder builder) {

    // The context comes straight from the module with no other dependencies, so it can be set
    // first.
    this.provideApplicationContextProvider =
        ScopedProvider.create(ApplicationModule_ProvideApplicationContextFactory.create(builder.applicationModule));

    this.uIThreadProvider = ScopedProvider.create(UIThread_Factory.create());

    // ObserveOn is produced by the module from the UIThread provider, and SubscribeOn below
    // likewise from NewThread, so the concrete scheduler types stay behind the domain interfaces.
    this.provideObserveOnProvider =
        ScopedProvider.create(
            ApplicationModule_ProvideObserveOnFactory.create(builder.applicationModule, uIThreadProvider));

    this.newThreadProvider = ScopedProvider.create(NewThread_Factory.create());

    this.provideSubscribeOnProvider =
        ScopedProvider.create(
            ApplicationModule_ProvideSubscribeOnFactory.create(builder.applicationModule, newThreadProvider));

    this.barDataStoreFactoryProvider = ScopedProvider.create(BarDataStoreFactory_Factory.create());

    this.barDataRepositoryProvider =
        ScopedProvider.create(BarDataRepository_Factory.create(barDataStoreFactoryProvider));

    // The module maps the data-layer BarDataRepository into the domain BarRepository that
    // barRepository() returns.
    this.provideBarRepositoryProvider =
        ScopedProvider.create(
            ApplicationModule_ProvideBarRepositoryFactory.create(builder.applicationModule, barDataRepositoryProvider));

    // Unlike the bar chain, the event store factory is passed in unscoped, while the repository
    // built from it is still scoped.
    this.eventDataRepositoryProvider =
        ScopedProvider.create(EventDataRepository_Factory.create(EventDataStoreFactory_Factory.create()));

    this.provideEventRepositoryProvider =
        ScopedProvider.create(
            ApplicationModule_ProvideEventRepositoryFactory.create(
                builder.applicationModule, eventDataRepositoryProvider));
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    // Runs a no-op members injector, so the call leaves the activity unchanged.
    MembersInjectors.<BaseActivity>noOp().injectMembers(baseActivity);
  }

  @Override
  public Context context() {
    return provideApplicationContextProvider.get();
  }

  @Override
  public ObserveOn observeOn() {
    return provideObserveOnProvider.get();
  }

  @Override
  public SubscribeOn subscribeOn() {
    return provideSubscribeOnProvider.get();
  }

  @Override
  public BarRepository barRepository() {
    return provideBarRepositoryProvider.get();
  }

  @Override
  public EventRepository eventRepository() {
    return provideEventRepositoryProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // Fails fast at build time because every module-backed provider in initialize reads
      // builder.applicationModule.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects null at the setter, so the later check in build catches only the case where this
      // was never called.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
