/*
 * Builds and holds the object graph for the event screens. The Builder collects an ActivityModule,
 * an optional EventModule and an ApplicationComponent. initialize then wires the providers:
 * repository and scheduler objects come from the ApplicationComponent, four UseCase objects and
 * three presenters come through EventModule, and members injectors hand the presenters to Home,
 * ProfileOther and EventDetail. Scoped providers cache one instance per component, so screens
 * injected from the same component share the same use cases and presenters. Nothing is created
 * until activity() or an inject method first asks a provider.
 */
package com.app.cingle.internal.di.components;

import android.app.Activity;

import com.app.cingle.activity.Home;
import com.app.cingle.activity.Home_MembersInjector;
import com.app.cingle.activity.event.EventDetail;
import com.app.cingle.activity.event.EventDetail_MembersInjector;
import com.app.cingle.activity.profile.ProfileOther;
import com.app.cingle.activity.profile.ProfileOther_MembersInjector;
import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;
import com.app.cingle.internal.di.modules.ActivityModule;
import com.app.cingle.internal.di.modules.ActivityModule_ActivityFactory;
import com.app.cingle.internal.di.modules.EventModule;
import com.app.cingle.internal.di.modules.EventModule_ProvideChangeLikeStateUseCaseFactory;
import com.app.cingle.internal.di.modules.EventModule_ProvideEventDetailPresenterFactory;
import com.app.cingle.internal.di.modules.EventModule_ProvideEventPresenterFactory;
import com.app.cingle.internal.di.modules.EventModule_ProvideGetEventDetailsUseCaseFactory;
import com.app.cingle.internal.di.modules.EventModule_ProvideGetEventListUseCaseFactory;
import com.app.cingle.internal.di.modules.EventModule_ProvideProfilePresenterFactory;
import com.app.cingle.internal.di.modules.EventModule_ProvideSetEventInterestedUseCaseFactory;
import com.app.cingle.presenter.EventDetailPresenter;
import com.app.cingle.presenter.EventDetailPresenter_Factory;
import com.app.cingle.presenter.EventPresenter;
import com.app.cingle.presenter.EventPresenter_Factory;
import com.app.cingle.presenter.ProfileOtherPresenter;
import com.app.cingle.presenter.ProfileOtherPresenter_Factory;
import com.app.cingle.presenters.interfaces.Event.EventContract;
import com.app.cingle.presenters.interfaces.Event.EventDetailContract;
import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerEventComponent implements EventComponent {
  private Provider<Activity> activityProvider;
  private Provider<EventRepository> eventRepositoryProvider;
  private Provider<SubscribeOn> subscribeOnProvider;
  private Provider<ObserveOn> observeOnProvider;
  private Provider<UseCase> provideChangeLikeStateUseCaseProvider;
  private Provider<ProfileOtherPresenter> profileOtherPresenterProvider;
  private Provider<ProfileOtherContract.Presenter> provideProfilePresenterProvider;
  private MembersInjector<ProfileOther> profileOtherMembersInjector;
  private Provider<UseCase> provideGetEventListUseCaseProvider;
  private Provider<UseCase> provideSetEventInterestedUseCaseProvider;
  private Provider<EventPresenter> eventPresenterProvider;
  private Provider<EventContract.Presenter> provideEventPresenterProvider;
  private MembersInjector<Home> homeMembersInjector;
  private Provider<UseCase> provideGetEventDetailsUseCaseProvider;
  private Provider<EventDetailPresenter> eventDetailPresenterProvider;
  private Provider<EventDetailContract.Presenter> provideEventDetailPresenterProvider;
  private MembersInjector<EventDetail> eventDetailMembersInjector;

  /**
   * Private so that instances come only through Builder.build, which has already checked the
   * required inputs and filled in a default EventModule.
   */
  private DaggerEventComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of assignments matters. Each create call captures the provider fields as they are at
   * that moment, so a provider must be assigned before any later line that passes it on. Moving
   * the use-case lines below the presenter factories would hand those factories null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // ScopedProvider keeps the first Activity the module returns, so activity() gives back the
    // same object on every later call.
    this.activityProvider =
        ScopedProvider.create(ActivityModule_ActivityFactory.create(builder.activityModule));

    // Not scoped: each get asks the ApplicationComponent again, and any caching is up to that
    // component. A null answer becomes a NullPointerException with the message below.
    this.eventRepositoryProvider =
        new Factory<EventRepository>() {
          // Read from the builder once, when this factory is created, so setting a different
          // ApplicationComponent on the builder afterwards does not change this provider.
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public EventRepository get() {
            return Preconditions.checkNotNull(
                applicationComponent.eventRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Same pattern as eventRepositoryProvider: the scheduler is fetched from the
    // ApplicationComponent on each get and checked for null.
    this.subscribeOnProvider =
        new Factory<SubscribeOn>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public SubscribeOn get() {
            return Preconditions.checkNotNull(
                applicationComponent.subscribeOn(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.observeOnProvider =
        new Factory<ObserveOn>() {
          private final ApplicationComponent applicationComponent =
              builder.applicationComponent;

          @Override
          public ObserveOn get() {
            return Preconditions.checkNotNull(
                applicationComponent.observeOn(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Assigned before both presenter factories that take it. Through the ScopedProvider,
    // ProfileOther and EventDetail injected from one component work with a single ChangeLikeState.
    this.provideChangeLikeStateUseCaseProvider =
        ScopedProvider.create(
            EventModule_ProvideChangeLikeStateUseCaseFactory.create(
                builder.eventModule,
                eventRepositoryProvider,
                subscribeOnProvider,
                observeOnProvider));

    // Unscoped on its own, so each get would build a new ProfileOtherPresenter; the wrapping on
    // the next step is what keeps one per component.
    this.profileOtherPresenterProvider =
        ProfileOtherPresenter_Factory.create(provideChangeLikeStateUseCaseProvider);

    // Scoped, so Home and ProfileOther injected from the same component receive the same
    // ProfileOtherPresenter. The first get builds it, which in turn pulls the change-like use
    // case.
    this.provideProfilePresenterProvider =
        ScopedProvider.create(
            EventModule_ProvideProfilePresenterFactory.create(
                builder.eventModule, profileOtherPresenterProvider));

    this.profileOtherMembersInjector =
        ProfileOther_MembersInjector.create(provideProfilePresenterProvider);

    // Each use case has its own ScopedProvider, so GetEventList and SetEventInterested are each
    // built once per component, however many presenters ask.
    this.provideGetEventListUseCaseProvider =
        ScopedProvider.create(
            EventModule_ProvideGetEventListUseCaseFactory.create(
                builder.eventModule,
                eventRepositoryProvider,
                subscribeOnProvider,
                observeOnProvider));

    this.provideSetEventInterestedUseCaseProvider =
        ScopedProvider.create(
            EventModule_ProvideSetEventInterestedUseCaseFactory.create(
                builder.eventModule,
                eventRepositoryProvider,
                subscribeOnProvider,
                observeOnProvider));

    // EventPresenter takes both the list and the interested use case, so both providers must
    // already be assigned above.
    this.eventPresenterProvider =
        EventPresenter_Factory.create(
            provideGetEventListUseCaseProvider, provideSetEventInterestedUseCaseProvider);

    this.provideEventPresenterProvider =
        ScopedProvider.create(
            EventModule_ProvideEventPresenterFactory.create(
                builder.eventModule, eventPresenterProvider));

    // Home is the only target here that gets two presenters: the event presenter and the shared
    // profile presenter.
    this.homeMembersInjector =
        Home_MembersInjector.create(provideEventPresenterProvider, provideProfilePresenterProvider);

    this.provideGetEventDetailsUseCaseProvider =
        ScopedProvider.create(
            EventModule_ProvideGetEventDetailsUseCaseFactory.create(
                builder.eventModule,
                eventRepositoryProvider,
                subscribeOnProvider,
                observeOnProvider));

    // Pairs the details use case with the change-like provider already assigned for the profile
    // presenter, rather than a second instance.
    this.eventDetailPresenterProvider =
        EventDetailPresenter_Factory.create(
            provideGetEventDetailsUseCaseProvider, provideChangeLikeStateUseCaseProvider);

    this.provideEventDetailPresenterProvider =
        ScopedProvider.create(
            EventModule_ProvideEventDetailPresenterFactory.create(
                builder.eventModule, eventDetailPresenterProvider));

    this.eventDetailMembersInjector =
        EventDetail_MembersInjector.create(provideEventDetailPresenterProvider);
  }

  @Override
  public Activity activity() {
    // The first call runs the ActivityModule factory; later calls return the cached Activity.
    return activityProvider.get();
  }

  @Override
  public void inject(ProfileOther profileOther) {
    // Fills the ProfileOther presenter into the given object, creating the presenter and its use
    // case on first need.
    profileOtherMembersInjector.injectMembers(profileOther);
  }

  @Override
  public void inject(Home home) {
    homeMembersInjector.injectMembers(home);
  }

  @Override
  public void inject(EventDetail eventDetail) {
    eventDetailMembersInjector.injectMembers(eventDetail);
  }

  /**
   * Each setter rejects null at once, so build's checks only catch inputs that were never set.
   */
  public static final class Builder {
    private ActivityModule activityModule;
    private EventModule eventModule;
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public EventComponent build() {
      // ActivityModule has no default, so build fails fast with an IllegalStateException that
      // names the missing module.
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      // EventModule is optional: a new instance is made when none was set. Its shown methods use
      // no instance state, so a fresh one behaves the same.
      if (eventModule == null) {
        this.eventModule = new EventModule();
      }
      // ApplicationComponent is required because the repository and scheduler factories read from
      // it.
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEventComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      // A null argument throws NullPointerException here instead of being stored.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder eventModule(EventModule eventModule) {
      this.eventModule = Preconditions.checkNotNull(eventModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
