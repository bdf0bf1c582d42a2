/*
 * Fills the frameBus and mainScreenMirrorPreferences fields of an existing
 * MirrorProjectionCaptureService instead of constructing one. injectMembers asks each provider for
 * a value and writes it through the two static setters, which can also be called alone with values
 * the caller already has. The direct field writes need those fields to be visible within this
 * package.
 */
package com.obnelia.launcher.services;

import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences;
import com.obnelia.launcher.managers.MirrorProjectionFrameBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MirrorProjectionCaptureService_MembersInjector implements MembersInjector<MirrorProjectionCaptureService> {
  private final Provider<MirrorProjectionFrameBus> frameBusProvider;

  private final Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider;

  public MirrorProjectionCaptureService_MembersInjector(
      Provider<MirrorProjectionFrameBus> frameBusProvider,
      Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider) {
    this.frameBusProvider = frameBusProvider;
    this.mainScreenMirrorPreferencesProvider = mainScreenMirrorPreferencesProvider;
  }

  public static MembersInjector<MirrorProjectionCaptureService> create(
      Provider<MirrorProjectionFrameBus> frameBusProvider,
      Provider<MainScreenMirrorPreferences> mainScreenMirrorPreferencesProvider) {
    return new MirrorProjectionCaptureService_MembersInjector(frameBusProvider, mainScreenMirrorPreferencesProvider);
  }

  @Override
  public void injectMembers(MirrorProjectionCaptureService instance) {
    // The frame bus is set before the preferences. Each provider is asked once per injectMembers
    // call, so injecting the same service again replaces both fields with whatever the providers
    // return at that time.
    injectFrameBus(instance, frameBusProvider.get());
    injectMainScreenMirrorPreferences(instance, mainScreenMirrorPreferencesProvider.get());
  }

  public static void injectFrameBus(MirrorProjectionCaptureService instance,
      MirrorProjectionFrameBus frameBus) {
    instance.frameBus = frameBus;
  }

  public static void injectMainScreenMirrorPreferences(MirrorProjectionCaptureService instance,
      MainScreenMirrorPreferences mainScreenMirrorPreferences) {
    instance.mainScreenMirrorPreferences = mainScreenMirrorPreferences;
  }
}
