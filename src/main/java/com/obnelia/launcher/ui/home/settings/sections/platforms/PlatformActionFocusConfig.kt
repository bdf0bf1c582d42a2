/*
 * Holds one focus requester per platform action, plus the left and right focus targets for each
 * action; a null right target means there is none.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

import androidx.compose.ui.focus.FocusRequester

internal data class PlatformActionFocusConfig(
    val editFocusRequester: FocusRequester,
    val refreshFocusRequester: FocusRequester,
    val visibilityFocusRequester: FocusRequester,
    val reorderFocusRequester: FocusRequester,
    val leftTargets: Map<PlatformAction, FocusRequester>,
    val rightTargets: Map<PlatformAction, FocusRequester?>,
)
