/*
 * Declares the single hook for injecting fields into a MirrorProjectionCaptureService.
 */
package com.obnelia.launcher.services;

public interface MirrorProjectionCaptureService_GeneratedInjector {
  void injectMirrorProjectionCaptureService(
      MirrorProjectionCaptureService mirrorProjectionCaptureService);
}
