/*
 * Declares the hook through which a QuickMenuOverlayService instance receives its field injection.
 */
package com.obnelia.launcher.ui.overlay.quickmenu;

public interface QuickMenuOverlayService_GeneratedInjector {
  void injectQuickMenuOverlayService(QuickMenuOverlayService quickMenuOverlayService);
}
