/*
 * Single enum instance that provides BarDataStoreFactory; create always returns INSTANCE, while
 * get builds a new factory each time.
 */
package com.app.cingle.data.repository.datasource;

import dagger.internal.Factory;

public enum BarDataStoreFactory_Factory implements Factory<BarDataStoreFactory> {
	INSTANCE;

	@Override
	public BarDataStoreFactory get() {
		return new BarDataStoreFactory();
	}

	public static Factory<BarDataStoreFactory> create() {
		return INSTANCE;
	}
}
