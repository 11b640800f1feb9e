/*
 * Use case that records or removes a like from one user to another through the event repository.
 * The caller must set useCaseData to a LikeStateQueryData before the observable is built.
 * Validation runs at build time and throws IllegalArgumentException. The like flag decides which
 * repository call supplies the observable, which goes to the UseCase base class along with the
 * injected SubscribeOn and ObserveOn.
 */
package com.app.cingle.domain.interactor;

import com.app.cingle.domain.interactor.dtos.LikeStateQueryData;
import com.app.cingle.domain.repository.EventRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import javax.inject.Inject;

import rx.Observable;

public class ChangeLikeState extends UseCase {
    private final EventRepository eventRepository;

    @Inject
    public ChangeLikeState(EventRepository eventRepository, SubscribeOn subscribeOn, ObserveOn observeOn) {
        super(subscribeOn, observeOn);
        this.eventRepository = eventRepository;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        if (useCaseData == null || !(useCaseData instanceof LikeStateQueryData)) {
            throw new IllegalArgumentException("Need to provide data through use case data");
        }

        final LikeStateQueryData data = (LikeStateQueryData) useCaseData;
        if (data.getReceiverId() == null || data.getSenderId() == null) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        // A true status calls registerLike and a false one calls unRegisterLike, both with the
        // sender first and the receiver second.
        return data.isLikeStatus() ? eventRepository.registerLike(data.getSenderId(), data.getReceiverId()) :
                eventRepository.unRegisterLike(data.getSenderId(), data.getReceiverId());
    }
}
