/*
 * Shows each setup message string from the coordinator as a long toast while collection runs.
 */
package com.obnelia.launcher.ui

import android.content.Context
import com.obnelia.launcher.managers.SetupCoordinator

internal suspend fun collectSetupToasts(setupCoordinator: SetupCoordinator, context: Context) {
    setupCoordinator.toastMessages.collect(ToastMessageCollector(context))
}
