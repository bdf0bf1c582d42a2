/*
 * Outcome of parsing a theme registry: the registry on success, otherwise a rejection reason.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.ThemeRegistry

sealed interface ThemeRegistryParseResult {
    data class Success(val registry: ThemeRegistry) : ThemeRegistryParseResult
    data class Invalid(val reason: String) : ThemeRegistryParseResult
}
