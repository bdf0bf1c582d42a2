package com.obnelia.launcher.ui.home.settings

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

/**
 * Forwards main screen mirror projection permission requests to the settings VM.
 */
internal class RequestMainScreenMirrorProjectionPermissionCallback(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * Takes no arguments, so callers supply no context for the request.
     */
    override fun invoke() = viewModel.requestMainScreenMirrorProjectionPermission()
}
