package com.obnelia.launcher.domain.theme

/**
 * Status shown on the overlay slot's card: where the current overlay comes from,
 * or whether it is still loading.
 */
sealed interface OverlayCardStatus {
    /**
     * No overlay source to show, unlike Loading, which means the source is not yet known.
     */
    data object None : OverlayCardStatus

    /**
     * variantName may be null, so packName alone must still identify the source.
     */
    data class FromPack(
        val packName: String,
        val variantName: String?,
    ) : OverlayCardStatus

    data class Default(val presetName: String) : OverlayCardStatus

    /** Overlay picked from the overlay library. */
    data class Library(val name: String) : OverlayCardStatus

    data object Custom : OverlayCardStatus

    data object Loading : OverlayCardStatus
}
