/*
 * Decides whether a package name belongs to a known source of Windows game shortcuts by merging
 * two single packages and two package groups into one flat set, then testing membership
 * case-insensitively.
 */
package com.obnelia.launcher.utils

import java.util.Locale

object WindowsShortcutPlayerResolver {

    // ---- package name constants ----

    private const val PACKAGE_GAME_NATIVE = "app.gamenative"
    private const val PACKAGE_GAMEHUB_ORIGINAL = "com.xiaoji.egggame"

    // ---- grouped package set: GameHub family ----

    private val gameHubPackages = setOf(
        "gamehub.lite",
        "com.antutu.abenchmark",
        "com.antutu.benchmark.full",
        "com.tencent.ig",
        "com.ludashi.aibench"
    )

    // ---- grouped package set: Winlator family ----

    private val winlatorPackages = setOf(
        "com.winlator",
        "com.winlator.cmod",
        "com.winlator.vanilla",
        "com.cmodded.winlator",
        "com.ludashi.benchmark"
    )

    // ---- flat set of all Windows-compatible source packages ----

    private val supportedPackages: Set<String> = buildSet {
        add(PACKAGE_GAME_NATIVE)
        add(PACKAGE_GAMEHUB_ORIGINAL)
        addAll(gameHubPackages)
        addAll(winlatorPackages)
    }

    fun supportedSourcePackages(): Set<String> = supportedPackages

    fun isSupportedShortcutSource(packageName: String): Boolean {
        // Lowercasing with Locale.ROOT keeps the result independent of the device locale, so
        // "COM.WINLATOR" matches the all-lowercase entry "com.winlator"; surrounding whitespace is
        // not trimmed.
        return packageName.lowercase(Locale.ROOT) in supportedSourcePackages()
    }
}
