/*
 * Builds SettingsViewModel instances for Dagger by holding one javax.inject Provider per
 * constructor dependency and resolving them only when a view model is requested. The public
 * constructor and the static create method both just store the 38 providers. get() then asks every
 * provider for its current value and passes the results, in a fixed order, to newInstance, which
 * calls the SettingsViewModel constructor. The factory keeps no state besides the stored
 * providers, so each get() yields a new view model whose dependencies are whatever the providers
 * return at that moment. newInstance can also be called directly with already-built dependencies,
 * which skips the providers entirely.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obnelia.launcher.audio.BackgroundAudioStore;
import com.obnelia.launcher.data.backup.BackupStorage;
import com.obnelia.launcher.data.dao.GameMediaDao;
import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences;
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences;
import com.obnelia.launcher.data.preferences.WallViewPreferences;
import com.obnelia.launcher.data.preferences.WebUploadPreferences;
import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository;
import com.obnelia.launcher.data.repositories.PlatformViewConfigRepository;
import com.obnelia.launcher.data.repositories.RomRootsRepository;
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository;
import com.obnelia.launcher.data.repositories.UpdateRepository;
import com.obnelia.launcher.data.repository.EmulatorRepository;
import com.obnelia.launcher.data.repository.PlatformJsonRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository;
import com.obnelia.launcher.data.repository.RomRepository;
import com.obnelia.launcher.data.repository.UserCollectionRepository;
import com.obnelia.launcher.domain.usecase.AddRomRootUseCase;
import com.obnelia.launcher.domain.usecase.DisableSecondaryBackgroundMirroringUseCase;
import com.obnelia.launcher.domain.usecase.ExportBackupUseCase;
import com.obnelia.launcher.domain.usecase.GetInstalledAppsUseCase;
import com.obnelia.launcher.domain.usecase.ImportBackupUseCase;
import com.obnelia.launcher.domain.usecase.RestoreBackupUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.ClearRaUserDataUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.GetRaUserSummaryUseCase;
import com.obnelia.launcher.domain.usecase.retroachievements.SyncRaLibraryHashIndexesUseCase;
import com.obnelia.launcher.events.AppEventBus;
import com.obnelia.launcher.managers.DualScreenManager;
import com.obnelia.launcher.managers.InputEventBroadcaster;
import com.obnelia.launcher.managers.MainScreenMirrorManager;
import com.obnelia.launcher.managers.WebUploadServerManager;
import com.obnelia.launcher.managers.ads.AdManager;
import com.obnelia.launcher.managers.ads.ConsentManager;
import com.obnelia.launcher.webupload.RomFolderWritability;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements dagger.internal.Factory, which is a Provider subtype, so the dependency graph can use
 * this object wherever a Provider of SettingsViewModel is needed. Every field is final and
 * assigned once in the constructor, so nothing in the factory changes after construction and one
 * instance can serve any number of get() calls.
 */
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Supplies the Context that becomes the view model's first argument. The field holds only the
   * Provider, so which Context instance arrives is decided by whatever binding produced this
   * provider, not here.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider;

  private final Provider<RomRootsRepository> romRootsRepositoryProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<RomRepository> romRepositoryProvider;

  private final Provider<UpdateRepository> updateRepositoryProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  private final Provider<AddRomRootUseCase> addRomRootUseCaseProvider;

  private final Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider;

  private final Provider<EmulatorRepository> emulatorRepositoryProvider;

  private final Provider<PlatformJsonRepository> platformJsonRepositoryProvider;

  private final Provider<ObneLiaConfigRepository> obneLiaConfigRepositoryProvider;

  /**
   * PackageManager comes through its own provider instead of being read from the Context in this
   * class, so the view model receives whichever PackageManager the graph binds.
   */
  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<SecondaryScreenPreferences> secondaryScreenPreferencesProvider;

  private final Provider<InputEventBroadcaster> inputEventBroadcasterProvider;

  private final Provider<AppEventBus> appEventBusProvider;

  private final Provider<UserCollectionRepository> userCollectionRepositoryProvider;

  private final Provider<ExternalMediaSourceRepository> externalMediaSourceRepositoryProvider;

  /**
   * GameMediaDao is the only dependency taken from the data.dao package. get() resolves it
   * twentieth and passes it alongside the repositories.
   */
  private final Provider<GameMediaDao> gameMediaDaoProvider;

  private final Provider<BackgroundAudioStore> backgroundAudioStoreProvider;

  private final Provider<ExportBackupUseCase> exportBackupUseCaseProvider;

  private final Provider<ImportBackupUseCase> importBackupUseCaseProvider;

  private final Provider<RestoreBackupUseCase> restoreBackupUseCaseProvider;

  private final Provider<DisableSecondaryBackgroundMirroringUseCase> disableSecondaryBackgroundMirroringUseCaseProvider;

  private final Provider<BackupStorage> backupStorageProvider;

  private final Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider;

  private final Provider<MainScreenMirrorManager> mainScreenMirrorManagerProvider;

  private final Provider<PlatformViewConfigRepository> platformViewConfigRepositoryProvider;

  private final Provider<WallViewPreferences> wallViewPreferencesProvider;

  /**
   * This provider and the next two supply the use cases from the retroachievements package. Their
   * field names, and the matching newInstance parameter names, drop the UseCase suffix, so search
   * by type rather than by name when tracing them.
   */
  private final Provider<GetRaUserSummaryUseCase> getRaUserSummaryProvider;

  private final Provider<SyncRaLibraryHashIndexesUseCase> syncRaLibraryHashIndexesProvider;

  private final Provider<ClearRaUserDataUseCase> clearRaUserDataProvider;

  /**
   * The ad and consent providers are resolved in this order by get(), as arguments 34 and 35, with
   * AdManager obtained just before ConsentManager.
   */
  private final Provider<AdManager> adManagerProvider;

  private final Provider<ConsentManager> consentManagerProvider;

  private final Provider<WebUploadServerManager> webUploadServerManagerProvider;

  private final Provider<WebUploadPreferences> webUploadPreferencesProvider;

  /**
   * Last provider: its value is the final argument of both newInstance and the SettingsViewModel
   * constructor. A dependency added after it has to take the same position in the fields, this
   * constructor, create, get and newInstance.
   */
  private final Provider<RomFolderWritability> romFolderWritabilityProvider;

  /**
   * Stores each provider without calling get() on it, so building the factory creates no
   * dependency, and no provider failure can surface at this point. No provider is checked for null
   * here. A null one shows up only as a NullPointerException the first time get() reaches it.
   */
  public SettingsViewModel_Factory(Provider<Context> appContextProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<RomRootsRepository> romRootsRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<UpdateRepository> updateRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<AddRomRootUseCase> addRomRootUseCaseProvider,
      Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider,
      Provider<EmulatorRepository> emulatorRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<ObneLiaConfigRepository> obneLiaConfigRepositoryProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<SecondaryScreenPreferences> secondaryScreenPreferencesProvider,
      Provider<InputEventBroadcaster> inputEventBroadcasterProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<ExternalMediaSourceRepository> externalMediaSourceRepositoryProvider,
      Provider<GameMediaDao> gameMediaDaoProvider,
      Provider<BackgroundAudioStore> backgroundAudioStoreProvider,
      Provider<ExportBackupUseCase> exportBackupUseCaseProvider,
      Provider<ImportBackupUseCase> importBackupUseCaseProvider,
      Provider<RestoreBackupUseCase> restoreBackupUseCaseProvider,
      Provider<DisableSecondaryBackgroundMirroringUseCase> disableSecondaryBackgroundMirroringUseCaseProvider,
      Provider<BackupStorage> backupStorageProvider,
      Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider,
      Provider<MainScreenMirrorManager> mainScreenMirrorManagerProvider,
      Provider<PlatformViewConfigRepository> platformViewConfigRepositoryProvider,
      Provider<WallViewPreferences> wallViewPreferencesProvider,
      Provider<GetRaUserSummaryUseCase> getRaUserSummaryProvider,
      Provider<SyncRaLibraryHashIndexesUseCase> syncRaLibraryHashIndexesProvider,
      Provider<ClearRaUserDataUseCase> clearRaUserDataProvider, Provider<AdManager> adManagerProvider,
      Provider<ConsentManager> consentManagerProvider,
      Provider<WebUploadServerManager> webUploadServerManagerProvider,
      Provider<WebUploadPreferences> webUploadPreferencesProvider,
      Provider<RomFolderWritability> romFolderWritabilityProvider) {
    // The assignments follow the parameter order. Each of the 38 parameters has a distinct
    // Provider type, so pairing a field with the wrong parameter fails to compile instead of
    // silently swapping two dependencies.
    this.appContextProvider = appContextProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.scrapingSettingsRepositoryProvider = scrapingSettingsRepositoryProvider;
    this.romRootsRepositoryProvider = romRootsRepositoryProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.romRepositoryProvider = romRepositoryProvider;
    this.updateRepositoryProvider = updateRepositoryProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
    this.addRomRootUseCaseProvider = addRomRootUseCaseProvider;
    this.getInstalledAppsUseCaseProvider = getInstalledAppsUseCaseProvider;
    this.emulatorRepositoryProvider = emulatorRepositoryProvider;
    this.platformJsonRepositoryProvider = platformJsonRepositoryProvider;
    this.obneLiaConfigRepositoryProvider = obneLiaConfigRepositoryProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.secondaryScreenPreferencesProvider = secondaryScreenPreferencesProvider;
    this.inputEventBroadcasterProvider = inputEventBroadcasterProvider;
    this.appEventBusProvider = appEventBusProvider;
    this.userCollectionRepositoryProvider = userCollectionRepositoryProvider;
    this.externalMediaSourceRepositoryProvider = externalMediaSourceRepositoryProvider;
    this.gameMediaDaoProvider = gameMediaDaoProvider;
    this.backgroundAudioStoreProvider = backgroundAudioStoreProvider;
    this.exportBackupUseCaseProvider = exportBackupUseCaseProvider;
    this.importBackupUseCaseProvider = importBackupUseCaseProvider;
    this.restoreBackupUseCaseProvider = restoreBackupUseCaseProvider;
    this.disableSecondaryBackgroundMirroringUseCaseProvider = disableSecondaryBackgroundMirroringUseCaseProvider;
    this.backupStorageProvider = backupStorageProvider;
    this.mainScreenMirrorPreferencesProvider = mainScreenMirrorPreferencesProvider;
    this.mainScreenMirrorManagerProvider = mainScreenMirrorManagerProvider;
    this.platformViewConfigRepositoryProvider = platformViewConfigRepositoryProvider;
    this.wallViewPreferencesProvider = wallViewPreferencesProvider;
    this.getRaUserSummaryProvider = getRaUserSummaryProvider;
    this.syncRaLibraryHashIndexesProvider = syncRaLibraryHashIndexesProvider;
    this.clearRaUserDataProvider = clearRaUserDataProvider;
    this.adManagerProvider = adManagerProvider;
    this.consentManagerProvider = consentManagerProvider;
    this.webUploadServerManagerProvider = webUploadServerManagerProvider;
    this.webUploadPreferencesProvider = webUploadPreferencesProvider;
    // Once this line runs, every field holds its provider. The constructor keeps no other state,
    // so the factory is ready for get() as soon as it returns.
    this.romFolderWritabilityProvider = romFolderWritabilityProvider;
  }

  /**
   * Overrides Provider.get(). Each call builds a new SettingsViewModel, because newInstance always
   * uses new, so any reuse of a view model is up to the caller.
   */
  @Override
  public SettingsViewModel get() {
    // Java evaluates these 38 get() calls left to right, so dependencies are resolved in parameter
    // order, from the Context to RomFolderWritability. If one provider throws, every provider
    // before it has already been called, none after it is, and no view model is built. For
    // example, if packageManagerProvider, the fourteenth, throws, thirteen calls have run and the
    // remaining twenty-four never do. Whether a given call creates a new object or returns a
    // shared one depends on how that provider was bound, not on this method.
    return newInstance(appContextProvider.get(), appSettingsRepositoryProvider.get(), scrapingSettingsRepositoryProvider.get(), romRootsRepositoryProvider.get(), platformRepositoryProvider.get(), romRepositoryProvider.get(), updateRepositoryProvider.get(), dualScreenManagerProvider.get(), addRomRootUseCaseProvider.get(), getInstalledAppsUseCaseProvider.get(), emulatorRepositoryProvider.get(), platformJsonRepositoryProvider.get(), obneLiaConfigRepositoryProvider.get(), packageManagerProvider.get(), secondaryScreenPreferencesProvider.get(), inputEventBroadcasterProvider.get(), appEventBusProvider.get(), userCollectionRepositoryProvider.get(), externalMediaSourceRepositoryProvider.get(), gameMediaDaoProvider.get(), backgroundAudioStoreProvider.get(), exportBackupUseCaseProvider.get(), importBackupUseCaseProvider.get(), restoreBackupUseCaseProvider.get(), disableSecondaryBackgroundMirroringUseCaseProvider.get(), backupStorageProvider.get(), mainScreenMirrorPreferencesProvider.get(), mainScreenMirrorManagerProvider.get(), platformViewConfigRepositoryProvider.get(), wallViewPreferencesProvider.get(), getRaUserSummaryProvider.get(), syncRaLibraryHashIndexesProvider.get(), clearRaUserDataProvider.get(), adManagerProvider.get(), consentManagerProvider.get(), webUploadServerManagerProvider.get(), webUploadPreferencesProvider.get(), romFolderWritabilityProvider.get());
  }

  /**
   * Static alternative to the constructor, taking the same 38 parameters in the same order. It
   * adds no checks or caching and returns a new factory on every call, so two calls with the same
   * providers give two separate factories that share those providers.
   */
  public static SettingsViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ScrapingSettingsRepository> scrapingSettingsRepositoryProvider,
      Provider<RomRootsRepository> romRootsRepositoryProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<RomRepository> romRepositoryProvider,
      Provider<UpdateRepository> updateRepositoryProvider,
      Provider<DualScreenManager> dualScreenManagerProvider,
      Provider<AddRomRootUseCase> addRomRootUseCaseProvider,
      Provider<GetInstalledAppsUseCase> getInstalledAppsUseCaseProvider,
      Provider<EmulatorRepository> emulatorRepositoryProvider,
      Provider<PlatformJsonRepository> platformJsonRepositoryProvider,
      Provider<ObneLiaConfigRepository> obneLiaConfigRepositoryProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<SecondaryScreenPreferences> secondaryScreenPreferencesProvider,
      Provider<InputEventBroadcaster> inputEventBroadcasterProvider,
      Provider<AppEventBus> appEventBusProvider,
      Provider<UserCollectionRepository> userCollectionRepositoryProvider,
      Provider<ExternalMediaSourceRepository> externalMediaSourceRepositoryProvider,
      Provider<GameMediaDao> gameMediaDaoProvider,
      Provider<BackgroundAudioStore> backgroundAudioStoreProvider,
      Provider<ExportBackupUseCase> exportBackupUseCaseProvider,
      Provider<ImportBackupUseCase> importBackupUseCaseProvider,
      Provider<RestoreBackupUseCase> restoreBackupUseCaseProvider,
      Provider<DisableSecondaryBackgroundMirroringUseCase> disableSecondaryBackgroundMirroringUseCaseProvider,
      Provider<BackupStorage> backupStorageProvider,
      Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider,
      Provider<MainScreenMirrorManager> mainScreenMirrorManagerProvider,
      Provider<PlatformViewConfigRepository> platformViewConfigRepositoryProvider,
      Provider<WallViewPreferences> wallViewPreferencesProvider,
      Provider<GetRaUserSummaryUseCase> getRaUserSummaryProvider,
      Provider<SyncRaLibraryHashIndexesUseCase> syncRaLibraryHashIndexesProvider,
      Provider<ClearRaUserDataUseCase> clearRaUserDataProvider,
      Provider<AdManager> adManagerProvider, Provider<ConsentManager> consentManagerProvider,
      Provider<WebUploadServerManager> webUploadServerManagerProvider,
      Provider<WebUploadPreferences> webUploadPreferencesProvider,
      Provider<RomFolderWritability> romFolderWritabilityProvider) {
    // Passes the providers straight through by position. Like the constructor, it never calls
    // get(), so creating the factory stays free of dependency creation.
    return new SettingsViewModel_Factory(appContextProvider, appSettingsRepositoryProvider, scrapingSettingsRepositoryProvider, romRootsRepositoryProvider, platformRepositoryProvider, romRepositoryProvider, updateRepositoryProvider, dualScreenManagerProvider, addRomRootUseCaseProvider, getInstalledAppsUseCaseProvider, emulatorRepositoryProvider, platformJsonRepositoryProvider, obneLiaConfigRepositoryProvider, packageManagerProvider, secondaryScreenPreferencesProvider, inputEventBroadcasterProvider, appEventBusProvider, userCollectionRepositoryProvider, externalMediaSourceRepositoryProvider, gameMediaDaoProvider, backgroundAudioStoreProvider, exportBackupUseCaseProvider, importBackupUseCaseProvider, restoreBackupUseCaseProvider, disableSecondaryBackgroundMirroringUseCaseProvider, backupStorageProvider, mainScreenMirrorPreferencesProvider, mainScreenMirrorManagerProvider, platformViewConfigRepositoryProvider, wallViewPreferencesProvider, getRaUserSummaryProvider, syncRaLibraryHashIndexesProvider, clearRaUserDataProvider, adManagerProvider, consentManagerProvider, webUploadServerManagerProvider, webUploadPreferencesProvider, romFolderWritabilityProvider);
  }

  /**
   * Takes resolved dependencies instead of providers, so a caller that already holds the objects
   * can build the view model without setting up 38 providers. It performs no null checks or
   * conversions, and whatever it receives goes unchanged to the SettingsViewModel constructor.
   */
  public static SettingsViewModel newInstance(Context appContext,
      AppSettingsRepository appSettingsRepository,
      ScrapingSettingsRepository scrapingSettingsRepository,
      RomRootsRepository romRootsRepository, PlatformRepository platformRepository,
      RomRepository romRepository, UpdateRepository updateRepository,
      DualScreenManager dualScreenManager, AddRomRootUseCase addRomRootUseCase,
      GetInstalledAppsUseCase getInstalledAppsUseCase, EmulatorRepository emulatorRepository,
      PlatformJsonRepository platformJsonRepository,
      ObneLiaConfigRepository obneLiaConfigRepository, PackageManager packageManager,
      SecondaryScreenPreferences secondaryScreenPreferences,
      InputEventBroadcaster inputEventBroadcaster, AppEventBus appEventBus,
      UserCollectionRepository userCollectionRepository,
      ExternalMediaSourceRepository externalMediaSourceRepository, GameMediaDao gameMediaDao,
      BackgroundAudioStore backgroundAudioStore, ExportBackupUseCase exportBackupUseCase,
      ImportBackupUseCase importBackupUseCase, RestoreBackupUseCase restoreBackupUseCase,
      DisableSecondaryBackgroundMirroringUseCase disableSecondaryBackgroundMirroringUseCase,
      BackupStorage backupStorage, MainScreenMirrorPreferences mainScreenMirrorPreferences,
      MainScreenMirrorManager mainScreenMirrorManager,
      PlatformViewConfigRepository platformViewConfigRepository,
      WallViewPreferences wallViewPreferences, GetRaUserSummaryUseCase getRaUserSummary,
      SyncRaLibraryHashIndexesUseCase syncRaLibraryHashIndexes,
      ClearRaUserDataUseCase clearRaUserData, AdManager adManager, ConsentManager consentManager,
      WebUploadServerManager webUploadServerManager, WebUploadPreferences webUploadPreferences,
      RomFolderWritability romFolderWritability) {
    // The argument order here must match SettingsViewModel's constructor, and get() relies on this
    // method for that mapping. A change to the view model's constructor signature therefore means
    // editing this call, the parameter list above, get(), create, the constructor and the fields
    // together.
    return new SettingsViewModel(appContext, appSettingsRepository, scrapingSettingsRepository, romRootsRepository, platformRepository, romRepository, updateRepository, dualScreenManager, addRomRootUseCase, getInstalledAppsUseCase, emulatorRepository, platformJsonRepository, obneLiaConfigRepository, packageManager, secondaryScreenPreferences, inputEventBroadcaster, appEventBus, userCollectionRepository, externalMediaSourceRepository, gameMediaDao, backgroundAudioStore, exportBackupUseCase, importBackupUseCase, restoreBackupUseCase, disableSecondaryBackgroundMirroringUseCase, backupStorage, mainScreenMirrorPreferences, mainScreenMirrorManager, platformViewConfigRepository, wallViewPreferences, getRaUserSummary, syncRaLibraryHashIndexes, clearRaUserData, adManager, consentManager, webUploadServerManager, webUploadPreferences, romFolderWritability);
  }
}
