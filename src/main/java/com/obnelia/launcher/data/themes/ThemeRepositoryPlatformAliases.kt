/*
 * Callable that returns a platform id's alias candidates from the repository companion.
 */
package com.obnelia.launcher.data.themes

private class ThemeRepositoryPlatformAliases(private val companion: ThemeRepository.Companion) {
    operator fun invoke(platformId: String): List<String> = companion.platformAliasCandidates(platformId)
}
