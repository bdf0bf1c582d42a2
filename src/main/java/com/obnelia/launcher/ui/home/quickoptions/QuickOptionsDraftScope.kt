package com.obnelia.launcher.ui.home.quickoptions

import com.obnelia.launcher.ui.home.CoverShapeBadge

/** State of the quick-options draft. */
data class QuickOptionsDraftScope(
    val platformName: String? = null,
    val hasExistingOverride: Boolean = false,
    val hasChanges: Boolean = false,
    val isSaving: Boolean = false,
    val saveError: Boolean = false,
    val aspectBadge: CoverShapeBadge = CoverShapeBadge.Mixed,
)
