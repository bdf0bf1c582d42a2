package com.obnelia.launcher.domain.theme

/** Pure grouping/aggregation of a theme's appearance slots for the Apply Theme review screen. */
object ThemeApplyCoverage {

    /** One row in the appearance coverage list: the slot plus how many platforms/global it populates. */
    data class AppearanceCoverage(
        val type: ThemeComponentType,
        val platformCount: Int,
        val hasGlobal: Boolean,
    )

    /**
     * Maps every present component in [manifest] to an [AppearanceCoverage] row, in
     * [ThemeComponentType.APPEARANCE_TYPES] order. Slots the theme doesn't declare are omitted.
     */
    fun appearanceCoverage(manifest: ParsedTheme): List<AppearanceCoverage> =
        ThemeComponentType.APPEARANCE_TYPES.mapNotNull { type ->
            val component = manifest.component(type) ?: return@mapNotNull null
            /**
             * A declared component with no platforms and no global still yields a row with a count
             * of 0 and hasGlobal false. Only an undeclared component is skipped.
             */
            AppearanceCoverage(
                type = type,
                platformCount = component.platforms.size,
                hasGlobal = component.global != null,
            )
        }
}
