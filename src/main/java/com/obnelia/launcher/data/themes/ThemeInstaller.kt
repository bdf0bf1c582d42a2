/*
 * Installs launcher themes from two sources: a local folder and the catalog. For a folder, the
 * manifest is read and parsed, and it must pass the app-version gate. If a theme with the same id
 * is already installed, the caller gets a collision outcome and must confirm with
 * installFromLocalFolder. For the catalog, the work is serialized by transferLock. The archive is
 * downloaded into a cache workspace, its checksum is checked, and it is extracted and validated
 * against the catalog entry. It is then installed together with separately downloaded catalog
 * media, and the workspace is deleted afterwards.
 */
package com.obnelia.launcher.data.themes

import android.content.Context
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.domain.theme.CatalogEntry
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.ThemeVersionGate
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Installs themes from local folders and from the catalog.
 * Catalog archives are downloaded and staged in the app cache, then handed to
 * [ThemeRepository] together with the catalog media.
 */
@Singleton
class ThemeInstaller @Inject constructor(
    private val downloader: ThemeDownloader,
    private val repository: ThemeRepository,
    private val currentAppVersion: String,
    @ApplicationContext private val context: Context,
) {
    private val parser = ThemePackageParser()
    // Catalog installs share one staging workspace, so they must not interleave.
    private val transferLock = Mutex()

    /**
     * Result of a local import attempt: either the theme was installed, or an existing theme with
     * the same id blocks it until the user confirms.
     */
    sealed interface LocalImportOutcome {
        data class Installed(val theme: InstalledTheme) : LocalImportOutcome

        // Carries the folder uri so the caller can pass it back to installFromLocalFolder once the
        // user has confirmed the overwrite.
        data class CollisionRequiresConfirmation(
            val sourceFolderUri: String,
            val incoming: ThemeIdentity,
            val existing: ThemeIdentity,
        ) : LocalImportOutcome
    }

    /**
     * Summary of a theme used to show the incoming and installed versions side by side in a
     * collision prompt.
     */
    data class ThemeIdentity(
        val id: String,
        val name: String,
        val author: String,
        val version: Int,
    )

    /**
     * Checks for an existing install before writing anything, so it never overwrites an existing
     * theme silently. Parse and version errors become a failed Result, but coroutine cancellation
     * is rethrown so that it still propagates.
     */
    suspend fun prepareLocalImport(
        sourceFolderUri: String,
        installedAtEpochMs: Long,
    ): Result<LocalImportOutcome> = withContext(Dispatchers.IO) {
        runCatching {
            val parsed = parseLocalFolderAndGate(sourceFolderUri)
            val existing = repository.installedTheme(parsed.id)
            if (existing == null) {
                LocalImportOutcome.Installed(
                    installParsedFolder(
                        parsed = parsed,
                        sourceFolderUri = sourceFolderUri,
                        installedAtEpochMs = installedAtEpochMs,
                    ),
                )
            } else {
                LocalImportOutcome.CollisionRequiresConfirmation(
                    sourceFolderUri = sourceFolderUri,
                    incoming = parsed.toIdentity(),
                    existing = existing.toIdentity(),
                )
            }
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * Installs without the collision check and replaces any theme with the same id; meant to be
     * called after the user confirms a CollisionRequiresConfirmation.
     */
    suspend fun installFromLocalFolder(
        sourceFolderUri: String,
        installedAtEpochMs: Long,
    ): Result<InstalledTheme> = withContext(Dispatchers.IO) {
        runCatching {
            val parsed = parseLocalFolderAndGate(sourceFolderUri)
            installParsedFolder(
                parsed = parsed,
                sourceFolderUri = sourceFolderUri,
                installedAtEpochMs = installedAtEpochMs,
            )
        }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * Shared by both local paths, so a folder is parsed and gated the same way whether or not a
     * collision check runs first.
     */
    private suspend fun parseLocalFolderAndGate(sourceFolderUri: String): ParsedTheme {
        val json = repository.readManifestTextFromFolder(sourceFolderUri)
            ?: throw IOException("No theme.json found in the selected folder")
        val parsed = when (val result = parser.parse(json)) {
            is ThemePackageParseResult.Success -> result.theme
            is ThemePackageParseResult.IncompatibleSchema ->
                throw IOException(
                    "Theme schema ${result.declared} unsupported (max ${result.supported})",
                )
            is ThemePackageParseResult.Invalid ->
                throw IOException("Invalid theme.json: ${result.reason}")
        }
        requireCompatibleAppVersion(parsed)
        return parsed
    }

    /**
     * Throws when the gate rejects the theme; if the theme declares no minimum, the exception
     * carries an empty string for it.
     */
    private fun requireCompatibleAppVersion(parsed: ParsedTheme) {
        if (!ThemeVersionGate.meetsMinAppVersion(currentAppVersion, parsed.minAppVersion)) {
            throw ThemeIncompatibleAppVersionException(
                themeId = parsed.id,
                minAppVersion = parsed.minAppVersion ?: "",
                currentAppVersion = currentAppVersion,
            )
        }
    }

    /**
     * Local installs pass the folder uri and no source URL. getOrThrow turns a repository failure
     * into an exception caught by the caller's runCatching.
     */
    private suspend fun installParsedFolder(
        parsed: ParsedTheme,
        sourceFolderUri: String,
        installedAtEpochMs: Long,
    ): InstalledTheme = repository.install(
        parsed = parsed,
        sourceFolderUri = sourceFolderUri,
        sourceUrl = null,
        installedAtEpochMs = installedAtEpochMs,
    ).getOrThrow()

    /**
     * The workspace is a fixed cache path, so the lock is what keeps two catalog installs from
     * clearing or reading each other's files.
     */
    suspend fun installFromCatalog(
        entry: CatalogEntry,
        installedAtEpochMs: Long,
        onProgress: (ThemeTransferProgress) -> Unit = {},
    ): Result<InstalledTheme> = withContext(Dispatchers.IO) {
        transferLock.withLock {
            val workspace = File(context.cacheDir, STAGE_DIR)
            // The finally block removes staged files after success, failure or cancellation alike,
            // while the lock is still held.
            try {
                runCatching {
                    // Clearing first removes leftovers from an earlier run. mkdirs returns false
                    // for a directory that already exists, so skipping this step would make the
                    // next line fail.
                    if (workspace.exists() && !workspace.deleteRecursively()) {
                        throw IOException("Cannot clear theme staging")
                    }
                    if (!workspace.mkdirs()) throw IOException("Cannot create theme staging")
                    installStagedCatalog(entry, installedAtEpochMs, workspace, onProgress)
                }.onFailure { if (it is CancellationException) throw it }
            } finally {
                workspace.deleteRecursively()
            }
        }
    }

    /**
     * Order matters: checking the URL scheme, then downloading, checksum, extraction and manifest
     * validation all happen before any media is fetched or anything is installed.
     */
    private suspend fun installStagedCatalog(
        entry: CatalogEntry,
        installedAtEpochMs: Long,
        workspace: File,
        onProgress: (ThemeTransferProgress) -> Unit,
    ): InstalledTheme {
        if (!isHttps(entry.downloadUrl)) throw IOException("Theme download URL must use HTTPS")
        val download = File(workspace, "download.zip")
        onProgress(ThemeTransferProgress(ThemeTransferPhase.DOWNLOADING))
        val actualSha = downloader.downloadTo(entry.downloadUrl, download) { downloaded, total ->
            onProgress(ThemeTransferProgress(ThemeTransferPhase.DOWNLOADING, downloaded, total))
        }
        onProgress(ThemeTransferProgress(ThemeTransferPhase.CHECKING))
        // The checksum is checked only when the catalog supplies one, and the hex comparison
        // ignores case. A null sha256 skips the check entirely.
        entry.sha256?.takeIf { !actualSha.equals(it, ignoreCase = true) }?.let {
            throw IOException("Theme checksum mismatch for '${entry.id}'")
        }
        val expanded = File(workspace, "expanded")
        ensureThemeDirectory(expanded)
        val extracted = extractThemeToDisk(download, expanded)
        val parsed = validateCatalogManifest(extracted.manifestText, entry)
        // Catalog media inside the archive is ignored; it is fetched from the catalog instead.
        val archiveFiles = extracted.files.filterKeys { !it.startsWith("catalog-media/") }
        // Required assets are checked against the filtered map, so a required path under
        // catalog-media/ would count as missing.
        requireThemeAssets(parsed, archiveFiles)
        // The input streams are opened lazily, only when the repository reads each file.
        val files = archiveFiles.map { (path, file) ->
            ExportFile(path) { file.inputStream() }
        }
        // The sync marker is added only when at least one media file downloaded, so a fully failed
        // media fetch installs without media and without a marker.
        val mediaByPath = downloadCatalogMedia(entry).withSyncMarker(entry.version)
        val mediaFiles = mediaByPath.map { (path, bytes) ->
            ExportFile(path) { bytes.inputStream() }
        }
        // packageBytes counts only archive files on disk; downloaded media is not included in the
        // total.
        return repository.installSources(
            parsed = parsed,
            files = files + mediaFiles,
            packageBytes = archiveFiles.values.sumOf { it.length() },
            sourceUrl = entry.downloadUrl,
            installedAtEpochMs = installedAtEpochMs,
            onProgress = onProgress,
        ).getOrThrow()
    }

    /**
     * The archive must describe exactly the catalog entry: a different id or version aborts the
     * install even if the theme itself is valid.
     */
    private fun validateCatalogManifest(text: String, entry: CatalogEntry): ParsedTheme {
        val parsed = when (val result = parser.parse(text)) {
            is ThemePackageParseResult.Success -> result.theme
            is ThemePackageParseResult.IncompatibleSchema ->
                throw IOException(
                    "Theme schema ${result.declared} unsupported (max ${result.supported})",
                )
            is ThemePackageParseResult.Invalid ->
                throw IOException("Invalid theme.json: ${result.reason}")
        }
        if (parsed.id != entry.id) {
            throw IOException("Manifest id '${parsed.id}' does not match catalog '${entry.id}'")
        }
        if (parsed.version != entry.version) {
            throw IOException("Manifest version does not match the catalog")
        }
        requireCompatibleAppVersion(parsed)
        return parsed
    }

    /**
     * Each required path is passed through safeThemeEntryPath before lookup, so it must match the
     * extracted key form. An empty file counts as missing.
     */
    private fun requireThemeAssets(parsed: ParsedTheme, files: Map<String, File>) {
        for (path in requiredThemePaths(parsed)) {
            val safePath = safeThemeEntryPath(path)
            val file = files[safePath]
            if (file == null || file.length() == 0L) throw IOException("Missing required theme asset: $path")
        }
    }

    /**
     * Returns without any network work when there are no media URLs (an empty screenshot list also
     * counts) or when this id and version are already marked synced. Unlike the other public
     * methods, this one does not switch dispatcher.
     */
    suspend fun cacheCatalogMediaIfMissing(entry: CatalogEntry): Result<Unit> = runCatching {
        if (entry.previewImageUrl.isNullOrBlank() && entry.screenshots.all { it.isBlank() }) {
            return@runCatching
        }
        if (repository.isCatalogMediaSynced(entry.id, entry.version)) return@runCatching
        val mediaByPath = downloadCatalogMedia(entry)
        if (mediaByPath.isEmpty()) return@runCatching
        repository.cacheCatalogMedia(entry.id, mediaByPath.withSyncMarker(entry.version)).getOrThrow()
    }.onFailure { if (it is CancellationException) throw it }

    /**
     * Adds an empty entry at the marker path for this version. For example, {preview} with version
     * 3 becomes {preview, syncMarkerPath(3)}, while an empty map stays empty.
     */
    private fun Map<String, ByteArray>.withSyncMarker(version: Int): Map<String, ByteArray> {
        if (isEmpty()) return this
        return this + (ThemeCatalogMedia.syncMarkerPath(version) to ByteArray(0))
    }

    /**
     * Download failures are swallowed per URL and that media is skipped. Only cancellation
     * escapes.
     */
    private suspend fun downloadCatalogMedia(entry: CatalogEntry): Map<String, ByteArray> {
        val downloaded = mutableMapOf<String, ByteArray?>()
        suspend fun download(urlHint: String?): ByteArray? {
            val url = urlHint?.trim().orEmpty()
            if (url.isEmpty() || !isHttps(url)) return null
            // Repeated URLs are fetched once. A failed fetch is cached as null, so the same bad
            // URL is not retried.
            downloaded[url]?.let { return it }
            val bytes = runCatching { downloader.download(url) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
            downloaded[url] = bytes
            return bytes
        }
        val mediaByPath = mutableMapOf<String, ByteArray>()
        download(entry.previewImageUrl)?.let { bytes -> mediaByPath[ThemeCatalogMedia.previewPath()] = bytes }
        // Screenshot slots are numbered by successful downloads only.
        var screenshotIndex = 0
        entry.screenshots.take(12).forEach { url ->
            download(url)?.let { bytes -> mediaByPath[ThemeCatalogMedia.screenshotPath(screenshotIndex++)] = bytes }
        }
        return mediaByPath
    }

    companion object {
        private const val STAGE_DIR = "theme-transfer"

        internal fun isHttps(url: String): Boolean =
            url.trim().startsWith("https://", ignoreCase = true)

        /**
         * Produces lowercase hex, two digits per byte: 64 characters for a SHA-256 digest.
         */
        internal fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }

    /**
     * Both overloads map the same four fields, so incoming and existing identities compare field
     * by field.
     */
    private fun ParsedTheme.toIdentity(): ThemeIdentity =
        ThemeIdentity(id = id, name = name, author = author, version = version)

    private fun InstalledTheme.toIdentity(): ThemeIdentity =
        ThemeIdentity(id = id, name = name, author = author, version = version)
}
