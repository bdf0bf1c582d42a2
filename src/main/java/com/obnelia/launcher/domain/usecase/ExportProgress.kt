package com.obnelia.launcher.domain.usecase

/**
 * Per-export asset completion snapshot: how many of the export's files have been written.
 */
data class ExportProgress(
    val filesWritten: Int,
    val fileCount: Int,
) {
    /** True while the total file count is still zero. */
    val preparing: Boolean get() = fileCount == 0

    companion object {
        /**
         * Both counts are zero, so preparing is true for this value.
         */
        val PREPARING = ExportProgress(0, 0)
    }
}
