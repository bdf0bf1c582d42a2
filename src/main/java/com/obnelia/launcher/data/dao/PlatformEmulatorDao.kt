/*
 * Room data access for the platform_emulators table, which ties emulator rows to a platform. Lists
 * return the row flagged isPrimary first, then the rest by ascending priority, either once or as a
 * Flow that re-emits on table changes. setPrimaryEmulator changes the primary flag by running
 * clearPrimaryEmulator and then markAsPrimary in one transaction.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obnelia.launcher.data.entities.PlatformEmulator
import kotlinx.coroutines.flow.Flow

@Dao
interface PlatformEmulatorDao {
    /**
     * isPrimary DESC puts flagged rows first, and lower priority numbers come earlier after that:
     * rows (primary, 5), (3) and (1) come back as 5, 1, 3.
     */
    @Query("SELECT * FROM platform_emulators WHERE platformId = :platformId ORDER BY isPrimary DESC, priority ASC")
    fun getEmulatorsForPlatform(platformId: String): Flow<List<PlatformEmulator>>

    @Query("SELECT * FROM platform_emulators WHERE platformId = :platformId ORDER BY isPrimary DESC, priority ASC")
    suspend fun getEmulatorsForPlatformList(platformId: String): List<PlatformEmulator>

    /**
     * Returns null when no row of the platform is flagged primary.
     */
    @Query("SELECT * FROM platform_emulators WHERE platformId = :platformId AND isPrimary = 1 LIMIT 1")
    suspend fun getPrimaryEmulator(platformId: String): PlatformEmulator?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(platformEmulator: PlatformEmulator): Long

    /**
     * With REPLACE, a row whose key clashes with an existing one overwrites it rather than failing
     * the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(platformEmulators: List<PlatformEmulator>)

    @Update
    suspend fun update(platformEmulator: PlatformEmulator)

    @Delete
    suspend fun delete(platformEmulator: PlatformEmulator)

    @Query("DELETE FROM platform_emulators WHERE platformId = :platformId")
    suspend fun deleteEmulatorsForPlatform(platformId: String)

    @Query("DELETE FROM platform_emulators")
    suspend fun deleteAll()

    @Query("UPDATE platform_emulators SET isPrimary = 0 WHERE platformId = :platformId")
    suspend fun clearPrimaryEmulator(platformId: String)

    @Query("UPDATE platform_emulators SET isPrimary = 1 WHERE id = :emulatorId")
    suspend fun markAsPrimary(emulatorId: String)

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM platform_emulators WHERE platformId = :platformId LIMIT 1)")
    suspend fun hasEmulators(platformId: String): Boolean

    /**
     * Helper method to set a platform's primary emulator
     */
    @Transaction
    suspend fun setPrimaryEmulator(platformId: String, emulatorId: String) {
        // Clearing must come first, since markAsPrimary alone leaves other rows flagged. The two
        // updates run in one transaction. emulatorId should belong to platformId, or the platform
        // ends up with no primary.
        clearPrimaryEmulator(platformId)
        markAsPrimary(emulatorId)
    }
}
