package com.obnelia.launcher.domain.theme

/**
 * Defaulted fields (screenshots, hasSettingsPreset, sha256, credits) may be omitted by callers; a
 * null sha256 leaves no digest to compare the zip at downloadUrl against.
 */
data class CatalogEntry(
    val id: String,
    val name: String,
    val author: String,
    val description: String?,
    val version: Int,
    val minAppVersion: String?,
    /** Which component types this bundle provides. */
    val contains: Set<ThemeComponentType>,
    val previewImageUrl: String?,          // catalog thumbnail, nullable
    /** Screenshot URLs for this entry. */
    val screenshots: List<String> = emptyList(),
    val downloadUrl: String,
    val sizeBytes: Long?,
    // Whether this bundle ships a settings preset.
    val hasSettingsPreset: Boolean = false,
    /**
     * SHA-256 digest of the bundle zip this entry points at, or null if not given.
     */
    val sha256: String? = null,
    val credits: List<ThemeCredit> = emptyList()
)
