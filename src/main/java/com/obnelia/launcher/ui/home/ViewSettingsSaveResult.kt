/*
 * Closed outcome of a settings save: exactly Success or Failure.
 */
package com.obnelia.launcher.ui.home

sealed interface ViewSettingsSaveResult {
    data object Success : ViewSettingsSaveResult

    data object Failure : ViewSettingsSaveResult
}
