/*
 * Provider for BarDataRepository. create wraps a provider of BarDataStoreFactory, and each get
 * call asks that provider for a factory and builds a new repository from it, so this class keeps
 * no single instance.
 */
package com.app.cingle.data.repository;

import com.app.cingle.data.repository.datasource.BarDataStoreFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BarDataRepository_Factory implements Factory<BarDataRepository> {
	private final Provider<BarDataStoreFactory> dataStoreFactoryProvider;

	public BarDataRepository_Factory(Provider<BarDataStoreFactory> dataStoreFactoryProvider) {
		this.dataStoreFactoryProvider = dataStoreFactoryProvider;
	}

	@Override
	public BarDataRepository get() {
		return new BarDataRepository(dataStoreFactoryProvider.get());
	}

	public static Factory<BarDataRepository> create(Provider<BarDataStoreFactory> dataStoreFactoryProvider) {
		return new BarDataRepository_Factory(dataStoreFactoryProvider);
	}
}
