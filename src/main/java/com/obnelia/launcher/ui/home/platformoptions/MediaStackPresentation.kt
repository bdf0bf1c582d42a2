package com.obnelia.launcher.ui.home.platformoptions

/**
 * Everything the two-layer card needs, as one testable value. All decisions
 * happen here so the composable stays wiring-dumb.
 *
 * Front = the effective layer; rear = the recessive layer.
 */
internal data class MediaStackPresentation(
    val foregroundSource: MediaSlotSource,
    val rearSource: MediaSlotSource?,
    /** The rear offers the "no image" placeholder. */
    val rearIsNonePlaceholder: Boolean,
    /** The front offers "no image". */
    val foregroundIsNone: Boolean,
    val canSwap: Boolean,
    val canRemove: Boolean,
    val removeNeedsConfirm: Boolean,
) {
    companion object {
        fun derive(slot: MediaSlotInfo): MediaStackPresentation {
            val hasTheme = slot.themeUri != null
            val hasMine = slot.mineUri != null
            // The effective source is used as given and is not checked against the URIs.
            val effective = slot.effectiveSource
            // Front = effective layer; rear = the recessive layer.
            val rear = when (effective) {
                // The theme wins → mine sits behind it.
                MediaSlotSource.THEME -> MediaSlotSource.MINE
                // Otherwise the theme, if there is one, sits behind.
                MediaSlotSource.MINE, MediaSlotSource.DEFAULT ->
                    if (hasTheme) MediaSlotSource.THEME else null
            }
            // With THEME winning and no pick of mine, the rear is MINE with the "no image"
            // placeholder, and swap is allowed but remove is not. With DEFAULT winning and a theme
            // present, the front is "no image" and the theme sits behind.
            return MediaStackPresentation(
                foregroundSource = effective,
                rearSource = rear,
                rearIsNonePlaceholder = rear == MediaSlotSource.MINE && !hasMine,
                foregroundIsNone = effective == MediaSlotSource.DEFAULT && hasTheme,
                // Can't swap without a theme layer.
                canSwap = hasTheme,
                // Only my own pick can be removed, and removing it asks first.
                canRemove = hasMine,
                removeNeedsConfirm = hasMine,
            )
        }
    }
}
