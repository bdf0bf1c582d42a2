/*
 * Two choices: consume the preloaded ad, or load a fresh one.
 */
package com.obnelia.launcher.managers.ads

enum class PreloadConsumption {
    USE_PRELOAD,
    LOAD_FRESH
}
