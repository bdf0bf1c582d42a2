/*
 * Defines the fixed set of failures an overlay save can report, one singleton object per case,
 * each with a user-facing message. OverlayRepository returns them inside Result.failure, and
 * because the class is sealed, a when over them can be exhaustive without an else branch.
 */
package com.obnelia.launcher.data.repositories

sealed class OverlaySaveException(
    override val message: String,
) : Exception(message) {
    data object ThemeManagedSourceRejected :
        OverlaySaveException(
            "Refusing to copy a theme-managed asset into the manual overlay layer (R1)",
        )

    data object InvalidOverlayImage :
        OverlaySaveException("The overlay image could not be read")

    data object MaskUnsupportedForPreset :
        OverlaySaveException("Masks are only supported for uploaded overlay images")

    data object MaskRequiresOverlay :
        OverlaySaveException("Mask requires an overlay image")

    data object MaskMustBePng :
        OverlaySaveException("Overlay masks must be PNG files")

    data object MaskDimensionsMismatch :
        OverlaySaveException("Overlay and mask images must have the same dimensions")

    data object InvalidMaskImage :
        OverlaySaveException("The mask image could not be read")
}
