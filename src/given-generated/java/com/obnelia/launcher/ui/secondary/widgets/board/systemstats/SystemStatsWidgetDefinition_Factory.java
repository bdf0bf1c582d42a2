/*
 * Produces SystemStatsWidgetDefinition objects for Dagger by taking a SystemStatsWidgetManager
 * from the stored provider on every get call and handing it to the constructor through
 * newInstance.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.systemstats;

import com.obnelia.launcher.managers.SystemStatsWidgetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SystemStatsWidgetDefinition_Factory implements Factory<SystemStatsWidgetDefinition> {
  private final Provider<SystemStatsWidgetManager> systemStatsWidgetManagerProvider;

  public SystemStatsWidgetDefinition_Factory(
      Provider<SystemStatsWidgetManager> systemStatsWidgetManagerProvider) {
    this.systemStatsWidgetManagerProvider = systemStatsWidgetManagerProvider;
  }

  @Override
  public SystemStatsWidgetDefinition get() {
    // newInstance always calls new, so each get returns a fresh definition even when the provider
    // hands back the same manager instance.
    return newInstance(systemStatsWidgetManagerProvider.get());
  }

  public static SystemStatsWidgetDefinition_Factory create(
      Provider<SystemStatsWidgetManager> systemStatsWidgetManagerProvider) {
    return new SystemStatsWidgetDefinition_Factory(systemStatsWidgetManagerProvider);
  }

  public static SystemStatsWidgetDefinition newInstance(
      SystemStatsWidgetManager systemStatsWidgetManager) {
    return new SystemStatsWidgetDefinition(systemStatsWidgetManager);
  }
}
