/*
 * Checks the launcher's stored media references and repairs or removes those whose files can no
 * longer be reached: the global background, both custom wallpapers, background music, per-platform
 * artwork, overlays and music, and per-game covers, screenshots, fanart and videos.
 * validateAndCleanupAllMedia is the only entry point; after a fixed wait and a skip check it runs
 * each stage in order, and all stages add to one ValidationStats. Each stage calls
 * isUriAccessible, which probes through probeUri, probeWithReacquire and a provider query or
 * stream. Settings and platform images are first rediscovered on disk before any reference is
 * cleared.
 */
package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.os.DeadObjectException
import android.os.RemoteException
import android.provider.DocumentsContract
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.OverlayRepository
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.FileNotFoundException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Manages background validation and cleanup of missing media files.
 * 
 * This component runs independently from scraping operations to:
 * - Validate that URI references point to existing files
 * - Clean up broken references for files that no longer exist
 * - Delete database records for missing media
 * 
 * Performance considerations:
 * - Operations are deferred to avoid competing with scraping and app initialization resources
 * - Uses batch processing to minimize database load
 */
@Singleton
class MediaValidationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val gameMediaDao: GameMediaDao,
    private val appSettingsRepository: AppSettingsRepository,
    private val overlayRepository: OverlayRepository,
    private val platformImageManager: PlatformImageManager,
    private val setupRepository: SetupRepository,
    private val scanActivityTracker: ScanActivityTracker
) {
    /**
     * Holds the timing constants and the pure decision helpers; the helpers are internal and take
     * plain values, so the skip, defer and classification rules can be checked without a Context
     * or repositories.
     */
    companion object {
        private const val TAG = "MediaValidationManager"
        
        // Deferred initialization to avoid blocking critical file scanning
        // Media validation can wait until after the app is loaded
        private const val STARTUP_DELAY_MS = 30_000L
        
        // Batch processing: number of items to validate before yielding
        private const val VALIDATION_BATCH_SIZE = 20

        // Delay between batches to avoid overwhelming device resources
        private const val VALIDATION_DELAY_MS = 100L

        // Shorter delay between platforms for configuration media (logos, icons, etc.)
        private const val PLATFORM_VALIDATION_DELAY_MS = 50L

        /**
         * Total number of probe calls probeWithReacquire makes when the provider connection dies,
         * so one DeadObjectException gets exactly one retry.
         */
        private const val MAX_PROBE_ATTEMPTS = 2
        /**
         * Base step of the linear back-off in isUriAccessible; the wait before retry n (counting
         * from 1) is this value times n.
         */
        private const val EXTERNAL_URI_ACCESS_RETRY_DELAY_MS = 800L
        /**
         * Probe count for likely external-storage URIs when retries are allowed; with the 800 ms
         * step the waits are 800, 1600 and 2400 ms, so at most 4800 ms of waiting per URI.
         */
        private const val EXTERNAL_URI_ACCESS_MAX_ATTEMPTS = 4

        /**
         * Only the document id column is requested, because the query only needs to learn whether
         * at least one row comes back.
         */
        private val EXISTENCE_PROJECTION = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        /**
         * Substring markers matched against the lowercased URI; a URI containing any one of them
         * counts as likely external storage.
         */
        private val EXTERNAL_URI_MARKERS = listOf(
            "com.android.externalstorage.documents",
            "/storage/",
            "msd:",
            "%3a"
        )

        /**
         * Returns true for URIs that likely refer to external storage, judged by known markers
         * in the lowercased URI string.
         */
        internal fun isLikelyExternalStorageUri(uriString: String): Boolean {
            // Lowercasing first makes the match case-insensitive, so the markers themselves must
            // stay lowercase or they will never match.
            val normalized = uriString.lowercase()
            return EXTERNAL_URI_MARKERS.any(normalized::contains)
        }

        /**
         * Content URIs and likely external-storage URIs are not cleaned up when an existence
         * check fails; their cleanup is deferred instead.
         */
        internal fun shouldDeferTransientCleanup(uriString: String): Boolean {
            return uriString.startsWith("content://", ignoreCase = true) ||
                isLikelyExternalStorageUri(uriString)
        }

        /**
         * Secondary background should only auto-discover a direct sibling wallpaper once the user
         * has explicitly initialized it, or when it does not mirror the main background.
         */
        internal fun shouldAutoDiscoverMissingCustomWallpaper(
            slot: WallpaperSlot,
            secondaryBackgroundUsesPrimary: Boolean,
            secondaryBackgroundInitialized: Boolean
        ): Boolean {
            // Only the Secondary slot can be refused; for example Secondary with usesPrimary true
            // and initialized false gives false, while Secondary with usesPrimary false gives true
            // regardless of initialization.
            return slot != WallpaperSlot.Secondary ||
                !secondaryBackgroundUsesPrimary ||
                secondaryBackgroundInitialized
        }

        /**
         * Only FileNotFoundException counts as a missing file; every other failure, including an
         * unknown type, is TRANSIENT, and callers treat TRANSIENT as no reason to delete anything.
         */
        internal fun classifyProbeException(error: Throwable): UriProbeResult {
            return when (error) {
                is FileNotFoundException -> UriProbeResult.MISSING
                is DeadObjectException -> UriProbeResult.TRANSIENT
                is RemoteException -> UriProbeResult.TRANSIENT
                is SecurityException -> UriProbeResult.TRANSIENT
                is IllegalStateException -> UriProbeResult.TRANSIENT
                // Unknown failures: prefer preserving references over destructive cleanup.
                else -> UriProbeResult.TRANSIENT
            }
        }

        /**
         * Runs the probe up to MAX_PROBE_ATTEMPTS times, repeating it only after
         * DeadObjectException; the probe passed in by probeUri acquires a fresh provider client on
         * every call, so a repeat talks to a new connection.
         */
        internal fun probeWithReacquire(
            probe: () -> UriProbeResult
        ): UriProbeResult {
            // The return inside the lambda exits probeWithReacquire itself, because repeat is
            // inline, so the first result that is not a retryable DeadObjectException ends the
            // loop.
            repeat(MAX_PROBE_ATTEMPTS) { attempt ->
                try {
                    return probe()
                } catch (error: DeadObjectException) {
                    // On the last allowed attempt the DeadObjectException is no longer retried and
                    // is classified, which gives TRANSIENT.
                    if (attempt == MAX_PROBE_ATTEMPTS - 1) {
                        return classifyProbeException(error)
                    }
                } catch (error: Throwable) {
                    // Any other failure is classified right away without a retry;
                    // FileNotFoundException becomes MISSING and everything else TRANSIENT.
                    return classifyProbeException(error)
                }
            }
            // Reached only if the loop ends without returning; with MAX_PROBE_ATTEMPTS at 2 the
            // final attempt always returns, so this applies only if the constant is set to zero or
            // below.
            return UriProbeResult.TRANSIENT
        }

        /**
         * Validation is skipped when any one of the three flags is true; it runs only when
         * scraping, the pending initial scan and an active scan are all absent.
         */
        internal fun shouldSkipValidation(
            isScrapingActive: Boolean,
            initialScanPending: Boolean,
            scanActive: Boolean
        ): Boolean = isScrapingActive || initialScanPending || scanActive
    }
    
    /**
     * Flag to skip or abort validation during scraping operations.
     * This prevents database contention and resource competition.
     */
    @Volatile
    var isScrapingActive: Boolean = false
    
    /**
     * Validates all media references in the database and cleans up missing files.
     * This operation is deferred to avoid blocking initial app functionality.
     */
    suspend fun validateAndCleanupAllMedia(): Unit = withContext(Dispatchers.IO) {
        // Wait before starting to let the initial scan and UI settle.
        delay(STARTUP_DELAY_MS)
        // Skip entirely while scraping or an initial scan is running.
        if (shouldSkipValidation(
                isScrapingActive = isScrapingActive,
                initialScanPending = setupRepository.hasInitialScanPending(),
                scanActive = scanActivityTracker.isScanActive()
            )
        ) {
            Log.d(TAG, "Skipping media validation - scraping or onboarding initial scan in progress")
            // The check happens once, after the 30 s wait; if scraping starts later, only the game
            // media stage notices it, through isScrapingActive between platforms.
            return@withContext
        }

        Log.d(TAG, "Starting deferred media validation...")
        
        // One stats object is shared by all stages and mutated in sequence on this coroutine, so
        // its plain var counters see no concurrent writes.
        val stats = ValidationStats()
        
        // Validate global background
        validateGlobalBackground(stats)
        
        // Validate custom wallpapers
        validateCustomWallpaper(WallpaperSlot.Primary, stats)
        // Primary is validated before Secondary, so a Primary URI recovered from disk here is
        // already stored when Secondary reads the settings.
        validateCustomWallpaper(WallpaperSlot.Secondary, stats)
        
        // Validate background music
        validateBackgroundMusic(stats)
        
        // Validate platform configuration media
        validatePlatformMedia(stats)
        
        // Validate game media (incremental, platform by platform)
        validateGameMediaIncremental(stats)
        
        Log.d(TAG, "Media validation complete. Stats: $stats")
    }
    
    /**
     * Three outcomes for a stored but unreachable URI: replace it with a file found on disk, keep
     * it when the URI is a content or likely external one, or clear it; with no stored URI, only
     * discovery runs.
     */
    private suspend fun validateGlobalBackground(stats: ValidationStats) {
        val uri = appSettingsRepository.globalPlatformBackgroundUri.value
        if (uri != null) {
            // isUriAccessible is called with retries enabled, so an external-storage background
            // may take up to four probes before this branch decides.
            if (!isUriAccessible(uri)) {
                // Try to discover from filesystem first
                val discoveredUri = platformImageManager.findGlobalBackground()
                // Recovery is tried before the defer check, so a file found on disk replaces even
                // a content URI that may only be briefly unreachable.
                if (discoveredUri != null) {
                    Log.i(TAG, "Global background recovered from filesystem: $discoveredUri")
                    appSettingsRepository.setGlobalPlatformBackgroundUri(discoveredUri)
                    stats.globalBackgroundsRecovered++
                } else if (shouldDeferTransientCleanup(uri)) {
                    Log.w(TAG, "Global background not accessible yet; deferring cleanup (possibly transient): $uri")
                } else {
                    Log.w(TAG, "Global background file missing and not recoverable, clearing reference")
                    appSettingsRepository.setGlobalPlatformBackgroundUri(null)
                    stats.globalBackgroundsCleaned++
                }
            }
        } else {
            // No URI stored - check if file exists on disk and recover
            val discoveredUri = platformImageManager.findGlobalBackground()
            if (discoveredUri != null) {
                Log.i(TAG, "Global background discovered from filesystem: $discoveredUri")
                appSettingsRepository.setGlobalPlatformBackgroundUri(discoveredUri)
                stats.globalBackgroundsRecovered++
            }
        }
    }
    
    /**
     * Follows the same recover, defer or clear order as the global background, choosing the
     * settings getter and setter by slot.
     */
    private suspend fun validateCustomWallpaper(slot: WallpaperSlot, stats: ValidationStats) {
        val uri = when (slot) {
            WallpaperSlot.Primary -> appSettingsRepository.customWallpaperUri.value
            WallpaperSlot.Secondary -> appSettingsRepository.secondaryCustomWallpaperUri.value
        }
        
        if (uri != null) {
            // A stored URI is never compared with the discovered one; any file found on disk
            // replaces the unreachable reference.
            if (!isUriAccessible(uri)) {
                // Try to discover from filesystem first
                val discoveredUri = platformImageManager.findCustomWallpaper(slot)
                if (discoveredUri != null) {
                    val slotName = slot.name.lowercase()
                    Log.i(TAG, "$slotName custom wallpaper recovered from filesystem: $discoveredUri")
                    when (slot) {
                        WallpaperSlot.Primary -> appSettingsRepository.setCustomWallpaperUri(discoveredUri)
                        WallpaperSlot.Secondary -> appSettingsRepository.setSecondaryCustomWallpaperUri(discoveredUri)
                    }
                    stats.customWallpapersRecovered++
                } else if (shouldDeferTransientCleanup(uri)) {
                    val slotName = slot.name.lowercase()
                    Log.w(TAG, "$slotName custom wallpaper not accessible yet; deferring cleanup (possibly transient): $uri")
                } else {
                    val slotName = slot.name.lowercase()
                    Log.w(TAG, "$slotName custom wallpaper missing and not recoverable, clearing reference")
                    when (slot) {
                        WallpaperSlot.Primary -> appSettingsRepository.setCustomWallpaperUri(null)
                        WallpaperSlot.Secondary -> appSettingsRepository.setSecondaryCustomWallpaperUri(null)
                    }
                    stats.customWallpapersCleaned++
                }
            }
        } else {
            // When no URI is stored, the Secondary slot may be barred from discovery so that a
            // wallpaper found on disk does not override a background still mirroring the primary
            // one.
            val allowDiscovery = shouldAutoDiscoverMissingCustomWallpaper(
                slot = slot,
                secondaryBackgroundUsesPrimary = appSettingsRepository.secondaryBackgroundUsesPrimary.value,
                secondaryBackgroundInitialized = appSettingsRepository.isSecondaryBackgroundInitialized()
            )
            // Returning here leaves the slot empty and adds nothing to the stats.
            if (!allowDiscovery) {
                return
            }

            // No URI stored - check if file exists on disk and recover
            val discoveredUri = platformImageManager.findCustomWallpaper(slot)
            if (discoveredUri != null) {
                val slotName = slot.name.lowercase()
                Log.i(TAG, "$slotName custom wallpaper discovered from filesystem: $discoveredUri")
                when (slot) {
                    WallpaperSlot.Primary -> appSettingsRepository.setCustomWallpaperUri(discoveredUri)
                    WallpaperSlot.Secondary -> appSettingsRepository.setSecondaryCustomWallpaperUri(discoveredUri)
                }
                stats.customWallpapersRecovered++
            }
        }
    }
    
    /**
     * Background music has no discovery on disk; an unreachable URI is either deferred or cleared.
     */
    private suspend fun validateBackgroundMusic(stats: ValidationStats) {
        val uri = appSettingsRepository.backgroundMusicUri.value
        // The && stops probing when no URI is stored, so an unset music setting costs no provider
        // call.
        if (uri != null && !isUriAccessible(uri)) {
            if (shouldDeferTransientCleanup(uri)) {
                Log.w(TAG, "Background music not accessible yet; deferring cleanup (possibly transient): $uri")
            } else {
                Log.w(TAG, "Background music file missing, clearing reference")
                appSettingsRepository.setBackgroundMusicUri(null)
                // Music is switched off together with clearing its URI, so the setting is not left
                // enabled with nothing to play.
                appSettingsRepository.setBackgroundMusicEnabled(false)
                stats.backgroundMusicCleaned++
            }
        }
    }
    
    /**
     * Runs over the platform list read once at the start; background, logo and icon use the
     * recover, defer or clear order with discovery by internalName, while overlay, overlay mask
     * and music are only deferred or cleared.
     */
    private suspend fun validatePlatformMedia(stats: ValidationStats) {
        val platforms = platformRepository.getAllPlatformsList()
        
        // There is no isScrapingActive check inside this loop, so this stage always runs through
        // every platform once validation has begun.
        platforms.forEach { platform ->
            // Validate background image
            platform.backgroundImageUri?.let { uri ->
                if (!isUriAccessible(uri)) {
                    // Try to discover from filesystem first
                    val discoveredUri = platformImageManager.findBackgroundForPlatform(platform.internalName)
                    if (discoveredUri != null) {
                        Log.i(TAG, "Platform ${platform.displayName}: background recovered from filesystem")
                        platformRepository.updatePlatformBackground(platform.id, discoveredUri)
                        stats.platformBackgroundsRecovered++
                    } else if (shouldDeferTransientCleanup(uri)) {
                        Log.w(TAG, "Platform ${platform.displayName}: background not accessible yet; deferring cleanup (possibly transient): $uri")
                    } else {
                        Log.w(TAG, "Platform ${platform.displayName}: background missing and not recoverable, clearing")
                        platformRepository.updatePlatformBackground(platform.id, null)
                        stats.platformBackgroundsCleaned++
                    }
                }
            } ?: run {
                // No URI stored - check if file exists on disk and recover
                val discoveredUri = platformImageManager.findBackgroundForPlatform(platform.internalName)
                if (discoveredUri != null) {
                    Log.i(TAG, "Platform ${platform.displayName}: background discovered from filesystem")
                    platformRepository.updatePlatformBackground(platform.id, discoveredUri)
                    stats.platformBackgroundsRecovered++
                }
            }
            
            // Validate logo
            platform.logoUri?.let { uri ->
                if (!isUriAccessible(uri)) {
                    // Try to discover from filesystem first
                    val discoveredUri = platformImageManager.findLogoForPlatform(platform.internalName)
                    if (discoveredUri != null) {
                        Log.i(TAG, "Platform ${platform.displayName}: logo recovered from filesystem")
                        platformRepository.updatePlatformLogo(platform.id, discoveredUri)
                        stats.platformLogosRecovered++
                    } else if (shouldDeferTransientCleanup(uri)) {
                        Log.w(TAG, "Platform ${platform.displayName}: logo not accessible yet; deferring cleanup (possibly transient): $uri")
                    } else {
                        Log.w(TAG, "Platform ${platform.displayName}: logo missing and not recoverable, clearing")
                        platformRepository.updatePlatformLogo(platform.id, null)
                        stats.platformLogosCleaned++
                    }
                }
            } ?: run {
                // No URI stored - check if file exists on disk and recover
                val discoveredUri = platformImageManager.findLogoForPlatform(platform.internalName)
                if (discoveredUri != null) {
                    Log.i(TAG, "Platform ${platform.displayName}: logo discovered from filesystem")
                    platformRepository.updatePlatformLogo(platform.id, discoveredUri)
                    stats.platformLogosRecovered++
                }
            }
            
            // Validate icon
            platform.iconUri?.let { uri ->
                if (!isUriAccessible(uri)) {
                    // Try to discover from filesystem first
                    val discoveredUri = platformImageManager.findIconForPlatform(platform.internalName)
                    if (discoveredUri != null) {
                        Log.i(TAG, "Platform ${platform.displayName}: icon recovered from filesystem")
                        platformRepository.updatePlatformIcon(platform.id, discoveredUri)
                        stats.platformIconsRecovered++
                    } else if (shouldDeferTransientCleanup(uri)) {
                        Log.w(TAG, "Platform ${platform.displayName}: icon not accessible yet; deferring cleanup (possibly transient): $uri")
                    } else {
                        Log.w(TAG, "Platform ${platform.displayName}: icon missing and not recoverable, clearing")
                        platformRepository.updatePlatformIcon(platform.id, null)
                        stats.platformIconsCleaned++
                    }
                }
            } ?: run {
                // No URI stored - check if file exists on disk and recover
                val discoveredUri = platformImageManager.findIconForPlatform(platform.internalName)
                if (discoveredUri != null) {
                    Log.i(TAG, "Platform ${platform.displayName}: icon discovered from filesystem")
                    platformRepository.updatePlatformIcon(platform.id, discoveredUri)
                    stats.platformIconsRecovered++
                }
            }
            
            // Validate overlay
            platform.overlayUri?.let { uri ->
                if (!isUriAccessible(uri)) {
                    // Overlays have no discovery step, so an inaccessible overlay is kept only
                    // when its URI is a content or likely external one.
                    if (shouldDeferTransientCleanup(uri)) {
                        Log.w(TAG, "Platform ${platform.displayName}: overlay not accessible yet; deferring cleanup (possibly transient): $uri")
                    } else {
                        // The positional arguments must stay in the order updatePlatformOverlay
                        // declares them; changing that order changes which value is cleared or
                        // switched.
                        Log.w(TAG, "Platform ${platform.displayName}: overlay missing, clearing")
                        // Clear overlay and mask, and switch the overlay off
                        overlayRepository.updatePlatformOverlay(
                            platform.id,
                            null,
                            true,
                            null,
                            true,
                            false
                        )
                        stats.overlaysCleaned++
                    }
                }
            }
            
            // Validate overlay mask
            platform.overlayMaskUri?.let { uri ->
                if (!isUriAccessible(uri)) {
                    if (shouldDeferTransientCleanup(uri)) {
                        Log.w(TAG, "Platform ${platform.displayName}: overlay mask not accessible yet; deferring cleanup (possibly transient): $uri")
                    } else {
                        Log.w(TAG, "Platform ${platform.displayName}: overlay mask missing, clearing")
                        // Only the mask is cleared here; the named arguments leave the other
                        // overlay parameters at their defaults.
                        overlayRepository.updatePlatformOverlay(
                            platformId = platform.id,
                            overlayMaskUri = null,
                            overlayMaskUriChanged = true
                        )
                        // Overlay and mask clearing add to the same counter, so one platform can
                        // count twice if both are cleared.
                        stats.overlaysCleaned++
                    }
                }
            }
            
            // Validate background music
            platform.backgroundMusicUri?.let { uri ->
                if (!isUriAccessible(uri)) {
                    if (shouldDeferTransientCleanup(uri)) {
                        Log.w(TAG, "Platform ${platform.displayName}: background music not accessible yet; deferring cleanup (possibly transient): $uri")
                    } else {
                        Log.w(TAG, "Platform ${platform.displayName}: background music missing, clearing")
                        platformRepository.updatePlatformBackgroundMusic(platform.id, null)
                        stats.platformBackgroundMusicCleaned++
                    }
                }
            }

            // Shorter delay between platforms (configuration media, less resource intensive)
            delay(PLATFORM_VALIDATION_DELAY_MS)
        }
    }
    
    /**
     * Validate game media incrementally, platform by platform.
     * This avoids loading all media into memory at once and provides better
     * granularity for abort checks when scraping starts.
     *
     * Abort checks occur between platforms. Within a platform, an abort
     * request will be detected after the current platform completes.
     */
    private suspend fun validateGameMediaIncremental(stats: ValidationStats) {
        // The platform list is read again here rather than reused, so it reflects any platform
        // rows updated by the stages above.
        val platforms = platformRepository.getAllPlatformsList()

        // The abort check sits at the top of each platform, so a platform already started finishes
        // all four media types before scraping is noticed.
        platforms.forEach { platform ->
            // Check for abort before starting each platform
            if (isScrapingActive) {
                Log.d(TAG, "Aborting media validation - scraping started")
                return
            }

            // Process this platform's media
            val covers = gameMediaDao.getMediaByTypeForPlatform(platform.id, MediaType.COVER)
            // Each type is loaded as a full list for one platform only, which keeps memory bounded
            // by the largest platform rather than the whole library.
            validateMediaBatch(covers, stats, MediaType.COVER)

            val screenshots = gameMediaDao.getMediaByTypeForPlatform(platform.id, MediaType.SCREENSHOT)
            validateMediaBatch(screenshots, stats, MediaType.SCREENSHOT)

            val fanart = gameMediaDao.getMediaByTypeForPlatform(platform.id, MediaType.FANART)
            validateMediaBatch(fanart, stats, MediaType.FANART)

            val videos = gameMediaDao.getMediaByTypeForPlatform(platform.id, MediaType.VIDEO)
            validateMediaBatch(videos, stats, MediaType.VIDEO)
        }
    }
    
    /**
     * Validate a batch of media items and delete records for missing files.
     * Processes media in smaller batches to periodically yield resources.
     */
    private suspend fun validateMediaBatch(
        mediaList: List<GameMedia>,
        stats: ValidationStats,
        mediaType: MediaType
    ) {
        // Process in batches to avoid long-running operations
        mediaList.chunked(VALIDATION_BATCH_SIZE).forEach { batch ->
            batch.forEach { media ->
                // Single probe per item; no retries for external URIs here
                if (!isUriAccessible(media.uri, retryExternalUris = false)) {
                    // Non-content, non-external URIs that are unreachable are deleted even when
                    // the probe result was TRANSIENT, because isUriAccessible returns false for
                    // both TRANSIENT and MISSING.
                    if (shouldDeferTransientCleanup(media.uri)) {
                        stats.externalMediaCleanupDeferred++
                    } else {
                        // Deletion is by row id, one row at a time, so a failure partway leaves
                        // earlier deletions in place.
                        when (mediaType) {
                            MediaType.COVER -> {
                                // Only clean up scraped covers
                                if (media.source == MediaSource.SCRAPED) {
                                    // Covers from sources other than SCRAPED are kept even when
                                    // their file is gone, and they are not counted.
                                    gameMediaDao.deleteById(media.id)
                                    stats.coverArtsCleaned++
                                }
                            }
                            // Screenshots, fanart and videos are deleted regardless of their
                            // source.
                            MediaType.SCREENSHOT -> {
                                gameMediaDao.deleteById(media.id)
                                stats.screenshotsCleaned++
                            }
                            MediaType.FANART -> {
                                gameMediaDao.deleteById(media.id)
                                stats.fanartCleaned++
                            }
                            MediaType.VIDEO -> {
                                gameMediaDao.deleteById(media.id)
                                stats.videosCleaned++
                            }
                            else -> {}
                        }
                    }
                }
            }
            // Yield to allow other operations
            delay(VALIDATION_DELAY_MS)
        }
    }
    
    /**
     * Check if a URI is accessible.
     *
     * Likely external-storage URIs are probed again with a growing delay while the result is
     * transient. The caller decides whether an inaccessible reference is cleaned up.
     */
    private suspend fun isUriAccessible(uriString: String, retryExternalUris: Boolean = true): Boolean {
        // Only likely external URIs with retries enabled get four probes; content URIs without a
        // marker, and every game media item, get exactly one.
        val attempts = if (retryExternalUris && isLikelyExternalStorageUri(uriString)) {
            EXTERNAL_URI_ACCESS_MAX_ATTEMPTS
        } else {
            1
        }
        // Like in probeWithReacquire, the returns inside repeat leave isUriAccessible directly on
        // the first ACCESSIBLE or MISSING result.
        repeat(attempts) { attempt ->
            when (probeUri(uriString)) {
                UriProbeResult.ACCESSIBLE -> return true
                UriProbeResult.MISSING -> return false
                UriProbeResult.TRANSIENT -> {
                    // No wait follows the last attempt; for 4 attempts the waits come after
                    // attempts 0, 1 and 2, at 800, 1600 and 2400 ms.
                    if (attempt < attempts - 1) {
                        delay(EXTERNAL_URI_ACCESS_RETRY_DELAY_MS * (attempt + 1))
                    }
                }
            }
        }
        // Reached only when every attempt was TRANSIENT; the result matches a missing file, and
        // the caller's defer check decides what to keep.
        return false
    }

    /**
     * Probe one URI through the content resolver; an unparsable URI counts as missing.
     */
    private fun probeUri(uriString: String): UriProbeResult {
        // A null or failed parse counts as MISSING, so such a reference may be cleaned up if it is
        // not also a content or external URI.
        val uri = runCatching { Uri.parse(uriString) }.getOrNull() ?: return UriProbeResult.MISSING

        // The probe lambda is re-run on DeadObjectException, and each run acquires a new client,
        // since acquisition happens inside queryExistenceViaUnstableClient.
        return probeWithReacquire {
            queryExistenceViaUnstableClient(uri)
        }
    }

    /**
     * Queries the provider through an unstable provider client. Falls back to opening a stream
     * when no client can be acquired.
     */
    private fun queryExistenceViaUnstableClient(uri: Uri): UriProbeResult {
        // An unstable client lets a crash of the provider process surface as DeadObjectException
        // in this call, which probeWithReacquire then retries or treats as TRANSIENT.
        val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
            ?: return probeViaStream(uri)

        // use releases the client on every path, including the early MISSING return for a null
        // cursor and any exception thrown by query.
        return client.use { provider ->
            val cursor = provider.query(uri, EXISTENCE_PROJECTION, null, null, null)
                ?: return@use UriProbeResult.MISSING

            // An empty cursor is MISSING and a cursor with at least one row is ACCESSIBLE; no
            // column values are read.
            cursor.use { resultCursor ->
                if (resultCursor.moveToFirst()) UriProbeResult.ACCESSIBLE else UriProbeResult.MISSING
            }
        }
    }

    /**
     * Used only when no provider client can be acquired; unlike the query path, it catches its own
     * exceptions and classifies them.
     */
    private fun probeViaStream(uri: Uri): UriProbeResult {
        return try {
            // Opening and closing the stream is enough to count as ACCESSIBLE; no bytes are read.
            context.contentResolver.openInputStream(uri)?.use {
                UriProbeResult.ACCESSIBLE
            } ?: run {
                // No stream returned: fall back to the document's own existence check.
                val exists = DocumentFile.fromSingleUri(context, uri)?.exists() == true
                // Both a null DocumentFile and exists() being false give MISSING.
                if (exists) UriProbeResult.ACCESSIBLE else UriProbeResult.MISSING
            }
        } catch (error: Exception) {
            Log.d(TAG, "URI probe failed: $uri - ${error.message}")
            // A FileNotFoundException from openInputStream becomes MISSING here, and any other
            // exception becomes TRANSIENT.
            classifyProbeException(error)
        }
    }
    
    /**
     * Statistics for validation operations.
     */
    private data class ValidationStats(
        var globalBackgroundsCleaned: Int = 0,
        var globalBackgroundsRecovered: Int = 0,
        var customWallpapersCleaned: Int = 0,
        var customWallpapersRecovered: Int = 0,
        var platformBackgroundsCleaned: Int = 0,
        var platformBackgroundsRecovered: Int = 0,
        var platformLogosCleaned: Int = 0,
        var platformLogosRecovered: Int = 0,
        var platformIconsCleaned: Int = 0,
        var platformIconsRecovered: Int = 0,
        var coverArtsCleaned: Int = 0,
        var screenshotsCleaned: Int = 0,
        var fanartCleaned: Int = 0,
        var videosCleaned: Int = 0,
        var overlaysCleaned: Int = 0,
        var backgroundMusicCleaned: Int = 0,
        var platformBackgroundMusicCleaned: Int = 0,
        var externalMediaCleanupDeferred: Int = 0
    ) {
        /**
         * The text groups each cleaned counter with its recovered counter and appears only in the
         * final completion log of validateAndCleanupAllMedia.
         */
        override fun toString(): String {
            // Every counter is printed, including externalMediaCleanupDeferred, which counts game
            // media items that were skipped rather than deleted.
            return "globalBg(cleaned=$globalBackgroundsCleaned, recovered=$globalBackgroundsRecovered), " +
                "customWallpaper(cleaned=$customWallpapersCleaned, recovered=$customWallpapersRecovered), " +
                "platformBg(cleaned=$platformBackgroundsCleaned, recovered=$platformBackgroundsRecovered), " +
                "logos(cleaned=$platformLogosCleaned, recovered=$platformLogosRecovered), " +
                "icons(cleaned=$platformIconsCleaned, recovered=$platformIconsRecovered), " +
                "covers=$coverArtsCleaned, screenshots=$screenshotsCleaned, " +
                "fanart=$fanartCleaned, videos=$videosCleaned, overlays=$overlaysCleaned, " +
                "bgm=$backgroundMusicCleaned, platformBgm=$platformBackgroundMusicCleaned, " +
                "deferredExternal=$externalMediaCleanupDeferred"
        }
    }
}
