/*
 * Plain value holder for a disk-cached ring entry's metadata: format version, key, original and
 * alpha sizes, dilate radius, counts.
 */
package com.obnelia.launcher.ui.home

data class RingDiskCacheHeader(
    val formatVersion: Int,
    val keyString: String,
    val originalWidth: Int,
    val originalHeight: Int,
    val dilateRadius: Int,
    val componentCount: Int,
    val holeCount: Int,
    val alphaWidth: Int,
    val alphaHeight: Int,
)
