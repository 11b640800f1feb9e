/*
 * Single enum instance providing EventDataStoreFactory; create returns INSTANCE, and each get
 * builds a new factory.
 */
package com.app.cingle.data.repository.datasource;

import dagger.internal.Factory;

public enum EventDataStoreFactory_Factory implements Factory<EventDataStoreFactory> {
	INSTANCE;

	@Override
	public EventDataStoreFactory get() {
		return new EventDataStoreFactory();
	}

	public static Factory<EventDataStoreFactory> create() {
		return INSTANCE;
	}
}
