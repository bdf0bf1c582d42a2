package com.obnelia.launcher.domain.theme

/**
 * Resolved export plan: the manifest draft, the asset list, extra text files
 * and warnings to show the user.
 */
data class ThemePackExportPlan(
    val manifest: ThemePackManifestDraft,
    val assets: List<PlannedAsset>,
    /** Path → text payload for additional files in the pack. */
    val textFiles: Map<String, String> = emptyMap(),
    val warnings: List<String>,
)
