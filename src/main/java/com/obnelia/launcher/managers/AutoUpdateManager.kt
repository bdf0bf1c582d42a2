package com.obnelia.launcher.managers

import com.obnelia.launcher.BuildConfig
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.UpdateRepository
import com.obnelia.launcher.utils.SemanticVersion
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Background auto-update manager that checks for newer releases.
 *
 * Checks at most once per [DEFAULT_CHECK_INTERVAL_MS] (24 hours) and only when
 * the user has opted in via [AppSettingsRepository.autoUpdateCheckEnabled].
 *
 * The result is exposed as a [StateFlow] so the UI can react to available updates
 * without blocking.
 */
@Singleton
class AutoUpdateManager @Inject constructor(
    private val updateRepository: UpdateRepository,
    private val appSettingsRepository: AppSettingsRepository,
    private val scope: CoroutineScope,
) {

    /**
     * Null means no result yet, or one that was dismissed or cleared by a forced check.
     */
    private val _updateResult = MutableStateFlow<AutoUpdateResult?>(null)
    val updateResult: StateFlow<AutoUpdateResult?> = _updateResult.asStateFlow()

    private val _isChecking = MutableStateFlow(false)
    val isChecking: StateFlow<Boolean> = _isChecking.asStateFlow()

    /**
     * Checks for updates if the auto-update setting is enabled and the minimum
     * interval has elapsed since the last check.
     *
     * This is safe to call multiple times; it returns immediately if used within
     * the check interval window and leaves any existing [updateResult] untouched.
     */
    fun checkForUpdatesIfNeeded(forceClear: Boolean = false) {
        scope.launch {
            val enabled = appSettingsRepository.autoUpdateCheckEnabled.first()
            if (!enabled) return@launch

            val lastCheck = appSettingsRepository.lastAutoUpdateCheck.first()
            val now = System.currentTimeMillis()
            // If the clock moves back before lastCheck, the difference goes negative and checks
            // stay skipped until the interval passes again.
            if (now - lastCheck < DEFAULT_CHECK_INTERVAL_MS) return@launch

            performCheck(forceClear)
        }
    }

    /**
     * Forces a check regardless of the interval.
     */
    fun forceCheck() {
        scope.launch {
            performCheck(forceClear = true)
        }
    }

    /**
     * Clears any pending update result.
     */
    fun dismissUpdate() {
        _updateResult.value = null
    }

    private suspend fun performCheck(forceClear: Boolean) {
        // Calls that arrive while a check is running return at once; they are not queued.
        if (_isChecking.value) return
        // Clearing before the fetch keeps a stale result from showing while the new check runs.
        if (forceClear) {
            _updateResult.value = null
        }
        _isChecking.value = true

        try {
            val result = updateRepository.fetchLatestRelease()
            result.onSuccess { release ->
                val remoteVersion = release.tagName.trim()
                val localVersion = BuildConfig.VERSION_NAME
                val isNewer = isRemoteNewer(remoteVersion, localVersion)
                // The first asset whose name ends in ".apk", in any case, is used. Null names are
                // skipped, and the URL is null when no asset matches.
                val apkUrl = release.assets
                    .firstOrNull { asset -> asset.name?.endsWith(".apk", ignoreCase = true) == true }
                    ?.browserDownloadUrl

                // A result is published even when the remote version is not newer, so readers must
                // check isNewer.
                _updateResult.value = AutoUpdateResult(
                    latestVersion = remoteVersion,
                    downloadUrl = apkUrl,
                    releaseNotes = release.body,
                    isNewer = isNewer,
                )

                // Record the check so we don't check again for 24 hours.
                appSettingsRepository.setLastAutoUpdateCheck(System.currentTimeMillis())
            }
            // On failure, lastAutoUpdateCheck is left unchanged.
        } finally {
            // Runs on failure, exception or cancellation, so a failed fetch cannot block later
            // checks.
            _isChecking.value = false
        }
    }

    /**
     * The fallback runs when either string fails to parse. Lexicographically "0.10" sorts before
     * "0.9", so it can misorder multi-digit parts.
     */
    private fun isRemoteNewer(remote: String, local: String): Boolean {
        // Primary: semantic version comparison
        return try {
            val remoteVersion = SemanticVersion.parse(remote)
            val localVersion = SemanticVersion.parse(local)
            // The comparison is strict: an equal version is not newer.
            remoteVersion.compareTo(localVersion) > 0
        } catch (_: Exception) {
            // Fallback: lexicographic comparison for non-standard version strings
            remote.compareTo(local) > 0
        }
    }

    companion object {
        /** Minimum interval between automatic update checks: 24 hours. */
        const val DEFAULT_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
    }
}
