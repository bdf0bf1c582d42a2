/*
 * Waits for a notice's toast duration and then calls the dismiss callback, with both the notice
 * and the callback fixed at construction.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Delays a hub notice before clearing it from the ViewModel. */
class ThemeHubNoticeDismissal(
    private val notice: ThemeHubViewModel.HubNotice,
    private val onDismissNotice: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The wait length comes from hubNoticeToastDurationMs for this notice, and cancelling the
        // coroutine during the delay skips the dismissal.
        delay(hubNoticeToastDurationMs(notice))
        // This runs only after the whole delay completes.
        onDismissNotice()
    }
}
