/*
 * Fills the dependency fields of a QuickMenuOverlayService that already exists, rather than
 * constructing one. injectMembers asks each of the eight providers for a value and assigns it
 * through a matching static inject method, one field per method. The static methods can also be
 * called on their own to set a single field. Because they write the fields directly, those fields
 * on the service cannot be private or final.
 */
package com.obnelia.launcher.ui.overlay.quickmenu;

import com.obnelia.launcher.audio.SoundManager;
import com.obnelia.launcher.data.dao.GameMediaDao;
import com.obnelia.launcher.data.preferences.RetroAchievementsViewPreferences;
import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.domain.usecase.retroachievements.BuildRetroAchievementsUiStateUseCase;
import com.obnelia.launcher.managers.DualScreenManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QuickMenuOverlayService_MembersInjector implements MembersInjector<QuickMenuOverlayService> {
  /**
   * Providers are kept here instead of resolved values, so each injectMembers call resolves fresh
   * values from them.
   */
  private final Provider<DualScreenManager> dualScreenManagerProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<BuildRetroAchievementsUiStateUseCase> buildRetroAchievementsUiStateProvider;

  private final Provider<GameMediaDao> gameMediaDaoProvider;

  private final Provider<SoundManager> soundManagerProvider;

  private final Provider<RetroAchievementsViewPreferences> viewPreferencesProvider;

  private final Provider<AndroidQuickMenuBluetooth> bluetoothBackendProvider;

  public QuickMenuOverlayService_MembersInjector(
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<BuildRetroAchievementsUiStateUseCase> buildRetroAchievementsUiStateProvider,
      Provider<GameMediaDao> gameMediaDaoProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<RetroAchievementsViewPreferences> viewPreferencesProvider,
      Provider<AndroidQuickMenuBluetooth> bluetoothBackendProvider) {
    // Stored as given, with no null check. A null provider fails only when injectMembers reaches
    // it.
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.buildRetroAchievementsUiStateProvider = buildRetroAchievementsUiStateProvider;
    this.gameMediaDaoProvider = gameMediaDaoProvider;
    this.soundManagerProvider = soundManagerProvider;
    this.viewPreferencesProvider = viewPreferencesProvider;
    this.bluetoothBackendProvider = bluetoothBackendProvider;
  }

  /**
   * Each call builds a new injector over the same providers and returns it typed only as the
   * MembersInjector interface.
   */
  public static MembersInjector<QuickMenuOverlayService> create(
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<BuildRetroAchievementsUiStateUseCase> buildRetroAchievementsUiStateProvider,
      Provider<GameMediaDao> gameMediaDaoProvider,
      Provider<SoundManager> soundManagerProvider,
      Provider<RetroAchievementsViewPreferences> viewPreferencesProvider,
      Provider<AndroidQuickMenuBluetooth> bluetoothBackendProvider) {
    return new QuickMenuOverlayService_MembersInjector(dualScreenManagerProvider, appSettingsRepositoryProvider, platformRepositoryProvider, buildRetroAchievementsUiStateProvider, gameMediaDaoProvider, soundManagerProvider, viewPreferencesProvider, bluetoothBackendProvider);
  }

  @Override
  public void injectMembers(QuickMenuOverlayService instance) {
    // Fields are set in this fixed order. If one provider throws, the fields before it stay
    // assigned and the ones after it keep their default null, which leaves the service partly
    // injected.
    injectDualScreenManager(instance, dualScreenManagerProvider.get());
    injectAppSettingsRepository(instance, appSettingsRepositoryProvider.get());
    injectPlatformRepository(instance, platformRepositoryProvider.get());
    injectBuildRetroAchievementsUiState(instance, buildRetroAchievementsUiStateProvider.get());
    injectGameMediaDao(instance, gameMediaDaoProvider.get());
    injectSoundManager(instance, soundManagerProvider.get());
    injectViewPreferences(instance, viewPreferencesProvider.get());
    injectBluetoothBackend(instance, bluetoothBackendProvider.get());
  }

  /**
   * Every inject method overwrites its field unconditionally. Calling injectMembers twice on the
   * same service replaces all eight dependencies with newly resolved values.
   */
  public static void injectDualScreenManager(QuickMenuOverlayService instance,
      DualScreenManager dualScreenManager) {
    instance.dualScreenManager = dualScreenManager;
  }

  public static void injectAppSettingsRepository(QuickMenuOverlayService instance,
      AppSettingsRepository appSettingsRepository) {
    instance.appSettingsRepository = appSettingsRepository;
  }

  public static void injectPlatformRepository(QuickMenuOverlayService instance,
      PlatformRepository platformRepository) {
    instance.platformRepository = platformRepository;
  }

  public static void injectBuildRetroAchievementsUiState(QuickMenuOverlayService instance,
      BuildRetroAchievementsUiStateUseCase buildRetroAchievementsUiState) {
    instance.buildRetroAchievementsUiState = buildRetroAchievementsUiState;
  }

  public static void injectGameMediaDao(QuickMenuOverlayService instance, GameMediaDao gameMediaDao) {
    instance.gameMediaDao = gameMediaDao;
  }

  public static void injectSoundManager(QuickMenuOverlayService instance, SoundManager soundManager) {
    instance.soundManager = soundManager;
  }

  public static void injectViewPreferences(QuickMenuOverlayService instance,
      RetroAchievementsViewPreferences viewPreferences) {
    instance.viewPreferences = viewPreferences;
  }

  public static void injectBluetoothBackend(QuickMenuOverlayService instance,
      AndroidQuickMenuBluetooth bluetoothBackend) {
    // Like the other inject methods, this is a plain field write with no synchronization. Under
    // the Java memory model, another thread is guaranteed to see the new value only if its reads
    // are ordered after this write by some other means.
    instance.bluetoothBackend = bluetoothBackend;
  }
}
