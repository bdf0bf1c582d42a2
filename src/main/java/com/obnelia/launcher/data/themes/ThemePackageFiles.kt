/*
 * Validates and copies theme packages held in Storage Access Framework document trees. A staged
 * theme is checked by parsing its size-capped theme.json, collecting every asset path the parsed
 * theme names, and walking each path down the tree, caching each directory's listing by URI.
 * Writing goes through freshThemeParent, which creates missing directories once and records them
 * in a caller-owned map keyed by slash-joined path, with the root under "". It then calls
 * createThemeFile and a size-capped stream copy.
 */
package com.obnelia.launcher.data.themes

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.domain.theme.ParsedTheme
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

/**
 * Building a set means a file shared by several components is checked only once; null components,
 * masks and canvas or wallpaper slots add nothing.
 */
fun requiredThemePaths(theme: ParsedTheme): Set<String> = buildSet {
    listOfNotNull(theme.backgrounds, theme.logos, theme.icons).forEach { component ->
        component.global?.let(::add)
        addAll(component.platforms.values)
    }
    theme.overlays?.platforms?.values?.flatten()?.forEach {
    add(it.imagePath)
    it.maskPath?.let(::add)
    }
    theme.canvas?.let { addAll(listOfNotNull(it.primaryPath, it.wallPath, it.wallGamePath)) }
    theme.wallpaper?.let { addAll(listOfNotNull(it.primaryPath, it.secondaryPath)) }
    theme.font?.path?.let(::add)
}

suspend fun validateStagedTheme(resolver: ContentResolver, root: DocumentFile): ParsedTheme {
    val theme = readStagedManifest(resolver, root)
    val children = mutableMapOf<String, Map<String, DocumentFile>>()
    requiredThemePaths(theme).forEach { path ->
        var node = root
        // Each component must match a child name exactly. Example "icons/a.png": the root listing
        // is fetched and cached, then the listing of icons is fetched and cached.
        safeThemeEntryPath(path).split('/').forEach { component ->
            val map = children.getOrPut(node.uri.toString()) {
                node.listFiles().mapNotNull { file -> file.name?.let { it to file } }.toMap()
            }
            node = map[component] ?: throw IOException("Missing required theme asset: $path")
        }
        // A missing component or a final node that is a directory fails the whole validation with
        // an IOException.
        if (!node.isFile) throw IOException("Missing theme asset: $path")
    }
    return theme
}

private suspend fun readStagedManifest(resolver: ContentResolver, root: DocumentFile): ParsedTheme {
    val manifest = root.findFile("theme.json") ?: throw IOException("Missing theme.json")
    val text = readBoundedThemeText(resolver, manifest.uri)
    // Any parse result other than Success becomes the same IOException.
    return (ThemePackageParser().parse(text) as? ThemePackageParseResult.Success)?.theme
        ?: throw IOException("Invalid staged theme.json")
}

suspend fun copyThemeFolder(resolver: ContentResolver, source: DocumentFile, destination: DocumentFile) {
    ThemeFolderCopier(resolver).copyDirectory(source, destination, "")
}

fun ContentResolver.themeInput(uri: Uri): InputStream = openInputStream(uri) ?: throw IOException("Cannot read theme asset: $uri")
/**
 * Mode "wt" opens for writing with truncation, so bytes left in an existing file do not remain
 * past the new content.
 */
fun ContentResolver.themeOutput(uri: Uri): OutputStream = openOutputStream(uri, "wt") ?: throw IOException("Cannot write theme asset: $uri")

suspend fun writeThemeStream(
    resolver: ContentResolver,
    path: String,
    entry: ExportFile,
    directories: MutableMap<String, DocumentFile>,
    remaining: Long,
): Long = (entry.open() ?: throw IOException("Cannot read required theme asset: $path")).use { input ->
    val (parent, filename) = freshThemeParent(path, directories)
    val file = createThemeFile(parent, filename)
    // The manifest gets the manifest cap and other entries get the entry cap, each lowered to the
    // remaining budget. For example, remaining 500 with a larger cap limits the copy to 500 bytes.
    val limit = if (filename == "theme.json") ThemeTransferPolicy.maxManifestBytes else ThemeTransferPolicy.maxEntryBytes
    resolver.themeOutput(file.uri).use { output -> ThemeTransferPolicy.copy(input, output, minOf(limit, remaining)) }
}

fun freshThemeParent(path: String, directories: MutableMap<String, DocumentFile>): Pair<DocumentFile, String> {
    val components = path.split('/')
    // The map must already hold the root under "", otherwise getValue throws.
    var parent = directories.getValue("")
    var key = ""
    components.dropLast(1).forEach { component ->
        key = if (key.isEmpty()) component else "$key/$component"
        // Example "a/b/c.png" creates or reuses "a", then "a/b", and returns the "a/b" directory
        // paired with "c.png".
        parent = directories.getOrPut(key) {
            parent.createDirectory(component) ?: throw IOException("Cannot create theme directory: $key")
        }
    }
    return parent to components.last()
}

fun createThemeFile(directory: DocumentFile, name: String, contentType: String? = null): DocumentFile {
    // Do not accept SAF auto-renaming (`filename (1)`); the exact filename must be kept.
    val mime = contentType ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase(Locale.ROOT)) ?: "application/octet-stream"
    val file = directory.createFile(mime, name) ?: throw IOException("Cannot create theme file: $name")
    // If the provider chose another name and the rename fails or still gives a different name,
    // this throws; the created file is left in place.
    if (file.name != name && (!file.renameTo(name) || file.name != name)) {
        throw IOException("Cannot preserve theme filename: $name")
    }
    return file
}

suspend fun readBoundedThemeText(resolver: ContentResolver, uri: Uri): String = resolver.themeInput(uri).use { input ->
    ByteArrayOutputStream().use { output ->
        ThemeTransferPolicy.copy(input, output, ThemeTransferPolicy.maxManifestBytes)
        // The bytes are decoded as UTF-8 only after the copy has stayed within the manifest cap.
        output.toString(Charsets.UTF_8.name())
    }
}
