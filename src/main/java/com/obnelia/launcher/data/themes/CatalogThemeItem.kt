/*
 * Couples a catalog entry with its install state and a compatibility flag.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.CatalogEntry

data class CatalogThemeItem(
    val entry: CatalogEntry,
    val installState: ThemeInstallState,
    val compatible: Boolean,
)
