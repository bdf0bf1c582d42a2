package com.obnelia.launcher.data.repositories

import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.scraping.errors.MediaSaveError
import com.obnelia.launcher.data.scraping.errors.toScrapeException
import com.obnelia.launcher.data.scraping.network.MediaDownloadClient
import com.obnelia.launcher.data.scraping.provider.LogoMedia
import com.obnelia.launcher.data.scraping.provider.VideoMedia
import com.obnelia.launcher.data.scraping.storage.MediaFileStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ScrapingRepository @Inject constructor(
private val gameMediaDao: GameMediaDao,
private val mediaFileStore: MediaFileStore,
private val mediaDownloadClient: MediaDownloadClient
) {

/**
 * Download and save logo(s) for a ROM.
 *
 * Uses [downloadAndSaveMediaBatch] with a logo-specific [BatchMediaConfig].
 *
 * @param logos List of logos from metadata provider.
 * @param platformId Platform ID for directory organization.
 * @param romId ROM ID for linking.
 * @param maxLogos Maximum logos to save (default 1).
 * @return The number of logos successfully saved.
 */
suspend fun downloadAndSaveLogos(
	logos: List<LogoMedia>,
	platformId: String,
	romId: String,
	maxLogos: Int = 1
): Result<Int> {
	// fileSuffix here must match the "_logo_" that downloadLogo passes, or names built by the
	// batch step and by the download will differ.
	val config = BatchMediaConfig(
		mediaType = MediaType.LOGO,
		fileSuffix = "_logo_",
		defaultExtension = "png",
		mimeType = "image/png",
		batchDownloadFn = ::downloadLogo
	)
	return downloadAndSaveMediaBatch(logos.map { it.toBatchItem() }, platformId, romId, maxLogos, config)
}
/**
 * Download a logo from a URL and save it to local storage on the IO dispatcher.
 * Falls back to PNG when the server reports no MIME type.
 *
 * @param imageUrl URL of the logo to download.
 * @param parentFolder DocumentFile directory to save into.
 * @param sanitizedName Base name for the file (without extension).
 * @param index Index for file naming (e.g., "_logo_0.png", "_logo_1.png").
 */
private suspend fun downloadLogo(
	imageUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	index: Int
): Result<String> = withContext(Dispatchers.IO) {
	// Every fallback is PNG, so an unrecognised image format is still stored under a PNG name and
	// type.
	downloadMediaFile(
		imageUrl = imageUrl,
		parentFolder = parentFolder,
		sanitizedName = sanitizedName,
		fileSuffix = "_logo_",
		index = index,
		defaultMimeType = "image/png",
		defaultExtension = "png",
		defaultFileMimeType = "image/png",
	)
}

/**
 * Download an image and save it to [parentFolder].
 *
 * The file extension and MIME type are picked from the response's MIME type (PNG or WebP),
 * falling back to the given defaults.
 */
private fun downloadMediaFile(
	imageUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	fileSuffix: String,
	index: Int,
	defaultMimeType: String,
	defaultExtension: String,
	defaultFileMimeType: String,
): Result<String> {
	// Downloads are capped at MAX_IMAGE_SIZE_BYTES. The lambda supplies the message used when an
	// image exceeds the cap.
	val downloadResult = mediaDownloadClient.download(imageUrl, MEDIA_CACHE_DIR, MAX_IMAGE_SIZE_BYTES) { "Image too large" }
	// The return inside getOrElse leaves downloadMediaFile at once. Any download error is mapped
	// to a scrape exception, with DownloadFailed as the fallback.
	val media = downloadResult.getOrElse { error ->
		return Result.failure(error.toScrapeException(MediaSaveError.DownloadFailed()))
	}
	// A blank MIME type from the server is treated as the default, so the extension checks below
	// then pick the default format.
	val mimeType = media.mimeType.ifBlank { defaultMimeType }
	// The MIME type is matched by substring and PNG is checked before WebP. For logos,
	// "image/jpeg" matches neither and is saved as ".png" with "image/png".
	val fileExtension = when {
		mimeType.contains("png", ignoreCase = true) -> "png"
		mimeType.contains("webp", ignoreCase = true) -> "webp"
		else -> defaultExtension
	}
	// For example, sanitizedName "Doom", suffix "_logo_" and index 0 give "Doom_logo_0.png".
	val filename = "$sanitizedName$fileSuffix$index.$fileExtension"
	// The stored MIME type follows the chosen extension rather than the server's value, so the
	// name and type always agree.
	val fileMimeType = when (fileExtension) {
		"png" -> "image/png"
		"webp" -> "image/webp"
		else -> defaultFileMimeType
	}
	return mediaFileStore.writeFile(parentFolder, fileMimeType, filename, media.bytes, true)
}

/**
 * Get or create the logos subfolder for a platform.
 *
 * Thin delegate to [MediaFileStore.getOrCreatePlatformMediaSubfolder].
 *
 * @param platformName Platform display name
 * @return DocumentFile for the platform's logos folder
 */
private suspend fun getOrCreatePlatformLogosFolder(platformName: String): DocumentFile =
	mediaFileStore.getOrCreatePlatformMediaSubfolder(platformName, "logos")

/**
 * Get all saved logos for a ROM.
 *
 * @param romId The ROM ID
 * @param platformId The platform ID
 * @return List of logo records
 */
suspend fun getLogosForRom(romId: String, platformId: String): List<GameMedia> = gameMediaDao.getMediaByType(romId, platformId, MediaType.LOGO)

/**
 * Clear all scraped logos for a platform.
 *
 * @param platformId Platform ID to clear logos for
 */
suspend fun clearScrapedLogosForPlatform(platformId: String) {
	// The DAO call runs on the IO dispatcher so the caller's thread is not blocked by the
	// database.
	withContext(Dispatchers.IO) {
		gameMediaDao.clearScrapedMediaByTypeForPlatform(platformId, MediaType.LOGO)
	}
}

/**
 * Download and save video(s) for a ROM.
 *
 * Pre-filters videos by [MAX_VIDEO_SIZE_BYTES] before handing them to
 * [downloadAndSaveMediaBatch].
 *
 * @param videos List of videos from metadata provider.
 * @param platformId Platform ID for directory organization.
 * @param romId ROM ID for linking.
 * @param maxVideos Maximum videos to save (default 1).
 * @return The number of videos successfully saved.
 */
suspend fun downloadAndSaveVideos(
	videos: List<VideoMedia>,
	platformId: String,
	romId: String,
	maxVideos: Int = 1
): Result<Int> {
	// Pre-filter by size before downloading.
	val filteredVideos = filterVideosWithinSizeCap(videos, MAX_VIDEO_SIZE_BYTES)
	// fileSuffix here must match the "_video_" that downloadVideo passes.
	val config = BatchMediaConfig(
		mediaType = MediaType.VIDEO,
		fileSuffix = "_video_",
		defaultExtension = "mp4",
		mimeType = "video/mp4",
		batchDownloadFn = ::downloadVideo
	)
	// Videos over the size cap are already dropped, so maxVideos only counts videos within the
	// cap.
	return downloadAndSaveMediaBatch(
		filteredVideos.map { it.toBatchItem() },
		platformId,
		romId,
		maxVideos,
		config
	)
}
/**
 * Download a video from a URL and save it to local storage on the IO dispatcher.
 * Delegates the HTTP download to [MediaDownloadClient] through [downloadVideoFile].
 *
 * @param videoUrl URL of the video to download.
 * @param parentFolder DocumentFile directory to save into.
 * @param sanitizedName The sanitized base name for the file.
 * @param index Index for file naming (e.g., "_video_0.mp4", "_video_1.mp4").
 */
private suspend fun downloadVideo(
	videoUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	index: Int
): Result<String> = withContext(Dispatchers.IO) {
	downloadVideoFile(videoUrl, parentFolder, sanitizedName, "_video_", index)
}

/**
 * Shared implementation for downloading and saving a video from a URL to local storage.
 *
 * Streams the download, capped at [MAX_VIDEO_SIZE_BYTES], and picks the file extension
 * and MIME type from the response's MIME type so they match the container format.
 */
private fun downloadVideoFile(
	videoUrl: String,
	parentFolder: DocumentFile,
	sanitizedName: String,
	fileSuffix: String,
	index: Int
): Result<String> {
	// The response is written straight to storage inside onResponse, so the whole video is never
	// held as one byte array. The size cap applies while streaming.
	val downloadResult = mediaDownloadClient.downloadStream(
		urlString = videoUrl,
		logTag = MEDIA_CACHE_DIR,
		maxBytes = MAX_VIDEO_SIZE_BYTES,
		onResponse = { mimeType, input ->
			// Determine the file extension from the response's MIME type.
			val fileExtension = videoFileExtensionForMime(mimeType)
			mediaFileStore.writeFileFromStream(
				parentFolder = parentFolder,
				mimeType = videoMimeTypeForExtension(fileExtension),
				filename = "$sanitizedName$fileSuffix$index.$fileExtension",
				input,
				overwrite = true,
			)
		},
	)
	// Map a download failure to a generic DownloadFailed scrape error.
	return downloadResult.getOrElse { Result.failure(it.toScrapeException(MediaSaveError.DownloadFailed())) }
}

/**
 * Get or create the videos subfolder for a platform.
 *
 * Thin delegate to [MediaFileStore.getOrCreatePlatformMediaSubfolder].
 *
 * @param platformName Platform display name
 * @return DocumentFile for the platform's videos folder
 */
private suspend fun getOrCreatePlatformVideosFolder(platformName: String): DocumentFile =
	mediaFileStore.getOrCreatePlatformMediaSubfolder(platformName, "videos")
}
