package com.obnelia.launcher.data.entities

/**
 * A theme installed on the device.
 */
data class InstalledTheme(
    val id: String,
    val name: String,
    val author: String,
    val version: Int,
    val schemaVersion: Int,
    /** Comma-separated list of the components the theme contains. */
    val containsCsv: String,
    val installedAtEpochMs: Long,
    /** Remote source URL, if any. */
    val sourceUrl: String? = null,
    /** Origin provider ID. */
    val originProvider: String = ORIGIN_OBNELIA,
    /** Theme description. */
    val description: String? = null,
    /** Total bundle size in bytes. */
    val sizeBytes: Long? = null,
    /** Last time this theme was applied. */
    val lastAppliedEpochMs: Long? = null,
) {
    /**
     * Default for `originProvider`, so a theme built without naming a provider gets this one. It
     * is compared as a plain string, so its spelling matters.
     */
    companion object {
        const val ORIGIN_OBNELIA = "OBNELIA"
    }
}
