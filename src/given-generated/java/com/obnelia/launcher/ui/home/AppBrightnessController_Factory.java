/*
 * Creates AppBrightnessController objects for Dagger from a Context, the app settings repository,
 * a vendor brightness helper and an application coroutine scope. get() resolves the four providers
 * and passes the values to newInstance, which calls the controller constructor. create and
 * newInstance offer the same steps statically.
 */
package com.obnelia.launcher.ui.home;

import android.content.Context;

import com.obnelia.launcher.data.repositories.AppSettingsRepository;
import com.obnelia.launcher.managers.DualScreenVendorBrightness;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppBrightnessController_Factory implements Factory<AppBrightnessController> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;

  private final Provider<DualScreenVendorBrightness> vendorBrightnessProvider;

  /**
   * The scope is passed straight to the controller, and this factory neither starts nor cancels
   * it. Its lifetime is set wherever the provider gets it.
   */
  private final Provider<CoroutineScope> applicationScopeProvider;

  public AppBrightnessController_Factory(Provider<Context> contextProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<DualScreenVendorBrightness> vendorBrightnessProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    this.contextProvider = contextProvider;
    this.appSettingsRepositoryProvider = appSettingsRepositoryProvider;
    this.vendorBrightnessProvider = vendorBrightnessProvider;
    this.applicationScopeProvider = applicationScopeProvider;
  }

  @Override
  public AppBrightnessController get() {
    // Builds a fresh controller on each call, so repeated get() calls give distinct controllers
    // unless the caller keeps the result.
    return newInstance(contextProvider.get(), appSettingsRepositoryProvider.get(), vendorBrightnessProvider.get(), applicationScopeProvider.get());
  }

  public static AppBrightnessController_Factory create(Provider<Context> contextProvider,
      Provider<AppSettingsRepository> appSettingsRepositoryProvider,
      Provider<DualScreenVendorBrightness> vendorBrightnessProvider,
      Provider<CoroutineScope> applicationScopeProvider) {
    return new AppBrightnessController_Factory(contextProvider, appSettingsRepositoryProvider, vendorBrightnessProvider, applicationScopeProvider);
  }

  public static AppBrightnessController newInstance(Context context,
      AppSettingsRepository appSettingsRepository, DualScreenVendorBrightness vendorBrightness,
      CoroutineScope applicationScope) {
    return new AppBrightnessController(context, appSettingsRepository, vendorBrightness, applicationScope);
  }
}
