/*
 * Holds the outcome of parsing a theme catalog: either the parsed catalog or a text reason for
 * rejecting it.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.ThemeCatalog

sealed interface ThemeCatalogParseResult {
    data class Success(val catalog: ThemeCatalog) : ThemeCatalogParseResult
    data class Invalid(val reason: String) : ThemeCatalogParseResult
}
