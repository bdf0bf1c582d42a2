package com.obnelia.launcher.ui.home.viewmodels

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.RomRootSource
import com.obnelia.launcher.utils.RomFolderDetector
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val appContext: Context,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val userCollectionRepository: UserCollectionRepository,
    private val appEventBus: AppEventBus
) : ViewModel() {

    private suspend fun buildRomRootGameCounts(folders: List<RomRootItem>): Map<String, Int> {
        // Roots with the same treeUri collapse to one map entry, and the last one wins.
        return folders.associate { root ->
            val rootKey = normalizedRootKey(root.treeUri)
            val platformFolders = platformRepository.getRomFoldersForRootKey(rootKey)
            // distinct() keeps a folder listed under several platforms from being counted twice.
            val platformIds = platformFolders.map { it.folderPath }.distinct()
            val gameCount = platformIds.sumOf { romRepository.countRomsByUriPrefix(it) }
            root.treeUri to gameCount
        }
    }

    private suspend fun buildRomRootItems(
        userRoots: Set<String>,
        ignoredAutoRoots: Set<String>
    ): List<RomRootItem> {
        val legacyRoots = platformRepository.getAllRomRootFolderPaths()
        val autoRoots = RomFolderDetector.detectAllRomFolders(appContext)
            .filterIsInstance<RomFolderDetector.DetectionResult.AlreadyGranted>()
            .map { it.uri.toString() }
            .filterNot { detectedRoot ->
                ignoredAutoRoots.any { ignoredRoot ->
                    normalizedRootKey(ignoredRoot) == normalizedRootKey(detectedRoot)
                }
            }

        // When the same root is reported by several sources, the higher rank wins
        val sourcePriority = mapOf(
            RomRootSource.LEGACY to 1,
            RomRootSource.AUTO_DETECTED to 2,
            RomRootSource.USER_ADDED to 3
        )
        val mergedRoots = mutableMapOf<String, RomRootItem>()

        // Later calls replace an entry with an equal rank, so the last duplicate of one source
        // keeps its own URI string, while a higher source wins whatever the call order.
        fun addRoot(treeUri: String, source: RomRootSource) {
            val key = normalizedRootKey(treeUri)
            val existing = mergedRoots[key]
            // A source missing from the map ranks 0 and so never replaces an existing entry.
            val sourceRank = sourcePriority[source] ?: 0
            val existingRank = existing?.source?.let { sourcePriority[it] } ?: 0
            if (existing == null || sourceRank >= existingRank) {
                mergedRoots[key] = treeUri.toRomRootItem(source)
            }
        }

        autoRoots.forEach { addRoot(it, RomRootSource.AUTO_DETECTED) }
        legacyRoots.forEach { addRoot(it, RomRootSource.LEGACY) }
        userRoots.forEach { addRoot(it, RomRootSource.USER_ADDED) }

        // Display order: user-added roots first, then auto-detected, then legacy
        val displayPriority = mapOf(
            RomRootSource.USER_ADDED to 0,
            RomRootSource.AUTO_DETECTED to 1,
            RomRootSource.LEGACY to 2
        )

        // Ties within one source sort by display path, ignoring case.
        return mergedRoots.values
            .sortedWith(
                compareBy<RomRootItem> { displayPriority[it.source] }
                    .thenBy { it.displayPath.lowercase() }
            )
    }

    private fun String.toRomRootItem(source: RomRootSource): RomRootItem {
        // An unparsable string falls back to itself as the display path and is treated as not
        // external.
        val rootUri = runCatching { Uri.parse(this) }.getOrNull()
        return RomRootItem(
            treeUri = this,
            displayPath = rootUri?.let(RomFolderDetector::getDisplayPath) ?: this,
            isExternalStorage = rootUri?.let(RomFolderDetector::isExternalStorageUri) ?: false,
            source = source
        )
    }

    private fun normalizedRootKey(uriString: String): String {
        return RomFolderDetector.normalizedFolderKey(uriString, null)
    }

    suspend fun getRomRootUsage(rootUri: String): RomRootUsage = withContext(Dispatchers.IO) {
        val normalizedRoot = normalizedRootKey(rootUri)
        val platforms = platformRepository.getRomFoldersForRootKey(normalizedRoot)
        // folderCount counts every entry, while platformCount counts distinct ids; for example,
        // three folders spread over two platforms give 3 and 2.
        RomRootUsage(
            folderCount = platforms.size,
            platformCount = platforms.map { it.platformId }.distinct().size,
            gameCount = platforms
                .map { it.folderPath }
                .distinct()
                .sumOf { romPrefix -> romRepository.countRomsByUriPrefix(romPrefix) }
        )
    }

    /**
     * Repository and storage work runs on the IO dispatcher, not on the caller's thread.
     */
    suspend fun addRomRoot(rootUri: Uri): RomRootAddResult = withContext(Dispatchers.IO) {
        addRomRootOnIo(rootUri, this@SettingsViewModel)
    }

    suspend fun removeRomRoot(root: RomRootItem): RomRootRemoveResult = withContext(Dispatchers.IO) {
        removeRomRootOnIo(root, this@SettingsViewModel)
    }

    private fun observeGameHiddenEvents() {
        viewModelScope.launch {
            // The collection runs until viewModelScope is cancelled; other event types are
            // ignored.
            appEventBus.dataEvents.collect { event ->
                if (event is DataEvent.GameHiddenChanged) {
                    updateHiddenGameMetrics()
                }
            }
        }
    }

    private fun observeUserCollections() {
        viewModelScope.launch {
            userCollectionRepository.getAllCollections().collect { collections ->
                _uiState.update { it.copy(userCollections = collections) }
            }
        }
    }

}
