package com.obnelia.launcher.data.themes

/** Contents of an extracted theme archive. */
data class ExtractedArchive(
    val manifestText: String,
    /** entry name to file bytes */
    val files: Map<String, ByteArray>
)
