package com.obnelia.launcher.ui.home

/**
 * Parameter object for EditPlatformContent custom player management callbacks
 */
interface EditPlatformUserPlayerCallbacks {
    /**
     * The String arguments are positional and unnamed, so callers must match the implementation's
     * order.
     */
    val onAddUserPlayer: (String, String, String, () -> Unit) -> Unit
    val onUpdateUserPlayer: (String, String, String, String, () -> Unit) -> Unit
    val onDeleteUserPlayer: (String, () -> Unit) -> Unit
}
