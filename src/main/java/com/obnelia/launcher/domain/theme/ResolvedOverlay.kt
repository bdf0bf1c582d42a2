package com.obnelia.launcher.domain.theme

/**
 * A single resolved overlay (image + mask + placement config) plus its [source] — what the qualifier
 * chain ([ThemeAppearanceResolver.resolveOverlay]) produces. [NONE] has null [imageUri]/[maskUri] and
 * [AppearanceSource.None] as its source.
 */
data class ResolvedOverlay(
    val imageUri: String?,
    val maskUri: String?,
    val config: OverlayConfig,
    val source: AppearanceSource,
) {
    /**
     * Returned both for a None selection and whenever the selected overlay entry is missing.
     */
    companion object {
        val NONE = ResolvedOverlay(null, null, OverlayConfig.DEFAULT, AppearanceSource.None)
    }
}
