/*
 * Room access to user_players, read by uniqueId, by platformId or in full, and written through
 * REPLACE inserts, key-matched updates and deletes, plus a bulk delete per platform.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obnelia.launcher.data.entities.UserPlayer

@Dao
interface UserPlayerDao {

    @Query("SELECT * FROM user_players WHERE uniqueId = :uniqueId LIMIT 1")
    suspend fun getPlayerByUniqueId(uniqueId: String): UserPlayer?

    @Query("SELECT * FROM user_players WHERE platformId = :platformId")
    suspend fun getPlayersByPlatformId(platformId: String): List<UserPlayer>

    @Query("SELECT * FROM user_players")
    suspend fun getAllUserPlayers(): List<UserPlayer>

    /**
     * Returns the new row id; on a key conflict REPLACE deletes the old row and inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(userPlayer: UserPlayer): Long

    @Update
    suspend fun update(userPlayer: UserPlayer)

    @Delete
    suspend fun delete(userPlayer: UserPlayer)

    @Query("DELETE FROM user_players WHERE platformId = :platformId")
    suspend fun deletePlayersForPlatform(platformId: String)
}
