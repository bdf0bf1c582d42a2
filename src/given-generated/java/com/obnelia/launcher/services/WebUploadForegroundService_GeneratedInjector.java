/*
 * Declares the single hook for injecting fields into a WebUploadForegroundService.
 */
package com.obnelia.launcher.services;

public interface WebUploadForegroundService_GeneratedInjector {
  void injectWebUploadForegroundService(WebUploadForegroundService webUploadForegroundService);
}
