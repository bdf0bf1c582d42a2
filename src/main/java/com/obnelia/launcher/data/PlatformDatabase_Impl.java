/*
 * Builds and checks the SQLite schema behind PlatformDatabase, and hands out one lazily created
 * instance of each of its 12 DAO implementations. When the database is opened, createOpenHelper
 * installs a callback that creates all 24 tables on first use, drops them on a destructive
 * migration, turns on foreign keys, and compares every table with the expected layout after
 * migrations. The DDL strings in createAllTables, the TableInfo descriptions in onValidateSchema,
 * the table list in createInvalidationTracker, and the lists in dropAllTables and clearAllTables
 * describe the same tables, so a schema change must touch all five together. The DAO getters and
 * the open callback share the database object: the open callback sets mDatabase, and the DAOs are
 * built with this instance.
 */
package com.obnelia.launcher.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obnelia.launcher.data.dao.AndroidAppOverrideDao;
import com.obnelia.launcher.data.dao.AndroidAppOverrideDao_Impl;
import com.obnelia.launcher.data.dao.ExternalMediaSourceDao;
import com.obnelia.launcher.data.dao.ExternalMediaSourceDao_Impl;
import com.obnelia.launcher.data.dao.GameMediaDao;
import com.obnelia.launcher.data.dao.GameMediaDao_Impl;
import com.obnelia.launcher.data.dao.PlatformDao;
import com.obnelia.launcher.data.dao.PlatformDao_Impl;
import com.obnelia.launcher.data.dao.PlatformEmulatorDao;
import com.obnelia.launcher.data.dao.PlatformEmulatorDao_Impl;
import com.obnelia.launcher.data.dao.PlatformViewConfigDao;
import com.obnelia.launcher.data.dao.PlatformViewConfigDao_Impl;
import com.obnelia.launcher.data.dao.RetroAchievementsDao;
import com.obnelia.launcher.data.dao.RetroAchievementsDao_Impl;
import com.obnelia.launcher.data.dao.RomDao;
import com.obnelia.launcher.data.dao.RomDao_Impl;
import com.obnelia.launcher.data.dao.RomFolderDao;
import com.obnelia.launcher.data.dao.RomFolderDao_Impl;
import com.obnelia.launcher.data.dao.ThemeDao;
import com.obnelia.launcher.data.dao.ThemeDao_Impl;
import com.obnelia.launcher.data.dao.UserCollectionDao;
import com.obnelia.launcher.data.dao.UserCollectionDao_Impl;
import com.obnelia.launcher.data.dao.UserPlayerDao;
import com.obnelia.launcher.data.dao.UserPlayerDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class with no abstract members left. Each DAO field is filled on first request
 * and then reused. The open helper made in createOpenHelper is the only path through which tables
 * are created, validated or dropped.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlatformDatabase_Impl extends PlatformDatabase {
  // Cached DAO instance. It stays null until platformDao() first runs. Being volatile lets the
  // unlocked null check in the getter see a fully built object that another thread published
  // inside the synchronized block.
  private volatile PlatformDao _platformDao;

  // Same lazy, volatile caching as _platformDao; it is written only inside platformEmulatorDao()
  // while holding the lock on this.
  private volatile PlatformEmulatorDao _platformEmulatorDao;

  private volatile RomFolderDao _romFolderDao;

  // Lazily created by romDao() under the shared lock; once set it is never cleared or replaced.
  private volatile RomDao _romDao;

  private volatile AndroidAppOverrideDao _androidAppOverrideDao;

  private volatile GameMediaDao _gameMediaDao;

  private volatile ExternalMediaSourceDao _externalMediaSourceDao;

  private volatile UserCollectionDao _userCollectionDao;

  private volatile PlatformViewConfigDao _platformViewConfigDao;

  private volatile UserPlayerDao _userPlayerDao;

  // Set once by retroAchievementsDao(). Like every other DAO field here, it is never reset by
  // clearAllTables, because that method removes rows, not objects.
  private volatile RetroAchievementsDao _retroAchievementsDao;

  // Last of the twelve cached DAO fields, and it follows the same rule: read without a lock,
  // written only under synchronized(this).
  private volatile ThemeDao _themeDao;

  // Called by RoomDatabase during initialization to get the low-level helper that opens the file.
  // Everything schema-related happens inside the RoomOpenHelper callback built here; the method
  // itself only wires that callback into a SupportSQLiteOpenHelper from the configured factory.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // RoomOpenHelper wraps the delegate below. The delegate is built with schema version 79, and
    // the helper receives two hash strings after the delegate. The first hash must equal the
    // identity hash written into room_master_table in createAllTables, because on open the helper
    // compares the stored value with it. If the two differ, the file was built for another schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(79) {
      // Runs on a brand-new database, and after dropAllTables during a destructive migration.
      // Every statement uses IF NOT EXISTS, so running it against tables that already exist leaves
      // them untouched instead of failing. Parent tables are created before the children whose
      // foreign keys name them.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The platforms table is the parent of platform_emulators, rom_folders and user_players.
        // Its single TEXT key `id` is what those children reference. The column `order` is an SQL
        // keyword, so it only works because every name is backtick-quoted. The NOT NULL flags here
        // must match the true/false notNull arguments in onValidateSchema, column for column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `platforms` (`id` TEXT NOT NULL, `internalName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `colorHex` TEXT NOT NULL, `iconIdentifier` TEXT, `order` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `aspectRatio` REAL, `overlayUri` TEXT, `overlayMaskUri` TEXT, `overlayEnabled` INTEGER NOT NULL, `overlayScaleX` REAL NOT NULL, `overlayScaleY` REAL NOT NULL, `overlayOffsetX` REAL NOT NULL, `overlayOffsetY` REAL NOT NULL, `overlayMaskRoundness` REAL NOT NULL, `overlaySpinEnabled` INTEGER NOT NULL, `overlaySpinOverlayEnabled` INTEGER NOT NULL, `overlayPreserveAspectRatio` INTEGER NOT NULL, `overlayBlurFillEnabled` INTEGER NOT NULL, `overlayFitMode` TEXT, `overlayAspectRatio` REAL, `overlayCoverAspectRatio` REAL, `backgroundImageUri` TEXT, `logoUri` TEXT, `iconUri` TEXT, `backgroundMusicUri` TEXT, `launchAnimationStyle` TEXT, `introVideoUri` TEXT, `coverSpinEnabled` INTEGER NOT NULL, `isNativeAndroid` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, `includeSubfolders` INTEGER NOT NULL, `displayPreference` TEXT, `isCustom` INTEGER NOT NULL, `customExtensions` TEXT, `excludedExtensions` TEXT, `screenScraperSystemId` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `platform_emulators` (`id` TEXT NOT NULL, `platformId` TEXT NOT NULL, `emulatorPackage` TEXT NOT NULL, `coreName` TEXT, `playerUniqueId` TEXT, `isPrimary` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`platformId`) REFERENCES `platforms`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the child column of the foreign key above. Without it, every cascade delete on
        // platforms would scan all of platform_emulators. The index name must match
        // index_platform_emulators_platformId in onValidateSchema exactly.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_platform_emulators_platformId` ON `platform_emulators` (`platformId`)");
        // Same cascade from platforms as platform_emulators. A folder row cannot outlive its
        // platform, and inserting one with a platformId that has no platforms row fails while
        // foreign keys are enforced.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rom_folders` (`id` TEXT NOT NULL, `platformId` TEXT NOT NULL, `folderPath` TEXT NOT NULL, `subfolderDocId` TEXT, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`platformId`) REFERENCES `platforms`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_rom_folders_platformId` ON `rom_folders` (`platformId`)");
        // The roms primary key is the pair (id, platformId), so the same id string may appear
        // under several platforms. It also gives the five child tables a parent key they can
        // reference as a composite. The table has no foreign key to platforms: for example,
        // deleting platform "p1" cascades to its emulators, folders and players but leaves every
        // roms row with platformId "p1" in place. isFavorite and lastLaunched carry DEFAULT
        // clauses that onValidateSchema checks as the default strings "0" and "NULL".
        db.execSQL("CREATE TABLE IF NOT EXISTS `roms` (`id` TEXT NOT NULL, `platformId` TEXT NOT NULL, `uri` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `customName` TEXT, `sizeBytes` INTEGER, `lastModified` INTEGER, `crc32` TEXT, `scrapedTitle` TEXT, `scrapedGenre` TEXT, `scrapedReleaseDate` TEXT, `scrapedPublisher` TEXT, `scrapedDeveloper` TEXT, `scrapedDescription` TEXT, `lastScraped` INTEGER, `isHidden` INTEGER NOT NULL, `customPlayerUniqueId` TEXT, `backgroundMusicUri` TEXT, `parentM3uRomId` TEXT, `isFavorite` INTEGER NOT NULL DEFAULT 0, `lastLaunched` INTEGER DEFAULT NULL, `displayPreference` TEXT, PRIMARY KEY(`id`, `platformId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_roms_platformId` ON `roms` (`platformId`)");
        // Composite index whose leading column is platformId, so queries that filter by platform
        // and then order by customName and displayName can use it. Index column order here must
        // match the list order given in onValidateSchema.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_roms_platformId_customName_displayName` ON `roms` (`platformId`, `customName`, `displayName`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_roms_platformId_fileName` ON `roms` (`platformId`, `fileName`)");
        // Single-column indexes on isFavorite and on lastLaunched. Because lastLaunched defaults
        // to NULL, rows never launched keep NULL and sort before real values in an ascending
        // index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_roms_isFavorite` ON `roms` (`isFavorite`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_roms_lastLaunched` ON `roms` (`lastLaunched`)");
        // Media rows point at a rom through the pair (romId, platformId), listed in the same order
        // as the roms key (id, platformId). SQLite accepts a composite foreign key only when the
        // parent columns form its primary key or a unique index, which the roms key provides.
        // Deleting a rom removes all its media rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `game_media` (`id` TEXT NOT NULL, `romId` TEXT NOT NULL, `platformId` TEXT NOT NULL, `mediaType` TEXT NOT NULL, `uri` TEXT NOT NULL, `source` TEXT NOT NULL, `externalSourceId` TEXT, `isActive` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `width` INTEGER, `height` INTEGER, `providerName` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`romId`, `platformId`) REFERENCES `roms`(`id`, `platformId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Three indexes share the prefix (romId, platformId). The shortest serves the foreign-key
        // cascade; the longer two let lookups that add mediaType, and then isActive, narrow
        // further without reading the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_game_media_romId_platformId` ON `game_media` (`romId`, `platformId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_game_media_romId_platformId_mediaType` ON `game_media` (`romId`, `platformId`, `mediaType`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_game_media_romId_platformId_mediaType_isActive` ON `game_media` (`romId`, `platformId`, `mediaType`, `isActive`)");
        // Indexes media by where they came from. There is no foreign key from externalSourceId to
        // external_media_sources, so deleting a source row does not remove matching media rows
        // through the schema.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_game_media_source_externalSourceId` ON `game_media` (`source`, `externalSourceId`)");
        // External sources have their own TEXT key. platformId is nullable and has no foreign key,
        // so a source can exist without a platform and is not removed when a platform is. The five
        // enable* flags are NOT NULL, so every insert must supply them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `external_media_sources` (`id` TEXT NOT NULL, `frontendId` TEXT NOT NULL, `type` TEXT NOT NULL, `treeUri` TEXT NOT NULL, `displayPath` TEXT NOT NULL, `platformId` TEXT, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `lastScanAt` INTEGER, `lastScanStatus` TEXT, `lastScanSummaryJson` TEXT, `enableCovers` INTEGER NOT NULL, `enableScreenshots` INTEGER NOT NULL, `enableFanart` INTEGER NOT NULL, `enableLogos` INTEGER NOT NULL, `enableVideos` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_external_media_sources_type_isActive` ON `external_media_sources` (`type`, `isActive`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_external_media_sources_platformId` ON `external_media_sources` (`platformId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_external_media_sources_frontendId` ON `external_media_sources` (`frontendId`)");
        // The only table with an INTEGER AUTOINCREMENT key. With AUTOINCREMENT, SQLite does not
        // hand out the id of a deleted row again and tracks the highest id in sqlite_sequence.
        // onValidateSchema describes this id as INTEGER, not null, primary-key position 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `android_app_overrides` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `platformId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `isEnabled` INTEGER NOT NULL, `overriddenAt` INTEGER NOT NULL)");
        // A unique index makes (platformId, packageName) a natural key alongside the numeric id. A
        // second row with the same pair is rejected, or replaces the first, depending on the
        // conflict strategy of the DAO insert. The index is declared with unique true in
        // onValidateSchema.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_android_app_overrides_platformId_packageName` ON `android_app_overrides` (`platformId`, `packageName`)");
        // Collections are the parent of collection_games. The column display_order uses an
        // underscore name while the other columns do not, and validation compares names exactly,
        // so a rename must change both places.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_collections` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `coverUri` TEXT, `backgroundUri` TEXT, `logoUri` TEXT, `display_order` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Join table between collections and roms. The three-column primary key lets a game appear
        // once per collection. Two cascades apply: deleting a collection or deleting the rom
        // removes the membership row, so a game never stays linked to a missing side.
        db.execSQL("CREATE TABLE IF NOT EXISTS `collection_games` (`collectionId` TEXT NOT NULL, `romId` TEXT NOT NULL, `platformId` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `customOrder` INTEGER, PRIMARY KEY(`collectionId`, `romId`, `platformId`), FOREIGN KEY(`collectionId`) REFERENCES `user_collections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`romId`, `platformId`) REFERENCES `roms`(`id`, `platformId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // One index per foreign key of collection_games. Each cascade from user_collections or
        // roms can then find the child rows without a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_games_collectionId` ON `collection_games` (`collectionId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_collection_games_romId_platformId` ON `collection_games` (`romId`, `platformId`)");
        // Keyed only by targetId, which has no foreign key, so a row may hold any target string.
        // Every other column is nullable, so a row can store only some of the settings.
        // onValidateSchema expects all 41 columns with the notNull flag false except targetId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `platform_view_config` (`targetId` TEXT NOT NULL, `viewMode` TEXT, `carouselVerticalAlignment` TEXT, `carouselHorizontalAlignment` TEXT, `carouselTitlePosition` TEXT, `carouselNameDisplay` TEXT, `carouselTitleStyle` TEXT, `carouselMetadataFields` TEXT, `carouselShowCardOutline` INTEGER, `carouselReverseOrderWhenRightAligned` INTEGER, `carouselBasePageSpacing` REAL, `carouselTranslationMultiplier` REAL, `carouselHeightRatio` REAL, `carouselFocusScale` REAL, `carouselTitleAnchor` TEXT, `carouselAnimateActiveCard` INTEGER, `carouselBalancedLogo` INTEGER, `carouselMetadataFirst` INTEGER, `carouselShowAchievements` INTEGER, `carouselTitleReadabilityShadingEnabled` INTEGER, `carouselTitleReadabilityShadingStrength` TEXT, `gridCardSizeDp` REAL, `gridShowCardOutline` INTEGER, `gridAnimateActiveCard` INTEGER, `gridDetailPaneMode` TEXT, `gridTitleDisplay` TEXT, `gridPaneShowCover` INTEGER, `gridPaneShowVideo` INTEGER, `gridPaneShowLogo` INTEGER, `gridMetadataFields` TEXT, `listAnimateActiveCard` INTEGER, `listShowCoverArt` INTEGER, `listShowVideo` INTEGER, `listShowLogo` INTEGER, `listMetadataFields` TEXT, `listShowCardOutline` INTEGER, `listTitleReadabilityShadingEnabled` INTEGER, `listTitleReadabilityShadingStrength` TEXT, `listCoverSide` TEXT, `listPaneWidth` TEXT, `listNameDisplay` TEXT, PRIMARY KEY(`targetId`))");
        // Custom players belong to a platform and are removed with it through the cascade. Every
        // column is NOT NULL, including amStartArguments and acceptedFilenameRegex, so an insert
        // without them fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_players` (`id` TEXT NOT NULL, `platformId` TEXT NOT NULL, `uniqueId` TEXT NOT NULL, `name` TEXT NOT NULL, `emulatorPackage` TEXT NOT NULL, `amStartArguments` TEXT NOT NULL, `acceptedFilenameRegex` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`platformId`) REFERENCES `platforms`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_players_platformId` ON `user_players` (`platformId`)");
        // uniqueId must be unique across all players, not just within a platform. Two players on
        // different platforms still cannot share a uniqueId.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_players_uniqueId` ON `user_players` (`uniqueId`)");
        // The primary key (romId, platformId) is also the foreign key to roms, so each rom has at
        // most one link row, and that row disappears when the rom is deleted. raGameId is nullable
        // and has no foreign key to ra_game_cache, so a link can exist with no game id or with an
        // id that is not cached.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ra_link` (`romId` TEXT NOT NULL, `platformId` TEXT NOT NULL, `raGameId` INTEGER, `selectedRaGameId` INTEGER, `displayMode` TEXT, `raConsoleId` INTEGER, `raHash` TEXT, `linkedVia` TEXT NOT NULL, `linkedAt` INTEGER NOT NULL, `retryAfter` INTEGER, PRIMARY KEY(`romId`, `platformId`), FOREIGN KEY(`romId`, `platformId`) REFERENCES `roms`(`id`, `platformId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_link_raGameId` ON `ra_link` (`raGameId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_link_linkedVia` ON `ra_link` (`linkedVia`)");
        // Cache of game records keyed by raGameId, with no foreign keys of its own. The user*
        // columns are nullable while lastRefreshedAt is NOT NULL, so a row can be stored before
        // any user progress is known.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ra_game_cache` (`raGameId` INTEGER NOT NULL, `title` TEXT NOT NULL, `raConsoleId` INTEGER NOT NULL, `iconPath` TEXT, `numAchievements` INTEGER NOT NULL, `totalPoints` INTEGER NOT NULL, `developer` TEXT, `publisher` TEXT, `genre` TEXT, `released` TEXT, `parentGameId` INTEGER, `setType` TEXT NOT NULL, `setTypeConfidence` TEXT NOT NULL, `lastSetMetadataRefreshedAt` INTEGER, `userEarnedAchievements` INTEGER, `userEarnedHardcore` INTEGER, `userPointsEarned` INTEGER, `userHighestAward` TEXT, `userProgressLastRefreshedAt` INTEGER, `lastRefreshedAt` INTEGER NOT NULL, PRIMARY KEY(`raGameId`))");
        // Each achievement belongs to one cached game and cascades from ra_game_cache. Deleting or
        // replacing a cached game row removes its achievements, and through the next table the
        // earned records too. An INSERT OR REPLACE on ra_game_cache counts as a delete here.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ra_achievement` (`raAchievementId` INTEGER NOT NULL, `raGameId` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `points` INTEGER NOT NULL, `trueRatio` INTEGER NOT NULL, `badgeName` TEXT NOT NULL, `displayOrder` INTEGER NOT NULL, `type` TEXT NOT NULL, `author` TEXT, PRIMARY KEY(`raAchievementId`), FOREIGN KEY(`raGameId`) REFERENCES `ra_game_cache`(`raGameId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The (raGameId, displayOrder) index serves ordered per-game lists. The plain raGameId
        // index serves the cascade from ra_game_cache.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_achievement_raGameId` ON `ra_achievement` (`raGameId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_achievement_raGameId_displayOrder` ON `ra_achievement` (`raGameId`, `displayOrder`)");
        // The primary key equals the foreign key, so there is at most one earned record per
        // achievement. Both dates are nullable, so a row can record a softcore unlock without a
        // hardcore one. This table is the last link of the ra_game_cache to ra_achievement to
        // ra_user_achievement cascade chain.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ra_user_achievement` (`raAchievementId` INTEGER NOT NULL, `dateEarnedSoftcore` INTEGER, `dateEarnedHardcore` INTEGER, PRIMARY KEY(`raAchievementId`), FOREIGN KEY(`raAchievementId`) REFERENCES `ra_achievement`(`raAchievementId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unlike ra_link, the primary key adds raGameId to the rom pair, so one rom can hold
        // several compatible sets, one row per set. All rows for a rom go when the rom is deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ra_compatible_set` (`romId` TEXT NOT NULL, `platformId` TEXT NOT NULL, `raGameId` INTEGER NOT NULL, `parentGameId` INTEGER, `setType` TEXT NOT NULL, `setTypeConfidence` TEXT NOT NULL, `title` TEXT NOT NULL, `discoveredVia` TEXT NOT NULL, `discoveredAt` INTEGER NOT NULL, PRIMARY KEY(`romId`, `platformId`, `raGameId`), FOREIGN KEY(`romId`, `platformId`) REFERENCES `roms`(`id`, `platformId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_compatible_set_raGameId` ON `ra_compatible_set` (`raGameId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_compatible_set_romId_platformId` ON `ra_compatible_set` (`romId`, `platformId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_compatible_set_parentGameId` ON `ra_compatible_set` (`parentGameId`)");
        // No foreign keys. The three-column key (raConsoleId, hash, raGameId) lets one hash on one
        // console map to several games, while blocking exact duplicate triples.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ra_hash_index` (`raConsoleId` INTEGER NOT NULL, `hash` TEXT NOT NULL, `raGameId` INTEGER NOT NULL, `titleHint` TEXT NOT NULL, `titleHintNormalized` TEXT NOT NULL, `syncedAt` INTEGER NOT NULL, PRIMARY KEY(`raConsoleId`, `hash`, `raGameId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_hash_index_raGameId` ON `ra_hash_index` (`raGameId`)");
        // Supports lookups by normalized title within one console. raConsoleId leads the index, so
        // a query on titleHintNormalized alone cannot use it as a prefix.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ra_hash_index_raConsoleId_titleHintNormalized` ON `ra_hash_index` (`raConsoleId`, `titleHintNormalized`)");
        // Console records keyed by raConsoleId. The raConsoleId columns in ra_game_cache, ra_link
        // and ra_hash_index have no foreign keys to this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ra_console` (`raConsoleId` INTEGER NOT NULL, `name` TEXT NOT NULL, `iconUrl` TEXT, `active` INTEGER NOT NULL, `isGameSystem` INTEGER NOT NULL, `lastRefreshedAt` INTEGER NOT NULL, PRIMARY KEY(`raConsoleId`))");
        // Installed themes keyed by a TEXT id. No table holds a foreign key to it, so removing a
        // theme row does not touch theme_component_selections entries that name its id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `installed_themes` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `author` TEXT NOT NULL, `version` INTEGER NOT NULL, `schemaVersion` INTEGER NOT NULL, `containsCsv` TEXT NOT NULL, `installedAtEpochMs` INTEGER NOT NULL, `sourceUrl` TEXT, `originProvider` TEXT NOT NULL, `description` TEXT, `sizeBytes` INTEGER, `lastAppliedEpochMs` INTEGER, PRIMARY KEY(`id`))");
        // Keyed by componentType alone, so at most one theme is selected per component type.
        // Writing a new selection for the same type needs a replace or an update, not a plain
        // insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `theme_component_selections` (`componentType` TEXT NOT NULL, `themeId` TEXT NOT NULL, PRIMARY KEY(`componentType`))");
        // Only the two key columns exist, so a row carries no data beyond its presence for a
        // (platformId, componentType) pair. Neither column has a foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `theme_platform_overrides` (`platformId` TEXT NOT NULL, `componentType` TEXT NOT NULL, PRIMARY KEY(`platformId`, `componentType`))");
        // One row per platform, keyed by platformId without a foreign key, so it is not removed
        // when its platform is deleted. Which of presetId, sourcePackId, sourceEntryId or
        // libraryEntryId is filled is left to the writer; the schema requires only kind and
        // enabled.
        db.execSQL("CREATE TABLE IF NOT EXISTS `overlay_platform_source` (`platformId` TEXT NOT NULL, `kind` TEXT NOT NULL, `presetId` TEXT, `sourcePackId` TEXT, `sourceEntryId` TEXT, `enabled` INTEGER NOT NULL, `libraryEntryId` TEXT, PRIMARY KEY(`platformId`))");
        // Per-rom counterpart of overlay_platform_source with the same value columns. Its key is
        // the rom pair, which also cascades from roms, so at most one override exists per rom and
        // it is deleted with the rom.
        db.execSQL("CREATE TABLE IF NOT EXISTS `game_overlay_override` (`romId` TEXT NOT NULL, `platformId` TEXT NOT NULL, `kind` TEXT NOT NULL, `presetId` TEXT, `sourcePackId` TEXT, `sourceEntryId` TEXT, `enabled` INTEGER NOT NULL, `libraryEntryId` TEXT, PRIMARY KEY(`romId`, `platformId`), FOREIGN KEY(`romId`, `platformId`) REFERENCES `roms`(`id`, `platformId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes sourcePackId so rows that use a given pack can be found without scanning. The
        // column stays nullable and has no foreign key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_game_overlay_override_sourcePackId` ON `game_overlay_override` (`sourcePackId`)");
        // Standalone overlay definitions with their own TEXT key. Its scale, offset and roundness
        // columns are REAL NOT NULL, so numeric values must always be supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_overlay` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `imageUri` TEXT NOT NULL, `maskUri` TEXT, `enabled` INTEGER NOT NULL, `scaleX` REAL NOT NULL, `scaleY` REAL NOT NULL, `offsetX` REAL NOT NULL, `offsetY` REAL NOT NULL, `maskRoundness` REAL NOT NULL, `spinEnabled` INTEGER NOT NULL, `spinOverlayEnabled` INTEGER NOT NULL, `preserveAspectRatio` INTEGER NOT NULL, `fitMode` TEXT, `coverAspectRatio` REAL, `frameAspectRatio` REAL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Bookkeeping table holding the schema identity. It is absent from dropAllTables,
        // clearAllTables and the invalidation tracker list, so it survives both the row wipe and
        // the table drops there.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed row id keeps exactly one identity row: running
        // createAllTables again overwrites it instead of adding a second. The hash literal must
        // stay equal to the first hash passed to RoomOpenHelper; otherwise the helper rejects the
        // file as a different schema on open.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e656661c7217de0a7c5f40166e3ed297')");
      }

      // Used during a destructive migration, before createAllTables rebuilds everything, so all
      // stored rows are lost. The order of the drops does not matter to SQLite here, because all
      // parent and child tables are removed in the same pass and IF EXISTS makes a missing table
      // harmless.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The list holds the same 24 names as createAllTables. A table added there but not here
        // would survive a destructive migration with its old layout, and createAllTables would
        // then skip it because of IF NOT EXISTS.
        db.execSQL("DROP TABLE IF EXISTS `platforms`");
        db.execSQL("DROP TABLE IF EXISTS `platform_emulators`");
        db.execSQL("DROP TABLE IF EXISTS `rom_folders`");
        db.execSQL("DROP TABLE IF EXISTS `roms`");
        db.execSQL("DROP TABLE IF EXISTS `game_media`");
        db.execSQL("DROP TABLE IF EXISTS `external_media_sources`");
        db.execSQL("DROP TABLE IF EXISTS `android_app_overrides`");
        db.execSQL("DROP TABLE IF EXISTS `user_collections`");
        db.execSQL("DROP TABLE IF EXISTS `collection_games`");
        db.execSQL("DROP TABLE IF EXISTS `platform_view_config`");
        db.execSQL("DROP TABLE IF EXISTS `user_players`");
        db.execSQL("DROP TABLE IF EXISTS `ra_link`");
        db.execSQL("DROP TABLE IF EXISTS `ra_game_cache`");
        db.execSQL("DROP TABLE IF EXISTS `ra_achievement`");
        db.execSQL("DROP TABLE IF EXISTS `ra_user_achievement`");
        db.execSQL("DROP TABLE IF EXISTS `ra_compatible_set`");
        db.execSQL("DROP TABLE IF EXISTS `ra_hash_index`");
        db.execSQL("DROP TABLE IF EXISTS `ra_console`");
        db.execSQL("DROP TABLE IF EXISTS `installed_themes`");
        db.execSQL("DROP TABLE IF EXISTS `theme_component_selections`");
        db.execSQL("DROP TABLE IF EXISTS `theme_platform_overrides`");
        db.execSQL("DROP TABLE IF EXISTS `overlay_platform_source`");
        db.execSQL("DROP TABLE IF EXISTS `game_overlay_override`");
        db.execSQL("DROP TABLE IF EXISTS `user_overlay`");
        // mCallbacks is the callback list registered on the database, and it is null when none
        // were added. Reading it into a local once lets the null check and the loop see the same
        // list. Each callback hears onDestructiveMigration after the tables are gone.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs once, when the database file is first created after the tables exist. It only
      // forwards the event to registered callbacks, so any seed data a callback inserts sees the
      // full schema.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, before any DAO query uses the connection. The steps run in a fixed
      // order: store the handle, enable foreign keys, start invalidation tracking, then notify
      // callbacks. Callbacks therefore see a connection with cascades active and change tracking
      // in place.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Publishes the open database to RoomDatabase through mDatabase. Later steps in
        // RoomDatabase, such as invalidation tracking and isOpen checks, depend on it being set
        // first.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking that records which of the 24 tracked tables a write touched, so
        // observers of queries such as LiveData or Flow can re-run. It needs the database set on
        // the line above.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any Migration step. It removes the triggers Room keeps for FTS tables, so
      // migrations can change tables freely. In this schema no FTS table is declared, so there is
      // nothing for it to recreate afterwards.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops the FTS sync triggers, which are found by their name pattern in sqlite_master.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Intentionally empty: after migrations there is no FTS trigger or view to rebuild, because
      // the schema declares neither.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares each of the 24 tables, in creation order, against the layout this class expects
      // and stops at the first table that differs. RoomOpenHelper calls it after migrations; a
      // false result makes the open fail with the message built here, so a migration that leaves
      // any column, key or index different from createAllTables is caught before DAOs run. A true
      // result means every table matched.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map's initial capacity equals the number of columns added below; 38 puts follow for
        // platforms. TableInfo compares columns by name, so the map order does not matter.
        final HashMap<String, TableInfo.Column> _columnsPlatforms = new HashMap<String, TableInfo.Column>(38);
        // The Column arguments are name, declared type, notNull, primary-key position (0 for
        // non-key columns, 1-based for key columns), default value, and where the expectation came
        // from. For this id, TEXT, not null, key position 1 and no default matches `id` TEXT NOT
        // NULL with PRIMARY KEY(`id`) in the DDL.
        _columnsPlatforms.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("internalName", new TableInfo.Column("internalName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("colorHex", new TableInfo.Column("colorHex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("iconIdentifier", new TableInfo.Column("iconIdentifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The quoted SQL keyword is compared by its bare name "order". TableInfo.read gets that
        // name back from the table metadata without backticks.
        _columnsPlatforms.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("aspectRatio", new TableInfo.Column("aspectRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayUri", new TableInfo.Column("overlayUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayMaskUri", new TableInfo.Column("overlayMaskUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayEnabled", new TableInfo.Column("overlayEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayScaleX", new TableInfo.Column("overlayScaleX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayScaleY", new TableInfo.Column("overlayScaleY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayOffsetX", new TableInfo.Column("overlayOffsetX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayOffsetY", new TableInfo.Column("overlayOffsetY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayMaskRoundness", new TableInfo.Column("overlayMaskRoundness", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlaySpinEnabled", new TableInfo.Column("overlaySpinEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlaySpinOverlayEnabled", new TableInfo.Column("overlaySpinOverlayEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayPreserveAspectRatio", new TableInfo.Column("overlayPreserveAspectRatio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayBlurFillEnabled", new TableInfo.Column("overlayBlurFillEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayFitMode", new TableInfo.Column("overlayFitMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayAspectRatio", new TableInfo.Column("overlayAspectRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("overlayCoverAspectRatio", new TableInfo.Column("overlayCoverAspectRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("backgroundImageUri", new TableInfo.Column("backgroundImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("logoUri", new TableInfo.Column("logoUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("iconUri", new TableInfo.Column("iconUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("backgroundMusicUri", new TableInfo.Column("backgroundMusicUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("launchAnimationStyle", new TableInfo.Column("launchAnimationStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("introVideoUri", new TableInfo.Column("introVideoUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("coverSpinEnabled", new TableInfo.Column("coverSpinEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("isNativeAndroid", new TableInfo.Column("isNativeAndroid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("includeSubfolders", new TableInfo.Column("includeSubfolders", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("displayPreference", new TableInfo.Column("displayPreference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("isCustom", new TableInfo.Column("isCustom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("customExtensions", new TableInfo.Column("customExtensions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("excludedExtensions", new TableInfo.Column("excludedExtensions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatforms.put("screenScraperSystemId", new TableInfo.Column("screenScraperSystemId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets still take part in the comparison. If a migration adds a foreign key or index
        // to platforms that the DDL lacks, the read TableInfo has a non-empty set and the equality
        // check fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlatforms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlatforms = new HashSet<TableInfo.Index>(0);
        // Bundles name, columns, foreign keys and indices into the expected description, which is
        // compared as a whole with what is on disk.
        final TableInfo _infoPlatforms = new TableInfo("platforms", _columnsPlatforms, _foreignKeysPlatforms, _indicesPlatforms);
        final TableInfo _existingPlatforms = TableInfo.read(db, "platforms");
        // Any single difference fails the check. For example, if a migration created
        // platforms.overlayEnabled as a nullable INTEGER, the read column would have notNull false
        // against the expected true.
        if (!_infoPlatforms.equals(_existingPlatforms)) {
          // The message names the table, the entity class it maps to, and both the expected and
          // found descriptions, so the failure shows exactly which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "platforms(com.obnelia.launcher.data.entities.Platform).\n"
                  + " Expected:\n" + _infoPlatforms + "\n"
                  + " Found:\n" + _existingPlatforms);
        }
        // Same pattern for platform_emulators with capacity 6, one per column in its DDL.
        final HashMap<String, TableInfo.Column> _columnsPlatformEmulators = new HashMap<String, TableInfo.Column>(6);
        _columnsPlatformEmulators.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformEmulators.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformEmulators.put("emulatorPackage", new TableInfo.Column("emulatorPackage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformEmulators.put("coreName", new TableInfo.Column("coreName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformEmulators.put("playerUniqueId", new TableInfo.Column("playerUniqueId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformEmulators.put("isPrimary", new TableInfo.Column("isPrimary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlatformEmulators = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are referenced table, on-delete action, on-update action, child
        // columns, and parent columns. CASCADE and NO ACTION must match the DDL's ON DELETE
        // CASCADE and ON UPDATE NO ACTION spelling.
        _foreignKeysPlatformEmulators.add(new TableInfo.ForeignKey("platforms", "CASCADE", "NO ACTION", Arrays.asList("platformId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlatformEmulators = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique flag, columns and sort orders, one order per
        // column. Names are compared too, so an index with the right column but a different name
        // still fails.
        _indicesPlatformEmulators.add(new TableInfo.Index("index_platform_emulators_platformId", false, Arrays.asList("platformId"), Arrays.asList("ASC")));
        final TableInfo _infoPlatformEmulators = new TableInfo("platform_emulators", _columnsPlatformEmulators, _foreignKeysPlatformEmulators, _indicesPlatformEmulators);
        final TableInfo _existingPlatformEmulators = TableInfo.read(db, "platform_emulators");
        if (!_infoPlatformEmulators.equals(_existingPlatformEmulators)) {
          return new RoomOpenHelper.ValidationResult(false, "platform_emulators(com.obnelia.launcher.data.entities.PlatformEmulator).\n"
                  + " Expected:\n" + _infoPlatformEmulators + "\n"
                  + " Found:\n" + _existingPlatformEmulators);
        }
        // rom_folders uses the same platforms cascade and platformId index shape as
        // platform_emulators.
        final HashMap<String, TableInfo.Column> _columnsRomFolders = new HashMap<String, TableInfo.Column>(5);
        _columnsRomFolders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRomFolders.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRomFolders.put("folderPath", new TableInfo.Column("folderPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRomFolders.put("subfolderDocId", new TableInfo.Column("subfolderDocId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRomFolders.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRomFolders = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRomFolders.add(new TableInfo.ForeignKey("platforms", "CASCADE", "NO ACTION", Arrays.asList("platformId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRomFolders = new HashSet<TableInfo.Index>(1);
        _indicesRomFolders.add(new TableInfo.Index("index_rom_folders_platformId", false, Arrays.asList("platformId"), Arrays.asList("ASC")));
        final TableInfo _infoRomFolders = new TableInfo("rom_folders", _columnsRomFolders, _foreignKeysRomFolders, _indicesRomFolders);
        final TableInfo _existingRomFolders = TableInfo.read(db, "rom_folders");
        if (!_infoRomFolders.equals(_existingRomFolders)) {
          return new RoomOpenHelper.ValidationResult(false, "rom_folders(com.obnelia.launcher.data.entities.RomFolder).\n"
                  + " Expected:\n" + _infoRomFolders + "\n"
                  + " Found:\n" + _existingRomFolders);
        }
        // roms has 23 columns, so the map is sized to 23.
        final HashMap<String, TableInfo.Column> _columnsRoms = new HashMap<String, TableInfo.Column>(23);
        _columnsRoms.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key positions follow the PRIMARY KEY clause order: id is 1 and platformId is 2. A table
        // keyed as (platformId, id) would read back 1 and 2 the other way round and fail.
        _columnsRoms.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("customName", new TableInfo.Column("customName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("sizeBytes", new TableInfo.Column("sizeBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("crc32", new TableInfo.Column("crc32", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("scrapedTitle", new TableInfo.Column("scrapedTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("scrapedGenre", new TableInfo.Column("scrapedGenre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("scrapedReleaseDate", new TableInfo.Column("scrapedReleaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("scrapedPublisher", new TableInfo.Column("scrapedPublisher", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("scrapedDeveloper", new TableInfo.Column("scrapedDeveloper", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("scrapedDescription", new TableInfo.Column("scrapedDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("lastScraped", new TableInfo.Column("lastScraped", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("customPlayerUniqueId", new TableInfo.Column("customPlayerUniqueId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("backgroundMusicUri", new TableInfo.Column("backgroundMusicUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("parentM3uRomId", new TableInfo.Column("parentM3uRomId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the string "0", matching DEFAULT 0 in the DDL. If a migration
        // added isFavorite without that DEFAULT, the read default would be null and roms would
        // fail validation even though the column exists.
        _columnsRoms.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // The expected default here is the text "NULL", not a Java null, because the DDL spells
        // out DEFAULT NULL. Dropping that clause in a migration would change the read default and
        // fail the check.
        _columnsRoms.put("lastLaunched", new TableInfo.Column("lastLaunched", "INTEGER", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsRoms.put("displayPreference", new TableInfo.Column("displayPreference", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // roms expects no foreign keys, confirming that its rows are not tied to platforms by the
        // schema.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoms = new HashSet<TableInfo.ForeignKey>(0);
        // Five indexes are expected. Each list gives its columns and one ASC entry per column, in
        // the DDL's order.
        final HashSet<TableInfo.Index> _indicesRoms = new HashSet<TableInfo.Index>(5);
        _indicesRoms.add(new TableInfo.Index("index_roms_platformId", false, Arrays.asList("platformId"), Arrays.asList("ASC")));
        _indicesRoms.add(new TableInfo.Index("index_roms_platformId_customName_displayName", false, Arrays.asList("platformId", "customName", "displayName"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesRoms.add(new TableInfo.Index("index_roms_platformId_fileName", false, Arrays.asList("platformId", "fileName"), Arrays.asList("ASC", "ASC")));
        _indicesRoms.add(new TableInfo.Index("index_roms_isFavorite", false, Arrays.asList("isFavorite"), Arrays.asList("ASC")));
        _indicesRoms.add(new TableInfo.Index("index_roms_lastLaunched", false, Arrays.asList("lastLaunched"), Arrays.asList("ASC")));
        final TableInfo _infoRoms = new TableInfo("roms", _columnsRoms, _foreignKeysRoms, _indicesRoms);
        final TableInfo _existingRoms = TableInfo.read(db, "roms");
        if (!_infoRoms.equals(_existingRoms)) {
          return new RoomOpenHelper.ValidationResult(false, "roms(com.obnelia.launcher.data.entities.RomEntry).\n"
                  + " Expected:\n" + _infoRoms + "\n"
                  + " Found:\n" + _existingRoms);
        }
        // game_media has 13 columns. Only its id is a key column; romId and platformId have key
        // position 0 because they form a foreign key, not part of the primary key.
        final HashMap<String, TableInfo.Column> _columnsGameMedia = new HashMap<String, TableInfo.Column>(13);
        _columnsGameMedia.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("romId", new TableInfo.Column("romId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("mediaType", new TableInfo.Column("mediaType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("externalSourceId", new TableInfo.Column("externalSourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("width", new TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("providerName", new TableInfo.Column("providerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameMedia.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameMedia = new HashSet<TableInfo.ForeignKey>(1);
        // A composite foreign key: the child list (romId, platformId) pairs position by position
        // with the parent list (id, platformId).
        _foreignKeysGameMedia.add(new TableInfo.ForeignKey("roms", "CASCADE", "NO ACTION", Arrays.asList("romId", "platformId"), Arrays.asList("id", "platformId")));
        // Four indexes are expected, three with a shared (romId, platformId) prefix and one on
        // (source, externalSourceId). Each is compared by name, uniqueness, columns and orders.
        final HashSet<TableInfo.Index> _indicesGameMedia = new HashSet<TableInfo.Index>(4);
        _indicesGameMedia.add(new TableInfo.Index("index_game_media_romId_platformId", false, Arrays.asList("romId", "platformId"), Arrays.asList("ASC", "ASC")));
        _indicesGameMedia.add(new TableInfo.Index("index_game_media_romId_platformId_mediaType", false, Arrays.asList("romId", "platformId", "mediaType"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesGameMedia.add(new TableInfo.Index("index_game_media_romId_platformId_mediaType_isActive", false, Arrays.asList("romId", "platformId", "mediaType", "isActive"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        _indicesGameMedia.add(new TableInfo.Index("index_game_media_source_externalSourceId", false, Arrays.asList("source", "externalSourceId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoGameMedia = new TableInfo("game_media", _columnsGameMedia, _foreignKeysGameMedia, _indicesGameMedia);
        final TableInfo _existingGameMedia = TableInfo.read(db, "game_media");
        if (!_infoGameMedia.equals(_existingGameMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "game_media(com.obnelia.launcher.data.entities.GameMedia).\n"
                  + " Expected:\n" + _infoGameMedia + "\n"
                  + " Found:\n" + _existingGameMedia);
        }
        // external_media_sources has 16 columns and no foreign keys, so platformId appears only in
        // an index.
        final HashMap<String, TableInfo.Column> _columnsExternalMediaSources = new HashMap<String, TableInfo.Column>(16);
        _columnsExternalMediaSources.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("frontendId", new TableInfo.Column("frontendId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("treeUri", new TableInfo.Column("treeUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("displayPath", new TableInfo.Column("displayPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("platformId", new TableInfo.Column("platformId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("lastScanAt", new TableInfo.Column("lastScanAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("lastScanStatus", new TableInfo.Column("lastScanStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("lastScanSummaryJson", new TableInfo.Column("lastScanSummaryJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("enableCovers", new TableInfo.Column("enableCovers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("enableScreenshots", new TableInfo.Column("enableScreenshots", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("enableFanart", new TableInfo.Column("enableFanart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("enableLogos", new TableInfo.Column("enableLogos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalMediaSources.put("enableVideos", new TableInfo.Column("enableVideos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign-key set is expected for external_media_sources, so adding one during a
        // migration would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysExternalMediaSources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExternalMediaSources = new HashSet<TableInfo.Index>(3);
        _indicesExternalMediaSources.add(new TableInfo.Index("index_external_media_sources_type_isActive", false, Arrays.asList("type", "isActive"), Arrays.asList("ASC", "ASC")));
        _indicesExternalMediaSources.add(new TableInfo.Index("index_external_media_sources_platformId", false, Arrays.asList("platformId"), Arrays.asList("ASC")));
        _indicesExternalMediaSources.add(new TableInfo.Index("index_external_media_sources_frontendId", false, Arrays.asList("frontendId"), Arrays.asList("ASC")));
        final TableInfo _infoExternalMediaSources = new TableInfo("external_media_sources", _columnsExternalMediaSources, _foreignKeysExternalMediaSources, _indicesExternalMediaSources);
        final TableInfo _existingExternalMediaSources = TableInfo.read(db, "external_media_sources");
        if (!_infoExternalMediaSources.equals(_existingExternalMediaSources)) {
          return new RoomOpenHelper.ValidationResult(false, "external_media_sources(com.obnelia.launcher.data.entities.ExternalMediaSource).\n"
                  + " Expected:\n" + _infoExternalMediaSources + "\n"
                  + " Found:\n" + _existingExternalMediaSources);
        }
        // android_app_overrides expects id as INTEGER with key position 1. AUTOINCREMENT is not
        // described by TableInfo, so the comparison does not check it.
        final HashMap<String, TableInfo.Column> _columnsAndroidAppOverrides = new HashMap<String, TableInfo.Column>(5);
        _columnsAndroidAppOverrides.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidAppOverrides.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidAppOverrides.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidAppOverrides.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAndroidAppOverrides.put("overriddenAt", new TableInfo.Column("overriddenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAndroidAppOverrides = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAndroidAppOverrides = new HashSet<TableInfo.Index>(1);
        // The only index here is marked unique true. A migration that created it without UNIQUE
        // would be read back with unique false and fail.
        _indicesAndroidAppOverrides.add(new TableInfo.Index("index_android_app_overrides_platformId_packageName", true, Arrays.asList("platformId", "packageName"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoAndroidAppOverrides = new TableInfo("android_app_overrides", _columnsAndroidAppOverrides, _foreignKeysAndroidAppOverrides, _indicesAndroidAppOverrides);
        final TableInfo _existingAndroidAppOverrides = TableInfo.read(db, "android_app_overrides");
        if (!_infoAndroidAppOverrides.equals(_existingAndroidAppOverrides)) {
          return new RoomOpenHelper.ValidationResult(false, "android_app_overrides(com.obnelia.launcher.data.entities.AndroidAppOverride).\n"
                  + " Expected:\n" + _infoAndroidAppOverrides + "\n"
                  + " Found:\n" + _existingAndroidAppOverrides);
        }
        // user_collections has 9 columns and no keys or indexes beyond its primary key.
        final HashMap<String, TableInfo.Column> _columnsUserCollections = new HashMap<String, TableInfo.Column>(9);
        _columnsUserCollections.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("coverUri", new TableInfo.Column("coverUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("backgroundUri", new TableInfo.Column("backgroundUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("logoUri", new TableInfo.Column("logoUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("display_order", new TableInfo.Column("display_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserCollections.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserCollections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserCollections = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserCollections = new TableInfo("user_collections", _columnsUserCollections, _foreignKeysUserCollections, _indicesUserCollections);
        final TableInfo _existingUserCollections = TableInfo.read(db, "user_collections");
        if (!_infoUserCollections.equals(_existingUserCollections)) {
          return new RoomOpenHelper.ValidationResult(false, "user_collections(com.obnelia.launcher.data.entities.UserCollection).\n"
                  + " Expected:\n" + _infoUserCollections + "\n"
                  + " Found:\n" + _existingUserCollections);
        }
        // collection_games has three key columns with positions 1, 2 and 3 for collectionId, romId
        // and platformId. A key declared as (romId, collectionId, platformId) would read back
        // positions 2, 1, 3 and fail.
        final HashMap<String, TableInfo.Column> _columnsCollectionGames = new HashMap<String, TableInfo.Column>(5);
        _columnsCollectionGames.put("collectionId", new TableInfo.Column("collectionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionGames.put("romId", new TableInfo.Column("romId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionGames.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionGames.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionGames.put("customOrder", new TableInfo.Column("customOrder", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Two foreign keys are expected: a single-column one to user_collections and a composite
        // one to roms. Both cascade on delete.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionGames = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysCollectionGames.add(new TableInfo.ForeignKey("user_collections", "CASCADE", "NO ACTION", Arrays.asList("collectionId"), Arrays.asList("id")));
        _foreignKeysCollectionGames.add(new TableInfo.ForeignKey("roms", "CASCADE", "NO ACTION", Arrays.asList("romId", "platformId"), Arrays.asList("id", "platformId")));
        final HashSet<TableInfo.Index> _indicesCollectionGames = new HashSet<TableInfo.Index>(2);
        _indicesCollectionGames.add(new TableInfo.Index("index_collection_games_collectionId", false, Arrays.asList("collectionId"), Arrays.asList("ASC")));
        _indicesCollectionGames.add(new TableInfo.Index("index_collection_games_romId_platformId", false, Arrays.asList("romId", "platformId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoCollectionGames = new TableInfo("collection_games", _columnsCollectionGames, _foreignKeysCollectionGames, _indicesCollectionGames);
        final TableInfo _existingCollectionGames = TableInfo.read(db, "collection_games");
        if (!_infoCollectionGames.equals(_existingCollectionGames)) {
          return new RoomOpenHelper.ValidationResult(false, "collection_games(com.obnelia.launcher.data.entities.CollectionGame).\n"
                  + " Expected:\n" + _infoCollectionGames + "\n"
                  + " Found:\n" + _existingCollectionGames);
        }
        // 41 columns, all nullable except targetId. A migration adding a new view setting must add
        // it here as well as to the DDL.
        final HashMap<String, TableInfo.Column> _columnsPlatformViewConfig = new HashMap<String, TableInfo.Column>(41);
        _columnsPlatformViewConfig.put("targetId", new TableInfo.Column("targetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("viewMode", new TableInfo.Column("viewMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselVerticalAlignment", new TableInfo.Column("carouselVerticalAlignment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselHorizontalAlignment", new TableInfo.Column("carouselHorizontalAlignment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselTitlePosition", new TableInfo.Column("carouselTitlePosition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselNameDisplay", new TableInfo.Column("carouselNameDisplay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselTitleStyle", new TableInfo.Column("carouselTitleStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselMetadataFields", new TableInfo.Column("carouselMetadataFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselShowCardOutline", new TableInfo.Column("carouselShowCardOutline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselReverseOrderWhenRightAligned", new TableInfo.Column("carouselReverseOrderWhenRightAligned", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselBasePageSpacing", new TableInfo.Column("carouselBasePageSpacing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselTranslationMultiplier", new TableInfo.Column("carouselTranslationMultiplier", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselHeightRatio", new TableInfo.Column("carouselHeightRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselFocusScale", new TableInfo.Column("carouselFocusScale", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselTitleAnchor", new TableInfo.Column("carouselTitleAnchor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselAnimateActiveCard", new TableInfo.Column("carouselAnimateActiveCard", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselBalancedLogo", new TableInfo.Column("carouselBalancedLogo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselMetadataFirst", new TableInfo.Column("carouselMetadataFirst", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselShowAchievements", new TableInfo.Column("carouselShowAchievements", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselTitleReadabilityShadingEnabled", new TableInfo.Column("carouselTitleReadabilityShadingEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("carouselTitleReadabilityShadingStrength", new TableInfo.Column("carouselTitleReadabilityShadingStrength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridCardSizeDp", new TableInfo.Column("gridCardSizeDp", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridShowCardOutline", new TableInfo.Column("gridShowCardOutline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridAnimateActiveCard", new TableInfo.Column("gridAnimateActiveCard", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridDetailPaneMode", new TableInfo.Column("gridDetailPaneMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridTitleDisplay", new TableInfo.Column("gridTitleDisplay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridPaneShowCover", new TableInfo.Column("gridPaneShowCover", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridPaneShowVideo", new TableInfo.Column("gridPaneShowVideo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridPaneShowLogo", new TableInfo.Column("gridPaneShowLogo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("gridMetadataFields", new TableInfo.Column("gridMetadataFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listAnimateActiveCard", new TableInfo.Column("listAnimateActiveCard", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listShowCoverArt", new TableInfo.Column("listShowCoverArt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listShowVideo", new TableInfo.Column("listShowVideo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listShowLogo", new TableInfo.Column("listShowLogo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listMetadataFields", new TableInfo.Column("listMetadataFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listShowCardOutline", new TableInfo.Column("listShowCardOutline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listTitleReadabilityShadingEnabled", new TableInfo.Column("listTitleReadabilityShadingEnabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listTitleReadabilityShadingStrength", new TableInfo.Column("listTitleReadabilityShadingStrength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listCoverSide", new TableInfo.Column("listCoverSide", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listPaneWidth", new TableInfo.Column("listPaneWidth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlatformViewConfig.put("listNameDisplay", new TableInfo.Column("listNameDisplay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlatformViewConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlatformViewConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlatformViewConfig = new TableInfo("platform_view_config", _columnsPlatformViewConfig, _foreignKeysPlatformViewConfig, _indicesPlatformViewConfig);
        final TableInfo _existingPlatformViewConfig = TableInfo.read(db, "platform_view_config");
        if (!_infoPlatformViewConfig.equals(_existingPlatformViewConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "platform_view_config(com.obnelia.launcher.data.entities.PlatformViewConfig).\n"
                  + " Expected:\n" + _infoPlatformViewConfig + "\n"
                  + " Found:\n" + _existingPlatformViewConfig);
        }
        // user_players has 8 columns, all NOT NULL, with the platforms cascade below.
        final HashMap<String, TableInfo.Column> _columnsUserPlayers = new HashMap<String, TableInfo.Column>(8);
        _columnsUserPlayers.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlayers.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlayers.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlayers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlayers.put("emulatorPackage", new TableInfo.Column("emulatorPackage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlayers.put("amStartArguments", new TableInfo.Column("amStartArguments", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlayers.put("acceptedFilenameRegex", new TableInfo.Column("acceptedFilenameRegex", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserPlayers.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserPlayers = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserPlayers.add(new TableInfo.ForeignKey("platforms", "CASCADE", "NO ACTION", Arrays.asList("platformId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUserPlayers = new HashSet<TableInfo.Index>(2);
        _indicesUserPlayers.add(new TableInfo.Index("index_user_players_platformId", false, Arrays.asList("platformId"), Arrays.asList("ASC")));
        // Two indexes are expected: a plain one for the platforms cascade and a unique one on
        // uniqueId. The unique flag is compared, so both must keep their uniqueness as declared.
        _indicesUserPlayers.add(new TableInfo.Index("index_user_players_uniqueId", true, Arrays.asList("uniqueId"), Arrays.asList("ASC")));
        final TableInfo _infoUserPlayers = new TableInfo("user_players", _columnsUserPlayers, _foreignKeysUserPlayers, _indicesUserPlayers);
        final TableInfo _existingUserPlayers = TableInfo.read(db, "user_players");
        if (!_infoUserPlayers.equals(_existingUserPlayers)) {
          return new RoomOpenHelper.ValidationResult(false, "user_players(com.obnelia.launcher.data.entities.UserPlayer).\n"
                  + " Expected:\n" + _infoUserPlayers + "\n"
                  + " Found:\n" + _existingUserPlayers);
        }
        // ra_link has 10 columns; romId and platformId double as key positions 1 and 2 and as the
        // foreign key below.
        final HashMap<String, TableInfo.Column> _columnsRaLink = new HashMap<String, TableInfo.Column>(10);
        _columnsRaLink.put("romId", new TableInfo.Column("romId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("raGameId", new TableInfo.Column("raGameId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("selectedRaGameId", new TableInfo.Column("selectedRaGameId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("displayMode", new TableInfo.Column("displayMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("raConsoleId", new TableInfo.Column("raConsoleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("raHash", new TableInfo.Column("raHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("linkedVia", new TableInfo.Column("linkedVia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("linkedAt", new TableInfo.Column("linkedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaLink.put("retryAfter", new TableInfo.Column("retryAfter", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The single foreign key is the composite one to roms. No foreign key from raGameId is
        // expected.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRaLink = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRaLink.add(new TableInfo.ForeignKey("roms", "CASCADE", "NO ACTION", Arrays.asList("romId", "platformId"), Arrays.asList("id", "platformId")));
        final HashSet<TableInfo.Index> _indicesRaLink = new HashSet<TableInfo.Index>(2);
        _indicesRaLink.add(new TableInfo.Index("index_ra_link_raGameId", false, Arrays.asList("raGameId"), Arrays.asList("ASC")));
        _indicesRaLink.add(new TableInfo.Index("index_ra_link_linkedVia", false, Arrays.asList("linkedVia"), Arrays.asList("ASC")));
        final TableInfo _infoRaLink = new TableInfo("ra_link", _columnsRaLink, _foreignKeysRaLink, _indicesRaLink);
        final TableInfo _existingRaLink = TableInfo.read(db, "ra_link");
        if (!_infoRaLink.equals(_existingRaLink)) {
          return new RoomOpenHelper.ValidationResult(false, "ra_link(com.obnelia.launcher.data.entities.RaLinkEntry).\n"
                  + " Expected:\n" + _infoRaLink + "\n"
                  + " Found:\n" + _existingRaLink);
        }
        // ra_game_cache has 20 columns keyed by raGameId alone, with no foreign keys or extra
        // indexes.
        final HashMap<String, TableInfo.Column> _columnsRaGameCache = new HashMap<String, TableInfo.Column>(20);
        _columnsRaGameCache.put("raGameId", new TableInfo.Column("raGameId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("raConsoleId", new TableInfo.Column("raConsoleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("iconPath", new TableInfo.Column("iconPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("numAchievements", new TableInfo.Column("numAchievements", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("totalPoints", new TableInfo.Column("totalPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("developer", new TableInfo.Column("developer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("publisher", new TableInfo.Column("publisher", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("released", new TableInfo.Column("released", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("parentGameId", new TableInfo.Column("parentGameId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("setType", new TableInfo.Column("setType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("setTypeConfidence", new TableInfo.Column("setTypeConfidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("lastSetMetadataRefreshedAt", new TableInfo.Column("lastSetMetadataRefreshedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("userEarnedAchievements", new TableInfo.Column("userEarnedAchievements", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("userEarnedHardcore", new TableInfo.Column("userEarnedHardcore", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("userPointsEarned", new TableInfo.Column("userPointsEarned", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("userHighestAward", new TableInfo.Column("userHighestAward", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("userProgressLastRefreshedAt", new TableInfo.Column("userProgressLastRefreshedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaGameCache.put("lastRefreshedAt", new TableInfo.Column("lastRefreshedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRaGameCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRaGameCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRaGameCache = new TableInfo("ra_game_cache", _columnsRaGameCache, _foreignKeysRaGameCache, _indicesRaGameCache);
        final TableInfo _existingRaGameCache = TableInfo.read(db, "ra_game_cache");
        if (!_infoRaGameCache.equals(_existingRaGameCache)) {
          return new RoomOpenHelper.ValidationResult(false, "ra_game_cache(com.obnelia.launcher.data.entities.RaGameCache).\n"
                  + " Expected:\n" + _infoRaGameCache + "\n"
                  + " Found:\n" + _existingRaGameCache);
        }
        // ra_achievement has 10 columns; its raGameId is not a key column but carries the foreign
        // key and two indexes.
        final HashMap<String, TableInfo.Column> _columnsRaAchievement = new HashMap<String, TableInfo.Column>(10);
        _columnsRaAchievement.put("raAchievementId", new TableInfo.Column("raAchievementId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("raGameId", new TableInfo.Column("raGameId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("points", new TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("trueRatio", new TableInfo.Column("trueRatio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("badgeName", new TableInfo.Column("badgeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaAchievement.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRaAchievement = new HashSet<TableInfo.ForeignKey>(1);
        // Both the child and parent columns are named raGameId, the parent being ra_game_cache's
        // primary key.
        _foreignKeysRaAchievement.add(new TableInfo.ForeignKey("ra_game_cache", "CASCADE", "NO ACTION", Arrays.asList("raGameId"), Arrays.asList("raGameId")));
        final HashSet<TableInfo.Index> _indicesRaAchievement = new HashSet<TableInfo.Index>(2);
        _indicesRaAchievement.add(new TableInfo.Index("index_ra_achievement_raGameId", false, Arrays.asList("raGameId"), Arrays.asList("ASC")));
        _indicesRaAchievement.add(new TableInfo.Index("index_ra_achievement_raGameId_displayOrder", false, Arrays.asList("raGameId", "displayOrder"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRaAchievement = new TableInfo("ra_achievement", _columnsRaAchievement, _foreignKeysRaAchievement, _indicesRaAchievement);
        final TableInfo _existingRaAchievement = TableInfo.read(db, "ra_achievement");
        if (!_infoRaAchievement.equals(_existingRaAchievement)) {
          return new RoomOpenHelper.ValidationResult(false, "ra_achievement(com.obnelia.launcher.data.entities.RaAchievement).\n"
                  + " Expected:\n" + _infoRaAchievement + "\n"
                  + " Found:\n" + _existingRaAchievement);
        }
        // ra_user_achievement has three columns; its key raAchievementId is also its only foreign
        // key, to ra_achievement.
        final HashMap<String, TableInfo.Column> _columnsRaUserAchievement = new HashMap<String, TableInfo.Column>(3);
        _columnsRaUserAchievement.put("raAchievementId", new TableInfo.Column("raAchievementId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaUserAchievement.put("dateEarnedSoftcore", new TableInfo.Column("dateEarnedSoftcore", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaUserAchievement.put("dateEarnedHardcore", new TableInfo.Column("dateEarnedHardcore", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRaUserAchievement = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRaUserAchievement.add(new TableInfo.ForeignKey("ra_achievement", "CASCADE", "NO ACTION", Arrays.asList("raAchievementId"), Arrays.asList("raAchievementId")));
        final HashSet<TableInfo.Index> _indicesRaUserAchievement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRaUserAchievement = new TableInfo("ra_user_achievement", _columnsRaUserAchievement, _foreignKeysRaUserAchievement, _indicesRaUserAchievement);
        final TableInfo _existingRaUserAchievement = TableInfo.read(db, "ra_user_achievement");
        if (!_infoRaUserAchievement.equals(_existingRaUserAchievement)) {
          return new RoomOpenHelper.ValidationResult(false, "ra_user_achievement(com.obnelia.launcher.data.entities.RaUserAchievement).\n"
                  + " Expected:\n" + _infoRaUserAchievement + "\n"
                  + " Found:\n" + _existingRaUserAchievement);
        }
        // ra_compatible_set has key positions 1 to 3 across romId, platformId and raGameId, while
        // only the first two form the foreign key.
        final HashMap<String, TableInfo.Column> _columnsRaCompatibleSet = new HashMap<String, TableInfo.Column>(9);
        _columnsRaCompatibleSet.put("romId", new TableInfo.Column("romId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("raGameId", new TableInfo.Column("raGameId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("parentGameId", new TableInfo.Column("parentGameId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("setType", new TableInfo.Column("setType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("setTypeConfidence", new TableInfo.Column("setTypeConfidence", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("discoveredVia", new TableInfo.Column("discoveredVia", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaCompatibleSet.put("discoveredAt", new TableInfo.Column("discoveredAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRaCompatibleSet = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRaCompatibleSet.add(new TableInfo.ForeignKey("roms", "CASCADE", "NO ACTION", Arrays.asList("romId", "platformId"), Arrays.asList("id", "platformId")));
        final HashSet<TableInfo.Index> _indicesRaCompatibleSet = new HashSet<TableInfo.Index>(3);
        _indicesRaCompatibleSet.add(new TableInfo.Index("index_ra_compatible_set_raGameId", false, Arrays.asList("raGameId"), Arrays.asList("ASC")));
        _indicesRaCompatibleSet.add(new TableInfo.Index("index_ra_compatible_set_romId_platformId", false, Arrays.asList("romId", "platformId"), Arrays.asList("ASC", "ASC")));
        _indicesRaCompatibleSet.add(new TableInfo.Index("index_ra_compatible_set_parentGameId", false, Arrays.asList("parentGameId"), Arrays.asList("ASC")));
        final TableInfo _infoRaCompatibleSet = new TableInfo("ra_compatible_set", _columnsRaCompatibleSet, _foreignKeysRaCompatibleSet, _indicesRaCompatibleSet);
        final TableInfo _existingRaCompatibleSet = TableInfo.read(db, "ra_compatible_set");
        if (!_infoRaCompatibleSet.equals(_existingRaCompatibleSet)) {
          return new RoomOpenHelper.ValidationResult(false, "ra_compatible_set(com.obnelia.launcher.data.entities.RaCompatibleSetEntry).\n"
                  + " Expected:\n" + _infoRaCompatibleSet + "\n"
                  + " Found:\n" + _existingRaCompatibleSet);
        }
        // ra_hash_index has a three-part key (raConsoleId, hash, raGameId) and no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsRaHashIndex = new HashMap<String, TableInfo.Column>(6);
        _columnsRaHashIndex.put("raConsoleId", new TableInfo.Column("raConsoleId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaHashIndex.put("hash", new TableInfo.Column("hash", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaHashIndex.put("raGameId", new TableInfo.Column("raGameId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaHashIndex.put("titleHint", new TableInfo.Column("titleHint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaHashIndex.put("titleHintNormalized", new TableInfo.Column("titleHintNormalized", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaHashIndex.put("syncedAt", new TableInfo.Column("syncedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRaHashIndex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRaHashIndex = new HashSet<TableInfo.Index>(2);
        _indicesRaHashIndex.add(new TableInfo.Index("index_ra_hash_index_raGameId", false, Arrays.asList("raGameId"), Arrays.asList("ASC")));
        _indicesRaHashIndex.add(new TableInfo.Index("index_ra_hash_index_raConsoleId_titleHintNormalized", false, Arrays.asList("raConsoleId", "titleHintNormalized"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRaHashIndex = new TableInfo("ra_hash_index", _columnsRaHashIndex, _foreignKeysRaHashIndex, _indicesRaHashIndex);
        final TableInfo _existingRaHashIndex = TableInfo.read(db, "ra_hash_index");
        if (!_infoRaHashIndex.equals(_existingRaHashIndex)) {
          return new RoomOpenHelper.ValidationResult(false, "ra_hash_index(com.obnelia.launcher.data.entities.RaHashIndexEntry).\n"
                  + " Expected:\n" + _infoRaHashIndex + "\n"
                  + " Found:\n" + _existingRaHashIndex);
        }
        // ra_console has 6 columns keyed by raConsoleId.
        final HashMap<String, TableInfo.Column> _columnsRaConsole = new HashMap<String, TableInfo.Column>(6);
        _columnsRaConsole.put("raConsoleId", new TableInfo.Column("raConsoleId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaConsole.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaConsole.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaConsole.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaConsole.put("isGameSystem", new TableInfo.Column("isGameSystem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRaConsole.put("lastRefreshedAt", new TableInfo.Column("lastRefreshedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRaConsole = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRaConsole = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRaConsole = new TableInfo("ra_console", _columnsRaConsole, _foreignKeysRaConsole, _indicesRaConsole);
        final TableInfo _existingRaConsole = TableInfo.read(db, "ra_console");
        if (!_infoRaConsole.equals(_existingRaConsole)) {
          return new RoomOpenHelper.ValidationResult(false, "ra_console(com.obnelia.launcher.data.entities.RaConsole).\n"
                  + " Expected:\n" + _infoRaConsole + "\n"
                  + " Found:\n" + _existingRaConsole);
        }
        // installed_themes has 12 columns keyed by id, with no foreign keys or indexes.
        final HashMap<String, TableInfo.Column> _columnsInstalledThemes = new HashMap<String, TableInfo.Column>(12);
        _columnsInstalledThemes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("schemaVersion", new TableInfo.Column("schemaVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("containsCsv", new TableInfo.Column("containsCsv", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("installedAtEpochMs", new TableInfo.Column("installedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("sourceUrl", new TableInfo.Column("sourceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("originProvider", new TableInfo.Column("originProvider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("sizeBytes", new TableInfo.Column("sizeBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstalledThemes.put("lastAppliedEpochMs", new TableInfo.Column("lastAppliedEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstalledThemes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstalledThemes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstalledThemes = new TableInfo("installed_themes", _columnsInstalledThemes, _foreignKeysInstalledThemes, _indicesInstalledThemes);
        final TableInfo _existingInstalledThemes = TableInfo.read(db, "installed_themes");
        if (!_infoInstalledThemes.equals(_existingInstalledThemes)) {
          return new RoomOpenHelper.ValidationResult(false, "installed_themes(com.obnelia.launcher.data.entities.InstalledTheme).\n"
                  + " Expected:\n" + _infoInstalledThemes + "\n"
                  + " Found:\n" + _existingInstalledThemes);
        }
        // theme_component_selections has two columns, with componentType as the sole key.
        final HashMap<String, TableInfo.Column> _columnsThemeComponentSelections = new HashMap<String, TableInfo.Column>(2);
        _columnsThemeComponentSelections.put("componentType", new TableInfo.Column("componentType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemeComponentSelections.put("themeId", new TableInfo.Column("themeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThemeComponentSelections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThemeComponentSelections = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThemeComponentSelections = new TableInfo("theme_component_selections", _columnsThemeComponentSelections, _foreignKeysThemeComponentSelections, _indicesThemeComponentSelections);
        final TableInfo _existingThemeComponentSelections = TableInfo.read(db, "theme_component_selections");
        if (!_infoThemeComponentSelections.equals(_existingThemeComponentSelections)) {
          return new RoomOpenHelper.ValidationResult(false, "theme_component_selections(com.obnelia.launcher.data.entities.ThemeComponentSelection).\n"
                  + " Expected:\n" + _infoThemeComponentSelections + "\n"
                  + " Found:\n" + _existingThemeComponentSelections);
        }
        // Both columns of theme_platform_overrides are key columns, at positions 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsThemePlatformOverrides = new HashMap<String, TableInfo.Column>(2);
        _columnsThemePlatformOverrides.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThemePlatformOverrides.put("componentType", new TableInfo.Column("componentType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThemePlatformOverrides = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThemePlatformOverrides = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThemePlatformOverrides = new TableInfo("theme_platform_overrides", _columnsThemePlatformOverrides, _foreignKeysThemePlatformOverrides, _indicesThemePlatformOverrides);
        final TableInfo _existingThemePlatformOverrides = TableInfo.read(db, "theme_platform_overrides");
        if (!_infoThemePlatformOverrides.equals(_existingThemePlatformOverrides)) {
          return new RoomOpenHelper.ValidationResult(false, "theme_platform_overrides(com.obnelia.launcher.data.entities.ThemePlatformOverride).\n"
                  + " Expected:\n" + _infoThemePlatformOverrides + "\n"
                  + " Found:\n" + _existingThemePlatformOverrides);
        }
        // overlay_platform_source has 7 columns keyed by platformId with no foreign key.
        final HashMap<String, TableInfo.Column> _columnsOverlayPlatformSource = new HashMap<String, TableInfo.Column>(7);
        _columnsOverlayPlatformSource.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverlayPlatformSource.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverlayPlatformSource.put("presetId", new TableInfo.Column("presetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverlayPlatformSource.put("sourcePackId", new TableInfo.Column("sourcePackId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverlayPlatformSource.put("sourceEntryId", new TableInfo.Column("sourceEntryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverlayPlatformSource.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOverlayPlatformSource.put("libraryEntryId", new TableInfo.Column("libraryEntryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOverlayPlatformSource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOverlayPlatformSource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOverlayPlatformSource = new TableInfo("overlay_platform_source", _columnsOverlayPlatformSource, _foreignKeysOverlayPlatformSource, _indicesOverlayPlatformSource);
        final TableInfo _existingOverlayPlatformSource = TableInfo.read(db, "overlay_platform_source");
        if (!_infoOverlayPlatformSource.equals(_existingOverlayPlatformSource)) {
          return new RoomOpenHelper.ValidationResult(false, "overlay_platform_source(com.obnelia.launcher.data.entities.OverlayPlatformSource).\n"
                  + " Expected:\n" + _infoOverlayPlatformSource + "\n"
                  + " Found:\n" + _existingOverlayPlatformSource);
        }
        // game_overlay_override has 8 columns with the composite rom key at positions 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsGameOverlayOverride = new HashMap<String, TableInfo.Column>(8);
        _columnsGameOverlayOverride.put("romId", new TableInfo.Column("romId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameOverlayOverride.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameOverlayOverride.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameOverlayOverride.put("presetId", new TableInfo.Column("presetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameOverlayOverride.put("sourcePackId", new TableInfo.Column("sourcePackId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameOverlayOverride.put("sourceEntryId", new TableInfo.Column("sourceEntryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameOverlayOverride.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameOverlayOverride.put("libraryEntryId", new TableInfo.Column("libraryEntryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The rom foreign key is expected to cascade on delete, plus one index on sourcePackId.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameOverlayOverride = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGameOverlayOverride.add(new TableInfo.ForeignKey("roms", "CASCADE", "NO ACTION", Arrays.asList("romId", "platformId"), Arrays.asList("id", "platformId")));
        final HashSet<TableInfo.Index> _indicesGameOverlayOverride = new HashSet<TableInfo.Index>(1);
        _indicesGameOverlayOverride.add(new TableInfo.Index("index_game_overlay_override_sourcePackId", false, Arrays.asList("sourcePackId"), Arrays.asList("ASC")));
        final TableInfo _infoGameOverlayOverride = new TableInfo("game_overlay_override", _columnsGameOverlayOverride, _foreignKeysGameOverlayOverride, _indicesGameOverlayOverride);
        final TableInfo _existingGameOverlayOverride = TableInfo.read(db, "game_overlay_override");
        if (!_infoGameOverlayOverride.equals(_existingGameOverlayOverride)) {
          return new RoomOpenHelper.ValidationResult(false, "game_overlay_override(com.obnelia.launcher.data.entities.GameOverlayOverride).\n"
                  + " Expected:\n" + _infoGameOverlayOverride + "\n"
                  + " Found:\n" + _existingGameOverlayOverride);
        }
        // user_overlay has 17 columns keyed by id.
        final HashMap<String, TableInfo.Column> _columnsUserOverlay = new HashMap<String, TableInfo.Column>(17);
        _columnsUserOverlay.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("imageUri", new TableInfo.Column("imageUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("maskUri", new TableInfo.Column("maskUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("scaleX", new TableInfo.Column("scaleX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("scaleY", new TableInfo.Column("scaleY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("offsetX", new TableInfo.Column("offsetX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("offsetY", new TableInfo.Column("offsetY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("maskRoundness", new TableInfo.Column("maskRoundness", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("spinEnabled", new TableInfo.Column("spinEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("spinOverlayEnabled", new TableInfo.Column("spinOverlayEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("preserveAspectRatio", new TableInfo.Column("preserveAspectRatio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("fitMode", new TableInfo.Column("fitMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("coverAspectRatio", new TableInfo.Column("coverAspectRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("frameAspectRatio", new TableInfo.Column("frameAspectRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserOverlay.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserOverlay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserOverlay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserOverlay = new TableInfo("user_overlay", _columnsUserOverlay, _foreignKeysUserOverlay, _indicesUserOverlay);
        final TableInfo _existingUserOverlay = TableInfo.read(db, "user_overlay");
        if (!_infoUserOverlay.equals(_existingUserOverlay)) {
          return new RoomOpenHelper.ValidationResult(false, "user_overlay(com.obnelia.launcher.data.entities.UserOverlay).\n"
                  + " Expected:\n" + _infoUserOverlay + "\n"
                  + " Found:\n" + _existingUserOverlay);
        }
        // Reached only when all 24 tables matched. The null message is never shown, since it
        // accompanies a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e656661c7217de0a7c5f40166e3ed297", "603704c531ef6ab2d724cf434c386fe2");
    // Builds the helper configuration from the Room configuration: context, file name and the
    // RoomOpenHelper callback. A null name, as in-memory builders supply, gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the configuration, so the actual SQLite binding used depends on how
    // the database was built; the callback above runs whichever factory creates the helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells the invalidation tracker which tables to watch. The names must match the table names
  // used in DAO queries; a table left out here would never notify observers when it changes.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are registered, because the schema declares no FTS tables and
    // no database views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The same 24 tables as createAllTables. room_master_table is excluded because application
    // queries never observe it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "platforms","platform_emulators","rom_folders","roms","game_media","external_media_sources","android_app_overrides","user_collections","collection_games","platform_view_config","user_players","ra_link","ra_game_cache","ra_achievement","ra_user_achievement","ra_compatible_set","ra_hash_index","ra_console","installed_themes","theme_component_selections","theme_platform_overrides","overlay_platform_source","game_overlay_override","user_overlay");
  }

  // Deletes every row from the 24 tables in a single transaction while keeping the tables, the
  // schema identity row and the cached DAO objects. It must be called off the main thread. A
  // failure in any delete rolls the whole wipe back, because the finally block ends the
  // transaction without it being marked successful.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    // Gets a writable handle. This may open the database and run onOpen, which turns on foreign
    // keys before the deletes.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starts the transaction through RoomDatabase rather than the raw handle, so invalidation
      // tracking is synced and observers are told about the changed tables when it ends.
      super.beginTransaction();
      // Postpones foreign-key checks until commit. The deletes can then run in this fixed order,
      // with parents such as platforms before children such as platform_emulators, without failing
      // midway. Cascades still fire as each parent is deleted.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Deleting platforms first also cascades into platform_emulators, rom_folders and
      // user_players, so those later deletes may find few or no rows left. That causes no error.
      _db.execSQL("DELETE FROM `platforms`");
      _db.execSQL("DELETE FROM `platform_emulators`");
      _db.execSQL("DELETE FROM `rom_folders`");
      // Deleting roms cascades into game_media, collection_games, ra_link, ra_compatible_set and
      // game_overlay_override before their own DELETE statements run.
      _db.execSQL("DELETE FROM `roms`");
      _db.execSQL("DELETE FROM `game_media`");
      _db.execSQL("DELETE FROM `external_media_sources`");
      _db.execSQL("DELETE FROM `android_app_overrides`");
      _db.execSQL("DELETE FROM `user_collections`");
      _db.execSQL("DELETE FROM `collection_games`");
      _db.execSQL("DELETE FROM `platform_view_config`");
      _db.execSQL("DELETE FROM `user_players`");
      _db.execSQL("DELETE FROM `ra_link`");
      _db.execSQL("DELETE FROM `ra_game_cache`");
      _db.execSQL("DELETE FROM `ra_achievement`");
      _db.execSQL("DELETE FROM `ra_user_achievement`");
      _db.execSQL("DELETE FROM `ra_compatible_set`");
      _db.execSQL("DELETE FROM `ra_hash_index`");
      _db.execSQL("DELETE FROM `ra_console`");
      _db.execSQL("DELETE FROM `installed_themes`");
      _db.execSQL("DELETE FROM `theme_component_selections`");
      _db.execSQL("DELETE FROM `theme_platform_overrides`");
      _db.execSQL("DELETE FROM `overlay_platform_source`");
      _db.execSQL("DELETE FROM `game_overlay_override`");
      _db.execSQL("DELETE FROM `user_overlay`");
      // Marks the transaction for commit. Without this call, endTransaction in the finally block
      // rolls back all 24 deletes.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back, and releases the transaction even if a delete threw.
      super.endTransaction();
      // In WAL mode, the deleted pages first land in the write-ahead log. A FULL checkpoint copies
      // them into the main file so the following VACUUM can shrink it. The query's cursor is
      // closed at once because only its side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
      // endTransaction above only ended the inner level, the connection is still in a transaction,
      // and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns, for each DAO interface, the converter classes its implementation expects to be
  // supplied from outside. RoomDatabase checks these against converters added on the builder while
  // it initializes, so a missing provided converter is reported then, not at the first query.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each entry comes from the matching _Impl class. Keys are the DAO interfaces so the check can
    // name the DAO that needs a converter. A DAO whose implementation needs none contributes an
    // empty list.
    _typeConvertersMap.put(PlatformDao.class, PlatformDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlatformEmulatorDao.class, PlatformEmulatorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RomFolderDao.class, RomFolderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RomDao.class, RomDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AndroidAppOverrideDao.class, AndroidAppOverrideDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GameMediaDao.class, GameMediaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ExternalMediaSourceDao.class, ExternalMediaSourceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserCollectionDao.class, UserCollectionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlatformViewConfigDao.class, PlatformViewConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserPlayerDao.class, UserPlayerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RetroAchievementsDao.class, RetroAchievementsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ThemeDao.class, ThemeDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No AutoMigrationSpec classes are declared, so an empty set is returned and RoomDatabase has no
  // spec instances to require from the builder.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no migrations, so upgrading to schema version 79 depends entirely on Migration objects
  // supplied when the database is built, or on destructive fallback through dropAllTables.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the fast path returns the cached DAO without locking, and only
  // the first callers take the lock. At most one PlatformDao_Impl is ever built for this database.
  @Override
  public PlatformDao platformDao() {
    // Unlocked read of the volatile field. Once any thread has set it, every later call returns
    // here with no synchronization cost.
    if (_platformDao != null) {
      return _platformDao;
    } else {
      // Locks on the database object itself, which every DAO getter shares. Two threads
      // first-requesting different DAOs therefore briefly wait on each other.
      synchronized(this) {
        // Re-checked under the lock because another thread may have created the DAO between the
        // unlocked check and acquiring the lock. Without this check a second instance could
        // overwrite the first.
        if(_platformDao == null) {
          _platformDao = new PlatformDao_Impl(this);
        }
        // Returns the field while still holding the lock, so the caller gets the instance that
        // won, whether this thread created it or found it already set.
        return _platformDao;
      }
    }
  }

  // Same double-checked pattern as platformDao, caching one PlatformEmulatorDao_Impl for the
  // lifetime of this database object.
  @Override
  public PlatformEmulatorDao platformEmulatorDao() {
    if (_platformEmulatorDao != null) {
      return _platformEmulatorDao;
    } else {
      synchronized(this) {
        if(_platformEmulatorDao == null) {
          _platformEmulatorDao = new PlatformEmulatorDao_Impl(this);
        }
        return _platformEmulatorDao;
      }
    }
  }

  // One RomFolderDao_Impl per database, created on the first call and shared by every caller
  // afterwards.
  @Override
  public RomFolderDao romFolderDao() {
    if (_romFolderDao != null) {
      return _romFolderDao;
    } else {
      synchronized(this) {
        if(_romFolderDao == null) {
          _romFolderDao = new RomFolderDao_Impl(this);
        }
        return _romFolderDao;
      }
    }
  }

  // Lazily creates and caches the rom DAO. The instance receives this database, so its queries use
  // the open helper and invalidation tracker built above.
  @Override
  public RomDao romDao() {
    if (_romDao != null) {
      return _romDao;
    } else {
      synchronized(this) {
        if(_romDao == null) {
          _romDao = new RomDao_Impl(this);
        }
        return _romDao;
      }
    }
  }

  // Returns the single AndroidAppOverrideDao_Impl, building it under the shared lock on first use.
  @Override
  public AndroidAppOverrideDao androidAppOverrideDao() {
    if (_androidAppOverrideDao != null) {
      return _androidAppOverrideDao;
    } else {
      synchronized(this) {
        if(_androidAppOverrideDao == null) {
          _androidAppOverrideDao = new AndroidAppOverrideDao_Impl(this);
        }
        return _androidAppOverrideDao;
      }
    }
  }

  // Cached game media DAO following the same unlocked check, lock and re-check sequence.
  @Override
  public GameMediaDao gameMediaDao() {
    if (_gameMediaDao != null) {
      return _gameMediaDao;
    } else {
      synchronized(this) {
        if(_gameMediaDao == null) {
          _gameMediaDao = new GameMediaDao_Impl(this);
        }
        return _gameMediaDao;
      }
    }
  }

  // First call builds ExternalMediaSourceDao_Impl under the shared lock; later calls read the
  // volatile field directly.
  @Override
  public ExternalMediaSourceDao externalMediaSourceDao() {
    if (_externalMediaSourceDao != null) {
      return _externalMediaSourceDao;
    } else {
      synchronized(this) {
        if(_externalMediaSourceDao == null) {
          _externalMediaSourceDao = new ExternalMediaSourceDao_Impl(this);
        }
        return _externalMediaSourceDao;
      }
    }
  }

  // Lazily created collection DAO. clearAllTables empties its tables but does not reset this
  // cached instance.
  @Override
  public UserCollectionDao userCollectionDao() {
    if (_userCollectionDao != null) {
      return _userCollectionDao;
    } else {
      synchronized(this) {
        if(_userCollectionDao == null) {
          _userCollectionDao = new UserCollectionDao_Impl(this);
        }
        return _userCollectionDao;
      }
    }
  }

  // Single PlatformViewConfigDao_Impl per database, created on demand.
  @Override
  public PlatformViewConfigDao platformViewConfigDao() {
    if (_platformViewConfigDao != null) {
      return _platformViewConfigDao;
    } else {
      synchronized(this) {
        if(_platformViewConfigDao == null) {
          _platformViewConfigDao = new PlatformViewConfigDao_Impl(this);
        }
        return _platformViewConfigDao;
      }
    }
  }

  // Same lazy, locked creation for the custom player DAO.
  @Override
  public UserPlayerDao userPlayerDao() {
    if (_userPlayerDao != null) {
      return _userPlayerDao;
    } else {
      synchronized(this) {
        if(_userPlayerDao == null) {
          _userPlayerDao = new UserPlayerDao_Impl(this);
        }
        return _userPlayerDao;
      }
    }
  }

  // Returns the one RetroAchievementsDao_Impl, created on first request under the lock on this.
  @Override
  public RetroAchievementsDao retroAchievementsDao() {
    if (_retroAchievementsDao != null) {
      return _retroAchievementsDao;
    } else {
      synchronized(this) {
        if(_retroAchievementsDao == null) {
          _retroAchievementsDao = new RetroAchievementsDao_Impl(this);
        }
        return _retroAchievementsDao;
      }
    }
  }

  // Last of the twelve getters, with the same double-checked pattern. Adding a DAO means adding a
  // volatile field, a getter like this one, and an entry in getRequiredTypeConverters.
  @Override
  public ThemeDao themeDao() {
    if (_themeDao != null) {
      return _themeDao;
    } else {
      synchronized(this) {
        if(_themeDao == null) {
          _themeDao = new ThemeDao_Impl(this);
        }
        return _themeDao;
      }
    }
  }
}
