/*
 * Runs the home screen's create, edit and delete work for platforms, their user players, primary
 * emulators, extension filters and artwork files. Each public entry point except the two
 * ROM-folder helpers launches on the supplied scope with ioDispatcher and catches and logs its own
 * exceptions. Most then switch to mainDispatcher to call refreshPlatformRoms or the caller's
 * onComplete. Repository rows are written first and the platform JSON registration is updated
 * after them. platformRowMutex is the only shared mutable state: updateCustomPlatformFields and
 * updatePlatform both take it around their read-copy-write of a platform row.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import android.util.Log

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.models.PlatformLaunchSettings
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.repositories.AndroidAppIconCoverRepository
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.managers.PlatformImageManager
import com.obnelia.launcher.utils.RomFolderDetector

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Platform CRUD and image workflows.
 */
class PlatformCrudController(
    private val scope: CoroutineScope,
    internal val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val appSettingsRepository: AppSettingsRepository,
    internal val platformImageManager: PlatformImageManager,
    private val syncAndroidGamesUseCase: SyncAndroidGamesUseCase,
    private val androidAppIconCoverRepository: AndroidAppIconCoverRepository,
    private val appEventBus: AppEventBus,
    internal val refreshPlatformRoms: (String, (() -> Unit)?) -> Unit,
    private val invalidatePlatformAndAllGames: (String) -> Unit,
    private val currentPlatformId: () -> String?,
    private val loadRomsForPlatform: (String) -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    internal val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {

    /**
     * Serializes the read-copy-update in updateCustomPlatformFields and updatePlatform, so two
     * overlapping edits to the same platform cannot each read the old row and overwrite the other's
     * extension fields.
     */
    internal val platformRowMutex = Mutex()

    /**
     * Syncs Android app games into the native Android platform.
     */
    fun syncAndroidGames() {
        // Fire-and-forget: nothing is returned to the caller and failures only reach the log.
        scope.launch(ioDispatcher) {
            try {
                // The first platform flagged isNativeAndroid is the target; when there is none,
                // the block does nothing.
                val androidPlatform = platformRepository.getAllPlatformsList()
                    .firstOrNull { it.isNativeAndroid }
                
                if (androidPlatform != null) {
                    syncAndroidGamesUseCase(androidPlatform.id)
                    // Invalidation runs after the sync, and both reloads below run after it.
                    invalidatePlatformAndAllGames(androidPlatform.id)
                    
                    // currentPlatformId is read again for each check, so the reloads match
                    // whatever is selected at that moment.
                    if (currentPlatformId() == androidPlatform.id) {
                        loadRomsForPlatform(androidPlatform.id)
                    }
                    
                    // The combined "all_collection" view also lists Android games, so it is
                    // reloaded too when it is the current selection.
                    if (currentPlatformId() == "all_collection") {
                        loadRomsForPlatform("all_collection")
                    }
                }
            } catch (e: Exception) {
                Log.e("PlatformCrudController", "Failed to sync Android games", e)
            }
        }
    }

    /**
     * Adds a new platform (IO).
     */
    fun addPlatform(
        internalName: String,
        displayName: String,
        colorHex: String,
        emulatorPackage: String,
        coreName: String?,
        romFolders: List<RomFolderDetector.RomFolderInfo>,
        aspectRatio: Float,
        onComplete: () -> Unit = {},
    ) {
        // Standard platform creation; its coreName is passed straight through, unlike
        // addCustomPlatform.
        scope.launch(ioDispatcher) {
            try {
                // RomFolderInfo holds a Uri, but the repository takes the tree URI as a string
                // together with the subfolder document id.
                val folders = romFolders.map {
                    PlatformRepository.RomFolderData(
                        parentTreeUri = it.parentTreeUri.toString(),
                        subfolderDocId = it.subfolderDocId,
                    )
                }
                // The returned id is the key used for the ROM refresh below.
                val platformId = platformRepository.addPlatformWithFolderLocations(
                    internalName = internalName,
                    displayName = displayName,
                    colorHex = colorHex,
                    primaryEmulatorPackage = emulatorPackage,
                    coreName = coreName,
                    romFolderLocations = folders,
                    aspectRatio = aspectRatio,
                )

                // onComplete is handed to refreshPlatformRoms, so the caller's callback is left to
                // that refresh rather than called here.
                withContext(mainDispatcher) {
                    refreshPlatformRoms(platformId, onComplete)
                }
            } catch (e: Exception) {
                Log.e("PlatformCrudController", "Error adding platform", e)
                // On failure onComplete still runs on the main dispatcher, so a waiting caller is
                // released; the error itself is only logged.
                withContext(mainDispatcher) {
                    onComplete()
                }
            }
        }
    }

    /**
     * Adds a new custom platform built from the user's picked folders and emulator.
     */
    fun addCustomPlatform(
        displayName: String,
        colorHex: String,
        emulatorPackage: String,
        amStartArguments: String,
        customExtensions: String,
        romFolders: List<RomFolderDetector.RomFolderInfo>,
        aspectRatio: Float,
        onComplete: () -> Unit = {},
    ) {
        // Creates a custom platform plus one user player that launches it, then scans the chosen
        // folders if there are any.
        scope.launch(ioDispatcher) {
            try {
                // Runs on IO because the name check reads every platform from the repository.
                val internalName = generateCustomInternalName(displayName)

                val folders = romFolders.map {
                    PlatformRepository.RomFolderData(
                        parentTreeUri = it.parentTreeUri.toString(),
                        subfolderDocId = it.subfolderDocId,
                    )
                }
                // Custom platforms have no core name, and a blank extension list is stored as
                // null.
                val platformId = platformRepository.addPlatformWithFolderLocations(
                    internalName = internalName,
                    displayName = displayName,
                    colorHex = colorHex,
                    primaryEmulatorPackage = emulatorPackage,
                    coreName = null,
                    romFolderLocations = folders,
                    aspectRatio = aspectRatio,
                    isNativeAndroid = false,
                    isCustom = true,
                    customExtensions = customExtensions.ifBlank { null },
                )

                // The player is named after the platform, and its filename regex comes from the
                // raw customExtensions text, not the nulled value stored on the platform.
                val player = userPlayerRepository.addUserPlayer(
                    platformId = platformId,
                    name = displayName,
                    emulatorPackage = emulatorPackage,
                    amStartArguments = amStartArguments,
                    acceptedFilenameRegex = UserPlayerRepository.buildExtensionRegex(customExtensions),
                )
                // The JSON registration comes after the database insert, so it carries the
                // repository's player as converted by toPlayer.
                platformJsonRepository.registerUserPlayers(listOf(userPlayerRepository.toPlayer(player)))

                withContext(mainDispatcher) {
                    // With no folders there is nothing to scan, so onComplete is called directly.
                    if (romFolders.isNotEmpty()) {
                        refreshPlatformRoms(platformId, onComplete)
                    } else {
                        onComplete()
                    }
                }
            } catch (e: Exception) {
                // If the player step throws, the platform row already written stays in place and
                // onComplete still runs.
                Log.e("PlatformCrudController", "Error adding custom platform", e)
                withContext(mainDispatcher) {
                    onComplete()
                }
            }
        }
    }

    /** Builds an internal name from the display name that no existing platform uses yet. */
    private suspend fun generateCustomInternalName(displayName: String): String {
        // Lowercases the name, turns each run of characters outside a-z and 0-9 into one
        // underscore, strips underscores at the ends and keeps 40 characters. For example, "Super
        // Retro!! 2" becomes "super_retro_2".
        val slug = displayName.lowercase()
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
            .take(40)
        // A name with no ASCII letters or digits gives an empty slug, so the base is just
        // "custom_".
        val base = "custom_$slug"
        // Compares against internal names from the full platform list, so the result is unique
        // only among rows present at this read.
        val existing = platformRepository.getAllPlatformsList().map { it.internalName }.toSet()
        if (base !in existing) return base
        // Suffixes start at 2. If "custom_snes" and "custom_snes_2" both exist, the loop stops at
        // "custom_snes_3".
        var n = 2
        while ("${base}_$n" in existing) n++
        return "${base}_$n"
    }

    /**
     * Updates the extension fields of a platform and, for custom platforms, its player's AM arguments.
     */
    fun updateCustomPlatformFields(
        platformId: String,
        customExtensions: String,
        excludedExtensions: String,
        amStartArguments: String,
    ) {
        // The row read, the compare and the write all happen under platformRowMutex; the ROM
        // refresh runs after the lock is released.
        scope.launch(ioDispatcher) {
            // Declared outside the lock so the decision made inside it can drive the refresh after
            // the lock is let go.
            var needsUiRefresh = false
            try {
                platformRowMutex.withLock {
                    // An unknown id leaves the lock early with needsUiRefresh still false, so
                    // nothing is written or refreshed.
                    val platform = platformRepository.getPlatformById(platformId) ?: return@withLock
                    // Blank input is stored as null, so clearing a field removes the filter rather
                    // than saving an empty string.
                    val extValue = customExtensions.ifBlank { null }
                    val excValue = excludedExtensions.ifBlank { null }

                    // Normalized pairs are compared so that differences only in order, case or
                    // spacing do not trigger a rescan.
                    val oldEffective =
                        normalizeCustomExtensionsKey(platform.customExtensions) to
                            normalizeCustomExtensionsKey(platform.excludedExtensions)
                    val newEffective =
                        normalizeCustomExtensionsKey(extValue) to
                            normalizeCustomExtensionsKey(excValue)
                    // The row is written whenever the raw strings differ. "ZIP, 7z" replacing
                    // "7z,zip" is saved, but because both normalize to "7z,zip" no refresh
                    // follows.
                    if (platform.customExtensions != extValue || platform.excludedExtensions != excValue) {
                        platformRepository.updatePlatform(
                            platform.copy(customExtensions = extValue, excludedExtensions = excValue),
                        )
                    }
                    needsUiRefresh = oldEffective != newEffective

                    // Only custom platforms have their first player rewritten; for other platforms
                    // amStartArguments is ignored.
                    if (platform.isCustom) {
                        val player = userPlayerRepository.getPlayersForPlatform(platformId).firstOrNull()
                        if (player != null) {
                            // The player follows the platform's current primary emulator package
                            // and keeps its own package when there is no primary.
                            val primary = platformRepository.getPrimaryEmulator(platformId)
                            val emulatorPackage = primary?.emulatorPackage ?: player.emulatorPackage
                            val updated = player.copy(
                                emulatorPackage = emulatorPackage,
                                amStartArguments = amStartArguments,
                                acceptedFilenameRegex = UserPlayerRepository.buildExtensionRegex(customExtensions),
                            )
                            userPlayerRepository.updateUserPlayer(updated)
                            // Re-registering replaces the JSON entry with the edited player.
                            platformJsonRepository.registerUserPlayers(listOf(userPlayerRepository.toPlayer(updated)))
                        }
                    }
                }
                if (needsUiRefresh) {
                    withContext(mainDispatcher) {
                        // The refresh gets an empty callback because this method reports
                        // completion to no caller.
                        refreshPlatformRoms(platformId) {}
                    }
                }
            } catch (e: Exception) {
                Log.e("PlatformCrudController", "Error updating custom platform fields", e)
            }
        }
    }

    /**
     * Produces a canonical, comparable form of a comma list. " Zip, 7Z ,,iso" splits into "zip",
     * "7z", "" and "iso", drops the empty entry, sorts and joins to "7z,iso,zip". Input with no
     * entries, such as ", ,", returns null, the same as null input.
     */
    private fun normalizeCustomExtensionsKey(value: String?): String? {
        if (value == null) return null
        return value.split(",")
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .sorted()
            .takeIf { it.isNotEmpty() }
            ?.joinToString(",")
    }

    /**
     * Adds a new user player to an existing platform (IO — `addUserPlayer` + `registerUserPlayers`).
     */
    fun addUserPlayerToPlatform(
        platformId: String,
        name: String,
        emulatorPackage: String,
        amStartArguments: String,
        onComplete: () -> Unit = {},
    ) {
        // Extra players get an empty acceptedFilenameRegex, unlike the player created with a
        // custom platform.
        scope.launch(ioDispatcher) {
            try {
                val player = userPlayerRepository.addUserPlayer(
                    platformId = platformId,
                    name = name,
                    emulatorPackage = emulatorPackage,
                    amStartArguments = amStartArguments,
                    acceptedFilenameRegex = "",
                )
                platformJsonRepository.registerUserPlayers(listOf(userPlayerRepository.toPlayer(player)))

                // A platform without a primary emulator promotes the first player the user defines.
                val primary = platformRepository.getPrimaryEmulator(platformId)
                // The promoted primary takes the new player's package, the RetroArch core name
                // pulled out of its AM arguments, and its unique id, linking the primary to this
                // player.
                if (primary == null) {
                    platformRepository.updatePrimaryEmulator(
                        platformId = platformId,
                        emulatorPackage = emulatorPackage,
                        coreName = UserPlayerRepository.extractRetroArchCoreName(amStartArguments),
                        playerUniqueId = player.uniqueId,
                    )
                }
            } catch (e: Exception) {
                Log.e("PlatformCrudController", "Error adding user player", e)
            }
            // This sits outside the try, so onComplete runs on the main dispatcher whether or not
            // the add succeeded.
            withContext(mainDispatcher) {
                onComplete()
            }
        }
    }

    /**
     * Updates an existing user player.
     */
    fun updateUserPlayer(
        platformId: String,
        playerUniqueId: String,
        name: String,
        emulatorPackage: String,
        amStartArguments: String,
        onComplete: () -> Unit = {},
    ) {
        // Edits only name, package and AM arguments; the player's other fields come from the
        // stored copy.
        scope.launch(ioDispatcher) {
            try {
                // Fetch the existing player so its other fields, such as extensionRegex, are preserved.
                val existing = userPlayerRepository.getPlayerByUniqueId(playerUniqueId)
                // An unknown unique id changes nothing, but onComplete is still called below.
                if (existing != null) {
                    val updated = existing.copy(
                        name = name,
                        emulatorPackage = emulatorPackage,
                        amStartArguments = amStartArguments,
                    )
                    userPlayerRepository.updateUserPlayer(updated)
                    platformJsonRepository.registerUserPlayers(listOf(userPlayerRepository.toPlayer(updated)))

                    // If this player is the platform's primary emulator, keep the
                    // primary fields in sync with the edit.
                    val primary = platformRepository.getPrimaryEmulator(platformId)
                    val newCore = UserPlayerRepository.extractRetroArchCoreName(amStartArguments)
                    // The primary is rewritten only when it belongs to this player and its package
                    // or extracted core name actually changed. A player that is not primary never
                    // touches the primary row.
                    if (primary != null && primary.playerUniqueId == playerUniqueId &&
                        (primary.emulatorPackage != emulatorPackage || primary.coreName != newCore)
                    ) {
                        platformRepository.updatePrimaryEmulator(
                            platformId = platformId,
                            emulatorPackage = emulatorPackage,
                            coreName = newCore,
                            playerUniqueId = playerUniqueId,
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e("PlatformCrudController", "Error updating user player", e)
            }
            withContext(mainDispatcher) {
                onComplete()
            }
        }
    }

    /**
     * Deletes a user player and its emulators. If the deleted player was the platform's
     * primary emulator, the next remaining player is promoted.
     */
    fun deleteUserPlayer(
        platformId: String,
        playerUniqueId: String,
        onComplete: () -> Unit = {},
    ) {
        // Runs the deletion inside run so early exits can skip to the shared onComplete call at
        // the end.
        scope.launch(ioDispatcher) {
            try {
                run {
                    val players = userPlayerRepository.getPlayersForPlatform(platformId)
                    val player = players.firstOrNull { it.uniqueId == playerUniqueId }
                    val platform = platformRepository.getPlatformById(platformId)

                    // A custom platform keeps its original player, the first one returned by
                    // getPlayersForPlatform.
                    if (platform != null && platform.isCustom) {
                        val originalPlayer = players.firstOrNull()
                        if (originalPlayer?.uniqueId == playerUniqueId) {
                            Log.w(
                                "PlatformCrudController",
                                "Refusing to delete the original player of a custom platform",
                            )
                            return@run
                        }
                    }

                    // An id not found on this platform ends the work with no changes.
                    if (player == null) return@run

                    // Teardown order: the player row, then its JSON entry, then game overrides
                    // that reference it, then its emulator rows.
                    userPlayerRepository.deleteUserPlayer(player)

                    // Drop this player from the platform JSON.
                    platformJsonRepository.unregisterUserPlayer(playerUniqueId)

                    // Clear game overrides that point at this player.
                    romRepository.clearGameEmulatorOverrides(playerUniqueId)
                    // This list is read before any removal, so it still contains the deleted
                    // player's emulators; the filters below exclude them by id.
                    val remainingEmulators = platformRepository.getEmulatorsForPlatformList(platformId)
                    val deletedEmulators = remainingEmulators.filter { it.playerUniqueId == playerUniqueId }
                    // Whether a primary is needed again is taken from the emulator rows of this
                    // player, not from a separate lookup.
                    val wasPrimary = deletedEmulators.any { it.isPrimary }
                    deletedEmulators.forEach { platformRepository.removeEmulator(it) }

                    if (wasPrimary) {
                        // Prefers an emulator tied to another real player and falls back to any
                        // emulator not owned by this player, including ones with a null or blank
                        // id. With A (this player, primary), B (no player id) and C (player q), C
                        // is promoted. If no other emulators exist, the platform is left without a
                        // primary.
                        val next = remainingEmulators
                            .firstOrNull { it.playerUniqueId != playerUniqueId && !it.playerUniqueId.isNullOrBlank() }
                            ?: remainingEmulators.firstOrNull { it.playerUniqueId != playerUniqueId }
                        if (next != null) {
                            platformRepository.updatePrimaryEmulator(
                                platformId = platformId,
                                emulatorPackage = next.emulatorPackage,
                                coreName = next.coreName,
                                playerUniqueId = next.playerUniqueId,
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("PlatformCrudController", "Error deleting user player", e)
            }
            withContext(mainDispatcher) {
                onComplete()
            }
        }
    }

    /**
     * Persists metadata (IO); when [refreshRoms] is true, refreshes the platform's ROMs before [onComplete].
     */
    fun updatePlatform(
        platformWithDetails: PlatformWithDetails,
        displayName: String,
        emulatorPackage: String,
        coreName: String?,
        playerUniqueId: String? = null,
        aspectRatio: Float,
        backgroundUri: String?,
        logoUri: String?,
        iconUri: String?,
        backgroundMusicUri: String?,
        includeSubfolders: Boolean,
        displayPreference: String?,
        refreshRoms: Boolean = false,
        onComplete: (() -> Unit)? = null,
        launchSettings: PlatformLaunchSettings = PlatformLaunchSettings(
            launchAnimationStyle = platformWithDetails.platform.launchAnimationStyle,
            introVideoUri = platformWithDetails.platform.introVideoUri,
            coverSpinEnabled = platformWithDetails.platform.coverSpinEnabled,
        ),
    ): Job {
        // Returns the Job so callers can wait until the save and callback have finished.
        return scope.launch(ioDispatcher) {
            // NonCancellable shields only the persist step, so the row write finishes even if the
            // scope is cancelled. The main-dispatcher callback below is not shielded, so it does
            // not run once the scope is cancelled.
            withContext(NonCancellable) {
                // Held across the read and the write of the row, so an extension-field edit in
                // flight is not overwritten by the copy read here.
                platformRowMutex.withLock {
                    persistPlatformUpdate(
                        platformWithDetails, displayName,
                        emulatorPackage, coreName, playerUniqueId, aspectRatio,
                        backgroundUri, logoUri, iconUri, backgroundMusicUri,
                        includeSubfolders, displayPreference, launchSettings,
                    )
                }
            }
            // With refreshRoms set, onComplete is deferred to the refresh's callback; otherwise it
            // runs right away.
            withContext(mainDispatcher) {
                if (refreshRoms) {
                    refreshPlatformRoms(platformWithDetails.platform.id) { onComplete?.invoke() }
                } else {
                    onComplete?.invoke()
                }
            }
        }
    }

    /**
     * Keeps the existing primary emulator when the edit form's package is blank, instead of
     * writing an empty one.
     */
    private suspend fun persistPrimaryEmulatorIfNamed(
        platformId: String,
        emulatorPackage: String,
        coreName: String?,
        playerUniqueId: String?,
    ) {
        if (emulatorPackage.isBlank()) return
        platformRepository.updatePrimaryEmulator(
            platformId = platformId,
            emulatorPackage = emulatorPackage,
            coreName = coreName,
            playerUniqueId = playerUniqueId,
        )
    }

    /** Saves the intro video only when it differs from the platform's current one. */
    private suspend fun resolveIntroVideoUri(
        currentPlatform: Platform,
        launchSettings: PlatformLaunchSettings,
    ): String? {
        // Same rule as the image fields: unchanged keeps the current value, null deletes the
        // stored file and clears it, and anything else is copied through saveIntroVideo. A null
        // from the save keeps the previous URI.
        val newUri = launchSettings.introVideoUri
        if (newUri == currentPlatform.introVideoUri) return currentPlatform.introVideoUri
        if (newUri == null) {
            currentPlatform.introVideoUri?.let { platformImageManager.deleteIntroVideo(it) }
            return null
        }
        return platformImageManager.saveIntroVideo(
            platformName = currentPlatform.internalName,
            sourceUri = Uri.parse(newUri),
            existingIntroVideoUri = currentPlatform.introVideoUri,
        ) ?: currentPlatform.introVideoUri
    }

    /**
     * updatePlatform calls this while holding platformRowMutex. Exceptions are caught and logged
     * here, so the caller's callback step still follows a failed save.
     */
    internal suspend fun persistPlatformUpdate(
        platformWithDetails: PlatformWithDetails,
        displayName: String,
        emulatorPackage: String,
        coreName: String?,
        playerUniqueId: String?,
        aspectRatio: Float,
        backgroundUri: String?,
        logoUri: String?,
        iconUri: String?,
        backgroundMusicUri: String?,
        includeSubfolders: Boolean,
        displayPreference: String?,
        launchSettings: PlatformLaunchSettings,
    ) {
        try {
            // Re-reads the row so that fields edited since the snapshot was taken, such as
            // extensions, survive the copy below. The snapshot is used only when the row is
            // missing.
            val currentPlatform = platformRepository.getPlatformById(platformWithDetails.platform.id) 
                ?: platformWithDetails.platform

            // Three cases: the same URI as stored keeps it; a different non-null URI is copied
            // into managed storage; null deletes the stored file and clears the field. If
            // saveBackground returns null, the old URI stays, so "a" replaced by "b" remains "a"
            // when the copy fails.
            val finalBackgroundUri = when {
                backgroundUri == currentPlatform.backgroundImageUri -> currentPlatform.backgroundImageUri
                backgroundUri != null -> {
                    platformImageManager.saveBackground(
                        platformName = currentPlatform.internalName,
                        sourceUri = Uri.parse(backgroundUri),
                        existingBackgroundUri = currentPlatform.backgroundImageUri,
                    ) ?: currentPlatform.backgroundImageUri
                }
                else -> {
                    currentPlatform.backgroundImageUri?.let { platformImageManager.deleteBackground(it) }
                    null
                }
            }

            // The logo follows the same keep, copy or delete rule as the background.
            val finalLogoUri = when {
                logoUri == currentPlatform.logoUri -> currentPlatform.logoUri
                logoUri != null -> {
                    platformImageManager.saveLogo(
                        platformName = currentPlatform.internalName,
                        sourceUri = Uri.parse(logoUri),
                        existingLogoUri = currentPlatform.logoUri,
                    ) ?: currentPlatform.logoUri
                }
                else -> {
                    currentPlatform.logoUri?.let { platformImageManager.deleteLogo(it) }
                    null
                }
            }

            // The icon follows the same keep, copy or delete rule as the background.
            val finalIconUri = when {
                iconUri == currentPlatform.iconUri -> currentPlatform.iconUri
                iconUri != null -> {
                    platformImageManager.saveIcon(
                        platformName = currentPlatform.internalName,
                        sourceUri = Uri.parse(iconUri),
                        existingIconUri = currentPlatform.iconUri,
                    ) ?: currentPlatform.iconUri
                }
                else -> {
                    currentPlatform.iconUri?.let { platformImageManager.deleteIcon(it) }
                    null
                }
            }

            val finalIntroVideoUri = resolveIntroVideoUri(currentPlatform, launchSettings)

            // Starts from the fresh row, so any field not named here keeps its stored value. The
            // music URI is stored as given, without copying through the image manager.
            val updatedPlatform = currentPlatform.copy(
                displayName = displayName,
                aspectRatio = aspectRatio,
                backgroundImageUri = finalBackgroundUri,
                logoUri = finalLogoUri,
                iconUri = finalIconUri,
                backgroundMusicUri = backgroundMusicUri,
                launchAnimationStyle = launchSettings.launchAnimationStyle,
                introVideoUri = finalIntroVideoUri,
                coverSpinEnabled = launchSettings.coverSpinEnabled,
                includeSubfolders = includeSubfolders,
                displayPreference = displayPreference,
            )

            platformRepository.updatePlatform(updatedPlatform)

            // A non-blank music URI switches background music on globally; clearing it never
            // switches the setting off.
            if (!backgroundMusicUri.isNullOrBlank()) {
                appSettingsRepository.setBackgroundMusicEnabled(true)
            }

            // The primary emulator is written after the row update, and a blank package leaves the
            // primary unchanged.
            persistPrimaryEmulatorIfNamed(currentPlatform.id, emulatorPackage, coreName, playerUniqueId)

            // Emitted last, after the row and the primary emulator are both written.
            appEventBus.tryEmitData(
                DataEvent.PlatformGamesUpdated(currentPlatform.id),
            )
        } catch (e: Exception) {
            Log.e("PlatformCrudController", "Error updating platform", e)
        }
    }

    /**
     * Deletes a platform and its associated files (IO).
     */
    fun deletePlatform(platformWithDetails: PlatformWithDetails) {
        // The row is deleted first. If that throws, icon covers and the intro video are left in
        // place because the later steps are skipped.
        scope.launch(ioDispatcher) {
            try {
                platformRepository.deletePlatform(platformWithDetails.platform)
                androidAppIconCoverRepository.deleteAllIconsForPlatform(platformWithDetails.platform.id)
                // Clean up intro video if present
                platformWithDetails.platform.introVideoUri?.let {
                    // The video URI comes from the passed snapshot, not a fresh read of the row.
                    platformImageManager.deleteIntroVideo(it)
                }
            } catch (e: Exception) {
                Log.e("PlatformCrudController", "Error deleting platform", e)
            }
        }
    }

    /**
     * Removes a ROM folder from a platform.
     */
    suspend fun removeRomFolder(_platform: PlatformWithDetails, folder: RomFolder) {
        // Runs in the caller's coroutine and context; only the folder row is passed to the
        // repository.
        platformRepository.removeRomFolder(folder)
    }

    /**
     * Adds a new ROM folder to a platform.
     */
    suspend fun addRomFolder(folder: RomFolder) {
        // The folder's stored folderPath becomes the parent tree URI in the repository's folder
        // data.
        platformRepository.addRomFolder(
            platformId = folder.platformId,
            folderData = PlatformRepository.RomFolderData(
                parentTreeUri = folder.folderPath,
                subfolderDocId = folder.subfolderDocId,
            ),
        )
    }

}
