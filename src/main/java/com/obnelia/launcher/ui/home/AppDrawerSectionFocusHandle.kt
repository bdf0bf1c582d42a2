package com.obnelia.launcher.ui.home

import androidx.compose.ui.focus.FocusRequester

// Focus requesters and attach callbacks for a drawer section's header and first item.
internal class AppDrawerSectionFocusHandle(
    val headerFocusRequester: FocusRequester,
    val firstItemFocusRequester: FocusRequester,
    val onHeaderAttached: (Boolean) -> Unit,
    val onFirstItemAttached: (Boolean) -> Unit,
)
