/*
 * Room data access for the platforms table. Reads come either as one-shot suspend lists or as
 * Flows that Room re-emits whenever the table changes, and every list query sorts by displayOrder
 * with platformName breaking ties. reorderPlatforms writes the ordering by giving each id its list
 * position through updatePlatformOrder inside one transaction. getMaxOrder gives the highest
 * position in use, or null when the table is empty.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlinx.coroutines.flow.Flow

@Dao
interface PlatformDao {
    /**
     * The transaction lets each platform row and whatever PlatformWithDetails loads with it be
     * read as one consistent snapshot.
     */
    @Transaction
    @Query("SELECT * FROM platforms ORDER BY displayOrder, platformName")
    suspend fun getAllPlatformsWithDetailsList(): List<PlatformWithDetails>

    @Query("SELECT * FROM platforms WHERE platformId = :id")
    suspend fun getPlatformWithDetailsById(id: String): PlatformWithDetails?

    // Reactive queries (for UI)
    @Transaction
    @Query("SELECT * FROM platforms ORDER BY displayOrder, platformName")
    fun getAllPlatformsWithDetails(): Flow<List<PlatformWithDetails>>

    @Query("SELECT * FROM platforms WHERE platformId = :id")
    suspend fun getPlatformById(id: String): Platform?

    @Query("SELECT * FROM platforms WHERE internalName = :internalName")
    suspend fun getPlatformByInternalName(internalName: String): Platform?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(platform: Platform): Long

    @Update
    suspend fun update(platform: Platform)

    /**
     * Room matches the row by the entity's primary key, so the other fields of the passed object
     * play no part.
     */
    @Delete
    suspend fun delete(platform: Platform)

    @Query("DELETE FROM platforms")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM platforms")
    suspend fun getPlatformCount(): Int

    @Query("SELECT * FROM platforms ORDER BY displayOrder, platformName")
    fun getAllPlatforms(): Flow<List<Platform>>

    @Query("SELECT * FROM platforms ORDER BY displayOrder, platformName")
    suspend fun getAllPlatformsList(): List<Platform>

    // Ordering operations
    @Query("UPDATE platforms SET displayOrder = :newOrder WHERE platformId = :platformId")
    suspend fun updatePlatformOrder(platformId: String, newOrder: Int)

    @Query("UPDATE platforms SET isVisible = :isVisible WHERE platformId = :platformId")
    suspend fun updatePlatformVisibility(platformId: String, isVisible: Boolean)

    /**
     * Passing null stores NULL, which clears the preference.
     */
    @Query("UPDATE platforms SET displayPreference = :displayPreference WHERE platformId = :platformId")
    suspend fun setDisplayPreference(platformId: String, displayPreference: String?)


    /**
     * Null means either that no preference is stored or that no platform has this id.
     */
    @Query("SELECT displayPreference FROM platforms WHERE platformId = :platformId")
    suspend fun getDisplayPreference(platformId: String): String?

    @Query("SELECT MAX(displayOrder) FROM platforms")
    suspend fun getMaxOrder(): Int?

    // Batch update method - takes ordered list of platform IDs
    @Transaction
    suspend fun reorderPlatforms(orderedIds: List<String>) {
        // Positions start at 0: for ["a", "b", "c"], a gets 0, b gets 1 and c gets 2. Platforms
        // not in the list keep their old displayOrder, and unknown ids update no row.
        orderedIds.forEachIndexed { index, id ->
            updatePlatformOrder(id, index)
        }
    }

    // Observes the number of visible platforms
    @Query("SELECT COUNT(*) FROM platforms WHERE isVisible = 1")
    fun observeVisiblePlatformCount(): Flow<Int>
}
