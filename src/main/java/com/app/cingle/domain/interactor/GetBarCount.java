/*
 * Use case that asks the bar repository for the counts at one site for a user, using a
 * BarCountQueryData placed in useCaseData. Missing or invalid data throws IllegalArgumentException
 * while the observable is being built, so no observable is returned at all.
 */
package com.app.cingle.domain.interactor;

import com.app.cingle.domain.interactor.dtos.BarCountQueryData;
import com.app.cingle.domain.repository.BarRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import javax.inject.Inject;

import rx.Observable;

public class GetBarCount extends UseCase {
    private final BarRepository barRepository;

    @Inject
    public GetBarCount(BarRepository barRepository, SubscribeOn subscribeOn, ObserveOn observeOn) {
        super(subscribeOn, observeOn);
        this.barRepository = barRepository;
    }

    @Override
    protected Observable buildUseCaseObservable() {
        if (useCaseData == null || !(useCaseData instanceof BarCountQueryData)) {
            throw new IllegalArgumentException("Need to provide data through use case data");
        }

        final BarCountQueryData data = (BarCountQueryData) useCaseData;

        // Zero counts as the unset value for both numeric ids, so a user or site id of 0 is
        // rejected, as is a null lookingFor.
        if (data.getUserId() == 0 || data.getSiteId() == 0 || data.getLookingFor() == null) {
            throw new IllegalArgumentException("Invalid parameters");
        }

        return barRepository.getSiteCount(data.getUserId(), data.getSiteId(), data.getLookingFor());
    }
}
