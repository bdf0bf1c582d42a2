package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.OverlaySaveRequest

/**
 * Mode of the name-input sheet for the create / rename / duplicate flows.
 */
internal sealed interface OverlayNamePrompt {
    /**
     * Each flow supplies its own placeholder. Only Rename overrides excludingName, so Create and
     * Duplicate check collisions against every existing name.
     */
    val placeholder: String

    /** Existing name to leave out of collision checks; null unless renaming. */
    val excludingName: String?
        get() = null

    /** Create flow; the sheet attaches a name to [request]. */
    data class Create(
        val request: OverlaySaveRequest,
        override val placeholder: String,
    ) : OverlayNamePrompt

    /** Rename flow; [excludingName] is the row's current name. */
    data class Rename(
        override val placeholder: String,
        override val excludingName: String,
    ) : OverlayNamePrompt

    /** Duplicate flow. */
    data class Duplicate(
        override val placeholder: String,
    ) : OverlayNamePrompt
}
