/*
 * Keeps the Wall view's platform and game settings in a private SharedPreferences file and mirrors
 * them in a StateFlow that callers observe. Construction loads the settings once, seeding them
 * from AppSettingsRepository values on the first run. Init then stores any metadata set derived
 * from legacy booleans and deletes retired keys. The two update methods transform one section of
 * the in-memory value and write the whole snapshot back, so prefs and the flow hold the same
 * values after each update. Enum choices are stored by name and read back with a fallback default.
 */
package com.obnelia.launcher.data.preferences

import android.content.Context
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.ui.home.WallGameAchievementsMode
import com.obnelia.launcher.ui.home.WallGameForeground
import com.obnelia.launcher.ui.home.WallGameSettings
import com.obnelia.launcher.ui.home.WallPlatformForeground
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode
import com.obnelia.launcher.ui.home.WallPlatformSettings
import com.obnelia.launcher.ui.home.WallViewSettings
import com.obnelia.launcher.ui.home.buildMigratedWallViewSettings
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.decodeGameMetadataFieldNames
import com.obnelia.launcher.ui.home.metadata.toStoredNames
import com.obnelia.launcher.ui.home.migrateWallGameForeground
import com.obnelia.launcher.ui.home.migrateWallGameMetadataFields
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet

/**
 * Persists Wall-view platform and game settings in SharedPreferences and
 * exposes them as an in-memory StateFlow.
 */
@Singleton
class WallViewPreferences @Inject constructor(
    @ApplicationContext context: Context,
    private val appSettingsRepository: AppSettingsRepository,
) {
    /**
     * Declared before _settings because loadSettings, run by that initializer, reads and may write
     * prefs, and Kotlin initializes properties in declaration order.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Loaded synchronously during construction, so the first read of settings already reflects
     * stored or migrated values.
     */
    private val _settings = MutableStateFlow(loadSettings())
    val settings: StateFlow<WallViewSettings> = _settings.asStateFlow()

    init {
        // Persist the field-migrated metadata set on first read so the derived
        // migration runs once and the stored set is used from then on.
        persistMigratedFieldsOnce()
        // Drop keys that are no longer used.
        removeRetiredKeys()
    }

    private fun persistMigratedFieldsOnce() {
        // A stored metadata set means it was already written, either by the first-run migration in
        // loadSettings or on an earlier launch, so only a set derived from the legacy booleans
        // reaches the write below. Without that write, removeRetiredKeys would delete those
        // booleans, and the next load would derive the set from all-false defaults.
        if (prefs.contains(KEY_GAME_METADATA_FIELDS)) return
        persistToPrefs(_settings.value)
    }

    private fun removeRetiredKeys() {
        // Checks every key in the file against RETIRED_KEYS; an empty result skips creating an
        // editor.
        val retired = retiredKeysIn(prefs.all.keys)
        if (retired.isEmpty()) return
        prefs.edit().apply { retired.forEach { remove(it) } }.apply()
    }

    fun updatePlatformSettings(transform: (WallPlatformSettings) -> WallPlatformSettings) {
        // updateAndGet applies transform atomically and may call it more than once if another
        // update races, so transform should have no side effects; only the platform section is
        // replaced.
        val updated = _settings.updateAndGet { current ->
            current.copy(platform = transform(current.platform))
        }
        // Writes every key, not just the platform ones, from the returned snapshot.
        persistToPrefs(updated)
    }

    fun updateGameSettings(transform: (WallGameSettings) -> WallGameSettings) {
        val updated = _settings.updateAndGet { current ->
            current.copy(game = transform(current.game))
        }
        // Same pattern as updatePlatformSettings, replacing only the game section before the full
        // write.
        persistToPrefs(updated)
    }

    private fun loadSettings(): WallViewSettings {
        // One-shot migration from legacy keys + shared state.
        if (!prefs.getBoolean(KEY_MIGRATION_COMPLETE, false)) {
            // Runs only while migration_complete is false; persistToPrefs sets it to true, so
            // later loads take the stored-key path below.
            val migrated = buildMigratedWallViewSettings(
                slidesForeground = appSettingsRepository.platformSlidesForeground.value,
                showPlatformGamePreview = appSettingsRepository.showPlatformGamePreview.value,
                showPlatformLastPlayed = appSettingsRepository.showPlatformLastPlayed.value,
                showPlatformBackground = appSettingsRepository.showPlatformBackground.value,
            )
            persistToPrefs(migrated)
            return migrated
        }

        // Missing keys give a shown background, the Logo foreground and Preview mode; an
        // unrecognized enum name also falls back through loadEnum.
        val platform = WallPlatformSettings(
            showBackground = prefs.getBoolean(KEY_PLATFORM_SHOW_BACKGROUND, true),
            foreground = loadEnum(KEY_PLATFORM_FOREGROUND, WallPlatformForeground.Logo),
            previewMode = loadEnum(KEY_PLATFORM_PREVIEW_MODE, WallPlatformPreviewMode.Preview),
        )
        val foreground = loadGameForeground()
        val showAchievements = prefs.getBoolean(KEY_GAME_SHOW_ACHIEVEMENTS, true)
        val achievementsMode = loadEnum(KEY_GAME_ACHIEVEMENTS_MODE, WallGameAchievementsMode.BaseSet)
        val metadataFields = loadMetadataFields()
        val game = WallGameSettings(
            foreground = foreground,
            showAchievements = showAchievements,
            achievementsMode = achievementsMode,
            metadataFields = metadataFields,
        )
        return WallViewSettings(platform = platform, game = game)
    }

    /** Load the persisted metadata set, running the field migration one time. */
    private fun loadMetadataFields(): Set<GameMetadataField> {
        // A null default tells an absent key apart from an empty stored set; an empty set is
        // decoded, not migrated.
        val stored = prefs.getStringSet(KEY_GAME_METADATA_FIELDS, null)
        if (stored != null) return decodeGameMetadataFieldNames(stored)
        // Each legacy boolean defaults to false, so with none stored the derived set comes from
        // all-false inputs.
        return migrateWallGameMetadataFields(
            showDeveloper = prefs.getBoolean(KEY_GAME_SHOW_DEVELOPER, false),
            showGenre = prefs.getBoolean(KEY_GAME_SHOW_GENRE, false),
            showReleaseDate = prefs.getBoolean(KEY_GAME_SHOW_RELEASE_DATE, false),
            showPublisher = prefs.getBoolean(KEY_GAME_SHOW_PUBLISHER, false),
            showDescription = prefs.getBoolean(KEY_GAME_SHOW_DESCRIPTION, false),
        )
    }

    private fun loadGameForeground(): WallGameForeground {
        val stored = prefs.getString(KEY_GAME_FOREGROUND, null)
        if (stored != null) {
            // A stored name that matches no entry falls through to the legacy migration rather
            // than a fixed default.
            WallGameForeground.entries.firstOrNull { it.name == stored }?.let { return it }
        }
        // The legacy game_show_logo flag counts as true when absent.
        return migrateWallGameForeground(
            prefs.getBoolean(KEY_GAME_SHOW_LOGO_LEGACY, true)
        )
    }

    private fun persistToPrefs(settings: WallViewSettings) {
        // All keys go into one editor so they are committed together; apply writes asynchronously,
        // and the migration flag is set on every save.
        prefs.edit()
            .putBoolean(KEY_MIGRATION_COMPLETE, true)
            .putBoolean(KEY_PLATFORM_SHOW_BACKGROUND, settings.platform.showBackground)
            // Persist enum choices by stable `.name` (not `ordinal`) so reordering
            // the Kotlin enum later doesn't silently change the user's stored
            // choice. `loadEnum` reads back by `.name`.
            .putString(KEY_PLATFORM_FOREGROUND, settings.platform.foreground.name)
            .putString(KEY_PLATFORM_PREVIEW_MODE, settings.platform.previewMode.name)
            .putString(KEY_GAME_FOREGROUND, settings.game.foreground.name)
            .putBoolean(KEY_GAME_SHOW_ACHIEVEMENTS, settings.game.showAchievements)
            .putString(KEY_GAME_ACHIEVEMENTS_MODE, settings.game.achievementsMode.name)
            // Metadata fields are stored by their enum names.
            .putStringSet(KEY_GAME_METADATA_FIELDS, settings.game.metadataFields.toStoredNames())
            .apply()
    }

    /**
     * reified lets enumValues<T>() resolve the constants at the call site; a missing key, or a
     * stored name no longer among the constants, returns default.
     */
    private inline fun <reified T : Enum<T>> loadEnum(key: String, default: T): T {
        val name = prefs.getString(key, null) ?: return default
        return enumValues<T>().firstOrNull { it.name == name } ?: default
    }

    companion object {
        private const val PREFS_NAME = "wall_view_prefs"
        /**
         * Once true, loadSettings skips the AppSettingsRepository migration.
         */
        private const val KEY_MIGRATION_COMPLETE = "migration_complete"

        private const val KEY_PLATFORM_SHOW_BACKGROUND = "platform_show_background"
        private const val KEY_PLATFORM_FOREGROUND = "platform_foreground"
        private const val KEY_PLATFORM_PREVIEW_MODE = "platform_preview_mode"

        private const val KEY_GAME_FOREGROUND = "game_foreground"
        private const val KEY_GAME_SHOW_ACHIEVEMENTS = "game_show_achievements"
        private const val KEY_GAME_ACHIEVEMENTS_MODE = "game_achievements_mode"
        // Stored set of the game's metadata field names.
        private const val KEY_GAME_METADATA_FIELDS = "game_metadata_fields"

        // Legacy booleans kept as migration seed inputs only.
        private const val KEY_GAME_SHOW_LOGO_LEGACY = "game_show_logo"
        /**
         * These five strings also appear in RETIRED_KEYS, so they are deleted at construction once
         * their values have been folded into the stored metadata set.
         */
        private const val KEY_GAME_SHOW_DEVELOPER = "game_show_developer"
        private const val KEY_GAME_SHOW_GENRE = "game_show_genre"
        private const val KEY_GAME_SHOW_RELEASE_DATE = "game_show_release_date"
        private const val KEY_GAME_SHOW_PUBLISHER = "game_show_publisher"
        private const val KEY_GAME_SHOW_DESCRIPTION = "game_show_description"

        /**
         * Keys this feature once persisted but now drops. Removed on load.
         */
        private val RETIRED_KEYS = listOf(
            "platform_show_game_count",
            "platform_show_random_button",
            "game_show_developer",
            "game_show_genre",
            "game_show_release_date",
            "game_show_publisher",
            "game_show_description",
        )

        /** The retired keys actually present among [stored] keys. */
        internal fun retiredKeysIn(stored: Set<String>): List<String> = RETIRED_KEYS.filter { it in stored }
    }
}
