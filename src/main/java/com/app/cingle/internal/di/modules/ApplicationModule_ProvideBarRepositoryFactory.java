/*
 * Adapts ApplicationModule.provideBarRepository to the Provider interface. Each get first obtains
 * a BarDataRepository from its provider, then passes it through the module method, which returns
 * it as a BarRepository.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.data.repository.BarDataRepository;
import com.app.cingle.domain.repository.BarRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideBarRepositoryFactory
    implements Factory<BarRepository> {
  private final ApplicationModule module;
  private final Provider<BarDataRepository> barDataRepositoryProvider;

  public ApplicationModule_ProvideBarRepositoryFactory(
      ApplicationModule module,
      Provider<BarDataRepository> barDataRepositoryProvider) {
    this.module = module;
    this.barDataRepositoryProvider = barDataRepositoryProvider;
  }

  @Override
  public BarRepository get() {
    // No caching happens in this class; each get calls both the provider and the module method
    // again. A null result turns into a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideBarRepository(barDataRepositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor; this static form is what wiring code calls.
   */
  public static Factory<BarRepository> create(
      ApplicationModule module,
      Provider<BarDataRepository> barDataRepositoryProvider) {
    return new ApplicationModule_ProvideBarRepositoryFactory(
        module, barDataRepositoryProvider);
  }
}
