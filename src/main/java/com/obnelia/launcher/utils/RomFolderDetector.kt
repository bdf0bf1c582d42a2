package com.obnelia.launcher.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.data.PlatformAliases
import com.obnelia.launcher.data.models.PlatformEmulatorCompatibility
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import java.io.File
import java.util.Locale

/**
 * Utility class to detect ROMs folders in common locations on Android.
 * 
 * Uses StorageManager.getStorageVolumes() to enumerate all volumes (including ROMs
 * folders on SD cards / USB OTG) and constructs SAF URIs for picking ROM directories.
 */
object RomFolderDetector {
    
    private const val TAG = "RomFolderDetector"
    private const val ROMS_FOLDER_NAME = "ROMs"
    
    // Shared constants for SAF document ID parsing and storage path resolution
    private const val PRIMARY_VOLUME_ID = "primary"
    private const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"
    private const val STORAGE_ROOT_PATH = "/storage"
    private const val PRIMARY_STORAGE_PATH = "/storage/emulated/0"
    private const val DOCUMENT_ID_VOLUME_SEPARATOR = ':'
    private const val ENCODED_DOCUMENT_ID_VOLUME_SEPARATOR = "%3A"
    
    /**
     * Result of attempting to detect a ROMs folder.
     */
    sealed class DetectionResult {
        /** A ROMs folder was found and we have permission to access it. */
        data class AlreadyGranted(val uri: Uri, val displayPath: String) : DetectionResult()
        /** A ROMs folder was found but we don't have permission yet. Use the suggested URI with SAF picker. */
        data class FoundButNeedsPermission(val suggestedUri: Uri, val displayPath: String) : DetectionResult()
        /** No ROMs folder was found. */
        object NotFound : DetectionResult()
    }

    /**
     * Builds the primary ROMs folder picker document ID if it exists, otherwise returns the
     * primary storage root document ID.
     */
    internal fun primaryRomsPickerDocumentId(romsFolderExists: Boolean): String {
        // Yields "primary:ROMs" when the folder exists, otherwise "primary:". The empty part after
        // the separator addresses the root of primary storage.
        return "$PRIMARY_VOLUME_ID$DOCUMENT_ID_VOLUME_SEPARATOR${if (romsFolderExists) ROMS_FOLDER_NAME else ""}"
    }
    
    /**
     * Builds an SAF URI for the primary external storage root.
     *
     * Note: Uses DocumentsContract.buildDocumentUri to create a single-document URI
     * (not a tree URI).
     *
     * @return URI representing the primary external storage root
     */
    fun buildPrimaryStorageUri(): Uri {
        // The document ID "primary:" with nothing after the separator is the root of primary
        // storage.
        return DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, "$PRIMARY_VOLUME_ID$DOCUMENT_ID_VOLUME_SEPARATOR")
    }

    /**
     * Builds the best ROMs folder picker start URI for the primary external storage.
     * If a primary ROMs folder exists, the URI points inside it.
     * Otherwise, fall back to the primary external storage root.
     */
    fun buildPrimaryRomsPickerUri(context: Context): Uri {
        // Either check is enough to count as existing. The SAF query goes first, and the
        // java.io.File check covers cases where the query returns no row or throws.
        val romsDocumentId = primaryRomsPickerDocumentId(
            checkFolderExistsViaSAF(context, "$PRIMARY_VOLUME_ID$DOCUMENT_ID_VOLUME_SEPARATOR$ROMS_FOLDER_NAME") ||
                checkFolderExistsViaFile("$PRIMARY_STORAGE_PATH/$ROMS_FOLDER_NAME")
        )
        return DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, romsDocumentId)
    }
    
    /**
     * Builds an SAF URI for the first removable storage volume (e.g., SD card, USB OTG).
     *
     * Note: Uses DocumentsContract.buildDocumentUri (not buildTreeDocumentUri) to create
     * a single-document URI.
     *
     * @return URI representing the removable storage root, or null if no removable storage found
     */
    fun buildRemovableStorageUri(context: Context): Uri? {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
            ?: return null
        
        val storageVolumes: List<StorageVolume> = storageManager.storageVolumes
        
        // Find first non-primary mounted volume
        val removableVolume = storageVolumes.firstOrNull { volume: StorageVolume ->
            !volume.isPrimary && volume.state == Environment.MEDIA_MOUNTED
        }
        
        return if (removableVolume != null) {
            val volumeId = removableVolume.uuid
            if (volumeId != null) {
                // Only the first mounted non-primary volume is considered. If it has no UUID, the
                // result is null even when a later volume has one.
                DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, "$volumeId$DOCUMENT_ID_VOLUME_SEPARATOR")
            } else null
        } else null
    }
    
    /**
     * Detects ALL ROMs folders across all storage volumes.
     * Uses StorageManager to enumerate volumes (including SD cards / USB OTG), constructs
     * SAF tree URIs for them, and checks if persisted URI permissions already exist for
     * those URIs.
     *
     * @return List of DetectionResult - one for each found ROMs folder. Empty if none found.
     */
    fun detectAllRomFolders(context: Context): List<DetectionResult> {
        val results = mutableListOf<DetectionResult>()
        
        try {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager
                ?: return results
            val storageVolumes = storageManager.storageVolumes
            
            for (volume in storageVolumes) {
                val volumeId = volume.uuid
                // SAF document IDs: "primary" for internal, "uuid" for removable
                val docId = when {
                    // The primary volume is always addressed as "primary", never by its UUID.
                    volume.isPrimary -> "$PRIMARY_VOLUME_ID$DOCUMENT_ID_VOLUME_SEPARATOR$ROMS_FOLDER_NAME"
                    volumeId != null -> "$volumeId$DOCUMENT_ID_VOLUME_SEPARATOR$ROMS_FOLDER_NAME"
                    else -> continue
                }
                
                // Human-readable path for UI display
                val displayRomsPath = when {
                    // Removable volumes are shown under their UUID, e.g.
                    // "/storage/ABC1-2345/ROMs".
                    volume.isPrimary -> "$PRIMARY_STORAGE_PATH/$ROMS_FOLDER_NAME"
                    else -> "$STORAGE_ROOT_PATH/$volumeId/$ROMS_FOLDER_NAME"
                }
                
                // A volume whose ROMs folder fails both checks gets no result, so the returned
                // list can be shorter than the volume count.
                val romsExists = checkFolderExistsViaSAF(context, docId) ||
                    checkFolderExistsViaFile(displayRomsPath)
                
                if (!romsExists) continue
                
                Log.d(TAG, "Found ROMs folder: $displayRomsPath")
                // The tree URI is what AlreadyGranted carries and what persisted grants are
                // compared against. FoundButNeedsPermission gets the document URI built below
                // instead.
                val suggestedUri = DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, docId)
                // Single-document URI handed out when permission is still missing
                val pickerUri = DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, docId)
                
                // This is re-read for every volume that has a ROMs folder.
                val persistedUris = context.contentResolver.persistedUriPermissions
                
                // Check if we already have persisted permission for this URI
                val alreadyGranted = persistedUris.any { perm ->
                    val uriStr = perm.uri.toString()
                    // Match exact treeUri, or match by document ID in the URI string
                    uriStr == suggestedUri.toString() ||
                    (volume.isPrimary && uriStr.endsWith("/tree/primary%3AROMs")) ||
                    (volumeId != null && uriStr.endsWith("/tree/${volumeId}%3AROMs"))
                }
                
                if (alreadyGranted) {
                    Log.d(TAG, "Permission already granted for: $displayRomsPath")
                    results.add(DetectionResult.AlreadyGranted(suggestedUri, displayRomsPath))
                } else {
                    Log.d(TAG, "ROMs folder exists but no SAF permission: $displayRomsPath")
                    results.add(DetectionResult.FoundButNeedsPermission(pickerUri, displayRomsPath))
                }
            }
        } catch (e: Exception) {
            // Results collected before the failure are still returned, so a failure partway can
            // yield a partial list.
            Log.e(TAG, "Error detecting ROMs folders", e)
        }
        
        return results
    }
    
    /**
     * Checks if a folder exists by querying its document via the SAF ContentResolver.
     * The folder counts as existing if the query returns at least one row.
     */
    private fun checkFolderExistsViaSAF(context: Context, documentId: String): Boolean {
        return try {
            val uri = DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, documentId)
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID),
                null, null, null
            )
            // moveToFirst() is true only if the query returned at least one row. A null cursor
            // counts as not existing.
            cursor?.use {
                it.moveToFirst()
            } ?: false
        } catch (e: Exception) {
            // Document doesn't exist or isn't accessible
            false
        }
    }
    
    /**
     * Checks if a folder exists using file system checks (fallback).
     */
    private fun checkFolderExistsViaFile(path: String): Boolean {
        return try {
            val folder = File(path)
            // A plain file named like the folder counts as not existing.
            folder.exists() && folder.isDirectory
        } catch (e: SecurityException) {
            // Cannot determine without permission
            false
        }
    }
    
    /**
     * Checks if we have persisted URI permission for the ROMs folder.
     */
    fun hasRomsFolderPermission(context: Context): Boolean {
        // This runs the full detection, including volume enumeration and existence queries, on
        // every call.
        val results = detectAllRomFolders(context)
        return results.any { it is DetectionResult.AlreadyGranted }
    }
    
    /**
     * Represents a ROM folder stored in the ROMs directory.
     * The ROM folders (e.g., ROMs/snes/) are located inside the ROMs folder
     * that was granted via SAF permission.
     */
    data class RomFolderInfo(
        val parentTreeUri: Uri,      // The granted ROMs folder URI (e.g., content://.../ROMs)
        val subfolderDocId: String?, // SAF doc ID of the platform subfolder
                                     // If null, the parentTreeUri IS the platform folder
        val displayPath: String      // Display path for the ROM folder (e.g., /storage/emulated/0/ROMs/snes)
    ) {
        /** True if this ROM folder is under a subfolder of a granted ROMs folder */
        val isAutoDetected: Boolean get() = subfolderDocId != null
        
        /**
         * Returns the URI that should be used for document tree operations.
         * This is always the granted folder URI (without subfolder doc ID).
         */
        fun getEffectiveUri(): Uri = parentTreeUri
    }
    
    /**
     * Scans a ROMs folder for platform subfolders.
     * Returns a map of platform name to list of RomFolderInfo.
     */
    fun scanFolderForPlatforms(
        context: Context,
        parentUri: Uri,
        displayPathPrefix: String = getDisplayPath(parentUri),
        platformJsonRepository: PlatformJsonRepository? = null
    ): Map<String, List<RomFolderInfo>> {
        val platformToUris = mutableMapOf<String, MutableList<RomFolderInfo>>()
        
        try {
            // A URI that DocumentFile cannot open as a tree yields an empty map rather than an
            // error.
            val parentDoc = DocumentFile.fromTreeUri(context, parentUri) ?: return emptyMap()
            
            // Use comprehensive platform list including all aliases
            val knownPlatforms = PlatformEmulatorCompatibility.getAllKnownPlatformNamesAndAliases(platformJsonRepository)
            
            for (file in parentDoc.listFiles()) {
                // Locale.ROOT keeps lowercasing independent of the device language. Entries with
                // no name are skipped.
                val folderName = file.name?.lowercase(Locale.ROOT) ?: continue
                // Normalize folder name before matching against known platforms
                val normalizedFolderName = PlatformAliases.normalize(folderName)
                // Matching uses the normalized name, but the JSON mapping below receives the
                // un-normalized lowercased name.
                if (file.isDirectory && normalizedFolderName in knownPlatforms) {
                    // Prefer JSON-based folder mapping when available, fall back to the lowercased folder name
                    val platformKey = if (platformJsonRepository != null && platformJsonRepository.isInitialized()) {
                        platformJsonRepository.mapFolderNameToPlatform(folderName)
                            ?: folderName
                    } else {
                        // Legacy: find canonical name via normalized comparison, fall back to the lowercased folder name
                        PlatformEmulatorCompatibility.getAllPlatformTemplates(null)
                            .firstOrNull { platform ->
                                PlatformAliases.normalize(platform.internalName) == normalizedFolderName ||
                                platform.aliases.any { PlatformAliases.normalize(it) == normalizedFolderName }
                            }?.internalName?.lowercase(Locale.ROOT)
                            ?: folderName
                    }
                    
                    // Platform folders whose URI yields no document ID are left out of the result.
                    val subfolderDocId = extractDocumentId(file.uri)
                    if (subfolderDocId != null) {
                        // The path uses the lowercased folder name, so it can differ in case from
                        // the name on disk.
                        val displayPath = "$displayPathPrefix/$folderName"
                        platformToUris
                            .getOrPut(platformKey) { mutableListOf() }
                            .add(RomFolderInfo(
                                parentTreeUri = parentUri,
                                subfolderDocId = subfolderDocId,
                                displayPath = displayPath
                            ))
                    }
                }
            }
        } catch (e: Exception) {
            // Platforms found before the failure are still returned.
            Log.e(TAG, "Error scanning folder for platforms: $parentUri", e)
        }
        
        return platformToUris
    }
    
    /**
     * Scans all ROMs folders that were granted via SAF and returns platform subfolder URIs.
     * Returns a map of platform name to list of RomFolderInfo.
     */
    fun getPlatformFoldersInRoms(
        context: Context,
        platformJsonRepository: PlatformJsonRepository? = null
    ): Map<String, List<RomFolderInfo>> {
        // Collect all AlreadyGranted ROMs folder URIs
        val grantedRomsUris = detectAllRomFolders(context)
            .filterIsInstance<DetectionResult.AlreadyGranted>()

        if (grantedRomsUris.isEmpty()) return emptyMap()

        val platformToUris = mutableMapOf<String, MutableList<RomFolderInfo>>()

        for (granted in grantedRomsUris) {
            // The same platform found under several granted ROMs folders gets all of its folders
            // merged into one list.
            for ((platform, folders) in scanFolderForPlatforms(context, granted.uri, granted.displayPath, platformJsonRepository)) {
                platformToUris.getOrPut(platform) { mutableListOf() }.addAll(folders)
            }
        }

        return platformToUris
    }
    
    /**
     * Extracts the document ID from a "content://" SAF URI.
     */
    fun extractDocumentId(uri: Uri): String? {
        return try {
            val path = uri.toString()
            // Find "/document/" in the URI and extract everything after it
            val marker = "/document/"
            // lastIndexOf picks the document part of a tree-plus-document URI. For example,
            // ".../tree/primary%3AROMs/document/primary%3AROMs%2Fsnes" yields "primary:ROMs/snes".
            val markerIndex = path.lastIndexOf(marker)
            if (markerIndex != -1) {
                val encodedPart = path.substring(markerIndex + marker.length)
                Uri.decode(encodedPart)
            } else {
                // If no /document/ found, let DocumentsContract resolve the ID
                if (DocumentsContract.isTreeUri(uri)) {
                    // A bare tree URI such as ".../tree/primary%3AROMs" resolves to its tree
                    // document ID, "primary:ROMs".
                    DocumentsContract.getTreeDocumentId(uri)
                } else {
                    DocumentsContract.getDocumentId(uri)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to extract document ID from: $uri", e)
            // This covers URIs with no document ID at all, such as plain file paths, for which
            // DocumentsContract throws.
            null
        }
    }

    /**
     * Maps a SAF document ID to a /storage path, e.g. "primary:ROMs/snes" to
     * "/storage/emulated/0/ROMs/snes" and "ABC1-2345:" to "/storage/ABC1-2345". The volume ID
     * "primary" is matched ignoring case.
     */
    internal fun formatSafDocumentIdPath(documentId: String): String {
        if (documentId.equals(PRIMARY_VOLUME_ID, ignoreCase = true)) {
            return PRIMARY_STORAGE_PATH
        }

        val volumeSeparatorIndex = documentId.indexOf(DOCUMENT_ID_VOLUME_SEPARATOR)
        // An ID without a volume separator is returned unchanged.
        if (volumeSeparatorIndex < 0) return documentId

        val volumeId = documentId.substring(0, volumeSeparatorIndex)
        val relativePath = documentId.substring(volumeSeparatorIndex + 1)
        val volumeRoot = if (volumeId.equals(PRIMARY_VOLUME_ID, ignoreCase = true)) {
            PRIMARY_STORAGE_PATH
        } else {
            "$STORAGE_ROOT_PATH/$volumeId"
        }

        return if (relativePath.isBlank()) {
            volumeRoot
        } else {
            "${volumeRoot}/${relativePath}"
        }
    }

    /**
     * Gets a /storage-style display path from the SAF document ID of a URI.
     * Returns null if the URI doesn't contain a document ID.
     */
    fun getVolumeAwareDisplayPath(uri: Uri): String? {
        val documentId = extractDocumentId(uri) ?: return null
        return formatSafDocumentIdPath(documentId)
    }
    
    /**
     * Gets a user-friendly display path from a URI.
     */
    fun getDisplayPath(uri: Uri): String {
        return try {
            // Uri.path is already decoded. For
            // ".../tree/primary%3AROMs/document/primary%3AROMs%2Fsnes" this yields "ROMs/snes":
            // the volume prefix is dropped.
            val path = uri.path ?: uri.toString()
            // Extract meaningful portion
            if (path.contains("document/")) {
                // substringAfter takes the first "document/", whereas extractDocumentId uses the
                // last marker.
                val encodedPart = path.substringAfter("document/")
                val decoded = Uri.decode(encodedPart)
                // Return the part after the last ':'
                decoded.substringAfterLast(":")
            } else {
                // Tree URIs without a document part are returned as their whole decoded path, e.g.
                // "/tree/primary:ROMs".
                path
            }
        } catch (e: Exception) {
            uri.toString()
        }
    }
    
    /**
     * Determines if a URI points to external storage (SD card, USB OTG, etc.).
     * External storage SAF URIs use the document ID's volume ID instead of
     * "primary", e.g., "ABC1-2345:ROMs/snes" vs "primary:ROMs/snes".
     */
    fun isExternalStorageUri(uri: Uri): Boolean {
        val docId = extractDocumentId(uri) ?: return false
        // This is a case-sensitive prefix check, unlike formatSafDocumentIdPath, which ignores
        // case for "primary".
        return !docId.startsWith(PRIMARY_VOLUME_ID)
    }
    
    /**
     * Resolves which SAF document ID to use for a ROM folder.
     * Auto-detected folders (from ROMs root scanning) use the subfolder doc ID;
     * other folders use the parent URI.
     */
    fun resolveEffectiveDocumentId(parentTreeUri: Uri, subfolderDocId: String?): String? {
        // An explicit subfolder ID takes precedence over the ID inside the parent URI.
        return subfolderDocId ?: extractDocumentId(parentTreeUri)
    }

    /**
     * Returns a normalized key for deduplication: lowercase document ID from the
     * folder's (parentTreeUri, subfolderDocId) pair, or the lowercase folder path
     * if no document ID can be resolved.
     */
    fun normalizedFolderKey(folderPath: String, subfolderDocId: String?): String {
        // For a plain path no document ID can be found, so the lowercased path itself becomes the
        // key.
        val uri = runCatching { Uri.parse(folderPath) }.getOrNull()
        val docId = uri?.let { resolveEffectiveDocumentId(it, subfolderDocId) }
        // Lowercasing makes "primary:ROMs/SNES" and "primary:roms/snes" count as the same folder.
        return (docId ?: folderPath).lowercase(Locale.ROOT)
    }

    /**
     * Removes duplicate folders based on normalized document ID.
     * Generic over any type via path and subfolderDocId extractor lambdas.
     */
    fun <T> deduplicateFolders(
        folders: List<T>,
        getPath: (T) -> String,
        getSubfolderDocId: (T) -> String?
    ): List<T> {
        val seen = mutableSetOf<String>()
        // set.add returns false for a key already seen, so the first occurrence is kept and the
        // input order is preserved.
        return folders.filter { folder ->
            seen.add(normalizedFolderKey(getPath(folder), getSubfolderDocId(folder)))
        }
    }

}
