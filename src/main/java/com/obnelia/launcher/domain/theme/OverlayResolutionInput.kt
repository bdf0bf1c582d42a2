package com.obnelia.launcher.domain.theme

/** Resolution input for one selection; any null entry just means the source is unavailable. */
data class OverlayResolutionInput(
    val selection: OverlaySelection,
    val presetEntry: ResolvedOverlay?,
    val packEntry: ResolvedOverlay?,
    val customEntry: ResolvedOverlay?,
    val libraryEntry: ResolvedOverlay? = null,
)
