package com.obnelia.launcher.data.repository

/**
 * Custom platform definition.
 */
data class CustomPlatform(
    val uniqueId: String,
    val name: String,
    val shortname: String,
    val isNative: Boolean = false,
    val compatiblePackages: List<String> = emptyList(),
    val supportedExtensions: List<String> = emptyList(),
    val defaultColorHex: String = "#6200EE"
)
