/*
 * Outcome of writing an export: target folder, counts, skipped paths and bytes.
 */
package com.obnelia.launcher.data.themes

data class ExportWriteResult(
  val folderUri: String,
  val writtenCount: Int,
  val skippedPaths: List<String>,
  val totalBytes: Long,
)
