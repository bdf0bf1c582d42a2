/*
 * Renders Android app icons, or pinned-shortcut icons, into PNG files in the app's private files
 * directory and records each file as a cover media row for a platform. It also deletes icon files
 * and app-icon rows that the latest sync did not produce. syncFallbackIconCovers holds a
 * per-platform mutex while it reads the existing covers and processes targets four at a time. For
 * each target it loads a drawable, renders a square bitmap, writes it atomically and upserts a
 * row, and a cleanup step finishes the run. deleteAllIconsForPlatform takes the same mutex and
 * runs that cleanup with nothing kept.
 */
package com.obnelia.launcher.data.repositories

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.graphics.drawable.toBitmap
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Scoped as a singleton so every caller shares one platformMutexes map, which is what serializes
 * syncs and deletes for the same platform.
 */
@Singleton
class AndroidAppIconCoverRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val gameMediaDao: GameMediaDao
) {

    /**
     * One mutex per platform id, created on first use and never removed; syncs for different
     * platforms can run at the same time.
     */
    private val platformMutexes = ConcurrentHashMap<String, Mutex>()

    suspend fun syncFallbackIconCovers(
        platformId: String,
        targets: List<AndroidAppIconCoverTarget>
    ) = withContext(Dispatchers.IO) {
        // An empty target list deletes every icon for the platform. The early return happens
        // before this method locks, because deleteAllIconsForPlatform takes the same non-reentrant
        // mutex and calling it under the lock would suspend forever.
        if (targets.isEmpty()) {
            deleteAllIconsForPlatform(platformId)
            return@withContext
        }

        val mutex = platformMutexes.getOrPut(platformId) { Mutex() }
        mutex.withLock {
            // Covers are read once, before any target runs, and grouped by romId, so each target
            // is matched on its selectionKey; rows written during this run are not visible to
            // other targets.
            val existingCoversByRomId = gameMediaDao.getMediaByTypeForPlatform(platformId, MediaType.COVER)
                .groupBy { it.romId }
            // Caps concurrent icon loading, rendering and PNG encoding at IconSyncConcurrency,
            // which limits how many full-size bitmaps are held in memory at once.
            val semaphore = Semaphore(IconSyncConcurrency)
            // Only files written in this run survive the cleanup below, so a target whose icon
            // fails or cannot be loaded has its file and its cover row removed.
            val expectedIconFileNames = ConcurrentHashMap.newKeySet<String>()
            coroutineScope {
                targets.map { target ->
                    async {
                        semaphore.withPermit {
                            // Checked after a permit is acquired, so a cancelled sync does not
                            // start new targets that were still waiting for a permit.
                            ensureActive()
                            // A failure here is logged and swallowed so that it does not cancel
                            // the sibling targets in coroutineScope.
                            runCatching {
                                val existingCovers = existingCoversByRomId[target.selectionKey] ?: emptyList()
                                val iconFile = upsertFallbackIconCover(
                                    platformId = platformId,
                                    target = target,
                                    existingCovers = existingCovers
                                )
                                if (iconFile != null) {
                                    expectedIconFileNames.add(iconFile.name)
                                }
                            }.onFailure { error ->
                                Log.w(TAG, "Failed syncing icon cover for ${target.selectionKey}", error)
                            }
                        }
                    }
                }.awaitAll()
            }

            // Runs only after awaitAll, still under the lock, so the expected name set is complete
            // and no file from this run is deleted.
            cleanupOrphanIconFiles(platformId, expectedIconFileNames)
        }
    }

    suspend fun deleteAllIconsForPlatform(platformId: String) = withContext(Dispatchers.IO) {
        val mutex = platformMutexes.getOrPut(platformId) { Mutex() }
        mutex.withLock {
            cleanupOrphanIconFiles(platformId, expectedFileNames = emptySet())
        }
    }

    /**
     * Returns null, with nothing written, when no drawable can be loaded. Otherwise it writes the
     * file first and the row second. The row id from mediaId is the same on every run for a given
     * platform and key.
     */
    private suspend fun upsertFallbackIconCover(
        platformId: String,
        target: AndroidAppIconCoverTarget,
        existingCovers: List<GameMedia>
    ): File? {
        val drawable = loadIconDrawable(target) ?: return null
        val renderedBitmap = drawable.toRenderedBitmap()
        val iconFile = iconFile(platformId, target.selectionKey)
        try {
            iconFile.writeBitmapAtomically(renderedBitmap)
        } finally {
            // androidx toBitmap can return the BitmapDrawable's own bitmap when size and config
            // already match; recycling that bitmap would break the drawable, so only a newly
            // created bitmap is recycled.
            if (!renderedBitmap.isRecycled && (drawable as? BitmapDrawable)?.bitmap !== renderedBitmap) {
                renderedBitmap.recycle()
            }
        }

        // Keeps the original createdAt of an earlier app-icon row so that re-syncing does not
        // reset it.
        val existingAppIconMedia = existingCovers.firstOrNull { it.source == MediaSource.APP_ICON }
        gameMediaDao.insert(
            GameMedia(
                id = mediaId(platformId, target.selectionKey),
                romId = target.selectionKey,
                platformId = platformId,
                mediaType = MediaType.COVER,
                uri = Uri.fromFile(iconFile).toString(),
                source = MediaSource.APP_ICON,
                isActive = decideAppIconActiveState(existingCovers),
                sortOrder = AppIconSortOrder,
                width = renderedBitmap.width,
                height = renderedBitmap.height,
                providerName = target.displayName,
                createdAt = existingAppIconMedia?.createdAt ?: System.currentTimeMillis()
            )
        )

        return iconFile
    }

    /**
     * A non-null shortcutId selects the pinned-shortcut path; in that case the app icon is never
     * used as a fallback.
     */
    private fun loadIconDrawable(target: AndroidAppIconCoverTarget): Drawable? {
        return if (target.shortcutId != null) {
            loadShortcutIconDrawable(target.packageName, target.shortcutId)
        } else {
            loadAppIconDrawable(target.packageName)
        }
    }

    /**
     * Tries the icon of the package's first launcher activity, then the application icon; if both
     * fail, the result is null.
     */
    private fun loadAppIconDrawable(packageName: String): Drawable? {
        val packageManager = context.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            setPackage(packageName)
        }

        val launcherIcon = runCatching {
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(launcherIntent, 0)
                .firstOrNull()
                ?.loadIcon(packageManager)
        }.getOrNull()
        if (launcherIcon != null) {
            return launcherIcon
        }

        return runCatching { packageManager.getApplicationIcon(packageName) }
            .onFailure { error -> Log.w(TAG, "Failed loading app icon for $packageName", error) }
            .getOrNull()
    }

    /**
     * Computed once. API 30 and later also match shortcuts pinned by other launchers, not just by
     * this one.
     */
    @Suppress("DiscouragedPrivateApi")
    private val shortcutQueryFlags: Int by lazy {
        var flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or
                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED_BY_ANY_LAUNCHER
        } else {
            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
        }

        // FLAG_GET_PERSISTED_DATA haetaan reflektiolla, ja se lisätään vain API 31:stä alkaen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // PERSISTED_DATA_FLAG is 0 when reflection fails, so OR-ing it leaves the flags
            // unchanged.
            flags = flags or PERSISTED_DATA_FLAG
        }

        flags
    }

    /**
     * Shortcut queries need host permission, which only the current default launcher holds;
     * without it the method returns null and performs no query.
     */
    private fun loadShortcutIconDrawable(packageName: String, shortcutId: String): Drawable? {
        val launcherApps = context.getSystemService(LauncherApps::class.java) ?: return null
        val hasShortcutHostPermission = runCatching { launcherApps.hasShortcutHostPermission() }
            .getOrDefault(false)
        if (!hasShortcutHostPermission) {
            return null
        }

        val shortcutInfo = runCatching {
            val shortcutQuery = LauncherApps.ShortcutQuery().apply {
                setPackage(packageName)
                setShortcutIds(listOf(shortcutId))
                setQueryFlags(shortcutQueryFlags)
            }
            // Only shortcuts of the current user profile are searched; the first match is used.
            launcherApps.getShortcuts(shortcutQuery, android.os.Process.myUserHandle())
                ?.firstOrNull()
        }.onFailure { error ->
            Log.w(TAG, "Failed querying shortcut icon for $packageName:$shortcutId", error)
        }.getOrNull() ?: return null

        return runCatching {
            launcherApps.getShortcutIconDrawable(shortcutInfo, ShortcutIconDensityDpi)
        }.onFailure { error ->
            Log.w(TAG, "Failed loading shortcut icon for $packageName:$shortcutId", error)
        }.getOrNull()
    }

    /**
     * Output is square: max(512, intrinsic size) capped at 1024. An intrinsic 192 px gives 512,
     * 2048 gives 1024, and a drawable with no intrinsic size (-1) gives 512. A non-square drawable
     * is drawn into the full square.
     */
    private fun Drawable.toRenderedBitmap(): Bitmap {
        val intrinsicSize = maxOf(intrinsicWidth, intrinsicHeight).takeIf { it > 0 }
        val outputSize = maxOf(IconSizePx, intrinsicSize ?: IconSizePx)
            .coerceAtMost(MaxIconSizePx)

        @Suppress("DEPRECATION")
        val drawable = runCatching { mutate() }.getOrDefault(this)
        return drawable.toBitmap(
            width = outputSize,
            height = outputSize,
            config = Bitmap.Config.ARGB_8888
        )
    }

    /**
     * The PNG goes to a .tmp sibling first, so readers never see a partly written icon when the
     * rename works. If the rename fails, the bytes are copied over the target instead. The finally
     * block removes any leftover temp file.
     */
    private fun File.writeBitmapAtomically(bitmap: Bitmap) {
        parentFile?.mkdirs()
        val temporaryFile = File(parentFile, "${name}.tmp")
        try {
            FileOutputStream(temporaryFile).use { output ->
                bitmap.compress(IconCompressFormat, IconCompressQuality, output)
            }
            if (!temporaryFile.renameTo(this)) {
                FileInputStream(temporaryFile).use { input ->
                    FileOutputStream(this).use { output -> input.copyTo(output) }
                }
            }
        } finally {
            if (temporaryFile.exists()) {
                temporaryFile.delete()
            }
        }
    }

    /**
     * Rows are matched to files by the last path segment of their file URI. Only APP_ICON rows are
     * considered, so covers from other sources are never deleted.
     */
    private suspend fun cleanupOrphanIconFiles(platformId: String, expectedFileNames: Set<String>) {
        // The app-icon rows of the files removed below go too, so no cover points at a missing file.
        gameMediaDao.getMediaByTypeForPlatform(platformId, MediaType.COVER)
            .filter { it.source == MediaSource.APP_ICON && Uri.parse(it.uri).lastPathSegment !in expectedFileNames }
            .forEach { gameMediaDao.deleteById(it.id) }
        val iconDir = File(context.filesDir, IconCoverDirectory)
        if (!iconDir.isDirectory) return

        // The prefix contains the platform's hash suffix, so files from another platform, even one
        // whose name normalizes the same way, do not match and are left alone.
        val filePrefix = "${safeFileName(platformId)}_"
        iconDir.listFiles()
            ?.filter { file ->
                file.name.startsWith(filePrefix) && file.name !in expectedFileNames
            }
            ?.forEach { orphanIcon ->
                runCatching { orphanIcon.delete() }
            }
    }

    /**
     * Names are built as safeFileName(platformId) + "_" + safeFileName(selectionKey) + ".png", so
     * the same inputs always reuse the same file.
     */
    private fun iconFile(platformId: String, selectionKey: String): File {
        val platformPart = safeFileName(platformId)
        val romPart = safeFileName(selectionKey)
        return File(File(context.filesDir, IconCoverDirectory), "${platformPart}_$romPart.png")
    }

    companion object {
        private const val TAG = "AndroidAppIconCoverRepo"
        private const val IconCoverDirectory = "android_app_icon_covers"
        private const val IconSizePx = 512
        private const val MaxIconSizePx = 1024
        private const val ShortcutIconDensityDpi = 640
        private const val IconCompressQuality = 100
        private const val AppIconSortOrder = 10_000
        private const val IconSyncConcurrency = 4
        private const val MaxFileNamePrefixLength = 80
        private const val FileNameHashLength = 12
        private val IconCompressFormat = Bitmap.CompressFormat.PNG
        private val SafeFileNameRegex = "[^a-z0-9._-]+".toRegex()

        /**
         * Reads the public static field reflectively; any Throwable, such as a missing field,
         * yields 0.
         */
        private val PERSISTED_DATA_FLAG: Int by lazy {
            try {
                val field = LauncherApps.ShortcutQuery::class.java
                    .getField("FLAG_GET_PERSISTED_DATA")
                field.getInt(null)
            } catch (error: Throwable) {
                0
            }
        }

        /**
         * Any active cover from another source makes the app icon inactive. If there is none, the
         * earlier app-icon row keeps its state. With no earlier row, the icon is active only when
         * no cover is active. Example: one inactive scraped cover and no app-icon row gives true.
         */
        internal fun decideAppIconActiveState(existingCovers: List<GameMedia>): Boolean {
            if (existingCovers.any { media -> media.isActive && media.source != MediaSource.APP_ICON }) {
                return false
            }

            return existingCovers.firstOrNull { media -> media.source == MediaSource.APP_ICON }
                ?.isActive
                ?: existingCovers.none { media -> media.isActive }
        }

        /**
         * Example: "My Game!!" lowercases to "my game!!", each run of disallowed characters
         * becomes "_" giving "my_game_", and trimming gives "my_game". The first 12 hex digits of
         * the hash are then appended. The hash is taken from the raw value, so "ABC" and "abc" get
         * different names.
         */
        internal fun safeFileName(value: String): String {
            val normalized = value.lowercase()
                .replace(SafeFileNameRegex, "_")
                .trim('_')
                .take(MaxFileNamePrefixLength)
                .ifBlank { "icon" }
            val hash = value.hash().take(FileNameHashLength)
            return "${normalized}_$hash"
        }

        /**
         * Uses the full 64-character hash of "platformId:selectionKey", which makes the id stable
         * for a given pair.
         */
        internal fun mediaId(platformId: String, selectionKey: String): String {
            val value = "$platformId:$selectionKey"
            return "app_icon_${value.hash()}"
        }

        /**
         * SHA-256 of the UTF-8 bytes, written as lowercase hex with two digits per byte, 64
         * characters in all.
         */
        private fun String.hash(): String {
            val bytes = toByteArray()
            val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
