/*
 * Builds BackupStorage instances for Dagger from a single Context provider. get() resolves the
 * context and passes it to newInstance, which calls the constructor; create only wraps the
 * provider in a new factory.
 */
package com.obnelia.launcher.data.backup;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupStorage_Factory implements Factory<BackupStorage> {
  private final Provider<Context> contextProvider;

  public BackupStorage_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BackupStorage get() {
    return newInstance(contextProvider.get());
  }

  public static BackupStorage_Factory create(Provider<Context> contextProvider) {
    return new BackupStorage_Factory(contextProvider);
  }

  public static BackupStorage newInstance(Context context) {
    return new BackupStorage(context);
  }
}
