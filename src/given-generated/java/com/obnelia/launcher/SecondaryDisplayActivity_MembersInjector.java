/*
 * Fills the dependency fields of a SecondaryDisplayActivity through Dagger's MembersInjector
 * contract. The constructor, or the equivalent static create factory, stores one Provider per
 * dependency. Each injectMembers call then asks every provider for a value and hands it to a
 * matching static inject method, which writes it straight into the activity's field. Because those
 * fields are assigned directly from this package, they cannot be private on the activity. The
 * static inject methods also work on their own, setting a single field without any provider.
 */
package com.obnelia.launcher;

import com.obnelia.launcher.audio.BackgroundMusicManager;
import com.obnelia.launcher.audio.SoundManager;
import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences;
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences;
import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.domain.usecase.LaunchGameUseCase;
import com.obnelia.launcher.domain.usecase.ResolveDisplayPreferenceUseCase;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.DualScreenManager;
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager;
import com.obnelia.launcher.managers.InputEventBroadcaster;
import com.obnelia.launcher.managers.MainScreenMirrorManager;
import com.obnelia.launcher.managers.RestartManager;
import com.obnelia.launcher.ui.home.HomeActionsFactory;
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore;
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Keeps no state beyond its eighteen final providers, so one injector can be reused for any number
 * of activity instances.
 */
public final class SecondaryDisplayActivity_MembersInjector implements MembersInjector<SecondaryDisplayActivity> {
  /**
   * Each provider is read only inside injectMembers and never at construction, so a dependency is
   * produced when an activity is injected, not when this injector is built.
   */
  private final Provider<DualScreenManager> dualScreenManagerProvider;

  private final Provider<SecondaryScreenPreferences> secondaryScreenPreferencesProvider;

  private final Provider<LaunchGameUseCase> launchGameUseCaseProvider;

  private final Provider<ResolveDisplayPreferenceUseCase> resolveDisplayPreferenceUseCaseProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<SoundManager> soundManagerProvider;

  private final Provider<InputEventBroadcaster> inputEventBroadcasterProvider;

  private final Provider<HomeActionsFactory> homeActionsFactoryProvider;

  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<BackgroundMusicManager> backgroundMusicManagerProvider;

  private final Provider<MainScreenMirrorManager> mainScreenMirrorManagerProvider;

  private final Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider;

  private final Provider<ExternalAppWidgetHostManager> externalAppWidgetHostManagerProvider;

  private final Provider<BoardWidgetRegistry> boardWidgetRegistryProvider;

  private final Provider<RestartManager> restartManagerProvider;

  private final Provider<SlideLayoutEditorSessionStore> slideLayoutEditorSessionStoreProvider;

  /**
   * Stores the providers exactly as given, without checking them. A null provider is not caught
   * here and only shows up as a NullPointerException when injectMembers calls get on it.
   */
  public SecondaryDisplayActivity_MembersInjector(
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<SecondaryScreenPreferences> secondaryScreenPreferencesProvider,
      Provider<LaunchGameUseCase> launchGameUseCaseProvider,
      Provider<ResolveDisplayPreferenceUseCase> resolveDisplayPreferenceUseCaseProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider, Provider<SoundManager> soundManagerProvider,
      Provider<InputEventBroadcaster> inputEventBroadcasterProvider,
      Provider<HomeActionsFactory> homeActionsFactoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<MainScreenMirrorManager> mainScreenMirrorManagerProvider,
      Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider,
      Provider<ExternalAppWidgetHostManager> externalAppWidgetHostManagerProvider,
      Provider<BoardWidgetRegistry> boardWidgetRegistryProvider,
      Provider<RestartManager> restartManagerProvider,
      Provider<SlideLayoutEditorSessionStore> slideLayoutEditorSessionStoreProvider) {
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.secondaryScreenPreferencesProvider = secondaryScreenPreferencesProvider;
    this.launchGameUseCaseProvider = launchGameUseCaseProvider;
    this.resolveDisplayPreferenceUseCaseProvider = resolveDisplayPreferenceUseCaseProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.soundManagerProvider = soundManagerProvider;
    this.inputEventBroadcasterProvider = inputEventBroadcasterProvider;
    this.homeActionsFactoryProvider = homeActionsFactoryProvider;
    this.romRepositoryProvider = romRepositoryProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.backgroundMusicManagerProvider = backgroundMusicManagerProvider;
    this.mainScreenMirrorManagerProvider = mainScreenMirrorManagerProvider;
    this.mainScreenMirrorPreferencesProvider = mainScreenMirrorPreferencesProvider;
    this.externalAppWidgetHostManagerProvider = externalAppWidgetHostManagerProvider;
    this.boardWidgetRegistryProvider = boardWidgetRegistryProvider;
    this.restartManagerProvider = restartManagerProvider;
    this.slideLayoutEditorSessionStoreProvider = slideLayoutEditorSessionStoreProvider;
  }

  /**
   * Builds the same injector the constructor would, but returns it typed as the MembersInjector
   * interface, so callers depend only on injectMembers.
   */
  public static MembersInjector<SecondaryDisplayActivity> create(
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<SecondaryScreenPreferences> secondaryScreenPreferencesProvider,
      Provider<LaunchGameUseCase> launchGameUseCaseProvider,
      Provider<ResolveDisplayPreferenceUseCase> resolveDisplayPreferenceUseCaseProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<AppEventBus> appEventBusProvider, Provider<SoundManager> soundManagerProvider,
      Provider<InputEventBroadcaster> inputEventBroadcasterProvider,
      Provider<HomeActionsFactory> homeActionsFactoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<BackgroundMusicManager> backgroundMusicManagerProvider,
      Provider<MainScreenMirrorManager> mainScreenMirrorManagerProvider,
      Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider,
      Provider<ExternalAppWidgetHostManager> externalAppWidgetHostManagerProvider,
      Provider<BoardWidgetRegistry> boardWidgetRegistryProvider,
      Provider<RestartManager> restartManagerProvider,
      Provider<SlideLayoutEditorSessionStore> slideLayoutEditorSessionStoreProvider) {
    // Arguments follow the constructor's parameter order. Every provider has a distinct type, so
    // an argument in the wrong position fails to compile rather than wiring the wrong dependency.
    return new SecondaryDisplayActivity_MembersInjector(dualScreenManagerProvider, secondaryScreenPreferencesProvider, launchGameUseCaseProvider, resolveDisplayPreferenceUseCaseProvider, platformRepositoryProvider, appEventBusProvider, soundManagerProvider, inputEventBroadcasterProvider, homeActionsFactoryProvider, romRepositoryProvider, appSettingsRepositoryProvider, backgroundMusicManagerProvider, mainScreenMirrorManagerProvider, mainScreenMirrorPreferencesProvider, externalAppWidgetHostManagerProvider, boardWidgetRegistryProvider, restartManagerProvider, slideLayoutEditorSessionStoreProvider);
  }

  /**
   * Writes all eighteen fields in the fixed order below, asking each provider for its value at the
   * moment of that field's assignment. If a get call throws, the fields before it are already set
   * on the activity and the rest stay unset, since nothing here catches the error or rolls it
   * back. Whether two injections receive the same object or fresh ones depends on each provider's
   * binding, not on this class.
   */
  @Override
  public void injectMembers(SecondaryDisplayActivity instance) {
    injectDualScreenManager(instance, dualScreenManagerProvider.get());
    injectSecondaryScreenPreferences(instance, secondaryScreenPreferencesProvider.get());
    injectLaunchGameUseCase(instance, launchGameUseCaseProvider.get());
    injectResolveDisplayPreferenceUseCase(instance, resolveDisplayPreferenceUseCaseProvider.get());
    injectPlatformRepository(instance, platformRepositoryProvider.get());
    injectAppEventBus(instance, appEventBusProvider.get());
    injectSoundManager(instance, soundManagerProvider.get());
    injectInputEventBroadcaster(instance, inputEventBroadcasterProvider.get());
    injectHomeActionsFactory(instance, homeActionsFactoryProvider.get());
    injectRomRepository(instance, romRepositoryProvider.get());
    injectAppSettingsRepository(instance, appSettingsRepositoryProvider.get());
    injectBackgroundMusicManager(instance, backgroundMusicManagerProvider.get());
    injectMainScreenMirrorManager(instance, mainScreenMirrorManagerProvider.get());
    injectMainScreenMirrorPreferences(instance, mainScreenMirrorPreferencesProvider.get());
    injectExternalAppWidgetHostManager(instance, externalAppWidgetHostManagerProvider.get());
    injectBoardWidgetRegistry(instance, boardWidgetRegistryProvider.get());
    injectRestartManager(instance, restartManagerProvider.get());
    // This is the last assignment, so once injectMembers returns normally, each field listed above
    // has been set exactly once for this call.
    injectSlideLayoutEditorSessionStore(instance, slideLayoutEditorSessionStoreProvider.get());
  }

  /**
   * Each static inject method only assigns the value it is given, with no null check, so passing
   * null leaves the field null. These methods let a caller set one field without building any
   * providers.
   */
  public static void injectDualScreenManager(SecondaryDisplayActivity instance,
      DualScreenManager dualScreenManager) {
    instance.dualScreenManager = dualScreenManager;
  }

  public static void injectSecondaryScreenPreferences(SecondaryDisplayActivity instance,
      SecondaryScreenPreferences secondaryScreenPreferences) {
    instance.secondaryScreenPreferences = secondaryScreenPreferences;
  }

  public static void injectLaunchGameUseCase(SecondaryDisplayActivity instance,
      LaunchGameUseCase launchGameUseCase) {
    instance.launchGameUseCase = launchGameUseCase;
  }

  public static void injectResolveDisplayPreferenceUseCase(SecondaryDisplayActivity instance,
      ResolveDisplayPreferenceUseCase resolveDisplayPreferenceUseCase) {
    instance.resolveDisplayPreferenceUseCase = resolveDisplayPreferenceUseCase;
  }

  public static void injectPlatformRepository(SecondaryDisplayActivity instance,
      PlatformRepository platformRepository) {
    instance.platformRepository = platformRepository;
  }

  public static void injectAppEventBus(SecondaryDisplayActivity instance,
      AppEventBus appEventBus) {
    instance.appEventBus = appEventBus;
  }

  public static void injectSoundManager(SecondaryDisplayActivity instance,
      SoundManager soundManager) {
    instance.soundManager = soundManager;
  }

  public static void injectInputEventBroadcaster(SecondaryDisplayActivity instance,
      InputEventBroadcaster inputEventBroadcaster) {
    instance.inputEventBroadcaster = inputEventBroadcaster;
  }

  public static void injectHomeActionsFactory(SecondaryDisplayActivity instance,
      HomeActionsFactory homeActionsFactory) {
    instance.homeActionsFactory = homeActionsFactory;
  }

  public static void injectRomRepository(SecondaryDisplayActivity instance,
      RomRepository romRepository) {
    instance.romRepository = romRepository;
  }

  public static void injectAppSettingsRepository(SecondaryDisplayActivity instance,
      AppSettingsRepository appSettingsRepository) {
    instance.appSettingsRepository = appSettingsRepository;
  }

  public static void injectBackgroundMusicManager(SecondaryDisplayActivity instance,
      BackgroundMusicManager backgroundMusicManager) {
    instance.backgroundMusicManager = backgroundMusicManager;
  }

  public static void injectMainScreenMirrorManager(SecondaryDisplayActivity instance,
      MainScreenMirrorManager mainScreenMirrorManager) {
    instance.mainScreenMirrorManager = mainScreenMirrorManager;
  }

  public static void injectMainScreenMirrorPreferences(SecondaryDisplayActivity instance,
      MainScreenMirrorPreferences mainScreenMirrorPreferences) {
    instance.mainScreenMirrorPreferences = mainScreenMirrorPreferences;
  }

  public static void injectExternalAppWidgetHostManager(SecondaryDisplayActivity instance,
      ExternalAppWidgetHostManager externalAppWidgetHostManager) {
    instance.externalAppWidgetHostManager = externalAppWidgetHostManager;
  }

  public static void injectBoardWidgetRegistry(SecondaryDisplayActivity instance,
      BoardWidgetRegistry boardWidgetRegistry) {
    instance.boardWidgetRegistry = boardWidgetRegistry;
  }

  public static void injectRestartManager(SecondaryDisplayActivity instance,
      RestartManager restartManager) {
    instance.restartManager = restartManager;
  }

  /**
   * Calling any of these methods again overwrites the earlier value, because nothing checks
   * whether the field is already set.
   */
  public static void injectSlideLayoutEditorSessionStore(SecondaryDisplayActivity instance,
      SlideLayoutEditorSessionStore slideLayoutEditorSessionStore) {
    instance.slideLayoutEditorSessionStore = slideLayoutEditorSessionStore;
  }
}
