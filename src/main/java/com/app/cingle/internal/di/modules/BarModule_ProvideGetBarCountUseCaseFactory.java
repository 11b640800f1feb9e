/*
 * Wraps BarModule.provideGetBarCountUseCase as a Factory for UseCase. It holds providers for the
 * bar repository, the SubscribeOn scheduler and the ObserveOn scheduler. On each get it resolves
 * all three and passes them to the module, which builds a GetBarCount.
 */
package com.app.cingle.internal.di.modules;

import com.app.cingle.domain.interactor.UseCase;
import com.app.cingle.domain.repository.BarRepository;
import com.app.cingle.domain.schedulers.ObserveOn;
import com.app.cingle.domain.schedulers.SubscribeOn;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BarModule_ProvideGetBarCountUseCaseFactory implements Factory<UseCase> {
  private final BarModule module;
  private final Provider<BarRepository> barRepositoryProvider;
  private final Provider<SubscribeOn> subscribeOnProvider;
  private final Provider<ObserveOn> observeOnProvider;

  public BarModule_ProvideGetBarCountUseCaseFactory(
      BarModule module,
      Provider<BarRepository> barRepositoryProvider,
      Provider<SubscribeOn> subscribeOnProvider,
      Provider<ObserveOn> observeOnProvider) {
    this.module = module;
    this.barRepositoryProvider = barRepositoryProvider;
    this.subscribeOnProvider = subscribeOnProvider;
    this.observeOnProvider = observeOnProvider;
  }

  @Override
  public UseCase get() {
    // The providers are queried in parameter order: repository, subscribeOn, observeOn. Because
    // the module constructs a new GetBarCount on each call, two gets on this factory give two use
    // cases unless a ScopedProvider wraps it. A null result raises NullPointerException.
    return Preconditions.checkNotNull(
        module.provideGetBarCountUseCase(
            barRepositoryProvider.get(), subscribeOnProvider.get(), observeOnProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor. The three providers must be given in the same order as the
   * module method's parameters, since they are forwarded positionally.
   */
  public static Factory<UseCase> create(
      BarModule module,
      Provider<BarRepository> barRepositoryProvider,
      Provider<SubscribeOn> subscribeOnProvider,
      Provider<ObserveOn> observeOnProvider) {
    return new BarModule_ProvideGetBarCountUseCaseFactory(
        module, barRepositoryProvider, subscribeOnProvider, observeOnProvider);
  }
}
