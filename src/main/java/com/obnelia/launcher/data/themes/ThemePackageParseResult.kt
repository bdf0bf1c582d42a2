/*
 * Outcome of parsing a theme package: the parsed theme, a declared-versus-supported schema
 * mismatch, or a rejection reason.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.ParsedTheme

sealed interface ThemePackageParseResult {
    data class Success(val theme: ParsedTheme) : ThemePackageParseResult
    data class IncompatibleSchema(
        val declared: Int,
        val supported: Int,
    ) : ThemePackageParseResult

    data class Invalid(val reason: String) : ThemePackageParseResult
}
