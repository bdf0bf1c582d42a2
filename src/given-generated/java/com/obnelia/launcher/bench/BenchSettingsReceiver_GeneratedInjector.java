package com.obnelia.launcher.bench;

/**
 * Declares the single call that fills a BenchSettingsReceiver's injected fields.
 */
public interface BenchSettingsReceiver_GeneratedInjector {
  void injectBenchSettingsReceiver(BenchSettingsReceiver benchSettingsReceiver);
}
