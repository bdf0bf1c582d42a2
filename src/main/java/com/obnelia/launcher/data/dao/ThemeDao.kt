/*
 * Persists theme and overlay choices in six Room tables: installed themes, per-component theme
 * selections, per-platform component overrides, per-platform overlay sources, per-game overlay
 * overrides and user overlays. Each table has one-shot suspend reads, a Flow that Room re-emits
 * after writes to that table, REPLACE upserts and keyed deletes. Overlay source and game override
 * rows also carry pack_id and library_entry_id, so everything one pack or library entry registered
 * can be deleted together. Per-entry counts show whether any row still points at an entry.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obnelia.launcher.data.entities.GameOverlayOverride
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.OverlayPlatformSource
import com.obnelia.launcher.data.entities.ThemeComponentSelection
import com.obnelia.launcher.data.entities.ThemePlatformOverride
import com.obnelia.launcher.data.entities.UserOverlay
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation; Flow methods emit the current rows on collection and again
 * after each write to the queried table.
 */
@Dao
interface ThemeDao {

    // --- installed_themes ---

    @Query("SELECT * FROM installed_themes WHERE theme_id = :themeId LIMIT 1")
    suspend fun getInstalledTheme(themeId: String): InstalledTheme?

    @Query("SELECT * FROM installed_themes")
    suspend fun getInstalledThemes(): List<InstalledTheme>

    /** Reactive view of installed themes. */
    @Query("SELECT * FROM installed_themes")
    fun observeInstalledThemes(): Flow<List<InstalledTheme>>

    /** Stores the time the given theme was last applied. */
    @Query("UPDATE installed_themes SET last_applied_at = :epochMs WHERE theme_id = :themeId")
    suspend fun updateLastApplied(themeId: String, epochMs: Long)

    /**
     * REPLACE deletes the conflicting row and inserts the new one, so a last_applied_at set by
     * updateLastApplied is overwritten by whatever the passed theme holds.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertInstalledTheme(theme: InstalledTheme)

    /**
     * An unknown theme id is a no-op; selections naming the theme are targeted by
     * clearSelectionsForTheme.
     */
    @Query("DELETE FROM installed_themes WHERE theme_id = :themeId")
    suspend fun deleteInstalledTheme(themeId: String)

    // --- theme_component_selections ---

    @Query("SELECT * FROM theme_component_selections WHERE component_type = :componentType LIMIT 1")
    suspend fun getSelection(componentType: String): ThemeComponentSelection?

    @Query("SELECT * FROM theme_component_selections")
    suspend fun getSelections(): List<ThemeComponentSelection>

    /** Reactive view — emits immediately and on every change. */
    @Query("SELECT * FROM theme_component_selections")
    fun observeSelections(): Flow<List<ThemeComponentSelection>>

    /**
     * getSelection reads by component_type with LIMIT 1, so if several rows share a type it
     * returns whichever SQLite yields first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSelection(selection: ThemeComponentSelection)

    /**
     * Removes every selection row of this component type.
     */
    @Query("DELETE FROM theme_component_selections WHERE component_type = :componentType")
    suspend fun clearSelection(componentType: String)

    /** Whether any component selection row exists. */
    @Query("SELECT COUNT(*) > 0 FROM theme_component_selections")
    suspend fun hasAnySelection(): Boolean

    /**
     * Clears the theme from all component types at once, e.g. a theme selected for two types loses
     * both rows.
     */
    @Query("DELETE FROM theme_component_selections WHERE selected_theme_id = :themeId")
    suspend fun clearSelectionsForTheme(themeId: String)

    // --- theme_platform_overrides ---

    @Query("SELECT EXISTS(SELECT 1 FROM theme_platform_overrides WHERE platform_id = :platformId AND component_type = :componentType)")
    suspend fun isOverridden(platformId: String, componentType: String): Boolean

    @Query("SELECT * FROM theme_platform_overrides")
    suspend fun getOverrides(): List<ThemePlatformOverride>

    /** Reactive view of every platform/component override. */
    @Query("SELECT * FROM theme_platform_overrides")
    fun observeOverrides(): Flow<List<ThemePlatformOverride>>

    /**
     * Rows are addressed by the platform_id and component_type pair in the queries here.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertOverride(override: ThemePlatformOverride)

    /**
     * A missing pair is a no-op.
     */
    @Query("DELETE FROM theme_platform_overrides WHERE platform_id = :platformId AND component_type = :componentType")
    suspend fun removeOverride(platformId: String, componentType: String)

    /**
     * Clears one component type's overrides on every platform.
     */
    @Query("DELETE FROM theme_platform_overrides WHERE component_type = :componentType")
    suspend fun deleteOverridesForType(componentType: String)

    /**
     * Clears every component override of one platform.
     */
    @Query("DELETE FROM theme_platform_overrides WHERE platform_id = :platformId")
    suspend fun deleteOverridesForPlatform(platformId: String)

    // --- theme_overlay_sources ---

    @Query("SELECT * FROM theme_overlay_sources WHERE platform_id = :platformId LIMIT 1")
    suspend fun getOverlaySource(platformId: String): OverlayPlatformSource?

    @Query("SELECT * FROM theme_overlay_sources")
    suspend fun getOverlaySources(): List<OverlayPlatformSource>

    /** Reactive view of per-system overlay source registrations. */
    @Query("SELECT * FROM theme_overlay_sources")
    fun observeOverlaySources(): Flow<List<OverlayPlatformSource>>

    /**
     * REPLACE overwrites the whole row on conflict, including enabled, pack_id and
     * library_entry_id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertOverlaySource(source: OverlayPlatformSource)

    @Query("DELETE FROM theme_overlay_sources WHERE platform_id = :platformId")
    suspend fun deleteOverlaySource(platformId: String)

    /**
     * Changes only the enabled flag and keeps the rest of the row; a platform with no source row
     * stays unchanged.
     */
    @Query("UPDATE theme_overlay_sources SET enabled = :enabled WHERE platform_id = :platformId")
    suspend fun setOverlaySourceEnabled(platformId: String, enabled: Boolean)

    /**
     * COUNT(*) > 0 yields 1 or 0, which Room maps to true or false; an empty table gives false.
     */
    @Query("SELECT COUNT(*) > 0 FROM theme_overlay_sources")
    suspend fun hasAnyOverlaySource(): Boolean

    // Overlay sources registered by a pack or a library entry
    @Query("DELETE FROM theme_overlay_sources WHERE pack_id = :packId")
    suspend fun deletePackOverlaySourcesForPack(packId: String)

    @Query("DELETE FROM theme_overlay_sources WHERE library_entry_id = :entryId")
    suspend fun deleteLibraryOverlaySourcesForEntry(entryId: String)

    /**
     * Added to countGamesUsingLibraryEntry, a total of zero means neither overlay table still
     * names the entry.
     */
    @Query("SELECT COUNT(*) FROM theme_overlay_sources WHERE library_entry_id = :entryId")
    suspend fun countPlatformsUsingLibraryEntry(entryId: String): Int

    // --- game_overlay_overrides ---

    @Query("SELECT * FROM game_overlay_overrides WHERE rom_id = :romId AND platform_id = :platformId LIMIT 1")
    suspend fun getGameOverlayOverride(romId: String, platformId: String): GameOverlayOverride?

    @Query("SELECT * FROM game_overlay_overrides")
    suspend fun getGameOverlayOverrides(): List<GameOverlayOverride>

    /** Reactive view of per-game overlay overrides. */
    @Query("SELECT * FROM game_overlay_overrides")
    fun observeGameOverlayOverrides(): Flow<List<GameOverlayOverride>>

    /**
     * Reads and deletes address rows by the rom_id and platform_id pair.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGameOverlayOverride(override: GameOverlayOverride)

    @Query("DELETE FROM game_overlay_overrides WHERE rom_id = :romId AND platform_id = :platformId")
    suspend fun deleteGameOverlayOverride(romId: String, platformId: String)

    /** Cheap EXISTS check. */
    @Query("SELECT EXISTS(SELECT 1 FROM game_overlay_overrides LIMIT 1)")
    suspend fun hasAnyGameOverlayOverride(): Boolean

    /**
     * Removes the pack's per-game overrides on all platforms.
     */
    @Query("DELETE FROM game_overlay_overrides WHERE pack_id = :packId")
    suspend fun deletePackGameOverlayOverridesForPack(packId: String)

    @Query("DELETE FROM game_overlay_overrides WHERE library_entry_id = :entryId")
    suspend fun deleteLibraryGameOverlayOverridesForEntry(entryId: String)

    /**
     * Game-level counterpart of countPlatformsUsingLibraryEntry.
     */
    @Query("SELECT COUNT(*) FROM game_overlay_overrides WHERE library_entry_id = :entryId")
    suspend fun countGamesUsingLibraryEntry(entryId: String): Int

    // --- user_overlays ---

    /** Reactive view of all user overlays. */
    @Query("SELECT * FROM user_overlays")
    fun observeUserOverlays(): Flow<List<UserOverlay>>

    @Query("SELECT * FROM user_overlays")
    suspend fun getUserOverlays(): List<UserOverlay>

    @Query("SELECT * FROM user_overlays WHERE id = :id LIMIT 1")
    suspend fun getUserOverlay(id: String): UserOverlay?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertUserOverlay(entry: UserOverlay)

    /**
     * A missing id is a no-op.
     */
    @Query("DELETE FROM user_overlays WHERE id = :id")
    suspend fun deleteUserOverlay(id: String)

    /** Cheap EXISTS check. */
    @Query("SELECT EXISTS(SELECT 1 FROM user_overlays LIMIT 1)")
    suspend fun hasAnyUserOverlay(): Boolean

    /**
     * Moves a per-game overlay override from one rom id to another.
     * No-op when no row matches.
     */
    @Query("""
        UPDATE game_overlay_overrides
        SET rom_id = :newRomId
        WHERE rom_id = :oldRomId AND platform_id = :platformId
    """)
    /**
     * Only the row on the given platform changes, e.g. (p1, rom a) becomes (p1, rom b) while rom a
     * on other platforms keeps its override; other columns are kept.
     */
    suspend fun reassignGameOverlayOverrideRomId(
        platformId: String,
        oldRomId: String,
        newRomId: String
    )
}
