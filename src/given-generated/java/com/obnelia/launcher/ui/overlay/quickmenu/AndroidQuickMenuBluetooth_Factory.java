/*
 * Creates an AndroidQuickMenuBluetooth from a Context provider. get resolves the Context and
 * passes it to newInstance, which calls the constructor directly.
 */
package com.obnelia.launcher.ui.overlay.quickmenu;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidQuickMenuBluetooth_Factory implements Factory<AndroidQuickMenuBluetooth> {
  private final Provider<Context> contextProvider;

  public AndroidQuickMenuBluetooth_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidQuickMenuBluetooth get() {
    // A new backend object is built on every get call. Only the Context may be shared between
    // them, depending on how its provider is scoped.
    return newInstance(contextProvider.get());
  }

  public static AndroidQuickMenuBluetooth_Factory create(Provider<Context> contextProvider) {
    return new AndroidQuickMenuBluetooth_Factory(contextProvider);
  }

  public static AndroidQuickMenuBluetooth newInstance(Context context) {
    return new AndroidQuickMenuBluetooth(context);
  }
}
