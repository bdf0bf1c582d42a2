package com.obnelia.launcher.data.themes

/**
 * Persisted form of a compiled theme. [manifestText] is the manifest text;
 * [resolvedUris] maps references to their resolved URIs.
 */
data class PersistedResolvedManifest(
    val themeId: String,
    val themeVersion: Int,
    val assetsRootStamp: String,
    val manifestText: String,
    val resolvedUris: Map<String, String>
)
