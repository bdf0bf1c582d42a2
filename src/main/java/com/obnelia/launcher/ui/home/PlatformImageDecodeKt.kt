@file:JvmName("PlatformImageDecodeKt")

package com.obnelia.launcher.ui.home

// Background keys carry the decode edge so each column size gets its own cache entry.
internal fun platformImageMemoryCacheKey(
    role: String,
    uri: String?,
    columns: Int? = null,
): String {
    val sizeSuffix =
        if (role == PlatformImageRole.BACKGROUND && columns != null) {
            "@${PlatformImageDecode.backgroundEdgeForColumns(columns)}"
        } else {
            ""
        }
    // A null uri becomes empty. For example ("bg", "x", 3) gives "platform-bg:x@480", and other
    // roles ignore columns.
    return "platform-$role:${uri.orEmpty()}$sizeSuffix"
}
