/*
 * Builds a RomScanner around a ContentResolver. get() resolves the resolver from its provider and
 * passes it to provideRomScanner, which calls the RepositoryModule singleton and throws a
 * NullPointerException if the singleton returns null. Code that already has a resolver can call
 * the static method directly.
 */
package com.obnelia.launcher.di;

import android.content.ContentResolver;

import com.obnelia.launcher.data.roms.RomScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RepositoryModule_ProvideRomScannerFactory implements Factory<RomScanner> {
  private final Provider<ContentResolver> contentResolverProvider;

  public RepositoryModule_ProvideRomScannerFactory(
      Provider<ContentResolver> contentResolverProvider) {
    this.contentResolverProvider = contentResolverProvider;
  }

  @Override
  public RomScanner get() {
    // Nothing is cached here, so every get() calls the module method again.
    return provideRomScanner(contentResolverProvider.get());
  }

  public static RepositoryModule_ProvideRomScannerFactory create(
      Provider<ContentResolver> contentResolverProvider) {
    return new RepositoryModule_ProvideRomScannerFactory(contentResolverProvider);
  }

  public static RomScanner provideRomScanner(ContentResolver contentResolver) {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideRomScanner(contentResolver));
  }
}
