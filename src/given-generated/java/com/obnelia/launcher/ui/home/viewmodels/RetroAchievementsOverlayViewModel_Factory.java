/*
 * Builds RetroAchievementsOverlayViewModel instances for Dagger from twelve providers:
 * repositories, a DAO, a dual-screen manager, view preferences, an event bus and six use cases.
 * create stores the providers without resolving them. Each get call resolves all twelve in
 * constructor-parameter order and hands them to newInstance, which calls the view model's
 * constructor. newInstance can also be used directly with dependencies that are already resolved.
 * The only state is the set of final provider references, shared by every get call.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import com.obnelia.launcher.data.dao.GameMediaDao;
import com.obnelia.launcher.data.preferences.RetroAchievementsViewPreferences;
import com.obnelia.launcher.data.repositories.RetroAchievementsRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.domain.usecase.retroachievements.BuildRetroAchievementsUiStateUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.GetRaManualLinkCandidatesUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.ManualLinkRaGameUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.SetRaSetDisplayPreferenceUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.SyncRaSetFamilyUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.UnlinkRaGameUseCase;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.DualScreenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * As a Factory it is also a javax.inject Provider of the overlay view model.
 */
public final class RetroAchievementsOverlayViewModel_Factory implements Factory<RetroAchievementsOverlayViewModel> {
  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<GameMediaDao> gameMediaDaoProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  /**
   * Each use case, like every other dependency here, arrives as a provider, so none is built
   * before get runs. Whether a later get call reuses an earlier instance is decided by that
   * provider's scope, not by this class.
   */
  private final Provider<BuildRetroAchievementsUiStateUseCase> buildRetroAchievementsUiStateProvider;

  private final Provider<SetRaSetDisplayPreferenceUseCase> setRaSetDisplayPreferenceProvider;

  private final Provider<SyncRaSetFamilyUseCase> syncRaSetFamilyProvider;

  private final Provider<GetRaManualLinkCandidatesUseCase> getRaManualLinkCandidatesProvider;

  private final Provider<ManualLinkRaGameUseCase> manualLinkRaGameProvider;

  private final Provider<UnlinkRaGameUseCase> unlinkRaGameProvider;

  private final Provider<RetroAchievementsRepository> retroAchievementsRepositoryProvider;

  private final Provider<RetroAchievementsViewPreferences> viewPreferencesProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  /**
   * No null checks are made: a null provider surfaces as a NullPointerException when get first
   * calls it, not at construction.
   */
  public RetroAchievementsOverlayViewModel_Factory(
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<GameMediaDao> gameMediaDaoProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<BuildRetroAchievementsUiStateUseCase> buildRetroAchievementsUiStateProvider,
      Provider<SetRaSetDisplayPreferenceUseCase> setRaSetDisplayPreferenceProvider,
      Provider<SyncRaSetFamilyUseCase> syncRaSetFamilyProvider,
      Provider<GetRaManualLinkCandidatesUseCase> getRaManualLinkCandidatesProvider,
      Provider<ManualLinkRaGameUseCase> manualLinkRaGameProvider,
      Provider<UnlinkRaGameUseCase> unlinkRaGameProvider,
      Provider<RetroAchievementsRepository> retroAchievementsRepositoryProvider,
      Provider<RetroAchievementsViewPreferences> viewPreferencesProvider,
      Provider<AppEventBus> appEventBusProvider) {
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.gameMediaDaoProvider = gameMediaDaoProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.buildRetroAchievementsUiStateProvider = buildRetroAchievementsUiStateProvider;
    this.setRaSetDisplayPreferenceProvider = setRaSetDisplayPreferenceProvider;
    this.syncRaSetFamilyProvider = syncRaSetFamilyProvider;
    this.getRaManualLinkCandidatesProvider = getRaManualLinkCandidatesProvider;
    this.manualLinkRaGameProvider = manualLinkRaGameProvider;
    this.unlinkRaGameProvider = unlinkRaGameProvider;
    this.retroAchievementsRepositoryProvider = retroAchievementsRepositoryProvider;
    this.viewPreferencesProvider = viewPreferencesProvider;
    this.appEventBusProvider = appEventBusProvider;
  }

  @Override
  public RetroAchievementsOverlayViewModel get() {
    // The provider.get() calls run left to right in the order of the constructor's parameters,
    // platform repository first and event bus last. If, for example, the fifth provider throws,
    // the first four have already been resolved, the last seven are never asked, and no view model
    // is built. Every call returns a new view model, because newInstance always uses new.
    return newInstance(platformRepositoryProvider.get(), gameMediaDaoProvider.get(), dualScreenManagerProvider.get(), buildRetroAchievementsUiStateProvider.get(), setRaSetDisplayPreferenceProvider.get(), syncRaSetFamilyProvider.get(), getRaManualLinkCandidatesProvider.get(), manualLinkRaGameProvider.get(), unlinkRaGameProvider.get(), retroAchievementsRepositoryProvider.get(), viewPreferencesProvider.get(), appEventBusProvider.get());
  }

  public static RetroAchievementsOverlayViewModel_Factory create(
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<GameMediaDao> gameMediaDaoProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<BuildRetroAchievementsUiStateUseCase> buildRetroAchievementsUiStateProvider,
      Provider<SetRaSetDisplayPreferenceUseCase> setRaSetDisplayPreferenceProvider,
      Provider<SyncRaSetFamilyUseCase> syncRaSetFamilyProvider,
      Provider<GetRaManualLinkCandidatesUseCase> getRaManualLinkCandidatesProvider,
      Provider<ManualLinkRaGameUseCase> manualLinkRaGameProvider,
      Provider<UnlinkRaGameUseCase> unlinkRaGameProvider,
      Provider<RetroAchievementsRepository> retroAchievementsRepositoryProvider,
      Provider<RetroAchievementsViewPreferences> viewPreferencesProvider,
      Provider<AppEventBus> appEventBusProvider) {
    // Does not touch any provider, so building the factory has no effect on the dependencies.
    return new RetroAchievementsOverlayViewModel_Factory(platformRepositoryProvider, gameMediaDaoProvider, dualScreenManagerProvider, buildRetroAchievementsUiStateProvider, setRaSetDisplayPreferenceProvider, syncRaSetFamilyProvider, getRaManualLinkCandidatesProvider, manualLinkRaGameProvider, unlinkRaGameProvider, retroAchievementsRepositoryProvider, viewPreferencesProvider, appEventBusProvider);
  }

  /**
   * Takes dependencies that are already resolved and forwards them unchanged, in the same order,
   * to the constructor, adding no caching, scoping or null checks.
   */
  public static RetroAchievementsOverlayViewModel newInstance(PlatformRepository platformRepository,
      GameMediaDao gameMediaDao, DualScreenManager dualScreenManager,
      BuildRetroAchievementsUiStateUseCase buildRetroAchievementsUiState,
      SetRaSetDisplayPreferenceUseCase setRaSetDisplayPreference,
      SyncRaSetFamilyUseCase syncRaSetFamily,
      GetRaManualLinkCandidatesUseCase getRaManualLinkCandidates,
      ManualLinkRaGameUseCase manualLinkRaGame, UnlinkRaGameUseCase unlinkRaGame,
      RetroAchievementsRepository retroAchievementsRepository,
      RetroAchievementsViewPreferences viewPreferences, AppEventBus appEventBus) {
    return new RetroAchievementsOverlayViewModel(platformRepository, gameMediaDao, dualScreenManager, buildRetroAchievementsUiState, setRaSetDisplayPreference, syncRaSetFamily, getRaManualLinkCandidates, manualLinkRaGame, unlinkRaGame, retroAchievementsRepository, viewPreferences, appEventBus);
  }
}
