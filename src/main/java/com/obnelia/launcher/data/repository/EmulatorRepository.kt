package com.obnelia.launcher.data.repository

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Repository to access emulator package information.
 */
@Singleton
class EmulatorRepository @Inject constructor(
    private val platformJsonRepository: PlatformJsonRepository
) {

    // Frontend packages (ES-DE and this launcher) that are excluded from games
    private val knownFrontends = setOf(
        "org.es_de.frontend",
        "com.obnelia.launcher",
        "com.obnelia.launcher.debug"
    )

    /**
     * Check if a package is a known emulator.
     * Delegates to PlatformJsonRepository.
     */
    fun isEmulator(packageName: String): Boolean {
        return platformJsonRepository.isKnownEmulator(packageName)
    }

    /**
     * Check if a package is a known frontend (like ES-DE).
     */
    fun isFrontend(packageName: String): Boolean {
        // Matching is exact, so the debug package id is listed separately rather than covered by a
        // prefix.
        return knownFrontends.contains(packageName)
    }

    /**
     * Check if this package should be excluded from the games list.
     * Returns true for emulators and frontends.
     */
    fun shouldExcludeFromGames(packageName: String): Boolean {
        // The frontend set is only checked when the package is not a known emulator.
        return isEmulator(packageName) || isFrontend(packageName)
    }

    /**
     * Get all known emulator packages.
     */
    fun getAllEmulatorPackages(): Set<String> {
        return platformJsonRepository.getAllEmulatorPackages()
    }

    /**
     * Get all known frontend packages.
     */
    fun getAllFrontendPackages(): Set<String> {
        // Returns the internal read-only set itself, not a copy.
        return knownFrontends
    }
}
