/*
 * Holds which theme component types and settings sections an export includes, all selected by
 * default; toggle returns a flipped copy.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.domain.theme.ThemeComponentType

data class ExportIncludes(
    val types: Set<ThemeComponentType> = ThemeComponentType.entries.toSet(),
    val appearance: Boolean = true,
    val gameViews: Boolean = true,
    val platformBrowser: Boolean = true,
    val customLayouts: Boolean = true,
) {
    /**
     * False only when the type set is empty and all four flags are off.
     */
    val anySelected: Boolean
        get() = types.isNotEmpty() || appearance || gameViews || platformBrowser || customLayouts

    fun toggle(type: ThemeComponentType): ExportIncludes =
        copy(
            types = if (type in types) {
                types - type
            } else {
                types + type
            },
        )
}
