/*
 * Supplies the per-activity objects for the event screens. Four bindings build use cases from the
 * EventRepository and the two schedulers. Three bindings expose the concrete presenters under
 * their contract interfaces. All seven carry the PerActivity scope, so a component that applies
 * that scope keeps one instance of each.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.domain.interactor.ChangeLikeState;
import com.app.cingle.domain.interactor.GetEventDetails;
import com.app.cingle.domain.interactor.GetEventList;
import com.app.cingle.domain.interactor.SetEventInterested;
import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;
import com.app.cingle.internal.di.PerActivity;
import com.app.cingle.presenter.EventDetailPresenter;
import com.app.cingle.presenter.EventPresenter;
import com.app.cingle.presenter.ProfileOtherPresenter;
import com.app.cingle.presenters.interfaces.Event.EventContract;
import com.app.cingle.presenters.interfaces.Event.EventDetailContract;
import com.app.cingle.presenters.interfaces.Event.ProfileOtherContract;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module
public class EventModule {

  @PerActivity @Provides @Named("eventList") UseCase provideGetEventListUseCase(
      EventRepository repository, SubscribeOn subscribeOn, ObserveOn observeOn) {
    return new GetEventList(repository, subscribeOn, observeOn);
  }

  @PerActivity @Provides @Named("eventDetails") UseCase provideGetEventDetailsUseCase(
      EventRepository repository, SubscribeOn subscribeOn, ObserveOn observeOn) {
    return new GetEventDetails(repository, subscribeOn, observeOn);
  }

  @PerActivity @Provides @Named("eventInterested") UseCase provideSetEventInterestedUseCase(
      EventRepository repository, SubscribeOn subscribeOn, ObserveOn observeOn) {
    return new SetEventInterested(repository, subscribeOn, observeOn);
  }

  /**
   * The "likeState" use case builds a ChangeLikeState. In DaggerEventComponent it feeds both
   * ProfileOtherPresenter and EventDetailPresenter.
   */
  @PerActivity @Provides @Named("likeState") UseCase provideChangeLikeStateUseCase(
      EventRepository repository, SubscribeOn subscribeOn, ObserveOn observeOn) {
    return new ChangeLikeState(repository, subscribeOn, observeOn);
  }

  /**
   * Returns the injected EventPresenter as EventContract.Presenter. The same pattern is used for
   * the detail and profile presenters below.
   */
  @PerActivity @Provides EventContract.Presenter provideEventPresenter(
      EventPresenter presenter) {
    return presenter;
  }

  @PerActivity @Provides EventDetailContract.Presenter provideEventDetailPresenter(
      EventDetailPresenter presenter) {
    return presenter;
  }

  @PerActivity @Provides ProfileOtherContract.Presenter provideProfilePresenter(
      ProfileOtherPresenter presenter) {
    return presenter;
  }
}
