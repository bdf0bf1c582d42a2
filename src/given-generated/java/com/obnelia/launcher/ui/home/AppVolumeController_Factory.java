/*
 * Builds AppVolumeController instances from a Context provider and a DualScreenManager provider.
 * get() resolves both on each call and passes them, in that order, to newInstance, which invokes
 * the constructor. create wraps the factory constructor for callers that hold providers.
 */
package com.obnelia.launcher.ui.home;

import android.content.Context;

import com.obnelia.launcher.managers.DualScreenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppVolumeController_Factory implements Factory<AppVolumeController> {
  private final Provider<Context> contextProvider;

  private final Provider<DualScreenManager> dualScreenManagerProvider;

  public AppVolumeController_Factory(Provider<Context> contextProvider,
      Provider<DualScreenManager> dualScreenManagerProvider) {
    this.contextProvider = contextProvider;
    this.dualScreenManagerProvider = dualScreenManagerProvider;
  }

  @Override
  public AppVolumeController get() {
    // Both providers are resolved again on every call, and the factory itself keeps no controller.
    return newInstance(contextProvider.get(), dualScreenManagerProvider.get());
  }

  public static AppVolumeController_Factory create(Provider<Context> contextProvider,
      Provider<DualScreenManager> dualScreenManagerProvider) {
    return new AppVolumeController_Factory(contextProvider, dualScreenManagerProvider);
  }

  public static AppVolumeController newInstance(Context context,
      DualScreenManager dualScreenManager) {
    return new AppVolumeController(context, dualScreenManager);
  }
}
