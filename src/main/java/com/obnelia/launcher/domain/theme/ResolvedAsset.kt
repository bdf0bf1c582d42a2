package com.obnelia.launcher.domain.theme

/**
 * A single resolved image asset (a URI string) plus its [source] — the value the qualifier chain
 * ([ThemeAppearanceResolver.resolveComponent]) produces for one icon/logo/background. A null [uri]
 * means "no asset for this slot".
 */
data class ResolvedAsset(
    val uri: String?,
    val source: AppearanceSource,
) {
    /**
     * Shared empty result; asManual returns it whenever the manual asset is null.
     */
    companion object {
        val NONE = ResolvedAsset(uri = null, source = AppearanceSource.None)
    }
}
