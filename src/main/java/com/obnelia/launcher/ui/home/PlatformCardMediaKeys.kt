/*
 * Builds string keys whose prefixes keep background and foreground entries apart.
 */
package com.obnelia.launcher.ui.home

object PlatformCardMediaKeys {
    fun background(uri: String): String = "platform-card-bg:$uri"
    fun foreground(uri: String): String = "platform-card-fg:$uri"
}
