package com.obnelia.launcher.domain.theme

/**
 * Which optional assets a theme pack actually contains.
 */
data class PackAssetAvailability(
    val primary: Boolean = false,
    val secondary: Boolean = false,
    val customFont: Boolean = false,
) {
    companion object {
        /**
         * All flags false: a pack with none of the optional assets.
         */
        val NONE = PackAssetAvailability()
    }
}
