/*
 * Declares one method that receives a ShortcutPinConfirmationActivity to inject into.
 */
package com.obnelia.launcher;

public interface ShortcutPinConfirmationActivity_GeneratedInjector {
  void injectShortcutPinConfirmationActivity(
      ShortcutPinConfirmationActivity shortcutPinConfirmationActivity);
}
