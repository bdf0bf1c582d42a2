/*
 * Builds ThemeHubViewModel instances from eight dependency providers held by the factory. create
 * stores the providers. get resolves every provider on each call and hands the results to
 * newInstance, which calls the view model constructor with the arguments in the same order.
 * newInstance can also be called directly with values that are already resolved, which skips the
 * providers entirely.
 */
package com.obnelia.launcher.ui.home.viewmodels;

import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.data.repository.PlatformRepository;
import com.obnelia.launcher.data.themes.ApplyThemeSettingsUseCase;
import com.obnelia.launcher.data.themes.ThemeCatalogRepository;
import com.obnelia.launcher.data.themes.ThemeInstaller;
import com.obnelia.launcher.data.themes.ThemeRepository;
import com.obnelia.launcher.data.themes.ThemeTransferManager;
import com.obnelia.launcher.domain.usecase.ExportThemePackUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ThemeHubViewModel_Factory implements Factory<ThemeHubViewModel> {
  /**
   * The eight provider fields are final and are set once in the constructor, so one factory can
   * serve any number of get calls without its inputs changing.
   */
  private final Provider<ThemeRepository> themeRepositoryProvider;

  private final Provider<ThemeCatalogRepository> catalogRepositoryProvider;

  private final Provider<ThemeInstaller> installerProvider;

  private final Provider<PlatformRepository> platformRepositoryProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<ApplyThemeSettingsUseCase> applyThemeSettingsUseCaseProvider;

  private final Provider<ExportThemePackUseCase> exportThemePackProvider;

  private final Provider<ThemeTransferManager> themeTransfersProvider;

  public ThemeHubViewModel_Factory(Provider<ThemeRepository> themeRepositoryProvider,
      Provider<ThemeCatalogRepository> catalogRepositoryProvider,
      Provider<ThemeInstaller> installerProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ApplyThemeSettingsUseCase> applyThemeSettingsUseCaseProvider,
      Provider<ExportThemePackUseCase> exportThemePackProvider,
      Provider<ThemeTransferManager> themeTransfersProvider) {
    // Providers are stored as given, with no null check. A null provider fails with a
    // NullPointerException only when get next runs and reaches it.
    this.themeRepositoryProvider = themeRepositoryProvider;
    this.catalogRepositoryProvider = catalogRepositoryProvider;
    this.installerProvider = installerProvider;
    this.platformRepositoryProvider = platformRepositoryProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.applyThemeSettingsUseCaseProvider = applyThemeSettingsUseCaseProvider;
    this.exportThemePackProvider = exportThemePackProvider;
    this.themeTransfersProvider = themeTransfersProvider;
  }

  @Override
  public ThemeHubViewModel get() {
    // Every provider is asked again on each call, so each call builds a new view model. Whether
    // the eight dependencies are shared between view models depends on how each provider is
    // scoped. Arguments are evaluated left to right, so if one provider throws, the providers
    // after it are never asked.
    return newInstance(themeRepositoryProvider.get(), catalogRepositoryProvider.get(), installerProvider.get(), platformRepositoryProvider.get(), appSettingsRepositoryProvider.get(), applyThemeSettingsUseCaseProvider.get(), exportThemePackProvider.get(), themeTransfersProvider.get());
  }

  /**
   * This only wraps the constructor and caches nothing. Two calls with the same providers give two
   * independent factories.
   */
  public static ThemeHubViewModel_Factory create(
      Provider<ThemeRepository> themeRepositoryProvider,
      Provider<ThemeCatalogRepository> catalogRepositoryProvider,
      Provider<ThemeInstaller> installerProvider,
      Provider<PlatformRepository> platformRepositoryProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<ApplyThemeSettingsUseCase> applyThemeSettingsUseCaseProvider,
      Provider<ExportThemePackUseCase> exportThemePackProvider,
      Provider<ThemeTransferManager> themeTransfersProvider) {
    return new ThemeHubViewModel_Factory(themeRepositoryProvider, catalogRepositoryProvider, installerProvider, platformRepositoryProvider, appSettingsRepositoryProvider, applyThemeSettingsUseCaseProvider, exportThemePackProvider, themeTransfersProvider);
  }

  /**
   * This is a plain constructor call with no lookup. The arguments go to ThemeHubViewModel in
   * exactly the order they are received.
   */
  public static ThemeHubViewModel newInstance(ThemeRepository themeRepository,
      ThemeCatalogRepository catalogRepository, ThemeInstaller installer,
      PlatformRepository platformRepository, AppSettingsRepository appSettingsRepository,
      ApplyThemeSettingsUseCase applyThemeSettingsUseCase, ExportThemePackUseCase exportThemePack,
      ThemeTransferManager themeTransfers) {
    return new ThemeHubViewModel(themeRepository, catalogRepository, installer, platformRepository, appSettingsRepository, applyThemeSettingsUseCase, exportThemePack, themeTransfers);
  }
}
