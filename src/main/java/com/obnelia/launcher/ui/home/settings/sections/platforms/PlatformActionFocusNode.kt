/*
 * Pairs a platform action with the focus requester that focuses it.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

import androidx.compose.ui.focus.FocusRequester

internal data class PlatformActionFocusNode(
    val action: PlatformAction,
    val focusRequester: FocusRequester,
)
