/*
 * Holds everything an external-media root card needs and, when invoked, renders ExternalRootCard
 * with it. Every callback goes through unchanged except the wizard opener, which only sets
 * showWizardState to true. Any composable that reads the same MutableState recomposes when this
 * flag changes.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.MediaType

/**
 * External root card list item content.
 */
internal class ExternalRootCardContent(
    private val externalMediaRoot: ExternalMediaSource?,
    private val onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit,
    private val onClearExternalRoot: () -> Unit,
    private val onCancelExternalRootScan: () -> Unit,
    private val onRescanExternalRoot: () -> Unit,
    private val onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit,
    private val soundManager: SoundManager,
    private val firstItemFocusRequester: FocusRequester,
    private val firstItemNodeId: String,
    private val showWizardState: MutableState<Boolean>
) {
    /**
     * This is an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block. Its receiver is never used in the body.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The first-item focus requester and node key are handed to the card, so a request on
        // firstItemFocusRequester targets this card.
        ExternalRootCard(
            externalMediaRoot = externalMediaRoot,
            onLaunchExternalRootPicker = onLaunchExternalRootPicker,
            onClearExternalRoot = onClearExternalRoot,
            onCancelExternalRootScan = onCancelExternalRootScan,
            onRescanExternalRoot = onRescanExternalRoot,
            onToggleExternalRootMediaType = onToggleExternalRootMediaType,
            onOpenWizard = {
                showWizardState.value = true
            },
            soundManager = soundManager,
            focusRequester = firstItemFocusRequester,
            focusNodeKey = firstItemNodeId
        )
    }
}
