package com.obnelia.launcher.data.repositories

// A source URI containing `/themes/` (after decoding any `%2F`) points at a
// theme-managed asset rather than a user-picked file.
fun isThemeManagedOverlaySource(uri: String): Boolean {
    // Only %2F is decoded, in either case, so "a%2fthemes%2Fb" becomes "a/themes/b" and matches.
    val decoded = uri.replace("%2F", "/", ignoreCase = true)
    return decoded.contains("/themes/", ignoreCase = true)
}

fun maskSaveRejection(
    hasMaskSource: Boolean,
    hasLivePreset: Boolean,
    overlayImageBlank: Boolean,
): OverlaySaveException? {
    // With no mask, the other flags are never checked.
    if (!hasMaskSource) {
        return null
    }
    // The preset check runs first, so a preset with a blank image reports
    // MaskUnsupportedForPreset.
    if (hasLivePreset) {
        return OverlaySaveException.MaskUnsupportedForPreset
    }
    if (overlayImageBlank) {
        return OverlaySaveException.MaskRequiresOverlay
    }
    return null
}
