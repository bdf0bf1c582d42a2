package com.obnelia.launcher.utils

private const val BUILT_IN_OVERLAY_PRESET_PREFIX = "preset_"

private const val OVERLAY_MASK_SUFFIX = "_mask"

/**
 * Whether the resolved overlay URI points at a built-in preset asset, i.e. its file
 * name (without extension) starts with the preset prefix.
 */
fun isBuiltInPresetOverlayUri(uriString: String?): Boolean {
    if (uriString.isNullOrBlank()) return false
    // The path may still be percent-encoded, so also split on an encoded '/'.
    val fileName = uriString.substringAfterLast('/').substringAfterLast("%2F")
    if (fileName.isBlank()) return false

    // The extension is stripped first. For example "preset_crt.png" is a preset, while "crt.png"
    // is not.
    return fileName.substringBeforeLast('.').startsWith(BUILT_IN_OVERLAY_PRESET_PREFIX)
}

/**
 * The mask file name to register for an image overlay — the art name with its extension
 * swapped for `_mask.png`. Idempotent: an input already ending in `_mask` is not suffixed
 * twice.
 */
fun buildOverlayMaskFileName(fileName: String): String {
    // A name with no dot is used whole as the base. "crt.png" and "crt_mask.png" both become
    // "crt_mask.png". Only one trailing "_mask" is removed.
    val baseName = fileName.substringBeforeLast('.', fileName).let {
        if (it.endsWith(OVERLAY_MASK_SUFFIX)) it.removeSuffix(OVERLAY_MASK_SUFFIX) else it
    }
    return "$baseName$OVERLAY_MASK_SUFFIX.png"
}

/**
 * Stamps an overlay content revision onto the Uri of an overlay asset as a `?v=` query,
 * so an in-place rewrite gets a new Uri identity. Any existing query is replaced.
 * Null or blank Uris are returned unchanged.
 */
fun stampOverlayContentVersion(uri: String?, version: Long): String? {
    if (uri.isNullOrBlank()) return uri
    return "${uri.substringBefore("?")}?v=$version"
}

/**
 * Whether an overlay asset's Uri points at the already-owned asset. The comparison
 * ignores the query, since the owned Uri may carry a `?v=` revision stamp.
 */
fun isOwnOverlayAsset(sourceUri: String?, ownedUri: String?): Boolean {
    if (sourceUri.isNullOrBlank() || ownedUri.isNullOrBlank()) return false
    // The query is stripped on both sides, so "a.png?v=2" matches "a.png".
    return sourceUri.substringBefore("?") == ownedUri.substringBefore("?")
}

/**
 * The asset Uri to register as the source of a library construct. A null requested source
 * or a requested source that is already the owned asset both resolve to null.
 */
fun effectiveLibrarySource(requestedSourceUri: String?, ownedUri: String?): String? =
    requestedSourceUri.takeUnless { isOwnOverlayAsset(it, ownedUri) }
