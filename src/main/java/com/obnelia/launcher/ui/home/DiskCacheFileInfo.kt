/*
 * Carries one file's name, its size in bytes and its last-modified time in milliseconds.
 */
package com.obnelia.launcher.ui.home

data class DiskCacheFileInfo(
    val fileName: String,
    val sizeBytes: Long,
    val lastModifiedMs: Long,
)
