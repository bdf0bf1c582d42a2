package com.obnelia.launcher.data.themes

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.domain.theme.ParsedTheme
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Keeps installed themes as folders under "themes" in the user's assets folder (a SAF tree, or a
 * plain path), one folder per theme id, and exported packs under "theme_exports". An install is
 * written into a "<id>.staging" folder, checked, and then swapped in place of the old folder,
 * which is kept as "<id>.bak" until the install is committed.
 */
@Singleton
class SafThemeFileStore @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val scrapingSettingsRepository: ScrapingSettingsRepository,
) : ThemeFileStore {

    /** One lock per theme id; every write to a theme folder holds it. */
    internal val installLocks = ConcurrentHashMap<String, Mutex>()

    private fun assetsRoot(): DocumentFile? {
        val base = scrapingSettingsRepository.getAssetsBasePath() ?: return null
        val uri = Uri.parse(base)
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> DocumentFile.fromTreeUri(context, uri)
            ContentResolver.SCHEME_FILE -> DocumentFile.fromFile(java.io.File(uri.path.orEmpty()))
            else -> DocumentFile.fromFile(java.io.File(base))
        }
    }

    private fun subfolder(name: String, create: Boolean): DocumentFile? {
        val root = assetsRoot() ?: return null
        return root.findFile(name)?.takeIf { it.isDirectory }
            ?: if (create) root.createDirectory(name) else null
    }

    internal fun themesDir(create: Boolean): DocumentFile? = subfolder(THEMES_DIR, create)

    internal fun themeDir(themeId: String, create: Boolean): DocumentFile? {
        val themes = themesDir(create) ?: return null
        return themes.findFile(themeId)?.takeIf { it.isDirectory }
            ?: if (create) themes.createDirectory(themeId) else null
    }

    /** Children of [docId] inside the tree [treeUri]; empty when the provider answers nothing. */
    internal fun queryChildren(treeUri: Uri, docId: String): List<SafChildEntry> {
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId)
        val columns = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_MIME_TYPE)
        return context.contentResolver.query(childrenUri, columns, null, null, null)?.use { cursor ->
            val entries = mutableListOf<SafChildEntry>()
            while (cursor.moveToNext()) {
                entries += SafChildEntry(
                    documentId = cursor.getString(0),
                    isDirectory = cursor.getString(1) == DocumentsContract.Document.MIME_TYPE_DIR,
                )
            }
            entries
        }.orEmpty()
    }

    private fun openSourceFolder(sourceFolderUri: String): DocumentFile {
        val uri = Uri.parse(sourceFolderUri)
        val folder = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            DocumentFile.fromTreeUri(context, uri)
        } else {
            DocumentFile.fromFile(java.io.File(uri.path ?: sourceFolderUri))
        }
        return folder?.takeIf { it.isDirectory } ?: throw IOException("Theme folder not found: $sourceFolderUri")
    }

    private fun freshStagingDir(themes: DocumentFile, themeId: String): DocumentFile {
        val name = "$themeId$STAGING_SUFFIX"
        themes.findFile(name)?.let { deleteTree(it) }
        return themes.createDirectory(name) ?: throw IOException("Cannot create staging folder for $themeId")
    }

    /** Stages with [fill], then swaps the staged tree in and runs [commit]; a failed fill leaves the old theme. */
    private suspend fun stageAndCommit(
        themeId: String,
        fill: suspend (DocumentFile) -> Unit,
        commit: suspend () -> Unit,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        installLocks.computeIfAbsent(themeId) { Mutex() }.withLock {
            runCatching {
                val themes = themesDir(create = true) ?: throw IOException("Assets folder is not set")
                val staging = freshStagingDir(themes, themeId)
                try {
                    fill(staging)
                } catch (failure: Throwable) {
                    deleteTree(staging)
                    throw failure
                }
                swapAndCommit(context.contentResolver, themes, themeId, staging, emptySet(), commit)
            }
        }
    }

    override suspend fun installFromFolder(sourceFolderUri: String, themeId: String): Result<Unit> =
        stageAndCommit(themeId, { staging ->
            copyFolderInto(openSourceFolder(sourceFolderUri), staging)
            validateStagedTheme(context.contentResolver, staging)
        }, {})

    override suspend fun installFromFolder(
        sourceFolderUri: String,
        themeId: String,
        expected: ParsedTheme,
        previousVersion: Int?,
        commit: suspend () -> Unit,
    ): Result<Unit> =
        stageAndCommit(themeId, { staging -> copyAndCheck(openSourceFolder(sourceFolderUri), expected, staging) }, commit)

    override suspend fun installFiles(themeId: String, files: Map<String, ByteArray>): Result<Unit> =
        stageAndCommit(themeId, { staging ->
            writeFiles(staging, files)
            validateStagedTheme(context.contentResolver, staging)
        }, {})

    override suspend fun installSources(
        themeId: String,
        files: List<ExportFile>,
        previousVersion: Int?,
        onProgress: (ThemeTransferProgress) -> Unit,
        commit: suspend () -> Unit,
    ): Result<Unit> =
        stageAndCommit(themeId, { staging -> installSourceFiles(files, staging, onProgress) }, commit)

    override suspend fun readManifestText(themeId: String): String? = withContext(Dispatchers.IO) {
        val manifest = themeDir(themeId, create = false)?.findFile(MANIFEST_NAME)
            ?: return@withContext null
        readBoundedThemeText(context.contentResolver, manifest.uri)
    }

    override suspend fun readManifestTextFromFolder(sourceFolderUri: String): String = withContext(Dispatchers.IO) {
        val manifest = openSourceFolder(sourceFolderUri).findFile(MANIFEST_NAME)
            ?: throw IOException("Missing theme.json in $sourceFolderUri")
        readBoundedThemeText(context.contentResolver, manifest.uri)
    }

    override suspend fun readTextFile(themeId: String, relativePath: String): String? = withContext(Dispatchers.IO) {
        val dir = themeDir(themeId, create = false) ?: return@withContext null
        val file = findRelative(dir, relativePath)?.takeIf { it.isFile } ?: return@withContext null
        runCatching { readBoundedThemeText(context.contentResolver, file.uri) }.getOrNull()
    }

    override suspend fun deleteTheme(themeId: String): Result<Unit> = withContext(Dispatchers.IO) {
        installLocks.computeIfAbsent(themeId) { Mutex() }.withLock {
            runCatching {
                themeDir(themeId, create = false)?.let { deleteTree(it) }
                Unit
            }
        }
    }

    override suspend fun themeFolderIds(): List<String> = withContext(Dispatchers.IO) {
        themesDir(create = false)?.listFiles().orEmpty()
            .filter { it.isDirectory }
            .mapNotNull { it.name }
            .filter { !it.endsWith(STAGING_SUFFIX) && !it.endsWith(BACKUP_SUFFIX) }
    }

    override suspend fun writeAuxiliaryFiles(
        themeId: String,
        files: Map<String, ByteArray>,
        replaceDir: String?,
    ): Result<Unit> = writeAuxiliaryFiles(files, themeId, replaceDir)

    override suspend fun themeFolderSizeBytes(themeId: String): Long = withContext(Dispatchers.IO) {
        fun size(doc: DocumentFile): Long = if (doc.isDirectory) doc.listFiles().sumOf { size(it) } else doc.length()
        themeDir(themeId, create = false)?.let { size(it) } ?: 0L
    }

    override suspend fun resolveAssetUri(themeId: String, relativePath: String): String? = withContext(Dispatchers.IO) {
        val dir = themeDir(themeId, create = false) ?: return@withContext null
        findRelative(dir, relativePath)?.takeIf { it.isFile }?.uri?.toString()
    }

    override suspend fun resolveAssetUris(themeId: String, relativePaths: Collection<String>): Map<String, String> =
        withContext(Dispatchers.IO) {
            val dir = themeDir(themeId, create = false) ?: return@withContext emptyMap()
            if (dir.uri.scheme == ContentResolver.SCHEME_CONTENT) {
                resolveAssetUris(relativePaths, themeId)
            } else {
                relativePaths.mapNotNull { path -> findRelative(dir, path)?.takeIf { it.isFile }?.let { path to it.uri.toString() } }.toMap()
            }
        }

    override suspend fun readExportedManifestText(exportId: String): String? = withContext(Dispatchers.IO) {
        val manifest = subfolder(EXPORTS_DIR, create = false)?.findFile(exportId)?.findFile(MANIFEST_NAME)
            ?: return@withContext null
        runCatching { readBoundedThemeText(context.contentResolver, manifest.uri) }.getOrNull()
    }

    override suspend fun exportedPackIds(): Set<String> = withContext(Dispatchers.IO) {
        subfolder(EXPORTS_DIR, create = false)?.listFiles().orEmpty()
            .filter { it.isDirectory }
            .mapNotNull { it.name }
            .toSet()
    }

    /** Writes the pack into "theme_exports/<exportId>", replacing an older export of that id. */
    override suspend fun writeExportedPack(
        exportId: String,
        files: List<ExportFile>,
        onFileWritten: (written: Int, total: Int) -> Unit,
    ): Result<ExportWriteResult> = withContext(Dispatchers.IO) {
        runCatching {
            val exports = subfolder(EXPORTS_DIR, create = true) ?: throw IOException("Assets folder is not set")
            exports.findFile(exportId)?.let { deleteTree(it) }
            val dir = exports.createDirectory(exportId) ?: throw IOException("Cannot create export folder $exportId")
            val written = Ref.ObjectRef<ExportTally?>()
            try {
                tallyExportedFiles(dir, written, files, onFileWritten)
            } catch (failure: Throwable) {
                deleteTree(dir)
                throw failure
            }
            val tally = written.element ?: ExportTally(0, 0L, emptyList())
            ExportWriteResult(
                folderUri = dir.uri.toString(),
                writtenCount = tally.writtenCount,
                skippedPaths = tally.skippedPaths,
                totalBytes = tally.totalBytes,
            )
        }
    }

    private fun findRelative(root: DocumentFile, relativePath: String): DocumentFile? {
        var node = root
        for (component in safeThemeEntryPath(relativePath).split('/')) {
            node = node.findFile(component) ?: return null
        }
        return node
    }

    companion object {
        internal const val THEMES_DIR = "themes"
        internal const val EXPORTS_DIR = "theme_exports"
        internal const val MANIFEST_NAME = "theme.json"
        internal const val STAGING_SUFFIX = ".staging"
        internal const val BACKUP_SUFFIX = ".bak"
        /** Written into a theme folder once it is complete; hidden, so it is not part of the theme. */
        internal const val INSTALLED_MARKER = ".installed"

        /** Files written by [streamFilesInto] and their total size. */
        data class ExportTally(val writtenCount: Int, val totalBytes: Long, val skippedPaths: List<String>)

        /** Deletes [doc] and everything below it. */
        fun deleteTree(doc: DocumentFile) {
            if (doc.isDirectory) doc.listFiles().forEach { deleteTree(it) }
            doc.delete()
        }

        private fun directoryFor(root: DocumentFile, path: String, directories: MutableMap<String, DocumentFile>): Pair<DocumentFile, String> {
            directories.putIfAbsent("", root)
            val components = path.split('/')
            var parent = root
            var key = ""
            components.dropLast(1).forEach { component ->
                key = if (key.isEmpty()) component else "$key/$component"
                val current = parent
                parent = directories.getOrPut(key) {
                    current.findFile(component)?.takeIf { it.isDirectory }
                        ?: current.createDirectory(component)
                        ?: throw IOException("Cannot create theme directory: $key")
                }
            }
            return parent to components.last()
        }

        /** Writes each relative path -> bytes below [dir], replacing files of the same name. */
        fun writeFilesInto(resolver: ContentResolver, dir: DocumentFile, files: Map<String, ByteArray>) {
            val directories = mutableMapOf<String, DocumentFile>()
            files.forEach { (rawPath, bytes) ->
                val path = safeThemeEntryPath(rawPath)
                val (parent, name) = directoryFor(dir, path, directories)
                parent.findFile(name)?.delete()
                val file = createThemeFile(parent, name)
                resolver.themeOutput(file.uri).use { it.write(bytes) }
            }
        }

        /**
         * Copies [source] below [destination]. As the root document its children go straight
         * into [destination]; otherwise a folder of the same name is made for it.
         */
        fun copyTree(resolver: ContentResolver, source: DocumentFile, destination: DocumentFile, isRootDocument: Boolean = false) {
            if (source.isDirectory) {
                val target = if (isRootDocument) {
                    destination
                } else {
                    destination.createDirectory(source.name ?: throw IOException("Unnamed theme entry"))
                        ?: throw IOException("Cannot create ${source.name}")
                }
                source.listFiles().forEach { copyTree(resolver, it, target, isRootDocument = false) }
            } else {
                val name = source.name ?: throw IOException("Unnamed theme entry")
                val file = createThemeFile(destination, name, source.type)
                resolver.themeInput(source.uri).use { input -> resolver.themeOutput(file.uri).use { input.copyTo(it) } }
            }
        }

        /**
         * Streams [files] below [dir] within the transfer limits, reporting (written, total) after
         * each file.
         */
        suspend fun streamFilesInto(
            resolver: ContentResolver,
            dir: DocumentFile,
            files: List<ExportFile>,
            onFileWritten: (Int, Int) -> Unit,
        ): ExportTally {
            val directories = mutableMapOf("" to dir)
            var totalBytes = 0L
            var written = 0
            files.forEach { entry ->
                val path = safeThemeEntryPath(entry.relativePath)
                totalBytes += writeThemeStream(resolver, path, entry, directories, ThemeTransferPolicy.maxExpandedBytes - totalBytes)
                written++
                onFileWritten(written, files.size)
            }
            return ExportTally(written, totalBytes, emptyList())
        }

        /**
         * Resolves each relative path by walking document ids from [rootDocId]; a child matches a
         * path component when its document id ends with "/component". Unresolved paths are left
         * out.
         */
        fun resolveAssetUrisIn(
            rootDocId: String,
            relativePaths: Collection<String>,
            queryChildren: (String) -> List<SafChildEntry>,
            documentUri: (String) -> String,
        ): Map<String, String> {
            val childrenByDoc = mutableMapOf<String, List<SafChildEntry>>()
            val result = LinkedHashMap<String, String>()
            relativePaths.forEach { path ->
                val components = runCatching { safeThemeEntryPath(path).split('/') }.getOrNull() ?: return@forEach
                var docId = rootDocId
                for ((index, component) in components.withIndex()) {
                    val children = childrenByDoc.getOrPut(docId) { queryChildren(docId) }
                    val match = children.firstOrNull { it.documentId.substringAfterLast('/') == component }
                        ?: return@forEach
                    if (index < components.lastIndex && !match.isDirectory) return@forEach
                    docId = match.documentId
                }
                result[path] = documentUri(docId)
            }
            return result
        }

        /**
         * Renames the current "<finalDirName>" to "<finalDirName>.bak" (replacing an older backup),
         * copies [preserveRelativePaths] from it into the staged tree, and renames the staged tree
         * to [finalDirName].
         */
        fun swapStagingIntoPlace(
            resolver: ContentResolver,
            themesDir: DocumentFile,
            finalDirName: String,
            stagingDir: DocumentFile,
            preserveRelativePaths: Set<String>,
            writeMarker: Boolean,
        ) {
            val backupName = "$finalDirName$BACKUP_SUFFIX"
            themesDir.findFile(backupName)?.let { deleteTree(it) }
            val current = themesDir.findFile(finalDirName)
            if (current != null) {
                preserveRelativePaths.forEach { path ->
                    var node: DocumentFile? = current
                    safeThemeEntryPath(path).split('/').forEach { node = node?.findFile(it) }
                    node?.takeIf { it.isFile }?.let { file ->
                        val bytes = resolver.themeInput(file.uri).use { it.readBytes() }
                        writeFilesInto(resolver, stagingDir, mapOf(path to bytes))
                    }
                }
                if (!current.renameTo(backupName)) throw IOException("Cannot back up theme $finalDirName")
            }
            if (writeMarker) {
                stagingDir.findFile(INSTALLED_MARKER)?.delete()
                val marker = stagingDir.createFile("application/octet-stream", INSTALLED_MARKER)
                marker?.let { resolver.themeOutput(it.uri).use { out -> out.write(System.currentTimeMillis().toString().toByteArray()) } }
            }
            if (!stagingDir.renameTo(finalDirName)) {
                restoreThemeBackup(resolver, themesDir, finalDirName)
                throw IOException("Cannot move staged theme into place: $finalDirName")
            }
        }

        /** Puts "<finalDirName>.bak" back as "<finalDirName>", when there is a backup. */
        fun restoreThemeBackup(resolver: ContentResolver, themesDir: DocumentFile, finalDirName: String) {
            themesDir.findFile("$finalDirName$BACKUP_SUFFIX")?.renameTo(finalDirName)
        }
    }
}

/** Deletes this document and everything below it. */
fun DocumentFile.deleteTree() = SafThemeFileStore.deleteTree(this)
