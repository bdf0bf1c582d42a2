/*
 * Stores external media source rows of two kinds: a ROOT source, and PLATFORM_OVERRIDE rows that
 * are each tied to a platformId. Inserts replace conflicting rows. The enabled column decides
 * which row of a type getActiveByType and observeActiveByType return. The two transaction methods
 * first delete the rows a new source supersedes, then insert it with its type forced, so callers
 * end up with one row per ROOT or per platform override.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.ExternalScanStatus
import com.obnelia.launcher.data.entities.ExternalSourceType
import kotlinx.coroutines.flow.Flow

@Dao
interface ExternalMediaSourceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(source: ExternalMediaSource)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(sources: List<ExternalMediaSource>)

    @Query("SELECT * FROM external_media_sources WHERE id = :id")
    suspend fun getById(id: String): ExternalMediaSource?

    @Query("SELECT * FROM external_media_sources WHERE type = :type ORDER BY platformId")
    fun observeByType(type: ExternalSourceType): Flow<List<ExternalMediaSource>>

    @Query("SELECT * FROM external_media_sources WHERE type = :type")
    suspend fun getByType(type: ExternalSourceType): List<ExternalMediaSource>

    /**
     * Returns null when no enabled row of the type exists.
     */
    @Query("SELECT * FROM external_media_sources WHERE type = :type AND enabled = 1 LIMIT 1")
    suspend fun getActiveByType(type: ExternalSourceType): ExternalMediaSource?

    @Query("SELECT * FROM external_media_sources WHERE type = :type AND enabled = 1 LIMIT 1")
    fun observeActiveByType(type: ExternalSourceType): Flow<ExternalMediaSource?>

    @Query("UPDATE external_media_sources SET enabled = 0 WHERE type = :type")
    suspend fun deactivateAllOfType(type: ExternalSourceType)

    /**
     * Does not disable other rows, so deactivateAllOfType must run first to leave only this row
     * enabled.
     */
    @Query("UPDATE external_media_sources SET enabled = 1 WHERE id = :id")
    suspend fun activateById(id: String)

    @Query("DELETE FROM external_media_sources WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM external_media_sources WHERE type = :type")
    suspend fun deleteByType(type: ExternalSourceType)

    /**
     * Writes all three scan fields at once; a null argument stores null in that field.
     */
    @Query("UPDATE external_media_sources SET lastScanAt = :lastScanAt, lastScanStatus = :status, lastScanSummary = :summaryJson WHERE id = :id")
    suspend fun updateScanState(id: String, lastScanAt: Long?, status: ExternalScanStatus?, summaryJson: String?)

    @Query("SELECT * FROM external_media_sources WHERE type = :type AND platformId = :platformId LIMIT 1")
    suspend fun getOverrideForPlatform(type: ExternalSourceType, platformId: String): ExternalMediaSource?

    @Query("DELETE FROM external_media_sources WHERE type = :type AND platformId = :platformId")
    suspend fun deleteByPlatform(type: ExternalSourceType, platformId: String)

    /**
     * Atomically replaces the single active ROOT source.
     * Deletes existing ROOT rows and inserts the new one.
     */
    @Transaction
    suspend fun setActiveRoot(source: ExternalMediaSource) {
        // Deleting before inserting leaves a single ROOT row, and @Transaction commits both steps
        // together, so readers never see the old root gone with the new one not yet stored.
        deleteByType(ExternalSourceType.ROOT)
        insert(source.copy(type = ExternalSourceType.ROOT, isActive = true))
    }

    /**
     * Atomically replaces a PLATFORM_OVERRIDE source for the given platform.
     */
    @Transaction
    suspend fun setPlatformOverride(source: ExternalMediaSource) {
        // A null platformId returns before any delete or insert, so the call does nothing;
        // otherwise only that platform's override is replaced.
        deleteByPlatform(ExternalSourceType.PLATFORM_OVERRIDE, source.platformId ?: return)

        insert(source.copy(type = ExternalSourceType.PLATFORM_OVERRIDE, isActive = true))
    }
}
