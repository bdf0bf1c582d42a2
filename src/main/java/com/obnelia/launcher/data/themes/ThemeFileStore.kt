package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.ParsedTheme
import java.io.IOException

interface ThemeFileStore {
    suspend fun installFromFolder(sourceFolderUri: String, themeId: String): Result<Unit>
    suspend fun readManifestText(themeId: String): String?
    suspend fun readManifestTextFromFolder(sourceFolderUri: String): String
    /**
     * By default every path reads as null.
     */
    suspend fun readTextFile(themeId: String, relativePath: String): String? = null
    suspend fun deleteTheme(themeId: String): Result<Unit>
    /** Ids of the installed theme folders. */
    suspend fun themeFolderIds(): List<String> = emptyList()
    /**
     * Writes extra files for a theme. [replaceDir] optionally names a directory to replace.
     * The default does nothing and succeeds.
     */
    suspend fun writeAuxiliaryFiles(
        themeId: String,
        files: Map<String, ByteArray>,
        replaceDir: String? = null
    ): Result<Unit> = Result.success(Unit)
    /** Size of the theme folder in bytes. */
    suspend fun themeFolderSizeBytes(themeId: String): Long = 0L
    /** Manifest text of an exported pack, or null if unavailable. */
    suspend fun readExportedManifestText(exportId: String): String? = null
    /** Ids of the exported packs. */
    suspend fun exportedPackIds(): Set<String> = emptySet()
    /**
     * Null means the path doesn't resolve; resolveAssetUris drops such paths.
     */
    suspend fun resolveAssetUri(themeId: String, relativePath: String): String?
    /**
     * Resolves each path with [resolveAssetUri]; paths that don't resolve are left out of the result.
     */
    suspend fun resolveAssetUris(themeId: String, relativePaths: Collection<String>): Map<String, String> =
        relativePaths.mapNotNull { path ->
            resolveAssetUri(themeId, path)?.let { path to it }
        }.toMap()

    /** Stamp of the assets root, or null if unavailable. */
    suspend fun assetsRootStamp(): String? = null

    /** Asset path -> URI map of the theme's catalog media. */
    suspend fun catalogMediaUris(themeId: String): Map<String, String> = emptyMap()

    /** Installs the given files (relative path -> content) as the theme. */
    suspend fun installFiles(themeId: String, files: Map<String, ByteArray>): Result<Unit>

    /** Installs a theme from a folder, then runs [commit]. */
    suspend fun installFromFolder(
        sourceFolderUri: String,
        themeId: String,
        expected: ParsedTheme,
        previousVersion: Int?,
        commit: suspend () -> Unit
    ): Result<Unit> =
        runCatching {
            // getOrThrow turns an install failure into an exception, so runCatching returns that
            // failure and commit is never run.
            installFromFolder(sourceFolderUri, themeId).getOrThrow()
            commit()
        }

    /** Reads all source files, installs them and then runs [commit]. Fails if a file can't be opened. */
    suspend fun installSources(
        themeId: String,
        files: List<ExportFile>,
        previousVersion: Int?,
        onProgress: (ThemeTransferProgress) -> Unit = {},
        commit: suspend () -> Unit
    ): Result<Unit> =
        runCatching {
            // Every file is read fully into memory before anything is installed, so a missing
            // asset fails the call with nothing written. LinkedHashMap keeps list order; a
            // repeated relativePath keeps the later file's bytes.
            val buffers = LinkedHashMap<String, ByteArray>()
            files.forEach { file ->
                val stream = file.open() ?: throw IOException("Missing theme asset: ${file.relativePath}")
                // use closes the stream even when readBytes throws.
                buffers[file.relativePath] = stream.use { it.readBytes() }
            }
            // Reported once, after all reads; there is no per-file progress.
            onProgress(ThemeTransferProgress(ThemeTransferPhase.FINALIZING))
            installFiles(themeId, buffers).getOrThrow()
            // Runs only after installFiles succeeds; if commit throws, the result is a failure
            // although the files are already installed.
            commit()
        }

    /** Writes an export pack. [onFileWritten] reports progress. */
    suspend fun writeExportedPack(
        exportId: String,
        files: List<ExportFile>,
        onFileWritten: (written: Int, total: Int) -> Unit = { _, _ -> }
    ): Result<ExportWriteResult> =
        Result.failure(UnsupportedOperationException("Export is not supported by this store"))
}
