package com.app.cingle.domain.interactor;

import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Base of the interactors: a unit of work that builds an {@link Observable} from the data set
 * through {@link #setData(UseCaseData)}, runs it on the SubscribeOn scheduler and delivers the
 * results on the ObserveOn scheduler.
 */
public abstract class UseCase {

    private final SubscribeOn subscribeOn;
    private final ObserveOn observeOn;

    /**
     * Input of the next execution; subclasses check its type in buildUseCaseObservable.
     */
    protected UseCaseData useCaseData;

    private Subscription subscription = Subscriptions.empty();

    protected UseCase(SubscribeOn subscribeOn, ObserveOn observeOn) {
        this.subscribeOn = subscribeOn;
        this.observeOn = observeOn;
    }

    /**
     * Builds the {@link Observable} that will be used when executing the current use case.
     */
    protected abstract Observable buildUseCaseObservable();

    public void setData(UseCaseData useCaseData) {
        this.useCaseData = useCaseData;
    }

    /**
     * Builds the observable from the data set at this moment and subscribes the given subscriber.
     * Invalid data (an exception thrown while building) reaches the subscriber's onError.
     *
     * @param useCaseSubscriber The guy who will be listen to the observable build with
     * {@link #buildUseCaseObservable()}.
     */
    @SuppressWarnings("unchecked")
    public void execute(Subscriber useCaseSubscriber) {
        Observable observable;
        try {
            observable = this.buildUseCaseObservable();
        } catch (RuntimeException e) {
            observable = Observable.error(e);
        }
        this.subscription = observable
                .subscribeOn(subscribeOn.getScheduler())
                .observeOn(observeOn.getScheduler())
                .subscribe(useCaseSubscriber);
    }

    /**
     * Unsubscribes from the last execution, if it is still running.
     */
    public void unsubscribe() {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
