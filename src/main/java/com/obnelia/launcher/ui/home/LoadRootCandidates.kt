/*
 * Returns root candidates from the frontend handler held in the shared state, which is read once
 * per call.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.externalmedia.ExternalFrontendHandler
import com.obnelia.launcher.data.externalmedia.ExternalRootCandidate

internal suspend fun loadRootCandidates(
    context: Context,
    selectedFrontendState: MutableState<ExternalFrontendHandler?>
): List<ExternalRootCandidate> {
    // With no handler selected, the result is an empty list rather than null.
    return selectedFrontendState.value?.findRootCandidates(context) ?: emptyList()
}
