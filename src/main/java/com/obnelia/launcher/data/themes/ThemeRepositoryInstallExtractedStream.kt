/*
 * Supplies a new in-memory input stream over the same bytes on every call.
 */
package com.obnelia.launcher.data.themes

import java.io.ByteArrayInputStream
import java.io.InputStream

private class ThemeRepositoryInstallExtractedStream(private val bytes: ByteArray) {
    suspend operator fun invoke(): InputStream = ByteArrayInputStream(bytes)
}
