package com.obnelia.launcher.ui.home.viewmodels

/**
 * An override is stored only when the wanted state differs from the default.
 */
fun resolveShortcutOverrideAction(
    shouldBeEnabled: Boolean,
    autoEnabledByDefault: Boolean,
): ShortcutOverrideAction = when {
    shouldBeEnabled && autoEnabledByDefault -> ShortcutOverrideAction.RemoveOverride
    shouldBeEnabled -> ShortcutOverrideAction.SetEnabled
    autoEnabledByDefault -> ShortcutOverrideAction.SetDisabled
    else -> ShortcutOverrideAction.RemoveOverride
}
