/*
 * Supplies the app version name String from ThemeModule's companion object and needs no
 * dependencies. get() calls provideAppVersionName, which throws a NullPointerException on a null
 * result.
 */
package com.obnelia.launcher.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ThemeModule_Companion_ProvideAppVersionNameFactory implements Factory<String> {
  @Override
  public String get() {
    return provideAppVersionName();
  }

  public static ThemeModule_Companion_ProvideAppVersionNameFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideAppVersionName() {
    return Preconditions.checkNotNullFromProvides(ThemeModule.Companion.provideAppVersionName());
  }

  // The JVM initializes this holder once, on the first create() call, which gives one shared,
  // stateless factory without explicit locking.
  private static final class InstanceHolder {
    private static final ThemeModule_Companion_ProvideAppVersionNameFactory INSTANCE = new ThemeModule_Companion_ProvideAppVersionNameFactory();
  }
}
