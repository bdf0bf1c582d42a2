package com.obnelia.launcher.domain.theme

/**
 * How a cover image is drawn inside an overlay's photo window.
 */
enum class OverlayFitMode {
    /**
     * Constant names are the persisted strings, matched case-sensitively. Renaming one sends
     * stored values to DEFAULT.
     */
    Letterbox,
    BlurFill,
    FillCrop;

    companion object {
        val DEFAULT: OverlayFitMode = BlurFill

        /** Resolve a persisted storage value. Unknown/null values fall back to [DEFAULT]. */
        fun fromStorage(value: String?): OverlayFitMode =
            entries.firstOrNull { it.name == value } ?: DEFAULT
    }
}
