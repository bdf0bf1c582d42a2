/*
 * Creates SearchViewModel instances from four stored providers. The constructor or create keeps
 * them, and each get call resolves every provider and passes the results to newInstance, which
 * calls the view model constructor.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.domain.usecase.SearchGamesUseCase;
import com.obnelia.launcher.events.AppEventBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<SearchGamesUseCase> searchGamesUseCaseProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  public SearchViewModel_Factory(Provider<SearchGamesUseCase> searchGamesUseCaseProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider, Provider<AppEventBus> appEventBusProvider) {
    this.searchGamesUseCaseProvider = searchGamesUseCaseProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.romRepositoryProvider = romRepositoryProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  @Override
  public SearchViewModel get() {
    // Resolves the search use case, platform repository, ROM repository and event bus in that
    // order. A provider that throws stops the later ones from being asked, and each successful
    // call yields a new view model.
    return newInstance(searchGamesUseCaseProvider.get(), platformRepositoryProvider.get(), romRepositoryProvider.get(), appEventBusProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<SearchGamesUseCase> searchGamesUseCaseProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider, Provider<AppEventBus> appEventBusProvider) {
    return new SearchViewModel_Factory(searchGamesUseCaseProvider, platformRepositoryProvider, romRepositoryProvider, appEventBusProvider);
  }

  /**
   * Takes ready-made dependencies, so callers can build a SearchViewModel without Dagger. Its
   * parameter order must match the view model constructor, get and create, all of which pass
   * values by position.
   */
  public static SearchViewModel newInstance(SearchGamesUseCase searchGamesUseCase,
      PlatformRepository platformRepository, RomRepository romRepository,
      AppEventBus appEventBus) {
    return new SearchViewModel(searchGamesUseCase, platformRepository, romRepository, appEventBus);
  }
}
