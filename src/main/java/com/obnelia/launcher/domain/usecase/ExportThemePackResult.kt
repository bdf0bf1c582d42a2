package com.obnelia.launcher.domain.usecase

/**
 * Outcome of a theme pack export.
 */
sealed interface ExportThemePackResult {

    /**
     * The export was written.
     *
     * @property exportId          The export-id of the written pack.
     * @property folderUri          The folder URI that contains the pack.
     * @property version           Version of the written pack.
     * @property assetCount        Number of exported asset files.
     * @property totalBytes        Total size of the exported assets in bytes.
     * @property sourcePackIds     IDs of the source packs whose assets are in the export.
     * @property warnings          Non-fatal observations made during the export.
     */
    data class Success(
        val exportId: String,
        val folderUri: String,
        val version: Int,
        val assetCount: Int,
        val totalBytes: Long,
        val sourcePackIds: List<String>,
        val warnings: List<String>,
    ) : ExportThemePackResult

    /**
     * The export failed; [reason] explains why.
     */
    data class Failure(val reason: String) : ExportThemePackResult
}
