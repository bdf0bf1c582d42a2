package com.obnelia.launcher.managers

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.support.VIDEO_FILE_EXTENSIONS
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.support.queryContentSizeBytes
import com.obnelia.launcher.support.videoExtensionFor
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Manages platform-specific background and logo images stored on external storage. */
@Singleton
class PlatformImageManager
/**
 * All folders live under the assets base path from the scraping settings. The layouts are
 * media/<platform>/<subfolder>, media/platform_backgrounds for the default background and
 * media/wallpapers. Every lookup returns null while no base path is configured.
 */
@Inject
constructor(
  @ApplicationContext internal val context: Context,
  private val scrapingSettingsRepository: ScrapingSettingsRepository,
) {

  /** Create `.nomedia` so MediaStore does not index this folder (no thumbnails / gallery rows). */
  private fun ensureNoMediaFile(folder: DocumentFile) {
    // This is best effort: a missing marker or a failure here is logged and never stops the save
    // that triggered it.
    try {
      if (folder.findFile(".nomedia") != null) return
      val file = folder.createFile("application/octet-stream", ".nomedia")
      if (file == null) {
        Log.w(TAG, "createFile returned null for .nomedia in ${folder.uri}")
        return
      }
      Log.d(TAG, "Created .nomedia in ${folder.uri} (file name: ${file.name})")
    } catch (e: Exception) {
      Log.w(TAG, "Failed to create .nomedia in ${folder.uri}", e)
    }
  }

  /**
   * Gets the platform_backgrounds folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param createIfMissing Whether to create folder structure if missing
   * @return DocumentFile for the backgrounds folder, or null if path not configured
   */
  private fun getBackgroundsFolder(platformName: String, createIfMissing: Boolean): DocumentFile? {
    return getPlatformSubfolder(platformName, BACKGROUNDS_DIR, createIfMissing)
  }

  /**
   * Gets the platform_logos folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param createIfMissing Whether to create folder structure if missing
   * @return DocumentFile for the logos folder, or null if path not configured
   */
  private fun getLogosFolder(platformName: String, createIfMissing: Boolean): DocumentFile? {
    return getPlatformSubfolder(platformName, LOGOS_DIR, createIfMissing)
  }

  /**
   * Gets a platform-specific subfolder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param subfolderName Subfolder name (e.g., "platform_backgrounds", "platform_logos")
   * @param createIfMissing Whether to create folder structure if missing
   * @return DocumentFile for the subfolder, or null if path not configured
   */
  internal fun getPlatformSubfolder(
    platformName: String,
    subfolderName: String,
    createIfMissing: Boolean,
  ): DocumentFile? {
    // A missing base path is not an error; the null result means the feature is simply not
    // configured.
    val assetsBasePath = scrapingSettingsRepository.getAssetsBasePath() ?: return null
    val assetsBaseUri = assetsBasePath.toUri()

    // Get assets base folder
    val assetsBaseFolder =
      try {
        // Both an exception and a null from fromTreeUri end the lookup with null.
        DocumentFile.fromTreeUri(context, assetsBaseUri)
      } catch (e: Exception) {
        Log.e(TAG, "Failed to access assets base folder", e)
        return null
      } ?: return null

    if (createIfMissing) {
      if (!assetsBaseFolder.canWrite()) {
        Log.e(TAG, "Cannot write to assets base folder")
        return null
      }
    } else {
      // Read mode accepts a folder that reports either read or write access. Write mode requires
      // canWrite because folders and files may be created below.
      if (!assetsBaseFolder.canRead() && !assetsBaseFolder.canWrite()) {
        Log.e(TAG, "Cannot access assets base folder for reading")
        return null
      }
    }

    // Get or create "media" folder in assets base
    val mediaFolder =
      if (createIfMissing) {
        try {
          // findFile comes before createDirectory so an existing "media" folder is reused and no
          // second one is created. A null from createDirectory aborts the whole lookup.
          assetsBaseFolder.findFile("media") ?: assetsBaseFolder.createDirectory("media") ?: return null
        } catch (e: SecurityException) {
          Log.e(TAG, "Permission denied when creating media folder", e)
          return null
        }
      } else {
        assetsBaseFolder.findFile("media") ?: return null
      }
    // The `.nomedia` marker is written only on write paths, so lookups never change the tree.
    if (createIfMissing) ensureNoMediaFile(mediaFolder)

    // Get or create platform folder within media (e.g., /media/nintendo_nes)
    val platformFolder =
      if (createIfMissing) {
        try {
          mediaFolder.findFile(platformName) ?: mediaFolder.createDirectory(platformName)
            ?: return null
        } catch (e: SecurityException) {
          Log.e(TAG, "Permission denied when creating platform folder", e)
          return null
        }
      } else {
        mediaFolder.findFile(platformName) ?: return null
      }

    // Get or create subfolder within platform folder (e.g., /media/nintendo_nes/platform_backgrounds)
    return if (createIfMissing) {
      try {
        platformFolder.findFile(subfolderName) ?: platformFolder.createDirectory(subfolderName)
      } catch (e: SecurityException) {
        Log.e(TAG, "Permission denied when creating $subfolderName folder", e)
        null
      }
    } else {
      platformFolder.findFile(subfolderName)
    }
  }

  /**
   * Copies an image from a source URI to the platform_backgrounds folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param sourceUri URI of the source image file
   * @param existingBackgroundUri URI of existing background file to delete before saving (optional)
   * @return URI string of the saved file, or null on failure
   */
  suspend fun saveBackground(
    platformName: String,
    sourceUri: Uri,
    existingBackgroundUri: String? = null,
  ): String? =
    withContext(Dispatchers.IO) {
      // Among the plain save methods, only backgrounds opt into video. Logos and icons always
      // store images.
      saveMediaFile(
        platformName,
        sourceUri,
        existingBackgroundUri,
        BACKGROUNDS_DIR,
        "background",
        videoAllowed = true,
      )
    }

  /**
   * Copies an image from a source URI to the platform_logos folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param sourceUri URI of the source image file
   * @param existingLogoUri URI of existing logo file to delete before saving (optional)
   * @return URI string of the saved file, or null on failure
   */
  suspend fun saveLogo(
    platformName: String,
    sourceUri: Uri,
    existingLogoUri: String? = null,
  ): String? =
    withContext(Dispatchers.IO) { saveMediaFile(platformName, sourceUri, existingLogoUri, LOGOS_DIR, "logo") }

  /**
   * Copies an image from a source URI to the platform_icons folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param sourceUri URI of the source image file
   * @param existingIconUri URI of existing icon file to delete before saving (optional)
   * @return URI string of the saved file, or null on failure
   */
  suspend fun saveIcon(
    platformName: String,
    sourceUri: Uri,
    existingIconUri: String? = null,
  ): String? =
    withContext(Dispatchers.IO) { saveMediaFile(platformName, sourceUri, existingIconUri, ICONS_DIR, "icon") }

  /**
   * Saves a background image from raw bytes to the platform_backgrounds folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param bytes Raw image bytes (e.g., WebP, PNG, JPEG)
   * @param mimeType MIME type of the image (e.g., "image/webp")
   * @param existingBackgroundUri URI of existing background file to delete before saving (optional)
   * @return URI string of the saved file, or null on failure
   */
  suspend fun saveBackgroundBytes(
    platformName: String,
    bytes: ByteArray,
    mimeType: String,
    existingBackgroundUri: String? = null,
  ): String? =
    withContext(Dispatchers.IO) {
      saveMediaBytes(
        platformName,
        bytes,
        mimeType,
        existingBackgroundUri,
        BACKGROUNDS_DIR,
        "background",
        videoAllowed = true,
      )
    }

  /**
   * Saves a logo image from raw bytes to the platform_logos folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param bytes Raw image bytes (e.g., WebP, PNG, JPEG)
   * @param mimeType MIME type of the image (e.g., "image/webp")
   * @param existingLogoUri URI of existing logo file to delete before saving (optional)
   * @return URI string of the saved file, or null on failure
   */
  suspend fun saveLogoBytes(
    platformName: String,
    bytes: ByteArray,
    mimeType: String,
    existingLogoUri: String? = null,
  ): String? =
    withContext(Dispatchers.IO) { saveMediaBytes(platformName, bytes, mimeType, existingLogoUri, LOGOS_DIR, "logo") }

  /**
   * Saves an icon image from raw bytes to the platform_icons folder.
   *
   * @param platformName Platform name (e.g., "nintendo_nes")
   * @param bytes Raw image bytes (e.g., WebP, PNG, JPEG)
   * @param mimeType MIME type of the image (e.g., "image/webp")
   * @param existingIconUri URI of existing icon file to delete before saving (optional)
   * @return URI string of the saved file, or null on failure
   */
  suspend fun saveIconBytes(
    platformName: String,
    bytes: ByteArray,
    mimeType: String,
    existingIconUri: String? = null,
  ): String? =
    withContext(Dispatchers.IO) { saveMediaBytes(platformName, bytes, mimeType, existingIconUri, ICONS_DIR, "icon") }

  /**
   * Shared implementation for saving media files from a source URI (background / logo / icon / intro video).
   *
   * @param videoAllowed When true and the source is recognized as a video (see
   *   [isVideoBackgroundUri]), the file is persisted with a video extension/MIME type.
   *   Only background and intro-video callers opt in; logos and icons stay image-only.
   */
  private suspend fun saveMediaFile(
    platformName: String,
    sourceUri: Uri,
    existingUri: String?,
    subfolderName: String,
    mediaType: String,
    resolveExtension: (String?) -> String = ::imageExtensionFor,
    defaultMimeType: String = "image/jpeg",
    appendCacheBust: Boolean = true,
    videoAllowed: Boolean = false,
  ): String? =
    withContext(Dispatchers.IO) {
      val sourceMimeType = context.contentResolver.getType(sourceUri)
      // Video handling needs both the caller's opt-in and a video-looking source. A video sent as
      // a logo or icon is therefore stored with an image extension and the default image MIME
      // type.
      val isVideo = videoAllowed && isVideoBackgroundUri(sourceUri.toString(), sourceMimeType)
      val effectiveResolveExtension: (String?) -> String =
        if (isVideo) ::videoExtensionFor else resolveExtension
      val targetMimeType = if (isVideo) VIDEO_DEFAULT_MIME_TYPE else defaultMimeType
      // Videos are never cache-busted.
      val effectiveCacheBust = appendCacheBust && !isVideo
      persistMedia(
        platformName,
        existingUri,
        subfolderName,
        mediaType,
        sourceMimeType,
        effectiveResolveExtension,
        effectiveCacheBust,
        stage = { folder, fileName, deleteExisting ->
          if (isVideo) {
            // Videos go through the size-limited copy, 67,108,864 bytes being 64 × 1024 × 1024. A
            // TooLarge result is logged and then treated like any other failure, so the caller
            // gets null.
            val copyResult =
              MediaStagingStore.copyFromUriWithLimit(
                context.contentResolver,
                folder,
                sourceUri,
                fileName,
                sourceMimeType,
                targetMimeType,
                67_108_864L, // 64 MiB video size limit
                queryContentSizeBytes(context, sourceUri),
                deleteExisting,
              )
            when (copyResult) {
              is MediaCopyResult.Success -> copyResult.file
              is MediaCopyResult.TooLarge -> {
                Log.w(
                  TAG,
                  "$mediaType exceeds ${copyResult.maxBytes} bytes: $sourceUri",
                )
                null
              }
              MediaCopyResult.Failed -> null
            }
          } else {
            MediaStagingStore.copyFromUri(
              context.contentResolver,
              folder,
              sourceUri,
              fileName,
              sourceMimeType,
              targetMimeType,
              deleteExisting,
            )
          }
        },
      )
    }

  /**
   * Shared implementation for saving media files from raw bytes (background / logo / icon).
   * Unlike [saveMediaFile], this does not copy from a URI; it writes bytes directly.
   */
  private suspend fun saveMediaBytes(
    platformName: String,
    bytes: ByteArray,
    mimeType: String,
    existingUri: String?,
    subfolderName: String,
    mediaType: String,
    resolveExtension: (String?) -> String = ::imageExtensionFor,
    defaultMimeType: String = "image/jpeg",
    appendCacheBust: Boolean = true,
    videoAllowed: Boolean = false,
  ): String? =
    withContext(Dispatchers.IO) {
      // The byte path decides "video" from the declared MIME prefix alone, because there is no URI
      // to inspect. "video/webm" counts; "application/octet-stream" does not.
      val isVideo = videoAllowed && mimeType.startsWith("video/")
      val effectiveResolveExtension: (String?) -> String =
        if (isVideo) ::videoExtensionFor else resolveExtension
      val targetMimeType = if (isVideo) VIDEO_DEFAULT_MIME_TYPE else defaultMimeType
      persistMedia(
        platformName,
        existingUri,
        subfolderName,
        mediaType,
        mimeType,
        effectiveResolveExtension,
        appendCacheBust && !isVideo,
        stage = { folder, fileName, deleteExisting ->
          MediaStagingStore.writeBytes(
            context.contentResolver,
            folder,
            bytes,
            fileName,
            mimeType,
            targetMimeType,
            deleteExisting,
          )
        },
      )
    }

  /** Shared persistence tail for `saveMedia*`: resolves the subfolder, delegates staging, logs, builds the URI. */
  private inline fun persistMedia(
    platformName: String,
    existingUri: String?,
    subfolderName: String,
    mediaType: String,
    mimeType: String?,
    resolveExtension: (String?) -> String,
    appendCacheBust: Boolean,
    stage: (DocumentFile, String, () -> Unit) -> DocumentFile?,
  ): String? {
    // Any exception from folder creation or staging is logged and turned into null; callers never
    // see it.
    return try {
      // Saving always creates the folder chain, so this is the first point where write access is
      // required.
      val platformSubfolder =
        getPlatformSubfolder(platformName, subfolderName, createIfMissing = true) ?: return null
      val destFile =
        stage(
          platformSubfolder,
          "$platformName.${resolveExtension(mimeType)}",
          { deleteExistingMedia(platformSubfolder, platformName, existingUri, mediaType) },
        )

      if (destFile == null) {
        Log.e(TAG, "Failed to save $mediaType for platform $platformName (write or finalize failed)")
        return null
      }

      val baseUri = destFile.uri.toString()
      // The `?ts=<millis>` suffix changes the string on every save, so the same document URI reads
      // as new each time. Every path that turns a stored URI back into a document cuts at "?ts="
      // before resolving it.
      val result = if (appendCacheBust) "$baseUri?ts=${System.currentTimeMillis()}" else baseUri
      Log.d(TAG, "Saved $mediaType for platform $platformName to $result")
      result
    } catch (e: Exception) {
      Log.e(TAG, "Failed to save $mediaType for platform $platformName", e)
      null
    }
  }

  /**
   * Deletes the file behind [existingUri] (if any) and every file in [destFile] whose name without
   * extension matches [baseName] (case-insensitive).
   */
  internal fun deleteExistingMedia(
    destFile: DocumentFile,
    baseName: String,
    existingUri: String?,
    mediaType: String,
  ) {
    // Delete existing media URI (strip cache-busting param if present).
    if (existingUri != null) {
      try {
        // Stored URIs may carry the cache-busting suffix added on save; without cutting it the
        // lookup would target a different URI.
        val baseUri = existingUri.substringBefore("?ts=")
        val existingFile = DocumentFile.fromSingleUri(context, baseUri.toUri())
        // exists() is checked first so an already-removed file is not an error. A false return
        // from delete() is not reported.
        if (existingFile?.exists() == true) {
          existingFile.delete()
        }
      } catch (e: Exception) {
        Log.w(TAG, "Failed to delete old $mediaType for $baseName", e)
      }
    }

    // Scan and delete any existing file matching the platform name (case-insensitive).
    destFile.listFiles()?.forEach { file ->
      if (file.name?.substringBeforeLast(".").equals(baseName, ignoreCase = true)) {
        // Matching ignores the extension, so saving a PNG also removes an older "nintendo_nes.jpg"
        // or "NINTENDO_NES.webp". Only the last dot is cut, so "nintendo_nes.old.png" (base
        // "nintendo_nes.old") is kept.
        try {
          file.delete()
          Log.d(TAG, "Deleted existing $mediaType file: ${file.name}")
        } catch (e: Exception) {
          Log.w(TAG, "Failed to delete existing $mediaType file: ${file.name}", e)
        }
      }
    }
  }

  // --- Intro videos ---------------------------------------------------------

  /**
   * Copies a video from a source URI to the platform_intro_videos folder, replacing any
   * previous intro video for the platform.
   *
   * @return URI string of the saved file, or null on failure.
   */
  suspend fun saveIntroVideo(
    platformName: String,
    sourceUri: Uri,
    existingIntroVideoUri: String? = null,
  ): String? =
    saveMediaFile(
      platformName,
      sourceUri,
      existingIntroVideoUri,
      INTRO_VIDEOS_DIR,
      "intro video",
      resolveExtension = ::videoExtensionFor,
      defaultMimeType = VIDEO_DEFAULT_MIME_TYPE,
      appendCacheBust = false,
      videoAllowed = true,
    )

  /**
   * Deletes an intro-video file by URI.
   *
   * @return true when the file is gone (deleted or already missing), false if a
   *   file still exists but could not be removed.
   */
  suspend fun deleteIntroVideo(uriString: String): Any? =
    deleteImage(uriString, "intro video")

  /** Resolves the on-disk extension for a saved image from its MIME type. */
  internal fun imageExtensionFor(mimeType: String?): String =
    when {
      // Checks run in this order and use substring matching, so "image/svg+xml" gives "svg". Both
      // "image/jpeg" and "image/jpg" give "jpg", which is why saved JPEGs never use the "jpeg"
      // extension.
      mimeType?.contains("svg") == true -> "svg"
      mimeType?.contains("gif") == true -> "gif"
      mimeType?.contains("png") == true -> "png"
      mimeType?.contains("webp") == true -> "webp"
      mimeType?.contains("jpeg") == true -> "jpg"
      mimeType?.contains("jpg") == true -> "jpg"
      else -> "jpg"
    }

  /**
   * Deletes a background image file.
   *
   * @param uriString URI string of the file to delete
   * @return true if successfully deleted, false otherwise
   */
  suspend fun deleteBackground(uriString: String): Any? =
    deleteImage(uriString, "background")

  /**
   * Deletes a logo image file.
   *
   * @param uriString URI string of the file to delete
   * @return true if successfully deleted, false otherwise
   */
  suspend fun deleteLogo(uriString: String): Any? = deleteImage(uriString, "logo")

  /**
   * Deletes an icon image file.
   *
   * @param uriString URI string of the file to delete
   * @return true if successfully deleted, false otherwise
   */
  suspend fun deleteIcon(uriString: String): Any? = deleteImage(uriString, "icon")

  /**
   * Shared implementation for deleting image files (background / logo / icon / intro video).
   *
   * @param imageType descriptive noun used in log messages
   * @return true when the file no longer exists after the call (deleted now, or already gone),
   *   false when the file still exists but could not be deleted.
   */
  private suspend fun deleteImage(uriString: String, imageType: String): Any? =
    withContext(Dispatchers.IO) {
      try {
        // The "?ts=" suffix added on save is stripped first, since the document provider does not
        // know that query.
        val baseUri = uriString.substringBefore("?ts=")
        val documentFile = DocumentFile.fromSingleUri(context, baseUri.toUri())
        if (documentFile != null && documentFile.exists()) {
          if (documentFile.delete()) {
            Log.d(TAG, "Deleted $imageType: $baseUri")
            true
          } else {
            Log.e(TAG, "Failed to delete $imageType: $baseUri")
            false
          }
        } else {
          Log.w(TAG, "$imageType file does not exist: $baseUri")
          // A file that is already gone counts as success, so repeated deletes of the same URI
          // keep returning true.
          true // File doesn't exist, nothing to delete
        }
      } catch (e: Exception) {
        Log.e(TAG, "Error deleting $imageType", e)
        // Any exception, including a revoked permission, reports false, the same as a failed
        // delete.
        false
      }
    }

  /**
   * Searches for a background image matching the platform name.
   *
   * Priority:
   * 1. Exact filename match (platform_name.ext), any supported image or video extension
   * 2. Most recently modified file starting with platform name, any supported image or video extension
   *
   * @param platformName Platform name to search for
   * @return URI of the background, or null if not found
   */
  suspend fun findBackgroundForPlatform(platformName: String): String? =
    withContext(Dispatchers.IO) {
      findImageForPlatform(platformName, BACKGROUNDS_DIR, allowVideo = true)
    }

  /**
   * Searches for a logo image matching the platform name.
   *
   * Priority:
   * 1. Exact filename match (platform_name.ext), any supported image extension
   * 2. Most recently modified file starting with platform name, any supported image extension
   *
   * @param platformName Platform name to search for
   * @return URI of the logo, or null if not found
   */
  suspend fun findLogoForPlatform(platformName: String): String? =
    withContext(Dispatchers.IO) { findImageForPlatform(platformName, LOGOS_DIR) }

  /**
   * Searches for an icon image matching the platform name.
   *
   * Priority:
   * 1. Exact filename match (platform_name.ext), any supported image extension
   * 2. Most recently modified file starting with platform name, any supported image extension
   *
   * @param platformName Platform name to search for
   * @return URI of the icon, or null if not found
   */
  suspend fun findIconForPlatform(platformName: String): String? =
    withContext(Dispatchers.IO) { findImageForPlatform(platformName, ICONS_DIR) }

  /** Shared implementation for finding images matching a platform name (background / logo / icon). */
  private suspend fun findImageForPlatform(
    platformName: String,
    subfolderName: String,
    allowVideo: Boolean = false,
  ): String? =
    withContext(Dispatchers.IO) {
      val platformFolder =
        getPlatformSubfolder(platformName, subfolderName, createIfMissing = false)
          ?: return@withContext null
      // A folder that cannot be listed gives null, the same result as no match.
      val imageFiles = platformFolder.listFiles() ?: return@withContext null
      // Only backgrounds list video extensions; logo and icon lookups ignore video files in their
      // folders.
      val extensions = if (allowVideo) VALID_BACKGROUND_EXTENSIONS else VALID_EXTENSIONS

      // Get all image files in the folder
      val allImages =
        imageFiles.filter { file ->
          file.name?.let { name -> extensions.any { name.endsWith(".$it", ignoreCase = true) } }
            ?: false
        }

      // Try exact match first (any supported image extension) (priority 1)
      var imageFile =
        allImages.find { it.name?.substringBeforeLast(".")?.equals(platformName, ignoreCase = true) ?: false }

      // An exact base-name match returns at once, even when a newer prefix match exists.
      if (imageFile != null) {
        Log.d(TAG, "Found exact match for $platformName in $subfolderName: ${imageFile.uri}")
        return@withContext imageFile.uri.toString()
      }

      // Try prefix match (any supported image extension) (priority 2)
      val matchingImages =
        allImages.filter { file ->
          file.name?.startsWith(platformName, ignoreCase = true) ?: false
        }
      // A prefix match is wider than a platform's own files. For the name "nintendo", both
      // "nintendo_nes.png" and "nintendo_snes.png" qualify, and the newest by lastModified wins.
      imageFile = matchingImages.maxByOrNull { it.lastModified() }

      if (imageFile != null) {
        Log.d(TAG, "Found prefix match for $platformName in $subfolderName: ${imageFile.uri}")
        return@withContext imageFile.uri?.toString()
      }

      null
    }

  /**
   * Searches for the global default background image.
   *
   * Looks for "default.*" (with any supported image or video extension) in
   * assetsBasePath/media/platform_backgrounds/.
   *
   * @return URI of the global default background, or null if not found
   */
  suspend fun findGlobalBackground(): String? =
    withContext(Dispatchers.IO) {
      val assetsBasePath = scrapingSettingsRepository.getAssetsBasePath() ?: return@withContext null
      val assetsBaseUri = assetsBasePath.toUri()
      val assetsBaseFolder =
        try {
          DocumentFile.fromTreeUri(context, assetsBaseUri)
        } catch (e: Exception) {
          Log.e(TAG, "Failed to access assets base folder", e)
          null
        } ?: return@withContext null
      // Lookup only: missing folders yield null, and nothing is created or marked with `.nomedia`.
      val mediaFolder = assetsBaseFolder.findFile("media") ?: return@withContext null
      val backgroundsFolder = mediaFolder.findFile(BACKGROUNDS_DIR) ?: return@withContext null
      val files = backgroundsFolder.listFiles() ?: return@withContext null

      val allImages =
        files.filter { file ->
          file.name?.let { name ->
            VALID_BACKGROUND_EXTENSIONS.any { name.endsWith(".$it", ignoreCase = true) }
          } ?: false
        }
      val defaultFile =
        allImages.find { it.name?.substringBeforeLast(".")?.equals("default", ignoreCase = true) ?: false }

      if (defaultFile != null) {
        Log.d(TAG, "Found global default background: ${defaultFile.uri}")
        return@withContext defaultFile.uri.toString()
      }
      null
    }

  /** Gets the root media backgrounds folder: assets/media/platform_backgrounds. */
  private fun getRootBackgroundsFolder(createIfMissing: Boolean): DocumentFile? {
    val assetsBasePath = scrapingSettingsRepository.getAssetsBasePath() ?: return null
    val assetsBaseUri = assetsBasePath.toUri()

    val assetsBaseFolder =
      try {
        DocumentFile.fromTreeUri(context, assetsBaseUri)
      } catch (e: Exception) {
        Log.e(TAG, "Failed to access assets base folder", e)
        return null
      } ?: return null

    // Outside create mode no access check is made here; a folder that cannot be read simply yields
    // no matches further down.
    if (createIfMissing && !assetsBaseFolder.canWrite()) {
      Log.e(TAG, "Cannot write to assets base folder")
      return null
    }

    val mediaFolder =
      if (createIfMissing) {
        try {
          assetsBaseFolder.findFile("media") ?: assetsBaseFolder.createDirectory("media") ?: return null
        } catch (e: SecurityException) {
          Log.e(TAG, "Permission denied when creating media folder", e)
          return null
        }
      } else {
        assetsBaseFolder.findFile("media") ?: return null
      }
    if (createIfMissing) ensureNoMediaFile(mediaFolder)

    return if (createIfMissing) {
      try {
        mediaFolder.findFile(BACKGROUNDS_DIR) ?: mediaFolder.createDirectory(BACKGROUNDS_DIR)
      } catch (e: SecurityException) {
        Log.e(TAG, "Permission denied when creating $BACKGROUNDS_DIR folder", e)
        null
      }
    } else {
      mediaFolder.findFile(BACKGROUNDS_DIR)
    }
  }

  /**
   * Copies an image/video from a source URI to the default background slot, named `default.<ext>`.
   * Existing `default.*` files are treated as siblings of the slot.
   *
   * @param sourceUri URI of the source media file
   * @return URI string of the saved file, or null on failure
   */
  suspend fun saveGlobalBackground(sourceUri: Uri): String? =
    withContext(Dispatchers.IO) {
      val destFolder = getRootBackgroundsFolder(createIfMissing = true) ?: return@withContext null
      // The matcher decides which existing files count as occupants of the "default" slot,
      // case-insensitively and with any extension, for example "default.png" or "DEFAULT.mp4".
      saveStandaloneBackgroundMedia(
        context,
        destFolder,
        sourceUri,
        "default",
        "global background",
        ::imageExtensionFor,
        { file ->
          file.name?.substringBeforeLast(".")?.equals(
            "default",
            ignoreCase = true,
          ) ?: false
        },
      )
    }

  /**
   * Deletes the global default background images.
   * Deletes all files matching "default.*"
   * (with any extension).
   */
  suspend fun deleteGlobalBackground(): Unit =
    withContext(Dispatchers.IO) {
      try {
        val backgroundsFolder =
          getRootBackgroundsFolder(createIfMissing = false) ?: return@withContext

        backgroundsFolder.listFiles()?.forEach { file ->
          val fileNameWithoutExt = file.name?.substringBeforeLast(".")
          // String?.equals with a non-null argument is false for a null name, so nameless
          // documents are skipped.
          if (fileNameWithoutExt.equals("default", ignoreCase = true)) {
            try {
              // A false from delete() is neither logged nor retried; the remaining matches are
              // still processed.
              if (file.delete()) {
                Log.d(TAG, "Deleted global background: ${file.name}")
              }
            } catch (e: Exception) {
              Log.w(TAG, "Failed to delete global background: ${file.name}", e)
            }
          }
        }
      } catch (e: Exception) {
        Log.e(TAG, "Error deleting global background", e)
      }
    }

  // --- Custom Wallpapers ---

  /**
   * Gets the wallpapers folder: assets/media/wallpapers/
   * Creates the folder if createIfMissing is true.
   */
  private fun getWallpapersFolder(createIfMissing: Boolean): DocumentFile? {
    val assetsBasePath = scrapingSettingsRepository.getAssetsBasePath() ?: return null
    val assetsBaseUri = assetsBasePath.toUri()

    val assetsBaseFolder =
      try {
        DocumentFile.fromTreeUri(context, assetsBaseUri)
      } catch (e: Exception) {
        Log.e(TAG, "Failed to access assets base folder", e)
        return null
      } ?: return null

    if (createIfMissing && !assetsBaseFolder.canWrite()) {
      Log.e(TAG, "Cannot write to assets base folder")
      return null
    }

    val mediaFolder =
      if (createIfMissing) {
        try {
          assetsBaseFolder.findFile("media") ?: assetsBaseFolder.createDirectory("media") ?: return null
        } catch (e: SecurityException) {
          Log.e(TAG, "Permission denied when creating media folder", e)
          return null
        }
      } else {
        assetsBaseFolder.findFile("media") ?: return null
      }
    if (createIfMissing) ensureNoMediaFile(mediaFolder)

    return if (createIfMissing) {
      try {
        mediaFolder.findFile("wallpapers") ?: mediaFolder.createDirectory("wallpapers")
      } catch (e: SecurityException) {
        Log.e(TAG, "Permission denied when creating wallpapers folder", e)
        null
      }
    } else {
      mediaFolder.findFile("wallpapers")
    }
  }

  /** Searches for a custom wallpaper of the given [slot], returning its URI, or null if not found. */
  suspend fun findCustomWallpaper(slot: WallpaperSlot = WallpaperSlot.Primary): String? =
    withContext(Dispatchers.IO) {
      val wallpapersFolder = getWallpapersFolder(createIfMissing = false) ?: return@withContext null
      val files = wallpapersFolder.listFiles() ?: return@withContext null
      // Pick the newest matching file across any extension.
      files
        .filter { file -> matchesWallpaperFile(file.name, slot) }
        .maxByOrNull { it.lastModified() }
        ?.let { file ->
          Log.d(TAG, "Found ${slot.name.lowercase()} custom wallpaper: ${file.uri}")
          return@withContext file.uri.toString()
        }
      null
    }

  /** Copies the current custom wallpaper of slot [from] into slot [to]. */
  suspend fun copyCustomWallpaper(from: WallpaperSlot, to: WallpaperSlot): String? =
    withContext(Dispatchers.IO) {
      try {
        // When the source slot is empty, nothing is written and any wallpaper already in the
        // target slot is kept.
        val fromUri = findCustomWallpaper(from) ?: return@withContext null
        // The source is the stored wallpaper itself, resolved as a plain document URI. A copy is
        // written into the target slot, and the source slot is left untouched.
        saveCustomWallpaper(stripCacheBustingParam(fromUri).toUri(), to)
      } catch (e: Exception) {
        Log.e(TAG, "Failed to copy custom wallpaper from ${from.name.lowercase()} to ${to.name.lowercase()}", e)
        null
      }
    }

  /** Saves a custom wallpaper to assets/media/wallpapers/ under [slot] (single file per slot). */
  suspend fun saveCustomWallpaper(sourceUri: Uri, slot: WallpaperSlot = WallpaperSlot.Primary): String? =
    withContext(Dispatchers.IO) {
      val destFolder = getWallpapersFolder(createIfMissing = true) ?: return@withContext null
      saveStandaloneBackgroundMedia(
        context,
        destFolder,
        sourceUri,
        slot.fileBaseName,
        "${slot.name.lowercase()} custom wallpaper",
        ::imageExtensionFor,
        { file -> matchesWallpaperFile(file.name, slot) },
      )
    }

  /** Deletes the custom wallpaper for the given [slot] from disk. */
  suspend fun deleteCustomWallpaper(slot: WallpaperSlot = WallpaperSlot.Primary): Unit =
    withContext(Dispatchers.IO) {
      // Failures on single files are logged and skipped; only an error while resolving or listing
      // the folder reaches this outer catch.
      try {
        val wallpapersFolder =
          getWallpapersFolder(createIfMissing = false) ?: return@withContext

        wallpapersFolder.listFiles()?.forEach { file ->
          if (matchesWallpaperFile(file.name, slot)) {
            try {
              if (file.delete()) {
                Log.d(TAG, "Deleted ${slot.name.lowercase()} custom wallpaper: ${file.name}")
              }
            } catch (e: Exception) {
              Log.w(TAG, "Failed to delete ${slot.name.lowercase()} custom wallpaper: ${file.name}", e)
            }
          }
        }
      } catch (e: Exception) {
        Log.e(TAG, "Error deleting ${slot.name.lowercase()} custom wallpaper", e)
      }
    }

    companion object {
        private const val TAG = "PlatformImageManager"
        private const val BACKGROUNDS_DIR = "platform_backgrounds"
        private const val LOGOS_DIR = "platform_logos"
        private const val ICONS_DIR = "platform_icons"
        private const val INTRO_VIDEOS_DIR = "platform_intro_videos"
        /**
         * "jpeg" is accepted when reading, so files placed by hand are found even though saves
         * always write "jpg".
         */
        private val VALID_EXTENSIONS = listOf("jpg", "jpeg", "png", "webp", "gif", "svg")
        // Backgrounds additionally accept the supported video extensions.
        private val VALID_BACKGROUND_EXTENSIONS: List<String> = VALID_EXTENSIONS + VIDEO_FILE_EXTENSIONS
        private const val VIDEO_DEFAULT_MIME_TYPE = "video/mp4"

        /** Strips cache-busting suffix from a URI built by this manager. */
        fun stripCacheBustingParam(uri: String): String = uri.substringBefore("?ts=")

        /** True when [name] is `<slot base name>.<ext>` with a supported background extension. */
        internal fun matchesWallpaperFile(name: String?, slot: WallpaperSlot): Boolean {
            if (name == null) return false
            val baseName = name.substringBeforeLast(".")
            val hasValidExtension =
                VALID_BACKGROUND_EXTENSIONS.any { name.endsWith(".$it", ignoreCase = true) }
            // Both parts must hold. "<base>.PNG" matches, while "<base>.txt" and "<base>.bak.png"
            // (whose base name is "<base>.bak") do not.
            return baseName.equals(slot.fileBaseName, ignoreCase = true) && hasValidExtension
        }

        /**
         * The extension is used as given, without a leading dot.
         */
        internal fun buildWallpaperFilename(slot: WallpaperSlot, extension: String): String =
            "${slot.fileBaseName}.$extension"
    }
}
