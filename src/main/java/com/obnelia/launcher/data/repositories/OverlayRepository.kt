/*
 * Copies overlay and mask images into storage under the assets base folder from scraping settings,
 * and records them either on a platform row or as a user library overlay entry. Platform overlays
 * live in media/<platform>/overlays and are saved through saveOverlayConfigInternal: it validates
 * the mask, copies each asset with a copy helper, then writes one updated Platform.
 * updatePlatformOverlay edits the same fields without copying anything. Library overlays live in
 * media/overlay_library/<entryId>. They flow from createLibraryOverlay or updateLibraryOverlay
 * through top-level helpers back into saveLibraryOverlayInternal, which copies assets and upserts
 * a UserOverlay. Writes go through findOrCreateFile and an output stream opened in truncate mode,
 * so saving a same-named file again overwrites it.
 */
package com.obnelia.launcher.data.repositories

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.UserOverlaySaveRequest
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.utils.buildOverlayMaskFileName
import com.obnelia.launcher.utils.effectiveLibrarySource
import com.obnelia.launcher.utils.stampOverlayContentVersion
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// A source URI containing `/themes/` (after decoding any `%2F`) points at a
// theme-managed asset rather than a user-picked file.
fun isThemeManagedOverlaySource(uri: String): Boolean {
    // Only the encoded slash is decoded, and case-insensitively, so a tree or document URI whose
    // path segments are joined by %2F or %2f still matches "/themes/"; other percent escapes are
    // left as they are.
    val decoded = uri.replace("%2F", "/", ignoreCase = true)
    return decoded.contains("/themes/", ignoreCase = true)
}

/**
 * Decides whether a mask may be saved by checking in order. No mask means no rejection, a preset
 * rejects any mask, and a blank overlay image rejects a mask. For example, a mask with a preset
 * returns MaskUnsupportedForPreset even when the overlay is also blank. Null means the save can go
 * on.
 */
fun maskSaveRejection(
    hasMaskSource: Boolean,
    hasLivePreset: Boolean,
    overlayImageBlank: Boolean,
): OverlaySaveException? {
    if (!hasMaskSource) {
        return null
    }
    if (hasLivePreset) {
        return OverlaySaveException.MaskUnsupportedForPreset
    }
    if (overlayImageBlank) {
        return OverlaySaveException.MaskRequiresOverlay
    }
    return null
}

/**
 * Repository for managing overlay files.
 *
 * Handles overlay management for platforms.
 */
@Singleton
class OverlayRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformDao: PlatformDao,
    private val themeDao: ThemeDao,
    private val scrapingSettingsRepository: ScrapingSettingsRepository
) {
    private companion object {
        private const val TAG = "OverlayRepository"
        private const val OVERLAYS_FOLDER = "overlays"
        private const val OVERLAY_LIBRARY_FOLDER = "overlay_library"
        const val LIBRARY_FOLDER = "overlay_library"
        const val LIBRARY_NAME_PREFIX = "Custom "
        const val WRITE_TRUNCATE_MODE = "wt"
    }

    /**
     * Compared against the lowercased text after the last dot, so "Frame.PNG" passes as png; a
     * name with no dot yields an empty extension and is rejected.
     */
    private val validOverlayExtensions: Set<String> = setOf("png", "jpg", "jpeg", "webp", "gif")

    // Mask overlays must be PNG.
    private val validMaskExtensions: Set<String> = setOf("png")

    /**
     * Copy an overlay image into ObneLia-managed storage for the given platform.
     */
    private suspend fun copyOverlayToStorageInternal(
        sourceUri: Uri,
        platformId: String,
        allowThemeSource: Boolean
    ): Result<String> = withContext(Dispatchers.IO) {
        // Returns the stored file's URI as a string. Every failure, thrown exceptions included,
        // becomes Result.failure, so the caller can unwrap it with getOrElse and return early.
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            val platformFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
                ?: return@withContext Result.failure(Exception("Failed to create overlays folder"))

            val sourceUriStr = sourceUri.toString()
            // The only caller passes allowThemeSource through from savePlatformOverlayConfig
            // (false) or saveOverlayConfigCopyingThemeSource (true), so only the latter copies
            // sources that isThemeManagedOverlaySource matches.
            if (!allowThemeSource && isThemeManagedOverlaySource(sourceUriStr)) {
                return@withContext Result.failure(OverlaySaveException.ThemeManagedSourceRejected)
            }

            // If already stored, reuse the exact file instead of creating an alias.
            if (sourceUriStr.startsWith(platformFolder.uri.toString())) {
                return@withContext Result.success(sourceUriStr)
            }

            if (!platformFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            val sourceDoc = DocumentFile.fromSingleUri(context, sourceUri)
                ?: return@withContext Result.failure(Exception("Invalid source file"))

            // A provider that reports no display name gets a timestamped .png name, which then
            // passes the extension check below.
            val originalName = sourceDoc.name ?: "overlay_${System.currentTimeMillis()}.png"
            val extension = originalName.substringAfterLast(".", "").lowercase()
            
            if (extension !in validOverlayExtensions) {
                return@withContext Result.failure(Exception("Unsupported file type: $extension"))
            }

            // jpg and jpeg both reach the else branch as image/jpeg; every other extension was
            // already rejected above.
            val mimeType = when (extension) {
                "png" -> "image/png"
                "gif" -> "image/gif"
                "webp" -> "image/webp"
                else -> "image/jpeg"
            }
            // Rebuilds the name with the lowercased extension, e.g. "Frame.PNG" becomes
            // "Frame.png"; a later copy with the same name reuses that file through
            // findOrCreateFile and overwrites it.
            val newName = "${originalName.substringBeforeLast(".")}.${extension}"

            val destFile = findOrCreateFile(platformFolder, newName, mimeType)
                ?: return@withContext Result.failure(Exception("Failed to create overlay file"))

            // A missing input or output stream both count as a failed read.
            context.contentResolver.openInputStream(sourceUri)?.use { input ->
                context.contentResolver.openOutputStream(destFile.uri, "wt")?.use { output ->
                    input.copyTo(output)
                }
            } ?: return@withContext Result.failure(Exception("Failed to read source file"))

            Log.d("OverlayRepository", "Copied overlay to: ${destFile.uri}")
            Result.success(destFile.uri.toString())

        } catch (e: Exception) {
            Log.e("OverlayRepository", "Failed to copy overlay", e)
            Result.failure(e)
        }
    }

    /**
     * Copy an optional guide mask into ObneLia-managed storage for the given platform.
     */
    suspend fun copyOverlayMaskToStorage(sourceUri: Uri, platformId: String): Result<String> {
        // The public path always refuses theme-managed mask sources.
        return copyOverlayMaskToStorageInternal(
            sourceUri = sourceUri,
            platformId = platformId,
            allowThemeSource = false
        )
    }

    /**
     * Copies an overlay mask into the platform overlays folder and returns its URI as a String.
     * If the source already lives in that folder, no copy happens and the same URI is returned.
     * Theme-managed sources are rejected unless [allowThemeSource] is set.
     */
    private suspend fun copyOverlayMaskToStorageInternal(
        sourceUri: Uri,
        platformId: String,
        allowThemeSource: Boolean,
    ): Result<String> = withContext(Dispatchers.IO) {
        val normalizedSourceUri = sourceUri.toString()
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            val overlaysFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
                ?: return@withContext Result.failure(Exception("Failed to create overlays folder"))

            if (
                !allowThemeSource &&
                isThemeManagedOverlaySource(normalizedSourceUri)
            ) {
                return@withContext Result.failure(
                    OverlaySaveException.ThemeManagedSourceRejected
                )
            }

            if (sourceUri.toString().startsWith(overlaysFolder.uri.toString())) {
                return@withContext Result.success(normalizedSourceUri)
            }

            if (!overlaysFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            val sourceFile = DocumentFile.fromSingleUri(context, sourceUri)
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            // Unlike the overlay copy, a mask whose provider gives no display name is rejected
            // rather than given a generated name, because the PNG check below needs the extension.
            val fileName = sourceFile.name
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            val ext = fileName.substringAfterLast(".", "").lowercase()
            if (ext !in validMaskExtensions) {
                return@withContext Result.failure(OverlaySaveException.MaskMustBePng)
            }

            // The stored name is whatever buildOverlayMaskFileName returns for the source name,
            // and an existing file with that name in the overlays folder is overwritten.
            val targetFileName = buildOverlayMaskFileName(fileName)

            val targetFile = findOrCreateFile(overlaysFolder, targetFileName, "image/png")
                ?: return@withContext Result.failure(Exception("Failed to create overlay mask file"))

            // Copy bytes
            val inputStream = context.contentResolver.openInputStream(sourceUri)
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            // use yields the byte count from copyTo, or null when no output stream could be
            // opened; the input stream is closed in both cases.
            val bytesCopied = inputStream.use { input ->
                context.contentResolver.openOutputStream(targetFile.uri, "wt")?.use { output ->
                    input.copyTo(output)
                }
            }

            if (bytesCopied != null) {
                Result.success(targetFile.uri.toString())
            } else {
                Result.failure(OverlaySaveException.InvalidMaskImage)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy overlay mask", e)
            Result.failure(e)
        }
    }

    /**
     * Copy a preset overlay from resources to storage
     * @param drawableRes The drawable resource ID
     * @param platformId The platform this overlay is for
     * @param fileName The filename to save as (without extension)
     * @return URI string of the copied file
     */
    suspend fun copyDrawableToStorage(
        drawableRes: Int,
        platformId: String,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Get platform info
            val platform = platformDao.getPlatformById(platformId) ?: return@withContext Result.failure(Exception("Platform not found"))

            // Get or create overlays folder
            val overlaysFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
            if (overlaysFolder == null) {
                return@withContext Result.failure(Exception("Failed to create overlays folder"))
            }

            if (!overlaysFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            // Create overlay file
            val targetFileName = "$fileName.png"
            val overlayFile = findOrCreateFile(overlaysFolder, targetFileName, "image/png")
            if (overlayFile == null) {
                return@withContext Result.failure(Exception("Failed to create overlay file"))
            }

            // Copy drawable to file
            val bitmap = BitmapFactory.decodeResource(context.resources, drawableRes)
            if (bitmap == null) {
                return@withContext Result.failure(Exception("Failed to decode drawable resource"))
            }

            // A null output stream makes the elvis return a failure, since use is skipped and the
            // expression is null.
            context.contentResolver.openOutputStream(overlayFile.uri, "wt")?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } ?: return@withContext Result.failure(Exception("Failed to write overlay file"))

            bitmap.recycle()

            Log.d(TAG, "Copied preset overlay to: ${overlayFile.uri}")
            Result.success(overlayFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy preset overlay", e)
            Result.failure(e)
        }
    }

    /**
     * Copy a preset overlay mask from resources to storage, saved under the overlay mask file name.
     */
    private suspend fun copyMaskDrawableToStorage(
        drawableRes: Int,
        platformId: String,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            val overlaysFolder = getOrCreatePlatformOverlaysFolder(platform.internalName)
                ?: return@withContext Result.failure(Exception("Failed to create overlays folder"))
            if (!overlaysFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for overlays folder"))
            }

            // A preset mask goes through the same naming as uploaded masks, with ".png" appended
            // to the base name first, e.g. "preset_<id>" becomes the mask name built from
            // "preset_<id>.png".
            val maskFileName = buildOverlayMaskFileName("$fileName.png")
            val overlayFile = findOrCreateFile(overlaysFolder, maskFileName, "image/png")
                ?: return@withContext Result.failure(Exception("Failed to create overlay mask file"))

            val bitmap = BitmapFactory.decodeResource(context.resources, drawableRes)
                ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            context.contentResolver.openOutputStream(overlayFile.uri, "wt")?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)

            bitmap.recycle()

            Result.success(overlayFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy preset overlay mask", e)
            Result.failure(e)
        }
    }

    /**
     * Update overlay settings for a platform
     */
    suspend fun updatePlatformOverlay(
        platformId: String,
        overlayUri: String? = null,
        overlayUriChanged: Boolean = false,
        overlayMaskUri: String? = null,
        overlayMaskUriChanged: Boolean = false,
        enabled: Boolean? = null,
        scaleX: Float? = null,
        scaleY: Float? = null,
        offsetX: Float? = null,
        offsetY: Float? = null,
        maskRoundness: Float? = null,
        spinEnabled: Boolean? = null,
        spinOverlayEnabled: Boolean? = null,
        preserveAspectRatio: Boolean? = null,
        clearCoverAspectRatio: Boolean = false
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Each nullable argument left null keeps the stored value. The two URIs follow their
        // *Changed flags instead, so overlayUriChanged = true with a null overlayUri writes the
        // stamp result for null instead of keeping the old URI. Nothing is copied into storage
        // here.
        try {
            val platform = platformDao.getPlatformById(platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            // A changed URI is passed to stampOverlayContentVersion with the current time; an
            // unchanged one is written back exactly as stored.
            val resolvedOverlayUri = if (overlayUriChanged) {
                stampOverlayContentVersion(overlayUri, System.currentTimeMillis())
            } else {
                platform.overlayUri
            }
            val resolvedMaskUri = if (overlayMaskUriChanged) {
                stampOverlayContentVersion(overlayMaskUri, System.currentTimeMillis())
            } else {
                platform.overlayMaskUri
            }

            // clearCoverAspectRatio resets both the fit mode and the cover aspect ratio to null.
            // When it is false, both keep their stored values, because this method takes no new
            // values for them.
            platformDao.update(
                platform.copy(
                    overlayUri = resolvedOverlayUri,
                    overlayMaskUri = resolvedMaskUri,
                    overlayEnabled = enabled ?: platform.overlayEnabled,
                    overlayScaleX = scaleX ?: platform.overlayScaleX,
                    overlayScaleY = scaleY ?: platform.overlayScaleY,
                    overlayOffsetX = offsetX ?: platform.overlayOffsetX,
                    overlayOffsetY = offsetY ?: platform.overlayOffsetY,
                    overlayMaskRoundness = maskRoundness ?: platform.overlayMaskRoundness,
                    overlaySpinEnabled = spinEnabled ?: platform.overlaySpinEnabled,
                    overlaySpinOverlayEnabled = spinOverlayEnabled ?: platform.overlaySpinOverlayEnabled,
                    overlayPreserveAspectRatio = preserveAspectRatio ?: platform.overlayPreserveAspectRatio,
                    overlayFitMode = if (clearCoverAspectRatio) null else platform.overlayFitMode,
                    overlayCoverAspectRatio = if (clearCoverAspectRatio) null else platform.overlayCoverAspectRatio
                )
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update overlay settings", e)
            Result.failure(e)
        }
    }

    suspend fun savePlatformOverlayConfig(request: OverlaySaveRequest): Result<Unit> =
        saveOverlayConfigInternal(request, allowThemeSource = false)

    suspend fun saveOverlayConfigCopyingThemeSource(request: OverlaySaveRequest): Result<Unit> =
        saveOverlayConfigInternal(request, allowThemeSource = true)

    // Validates the request, copies overlay and mask images into storage and writes the updated platform.
    private suspend fun saveOverlayConfigInternal(
        request: OverlaySaveRequest,
        allowThemeSource: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val platform: Platform = platformDao.getPlatformById(request.platformId)
                ?: return@withContext Result.failure(Exception("Platform not found"))

            // The mask is checked against the incoming overlay source, or against the stored
            // overlay when none is sent, so a new mask can be paired with an overlay saved
            // earlier.
            val overlaySourceUri = request.overlaySourceUri ?: platform.overlayUri
            maskSaveRejection(
                !request.overlayMaskSourceUri.isNullOrBlank(),
                request.overlayPreset != null,
                overlaySourceUri.isNullOrBlank()
            )?.let { return@withContext Result.failure(it) }
            // Dimensions are compared before anything is copied, so a mismatch leaves storage and
            // the row unchanged. For example, a 512x512 overlay with a 512x256 mask fails with
            // MaskDimensionsMismatch.
            if (!request.overlayMaskSourceUri.isNullOrBlank() && !overlaySourceUri.isNullOrBlank()) {
                val overlayDimensions = readImageDimensions(Uri.parse(overlaySourceUri))
                    ?: return@withContext Result.failure(OverlaySaveException.InvalidOverlayImage)
                val maskDimensions = readImageDimensions(Uri.parse(request.overlayMaskSourceUri))
                    ?: return@withContext Result.failure(OverlaySaveException.InvalidMaskImage)
                if (overlayDimensions != maskDimensions) {
                    return@withContext Result.failure(OverlaySaveException.MaskDimensionsMismatch)
                }
            }

            // A preset wins over a source URI; with neither, the stored overlay is kept only when a
            // new mask is supplied, otherwise it is null.
            val storedOverlayUri = request.overlayPreset?.let { preset ->
                copyDrawableToStorage(
                    preset.drawableRes,
                    request.platformId,
                    "preset_${preset.id}"
                ).getOrElse { return@withContext Result.failure(it) }
            } ?: request.overlaySourceUri?.takeIf { it.isNotBlank() }?.let { overlaySourceUri ->
                copyOverlayToStorageInternal(
                    Uri.parse(overlaySourceUri),
                    request.platformId,
                    allowThemeSource = allowThemeSource
                ).getOrElse { return@withContext Result.failure(it) }
            } ?: platform.overlayUri?.takeIf { !request.overlayMaskSourceUri.isNullOrBlank() }
            // The mask follows the same order: an uploaded mask first, then the preset's mask
            // drawable. An uploaded mask cannot meet a preset here, because maskSaveRejection
            // already refused that pair. With neither, storedMaskUri is null.
            val storedMaskUri = request.overlayMaskSourceUri?.takeIf { it.isNotBlank() }?.let { maskSourceUri ->
                copyOverlayMaskToStorageInternal(
                    Uri.parse(maskSourceUri),
                    request.platformId,
                    allowThemeSource = allowThemeSource
                ).getOrElse { return@withContext Result.failure(it) }
            } ?: request.overlayPreset?.maskDrawableRes?.let { maskRes ->
                copyMaskDrawableToStorage(
                    maskRes,
                    request.platformId,
                    "preset_${request.overlayPreset.id}"
                ).getOrElse { return@withContext Result.failure(it) }
            }

            // One timestamp is used for both URIs, so the overlay and mask from the same save are
            // stamped with the same time.
            val now = System.currentTimeMillis()
            // overlayEnabled is forced false when no overlay was stored, whatever request.enabled
            // says. BlurFill sets the separate blur-fill flag, and every other fit mode clears it.
            val updatedPlatform = platform.copy(
                overlayUri = stampOverlayContentVersion(storedOverlayUri, now),
                overlayMaskUri = stampOverlayContentVersion(storedMaskUri, now),
                overlayEnabled = request.enabled && !storedOverlayUri.isNullOrBlank(),
                overlayScaleX = request.scaleX,
                overlayScaleY = request.scaleY,
                overlayOffsetX = request.offsetX,
                overlayOffsetY = request.offsetY,
                overlayMaskRoundness = request.maskRoundness,
                overlaySpinEnabled = request.spinEnabled,
                overlaySpinOverlayEnabled = request.spinOverlayEnabled,
                overlayPreserveAspectRatio = request.preserveAspectRatio,
                overlayBlurFillEnabled = request.fitMode == OverlayFitMode.BlurFill,
                overlayFitMode = request.fitMode.name,
                overlayAspectRatio = request.overlayAspectRatio,
                overlayCoverAspectRatio = request.overlayCoverAspectRatio
            )
            platformDao.update(updatedPlatform)
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save overlay settings", e)
            Result.failure(e)
        }
    }

    /**
     * Returns the first "Custom N" name, counting up from 1, whose number is not
     * already used by one of [existingNames].
     */
    fun nextLibraryOverlayName(existingNames: List<String>): String {
        // Only names with the exact "Custom " prefix count, and the rest must parse as an integer
        // after trimming. For example, ["Custom 1", "Custom 3", "Custom x", "Mine"] gives taken =
        // {1, 3} and returns "Custom 2".
        val taken = existingNames.mapNotNull { name ->
            if (!name.startsWith("Custom ")) return@mapNotNull null
            name.removePrefix("Custom ").trim().toIntOrNull()
        }.toSet()
        var n = 1
        while (n in taken) n++
        return "Custom $n"
    }

    // Saves a new library overlay on the IO dispatcher.
    suspend fun createLibraryOverlay(request: UserOverlaySaveRequest): Result<UserOverlay> =
        withContext(Dispatchers.IO) {
            // runCatching turns both a thrown exception and a failed Result, rethrown by
            // getOrThrow in writeLibraryOverlay, into a failure.
            runCatching { writeLibraryOverlay(request, isUpdate = false) }
        }

    // Saves changes to an existing library overlay on the IO dispatcher.
    suspend fun updateLibraryOverlay(request: UserOverlaySaveRequest): Result<UserOverlay> =
        withContext(Dispatchers.IO) {
            runCatching { writeLibraryOverlay(request, isUpdate = true) }
        }

    // A new entry gets its key from createLibraryOverlay, an update keeps the request's entryId.
    private suspend fun writeLibraryOverlay(request: UserOverlaySaveRequest, isUpdate: Boolean): UserOverlay =
        if (isUpdate) {
            // The package-qualified names call the top-level helpers rather than this class's
            // same-named members. Each helper picks the entry key and calls back into
            // saveLibraryOverlayInternal.
            com.obnelia.launcher.data.repositories.updateLibraryOverlay(request, this).getOrThrow()
        } else {
            com.obnelia.launcher.data.repositories.createLibraryOverlay(request, this).getOrThrow()
        }

    /**
     * Returns the reason a mask cannot be used with an overlay image, or null when
     * there is no mask, no image, or both have the same dimensions.
     */
    private suspend fun libraryMaskDimensionRejection(
        imageSource: String?,
        maskSource: String?,
    ): OverlaySaveException? {
        // A missing mask or a missing image means there is nothing to compare, so both pass here;
        // a missing image is handled later in saveLibraryOverlayInternal.
        if (maskSource.isNullOrBlank()) return null
        if (imageSource.isNullOrBlank()) return null
        val imageDimensions = readImageDimensions(Uri.parse(imageSource))
            ?: return OverlaySaveException.InvalidOverlayImage
        val maskDimensions = readImageDimensions(Uri.parse(maskSource))
            ?: return OverlaySaveException.InvalidMaskImage
        if (imageDimensions == maskDimensions) return null
        return OverlaySaveException.MaskDimensionsMismatch
    }

    /**
     * Resolves image/mask assets from URIs or presets, guards mask dimensions
     * before copying, stamps the content version on assets and stores the overlay.
     */
    internal suspend fun saveLibraryOverlayInternal(
        entryId: String,
        request: UserOverlaySaveRequest,
        isNew: Boolean,
    ): Result<UserOverlay> {
        // It switches no dispatcher itself: createLibraryOverlay and updateLibraryOverlay call it
        // inside withContext(Dispatchers.IO), and the copy helpers switch on their own. A new
        // entry has no row to fall back on, while an update loads the current row to keep its
        // image, mask and createdAt.
        val existing = if (isNew) null else themeDao.getUserOverlay(entryId)
        val preset = request.overlayPreset
        // effectiveLibrarySource chooses, from the requested source and the URI the entry already
        // owns, which source to use. Its results drive the dimension check, the copy steps and the
        // version stamping below.
        val preserved = effectiveLibrarySource(
            requestedSourceUri = request.overlaySourceUri,
            ownedUri = existing?.imageUri,
        )
        val preservedMask = effectiveLibrarySource(
            requestedSourceUri = request.overlayMaskSourceUri,
            ownedUri = existing?.maskUri,
        )
        // The dimension check runs before any copy, so a rejected mask leaves the entry's folder
        // and row as they were.
        libraryMaskDimensionRejection(preserved, preservedMask)?.let {
            return Result.failure(it)
        }

        // Image order: preset drawable, then a source to copy, then the entry's current image.
        // With none of these, for example a new entry with no preset and no source, the save fails
        // with InvalidOverlayImage.
        val overlayPath = if (preset != null) {
            copyLibraryDrawable(preset.drawableRes, entryId, "preset_${preset.id}")
                .getOrElse { return Result.failure(it) }
        } else if (!preserved.isNullOrBlank()) {
            copyToLibrary(Uri.parse(preserved), entryId, isMask = false)
                .getOrElse { return Result.failure(it) }
        } else {
            existing?.imageUri
        } ?: return Result.failure(OverlaySaveException.InvalidOverlayImage)

        // Mask order: a mask source to copy, then the preset's mask drawable, then the current
        // mask, kept only when neither a source nor a preset was given for the image. When the
        // image is replaced without a new mask, the mask becomes null.
        val maskPath = when {
            !preservedMask.isNullOrBlank() -> copyToLibrary(
                Uri.parse(preservedMask),
                entryId,
                isMask = true,
            ).getOrElse { return Result.failure(it) }
            preset?.maskDrawableRes != null -> copyLibraryDrawable(
                preset.maskDrawableRes,
                entryId,
                "preset_${preset.id}_mask",
            ).getOrElse { return Result.failure(it) }
            preserved.isNullOrBlank() && preset == null ->
                existing?.maskUri
            else -> null
        }

        val now = System.currentTimeMillis()
        // hasImage and hasMask are true only when this save wrote that asset, and only then is the
        // URI stamped with the new time, so a kept URI is stored unchanged. The elvis on imageUri
        // falls back to the unstamped path if the stamp call yields null.
        val hasImage = preset != null || !preserved.isNullOrBlank()
        val hasMask = preset?.maskDrawableRes != null || !preservedMask.isNullOrBlank()
        val versioned = UserOverlay(
            id = entryId,
            name = request.name,
            imageUri = (if (hasImage) {
                stampOverlayContentVersion(overlayPath, now)
            } else {
                overlayPath
            }) ?: overlayPath,
            maskUri = if (hasMask) {
                stampOverlayContentVersion(maskPath, now)
            } else {
                maskPath
            },
            enabled = request.enabled,
            scaleX = request.scaleX,
            scaleY = request.scaleY,
            offsetX = request.offsetX,
            offsetY = request.offsetY,
            maskRoundness = request.maskRoundness,
            spinEnabled = request.spinEnabled,
            spinOverlayEnabled = request.spinOverlayEnabled,
            preserveAspectRatio = request.preserveAspectRatio,
            fitMode = request.fitMode.name,
            coverAspectRatio = request.overlayCoverAspectRatio,
            frameAspectRatio = request.overlayAspectRatio,
            createdAt = existing?.createdAt ?: now,
        )
        // The same upsert serves new entries and updates; a database exception comes back as a
        // failure rather than being thrown.
        return runCatching { themeDao.upsertUserOverlay(versioned); versioned }
    }

    /**
     * Rename a library entry's display name.
     */
    suspend fun renameLibraryOverlay(entryId: String, name: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            val overlay = themeDao.getUserOverlay(entryId)
                ?: return@withContext Result.failure(
                    IllegalArgumentException("Library entry not found: $entryId")
                )
            // Only the name changes; the image and mask URIs and their files stay as they are.
            runCatching {
                themeDao.upsertUserOverlay(overlay.copy(name = name))
            }
        }

    /**
     * Duplicate a library entry: copy image/mask files to new names and insert
     * a fresh library entry with the same transforms.
     */
    suspend fun duplicateLibraryOverlay(entryId: String, name: String): Result<UserOverlay> =
        withContext(Dispatchers.IO) {
            val source = themeDao.getUserOverlay(entryId)
                ?: return@withContext Result.failure(
                    IllegalArgumentException("Library entry not found: $entryId")
                )
            // The copy gets its own folder under the new key, so deleting either entry later does
            // not remove the other's files.
            val newId = "ulib_${UUID.randomUUID()}"
            // copyToLibrary re-derives the extension from the stored file's name and writes
            // image.<ext> or mask.<ext>, so a source stored as a preset drawable copy such as
            // preset_<id>.png becomes image.png in the new folder.
            val imagePath = copyToLibrary(Uri.parse(source.imageUri), newId, false)
                .getOrElse { return@withContext Result.failure(it) }
            // The mask is optional; copy it only when the source entry has one
            val maskPath = source.maskUri?.let { maskUri ->
                copyToLibrary(Uri.parse(maskUri), newId, true)
                    .getOrElse { return@withContext Result.failure(it) }
            }
            // copy keeps every transform, fit and aspect setting; only the key, name, file URIs
            // and createdAt change.
            val duplicate = source.copy(
                id = newId,
                name = name,
                imageUri = imagePath,
                maskUri = maskPath,
                createdAt = System.currentTimeMillis()
            )
            runCatching {
                themeDao.upsertUserOverlay(duplicate)
                duplicate
            }
        }

    // Removes the entry's overlay sources, game overrides and user overlay, then its library folder.
    suspend fun deleteLibraryOverlay(entryId: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Rows that refer to the entry are removed before the entry itself, and the files
            // last. The folder is looked up with create = false, so a missing folder is skipped
            // rather than created, and the Boolean from delete() is not checked.
            themeDao.deleteLibraryOverlaySourcesForEntry(entryId)
            themeDao.deleteLibraryGameOverlayOverridesForEntry(entryId)
            themeDao.deleteUserOverlay(entryId)
            getLibraryOverlayFolder(entryId, false)?.delete()
            Unit
        }
    }

    // Returns (platforms using the entry, games using the entry).
    suspend fun libraryOverlayUsage(entryId: String): Pair<Int, Int> = withContext(Dispatchers.IO) {
        // Only reads; for example a result of 2 to 0 means two platforms and no games refer to
        // entryId.
        val platformCount = themeDao.countPlatformsUsingLibraryEntry(entryId)
        val gameCount = themeDao.countGamesUsingLibraryEntry(entryId)
        platformCount to gameCount
    }

    /**
     * Copies a user-picked image or mask into the entry's folder under a fixed name, image.<ext>
     * or mask.<ext>. A second save with the same extension overwrites the first, while a different
     * extension makes a second file beside it.
     */
    private suspend fun copyToLibrary(
        sourceUri: Uri,
        entryId: String,
        isMask: Boolean
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val libraryFolder = getLibraryOverlayFolder(entryId, create = true)
                ?: return@withContext Result.failure(Exception("Failed to create library overlay folder"))
            if (!libraryFolder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for library overlay folder"))
            }

            val sourceDoc = DocumentFile.fromSingleUri(context, sourceUri)
                ?: return@withContext Result.failure(Exception("Invalid source file"))

            val originalName = sourceDoc.name ?: "overlay_${System.currentTimeMillis()}.png"
            val normalizedExtension = originalName.substringAfterLast(".", "").lowercase()
            val allowedExtensions = if (isMask) validMaskExtensions else validOverlayExtensions
            // A mask with the wrong extension fails with MaskMustBePng; an image fails with a
            // plain exception naming the extension.
            if (normalizedExtension !in allowedExtensions) {
                return@withContext Result.failure(
                    if (isMask) OverlaySaveException.MaskMustBePng
                    else Exception("Unsupported file type: $normalizedExtension")
                )
            }

            // The else branch is not reached, because the extension check above limits the values
            // to the listed ones.
            val mimeType = when (normalizedExtension) {
                "png" -> "image/png"
                "jpg", "jpeg" -> "image/jpeg"
                "webp" -> "image/webp"
                "gif" -> "image/gif"
                else -> "image/jpeg"
            }

            val fileName = if (isMask) "mask.$normalizedExtension" else "image.$normalizedExtension"
            val destFile = findOrCreateFile(libraryFolder, fileName, mimeType)
                ?: return@withContext Result.failure(Exception("Failed to create library overlay file"))

            // A missing input stream and a missing output stream both reach the failure below,
            // because use returns null when the output is null.
            context.contentResolver.openInputStream(sourceUri)?.use { input ->
                context.contentResolver.openOutputStream(destFile.uri, "wt")?.use { output ->
                    input.copyTo(output)
                }
            } ?: return@withContext Result.failure(Exception("Failed to read source file"))

            Result.success(destFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy library overlay image", e)
            Result.failure(e)
        }
    }

    /**
     * Walks base/media/<platformName>/overlays and creates each missing level. Returns null when
     * no base path is set, the tree cannot be opened, the base is not writable, a directory cannot
     * be created, or a SecurityException occurs. Other exceptions propagate to the callers' try
     * blocks.
     */
    private fun getOrCreatePlatformOverlaysFolder(platformName: String): DocumentFile? {
        val baseFolderUri = scrapingSettingsRepository.getAssetsBasePath() ?: return null
        val baseUri = Uri.parse(baseFolderUri)
        val baseFolder = DocumentFile.fromTreeUri(context, baseUri) ?: return null

        if (!baseFolder.canWrite()) {
            Log.w(TAG, "No write permission for base folder")
            return null
        }

        val mediaFolder = try {
            // findFile runs before createDirectory, so a repeated call reuses the folder instead
            // of making another one with the same name.
            baseFolder.findFile("media") ?: baseFolder.createDirectory("media")
        } catch (e: SecurityException) {
            Log.w(TAG, "Permission denied when creating media folder", e)
            return null
        } ?: return null

        val platformFolder = try {
            mediaFolder.findFile(platformName) ?: mediaFolder.createDirectory(platformName)
        } catch (e: SecurityException) {
            Log.w(TAG, "Permission denied when creating platform folder", e)
            return null
        } ?: return null

        return try {
            platformFolder.findFile(OVERLAYS_FOLDER) ?: platformFolder.createDirectory(OVERLAYS_FOLDER)
        } catch (e: SecurityException) {
            Log.w(TAG, "Permission denied when creating overlays folder", e)
            null
        }
    }

    /**
     * With inJustDecodeBounds only the image header is read: decodeStream returns null but fills
     * outWidth and outHeight. An unreadable stream leaves them non-positive, which gives null, and
     * any exception also gives null. Callers compare results by data-class equality, so 512x512
     * and 512x256 differ.
     */
    private suspend fun readImageDimensions(uri: Uri): ImageDimensions? = try {
        val opts = android.graphics.BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        context.contentResolver.openInputStream(uri)?.use { input ->
            android.graphics.BitmapFactory.decodeStream(input, null, opts)
        }
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            ImageDimensions(opts.outWidth, opts.outHeight)
        } else null
    } catch (e: Exception) {
        null
    }

    /**
     * Unlike copyDrawableToStorage, this copies the resource's raw bytes unchanged rather than
     * decoding and re-encoding them, yet always names the file <fileName>.png.
     */
    private suspend fun copyLibraryDrawable(
        drawableRes: Int,
        entryId: String,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val folder = getLibraryOverlayFolder(entryId, create = true)
                ?: return@withContext Result.failure(Exception("Failed to create library overlay folder"))

            if (!folder.canWrite()) {
                return@withContext Result.failure(Exception("No write permission for library overlay folder"))
            }

            val destFile = findOrCreateFile(folder, "$fileName.png", "image/png")
                ?: return@withContext Result.failure(Exception("Failed to create library overlay file"))

            // A null output stream is reported as InvalidOverlayImage, for mask drawables as well.
            context.contentResolver.openOutputStream(destFile.uri, "wt")?.use { output ->
                context.resources.openRawResource(drawableRes).use { input ->
                    input.copyTo(output)
                }
            } ?: return@withContext Result.failure(OverlaySaveException.InvalidOverlayImage)

            Result.success(destFile.uri.toString())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy library drawable", e)
            Result.failure(e)
        }
    }

    /**
     * Resolves base/media/overlay_library/<entryId>. With create = true the base must be writable
     * and each missing segment is created. With create = false there is no write check and the
     * first missing segment returns null. The return statements inside forEach leave the whole
     * function, because forEach is inline.
     */
    private fun getLibraryOverlayFolder(entryId: String, create: Boolean): DocumentFile? {
        val baseFolderUri = scrapingSettingsRepository.getAssetsBasePath() ?: return null
        var current = DocumentFile.fromTreeUri(context, Uri.parse(baseFolderUri)) ?: return null
        if (create && !current.canWrite()) return null

        listOf("media", OVERLAY_LIBRARY_FOLDER, entryId).forEach { segment ->
            try {
                current = current.findFile(segment) ?: if (create) {
                    current.createDirectory(segment) ?: return null
                } else {
                    return null
                }
            } catch (e: SecurityException) {
                Log.w(TAG, "Permission denied for library folder segment $segment", e)
                return null
            }
        }

        return current
    }

    /**
     * Reusing an existing file lets the truncate-mode writes overwrite it in place, rather than
     * asking the provider to create another file with the same display name.
     */
    private fun findOrCreateFile(parent: DocumentFile, name: String, mimeType: String): DocumentFile? {
        parent.findFile(name)?.takeIf { it.exists() }?.let { return it }
        return parent.createFile(mimeType, name)
    }

    private data class ImageDimensions(val width: Int, val height: Int)
}
