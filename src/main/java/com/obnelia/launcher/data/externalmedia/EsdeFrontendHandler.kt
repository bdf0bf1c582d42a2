/*
 * Locates ES-DE media folders on the device and maps ES-DE's media subfolder names to cover,
 * screenshot, fanart, logo and video categories. findRootCandidates walks each volume the
 * StorageManager lists and tries each known root folder name. It keeps a root only when both the
 * root and its downloaded_media child are directories. Each match becomes an external-storage
 * document URI paired with the absolute path, and getVolumeBasePath supplies each volume's
 * filesystem path.
 */
package com.obnelia.launcher.data.externalmedia

import com.obnelia.launcher.data.entities.ExternalFrontendId

class EsdeFrontendHandler : ExternalFrontendHandler {
    override val frontendId = ExternalFrontendId.ES_DE
    override val displayName = "ES-DE"
    override val isSupported = true
    override val packageName: String = "org.es_de.frontend"

    override val folderMapping: ExternalMediaFolderMapping = ExternalMediaFolderMapping(
        mediaRootFolderName = MEDIA_ROOT_FOLDER,
        coverFolderNames = listOf("covers", "box2dfront", "cover", "boxart", "box3dfront"),
        screenshotFolderNames = listOf("screenshots", "screenshot", "titlescreens", "titlescreen"),
        fanartFolderNames = listOf("fanart"),
        logoFolderNames = listOf("marquees", "marquee", "wheel", "logo", "logos"),
        videoFolderNames = listOf("videos", "video")
    )

    override fun findRootCandidates(context: android.content.Context): List<ExternalRootCandidate> {
        val candidates = mutableListOf<ExternalRootCandidate>()
        val storageManager = context.getSystemService(android.content.Context.STORAGE_SERVICE)
                // Without a StorageManager there is nothing to scan, so an empty list comes back.
                as? android.os.storage.StorageManager ?: return emptyList()

        val volumes = storageManager.storageVolumes
        for (volume in volumes) {
            val volumePath = getVolumeBasePath(volume) ?: continue

            // Several root names can match on one volume, and each match adds its own candidate.
            for (rootName in ROOT_FOLDER_NAMES) {
                val rootDir = java.io.File(volumePath, rootName)
                val mediaDir = java.io.File(rootDir, MEDIA_ROOT_FOLDER)
                if (rootDir.exists() && rootDir.isDirectory && mediaDir.exists() && mediaDir.isDirectory) {
                    // Example: rootName ES-DE on the primary volume gives primary:ES-DE; on a card
                    // with a UUID it is that UUID followed by :ES-DE, and a volume with neither is
                    // skipped.
                    val documentId = when {
                        volume.isPrimary -> "primary:$rootName"
                        volume.uuid != null -> "${volume.uuid}:$rootName"
                        else -> continue
                    }
                    val treeUri = android.provider.DocumentsContract.buildDocumentUri(
                        EXTERNAL_STORAGE_AUTHORITY, documentId
                    )
                    candidates.add(
                        ExternalRootCandidate(treeUri, rootDir.absolutePath)
                    )
                }
            }
        }

        return candidates
    }

    /**
     * Returns null when no path can be resolved, which makes the caller skip that volume. From
     * Android R the public directory property is used, and any exception is logged and turned into
     * null.
     */
    private fun getVolumeBasePath(volume: android.os.storage.StorageVolume): String? {
        return try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                val directory = volume.directory
                directory?.absolutePath
            } else {
                // Older releases only expose the path through a hidden method
                val getPathMethod = android.os.storage.StorageVolume::class.java
                    .getDeclaredMethod("getPath")
                getPathMethod.isAccessible = true
                getPathMethod.invoke(volume) as? String
            }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Failed to resolve storage volume path", e)
            null
        }
    }

    companion object {
        private const val TAG = "EsdeFrontendHandler"
        private const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"
        private const val MEDIA_ROOT_FOLDER = "downloaded_media"
        private val ROOT_FOLDER_NAMES = listOf(
            "ES-DE",
            "ESDE",
            "EmulationStation",
            "EmulationStation-DE"
        )
    }
}
