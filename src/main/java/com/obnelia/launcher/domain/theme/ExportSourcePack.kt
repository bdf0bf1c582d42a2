/*
 * Describes a source pack by its id, with optional name, author, website, and credits.
 */
package com.obnelia.launcher.domain.theme

data class ExportSourcePack(
    val id: String,
    val name: String?,
    val author: String?,
    val authorWebsite: String? = null,
    val credits: List<ThemeCredit> = emptyList(),
)
