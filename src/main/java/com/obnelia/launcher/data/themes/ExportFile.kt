/*
 * One export entry: its relative path and a lazy stream opener.
 */
package com.obnelia.launcher.data.themes

import java.io.InputStream

data class ExportFile(
  val relativePath: String,
  val open: suspend () -> InputStream,
)
