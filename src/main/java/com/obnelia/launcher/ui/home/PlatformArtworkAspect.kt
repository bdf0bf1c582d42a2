/*
 * Holds one artwork's aspect ratio, identified by role and uri.
 */
package com.obnelia.launcher.ui.home

internal data class PlatformArtworkAspect(
    val role: String,
    val uri: String,
    val aspect: Float,
) {
    /**
     * Role "cover" and uri "a.png" give the key "cover:a.png".
     */
    val key: String get() = "$role:$uri"
}
