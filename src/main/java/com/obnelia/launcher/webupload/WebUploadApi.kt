package com.obnelia.launcher.webupload

import com.squareup.moshi.JsonClass
import java.net.URLEncoder

/**
 * Shared contract constants and DTOs for the LAN upload/management web server.
 *
 * Paths, error reason names and DTO shapes are defined here so server and client
 * stay in agreement.
 */
object WebUploadApi {

    // Routes
    const val LOGIN_PATH = "/api/login"
    const val LOGOUT_PATH = "/api/logout"
    const val PLATFORMS_PATH = "/api/platforms"
    const val EVENTS_PATH = "/api/events"
    // Per-platform sub-paths
    const val UPLOAD_SUBPATH = "upload"
    const val FOLDERS_SUBPATH = "folders"
    const val EDIT_SUBPATH = "edit"
    const val DELETE_SUBPATH = "delete"
    const val COVER_PATH = "/api/media/cover"
    const val GAME_DETAIL_SUBPATH = "game"
    const val COVER_SUBPATH = "cover"

    const val SCHEME = "http"

    // Session cookie name
    const val SESSION_COOKIE = "rhsession"

    // Response status values
    const val STATUS_OK = "ok"
    const val STATUS_ERROR = "error"
    // Error reason keys
    const val ERROR_NO_WRITABLE_FOLDER = "no_writable_folder"
    const val ERROR_READ_ONLY = "read_only"
    const val ERROR_EDIT_TOO_LARGE = "edit_too_large"
    const val ERROR_NOT_FOUND = "not_found"
    const val ERROR_UNKNOWN_PLATFORM = "unknown_platform"
    const val ERROR_IO = "io_error"
    const val ERROR_TRANSFER_BUSY = "transfer_busy"
    const val ERROR_INVALID_FILE_SIZE = "invalid_file_size"
    const val ERROR_INVALID_MULTIPART = "invalid_multipart"
    const val ERROR_INVALID_IMAGE = "invalid_image"

    // Header carrying an upload's file size
    const val FILE_SIZE_HEADER = "X-File-Size"
    // Pairing URL fragment name (the PIN lives in the fragment, not the query): "#pin=<PIN>"
    const val PIN_FRAGMENT = "pin"

    /** Builds the pairing URL: http://<ip>:<port>/#pin=<PIN>. */
    fun pairingUrl(ip: String, port: Int, pin: String): String {
        return "$SCHEME://$ip:$port/#$PIN_FRAGMENT=${encode(pin)}"
    }

    /** Builds the cover URL for a game: /api/media/cover?platformId=&gameId=. */
    fun coverUrl(platformId: String, gameId: String): String {
        // The result is a relative path, so it works from whatever host served the page. For
        // example, ("snes", "a b") gives "/api/media/cover?platformId=snes&gameId=a+b".
        return "$COVER_PATH?platformId=${encode(platformId)}&gameId=${encode(gameId)}"
    }

    private fun encode(value: String): String {
        // URLEncoder does form encoding, so a space becomes "+" rather than "%20" and "/" becomes
        // "%2F". Passing the charset name keeps every value UTF-8 encoded.
        return URLEncoder.encode(value, Charsets.UTF_8.name())
    }

    // --- DTOs (keep names/fields exactly so JSON is server/client-compatible) ---

    @JsonClass(generateAdapter = true)
    data class LoginRequest(val pin: String)

    @JsonClass(generateAdapter = true)
    data class PlatformDto(val id: String, val name: String, val gameCount: Int, val writable: Boolean)

    @JsonClass(generateAdapter = true)
    data class FolderDto(val id: String, val label: String)

    @JsonClass(generateAdapter = true)
    data class FoldersResponseDto(val folders: List<FolderDto>, val extensions: List<String>)

    @JsonClass(generateAdapter = true)
    data class GameDto(val id: String, val name: String, val fileName: String, val sizeBytes: Long?, val coverUrl: String?)

    @JsonClass(generateAdapter = true)
    data class UploadResponseDto(val results: List<UploadResultDto>)

    /**
     * reason and bytes default to null, so a result can carry just a name and status.
     */
    @JsonClass(generateAdapter = true)
    data class UploadResultDto(val name: String, val status: String, val reason: String? = null, val bytes: Long? = null)

    @JsonClass(generateAdapter = true)
    data class GameDetailDto(
        val id: String,
        val name: String,
        val customName: String?,
        val displayName: String,
        val genre: String?,
        val releaseDate: String?,
        val publisher: String?,
        val developer: String?,
        val description: String?,
        val isFavorite: Boolean,
        val isHidden: Boolean,
        val hasCover: Boolean,
    )

    /**
     * Moshi falls back to these defaults for absent keys, so an edit that omits isFavorite or
     * isHidden sets that flag to false.
     */
    @JsonClass(generateAdapter = true)
    data class MetadataEditDto(
        val customName: String? = null,
        val genre: String? = null,
        val releaseDate: String? = null,
        val publisher: String? = null,
        val developer: String? = null,
        val description: String? = null,
        val isFavorite: Boolean = false,
        val isHidden: Boolean = false,
    )

    @JsonClass(generateAdapter = true)
    data class ErrorDto(val error: String)
}
