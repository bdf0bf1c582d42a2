/*
 * Backs a screen where the user switches Android apps and launcher shortcuts on or off for one
 * platform, holding the edits locally until they are applied. init stores the platform id and
 * mode, resets the state and starts a load; the loaded entries are sorted once and then shown with
 * any pending toggles laid over them. Toggles are kept in pendingChanges only while they differ
 * from the loaded state. applyAndSync writes each pending change to the repository, runs the
 * follow-up sync or ROM scan for the mode, emits a data event and reloads. init must run first,
 * because loading and applying return early while platformId is null.
 */
package com.obnelia.launcher.ui.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repository.PlatformAndroidLaunchTargetRepository
import com.obnelia.launcher.domain.usecase.AndroidAppSelectionState
import com.obnelia.launcher.domain.usecase.GetAndroidAppSelectionStateUseCase
import com.obnelia.launcher.domain.usecase.PlatformAndroidLaunchTargetMode
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.utils.LauncherShortcutPlatformResolver
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AndroidAppSelectionViewModel @Inject constructor(
    private val getAndroidAppSelectionStateUseCase: GetAndroidAppSelectionStateUseCase,
    private val platformAndroidLaunchTargetRepository: PlatformAndroidLaunchTargetRepository,
    private val syncAndroidGamesUseCase: SyncAndroidGamesUseCase,
    private val scanRomsUseCase: ScanRomsUseCase,
    private val appEventBus: AppEventBus
) : ViewModel() {

    /**
     * Every change to the screen goes through update on this flow, so the flags and the list
     * always change together.
     */
    private val _uiState = MutableStateFlow(AndroidAppSelectionUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Stays null until init runs, and loadApps and applyAndSync do nothing while it is null.
     */
    private var platformId: String? = null
    private var mode: AndroidAppSelectionMode = AndroidAppSelectionMode.AndroidAppsAndShortcuts
    private var shortcutPlatformInternalName: String? = null
    /**
     * The loaded entries in their unsorted order. They are the baseline that toggleApp compares
     * against and where applyAndSync looks up isAutoDetected.
     */
    private var originalApps: List<AndroidAppSelectionState> = emptyList()
    /**
     * The sort order is fixed at load time, so toggling a row changes its state but does not move
     * it.
     */
    private var sortedApps: List<AndroidAppSelectionState> = emptyList()
    /**
     * Maps selectionKey to the wanted state and holds only entries that differ from the loaded
     * state, so an empty map means there are no unsaved changes.
     */
    private val pendingChanges = mutableMapOf<String, Boolean>()
    private var loadJob: Job? = null

    fun init(
        platformId: String,
        mode: AndroidAppSelectionMode = AndroidAppSelectionMode.AndroidAppsAndShortcuts,
        shortcutPlatformInternalName: String? = null
    ) {
        this.platformId = platformId
        this.mode = mode
        this.shortcutPlatformInternalName = shortcutPlatformInternalName
        // The state is cleared before loading so the list from an earlier platform is not shown
        // while the new one loads.
        resetState()
        loadApps()
    }

    private fun resetState() {
        pendingChanges.clear()
        originalApps = emptyList()
        sortedApps = emptyList()
        // Replaces the whole state with a fresh one, which drops the old list and flags rather
        // than copying them.
        _uiState.update { AndroidAppSelectionUiState(isLoading = true) }
    }

    private fun loadApps() {
        val id = platformId ?: return
        // A slower earlier load is cancelled so it cannot overwrite the result of a later init.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                originalApps = loadSelectionStates(id)
                // Enabled entries come first, then names compare case-insensitively, so an enabled
                // "zed" sorts above a disabled "Alpha".
                sortedApps = originalApps.sortedWith(
                    compareByDescending<AndroidAppSelectionState> { it.isEnabled }
                        .thenBy { it.appName.lowercase() }
                )
                updateUiWithPendingChanges()
            } catch (e: Exception) {
                // A load cancelled by a newer one must not clear isLoading while its replacement
                // is still running.
                if (e is CancellationException) throw e
                Log.e(TAG, "Failed to load apps", e)
                // On a load failure, applyError is not set. Only the loading flag is cleared.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    private suspend fun loadSelectionStates(platformId: String): List<AndroidAppSelectionState> {
        // The first two modes differ only in the target mode they pass; the third leaves out apps.
        // A null internal name is passed as an empty string.
        return when (mode) {
            AndroidAppSelectionMode.AndroidAppsAndShortcuts -> getAndroidAppSelectionStateUseCase(
                platformId = platformId,
                platformInternalName = shortcutPlatformInternalName.orEmpty(),
                mode = PlatformAndroidLaunchTargetMode.AndroidPlatform
            )

            AndroidAppSelectionMode.PlatformAndroidLaunchTargets -> getAndroidAppSelectionStateUseCase(
                platformId = platformId,
                platformInternalName = shortcutPlatformInternalName.orEmpty(),
                mode = PlatformAndroidLaunchTargetMode.Manual
            )

            // Only shortcuts from the source packages supported for this platform are offered;
            // apps are left out.
            AndroidAppSelectionMode.PlatformShortcutsOnly -> getAndroidAppSelectionStateUseCase(
                platformId = platformId,
                includeApps = false,
                allowedShortcutSourcePackages = LauncherShortcutPlatformResolver
                    .supportedSourcePackagesForPlatform(shortcutPlatformInternalName.orEmpty()),
                platformInternalName = shortcutPlatformInternalName.orEmpty(),
                mode = PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly
            )
        }
    }

    private fun updateUiWithPendingChanges() {
        // The pending states are laid over the sorted list without changing its order.
        val filteredApps = sortedApps.map { app ->
            val pendingState = pendingChanges[app.selectionKey]
            if (pendingState != null) {
                app.copy(isEnabled = pendingState)
            } else {
                app
            }
        }

        // Lists shortcuts that were enabled at load time and are now pending off. Turning such a
        // shortcut back on removes its entry, so it drops out of this list.
        val deactivatedShortcutNames = sortedApps.mapNotNull { app ->
            if (app.isShortcut) {
                val originalState = app.isEnabled
                val newState = pendingChanges[app.selectionKey] ?: originalState
                if (originalState && !newState) app.appName else null
            } else {
                null
            }
        }

        _uiState.update {
            it.copy(
                apps = filteredApps,
                isLoading = false,
                hasUnsavedChanges = pendingChanges.isNotEmpty(),
                pendingShortcutRemovals = deactivatedShortcutNames,
                applyError = false
            )
        }
    }

    fun toggleApp(selectionKey: String) {
        // Keys that are not in the loaded list are ignored.
        val app = originalApps.firstOrNull { it.selectionKey == selectionKey } ?: return
        val currentPendingState = pendingChanges[selectionKey] ?: app.isEnabled
        val newState = !currentPendingState

        // If an entry is enabled at load, the first toggle stores false. The second toggle
        // computes true, which equals the loaded value, so the entry is removed and
        // hasUnsavedChanges goes back to false.
        if (newState == app.isEnabled) {
            pendingChanges.remove(selectionKey)
        } else {
            pendingChanges[selectionKey] = newState
        }

        updateUiWithPendingChanges()
    }

    fun applyAndSync(onComplete: () -> Unit = {}) {
        val id = platformId ?: return
        // Blocks a second apply while one is still running.
        if (_uiState.value.isSyncing) return
        // With nothing pending, the callback runs at once without any repository calls or sync.
        if (pendingChanges.isEmpty()) {
            onComplete()
            return
        }

        _uiState.update { it.copy(isSyncing = true, applyError = false) }

        viewModelScope.launch {
            try {
                pendingChanges.forEach { (selectionKey, isEnabled) ->
                    val originalApp = originalApps.firstOrNull { it.selectionKey == selectionKey }
                    // The default is isAutoDetected, not the loaded isEnabled. If an auto-detected
                    // app is currently off and is enabled again, its stored selection is removed
                    // rather than written. A key that is not found counts as not auto-detected.
                    val isBackToDefault = isEnabled == (originalApp?.isAutoDetected ?: false)

                    if (isBackToDefault) {
                        platformAndroidLaunchTargetRepository.removeSelection(id, selectionKey)
                    } else {
                        platformAndroidLaunchTargetRepository.setSelectionEnabled(id, selectionKey, isEnabled)
                    }
                }

                when (mode) {
                    AndroidAppSelectionMode.AndroidAppsAndShortcuts -> syncAndroidGamesUseCase(id)
                    AndroidAppSelectionMode.PlatformAndroidLaunchTargets,
                    AndroidAppSelectionMode.PlatformShortcutsOnly -> {
                        // The failure is rethrown so the catch below sets applyError. The platform
                        // event and the reload are then skipped.
                        scanRomsUseCase(id).onFailure { error ->
                            throw error
                        }
                    }
                }
                // The event is emitted only after all writes and the sync or scan have succeeded.
                appEventBus.emitData(DataEvent.PlatformGamesUpdated(id))

                // Pending changes are cleared before the reload so they are not laid over the
                // fresh states.
                pendingChanges.clear()
                originalApps = loadSelectionStates(id)
                sortedApps = originalApps.sortedWith(
                    compareByDescending<AndroidAppSelectionState> { it.isEnabled }
                        .thenBy { it.appName.lowercase() }
                )
                updateUiWithPendingChanges()

                Log.d(TAG, "Successfully applied changes and synced platform $id")
                // The callback runs only on success.
                onComplete()
            } catch (e: Exception) {
                // Writes already made before the failure stay in the repository, and
                // pendingChanges is kept, so a retry writes every entry again.
                Log.e(TAG, "Failed to apply changes", e)
                _uiState.update { it.copy(applyError = true) }
            } finally {
                // The syncing flag is cleared on both success and failure, so the user can apply
                // again.
                _uiState.update { it.copy(isSyncing = false) }
            }
        }
    }

    fun discardChanges() {
        // No reload takes place; the rows simply go back to their loaded states.
        pendingChanges.clear()
        updateUiWithPendingChanges()
    }

    companion object {
        private const val TAG = "AndroidAppSelectionVM"
    }
}
