package com.obnelia.launcher.data.themes

import android.provider.DocumentsContract

/**
 * Resolves theme-relative asset paths to document URIs inside the theme's
 * folder. Returns an empty map when there is nothing to resolve or the
 * folder or its document ID is unavailable.
 */
internal suspend fun SafThemeFileStore.resolveAssetUris(
    relativePaths: Collection<String>,
    folderId: String,
): Map<String, String> {
    if (relativePaths.isEmpty()) return emptyMap()
    val themeDir = themeDir(folderId, create = false) ?: return emptyMap()
    val treeUri = themeDir.uri
    // getDocumentId throws for a URI that is not a document URI; that case is treated as nothing
    // to resolve.
    val rootDocId = runCatching { DocumentsContract.getDocumentId(themeDir.uri) }.getOrNull()
        ?: return emptyMap()
    return SafThemeFileStore.resolveAssetUrisIn(
        rootDocId = rootDocId,
        relativePaths = relativePaths,
        queryChildren = { docId -> queryChildren(treeUri, docId) },
        documentUri = { docId -> DocumentsContract.buildDocumentUriUsingTree(treeUri, docId).toString() },
    )
}
