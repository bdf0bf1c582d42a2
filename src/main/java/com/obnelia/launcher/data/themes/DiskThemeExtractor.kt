/*
 * Unpacks a theme zip into destination under ThemeTransferPolicy limits, then returns the manifest
 * text and the written files keyed by path relative to the manifest root. extract streams each
 * entry through extractEntry, which checks the path, duplicates and the entry count before
 * copying. createOutput records each file it writes in files. files, seen and total are kept on
 * the instance, so their state carries over between extract calls.
 */
package com.obnelia.launcher.data.themes

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class DiskThemeExtractor(private val destination: File) {
  private val files = linkedMapOf<String, File>()
  private val seen = HashSet<String>()
  /**
   * Running count of bytes copied from file entries, including discarded sidecar entries.
   */
  private var total = 0L
  suspend fun extract(zip: File): StagedThemeArchive {
    zip.inputStream().buffered().let(::ZipInputStream).use { input ->
      while (true) {
        currentCoroutineContext().ensureActive()
        val entry = input.nextEntry ?: break
        extractEntry(input, entry)
        input.closeEntry()
      }
    }
    val root = ThemeArchive.locateManifestRoot(files.keys)
      ?: throw IOException("theme.json not found at package root")
    // Only files under the manifest root are kept; for example, root "pack/" turns
    // "pack/img/a.png" into "img/a.png".
    val relative = files.filterKeys { it.startsWith(root) }
      .mapKeys { (path, _) -> path.removePrefix(root) }
    val manifest = relative["theme.json"] ?: throw IOException("Missing theme.json")
    return StagedThemeArchive(manifest.readText(Charsets.UTF_8), relative)
  }

  private suspend fun extractEntry(input: ZipInputStream, entry: ZipEntry) {
    val path = safeThemeEntryPath(entry.name)
    if (!seen.add(path)) throw IOException("Duplicate theme entry: $path")
    if (seen.size > ThemeTransferPolicy.maxEntries) throw IOException("Too many theme entries")
    // macOS metadata and hidden entries are read through but never written to disk.
    val sidecar = path.startsWith("__MACOSX/") || path.split('/').any { it.startsWith('.') }
    if (entry.isDirectory) {
      ThemeTransferPolicy.copy(input, DiscardThemeOutput, 0)
      if (!sidecar) ensureThemeDirectory(File(destination, path))
      return
    }
    val limit = if (path.substringAfterLast('/') == "theme.json") {
      ThemeTransferPolicy.maxManifestBytes
    } else {
      ThemeTransferPolicy.maxEntryBytes
    }
    val output = if (sidecar) DiscardThemeOutput else createOutput(path)
    output.use {
      total += ThemeTransferPolicy.copy(
        input,
        it,
        minOf(limit, ThemeTransferPolicy.maxExpandedBytes - total)
      )
    }
  }

  private fun createOutput(name: String): OutputStream {
    val file = File(destination, name)
    ensureThemeDirectory(requireNotNull(file.parentFile))
    // Refuses any path that already exists on disk, so one entry cannot overwrite another.
    if (!file.createNewFile()) throw IOException("Conflicting theme path: $name")
    files[name] = file
    return file.outputStream()
  }
}
