/*
 * Defines the launcher's Room database: the entity classes that become its tables, the DAO
 * accessors, one cached instance per process, and the chain of raw-SQL schema migrations that
 * bring an on-disk file from version 3 up to version 79. getDatabase builds the instance once
 * under a lock and registers every Migration object. Room picks the steps it needs by their start
 * and end numbers, not by where they sit in this file, and runs them in sequence when it opens a
 * file stored at an older version. Many steps move or rewrite data as well as changing columns, so
 * later steps rely on tables and columns that earlier steps created. hasColumn and try/catch
 * blocks let some steps run on a schema that already has the column they add. clearInstance closes
 * and forgets the cached instance, so the next getDatabase call opens the file again.
 */
package com.obnelia.launcher.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.obnelia.launcher.data.dao.AndroidAppOverrideDao
import com.obnelia.launcher.data.dao.ExternalMediaSourceDao
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.PlatformDao
import com.obnelia.launcher.data.dao.PlatformEmulatorDao
import com.obnelia.launcher.data.dao.PlatformViewConfigDao
import com.obnelia.launcher.data.dao.RetroAchievementsDao
import com.obnelia.launcher.data.dao.RomDao
import com.obnelia.launcher.data.dao.RomFolderDao
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.dao.UserCollectionDao
import com.obnelia.launcher.data.dao.UserPlayerDao
import com.obnelia.launcher.data.entities.*
import java.io.IOException

/**
 * Each class in entities becomes a table that Room checks against the migrated schema. version
 * must equal the end number of the last migration, here 79, because Room upgrades a file by
 * chaining steps from its stored version until it reaches this value. With exportSchema = false,
 * no JSON schema history is written at build time.
 */
@Database(entities = [Platform::class, PlatformEmulator::class, RomEntry::class, RomFolder::class, AndroidAppOverride::class, GameMedia::class, ExternalMediaSource::class,
                     RaLinkEntry::class, RaGameCache::class,
                     RaAchievement::class, RaUserAchievement::class,
                     RaHashIndexEntry::class, RaConsole::class, RaCompatibleSetEntry::class,
                     InstalledTheme::class, ThemeComponentSelection::class, ThemePlatformOverride::class,
                     OverlayPlatformSource::class, GameOverlayOverride::class,
                     UserOverlay::class,
                     UserCollection::class, CollectionGame::class, PlatformViewConfig::class,
                     UserPlayer::class],
          version = 79,
          exportSchema = false)
/**
 * Room applies the mappings in Converters to entity fields whose types SQLite cannot store
 * directly.
 */
@TypeConverters(Converters::class)
abstract class PlatformDatabase : RoomDatabase() {
    /**
     * Room generates the code behind these abstract accessors in its subclass of this database;
     * each one hands out the DAO for its group of tables.
     */
    abstract fun platformDao(): PlatformDao
    abstract fun platformEmulatorDao(): PlatformEmulatorDao
    abstract fun romDao(): RomDao
    abstract fun romFolderDao(): RomFolderDao
    abstract fun themeDao(): ThemeDao
    abstract fun androidAppOverrideDao(): com.obnelia.launcher.data.dao.AndroidAppOverrideDao
    abstract fun gameMediaDao(): com.obnelia.launcher.data.dao.GameMediaDao
    abstract fun externalMediaSourceDao(): com.obnelia.launcher.data.dao.ExternalMediaSourceDao
    abstract fun retroAchievementsDao(): com.obnelia.launcher.data.dao.RetroAchievementsDao
    abstract fun userCollectionDao(): com.obnelia.launcher.data.dao.UserCollectionDao
    abstract fun platformViewConfigDao(): com.obnelia.launcher.data.dao.PlatformViewConfigDao
    abstract fun userPlayerDao(): com.obnelia.launcher.data.dao.UserPlayerDao

    companion object {
        @Volatile
        private var INSTANCE: PlatformDatabase? = null

        /**
         * Legacy metadata-field CSV values written by the boolean-to-CSV data
         * migration, in the display order the old boolean rows implied.
         */
        const val LEGACY_CAROUSEL_METADATA_FIELDS_CSV = "Genre,ReleaseDate,Developer,Publisher"
        /**
         * Holds the same fields as the carousel list, with Description added in front.
         * MIGRATION_75_76 writes it into the grid and list columns. Neither constant contains a
         * quote, so both can be spliced into an SQL string literal there without escaping.
         */
        const val LEGACY_ALL_METADATA_FIELDS_CSV = "Description,Genre,ReleaseDate,Developer,Publisher"

        /**
         * A column added without NOT NULL leaves existing rows with NULL. MIGRATION_58_59 and
         * MIGRATION_63_64 later read aspectRatio as a fallback cover aspect.
         */
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE platforms ADD COLUMN aspectRatio REAL")
            }
        }

        /**
         * IF NOT EXISTS lets this step run on a file that already has an index with this name.
         * MIGRATION_10_11 drops the index again and replaces it with one that includes customName.
         */
        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Index for filtering and sorting by cover art and display name
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId_coverArtUri_displayName ON roms (platformId, coverArtUri, displayName)")
            }
        }

        /**
         * SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given, and that
         * default also fills every existing row. So after this step each platform starts with the
         * overlay off, both scales at 1.0 and both offsets at 0.0, while overlayUri stays NULL.
         */
        val MIGRATION_5_6: Migration = object : androidx.room.migration.Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayUri TEXT")
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayEnabled INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayScaleX REAL NOT NULL DEFAULT 1.0")
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayScaleY REAL NOT NULL DEFAULT 1.0")
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayOffsetX REAL NOT NULL DEFAULT 0.0")
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayOffsetY REAL NOT NULL DEFAULT 0.0")
            }
        }

        val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column, so every existing platform gets NULL here.
                database.execSQL("ALTER TABLE platforms ADD COLUMN backgroundImageUri TEXT")
            }
        }

        /**
         * The three statements must run in this order. The column has to exist before the UPDATE
         * copies displayName into it, and the index is built after the copy. The '' default only
         * satisfies NOT NULL during the ALTER; the UPDATE then overwrites it on every row.
         */
        val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE roms ADD COLUMN normalizedTitle TEXT NOT NULL DEFAULT ''")
                database.execSQL("UPDATE roms SET normalizedTitle = displayName")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_normalizedTitle ON roms (normalizedTitle)")
            }
        }

        val MIGRATION_8_9: Migration = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The default 0 marks every existing platform as not native Android.
                database.execSQL("ALTER TABLE platforms ADD COLUMN isNativeAndroid INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_9_10: Migration = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rows get an autoincrement id. The unique index created next allows one row per
                // (platformId, packageName) pair, so a second insert for the same pair breaks that
                // constraint.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS android_app_overrides (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "platformId TEXT NOT NULL, " +
                    "packageName TEXT NOT NULL, " +
                    "isEnabled INTEGER NOT NULL, " +
                    "overriddenAt INTEGER NOT NULL)"
                )
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_android_app_overrides_platformId_packageName ON android_app_overrides (platformId, packageName)")
            }
        }

        val MIGRATION_10_11: Migration = object : Migration(10, 11) {
            // The extension strip below removes the text after the last dot. REPLACE yields the
            // name with its dots removed. RTRIM uses that result as a set of characters and trims
            // them from the right until it meets a dot, and LENGTH minus 1 drops that dot. For
            // "Game.v1.zip", REPLACE gives "Gamev1zip", RTRIM leaves "Game.v1." of length 8, and
            // SUBSTR(…, 1, 7) returns "Game.v1". Names with no dot fall through to ELSE unchanged.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add fileName column and copy the existing display names into it
                database.execSQL("ALTER TABLE roms ADD COLUMN fileName TEXT NOT NULL DEFAULT ''")
                // This copy must run before the displayName rewrite below, so fileName keeps the
                // extension. A displayName of "Zelda.zip" leaves fileName as "Zelda.zip" and
                // displayName as "Zelda".
                database.execSQL("UPDATE roms SET fileName = displayName")

                // Strip the file extension from existing display names
                database.execSQL("""
                    UPDATE roms SET displayName =
                    CASE
                        WHEN displayName LIKE '%.%'
                        THEN SUBSTR(displayName, 1, LENGTH(RTRIM(displayName, REPLACE(displayName, '.', ''))) - 1)
                        ELSE displayName
                    END
                """)

                // Drop the obsolete normalizedTitle index
                database.execSQL("DROP INDEX IF EXISTS index_roms_normalizedTitle")

                // Drop old indices and recreate with customName
                database.execSQL("DROP INDEX IF EXISTS index_roms_platformId_displayName")
                // The old names are dropped before the new indexes are created. IF EXISTS lets
                // each drop pass on a file where that index is absent.
                database.execSQL("DROP INDEX IF EXISTS index_roms_platformId_coverArtUri_displayName")
                // Both replacement indexes lead with platformId, so a lookup that filters on
                // platform can use either one, with customName and displayName following in that
                // order.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId_customName_displayName ON roms (platformId, customName, displayName)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId_coverArtUri_customName_displayName ON roms (platformId, coverArtUri, customName, displayName)")
            }
        }

        val MIGRATION_11_12: Migration = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column, so existing platforms start with no logo URI.
                database.execSQL("ALTER TABLE platforms ADD COLUMN logoUri TEXT")
            }
        }

        val MIGRATION_12_13: Migration = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // DEFAULT 1 makes every existing platform visible after the upgrade.
                database.execSQL("ALTER TABLE platforms ADD COLUMN isVisible INTEGER NOT NULL DEFAULT 1")
            }
        }

        val MIGRATION_13_14: Migration = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column on rom_folders; existing folders get NULL.
                database.execSQL("ALTER TABLE rom_folders ADD COLUMN subfolderDocId TEXT")
            }
        }

        val MIGRATION_14_15: Migration = object : Migration(14, 15) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Nullable, so existing ROMs carry no checksum until some later write fills it.
                database.execSQL("ALTER TABLE roms ADD COLUMN crc32 TEXT")
            }
        }

        /**
         * The upgrade runs inside one database transaction, and an uncaught error from any step
         * rolls back every step before it. The catch lets this step go on when a file already has
         * the column. Each ALTER has its own try, so a failure of the first does not skip the
         * second.
         */
        val MIGRATION_15_16: Migration = object : Migration(15, 16) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE roms ADD COLUMN scrapedTitle TEXT")
                } catch (_: Exception) {
                    // Column may already exist, ignore
                }
                try {
                    database.execSQL("ALTER TABLE roms ADD COLUMN lastScraped INTEGER")
                } catch (_: Exception) {
                    // Column may already exist, ignore
                }
            }
        }

        val MIGRATION_16_17: Migration = object : Migration(16, 17) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Adds five nullable scraped-metadata columns, each in its own try, so a column
                // that already exists does not stop the rest from being added.
                for (col in listOf(
                    "scrapedGenre TEXT", "scrapedReleaseDate TEXT",
                    "scrapedPublisher TEXT", "scrapedDeveloper TEXT", "scrapedDescription TEXT"
                )) {
                    try {
                        database.execSQL("ALTER TABLE roms ADD COLUMN $col")
                    } catch (_: Exception) {
                        // Column may already exist, ignore
                    }
                }
            }
        }

        val MIGRATION_17_18: Migration = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add optional cover art override URI for persistent user-selected covers
                try {
                    // Existing ROMs get NULL in this column. The catch takes any exception, as in
                    // the other guarded steps.
                    database.execSQL("ALTER TABLE roms ADD COLUMN coverArtOverrideUri TEXT DEFAULT NULL")
                } catch (e: Exception) {
                    // Column may already exist, ignore
                }
            }
        }

        /**
         * NOT NULL DEFAULT 0 leaves every existing ROM with isHidden = 0.
         */
        val MIGRATION_18_19: Migration = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add hidden flag for ROMs user wants to hide from the library
                database.execSQL("ALTER TABLE roms ADD COLUMN isHidden INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Two nullable columns, so existing ROMs get NULL in both.
         */
        val MIGRATION_19_20: Migration = object : Migration(19, 20) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add per-game emulator and core overrides
                database.execSQL("ALTER TABLE roms ADD COLUMN customEmulatorPackage TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE roms ADD COLUMN customCoreName TEXT DEFAULT NULL")
            }
        }

        /**
         * Nullable; existing ROMs get NULL.
         */
        val MIGRATION_20_21: Migration = object : Migration(20, 21) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add per-game custom player preference
                database.execSQL("ALTER TABLE roms ADD COLUMN customPlayerUniqueId TEXT DEFAULT NULL")
            }
        }

        /**
         * SQLite cannot change a table's primary key in place, so the table is rebuilt: create
         * roms_new, copy the rows, drop roms, then rename. The composite key built here is what
         * game_media, collection_games, ra_link and later tables name in FOREIGN KEY(romId,
         * platformId), so this step has to come before theirs.
         */
        val MIGRATION_21_22: Migration = object : Migration(21, 22) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Recreate roms table with composite primary key (id, platformId)
                // so the same ROM id can exist in multiple platforms
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS roms_new (
                        id TEXT NOT NULL,
                        platformId TEXT NOT NULL,
                        uri TEXT NOT NULL,
                        fileName TEXT NOT NULL,
                        displayName TEXT NOT NULL,
                        customName TEXT,
                        sizeBytes INTEGER,
                        lastModified INTEGER,
                        crc32 TEXT,
                        coverArtUri TEXT,
                        coverArtOverrideUri TEXT,
                        scrapedTitle TEXT,
                        scrapedGenre TEXT,
                        scrapedReleaseDate TEXT,
                        scrapedPublisher TEXT,
                        scrapedDeveloper TEXT,
                        scrapedDescription TEXT,
                        lastScraped INTEGER,
                        isHidden INTEGER NOT NULL DEFAULT 0,
                        customPlayerUniqueId TEXT,
                        PRIMARY KEY(id, platformId)
                    )
                """
                )

                // The INSERT has no column list, so the SELECT must name columns in exactly the
                // order of the CREATE above. Only the listed columns carry over. Any other column
                // in the old roms, such as normalizedTitle, is lost when the table is dropped.
                database.execSQL(
                    """
                    INSERT INTO roms_new
                    SELECT id, platformId, uri, fileName, displayName, customName, sizeBytes,
                           lastModified, crc32, coverArtUri, coverArtOverrideUri, scrapedTitle,
                           scrapedGenre, scrapedReleaseDate, scrapedPublisher, scrapedDeveloper,
                           scrapedDescription, lastScraped, isHidden, customPlayerUniqueId
                    FROM roms
                """
                )

                // DROP TABLE also drops the old table's indexes and frees their names. The CREATE
                // INDEX statements below then rebuild them on the renamed table. If they ran
                // before the drop, IF NOT EXISTS would find the old indexes, do nothing, and the
                // drop would then remove them.
                database.execSQL("DROP TABLE roms")
                database.execSQL("ALTER TABLE roms_new RENAME TO roms")

                // Recreate indices
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId ON roms (platformId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId_customName_displayName ON roms (platformId, customName, displayName)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId_coverArtUri_customName_displayName ON roms (platformId, coverArtUri, customName, displayName)")
            }
        }

        val MIGRATION_22_23: Migration = object : Migration(22, 23) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // game_media rows point at a ROM through (romId, platformId). When SQLite
                // foreign-key enforcement is on for the connection, ON DELETE CASCADE removes a
                // ROM's media rows together with the ROM.
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS game_media (
                        id TEXT PRIMARY KEY NOT NULL,
                        romId TEXT NOT NULL,
                        platformId TEXT NOT NULL,
                        mediaType TEXT NOT NULL,
                        uri TEXT NOT NULL,
                        source TEXT NOT NULL,
                        isActive INTEGER NOT NULL DEFAULT 0,
                        sortOrder INTEGER NOT NULL DEFAULT 0,
                        width INTEGER,
                        height INTEGER,
                        providerName TEXT,
                        createdAt INTEGER NOT NULL,
                        FOREIGN KEY(romId, platformId) REFERENCES roms(id, platformId) ON DELETE CASCADE
                    )
                """
                )
                // The three indexes share the (romId, platformId) prefix, then add mediaType and
                // then isActive. A lookup of the active entry of one media type for one ROM can
                // use the widest index.
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_game_media_romId_platformId " +
                    "ON game_media (romId, platformId)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_game_media_romId_platformId_mediaType " +
                    "ON game_media (romId, platformId, mediaType)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_game_media_romId_platformId_mediaType_isActive " +
                    "ON game_media (romId, platformId, mediaType, isActive)"
                )
            }
        }

        /**
         * Copies each ROM's cover columns into game_media before MIGRATION_24_25 drops them. Ids
         * are built from the ROM id, so ROM "abc" yields "abc_cover_scraped" and
         * "abc_cover_override". INSERT OR IGNORE skips any row whose id is already in game_media,
         * so existing rows are kept as they are.
         */
        val MIGRATION_23_24: Migration = object : Migration(23, 24) {
            // When a ROM has both covers, the scraped entry gets isActive 0 and the override gets
            // 1, so that ROM has one active cover. When it has only a scraped cover, that one is
            // active. createdAt is in milliseconds: lastScraped if present, otherwise strftime's
            // current epoch seconds times 1000.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Copy existing coverArtUri values into game_media as SCRAPED entries,
                // active unless the ROM has an override cover.
                database.execSQL(
                    """
                    INSERT OR IGNORE INTO game_media (id, romId, platformId, mediaType, uri, source, isActive, sortOrder, createdAt)
                    SELECT
                        id || '_cover_scraped',
                        id,
                        platformId,
                        'COVER',
                        coverArtUri,
                        'SCRAPED',
                        CASE WHEN coverArtOverrideUri IS NULL THEN 1 ELSE 0 END,
                        0,
                        COALESCE(lastScraped, strftime('%s', 'now') * 1000)
                    FROM roms
                    WHERE coverArtUri IS NOT NULL
                """
                )

                // Copy coverArtOverrideUri (user-selected covers) as an active
                // EXTERNAL_FOLDER entry.
                database.execSQL(
                    """
                    INSERT OR IGNORE INTO game_media (id, romId, platformId, mediaType, uri, source, isActive, sortOrder, createdAt)
                    SELECT
                        id || '_cover_override',
                        id,
                        platformId,
                        'COVER',
                        coverArtOverrideUri,
                        'EXTERNAL_FOLDER',
                        1,
                        0,
                        strftime('%s', 'now') * 1000
                    FROM roms
                    WHERE coverArtOverrideUri IS NOT NULL
                """
                )
            }
        }

        /**
         * This step uses the same create, copy, drop and rename sequence as MIGRATION_21_22. It
         * must come after MIGRATION_23_24, which copies the two cover columns into game_media
         * before this rebuild leaves them out.
         */
        val MIGRATION_24_25: Migration = object : Migration(24, 25) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Drop the coverArtUri and coverArtOverrideUri columns; covers
                // are kept in the game_media table.
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS roms_new (
                        id TEXT NOT NULL,
                        platformId TEXT NOT NULL,
                        uri TEXT NOT NULL,
                        fileName TEXT NOT NULL,
                        displayName TEXT NOT NULL,
                        customName TEXT,
                        sizeBytes INTEGER,
                        lastModified INTEGER,
                        crc32 TEXT,
                        scrapedTitle TEXT,
                        scrapedGenre TEXT,
                        scrapedReleaseDate TEXT,
                        scrapedPublisher TEXT,
                        scrapedDeveloper TEXT,
                        scrapedDescription TEXT,
                        lastScraped INTEGER,
                        isHidden INTEGER NOT NULL DEFAULT 0,
                        customPlayerUniqueId TEXT,
                        PRIMARY KEY(id, platformId)
                    )
                """
                )

                // As in the earlier rebuild, the positional SELECT must match the column order of
                // roms_new exactly.
                database.execSQL(
                    """
                    INSERT INTO roms_new
                    SELECT id, platformId, uri, fileName, displayName, customName, sizeBytes,
                           lastModified, crc32, scrapedTitle, scrapedGenre, scrapedReleaseDate,
                           scrapedPublisher, scrapedDeveloper, scrapedDescription, lastScraped,
                           isHidden, customPlayerUniqueId
                    FROM roms
                """
                )

                // Dropping roms also drops
                // index_roms_platformId_coverArtUri_customName_displayName. Only the two indexes
                // below are recreated, so that index no longer exists after this step.
                database.execSQL("DROP TABLE roms")
                database.execSQL("ALTER TABLE roms_new RENAME TO roms")

                // Recreate indices
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId ON roms (platformId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId_customName_displayName ON roms (platformId, customName, displayName)")
            }
        }

        val MIGRATION_25_26: Migration = object : Migration(25, 26) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Add parentM3uRomId for extracted M3U disc files to reference their source M3U manifest.
                database.execSQL("ALTER TABLE roms ADD COLUMN parentM3uRomId TEXT DEFAULT NULL")
            }
        }

        /**
         * Migration from level 26 to 27: add an index on (platformId, fileName).
         */
        val MIGRATION_26_27: Migration = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Lets a lookup of a file by name within one platform use an index instead of
                // scanning roms.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_platformId_fileName ON roms (platformId, fileName)")
            }
        }

        /**
         * Migration from level 27 to 28: per-game favorite flag and last-launched timestamp.
         */
        val MIGRATION_27_28: Migration = object : Migration(27, 28) {
            // Existing ROMs start as not favorite and with NULL lastLaunched. Each column gets its
            // own single-column index.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE roms ADD COLUMN isFavorite INTEGER NOT NULL DEFAULT 0")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_isFavorite ON roms (isFavorite)")
                database.execSQL("ALTER TABLE roms ADD COLUMN lastLaunched INTEGER DEFAULT NULL")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_roms_lastLaunched ON roms (lastLaunched)")
            }
        }

        val MIGRATION_28_29: Migration = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS user_collections (
                        id TEXT PRIMARY KEY NOT NULL,
                        name TEXT NOT NULL,
                        description TEXT,
                        coverUri TEXT,
                        backgroundUri TEXT,
                        logoUri TEXT,
                        display_order INTEGER NOT NULL DEFAULT 0,
                        isVisible INTEGER NOT NULL DEFAULT 1,
                        createdAt INTEGER NOT NULL
                    )
                """)

                // The three-part primary key allows one membership row per collection and game.
                // With enforcement on, deleting either the collection or the ROM deletes its
                // membership rows through the two cascading foreign keys.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS collection_games (
                        collectionId TEXT NOT NULL,
                        romId TEXT NOT NULL,
                        platformId TEXT NOT NULL,
                        addedAt INTEGER NOT NULL,
                        customOrder INTEGER,
                        PRIMARY KEY(collectionId, romId, platformId),
                        FOREIGN KEY(collectionId) REFERENCES user_collections(id) ON DELETE CASCADE,
                        FOREIGN KEY(romId, platformId) REFERENCES roms(id, platformId) ON DELETE CASCADE
                    )
                """)

                // The first index serves lookups by collection. The second serves lookups from a
                // game to the collections that hold it, which the primary key cannot serve because
                // it leads with collectionId.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_collection_games_collectionId ON collection_games (collectionId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_collection_games_romId_platformId ON collection_games (romId, platformId)")
            }
        }

        /**
         * Moves the synthetic "All Games" entry (`all_collection`) to order `-4`.
         */
        val MIGRATION_29_30: Migration = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // order is an SQL keyword, so the column name is quoted with backticks. Only the
                // row with id all_collection changes, and if that row is missing the statement
                // changes nothing.
                database.execSQL("UPDATE platforms SET `order` = -4 WHERE id = 'all_collection'")
            }
        }

        val MIGRATION_30_31: Migration = object : Migration(30, 31) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column added to existing media, paired with an index on (source,
                // externalSourceId) for lookups by source type and origin.
                database.execSQL("ALTER TABLE game_media ADD COLUMN externalSourceId TEXT")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_game_media_source_externalSourceId ON game_media (source, externalSourceId)")
                // trimIndent only strips the leading whitespace from the SQL text; it does not
                // change the statement.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS external_media_sources (
                        id TEXT NOT NULL PRIMARY KEY,
                        frontendId TEXT NOT NULL,
                        type TEXT NOT NULL,
                        treeUri TEXT NOT NULL,
                        displayPath TEXT NOT NULL,
                        platformId TEXT,
                        isActive INTEGER NOT NULL DEFAULT 1,
                        createdAt INTEGER NOT NULL,
                        lastScanAt INTEGER,
                        lastScanStatus TEXT,
                        lastScanSummaryJson TEXT
                    )
                """.trimIndent())
                // Three single-purpose indexes: active sources by type, sources by platform, and
                // sources by frontend.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_external_media_sources_type_isActive ON external_media_sources (type, isActive)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_external_media_sources_platformId ON external_media_sources (platformId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_external_media_sources_frontendId ON external_media_sources (frontendId)")
            }
        }

        val MIGRATION_31_32: Migration = object : Migration(31, 32) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Each flag defaults to 1, so every existing source keeps covers, screenshots,
                // fanart and logos turned on.
                database.execSQL("ALTER TABLE external_media_sources ADD COLUMN enableCovers INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE external_media_sources ADD COLUMN enableScreenshots INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE external_media_sources ADD COLUMN enableFanart INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE external_media_sources ADD COLUMN enableLogos INTEGER NOT NULL DEFAULT 1")
            }
        }

        val MIGRATION_32_33: Migration = object : Migration(32, 33) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing platforms get a roundness of 0.0.
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayMaskRoundness REAL NOT NULL DEFAULT 0.0")
            }
        }

        val MIGRATION_33_34: Migration = object : Migration(33, 34) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column; no platform has music after this step.
                database.execSQL("ALTER TABLE platforms ADD COLUMN backgroundMusicUri TEXT")
            }
        }

        val MIGRATION_34_35: Migration = object : Migration(34, 35) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Spin starts off for every existing platform.
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlaySpinEnabled INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_35_36: Migration = object : Migration(35, 36) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unlike the spin flags, this one defaults to 1, so preserving the aspect ratio
                // starts on.
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayPreserveAspectRatio INTEGER NOT NULL DEFAULT 1")
            }
        }

        val MIGRATION_36_37: Migration = object : Migration(36, 37) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Starts off for every existing platform.
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlaySpinOverlayEnabled INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_37_38: Migration = object : Migration(37, 38) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column; existing platforms get NULL.
                database.execSQL("ALTER TABLE platforms ADD COLUMN iconUri TEXT")
            }
        }

        val MIGRATION_38_39: Migration = object : Migration(38, 39) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A separate per-ROM music column beside the platform-level one from
                // MIGRATION_33_34.
                database.execSQL("ALTER TABLE roms ADD COLUMN backgroundMusicUri TEXT")
            }
        }

        val MIGRATION_39_40: Migration = object : Migration(39, 40) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // DEFAULT 1 turns subfolder scanning on for every existing platform.
                database.execSQL("ALTER TABLE platforms ADD COLUMN includeSubfolders INTEGER NOT NULL DEFAULT 1")
            }
        }

        val MIGRATION_40_41: Migration = object : Migration(40, 41) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The same column name is added to both roms and platforms, nullable in both.
                database.execSQL("ALTER TABLE roms ADD COLUMN displayPreference TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE platforms ADD COLUMN displayPreference TEXT DEFAULT NULL")
            }
        }

        val MIGRATION_41_42: Migration = object : Migration(41, 42) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Each view setting is nullable. Only targetId, the primary key, must be set, so a
                // row can leave any other setting NULL.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS platform_view_config (
                        targetId TEXT NOT NULL PRIMARY KEY,
                        viewMode TEXT,
                        carouselVerticalAlignment TEXT,
                        carouselHorizontalAlignment TEXT,
                        carouselTitlePosition TEXT,
                        carouselShowMetadata INTEGER,
                        carouselShowCardOutline INTEGER,
                        carouselReverseOrderWhenRightAligned INTEGER,
                        carouselBasePageSpacing REAL,
                        carouselTranslationMultiplier REAL,
                        carouselHeightRatio REAL,
                        carouselAnimateActiveCard INTEGER,
                        gridCardSizeDp REAL,
                        gridShowCardOutline INTEGER,
                        gridAnimateActiveCard INTEGER,
                        listAnimateActiveCard INTEGER,
                        listShowCoverArt INTEGER,
                        listShowMetadata INTEGER,
                        listShowCardOutline INTEGER
                    )
                """)
            }
        }

        val MIGRATION_42_43: Migration = object : Migration(42, 43) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create user_players table with FK scoping to platforms, cascade-on-delete
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS user_players (
                        id TEXT NOT NULL PRIMARY KEY,
                        platformId TEXT NOT NULL,
                        uniqueId TEXT NOT NULL,
                        name TEXT NOT NULL,
                        emulatorPackage TEXT NOT NULL,
                        amStartArguments TEXT NOT NULL,
                        acceptedFilenameRegex TEXT NOT NULL DEFAULT '',
                        createdAt INTEGER NOT NULL,
                        FOREIGN KEY(platformId) REFERENCES platforms(id) ON DELETE CASCADE
                    )
                """)
                // uniqueId is unique across the whole table, not per platform, so two platforms
                // cannot share a player uniqueId.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_user_players_uniqueId ON user_players (uniqueId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_user_players_platformId ON user_players (platformId)")

                // Platform columns for user-created custom platforms
                database.execSQL("ALTER TABLE platforms ADD COLUMN isCustom INTEGER NOT NULL DEFAULT 0")
                // Both new platform columns are nullable, so existing platforms get NULL.
                database.execSQL("ALTER TABLE platforms ADD COLUMN customExtensions TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE platforms ADD COLUMN screenScraperSystemId INTEGER DEFAULT NULL")
            }
        }

        val MIGRATION_43_44: Migration = object : Migration(43, 44) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Starts off. MIGRATION_59_60 later reads this flag to choose each overlay's fit
                // mode.
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayBlurFillEnabled INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_44_45: Migration = object : Migration(44, 45) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column; existing platforms have no mask.
                database.execSQL("ALTER TABLE platforms ADD COLUMN overlayMaskUri TEXT")
            }
        }

        val MIGRATION_45_46: Migration = object : Migration(45, 46) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column on platform_emulators; existing rows get NULL.
                database.execSQL("ALTER TABLE platform_emulators ADD COLUMN playerUniqueId TEXT")
            }
        }

        val MIGRATION_46_47: Migration = object : Migration(46, 47) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Only these five columns of roms are rewritten; all other columns stay untouched.
                val scrapedColumns = listOf(
                    "scrapedDescription",
                    "scrapedTitle",
                    "scrapedPublisher",
                    "scrapedDeveloper",
                    "scrapedGenre"
                )

                // Order matters. `&amp;` must stay last, or "&amp;lt;" would decode to "<" in a
                // single pass instead of to "&lt;". `&nbsp;` becomes an ordinary space, not
                // U+00A0.
                val entities = listOf(
                    "&quot;" to "\"",
                    "&apos;" to "'",
                    "&#39;" to "'",
                    "&lt;" to "<",
                    "&gt;" to ">",
                    "&nbsp;" to " ",
                    "&amp;" to "&"
                )

                // Each column gets its own nested expression built from its name and then two
                // UPDATEs, so the loop issues ten statements in total.
                for (column in scrapedColumns) {
                    // Build the nested REPLACE() chain in SQL.
                    // We apply it twice to handle double-encoded entities like &amp;#39;
                    var sql = column
                    for (entity in entities) {
                        // None of the current keys contains a quote, so this doubling changes
                        // nothing now. It keeps a key with an apostrophe from ending the SQL
                        // literal early.
                        val entityKey = entity.first.replace("'", "''") // escape for SQLite

                        // Each pass through the entity list wraps the previous expression, so the
                        // first pair ends up innermost and is applied first. `&amp;` is last in
                        // the list, which makes it the outermost REPLACE. After one pass over
                        // "scrapedTitle" the SQL reads REPLACE(...REPLACE(scrapedTitle, '&quot;',
                        // '"')..., '&amp;', '&'). The replacement text is quote-doubled so that
                        // `'` becomes `''` inside the SQL literal; without this, the `&apos;` and
                        // `&#39;` pairs would end the string early and the statement would fail.
                        sql = "REPLACE($sql, '$entityKey', '${entity.second.replace("'", "''")}')"
                    }
                    // Two passes for nested entities
                    repeat(2) {
                        // The same UPDATE runs twice because `&amp;` is decoded last in each pass.
                        // "&amp;#39;" becomes "&#39;" after the first pass and "'" after the
                        // second. Text encoded three times, such as "&amp;amp;#39;", still has one
                        // level left afterwards. NULL cells are skipped, so they stay NULL.
                        database.execSQL(
                            "UPDATE roms SET $column = $sql WHERE $column IS NOT NULL"
                        )
                    }
                }
            }
        }

        val MIGRATION_47_48: Migration = object : Migration(47, 48) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // RetroAchievements integration tables.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_link (
                        romId TEXT NOT NULL,
                        platformId TEXT NOT NULL,
                        raGameId INTEGER,
                        raConsoleId INTEGER,
                        raHash TEXT,
                        linkedVia TEXT NOT NULL,
                        linkedAt INTEGER NOT NULL,
                        retryAfter INTEGER,
                        PRIMARY KEY(romId, platformId),
                        FOREIGN KEY(romId, platformId) REFERENCES roms(id, platformId) ON DELETE CASCADE
                    )
                """)
                // These indexes let the code find links by RA game and by how each link was made
                // without scanning ra_link.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_link_raGameId ON ra_link (raGameId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_link_linkedVia ON ra_link (linkedVia)")

                // One cached row per RA game id. Later steps add user-progress and set-type
                // columns to this table.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_game_cache (
                        raGameId INTEGER NOT NULL PRIMARY KEY,
                        title TEXT NOT NULL,
                        raConsoleId INTEGER NOT NULL,
                        iconPath TEXT,
                        numAchievements INTEGER NOT NULL,
                        totalPoints INTEGER NOT NULL,
                        developer TEXT,
                        publisher TEXT,
                        genre TEXT,
                        released TEXT,
                        lastRefreshedAt INTEGER NOT NULL
                    )
                """)

                // With enforcement on, deleting an ra_game_cache row removes its achievements.
                // That deletion in turn removes their ra_user_achievement rows through the next
                // table's cascade.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_achievement (
                        raAchievementId INTEGER NOT NULL PRIMARY KEY,
                        raGameId INTEGER NOT NULL,
                        title TEXT NOT NULL,
                        description TEXT NOT NULL,
                        points INTEGER NOT NULL,
                        trueRatio INTEGER NOT NULL,
                        badgeName TEXT NOT NULL,
                        displayOrder INTEGER NOT NULL,
                        type TEXT NOT NULL,
                        author TEXT,
                        FOREIGN KEY(raGameId) REFERENCES ra_game_cache(raGameId) ON DELETE CASCADE
                    )
                """)
                // The second index matches lookups of one game's achievements sorted by
                // displayOrder.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_achievement_raGameId ON ra_achievement (raGameId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_achievement_raGameId_displayOrder ON ra_achievement (raGameId, displayOrder)")

                // One row per achievement. The two nullable dates hold the softcore and hardcore
                // earn times separately.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_user_achievement (
                        raAchievementId INTEGER NOT NULL PRIMARY KEY,
                        dateEarnedSoftcore INTEGER,
                        dateEarnedHardcore INTEGER,
                        FOREIGN KEY(raAchievementId) REFERENCES ra_achievement(raAchievementId) ON DELETE CASCADE
                    )
                """)

                // At this version the key (raConsoleId, hash) maps each checksum to a single game.
                // MIGRATION_50_51 widens the key to include raGameId.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_hash_index (
                        raConsoleId INTEGER NOT NULL,
                        hash TEXT NOT NULL,
                        raGameId INTEGER NOT NULL,
                        titleHint TEXT NOT NULL,
                        titleHintNormalized TEXT NOT NULL,
                        syncedAt INTEGER NOT NULL,
                        PRIMARY KEY(raConsoleId, hash)
                    )
                """)
                // The second index pairs the console with the normalized title hint, for
                // title-based lookups within a console.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_hash_index_raGameId ON ra_hash_index (raGameId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_hash_index_raConsoleId_titleHintNormalized ON ra_hash_index (raConsoleId, titleHintNormalized)")

                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_console (
                        raConsoleId INTEGER NOT NULL PRIMARY KEY,
                        name TEXT NOT NULL,
                        iconUrl TEXT,
                        active INTEGER NOT NULL DEFAULT 1,
                        isGameSystem INTEGER NOT NULL DEFAULT 1,
                        lastRefreshedAt INTEGER NOT NULL
                    )
                """)
            }
        }

        /**
         * Extends `ra_game_cache` with nullable per-user progress fields:
         * earned achievements (softcore and hardcore), earned points, the
         * highest award and the time the progress was last refreshed.
         */
        val MIGRATION_48_49: Migration = object : Migration(48, 49) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // All five progress columns are nullable; existing cached games have no user
                // progress until it is refreshed.
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN userEarnedAchievements INTEGER")
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN userEarnedHardcore INTEGER")
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN userPointsEarned INTEGER")
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN userHighestAward TEXT")
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN userProgressLastRefreshedAt INTEGER")
            }
        }

        val MIGRATION_49_50: Migration = object : Migration(49, 50) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // A nullable column; existing view configs get NULL.
                database.execSQL("ALTER TABLE platform_view_config ADD COLUMN gridDetailPaneMode TEXT")
            }
        }

        /**
         * Adds compatible-set metadata and set types. Existing cached games
         * default to the `UNKNOWN` set type and confidence.
         */
        val MIGRATION_50_51: Migration = object : Migration(50, 51) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both link columns are nullable, so existing links keep NULL selection and
                // display mode.
                database.execSQL("ALTER TABLE ra_link ADD COLUMN selectedRaGameId INTEGER")
                database.execSQL("ALTER TABLE ra_link ADD COLUMN displayMode TEXT")

                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN parentGameId INTEGER")
                // NOT NULL with the 'UNKNOWN' default fills setType and setTypeConfidence on every
                // existing cached game.
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN setType TEXT NOT NULL DEFAULT 'UNKNOWN'")
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN setTypeConfidence TEXT NOT NULL DEFAULT 'UNKNOWN'")
                database.execSQL("ALTER TABLE ra_game_cache ADD COLUMN lastSetMetadataRefreshedAt INTEGER")

                // The key (romId, platformId, raGameId) allows several RA games per ROM, one row
                // each. With enforcement on, a ROM's rows go when the ROM is deleted.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_compatible_set (
                        romId TEXT NOT NULL,
                        platformId TEXT NOT NULL,
                        raGameId INTEGER NOT NULL,
                        parentGameId INTEGER,
                        setType TEXT NOT NULL,
                        setTypeConfidence TEXT NOT NULL,
                        title TEXT NOT NULL,
                        discoveredVia TEXT NOT NULL,
                        discoveredAt INTEGER NOT NULL,
                        PRIMARY KEY(romId, platformId, raGameId),
                        FOREIGN KEY(romId, platformId) REFERENCES roms(id, platformId) ON DELETE CASCADE
                    )
                """)
                // Three indexes: by RA game, by ROM, and by parent game, the last over a nullable
                // column.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_compatible_set_raGameId ON ra_compatible_set (raGameId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_compatible_set_romId_platformId ON ra_compatible_set (romId, platformId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_compatible_set_parentGameId ON ra_compatible_set (parentGameId)")

                // SQLite cannot change a primary key in place, so rebuild the hash index
                // to allow one checksum to map to multiple RA games.
                database.execSQL("ALTER TABLE ra_hash_index RENAME TO ra_hash_index_old")
                // The old table was renamed just above, which frees this name. The key now
                // includes raGameId, so the same (raConsoleId, hash) pair may appear once for each
                // game.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS ra_hash_index (
                        raConsoleId INTEGER NOT NULL,
                        hash TEXT NOT NULL,
                        raGameId INTEGER NOT NULL,
                        titleHint TEXT NOT NULL,
                        titleHintNormalized TEXT NOT NULL,
                        syncedAt INTEGER NOT NULL,
                        PRIMARY KEY(raConsoleId, hash, raGameId)
                    )
                """)
                // The old key (raConsoleId, hash) is narrower than the new one, so the copied rows
                // never collide and REPLACE never fires on them.
                database.execSQL("""
                    INSERT OR REPLACE INTO ra_hash_index (
                        raConsoleId, hash, raGameId, titleHint, titleHintNormalized, syncedAt
                    )
                    SELECT raConsoleId, hash, raGameId, titleHint, titleHintNormalized, syncedAt
                    FROM ra_hash_index_old
                """)
                // The old indexes moved with the renamed table and kept their names. Dropping it
                // frees those names, so the CREATE INDEX IF NOT EXISTS statements after it build
                // new indexes on the rebuilt table. Run before the drop, they would find the old
                // names and do nothing.
                database.execSQL("DROP TABLE ra_hash_index_old")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_hash_index_raGameId ON ra_hash_index (raGameId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_ra_hash_index_raConsoleId_titleHintNormalized ON ra_hash_index (raConsoleId, titleHintNormalized)")
            }
        }

        /**
         * Installed-theme data model: the manifest cache plus the
         * per-component and per-platform selection tables.
         */
        val MIGRATION_51_52: Migration = object : Migration(51, 52) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // One row per theme id. containsCsv is a single NOT NULL text column rather than a
                // separate table.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS installed_themes (
                        id TEXT NOT NULL,
                        name TEXT NOT NULL,
                        author TEXT NOT NULL,
                        version INTEGER NOT NULL,
                        schemaVersion INTEGER NOT NULL,
                        containsCsv TEXT NOT NULL,
                        installedAtEpochMs INTEGER NOT NULL,
                        sourceUrl TEXT,
                        originProvider TEXT NOT NULL,
                        PRIMARY KEY(id)
                    )
                """)
                // The key is componentType alone, so each component type has at most one selected
                // theme.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS theme_component_selections (
                        componentType TEXT NOT NULL,
                        themeId TEXT NOT NULL,
                        PRIMARY KEY(componentType)
                    )
                """)
                // The key (platformId, componentType) allows one override row per platform and
                // component type.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS theme_platform_overrides (
                        platformId TEXT NOT NULL,
                        componentType TEXT NOT NULL,
                        PRIMARY KEY(platformId, componentType)
                    )
                """)
            }
        }

        /**
         * Adds nullable description, size and last-applied timestamp columns
         * to the installed-theme row. Each ADD COLUMN is tolerated if the
         * column already exists.
         */
        val MIGRATION_52_53: Migration = object : Migration(52, 53) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val cols = listOf(
                    "description TEXT",
                    "sizeBytes INTEGER",
                    "lastAppliedEpochMs INTEGER"
                )
                for (col in cols) {
                    try {
                        // A missing or duplicate column is tolerated the same way as in
                        // MIGRATION_15_16; each column has its own try.
                        database.execSQL("ALTER TABLE installed_themes ADD COLUMN $col")
                    } catch (_: Exception) {
                        // Column may already exist, ignore.
                    }
                }
            }
        }

        /**
         * Adds a nullable `overlayAspectRatio` (width/height of the stored
         * frame) for a platform's overlay.
         */
        val MIGRATION_53_54: Migration = object : Migration(53, 54) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Existing platforms get NULL for the frame aspect.
                    database.execSQL("ALTER TABLE platforms ADD COLUMN overlayAspectRatio REAL")
                } catch (_: Exception) {
                    // Column may already exist, ignore.
                }
            }
        }

        /**
         * Creates `overlay_platform_source`, the per-platform record of which
         * theme-pack overlay is active plus a `detached` flag, and deletes the
         * OVERLAYS rows from `theme_component_selections` and
         * `theme_platform_overrides`.
         */
        val MIGRATION_54_55: Migration = object : Migration(54, 55) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS overlay_platform_source (
                        platformId TEXT NOT NULL,
                        sourcePackId TEXT,
                        sourceEntryId TEXT,
                        detached INTEGER NOT NULL,
                        enabled INTEGER NOT NULL,
                        PRIMARY KEY(platformId)
                    )
                """)
                // Runs after the CREATE. Clearing both theme tables of OVERLAYS rows means no
                // overlay choice survives there.
                database.execSQL(
                    "DELETE FROM theme_component_selections WHERE componentType = 'OVERLAYS'"
                )
                database.execSQL(
                    "DELETE FROM theme_platform_overrides WHERE componentType = 'OVERLAYS'"
                )
            }
        }

        /**
         * Rebuilds `overlay_platform_source` with a `kind` and `presetId`
         * column and without the `detached` column. Only attached rows with a
         * complete pack target are carried over, as PACK selections; detached
         * rows are dropped.
         */
        val MIGRATION_55_56: Migration = object : Migration(55, 56) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS overlay_platform_source_v56 (
                        platformId TEXT NOT NULL,
                        kind TEXT NOT NULL,
                        presetId TEXT,
                        sourcePackId TEXT,
                        sourceEntryId TEXT,
                        enabled INTEGER NOT NULL,
                        PRIMARY KEY(platformId)
                    )
                """)
                // Copy only live pack selections, and only if the old table
                // has the `detached` column to filter on.
                val hasDetached = database.query(
                    "SELECT COUNT(*) FROM pragma_table_info('overlay_platform_source') " +
                        "WHERE name = 'detached'"
                ).use { cursor ->
                    cursor.moveToFirst() && cursor.getInt(0) > 0
                }
                if (hasDetached) {
                    // Example: an old row (p1, packA, entry3, detached 0, enabled 1) becomes (p1,
                    // 'PACK', NULL, packA, entry3, 1). A detached row, or a row missing either
                    // pack id, is not carried over.
                    database.execSQL("""
                        INSERT OR IGNORE INTO overlay_platform_source_v56
                            (platformId, kind, presetId, sourcePackId, sourceEntryId, enabled)
                        SELECT platformId, 'PACK', NULL, sourcePackId, sourceEntryId, enabled
                        FROM overlay_platform_source
                        WHERE detached = 0 AND sourcePackId IS NOT NULL AND sourceEntryId IS NOT NULL
                    """)
                }
                // The old table is dropped before the rename so the target name is free. IF EXISTS
                // lets the drop pass when no old table is present.
                database.execSQL("DROP TABLE IF EXISTS overlay_platform_source")
                database.execSQL("ALTER TABLE overlay_platform_source_v56 RENAME TO overlay_platform_source")
            }
        }

        /**
         * Adds nullable per-platform launch animation style and intro video.
         */
        val MIGRATION_56_57: Migration = object : Migration(56, 57) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Two nullable columns, each in its own try so one existing column does not block
                // the other.
                for (col in listOf("launchAnimationStyle TEXT", "introVideoUri TEXT")) {
                    try {
                        database.execSQL("ALTER TABLE platforms ADD COLUMN $col")
                    } catch (_: Exception) {
                        // Column may already exist, ignore.
                    }
                }
            }
        }

        /**
         * Adds two nullable list-mode settings: the cover-art pane side and
         * the title display.
         */
        val MIGRATION_57_58: Migration = object : Migration(57, 58) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Same guarded loop on platform_view_config; existing rows get NULL in both
                // columns.
                for (col in listOf("listCoverSide TEXT", "listNameDisplay TEXT")) {
                    try {
                        database.execSQL("ALTER TABLE platform_view_config ADD COLUMN $col")
                    } catch (_: Exception) {
                        // Column may already exist, ignore.
                    }
                }
            }
        }

        /**
         * Adds `overlayCoverAspectRatio` to platforms.
         */
        val MIGRATION_58_59: Migration = object : Migration(58, 59) {
            // The backfill runs whether or not the ADD COLUMN threw. Because of the IS NULL check,
            // a platform that already has a cover ratio keeps it, and running the step again
            // changes nothing. Example: a platform with an overlayUri and aspectRatio 0.75 gets
            // overlayCoverAspectRatio 0.75.
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE platforms ADD COLUMN overlayCoverAspectRatio REAL")
                } catch (_: Exception) {
                    // Column may already exist, ignore.
                }
                // Backfill existing overlays from the legacy aspectRatio column.
                database.execSQL(
                    "UPDATE platforms SET overlayCoverAspectRatio = aspectRatio " +
                    "WHERE overlayUri IS NOT NULL AND overlayCoverAspectRatio IS NULL"
                )
            }
        }

        /**
         * Adds `overlayFitMode` to platforms: Letterbox (fit whole image) or
         * BlurFill (blurred background + crisp foreground).
         * Backfill: existing overlays where overlayBlurFillEnabled = 1 -> BlurFill, else Letterbox.
         * Platforms without an overlay keep NULL.
         */
        val MIGRATION_59_60: Migration = object : Migration(59, 60) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE platforms ADD COLUMN overlayFitMode TEXT")
                } catch (_: Exception) {
                    // Column may already exist, ignore.
                }
                // A platform with an overlay and overlayBlurFillEnabled 1 gets 'BlurFill'. A flag
                // of 0 gets 'Letterbox', and so would NULL, since NULL = 1 is not true. Rows whose
                // fit mode is already set are skipped.
                database.execSQL(
                    "UPDATE platforms SET overlayFitMode = CASE WHEN overlayBlurFillEnabled = 1 THEN 'BlurFill' ELSE 'Letterbox' END " +
                    "WHERE overlayUri IS NOT NULL AND overlayFitMode IS NULL"
                )
            }
        }

        /**
         * Adds the nullable `gridTitleDisplay` column to platform_view_config.
         */
        val MIGRATION_60_61: Migration = object : Migration(60, 61) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // A nullable column; existing configs get NULL.
                    database.execSQL("ALTER TABLE platform_view_config ADD COLUMN gridTitleDisplay TEXT")
                } catch (_: Exception) {
                    // Column may already exist, ignore.
                }
            }
        }

        val MIGRATION_61_62: Migration = object : Migration(61, 62) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // A nullable column; existing platforms get NULL.
                    database.execSQL("ALTER TABLE platforms ADD COLUMN excludedExtensions TEXT DEFAULT NULL")
                } catch (_: Exception) {
                    // Column may already exist, ignore.
                }
            }
        }

        /**
         * Per-game overlay override: one row per game (composite key
         * romId + platformId).
         */
        val MIGRATION_62_63: Migration = object : Migration(62, 63) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The key allows one override per game. With enforcement on, the override is
                // removed when its ROM is deleted.
                database.execSQL(
                    """
CREATE TABLE IF NOT EXISTS game_overlay_override (
    romId TEXT NOT NULL,
    platformId TEXT NOT NULL,
    kind TEXT NOT NULL,
    presetId TEXT,
    sourcePackId TEXT,
    sourceEntryId TEXT,
    enabled INTEGER NOT NULL,
    PRIMARY KEY(romId, platformId),
    FOREIGN KEY(romId, platformId) REFERENCES roms(id, platformId) ON DELETE CASCADE
)
                    """.trimIndent()
                )
                // Serves lookups of every game override that uses a given pack.
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_game_overlay_override_sourcePackId " +
                        "ON game_overlay_override(sourcePackId)"
                )
            }
        }

        /**
         * The user overlay library: one shared table of user overlays, plus a
         * `libraryEntryId` column on the platform-default and per-game
         * selection tables.
         *
         * Data migration:
         * - each platform with a custom overlay (`platforms.overlayUri`) is
         *   copied into the library with the id `ulib_<platformId>`;
         * - platforms with a custom overlay and no `overlay_platform_source`
         *   row get a `LIBRARY` row pointing at that entry;
         * - each `game_overlay_override` CUSTOM row whose platform has a
         *   library entry becomes a `LIBRARY` row pointing at it.
         */
        val MIGRATION_63_64: Migration = object : Migration(63, 64) {
            // The statement order matters: create the table, add libraryEntryId, copy the library
            // rows, add platform defaults, then rewrite the game overrides. The final UPDATE
            // checks user_overlay, so it must follow the copy. The platform-source insert is a
            // plain INSERT, but its NOT EXISTS check avoids a primary-key clash. CUSTOM overrides
            // whose platform got no library entry stay CUSTOM.
            override fun migrate(database: SupportSQLiteDatabase) {
                // The columns mirror the per-platform overlay columns copied below. Example:
                // platform "snes" with a non-empty overlayUri and displayName "Super" becomes id
                // "ulib_snes", name "Super custom", with coverAspectRatio taken from
                // overlayCoverAspectRatio or else aspectRatio, and createdAt set to the current
                // epoch seconds times 1000.
                database.execSQL(
                    """
CREATE TABLE IF NOT EXISTS user_overlay (
    id TEXT NOT NULL,
    name TEXT NOT NULL,
    imageUri TEXT NOT NULL,
    maskUri TEXT,
    enabled INTEGER NOT NULL,
    scaleX REAL NOT NULL,
    scaleY REAL NOT NULL,
    offsetX REAL NOT NULL,
    offsetY REAL NOT NULL,
    maskRoundness REAL NOT NULL,
    spinEnabled INTEGER NOT NULL,
    spinOverlayEnabled INTEGER NOT NULL,
    preserveAspectRatio INTEGER NOT NULL,
    fitMode TEXT,
    coverAspectRatio REAL,
    frameAspectRatio REAL,
    createdAt INTEGER NOT NULL,
    PRIMARY KEY(id)
)
                    """.trimIndent()
                )
                // libraryEntryId must exist on both tables before the inserts and the update below
                // write it. A separate try for each table stops an existing column on one from
                // blocking the other.
                for (table in listOf("overlay_platform_source", "game_overlay_override")) {
                    try {
                        database.execSQL("ALTER TABLE $table ADD COLUMN libraryEntryId TEXT")
                    } catch (_: Exception) {
                        // Column may already exist, ignore.
                    }
                }

                // Copy each per-platform custom overlay into the library. The cover
                // aspect falls back to aspectRatio; overlayAspectRatio is the frame shape.
                database.execSQL(
                    """
INSERT OR IGNORE INTO user_overlay (
    id, name, imageUri, maskUri, enabled, scaleX, scaleY, offsetX, offsetY,
    maskRoundness, spinEnabled, spinOverlayEnabled, preserveAspectRatio, fitMode,
    coverAspectRatio, frameAspectRatio, createdAt
)
SELECT
    'ulib_' || id, displayName || ' custom', overlayUri, overlayMaskUri, overlayEnabled,
    overlayScaleX, overlayScaleY, overlayOffsetX, overlayOffsetY, overlayMaskRoundness,
    overlaySpinEnabled, overlaySpinOverlayEnabled, overlayPreserveAspectRatio,
    overlayFitMode, COALESCE(overlayCoverAspectRatio, aspectRatio), overlayAspectRatio,
    CAST(strftime('%s','now') AS INTEGER) * 1000
FROM platforms
WHERE overlayUri IS NOT NULL AND overlayUri != ''
                    """.trimIndent()
                )

                // Promote the old per-platform custom overlay to a LIBRARY default for
                // platforms that had a custom overlay and no explicit preference row.
                database.execSQL(
                    """
INSERT INTO overlay_platform_source
    (platformId, kind, presetId, sourcePackId, sourceEntryId, enabled, libraryEntryId)
SELECT p.id, 'LIBRARY', NULL, NULL, NULL, 1, 'ulib_' || p.id
FROM platforms p
WHERE p.overlayUri IS NOT NULL AND p.overlayUri != ''
  AND NOT EXISTS (
      SELECT 1 FROM overlay_platform_source s WHERE s.platformId = p.id
  )
                    """.trimIndent()
                )

                // Re-point CUSTOM game overrides to their platform custom overlay's
                // library entry, where one exists.
                database.execSQL(
                    """
UPDATE game_overlay_override
SET kind = 'LIBRARY', libraryEntryId = 'ulib_' || platformId
WHERE kind = 'CUSTOM'
  AND EXISTS (
      SELECT 1 FROM user_overlay u WHERE u.id = 'ulib_' || game_overlay_override.platformId
  )
                    """.trimIndent()
                )
            }
        }

        /**
         * Adds nullable pane visibility flags to `platform_view_config`:
         *   - `gridPaneShowCover` / `gridPaneShowVideo` / `gridPaneShowLogo` — the
         *     grid detail pane's cover / preview-video / logo.
         *   - `listShowVideo` / `listShowLogo` — the list pane's preview-video /
         *     logo.
         */
        val MIGRATION_64_65: Migration = object : Migration(64, 65) {
            override fun migrate(database: SupportSQLiteDatabase) {
                for (col in listOf(
                    "gridPaneShowCover", "gridPaneShowVideo", "gridPaneShowLogo",
                    "listShowVideo", "listShowLogo"
                )) {
                    try {
                        // Each pane flag is a nullable INTEGER, so existing configs get NULL.
                        database.execSQL("ALTER TABLE platform_view_config ADD COLUMN $col INTEGER")
                    } catch (_: Exception) {
                        // Column may already exist, ignore.
                    }
                }
            }
        }

        /**
         * Adds the nullable list-pane title readability shading flag.
         */
        val MIGRATION_65_66: Migration = object : Migration(65, 66) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unguarded, unlike several later steps, so it expects the column to be absent.
                database.execSQL("ALTER TABLE platform_view_config ADD COLUMN listTitleReadabilityShadingEnabled INTEGER")
            }
        }

        /**
         * Adds the nullable list-pane title shading strength.
         */
        val MIGRATION_70_71: Migration = object : Migration(70, 71) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Nullable; existing configs get NULL.
                database.execSQL("ALTER TABLE platform_view_config ADD COLUMN listTitleReadabilityShadingStrength TEXT")
            }
        }

        /**
         * Adds the nullable list-pane width, if absent.
         */
        val MIGRATION_71_72: Migration = object : Migration(71, 72) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The hasColumn check replaces try/catch here, so running the step again adds
                // nothing and no error is thrown.
                if (!hasColumn(database, "platform_view_config", "listPaneWidth")) {
                    database.execSQL("ALTER TABLE platform_view_config ADD COLUMN listPaneWidth TEXT")
                }
            }
        }

        /**
         * Adds the nullable carousel title style, if absent.
         */
        val MIGRATION_72_73: Migration = object : Migration(72, 73) {
            override fun migrate(database: SupportSQLiteDatabase) {
                if (!hasColumn(database, "platform_view_config", "carouselTitleStyle")) {
                    // Same guarded pattern; MIGRATION_75_76 later copies this column into the
                    // rebuilt table.
                    database.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselTitleStyle TEXT")
                }
            }
        }

        /**
         * Adds the preview-video flag to external media sources, enabled by
         * default, if absent.
         */
        val MIGRATION_73_74: Migration = object : Migration(73, 74) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL DEFAULT 1 turns preview videos on for every existing source.
                if (!hasColumn(database, "external_media_sources", "enableVideos")) {
                    database.execSQL(
                        "ALTER TABLE external_media_sources " +
                            "ADD COLUMN enableVideos INTEGER NOT NULL DEFAULT 1"
                    )
                }
            }
        }

        /**
         * Adds the per-platform whole-cover spin flag, off by default, if absent.
         */
        val MIGRATION_74_75: Migration = object : Migration(74, 75) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // DEFAULT 0 leaves whole-cover spin off for every existing platform.
                if (!hasColumn(database, "platforms", "coverSpinEnabled")) {
                    database.execSQL(
                        "ALTER TABLE platforms " +
                            "ADD COLUMN coverSpinEnabled INTEGER NOT NULL DEFAULT 0"
                    )
                }
            }
        }

        /**
         * Rebuilds `platform_view_config`, replacing the carousel, grid and
         * list show-metadata booleans with ordered metadata-field CSV columns:
         * true becomes the legacy field list, false an empty CSV and NULL
         * stays NULL.
         */
        val MIGRATION_75_76: Migration = object : Migration(75, 76) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new table drops the three show-metadata booleans and keeps the other columns
                // present at version 75, reordered. The carousel shading and later carousel
                // columns are absent here; MIGRATION_76_77 onward add them.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS platform_view_config_new (
                        targetId TEXT NOT NULL,
                        viewMode TEXT,
                        carouselVerticalAlignment TEXT,
                        carouselHorizontalAlignment TEXT,
                        carouselTitlePosition TEXT,
                        carouselNameDisplay TEXT,
                        carouselTitleStyle TEXT,
                        carouselMetadataFields TEXT,
                        carouselShowCardOutline INTEGER,
                        carouselReverseOrderWhenRightAligned INTEGER,
                        carouselBasePageSpacing REAL,
                        carouselTranslationMultiplier REAL,
                        carouselHeightRatio REAL,
                        carouselFocusScale REAL,
                        carouselTitleAnchor TEXT,
                        carouselAnimateActiveCard INTEGER,
                        gridCardSizeDp REAL,
                        gridShowCardOutline INTEGER,
                        gridAnimateActiveCard INTEGER,
                        gridDetailPaneMode TEXT,
                        gridTitleDisplay TEXT,
                        gridPaneShowCover INTEGER,
                        gridPaneShowVideo INTEGER,
                        gridPaneShowLogo INTEGER,
                        gridMetadataFields TEXT,
                        listAnimateActiveCard INTEGER,
                        listShowCoverArt INTEGER,
                        listShowVideo INTEGER,
                        listShowLogo INTEGER,
                        listMetadataFields TEXT,
                        listShowCardOutline INTEGER,
                        listTitleReadabilityShadingEnabled INTEGER,
                        listTitleReadabilityShadingStrength TEXT,
                        listCoverSide TEXT,
                        listPaneWidth TEXT,
                        listNameDisplay TEXT,
                        PRIMARY KEY(targetId)
                    )
                """)
                // Both sides list their columns, so this copy does not depend on column order. The
                // SELECT reads columns that earlier steps added, such as carouselNameDisplay,
                // carouselFocusScale, carouselTitleAnchor, gridShowMetadata and
                // carouselTitleStyle. Example: gridShowMetadata 1 stores
                // "Description,Genre,ReleaseDate,Developer,Publisher" and carouselShowMetadata 1
                // stores the four-field list. A value of 0 stores '', and NULL or any other number
                // stores NULL.
                database.execSQL("""
                    INSERT INTO platform_view_config_new (
                        targetId, viewMode, carouselVerticalAlignment, carouselHorizontalAlignment,
                        carouselTitlePosition, carouselNameDisplay, carouselTitleStyle,
                        carouselMetadataFields, carouselShowCardOutline,
                        carouselReverseOrderWhenRightAligned, carouselBasePageSpacing,
                        carouselTranslationMultiplier, carouselHeightRatio, carouselFocusScale,
                        carouselTitleAnchor, carouselAnimateActiveCard, gridCardSizeDp,
                        gridShowCardOutline, gridAnimateActiveCard, gridDetailPaneMode,
                        gridTitleDisplay, gridPaneShowCover, gridPaneShowVideo, gridPaneShowLogo,
                        gridMetadataFields, listAnimateActiveCard, listShowCoverArt, listShowVideo,
                        listShowLogo, listMetadataFields, listShowCardOutline,
                        listTitleReadabilityShadingEnabled, listTitleReadabilityShadingStrength,
                        listCoverSide, listPaneWidth, listNameDisplay
                    )
                    SELECT targetId, viewMode, carouselVerticalAlignment, carouselHorizontalAlignment,
                           carouselTitlePosition, carouselNameDisplay, carouselTitleStyle,
                           CASE carouselShowMetadata
                               WHEN 1 THEN '$LEGACY_CAROUSEL_METADATA_FIELDS_CSV'
                               WHEN 0 THEN ''
                               ELSE NULL END,
                           carouselShowCardOutline,
                           carouselReverseOrderWhenRightAligned, carouselBasePageSpacing,
                           carouselTranslationMultiplier, carouselHeightRatio, carouselFocusScale,
                           carouselTitleAnchor, carouselAnimateActiveCard, gridCardSizeDp,
                           gridShowCardOutline, gridAnimateActiveCard, gridDetailPaneMode,
                           gridTitleDisplay, gridPaneShowCover, gridPaneShowVideo, gridPaneShowLogo,
                           CASE gridShowMetadata
                               WHEN 1 THEN '$LEGACY_ALL_METADATA_FIELDS_CSV'
                               WHEN 0 THEN ''
                               ELSE NULL END,
                           listAnimateActiveCard, listShowCoverArt, listShowVideo, listShowLogo,
                           CASE listShowMetadata
                               WHEN 1 THEN '$LEGACY_ALL_METADATA_FIELDS_CSV'
                               WHEN 0 THEN ''
                               ELSE NULL END,
                           listShowCardOutline,
                           listTitleReadabilityShadingEnabled, listTitleReadabilityShadingStrength,
                           listCoverSide, listPaneWidth, listNameDisplay
                    FROM platform_view_config
                """)
                // The old table is dropped before the rename so the name is free. None of these
                // steps creates an index on platform_view_config, so nothing has to be rebuilt.
                database.execSQL("DROP TABLE platform_view_config")
                database.execSQL("ALTER TABLE platform_view_config_new RENAME TO platform_view_config")
            }
        }

        /**
         * Adds the nullable carousel title readability shading flag and
         * strength, each only if absent.
         */
        val MIGRATION_76_77: Migration = object : Migration(76, 77) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Each column is checked separately, so a file with only one of the two gets just
                // the missing one.
                if (!hasColumn(database, "platform_view_config", "carouselTitleReadabilityShadingEnabled")) {
                    database.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselTitleReadabilityShadingEnabled INTEGER")
                }
                if (!hasColumn(database, "platform_view_config", "carouselTitleReadabilityShadingStrength")) {
                    database.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselTitleReadabilityShadingStrength TEXT")
                }
            }
        }

        val MIGRATION_77_78: Migration = object : Migration(77, 78) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable columns; existing rows stay NULL.
                db.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselBalancedLogo INTEGER")
                db.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselShowAchievements INTEGER")
            }
        }

        val MIGRATION_78_79: Migration = object : Migration(78, 79) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable column; existing rows stay NULL.
                db.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselMetadataFirst INTEGER")
            }
        }

        /**
         * Declared after MIGRATION_78_79 in this file. Room selects migrations by their version
         * pair, so their position here does not change the upgrade order.
         */
        val MIGRATION_66_67: Migration = object : Migration(66, 67) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Nullable per-type carousel name display.
                database.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselNameDisplay TEXT")
            }
        }

        /**
         * Every stored carouselHeightRatio becomes NULL. The UPDATE and the ALTER touch different
         * columns, so their relative order does not affect the result.
         */
        val MIGRATION_67_68: Migration = object : Migration(67, 68) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Clear the stored carouselHeightRatio values and add the
                // nullable carouselFocusScale column.
                database.execSQL("UPDATE platform_view_config SET carouselHeightRatio = NULL")
                database.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselFocusScale REAL")
            }
        }

        /**
         * Adds the nullable carousel title anchor. The guarded add keeps a
         * second execution idempotent.
         */
        val MIGRATION_68_69: Migration = object : Migration(68, 69) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Guarded by hasColumn like MIGRATION_71_72.
                if (!hasColumn(database, "platform_view_config", "carouselTitleAnchor")) {
                    database.execSQL("ALTER TABLE platform_view_config ADD COLUMN carouselTitleAnchor TEXT")
                }
            }
        }

        /**
         * Adds the nullable `gridShowMetadata` column, if absent.
         */
        val MIGRATION_69_70: Migration = object : Migration(69, 70) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // gridShowMetadata lives only until MIGRATION_75_76, which turns it into
                // gridMetadataFields and drops it.
                if (!hasColumn(database, "platform_view_config", "gridShowMetadata")) {
                    database.execSQL("ALTER TABLE platform_view_config ADD COLUMN gridShowMetadata INTEGER")
                }
            }
        }

        /**
         * Returns true when [table] already has [column], by scanning the
         * `name` column of `PRAGMA table_info`.
         */
        private fun hasColumn(
            database: SupportSQLiteDatabase,
            table: String,
            column: String,
        ): Boolean =
            database.query("PRAGMA table_info($table)").use { cursor ->
                val columnNameIndex = cursor.getColumnIndex("name")
                // getColumnIndex returns -1 when the cursor has no name column; the column is then
                // reported as absent.
                if (columnNameIndex < 0) return@use false
                while (cursor.moveToNext()) {
                    if (cursor.getString(columnNameIndex) == column) return@use true
                }
                false
            }

        /**
         * Double-checked locking: the unlocked read of INSTANCE returns at once after the first
         * build, and only the first callers contend for the lock on the companion object.
         */
        fun getDatabase(context: Context): PlatformDatabase {
            return INSTANCE ?: synchronized(this) {
                // A thread that waited on the lock while another thread built the instance returns
                // that instance instead of building a second one. The return leaves getDatabase
                // directly from inside the lambda.
                INSTANCE?.let { return it }
                // applicationContext stops the cached instance from holding a shorter-lived
                // Context. Room opens "platform_database" on first access, not in build(), and
                // runs any needed migrations then. The order of the list below does not matter,
                // because each step is matched by its version pair.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    PlatformDatabase::class.java,
                    "platform_database"
                )
                .addMigrations(
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                    MIGRATION_10_11,
                    MIGRATION_11_12,
                    MIGRATION_12_13,
                    MIGRATION_13_14,
                    MIGRATION_14_15,
                    MIGRATION_15_16,
                    MIGRATION_16_17,
                    MIGRATION_17_18,
                    MIGRATION_18_19,
                    MIGRATION_19_20,
                    MIGRATION_20_21,
                    MIGRATION_21_22,
                    MIGRATION_22_23,
                    MIGRATION_23_24,
                    MIGRATION_24_25,
                    MIGRATION_25_26,
                    MIGRATION_26_27,
                    MIGRATION_27_28,
                    MIGRATION_28_29,
                    MIGRATION_29_30,
                    MIGRATION_30_31,
                    MIGRATION_31_32,
                    MIGRATION_32_33,
                    MIGRATION_33_34,
                    MIGRATION_34_35,
                    MIGRATION_35_36,
                    MIGRATION_36_37,
                    MIGRATION_37_38,
                    MIGRATION_38_39,
                    MIGRATION_39_40,
                    MIGRATION_40_41,
                    MIGRATION_41_42,
                    MIGRATION_42_43,
                    MIGRATION_43_44,
                    MIGRATION_44_45,
                    MIGRATION_45_46,
                    MIGRATION_46_47,
                    MIGRATION_47_48,
                    MIGRATION_48_49,
                    MIGRATION_49_50,
                    MIGRATION_50_51,
                    MIGRATION_51_52,
                    MIGRATION_52_53,
                    MIGRATION_53_54,
                    MIGRATION_54_55,
                    MIGRATION_55_56,
                    MIGRATION_56_57,
                    MIGRATION_57_58,
                    MIGRATION_58_59,
                    MIGRATION_59_60,
                    MIGRATION_60_61,
                    MIGRATION_61_62,
                    MIGRATION_62_63,
                    MIGRATION_63_64,
                    MIGRATION_64_65,
                    MIGRATION_65_66,
                    MIGRATION_66_67,
                    MIGRATION_67_68,
                    MIGRATION_68_69,
                    MIGRATION_69_70,
                    MIGRATION_70_71,
                    MIGRATION_71_72,
                    MIGRATION_72_73,
                    MIGRATION_73_74,
                    MIGRATION_74_75,
                    MIGRATION_75_76,
                    MIGRATION_76_77,
                    MIGRATION_77_78,
                    MIGRATION_78_79
                )
                .build()
                // INSTANCE is assigned only after build() returns, so other threads never see a
                // half-built instance.
                INSTANCE = instance
                instance
            }
        }

        /**
         * Closes the cached instance and clears it; a later [getDatabase]
         * reopens the on-disk database.
         */
        @Throws(IOException::class)
        fun clearInstance() {
            // With no cached instance, ?. skips close and the method only stores null. After this,
            // the next getDatabase call builds a new instance for the same file.
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
