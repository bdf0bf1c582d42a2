package com.obnelia.launcher.ui.home

import android.content.pm.PackageManager
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.utils.EmulatorDisplayUtils

/**
 * List the known emulator packages, each marked with whether it is installed
 * on the device, sorted by display name.
 *
 * Package list source (in order of precedence):
 * 1. [PlatformJsonRepository] when provided
 * 2. [EmulatorRepository] when only that is provided
 * 3. Empty set otherwise
 *
 * @param packageManager Used to resolve display names and install state.
 * @param platformJsonRepository When provided, takes precedence over [emulatorRepository].
 * @param emulatorRepository Fallback. Ignored when a [platformJsonRepository] is provided.
 */
fun detectInstalledEmulators(
    packageManager: PackageManager,
    platformJsonRepository: PlatformJsonRepository? = null,
    emulatorRepository: EmulatorRepository? = null
): List<EmulatorApp> {
    val knownEmulatorPackages = buildMap {
        // A non-null set from platformJsonRepository wins even when it is empty.
        // emulatorRepository is used only if the first yields null.
        val packages = platformJsonRepository?.getAllEmulatorPackages()
            ?: emulatorRepository?.getAllEmulatorPackages()
            ?: emptySet()
        for (pkg in packages) {
            // Falls back to a name formatted from the package when getAppLabel returns null.
            put(pkg, EmulatorDisplayUtils.getAppLabel(packageManager, pkg)
                ?: EmulatorDisplayUtils.formatPackageName(pkg))
        }
    }

    return knownEmulatorPackages.map { (packageName, label) ->
        val installed = try {
            // Only the exception matters here. getPackageInfo throws NameNotFoundException when
            // the package is not installed.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        EmulatorApp(label, packageName, installed)
    }.sortedBy { it.name.lowercase() }
}

/**
 * @param platformJsonRepository When provided, checks its emulator list; otherwise the result is false
 */
fun isKnownEmulator(
    packageName: String,
    platformJsonRepository: PlatformJsonRepository? = null
): Boolean {
    // Without a repository, every package counts as unknown.
    return when {
        platformJsonRepository != null -> platformJsonRepository.isKnownEmulator(packageName)
        else -> false
    }
}
