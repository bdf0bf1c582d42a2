/*
 * Holds one background audio file's name, URI string and optional size in bytes.
 */
package com.obnelia.launcher.audio

data class BackgroundAudioFile(
    val name: String,
    val uri: String,
    val sizeBytes: Long?
)
