package com.obnelia.launcher.webupload

import android.content.ContentResolver
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Filters a ROM-folder list to the folders the user has granted **WRITE** access to.
 *
 * Plain path-match against [ContentResolver.getPersistedUriPermissions]: a folder is writable
 * when a persisted grant with write permission has a `uri` equal to the folder path.
 */
@Singleton
class RomFolderWritability @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun persistedGrants(): List<Grant> = persistedGrants(context.contentResolver)

    data class Grant(val uri: String, val isWrite: Boolean)

    /**
     * Each call queries the content resolver again; for many folders, fetch grants once and use
     * selectWritable.
     */
    fun isWritable(folderPath: String): Boolean = isWritable(folderPath, persistedGrants())

    companion object {
        internal fun persistedGrants(contentResolver: ContentResolver): List<Grant> =
            contentResolver.persistedUriPermissions.map { Grant(it.uri.toString(), it.isWritePermission) }

        internal fun isWritable(folderPath: String, grants: List<Grant>): Boolean =
            grants.any { it.isWrite && it.uri == folderPath }

        internal fun <T> selectWritable(
            folders: List<T>,
            grants: List<Grant>,
            folderPath: (T) -> String,
        ): List<T> = folders.filter { isWritable(folderPath(it), grants) }
    }
}
