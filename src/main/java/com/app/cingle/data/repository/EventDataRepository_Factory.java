/*
 * Provider for EventDataRepository. create wraps a provider of EventDataStoreFactory, and every
 * get call pulls a factory from it and builds a new repository, with no instance kept here.
 */
package com.app.cingle.data.repository;

import com.app.cingle.data.repository.datasource.EventDataStoreFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDataRepository_Factory implements Factory<EventDataRepository> {
	private final Provider<EventDataStoreFactory> dataStoreFactoryProvider;

	public EventDataRepository_Factory(Provider<EventDataStoreFactory> dataStoreFactoryProvider) {
		this.dataStoreFactoryProvider = dataStoreFactoryProvider;
	}

	@Override
	public EventDataRepository get() {
		// A new repository comes back on every call, so single-instance behaviour must come from
		// whatever uses this provider.
		return new EventDataRepository(dataStoreFactoryProvider.get());
	}

	public static Factory<EventDataRepository> create(Provider<EventDataStoreFactory> dataStoreFactoryProvider) {
		return new EventDataRepository_Factory(dataStoreFactoryProvider);
	}
}
