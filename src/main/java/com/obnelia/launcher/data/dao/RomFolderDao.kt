package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obnelia.launcher.data.entities.RomFolder
import kotlinx.coroutines.flow.Flow

/**
 * ROM folder rows. folderPath holds the tree URI of the ROM root the folder was picked under, so
 * "root path" queries match on it.
 */
@Dao
interface RomFolderDao {
    @Query("SELECT * FROM rom_folders WHERE platformId = :platformId ORDER BY addedAt")
    fun getFoldersForPlatform(platformId: String): Flow<List<RomFolder>>

    @Query("SELECT * FROM rom_folders WHERE platformId = :platformId ORDER BY addedAt")
    suspend fun getFoldersForPlatformList(platformId: String): List<RomFolder>

    @Query("SELECT DISTINCT folderPath FROM rom_folders")
    suspend fun getAllDistinctFolderPaths(): List<String>

    @Query("SELECT * FROM rom_folders WHERE folderPath = :rootPath")
    suspend fun getFoldersByRootPath(rootPath: String): List<RomFolder>

    @Query("SELECT * FROM rom_folders WHERE folderPath IN (:rootPaths)")
    suspend fun getFoldersByRootPaths(rootPaths: List<String>): List<RomFolder>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(folder: RomFolder)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(folders: List<RomFolder>)

    @Delete
    suspend fun delete(folder: RomFolder)

    @Query("DELETE FROM rom_folders WHERE folderPath = :rootPath")
    suspend fun deleteFoldersByRootPath(rootPath: String)

    @Query("DELETE FROM rom_folders WHERE folderPath IN (:rootPaths)")
    suspend fun deleteFoldersByRootPaths(rootPaths: List<String>)

    @Query("DELETE FROM rom_folders")
    suspend fun deleteAll()
}
