/*
 * Gives an optional extension for a URI and opens URIs as streams.
 */
package com.obnelia.launcher.data.themes

import java.io.InputStream

interface ExportAssetReader {
  suspend fun extensionFor(uri: String?): String?

  suspend fun open(uri: String): InputStream
}
