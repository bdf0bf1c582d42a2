/*
 * Enumerates three size options for platform card media.
 */
package com.obnelia.launcher.ui.home

enum class PlatformCardMediaSize {
    Half,
    Full,
    MaxSize75
}
