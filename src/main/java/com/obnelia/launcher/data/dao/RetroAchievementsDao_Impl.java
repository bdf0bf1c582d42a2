/*
 * Implements the abstract RetroAchievementsDao over a Room database, mapping seven tables (ROM
 * links, a per-console hash index, compatible sets, game cache, achievements, user unlocks and
 * consoles) to entity and projection objects. Writes go through insertion adapters and reusable
 * shared statements built once in the constructor, and each write runs inside its own transaction
 * on Room's coroutine transaction path. The compound operations instead run the base class's own
 * logic inside one RoomDatabase.withTransaction block, so the several writes they make commit or
 * roll back together. Reads bind arguments to a pooled query, walk the cursor into objects and
 * release the query afterwards. observeProgress is the one read exposed as a Flow; it re-runs
 * whenever ra_achievement or ra_user_achievement change. A single Converters instance turns the
 * enum-like fields to and from the strings stored in the tables.
 */
package com.obnelia.launcher.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnelia.launcher.data.Converters;
import com.obnelia.launcher.data.entities.AchievementType;
import com.obnelia.launcher.data.entities.LinkedVia;
import com.obnelia.launcher.data.entities.RaAchievement;
import com.obnelia.launcher.data.entities.RaCompatibleSetEntry;
import com.obnelia.launcher.data.entities.RaConsole;
import com.obnelia.launcher.data.entities.RaGameCache;
import com.obnelia.launcher.data.entities.RaHashIndexEntry;
import com.obnelia.launcher.data.entities.RaLinkEntry;
import com.obnelia.launcher.data.entities.RaSetDisplayMode;
import com.obnelia.launcher.data.entities.RaSetType;
import com.obnelia.launcher.data.entities.RaSetTypeConfidence;
import com.obnelia.launcher.data.entities.RaUserAchievement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room-backed implementation of the DAO. Each suspend method takes the caller's Continuation as
 * its last parameter and returns whatever CoroutinesRoom or RoomDatabaseKt returns, which is
 * either the finished result or Kotlin's suspension marker. Work is wrapped in a Callable so Room
 * can run it on its own executors rather than on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RetroAchievementsDao_Impl extends RetroAchievementsDao {
  // Database that every adapter, shared statement and query in this class is bound to. It supplies
  // the transactions, the executors CoroutinesRoom runs work on, and the table invalidation that
  // drives the Flow in observeProgress.
  private final RoomDatabase __db;

  // One Converters instance shared by every write adapter and every read path, so a value written
  // with a fromX method is read back with the matching toX method on the same object. This class
  // constructs it directly, and getRequiredConverters at the bottom accordingly returns an empty
  // list.
  private final Converters __converters = new Converters();

  // Upserts one ra_link row per entity. INSERT OR REPLACE replaces a row that collides on a key
  // whole, so every column, including retryAfter and the stored set preference, is overwritten
  // with the entity's values and nothing from the old row survives.
  private final EntityInsertionAdapter<RaLinkEntry> __insertionAdapterOfRaLinkEntry;

  // Upserts ra_hash_index rows. Every column is bound without a null check, so the entity's hash
  // and both title hints must be present.
  private final EntityInsertionAdapter<RaHashIndexEntry> __insertionAdapterOfRaHashIndexEntry;

  // Upserts ra_compatible_set rows, replacing any colliding row with the new discovery data.
  private final EntityInsertionAdapter<RaCompatibleSetEntry> __insertionAdapterOfRaCompatibleSetEntry;

  // Upserts ra_game_cache rows. A replace overwrites the user-progress columns together with the
  // catalog metadata, so writing an entity whose progress fields are null wipes whatever progress
  // was stored for that game.
  private final EntityInsertionAdapter<RaGameCache> __insertionAdapterOfRaGameCache;

  // Replace-on-conflict writer for ra_achievement, used by upsertAchievements.
  private final EntityInsertionAdapter<RaAchievement> __insertionAdapterOfRaAchievement;

  // Replace-on-conflict writer for ra_user_achievement, used by upsertUserAchievements. Because
  // the whole row is replaced, it can set a stored unlock date back to NULL.
  private final EntityInsertionAdapter<RaUserAchievement> __insertionAdapterOfRaUserAchievement;

  // Same columns and binding as __insertionAdapterOfRaAchievement but with INSERT OR IGNORE: a row
  // that collides with an existing one is skipped and the stored row keeps all of its values. Used
  // by insertAchievementsIfAbsent.
  private final EntityInsertionAdapter<RaAchievement> __insertionAdapterOfRaAchievement_1;

  // INSERT OR IGNORE counterpart for ra_user_achievement, used by insertUserAchievementsIfAbsent.
  // It never touches an existing unlock row; moving dates on a row that already exists is done by
  // the UPDATE behind mergeSeededUnlockDates.
  private final EntityInsertionAdapter<RaUserAchievement> __insertionAdapterOfRaUserAchievement_1;

  // Upserts ra_console rows, replacing a colliding console whole.
  private final EntityInsertionAdapter<RaConsole> __insertionAdapterOfRaConsole;

  // Each SharedSQLiteStatement field holds one fixed SQL statement that is compiled on first
  // acquire and then reused. acquire hands out the cached statement and release returns it, which
  // is why every method that acquires one releases it in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteLink;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLinkSetPreference;

  // Used by clearAutoLinks. It removes every link whose linkedVia is not 'MANUAL', so links
  // recorded through any other linkedVia value disappear while manual ones stay.
  private final SharedSQLiteStatement __preparedStmtOfClearAutoLinks;

  private final SharedSQLiteStatement __preparedStmtOfClearHashIndexForConsole;

  private final SharedSQLiteStatement __preparedStmtOfClearCompatibleSetsForRom;

  private final SharedSQLiteStatement __preparedStmtOfClearAllCompatibleSetsUnsafe;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAchievementsForGame;

  // Holds the conditional UPDATE used by mergeSeededUnlockDates; that method shows how its seven
  // parameters are bound.
  private final SharedSQLiteStatement __preparedStmtOfMergeSeededUnlockDates;

  // Backs clearUserAchievementsForGame. Its subquery finds achievements by game, so it only
  // reaches unlock rows whose achievement rows are still present.
  private final SharedSQLiteStatement __preparedStmtOfClearUserAchievementsForGame;

  private final SharedSQLiteStatement __preparedStmtOfClearAllUserAchievementsRows;

  // Backs clearAllCachedUserProgress, which nulls the user-progress columns on every ra_game_cache
  // row while the catalog columns stay.
  private final SharedSQLiteStatement __preparedStmtOfClearAllCachedUserProgress;

  private final SharedSQLiteStatement __preparedStmtOfClearAllLinksUnsafe;

  private final SharedSQLiteStatement __preparedStmtOfClearAllAchievementsUnsafe;

  private final SharedSQLiteStatement __preparedStmtOfClearAllGameCacheUnsafe;

  private final SharedSQLiteStatement __preparedStmtOfClearAllHashIndexUnsafe;

  private final SharedSQLiteStatement __preparedStmtOfClearAllConsolesUnsafe;

  // Builds every insertion adapter and shared statement up front. Each one only stores the
  // database here and prepares its SQL when it is first used, and all of them keep __db for the
  // lifetime of this object.
  public RetroAchievementsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Adapter for ra_link. The ten columns are bound by position in the order of the column list
    // in createQuery, so adding a column means changing the list, the placeholder count and the
    // bind indexes together.
    this.__insertionAdapterOfRaLinkEntry = new EntityInsertionAdapter<RaLinkEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ra_link` (`romId`,`platformId`,`raGameId`,`selectedRaGameId`,`displayMode`,`raConsoleId`,`raHash`,`linkedVia`,`linkedAt`,`retryAfter`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaLinkEntry entity) {
        // romId and platformId are bound without a null check, so the entity's getters are
        // expected to yield non-null strings.
        statement.bindString(1, entity.getRomId());
        statement.bindString(2, entity.getPlatformId());
        // Nullable Integer columns all follow one pattern: null becomes SQL NULL, and any other
        // value is unboxed and bound as a 64-bit integer. A NULL raGameId is what the link queries
        // further down test with IS NOT NULL.
        if (entity.getRaGameId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getRaGameId());
        }
        if (entity.getSelectedRaGameId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSelectedRaGameId());
        }
        // displayMode goes through the converter, whose result may be null. That case is stored as
        // NULL, and the link reads later pass null to toRaSetDisplayMode when they find it.
        final String _tmp = __converters.fromRaSetDisplayMode(entity.getDisplayMode());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, _tmp);
        }
        if (entity.getRaConsoleId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getRaConsoleId());
        }
        if (entity.getRaHash() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRaHash());
        }
        // linkedVia is converted and bound without a null check, unlike displayMode, so the
        // converter must return a string for every value. The stored text is what clearAutoLinks,
        // countLinkedGames and the progress-snapshot queries compare against 'MANUAL', 'HASH',
        // 'NAME' and 'NONE'.
        statement.bindString(8, __converters.fromLinkedVia(entity.getLinkedVia()));
        // linkedAt is a primitive long and is always stored as a value, while retryAfter below may
        // be NULL.
        statement.bindLong(9, entity.getLinkedAt());
        if (entity.getRetryAfter() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getRetryAfter());
        }
      }
    };
    // Adapter for ra_hash_index. titleHintNormalized is the column findByNormalizedTitle and
    // findCompatibleByTitle match on and the column getManualLinkCandidates sorts by.
    this.__insertionAdapterOfRaHashIndexEntry = new EntityInsertionAdapter<RaHashIndexEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ra_hash_index` (`raConsoleId`,`hash`,`raGameId`,`titleHint`,`titleHintNormalized`,`syncedAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaHashIndexEntry entity) {
        statement.bindLong(1, entity.getRaConsoleId());
        statement.bindString(2, entity.getHash());
        statement.bindLong(3, entity.getRaGameId());
        statement.bindString(4, entity.getTitleHint());
        statement.bindString(5, entity.getTitleHintNormalized());
        // syncedAt is the timestamp hashIndexFreshness compares against its since argument.
        statement.bindLong(6, entity.getSyncedAt());
      }
    };
    // Adapter for ra_compatible_set. parentGameId is the only nullable column; the three enum-like
    // fields go through the converters, and the stored setType text is what
    // getCompatibleSetsForRom sorts on.
    this.__insertionAdapterOfRaCompatibleSetEntry = new EntityInsertionAdapter<RaCompatibleSetEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ra_compatible_set` (`romId`,`platformId`,`raGameId`,`parentGameId`,`setType`,`setTypeConfidence`,`title`,`discoveredVia`,`discoveredAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaCompatibleSetEntry entity) {
        statement.bindString(1, entity.getRomId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindLong(3, entity.getRaGameId());
        if (entity.getParentGameId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getParentGameId());
        }
        // setType is stored as the converter's string. The ORDER BY in getCompatibleSetsForRom
        // ranks 'BASE', 'BONUS', 'CHALLENGE', 'SPECIALTY' and 'EXCLUSIVE' in that order and puts
        // any other stored text last, so the converter's output decides where a set sorts.
        statement.bindString(5, __converters.fromRaSetType(entity.getSetType()));
        statement.bindString(6, __converters.fromRaSetTypeConfidence(entity.getSetTypeConfidence()));
        statement.bindString(7, entity.getTitle());
        // discoveredVia reuses the LinkedVia converter that the link adapter uses for linkedVia.
        statement.bindString(8, __converters.fromLinkedVia(entity.getDiscoveredVia()));
        statement.bindLong(9, entity.getDiscoveredAt());
      }
    };
    // Adapter for ra_game_cache with twenty columns: catalog metadata first, then set metadata,
    // then five user-progress columns that may each be NULL, then lastRefreshedAt.
    this.__insertionAdapterOfRaGameCache = new EntityInsertionAdapter<RaGameCache>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ra_game_cache` (`raGameId`,`title`,`raConsoleId`,`iconPath`,`numAchievements`,`totalPoints`,`developer`,`publisher`,`genre`,`released`,`parentGameId`,`setType`,`setTypeConfidence`,`lastSetMetadataRefreshedAt`,`userEarnedAchievements`,`userEarnedHardcore`,`userPointsEarned`,`userHighestAward`,`userProgressLastRefreshedAt`,`lastRefreshedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaGameCache entity) {
        statement.bindLong(1, entity.getRaGameId());
        statement.bindString(2, entity.getTitle());
        statement.bindLong(3, entity.getRaConsoleId());
        if (entity.getIconPath() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIconPath());
        }
        statement.bindLong(5, entity.getNumAchievements());
        statement.bindLong(6, entity.getTotalPoints());
        if (entity.getDeveloper() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDeveloper());
        }
        if (entity.getPublisher() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPublisher());
        }
        if (entity.getGenre() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getGenre());
        }
        if (entity.getReleased() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getReleased());
        }
        if (entity.getParentGameId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getParentGameId());
        }
        // setType and setTypeConfidence are stored non-null here. getManualLinkCandidates still
        // reads them as nullable, because its LEFT JOIN yields NULL for a game that has no cache
        // row.
        statement.bindString(12, __converters.fromRaSetType(entity.getSetType()));
        statement.bindString(13, __converters.fromRaSetTypeConfidence(entity.getSetTypeConfidence()));
        if (entity.getLastSetMetadataRefreshedAt() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getLastSetMetadataRefreshedAt());
        }
        // The user-progress group (earned count, hardcore count, points, highest award and its
        // refresh time) is stored as NULL when absent. A NULL userEarnedAchievements keeps the
        // game out of every progress-snapshot query further down.
        if (entity.getUserEarnedAchievements() == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, entity.getUserEarnedAchievements());
        }
        if (entity.getUserEarnedHardcore() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getUserEarnedHardcore());
        }
        if (entity.getUserPointsEarned() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getUserPointsEarned());
        }
        if (entity.getUserHighestAward() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getUserHighestAward());
        }
        if (entity.getUserProgressLastRefreshedAt() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getUserProgressLastRefreshedAt());
        }
        // lastRefreshedAt is a primitive and is always stored as a value.
        statement.bindLong(20, entity.getLastRefreshedAt());
      }
    };
    // Adapter for ra_achievement with replace-on-conflict.
    this.__insertionAdapterOfRaAchievement = new EntityInsertionAdapter<RaAchievement>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ra_achievement` (`raAchievementId`,`raGameId`,`title`,`description`,`points`,`trueRatio`,`badgeName`,`displayOrder`,`type`,`author`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaAchievement entity) {
        statement.bindLong(1, entity.getRaAchievementId());
        statement.bindLong(2, entity.getRaGameId());
        statement.bindString(3, entity.getTitle());
        statement.bindString(4, entity.getDescription());
        statement.bindLong(5, entity.getPoints());
        statement.bindLong(6, entity.getTrueRatio());
        statement.bindString(7, entity.getBadgeName());
        statement.bindLong(8, entity.getDisplayOrder());
        // type is converted and stored non-null; author is the one nullable column of this table.
        statement.bindString(9, __converters.fromAchievementType(entity.getType()));
        if (entity.getAuthor() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAuthor());
        }
      }
    };
    // Adapter for ra_user_achievement. The three columns are keyed by raAchievementId and both
    // unlock dates are nullable; a row whose two dates are NULL exists but counts as locked in
    // every unlock query further down.
    this.__insertionAdapterOfRaUserAchievement = new EntityInsertionAdapter<RaUserAchievement>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ra_user_achievement` (`raAchievementId`,`dateEarnedSoftcore`,`dateEarnedHardcore`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaUserAchievement entity) {
        statement.bindLong(1, entity.getRaAchievementId());
        if (entity.getDateEarnedSoftcore() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getDateEarnedSoftcore());
        }
        if (entity.getDateEarnedHardcore() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getDateEarnedHardcore());
        }
      }
    };
    // Binding is identical to the replace adapter for ra_achievement; only the conflict clause in
    // createQuery differs.
    this.__insertionAdapterOfRaAchievement_1 = new EntityInsertionAdapter<RaAchievement>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `ra_achievement` (`raAchievementId`,`raGameId`,`title`,`description`,`points`,`trueRatio`,`badgeName`,`displayOrder`,`type`,`author`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaAchievement entity) {
        statement.bindLong(1, entity.getRaAchievementId());
        statement.bindLong(2, entity.getRaGameId());
        statement.bindString(3, entity.getTitle());
        statement.bindString(4, entity.getDescription());
        statement.bindLong(5, entity.getPoints());
        statement.bindLong(6, entity.getTrueRatio());
        statement.bindString(7, entity.getBadgeName());
        statement.bindLong(8, entity.getDisplayOrder());
        statement.bindString(9, __converters.fromAchievementType(entity.getType()));
        if (entity.getAuthor() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAuthor());
        }
      }
    };
    // Binding is identical to the replace adapter for ra_user_achievement; only the conflict
    // clause differs, so an existing row is left untouched.
    this.__insertionAdapterOfRaUserAchievement_1 = new EntityInsertionAdapter<RaUserAchievement>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `ra_user_achievement` (`raAchievementId`,`dateEarnedSoftcore`,`dateEarnedHardcore`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaUserAchievement entity) {
        statement.bindLong(1, entity.getRaAchievementId());
        if (entity.getDateEarnedSoftcore() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getDateEarnedSoftcore());
        }
        if (entity.getDateEarnedHardcore() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getDateEarnedHardcore());
        }
      }
    };
    // Adapter for ra_console with replace-on-conflict.
    this.__insertionAdapterOfRaConsole = new EntityInsertionAdapter<RaConsole>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ra_console` (`raConsoleId`,`name`,`iconUrl`,`active`,`isGameSystem`,`lastRefreshedAt`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RaConsole entity) {
        statement.bindLong(1, entity.getRaConsoleId());
        statement.bindString(2, entity.getName());
        if (entity.getIconUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getIconUrl());
        }
        // Booleans are stored as 1 or 0, and getAllConsoles reads any nonzero value back as true.
        final int _tmp = entity.getActive() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isGameSystem() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        statement.bindLong(6, entity.getLastRefreshedAt());
      }
    };
    // Statement for deleteLink. It removes the link for one romId and platformId pair; when no
    // such row exists nothing changes.
    this.__preparedStmtOfDeleteLink = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_link WHERE romId = ? AND platformId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLinkSetPreference = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only selectedRaGameId and displayMode change, while raGameId, linkedVia and the
        // timestamps keep their values. When no row matches the pair the update affects nothing;
        // it never creates a link.
        final String _query = "\n"
                + "        UPDATE ra_link\n"
                + "        SET selectedRaGameId = ?,\n"
                + "            displayMode = ?\n"
                + "        WHERE romId = ? AND platformId = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfClearAutoLinks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_link WHERE linkedVia != 'MANUAL'";
        return _query;
      }
    };
    // Removes every hash-index row for one console, whatever its sync time.
    this.__preparedStmtOfClearHashIndexForConsole = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_hash_index WHERE raConsoleId = ?";
        return _query;
      }
    };
    // Removes the compatible sets recorded for one ROM on one platform; rows for the same romId on
    // other platforms stay.
    this.__preparedStmtOfClearCompatibleSetsForRom = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_compatible_set WHERE romId = ? AND platformId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllCompatibleSetsUnsafe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_compatible_set";
        return _query;
      }
    };
    // Deletes a game's achievement rows only; their ra_user_achievement rows stay. When both
    // should go, call clearUserAchievementsForGame first, because its subquery needs these
    // achievement rows to find the unlocks.
    this.__preparedStmtOfDeleteAchievementsForGame = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_achievement WHERE raGameId = ?";
        return _query;
      }
    };
    // Seven placeholders: three for the softcore date, three for the hardcore date and one for the
    // achievement id. Plain ? placeholders are numbered separately, so the same value has to be
    // bound to each of its three slots.
    this.__preparedStmtOfMergeSeededUnlockDates = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Each date only moves later. It is set to the argument when the argument is non-null and
        // either no date is stored or the argument is greater. Example with stored softcore 1000:
        // argument 2000 stores 2000, argument 500 keeps 1000, and NULL keeps 1000. With no stored
        // date, argument 500 stores 500.
        final String _query = "\n"
                + "        UPDATE ra_user_achievement\n"
                + "        SET dateEarnedSoftcore = CASE\n"
                + "                WHEN ? IS NOT NULL\n"
                + "                     AND (dateEarnedSoftcore IS NULL OR ? > dateEarnedSoftcore)\n"
                + "                THEN ? ELSE dateEarnedSoftcore END,\n"
                + "            dateEarnedHardcore = CASE\n"
                + "                WHEN ? IS NOT NULL\n"
                + "                     AND (dateEarnedHardcore IS NULL OR ? > dateEarnedHardcore)\n"
                + "                THEN ? ELSE dateEarnedHardcore END\n"
                + "        WHERE raAchievementId = ?\n"
                + "    ";
        return _query;
      }
    };
    // Statement for clearUserAchievementsForGame.
    this.__preparedStmtOfClearUserAchievementsForGame = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The IN subquery maps the game id to its achievement ids, so unlock rows are matched
        // through ra_achievement; ra_user_achievement has no game column in its column list to
        // filter on directly.
        final String _query = "\n"
                + "        DELETE FROM ra_user_achievement\n"
                + "        WHERE raAchievementId IN (SELECT raAchievementId FROM ra_achievement WHERE raGameId = ?)\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllUserAchievementsRows = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_user_achievement";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllCachedUserProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Title, counts and set metadata are left as they are, so getGameCache still returns the
        // game afterwards, only with null progress fields.
        final String _query = "\n"
                + "        UPDATE ra_game_cache\n"
                + "        SET userEarnedAchievements = NULL,\n"
                + "            userEarnedHardcore = NULL,\n"
                + "            userPointsEarned = NULL,\n"
                + "            userHighestAward = NULL,\n"
                + "            userProgressLastRefreshedAt = NULL\n"
                + "    ";
        return _query;
      }
    };
    // Unfiltered delete of ra_link that includes manual links, unlike the statement behind
    // clearAutoLinks.
    this.__preparedStmtOfClearAllLinksUnsafe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_link";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllAchievementsUnsafe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_achievement";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllGameCacheUnsafe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_game_cache";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllHashIndexUnsafe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_hash_index";
        return _query;
      }
    };
    // Unfiltered delete of ra_console. Like the other unfiltered deletes it runs in a transaction
    // of its own when called through its method, unless an outer transaction is already active.
    this.__preparedStmtOfClearAllConsolesUnsafe = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ra_console";
        return _query;
      }
    };
  }

  // Writes one link on Room's transaction path. The explicit begin, mark-successful and end around
  // the insert are what let an exception from insert roll the write back; inside an active
  // withTransaction block the same begin and end nest within the outer transaction.
  @Override
  public Object upsertLink(final RaLinkEntry link, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // beginTransaction is called before the try, so the finally only ends a transaction that
        // was actually opened.
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaLinkEntry.insert(link);
          // Marking success before returning is what makes endTransaction commit. If insert
          // throws, this line is skipped and endTransaction rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Every row in the list is written in one transaction, so either the whole batch lands or none
  // of it does. An empty list commits with no change.
  @Override
  public Object upsertHashIndexRows(final List<RaHashIndexEntry> rows,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaHashIndexEntry.insert(rows);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Adds or replaces compatible-set rows without removing others; rows for the same ROM that the
  // list does not contain stay in the table.
  @Override
  public Object upsertCompatibleSets(final List<RaCompatibleSetEntry> rows,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaCompatibleSetEntry.insert(rows);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Upserts a single game cache entry, overwriting its progress columns with the entity's values
  // as well.
  @Override
  public Object upsertGameCache(final RaGameCache game, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaGameCache.insert(game);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Batch form of upsertGameCache; the whole list commits together or not at all.
  @Override
  public Object upsertGameCaches(final List<RaGameCache> games,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaGameCache.insert(games);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Replaces achievement rows in one transaction; fields that changed on an existing achievement
  // are overwritten.
  @Override
  public Object upsertAchievements(final List<RaAchievement> achievements,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaAchievement.insert(achievements);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Replaces whole unlock rows, so an entry whose date is NULL overwrites a stored date.
  // mergeSeededUnlockDates is the path that only ever moves dates later.
  @Override
  public Object upsertUserAchievements(final List<RaUserAchievement> userAchievements,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaUserAchievement.insert(userAchievements);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes only achievements that do not collide with stored rows. Existing rows keep their stored
  // title, points and order even when the list carries different values.
  @Override
  public Object insertAchievementsIfAbsent(final List<RaAchievement> achievements,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaAchievement_1.insert(achievements);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts unlock rows only where none collide. Example: a stored row (id 42, softcore 1000) and
  // a list entry (id 42, softcore 2000) leave 1000 in place, while an id with no stored row is
  // inserted as given.
  @Override
  public Object insertUserAchievementsIfAbsent(final List<RaUserAchievement> userAchievements,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaUserAchievement_1.insert(userAchievements);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Replaces console rows in one transaction; consoles not in the list stay.
  @Override
  public Object upsertConsoles(final List<RaConsole> consoles,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRaConsole.insert(consoles);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Runs the base class's implementation of this method inside RoomDatabase.withTransaction, so
  // every DAO call it makes shares one transaction and a failure partway rolls all of them back.
  // The lambda forwards the continuation that Room supplies for the transactional block.
  @Override
  public Object replaceHashIndexForConsole(final int consoleId, final List<RaHashIndexEntry> rows,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RetroAchievementsDao_Impl.super.replaceHashIndexForConsole(consoleId, rows, __cont), $completion);
  }

  // Same transactional wrapping for the per-ROM compatible-set replacement; romId, platformId and
  // the rows pass through unchanged.
  @Override
  public Object replaceCompatibleSetsForRom(final String romId, final String platformId,
      final List<RaCompatibleSetEntry> rows, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RetroAchievementsDao_Impl.super.replaceCompatibleSetsForRom(romId, platformId, rows, __cont), $completion);
  }

  // Wraps the base class's seeding of achievements and unlock rows in one transaction, so partly
  // seeded data is never committed.
  @Override
  public Object seedUnlockRows(final List<RaAchievement> achievements,
      final List<RaUserAchievement> userAchievements, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RetroAchievementsDao_Impl.super.seedUnlockRows(achievements, userAchievements, __cont), $completion);
  }

  // Whatever the base implementation writes for the game cache entry, its achievements and its
  // unlock rows commits as one unit or not at all.
  @Override
  public Object persistGameCatalogAndProgress(final RaGameCache gameCache,
      final List<RaAchievement> achievements, final List<RaUserAchievement> userAchievements,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RetroAchievementsDao_Impl.super.persistGameCatalogAndProgress(gameCache, achievements, userAchievements, __cont), $completion);
  }

  // Transactional wrapper around the base implementation. It is a separate method from
  // clearAllUserAchievementsRows, which deletes ra_user_achievement rows directly in a transaction
  // of its own.
  @Override
  public Object clearAllUserAchievements(final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RetroAchievementsDao_Impl.super.clearAllUserAchievements(__cont), $completion);
  }

  // Runs the base class's full wipe in one transaction, so a failure midway leaves every table as
  // it was before the call.
  @Override
  public Object clearAllRaData(final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RetroAchievementsDao_Impl.super.clearAllRaData(__cont), $completion);
  }

  // Deletes one link by its romId and platformId pair.
  @Override
  public Object deleteLink(final String romId, final String platformId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens. The outer finally
        // returns it to the SharedSQLiteStatement even when the delete or the transaction throws,
        // so the next caller can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLink.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, romId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, platformId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of affected rows, which is discarded here;
            // deleting a link that does not exist is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteLink.release(_stmt);
        }
      }
    }, $completion);
  }

  // displayMode arrives as a plain String and is bound as it is, not through the converter the
  // link adapter uses. The caller has to pass the same text the converter would produce, since
  // getLink later hands the stored text to toRaSetDisplayMode.
  @Override
  public Object updateLinkSetPreference(final String romId, final String platformId,
      final Integer selectedRaGameId, final String displayMode,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLinkSetPreference.acquire();
        int _argIndex = 1;
        // A null selectedRaGameId stores NULL, which clears any earlier selection.
        if (selectedRaGameId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, selectedRaGameId);
        }
        _argIndex = 2;
        // Bind order follows the placeholders: the two SET values first, then the WHERE pair of
        // romId and platformId.
        _stmt.bindString(_argIndex, displayMode);
        _argIndex = 3;
        _stmt.bindString(_argIndex, romId);
        _argIndex = 4;
        _stmt.bindString(_argIndex, platformId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLinkSetPreference.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every link that is not manual, in one statement and one transaction.
  @Override
  public Object clearAutoLinks(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAutoLinks.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAutoLinks.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes all hash-index rows for the given console id; other consoles are untouched.
  @Override
  public Object clearHashIndexForConsole(final int consoleId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearHashIndexForConsole.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, consoleId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearHashIndexForConsole.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the compatible sets for one ROM on one platform.
  @Override
  public Object clearCompatibleSetsForRom(final String romId, final String platformId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearCompatibleSetsForRom.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, romId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, platformId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearCompatibleSetsForRom.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every compatible-set row for all ROMs in one statement.
  @Override
  public Object clearAllCompatibleSetsUnsafe(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllCompatibleSetsUnsafe.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllCompatibleSetsUnsafe.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the achievements of one game without touching their unlock rows.
  @Override
  public Object deleteAchievementsForGame(final int raGameId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAchievementsForGame.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, raGameId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAchievementsForGame.release(_stmt);
        }
      }
    }, $completion);
  }

  // Updates an existing unlock row only. When no row has this raAchievementId nothing is inserted,
  // so the row has to be created first, for example through insertUserAchievementsIfAbsent.
  @Override
  public Object mergeSeededUnlockDates(final int raAchievementId, final Long dateEarnedSoftcore,
      final Long dateEarnedHardcore, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMergeSeededUnlockDates.acquire();
        int _argIndex = 1;
        // Placeholders 1 to 3 all receive dateEarnedSoftcore: the NULL test, the comparison and
        // the value assigned.
        if (dateEarnedSoftcore == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, dateEarnedSoftcore);
        }
        _argIndex = 2;
        if (dateEarnedSoftcore == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, dateEarnedSoftcore);
        }
        _argIndex = 3;
        if (dateEarnedSoftcore == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, dateEarnedSoftcore);
        }
        // Placeholders 4 to 6 repeat the same triple for dateEarnedHardcore.
        _argIndex = 4;
        if (dateEarnedHardcore == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, dateEarnedHardcore);
        }
        _argIndex = 5;
        if (dateEarnedHardcore == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, dateEarnedHardcore);
        }
        _argIndex = 6;
        if (dateEarnedHardcore == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, dateEarnedHardcore);
        }
        // The id goes last to match the WHERE clause at the end of the statement.
        _argIndex = 7;
        _stmt.bindLong(_argIndex, raAchievementId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMergeSeededUnlockDates.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the unlock rows of one game's achievements. When no achievements are stored for the
  // game the subquery is empty and nothing is deleted.
  @Override
  public Object clearUserAchievementsForGame(final int raGameId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearUserAchievementsForGame.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, raGameId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearUserAchievementsForGame.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every unlock row; achievements and cached progress counts stay.
  @Override
  public Object clearAllUserAchievementsRows(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllUserAchievementsRows.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllUserAchievementsRows.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears cached progress for all games. Afterwards the progress-snapshot queries return no rows
  // until fresh progress is written, since they require userEarnedAchievements IS NOT NULL.
  @Override
  public Object clearAllCachedUserProgress(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllCachedUserProgress.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllCachedUserProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every link, manual ones included.
  @Override
  public Object clearAllLinksUnsafe(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllLinksUnsafe.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllLinksUnsafe.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes all achievements; unlock rows are a separate table and stay. observeProgress and the
  // unlock queries start from ra_achievement, so those unlock rows then have nothing to attach to.
  @Override
  public Object clearAllAchievementsUnsafe(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllAchievementsUnsafe.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllAchievementsUnsafe.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removing every cache row also empties the other side of the INNER JOIN the progress-snapshot
  // queries use, so they return nothing afterwards.
  @Override
  public Object clearAllGameCacheUnsafe(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllGameCacheUnsafe.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllGameCacheUnsafe.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every hash-index row for all consoles.
  @Override
  public Object clearAllHashIndexUnsafe(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllHashIndexUnsafe.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllHashIndexUnsafe.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every console row.
  @Override
  public Object clearAllConsolesUnsafe(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllConsolesUnsafe.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllConsolesUnsafe.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the link for a romId and platformId pair, or null when none exists; only the first
  // cursor row is read.
  @Override
  public Object getLink(final String romId, final String platformId,
      final Continuation<? super RaLinkEntry> $completion) {
    final String _sql = "SELECT * FROM ra_link WHERE romId = ? AND platformId = ?";
    // A pooled RoomSQLiteQuery sized for two arguments. It is bound here on the caller's thread
    // and released in the finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex = 2;
    _statement.bindString(_argIndex, platformId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RaLinkEntry>() {
      @Override
      @Nullable
      public RaLinkEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name because the query is SELECT *, so table column
          // order does not matter. A column missing from the table makes getColumnIndexOrThrow
          // throw before any row is read.
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfSelectedRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedRaGameId");
          final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfRaHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raHash");
          final int _cursorIndexOfLinkedVia = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedVia");
          final int _cursorIndexOfLinkedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedAt");
          final int _cursorIndexOfRetryAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAfter");
          final RaLinkEntry _result;
          if (_cursor.moveToFirst()) {
            final String _tmpRomId;
            _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final Integer _tmpRaGameId;
            if (_cursor.isNull(_cursorIndexOfRaGameId)) {
              _tmpRaGameId = null;
            } else {
              _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            }
            final Integer _tmpSelectedRaGameId;
            if (_cursor.isNull(_cursorIndexOfSelectedRaGameId)) {
              _tmpSelectedRaGameId = null;
            } else {
              _tmpSelectedRaGameId = _cursor.getInt(_cursorIndexOfSelectedRaGameId);
            }
            final RaSetDisplayMode _tmpDisplayMode;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDisplayMode);
            }
            _tmpDisplayMode = __converters.toRaSetDisplayMode(_tmp);
            final Integer _tmpRaConsoleId;
            if (_cursor.isNull(_cursorIndexOfRaConsoleId)) {
              _tmpRaConsoleId = null;
            } else {
              _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            }
            final String _tmpRaHash;
            if (_cursor.isNull(_cursorIndexOfRaHash)) {
              _tmpRaHash = null;
            } else {
              _tmpRaHash = _cursor.getString(_cursorIndexOfRaHash);
            }
            final LinkedVia _tmpLinkedVia;
            final String _tmp_1;
            // linkedVia is read without a NULL check, matching the adapter that always writes it.
            _tmp_1 = _cursor.getString(_cursorIndexOfLinkedVia);
            _tmpLinkedVia = __converters.toLinkedVia(_tmp_1);
            final long _tmpLinkedAt;
            _tmpLinkedAt = _cursor.getLong(_cursorIndexOfLinkedAt);
            final Long _tmpRetryAfter;
            if (_cursor.isNull(_cursorIndexOfRetryAfter)) {
              _tmpRetryAfter = null;
            } else {
              _tmpRetryAfter = _cursor.getLong(_cursorIndexOfRetryAfter);
            }
            _result = new RaLinkEntry(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpSelectedRaGameId,_tmpDisplayMode,_tmpRaConsoleId,_tmpRaHash,_tmpLinkedVia,_tmpLinkedAt,_tmpRetryAfter);
          } else {
            // No matching row: the continuation resumes with null.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released back to the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds every ROM whose link has this raGameId. selectedRaGameId is not consulted, so a link
  // whose selection points at this game but whose raGameId differs is not returned.
  @Override
  public Object getLinksForGameId(final int raGameId,
      final Continuation<? super List<RaLinkEntry>> $completion) {
    final String _sql = "SELECT * FROM ra_link WHERE raGameId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, raGameId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaLinkEntry>>() {
      @Override
      @NonNull
      public List<RaLinkEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfSelectedRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedRaGameId");
          final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfRaHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raHash");
          final int _cursorIndexOfLinkedVia = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedVia");
          final int _cursorIndexOfLinkedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedAt");
          final int _cursorIndexOfRetryAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAfter");
          // Capacity is presized from the row count; no rows give an empty list, never null.
          final List<RaLinkEntry> _result = new ArrayList<RaLinkEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaLinkEntry _item;
            final String _tmpRomId;
            _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final Integer _tmpRaGameId;
            if (_cursor.isNull(_cursorIndexOfRaGameId)) {
              _tmpRaGameId = null;
            } else {
              _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            }
            final Integer _tmpSelectedRaGameId;
            if (_cursor.isNull(_cursorIndexOfSelectedRaGameId)) {
              _tmpSelectedRaGameId = null;
            } else {
              _tmpSelectedRaGameId = _cursor.getInt(_cursorIndexOfSelectedRaGameId);
            }
            final RaSetDisplayMode _tmpDisplayMode;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDisplayMode);
            }
            _tmpDisplayMode = __converters.toRaSetDisplayMode(_tmp);
            final Integer _tmpRaConsoleId;
            if (_cursor.isNull(_cursorIndexOfRaConsoleId)) {
              _tmpRaConsoleId = null;
            } else {
              _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            }
            final String _tmpRaHash;
            if (_cursor.isNull(_cursorIndexOfRaHash)) {
              _tmpRaHash = null;
            } else {
              _tmpRaHash = _cursor.getString(_cursorIndexOfRaHash);
            }
            final LinkedVia _tmpLinkedVia;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLinkedVia);
            _tmpLinkedVia = __converters.toLinkedVia(_tmp_1);
            final long _tmpLinkedAt;
            _tmpLinkedAt = _cursor.getLong(_cursorIndexOfLinkedAt);
            final Long _tmpRetryAfter;
            if (_cursor.isNull(_cursorIndexOfRetryAfter)) {
              _tmpRetryAfter = null;
            } else {
              _tmpRetryAfter = _cursor.getLong(_cursorIndexOfRetryAfter);
            }
            _item = new RaLinkEntry(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpSelectedRaGameId,_tmpDisplayMode,_tmpRaConsoleId,_tmpRaHash,_tmpLinkedVia,_tmpLinkedAt,_tmpRetryAfter);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts link rows that have a game id and whose linkedVia is 'HASH', 'NAME' or 'MANUAL'; rows
  // with any other stored value, such as 'NONE', are left out. Rows are counted rather than
  // distinct games, so two ROMs linked to one game count twice.
  @Override
  public Object countLinkedGames(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM ra_link WHERE linkedVia IN ('HASH', 'NAME', 'MANUAL') AND raGameId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row, so the 0 fallback only covers an empty cursor.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one matching hash-index row or null. With several rows for the same console and hash,
  // LIMIT 1 without ORDER BY leaves which one comes back unspecified; findAllByHash returns them
  // all.
  @Override
  public Object findByHash(final int consoleId, final String hash,
      final Continuation<? super RaHashIndexEntry> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM ra_hash_index\n"
            + "        WHERE raConsoleId = ? AND hash = ?\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, consoleId);
    _argIndex = 2;
    _statement.bindString(_argIndex, hash);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RaHashIndexEntry>() {
      @Override
      @Nullable
      public RaHashIndexEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfTitleHint = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHint");
          final int _cursorIndexOfTitleHintNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHintNormalized");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final RaHashIndexEntry _result;
          if (_cursor.moveToFirst()) {
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            final String _tmpHash;
            _tmpHash = _cursor.getString(_cursorIndexOfHash);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final String _tmpTitleHint;
            _tmpTitleHint = _cursor.getString(_cursorIndexOfTitleHint);
            final String _tmpTitleHintNormalized;
            _tmpTitleHintNormalized = _cursor.getString(_cursorIndexOfTitleHintNormalized);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            _result = new RaHashIndexEntry(_tmpRaConsoleId,_tmpHash,_tmpRaGameId,_tmpTitleHint,_tmpTitleHintNormalized,_tmpSyncedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row recorded for a console and hash pair, in no defined order; an unknown hash
  // gives an empty list.
  @Override
  public Object findAllByHash(final int consoleId, final String hash,
      final Continuation<? super List<RaHashIndexEntry>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM ra_hash_index\n"
            + "        WHERE raConsoleId = ? AND hash = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, consoleId);
    _argIndex = 2;
    _statement.bindString(_argIndex, hash);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaHashIndexEntry>>() {
      @Override
      @NonNull
      public List<RaHashIndexEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfTitleHint = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHint");
          final int _cursorIndexOfTitleHintNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHintNormalized");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<RaHashIndexEntry> _result = new ArrayList<RaHashIndexEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaHashIndexEntry _item;
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            final String _tmpHash;
            _tmpHash = _cursor.getString(_cursorIndexOfHash);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final String _tmpTitleHint;
            _tmpTitleHint = _cursor.getString(_cursorIndexOfTitleHint);
            final String _tmpTitleHintNormalized;
            _tmpTitleHintNormalized = _cursor.getString(_cursorIndexOfTitleHintNormalized);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            _item = new RaHashIndexEntry(_tmpRaConsoleId,_tmpHash,_tmpRaGameId,_tmpTitleHint,_tmpTitleHintNormalized,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Exact match on titleHintNormalized within one console. No normalization happens here, so the
  // caller has to normalize the title the same way the stored column was.
  @Override
  public Object findByNormalizedTitle(final int consoleId, final String normalizedTitle,
      final Continuation<? super List<RaHashIndexEntry>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM ra_hash_index\n"
            + "        WHERE raConsoleId = ? AND titleHintNormalized = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, consoleId);
    _argIndex = 2;
    _statement.bindString(_argIndex, normalizedTitle);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaHashIndexEntry>>() {
      @Override
      @NonNull
      public List<RaHashIndexEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfTitleHint = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHint");
          final int _cursorIndexOfTitleHintNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHintNormalized");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<RaHashIndexEntry> _result = new ArrayList<RaHashIndexEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaHashIndexEntry _item;
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            final String _tmpHash;
            _tmpHash = _cursor.getString(_cursorIndexOfHash);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final String _tmpTitleHint;
            _tmpTitleHint = _cursor.getString(_cursorIndexOfTitleHint);
            final String _tmpTitleHintNormalized;
            _tmpTitleHintNormalized = _cursor.getString(_cursorIndexOfTitleHintNormalized);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            _item = new RaHashIndexEntry(_tmpRaConsoleId,_tmpHash,_tmpRaGameId,_tmpTitleHint,_tmpTitleHintNormalized,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds a console's hash rows whose title is either an exact normalized match or fits a
  // caller-built LIKE pattern; the two conditions are ORed, so rows matching both appear once.
  @Override
  public Object findCompatibleByTitle(final int consoleId, final String normalizedTitle,
      final String baseTitleSubsetPattern,
      final Continuation<? super List<RaHashIndexEntry>> $completion) {
    // ESCAPE takes a single backslash, so a backslash in the pattern makes the next % or _
    // literal; a title containing those characters has to be escaped by the caller. titleHint is
    // lowercased before matching, so the pattern should be lowercase: 'zelda%' matches a hint
    // 'Zelda II'.
    final String _sql = "\n"
            + "        SELECT * FROM ra_hash_index\n"
            + "        WHERE raConsoleId = ?\n"
            + "          AND (\n"
            + "              titleHintNormalized = ?\n"
            + "              OR lower(titleHint) LIKE ? ESCAPE '\\'\n"
            + "          )\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, consoleId);
    _argIndex = 2;
    _statement.bindString(_argIndex, normalizedTitle);
    _argIndex = 3;
    _statement.bindString(_argIndex, baseTitleSubsetPattern);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaHashIndexEntry>>() {
      @Override
      @NonNull
      public List<RaHashIndexEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfTitleHint = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHint");
          final int _cursorIndexOfTitleHintNormalized = CursorUtil.getColumnIndexOrThrow(_cursor, "titleHintNormalized");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final List<RaHashIndexEntry> _result = new ArrayList<RaHashIndexEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaHashIndexEntry _item;
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            final String _tmpHash;
            _tmpHash = _cursor.getString(_cursorIndexOfHash);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final String _tmpTitleHint;
            _tmpTitleHint = _cursor.getString(_cursorIndexOfTitleHint);
            final String _tmpTitleHintNormalized;
            _tmpTitleHintNormalized = _cursor.getString(_cursorIndexOfTitleHintNormalized);
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            _item = new RaHashIndexEntry(_tmpRaConsoleId,_tmpHash,_tmpRaGameId,_tmpTitleHint,_tmpTitleHintNormalized,_tmpSyncedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts a console's rows synced strictly after since. Example: rows synced at 100 and 150 with
  // since = 100 give 1, and since = 150 gives 0.
  @Override
  public Object hashIndexFreshness(final int consoleId, final long since,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM ra_hash_index WHERE raConsoleId = ? AND syncedAt > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, consoleId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, since);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts all hash rows of one console regardless of sync time; 0 when the console has none.
  @Override
  public Object getHashIndexRowCount(final int consoleId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM ra_hash_index WHERE raConsoleId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, consoleId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists each game on a console once by grouping its hash rows by game id, sorted by the smallest
  // normalized title hint.
  @Override
  public Object getManualLinkCandidates(final int consoleId,
      final Continuation<? super List<RaManualLinkCandidateRow>> $completion) {
    // MIN picks the alphabetically smallest hint per game. The game-cache columns come from the
    // joined cache row, and the LEFT JOIN keeps games that have no cache row, with NULL
    // parentGameId, setType and setTypeConfidence.
    final String _sql = "\n"
            + "        SELECT hi.raGameId,\n"
            + "               MIN(hi.titleHint) AS titleHint,\n"
            + "               MIN(hi.titleHintNormalized) AS titleHintNormalized,\n"
            + "               gc.parentGameId AS parentGameId,\n"
            + "               gc.setType AS setType,\n"
            + "               gc.setTypeConfidence AS setTypeConfidence\n"
            + "        FROM ra_hash_index hi\n"
            + "        LEFT JOIN ra_game_cache gc ON gc.raGameId = hi.raGameId\n"
            + "        WHERE hi.raConsoleId = ?\n"
            + "        GROUP BY hi.raGameId\n"
            + "        ORDER BY MIN(hi.titleHintNormalized) ASC\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, consoleId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaManualLinkCandidateRow>>() {
      @Override
      @NonNull
      public List<RaManualLinkCandidateRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaManualLinkCandidateRow> _result = new ArrayList<RaManualLinkCandidateRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaManualLinkCandidateRow _item;
            final int _tmpRaGameId;
            // This projection is read by position: 0 raGameId, 1 titleHint, 2 titleHintNormalized
            // and 3 to 5 the cache fields. Reordering the SELECT list shifts every index here.
            _tmpRaGameId = _cursor.getInt(0);
            final String _tmpTitleHint;
            _tmpTitleHint = _cursor.getString(1);
            final String _tmpTitleHintNormalized;
            _tmpTitleHintNormalized = _cursor.getString(2);
            final Integer _tmpParentGameId;
            if (_cursor.isNull(3)) {
              _tmpParentGameId = null;
            } else {
              _tmpParentGameId = _cursor.getInt(3);
            }
            final String _tmpSetType;
            // setType stays a raw string here instead of going through the converter, and may be
            // NULL.
            if (_cursor.isNull(4)) {
              _tmpSetType = null;
            } else {
              _tmpSetType = _cursor.getString(4);
            }
            final String _tmpSetTypeConfidence;
            if (_cursor.isNull(5)) {
              _tmpSetTypeConfidence = null;
            } else {
              _tmpSetTypeConfidence = _cursor.getString(5);
            }
            _item = new RaManualLinkCandidateRow(_tmpRaGameId,_tmpTitleHint,_tmpTitleHintNormalized,_tmpParentGameId,_tmpSetType,_tmpSetTypeConfidence);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one row per requested game id that has any hash rows, carrying a console id and title
  // hint; ids with no hash rows are absent.
  @Override
  public Object getTitleHintsForRaGameIds(final List<Integer> raGameIds,
      final Continuation<? super List<RaGameTitleHintRow>> $completion) {
    // The IN list is built at call time with one placeholder per id. For ids [5, 9, 12]
    // appendPlaceholders writes ?,?,? and the loop binds 5, 9 and 12 to arguments 1 to 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT raGameId,");
    _stringBuilder.append("\n");
    // MIN of the console id and MIN of the title hint are taken independently, so they may come
    // from different rows. Rows (console 7, hint 'b') and (console 3, hint 'z') for one game give
    // console 3 with hint 'b'.
    _stringBuilder.append("               MIN(raConsoleId) AS raConsoleId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               MIN(titleHint) AS titleHint");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM ra_hash_index");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE raGameId IN (");
    final int _inputSize = raGameIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        GROUP BY raGameId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each element is unboxed, so a null in raGameIds throws NullPointerException before the query
    // runs.
    for (int _item : raGameIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaGameTitleHintRow>>() {
      @Override
      @NonNull
      public List<RaGameTitleHintRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaGameTitleHintRow> _result = new ArrayList<RaGameTitleHintRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaGameTitleHintRow _item_1;
            final int _tmpRaGameId;
            // Read by position in SELECT order: game id, console id, hint.
            _tmpRaGameId = _cursor.getInt(0);
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(1);
            final String _tmpTitleHint;
            _tmpTitleHint = _cursor.getString(2);
            _item_1 = new RaGameTitleHintRow(_tmpRaGameId,_tmpRaConsoleId,_tmpTitleHint);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the compatible sets of one ROM on one platform in a fixed display order.
  @Override
  public Object getCompatibleSetsForRom(final String romId, final String platformId,
      final Continuation<? super List<RaCompatibleSetEntry>> $completion) {
    // Sets sort by type rank (BASE 0 through EXCLUSIVE 4, anything else 5), then by title ignoring
    // case. A BONUS 'alpha', a BASE 'Zeta' and a BASE 'beta' come out as 'beta', 'Zeta', 'alpha'.
    final String _sql = "\n"
            + "        SELECT * FROM ra_compatible_set\n"
            + "        WHERE romId = ? AND platformId = ?\n"
            + "        ORDER BY\n"
            + "            CASE setType\n"
            + "                WHEN 'BASE' THEN 0\n"
            + "                WHEN 'BONUS' THEN 1\n"
            + "                WHEN 'CHALLENGE' THEN 2\n"
            + "                WHEN 'SPECIALTY' THEN 3\n"
            + "                WHEN 'EXCLUSIVE' THEN 4\n"
            + "                ELSE 5\n"
            + "            END,\n"
            + "            title COLLATE NOCASE ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex = 2;
    _statement.bindString(_argIndex, platformId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaCompatibleSetEntry>>() {
      @Override
      @NonNull
      public List<RaCompatibleSetEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfParentGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentGameId");
          final int _cursorIndexOfSetType = CursorUtil.getColumnIndexOrThrow(_cursor, "setType");
          final int _cursorIndexOfSetTypeConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "setTypeConfidence");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDiscoveredVia = CursorUtil.getColumnIndexOrThrow(_cursor, "discoveredVia");
          final int _cursorIndexOfDiscoveredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "discoveredAt");
          final List<RaCompatibleSetEntry> _result = new ArrayList<RaCompatibleSetEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaCompatibleSetEntry _item;
            final String _tmpRomId;
            _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final Integer _tmpParentGameId;
            if (_cursor.isNull(_cursorIndexOfParentGameId)) {
              _tmpParentGameId = null;
            } else {
              _tmpParentGameId = _cursor.getInt(_cursorIndexOfParentGameId);
            }
            final RaSetType _tmpSetType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSetType);
            _tmpSetType = __converters.toRaSetType(_tmp);
            final RaSetTypeConfidence _tmpSetTypeConfidence;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSetTypeConfidence);
            _tmpSetTypeConfidence = __converters.toRaSetTypeConfidence(_tmp_1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final LinkedVia _tmpDiscoveredVia;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDiscoveredVia);
            _tmpDiscoveredVia = __converters.toLinkedVia(_tmp_2);
            final long _tmpDiscoveredAt;
            _tmpDiscoveredAt = _cursor.getLong(_cursorIndexOfDiscoveredAt);
            _item = new RaCompatibleSetEntry(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpParentGameId,_tmpSetType,_tmpSetTypeConfidence,_tmpTitle,_tmpDiscoveredVia,_tmpDiscoveredAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Matches on romId only, so rows from every platform that shares a ROM id are returned, in no
  // defined order.
  @Override
  public Object getCompatibleSetsForRomIds(final List<String> romIds,
      final Continuation<? super List<RaCompatibleSetEntry>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM ra_compatible_set");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE romId IN (");
    // The placeholder count equals the list size, and each id is bound as a string in list order.
    final int _inputSize = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : romIds) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaCompatibleSetEntry>>() {
      @Override
      @NonNull
      public List<RaCompatibleSetEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfParentGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentGameId");
          final int _cursorIndexOfSetType = CursorUtil.getColumnIndexOrThrow(_cursor, "setType");
          final int _cursorIndexOfSetTypeConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "setTypeConfidence");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDiscoveredVia = CursorUtil.getColumnIndexOrThrow(_cursor, "discoveredVia");
          final int _cursorIndexOfDiscoveredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "discoveredAt");
          final List<RaCompatibleSetEntry> _result = new ArrayList<RaCompatibleSetEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaCompatibleSetEntry _item_1;
            final String _tmpRomId;
            _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final Integer _tmpParentGameId;
            if (_cursor.isNull(_cursorIndexOfParentGameId)) {
              _tmpParentGameId = null;
            } else {
              _tmpParentGameId = _cursor.getInt(_cursorIndexOfParentGameId);
            }
            final RaSetType _tmpSetType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSetType);
            _tmpSetType = __converters.toRaSetType(_tmp);
            final RaSetTypeConfidence _tmpSetTypeConfidence;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSetTypeConfidence);
            _tmpSetTypeConfidence = __converters.toRaSetTypeConfidence(_tmp_1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final LinkedVia _tmpDiscoveredVia;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDiscoveredVia);
            _tmpDiscoveredVia = __converters.toLinkedVia(_tmp_2);
            final long _tmpDiscoveredAt;
            _tmpDiscoveredAt = _cursor.getLong(_cursorIndexOfDiscoveredAt);
            _item_1 = new RaCompatibleSetEntry(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpParentGameId,_tmpSetType,_tmpSetTypeConfidence,_tmpTitle,_tmpDiscoveredVia,_tmpDiscoveredAt);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the cache entry for one game, or null when it has not been cached.
  @Override
  public Object getGameCache(final int raGameId,
      final Continuation<? super RaGameCache> $completion) {
    final String _sql = "SELECT * FROM ra_game_cache WHERE raGameId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, raGameId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RaGameCache>() {
      @Override
      @Nullable
      public RaGameCache call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
          final int _cursorIndexOfNumAchievements = CursorUtil.getColumnIndexOrThrow(_cursor, "numAchievements");
          final int _cursorIndexOfTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPoints");
          final int _cursorIndexOfDeveloper = CursorUtil.getColumnIndexOrThrow(_cursor, "developer");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final int _cursorIndexOfReleased = CursorUtil.getColumnIndexOrThrow(_cursor, "released");
          final int _cursorIndexOfParentGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentGameId");
          final int _cursorIndexOfSetType = CursorUtil.getColumnIndexOrThrow(_cursor, "setType");
          final int _cursorIndexOfSetTypeConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "setTypeConfidence");
          final int _cursorIndexOfLastSetMetadataRefreshedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSetMetadataRefreshedAt");
          final int _cursorIndexOfUserEarnedAchievements = CursorUtil.getColumnIndexOrThrow(_cursor, "userEarnedAchievements");
          final int _cursorIndexOfUserEarnedHardcore = CursorUtil.getColumnIndexOrThrow(_cursor, "userEarnedHardcore");
          final int _cursorIndexOfUserPointsEarned = CursorUtil.getColumnIndexOrThrow(_cursor, "userPointsEarned");
          final int _cursorIndexOfUserHighestAward = CursorUtil.getColumnIndexOrThrow(_cursor, "userHighestAward");
          final int _cursorIndexOfUserProgressLastRefreshedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "userProgressLastRefreshedAt");
          final int _cursorIndexOfLastRefreshedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRefreshedAt");
          final RaGameCache _result;
          // The single row found, if any, is mapped field by field: nullable columns become null
          // and the rest are read as primitives.
          if (_cursor.moveToFirst()) {
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            final String _tmpIconPath;
            if (_cursor.isNull(_cursorIndexOfIconPath)) {
              _tmpIconPath = null;
            } else {
              _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            }
            final int _tmpNumAchievements;
            _tmpNumAchievements = _cursor.getInt(_cursorIndexOfNumAchievements);
            final int _tmpTotalPoints;
            _tmpTotalPoints = _cursor.getInt(_cursorIndexOfTotalPoints);
            final String _tmpDeveloper;
            if (_cursor.isNull(_cursorIndexOfDeveloper)) {
              _tmpDeveloper = null;
            } else {
              _tmpDeveloper = _cursor.getString(_cursorIndexOfDeveloper);
            }
            final String _tmpPublisher;
            if (_cursor.isNull(_cursorIndexOfPublisher)) {
              _tmpPublisher = null;
            } else {
              _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            }
            final String _tmpGenre;
            if (_cursor.isNull(_cursorIndexOfGenre)) {
              _tmpGenre = null;
            } else {
              _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            }
            final String _tmpReleased;
            if (_cursor.isNull(_cursorIndexOfReleased)) {
              _tmpReleased = null;
            } else {
              _tmpReleased = _cursor.getString(_cursorIndexOfReleased);
            }
            final Integer _tmpParentGameId;
            if (_cursor.isNull(_cursorIndexOfParentGameId)) {
              _tmpParentGameId = null;
            } else {
              _tmpParentGameId = _cursor.getInt(_cursorIndexOfParentGameId);
            }
            final RaSetType _tmpSetType;
            final String _tmp;
            // setType is read without a NULL check, relying on the adapter always writing it.
            _tmp = _cursor.getString(_cursorIndexOfSetType);
            _tmpSetType = __converters.toRaSetType(_tmp);
            final RaSetTypeConfidence _tmpSetTypeConfidence;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSetTypeConfidence);
            _tmpSetTypeConfidence = __converters.toRaSetTypeConfidence(_tmp_1);
            final Long _tmpLastSetMetadataRefreshedAt;
            if (_cursor.isNull(_cursorIndexOfLastSetMetadataRefreshedAt)) {
              _tmpLastSetMetadataRefreshedAt = null;
            } else {
              _tmpLastSetMetadataRefreshedAt = _cursor.getLong(_cursorIndexOfLastSetMetadataRefreshedAt);
            }
            final Integer _tmpUserEarnedAchievements;
            if (_cursor.isNull(_cursorIndexOfUserEarnedAchievements)) {
              _tmpUserEarnedAchievements = null;
            } else {
              _tmpUserEarnedAchievements = _cursor.getInt(_cursorIndexOfUserEarnedAchievements);
            }
            final Integer _tmpUserEarnedHardcore;
            if (_cursor.isNull(_cursorIndexOfUserEarnedHardcore)) {
              _tmpUserEarnedHardcore = null;
            } else {
              _tmpUserEarnedHardcore = _cursor.getInt(_cursorIndexOfUserEarnedHardcore);
            }
            final Integer _tmpUserPointsEarned;
            if (_cursor.isNull(_cursorIndexOfUserPointsEarned)) {
              _tmpUserPointsEarned = null;
            } else {
              _tmpUserPointsEarned = _cursor.getInt(_cursorIndexOfUserPointsEarned);
            }
            final String _tmpUserHighestAward;
            if (_cursor.isNull(_cursorIndexOfUserHighestAward)) {
              _tmpUserHighestAward = null;
            } else {
              _tmpUserHighestAward = _cursor.getString(_cursorIndexOfUserHighestAward);
            }
            final Long _tmpUserProgressLastRefreshedAt;
            if (_cursor.isNull(_cursorIndexOfUserProgressLastRefreshedAt)) {
              _tmpUserProgressLastRefreshedAt = null;
            } else {
              _tmpUserProgressLastRefreshedAt = _cursor.getLong(_cursorIndexOfUserProgressLastRefreshedAt);
            }
            final long _tmpLastRefreshedAt;
            _tmpLastRefreshedAt = _cursor.getLong(_cursorIndexOfLastRefreshedAt);
            _result = new RaGameCache(_tmpRaGameId,_tmpTitle,_tmpRaConsoleId,_tmpIconPath,_tmpNumAchievements,_tmpTotalPoints,_tmpDeveloper,_tmpPublisher,_tmpGenre,_tmpReleased,_tmpParentGameId,_tmpSetType,_tmpSetTypeConfidence,_tmpLastSetMetadataRefreshedAt,_tmpUserEarnedAchievements,_tmpUserEarnedHardcore,_tmpUserPointsEarned,_tmpUserHighestAward,_tmpUserProgressLastRefreshedAt,_tmpLastRefreshedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a game's achievements in ascending displayOrder; an unknown game gives an empty list.
  @Override
  public Object getAchievementsForGame(final int raGameId,
      final Continuation<? super List<RaAchievement>> $completion) {
    final String _sql = "SELECT * FROM ra_achievement WHERE raGameId = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, raGameId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaAchievement>>() {
      @Override
      @NonNull
      public List<RaAchievement> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaAchievementId = CursorUtil.getColumnIndexOrThrow(_cursor, "raAchievementId");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
          final int _cursorIndexOfTrueRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "trueRatio");
          final int _cursorIndexOfBadgeName = CursorUtil.getColumnIndexOrThrow(_cursor, "badgeName");
          final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final List<RaAchievement> _result = new ArrayList<RaAchievement>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaAchievement _item;
            final int _tmpRaAchievementId;
            _tmpRaAchievementId = _cursor.getInt(_cursorIndexOfRaAchievementId);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final int _tmpPoints;
            _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
            final int _tmpTrueRatio;
            _tmpTrueRatio = _cursor.getInt(_cursorIndexOfTrueRatio);
            final String _tmpBadgeName;
            _tmpBadgeName = _cursor.getString(_cursorIndexOfBadgeName);
            final int _tmpDisplayOrder;
            _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
            final AchievementType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toAchievementType(_tmp);
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            _item = new RaAchievement(_tmpRaAchievementId,_tmpRaGameId,_tmpTitle,_tmpDescription,_tmpPoints,_tmpTrueRatio,_tmpBadgeName,_tmpDisplayOrder,_tmpType,_tmpAuthor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts unlocked achievements per game; an achievement counts when its unlock row has either
  // date set. Games with no unlocked achievement produce no row at all rather than a row with 0,
  // so a missing id has to be read as zero.
  @Override
  public Object getUnlockedCountsForGames(final List<Integer> raGameIds,
      final Continuation<? super List<RaGameUnlockCountRow>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT ach.raGameId AS raGameId, COUNT(*) AS unlocked");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM ra_achievement ach");
    _stringBuilder.append("\n");
    _stringBuilder.append("        INNER JOIN ra_user_achievement ua ON ua.raAchievementId = ach.raAchievementId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE ach.raGameId IN (");
    final int _inputSize = raGameIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // A ra_user_achievement row with both dates NULL is excluded here, so it does not count as an
    // unlock.
    _stringBuilder.append("          AND (ua.dateEarnedHardcore IS NOT NULL OR ua.dateEarnedSoftcore IS NOT NULL)");
    _stringBuilder.append("\n");
    _stringBuilder.append("        GROUP BY ach.raGameId");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : raGameIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaGameUnlockCountRow>>() {
      @Override
      @NonNull
      public List<RaGameUnlockCountRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaGameUnlockCountRow> _result = new ArrayList<RaGameUnlockCountRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaGameUnlockCountRow _item_1;
            final int _tmpRaGameId;
            // Read by position: game id then count.
            _tmpRaGameId = _cursor.getInt(0);
            final int _tmpUnlocked;
            _tmpUnlocked = _cursor.getInt(1);
            _item_1 = new RaGameUnlockCountRow(_tmpRaGameId,_tmpUnlocked);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Ids with no cache row are absent from the result, and row order is not tied to the order of
  // raGameIds.
  @Override
  public Object getGameCachesForIds(final List<Integer> raGameIds,
      final Continuation<? super List<RaGameCache>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ra_game_cache WHERE raGameId IN (");
    final int _inputSize = raGameIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : raGameIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaGameCache>>() {
      @Override
      @NonNull
      public List<RaGameCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
          final int _cursorIndexOfNumAchievements = CursorUtil.getColumnIndexOrThrow(_cursor, "numAchievements");
          final int _cursorIndexOfTotalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPoints");
          final int _cursorIndexOfDeveloper = CursorUtil.getColumnIndexOrThrow(_cursor, "developer");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
          final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
          final int _cursorIndexOfReleased = CursorUtil.getColumnIndexOrThrow(_cursor, "released");
          final int _cursorIndexOfParentGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentGameId");
          final int _cursorIndexOfSetType = CursorUtil.getColumnIndexOrThrow(_cursor, "setType");
          final int _cursorIndexOfSetTypeConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "setTypeConfidence");
          final int _cursorIndexOfLastSetMetadataRefreshedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSetMetadataRefreshedAt");
          final int _cursorIndexOfUserEarnedAchievements = CursorUtil.getColumnIndexOrThrow(_cursor, "userEarnedAchievements");
          final int _cursorIndexOfUserEarnedHardcore = CursorUtil.getColumnIndexOrThrow(_cursor, "userEarnedHardcore");
          final int _cursorIndexOfUserPointsEarned = CursorUtil.getColumnIndexOrThrow(_cursor, "userPointsEarned");
          final int _cursorIndexOfUserHighestAward = CursorUtil.getColumnIndexOrThrow(_cursor, "userHighestAward");
          final int _cursorIndexOfUserProgressLastRefreshedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "userProgressLastRefreshedAt");
          final int _cursorIndexOfLastRefreshedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRefreshedAt");
          final List<RaGameCache> _result = new ArrayList<RaGameCache>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaGameCache _item_1;
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            final String _tmpIconPath;
            if (_cursor.isNull(_cursorIndexOfIconPath)) {
              _tmpIconPath = null;
            } else {
              _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
            }
            final int _tmpNumAchievements;
            _tmpNumAchievements = _cursor.getInt(_cursorIndexOfNumAchievements);
            final int _tmpTotalPoints;
            _tmpTotalPoints = _cursor.getInt(_cursorIndexOfTotalPoints);
            final String _tmpDeveloper;
            if (_cursor.isNull(_cursorIndexOfDeveloper)) {
              _tmpDeveloper = null;
            } else {
              _tmpDeveloper = _cursor.getString(_cursorIndexOfDeveloper);
            }
            final String _tmpPublisher;
            if (_cursor.isNull(_cursorIndexOfPublisher)) {
              _tmpPublisher = null;
            } else {
              _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            }
            final String _tmpGenre;
            if (_cursor.isNull(_cursorIndexOfGenre)) {
              _tmpGenre = null;
            } else {
              _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
            }
            final String _tmpReleased;
            if (_cursor.isNull(_cursorIndexOfReleased)) {
              _tmpReleased = null;
            } else {
              _tmpReleased = _cursor.getString(_cursorIndexOfReleased);
            }
            final Integer _tmpParentGameId;
            if (_cursor.isNull(_cursorIndexOfParentGameId)) {
              _tmpParentGameId = null;
            } else {
              _tmpParentGameId = _cursor.getInt(_cursorIndexOfParentGameId);
            }
            final RaSetType _tmpSetType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSetType);
            _tmpSetType = __converters.toRaSetType(_tmp);
            final RaSetTypeConfidence _tmpSetTypeConfidence;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSetTypeConfidence);
            _tmpSetTypeConfidence = __converters.toRaSetTypeConfidence(_tmp_1);
            final Long _tmpLastSetMetadataRefreshedAt;
            if (_cursor.isNull(_cursorIndexOfLastSetMetadataRefreshedAt)) {
              _tmpLastSetMetadataRefreshedAt = null;
            } else {
              _tmpLastSetMetadataRefreshedAt = _cursor.getLong(_cursorIndexOfLastSetMetadataRefreshedAt);
            }
            final Integer _tmpUserEarnedAchievements;
            if (_cursor.isNull(_cursorIndexOfUserEarnedAchievements)) {
              _tmpUserEarnedAchievements = null;
            } else {
              _tmpUserEarnedAchievements = _cursor.getInt(_cursorIndexOfUserEarnedAchievements);
            }
            final Integer _tmpUserEarnedHardcore;
            if (_cursor.isNull(_cursorIndexOfUserEarnedHardcore)) {
              _tmpUserEarnedHardcore = null;
            } else {
              _tmpUserEarnedHardcore = _cursor.getInt(_cursorIndexOfUserEarnedHardcore);
            }
            final Integer _tmpUserPointsEarned;
            if (_cursor.isNull(_cursorIndexOfUserPointsEarned)) {
              _tmpUserPointsEarned = null;
            } else {
              _tmpUserPointsEarned = _cursor.getInt(_cursorIndexOfUserPointsEarned);
            }
            final String _tmpUserHighestAward;
            if (_cursor.isNull(_cursorIndexOfUserHighestAward)) {
              _tmpUserHighestAward = null;
            } else {
              _tmpUserHighestAward = _cursor.getString(_cursorIndexOfUserHighestAward);
            }
            final Long _tmpUserProgressLastRefreshedAt;
            if (_cursor.isNull(_cursorIndexOfUserProgressLastRefreshedAt)) {
              _tmpUserProgressLastRefreshedAt = null;
            } else {
              _tmpUserProgressLastRefreshedAt = _cursor.getLong(_cursorIndexOfUserProgressLastRefreshedAt);
            }
            final long _tmpLastRefreshedAt;
            _tmpLastRefreshedAt = _cursor.getLong(_cursorIndexOfLastRefreshedAt);
            _item_1 = new RaGameCache(_tmpRaGameId,_tmpTitle,_tmpRaConsoleId,_tmpIconPath,_tmpNumAchievements,_tmpTotalPoints,_tmpDeveloper,_tmpPublisher,_tmpGenre,_tmpReleased,_tmpParentGameId,_tmpSetType,_tmpSetTypeConfidence,_tmpLastSetMetadataRefreshedAt,_tmpUserEarnedAchievements,_tmpUserEarnedHardcore,_tmpUserPointsEarned,_tmpUserHighestAward,_tmpUserProgressLastRefreshedAt,_tmpLastRefreshedAt);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow that runs the query when collected and again each time a write through Room
  // invalidates ra_achievement or ra_user_achievement, emitting the whole list on every run.
  @Override
  public Flow<List<RaProgressRow>> observeProgress(final int raGameId) {
    // LEFT JOIN keeps achievements that have no unlock row and gives them NULL dates, so each
    // emission holds every achievement of the game in display order.
    final String _sql = "\n"
            + "        SELECT ach.raAchievementId AS raAchievementId,\n"
            + "               ach.points AS points,\n"
            + "               ua.dateEarnedSoftcore AS dateEarnedSoftcore,\n"
            + "               ua.dateEarnedHardcore AS dateEarnedHardcore\n"
            + "        FROM ra_achievement ach\n"
            + "        LEFT JOIN ra_user_achievement ua ON ua.raAchievementId = ach.raAchievementId\n"
            + "        WHERE ach.raGameId = ?\n"
            + "        ORDER BY ach.displayOrder ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, raGameId);
    // The false flag runs the query outside a transaction; the table-name array is what Room
    // watches for invalidation.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ra_achievement",
        "ra_user_achievement"}, new Callable<List<RaProgressRow>>() {
      @Override
      @NonNull
      public List<RaProgressRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaProgressRow> _result = new ArrayList<RaProgressRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaProgressRow _item;
            final int _tmpRaAchievementId;
            // Read by position: id, points, softcore date, hardcore date; a NULL date marks that
            // mode as not yet unlocked.
            _tmpRaAchievementId = _cursor.getInt(0);
            final int _tmpPoints;
            _tmpPoints = _cursor.getInt(1);
            final Long _tmpDateEarnedSoftcore;
            if (_cursor.isNull(2)) {
              _tmpDateEarnedSoftcore = null;
            } else {
              _tmpDateEarnedSoftcore = _cursor.getLong(2);
            }
            final Long _tmpDateEarnedHardcore;
            if (_cursor.isNull(3)) {
              _tmpDateEarnedHardcore = null;
            } else {
              _tmpDateEarnedHardcore = _cursor.getLong(3);
            }
            _item = new RaProgressRow(_tmpRaAchievementId,_tmpPoints,_tmpDateEarnedSoftcore,_tmpDateEarnedHardcore);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to the pool only when this Callable is finalized, since every
      // invalidation re-runs call() with the same bound argument and only the cursor is closed
      // after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the most recently unlocked achievement of one game with its unlock time and mode, or
  // null when none is unlocked.
  @Override
  public Object getLatestUnlockedAchievement(final int raGameId,
      final Continuation<? super RaLatestUnlockRow> $completion) {
    // Unlock time is the larger of the two dates with NULL counted as 0; hardcore is 1 when a
    // hardcore date exists and is not earlier than the softcore one. Examples: hardcore 5000,
    // softcore 4000 gives 5000 and 1; hardcore NULL, softcore 3000 gives 3000 and 0; hardcore
    // 2000, softcore 3000 gives 3000 and 0; equal dates count as hardcore.
    final String _sql = "\n"
            + "        SELECT ach.raAchievementId AS raAchievementId,\n"
            + "               ach.title AS title,\n"
            + "               ach.description AS description,\n"
            + "               ach.points AS points,\n"
            + "               ach.badgeName AS badgeName,\n"
            + "               MAX(\n"
            + "                   COALESCE(ua.dateEarnedHardcore, 0),\n"
            + "                   COALESCE(ua.dateEarnedSoftcore, 0)\n"
            + "               ) AS unlockedAtEpochMillis,\n"
            + "               CASE\n"
            + "                   WHEN ua.dateEarnedHardcore IS NOT NULL\n"
            + "                        AND (ua.dateEarnedSoftcore IS NULL\n"
            + "                             OR ua.dateEarnedHardcore >= ua.dateEarnedSoftcore)\n"
            + "                   THEN 1 ELSE 0\n"
            + "               END AS hardcore\n"
            + "        FROM ra_achievement ach\n"
            + "        INNER JOIN ra_user_achievement ua ON ua.raAchievementId = ach.raAchievementId\n"
            + "        WHERE ach.raGameId = ?\n"
            + "          AND (ua.dateEarnedHardcore IS NOT NULL OR ua.dateEarnedSoftcore IS NOT NULL)\n"
            + "        ORDER BY unlockedAtEpochMillis DESC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, raGameId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RaLatestUnlockRow>() {
      @Override
      @Nullable
      public RaLatestUnlockRow call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RaLatestUnlockRow _result;
          // No unlocked achievement for the game yields null.
          if (_cursor.moveToFirst()) {
            final int _tmpRaAchievementId;
            _tmpRaAchievementId = _cursor.getInt(0);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(1);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(2);
            final int _tmpPoints;
            _tmpPoints = _cursor.getInt(3);
            final String _tmpBadgeName;
            _tmpBadgeName = _cursor.getString(4);
            final long _tmpUnlockedAtEpochMillis;
            _tmpUnlockedAtEpochMillis = _cursor.getLong(5);
            final boolean _tmpHardcore;
            final int _tmp;
            _tmp = _cursor.getInt(6);
            // hardcore arrives as the CASE result 0 or 1 and becomes a boolean.
            _tmpHardcore = _tmp != 0;
            _result = new RaLatestUnlockRow(_tmpRaAchievementId,_tmpTitle,_tmpDescription,_tmpPoints,_tmpBadgeName,_tmpUnlockedAtEpochMillis,_tmpHardcore);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Uses the same unlock time and hardcore flag as getLatestUnlockedAchievement but across several
  // games, without LIMIT or GROUP BY. It returns one row per unlocked achievement, newest first,
  // so choosing the latest one per game is left to whoever consumes the list.
  @Override
  public Object getUnlockedAchievementsForGames(final List<Integer> raGameIds,
      final Continuation<? super List<RaLatestUnlockForGameRow>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT ach.raGameId AS raGameId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               ach.raAchievementId AS raAchievementId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               ach.title AS title,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               ach.description AS description,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               ach.points AS points,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               ach.badgeName AS badgeName,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               MAX(");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   COALESCE(ua.dateEarnedHardcore, 0),");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   COALESCE(ua.dateEarnedSoftcore, 0)");
    _stringBuilder.append("\n");
    _stringBuilder.append("               ) AS unlockedAtEpochMillis,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               CASE");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   WHEN ua.dateEarnedHardcore IS NOT NULL");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND (ua.dateEarnedSoftcore IS NULL");
    _stringBuilder.append("\n");
    _stringBuilder.append("                             OR ua.dateEarnedHardcore >= ua.dateEarnedSoftcore)");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   THEN 1 ELSE 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("               END AS hardcore");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM ra_achievement ach");
    _stringBuilder.append("\n");
    _stringBuilder.append("        INNER JOIN ra_user_achievement ua ON ua.raAchievementId = ach.raAchievementId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE ach.raGameId IN (");
    final int _inputSize = raGameIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (ua.dateEarnedHardcore IS NOT NULL OR ua.dateEarnedSoftcore IS NOT NULL)");
    _stringBuilder.append("\n");
    // Sorting covers all games together, so rows of different games interleave by time.
    _stringBuilder.append("        ORDER BY unlockedAtEpochMillis DESC");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : raGameIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaLatestUnlockForGameRow>>() {
      @Override
      @NonNull
      public List<RaLatestUnlockForGameRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaLatestUnlockForGameRow> _result = new ArrayList<RaLatestUnlockForGameRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaLatestUnlockForGameRow _item_1;
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(0);
            final int _tmpRaAchievementId;
            _tmpRaAchievementId = _cursor.getInt(1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(2);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(3);
            final int _tmpPoints;
            _tmpPoints = _cursor.getInt(4);
            final String _tmpBadgeName;
            _tmpBadgeName = _cursor.getString(5);
            final long _tmpUnlockedAtEpochMillis;
            _tmpUnlockedAtEpochMillis = _cursor.getLong(6);
            final boolean _tmpHardcore;
            final int _tmp;
            _tmp = _cursor.getInt(7);
            _tmpHardcore = _tmp != 0;
            // The leading raGameId column puts every other field one position later than in
            // getLatestUnlockedAchievement.
            _item_1 = new RaLatestUnlockForGameRow(_tmpRaGameId,_tmpRaAchievementId,_tmpTitle,_tmpDescription,_tmpPoints,_tmpBadgeName,_tmpUnlockedAtEpochMillis,_tmpHardcore);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns progress snapshots for every linked ROM on one platform that has cached progress.
  @Override
  public Object getProgressSnapshotsForPlatform(final String platformId,
      final Continuation<? super List<RaProgressSnapshotRow>> $completion) {
    // A link is included when it has a game id, its linkedVia is anything but 'NONE' and its game
    // has cached progress. Links to games with no cache row drop out through the INNER JOIN.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            rl.romId AS romId,\n"
            + "            rl.platformId AS platformId,\n"
            + "            rl.raGameId AS raGameId,\n"
            + "            gc.numAchievements AS totalAchievements,\n"
            + "            gc.totalPoints AS totalPoints,\n"
            + "            gc.userEarnedAchievements AS earnedAchievements,\n"
            + "            gc.userEarnedHardcore AS earnedHardcore,\n"
            + "            gc.userPointsEarned AS pointsEarned\n"
            + "        FROM ra_link rl\n"
            + "        INNER JOIN ra_game_cache gc ON gc.raGameId = rl.raGameId\n"
            + "        WHERE rl.platformId = ?\n"
            + "          AND rl.raGameId IS NOT NULL\n"
            + "          AND rl.linkedVia != 'NONE'\n"
            + "          AND gc.userEarnedAchievements IS NOT NULL\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaProgressSnapshotRow>>() {
      @Override
      @NonNull
      public List<RaProgressSnapshotRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaProgressSnapshotRow> _result = new ArrayList<RaProgressSnapshotRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaProgressSnapshotRow _item;
            final String _tmpRomId;
            // Read by position in SELECT order: ROM, platform, game, totals, then earned values.
            _tmpRomId = _cursor.getString(0);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(1);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(2);
            final int _tmpTotalAchievements;
            _tmpTotalAchievements = _cursor.getInt(3);
            final int _tmpTotalPoints;
            _tmpTotalPoints = _cursor.getInt(4);
            final int _tmpEarnedAchievements;
            _tmpEarnedAchievements = _cursor.getInt(5);
            final int _tmpEarnedHardcore;
            _tmpEarnedHardcore = _cursor.getInt(6);
            final int _tmpPointsEarned;
            _tmpPointsEarned = _cursor.getInt(7);
            _item = new RaProgressSnapshotRow(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpTotalAchievements,_tmpTotalPoints,_tmpEarnedAchievements,_tmpEarnedHardcore,_tmpPointsEarned);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same columns and filters as getProgressSnapshotsForPlatform, selected by ROM id instead of
  // platform, so links on several platforms for the same ROM id all appear.
  @Override
  public Object getProgressSnapshotsForRomIds(final List<String> romIds,
      final Continuation<? super List<RaProgressSnapshotRow>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT");
    _stringBuilder.append("\n");
    _stringBuilder.append("            rl.romId AS romId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            rl.platformId AS platformId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            rl.raGameId AS raGameId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.numAchievements AS totalAchievements,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.totalPoints AS totalPoints,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.userEarnedAchievements AS earnedAchievements,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.userEarnedHardcore AS earnedHardcore,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.userPointsEarned AS pointsEarned");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM ra_link rl");
    _stringBuilder.append("\n");
    _stringBuilder.append("        INNER JOIN ra_game_cache gc ON gc.raGameId = rl.raGameId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE rl.romId IN (");
    final int _inputSize = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND rl.raGameId IS NOT NULL");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND rl.linkedVia != 'NONE'");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND gc.userEarnedAchievements IS NOT NULL");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : romIds) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaProgressSnapshotRow>>() {
      @Override
      @NonNull
      public List<RaProgressSnapshotRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaProgressSnapshotRow> _result = new ArrayList<RaProgressSnapshotRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaProgressSnapshotRow _item_1;
            final String _tmpRomId;
            _tmpRomId = _cursor.getString(0);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(1);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(2);
            final int _tmpTotalAchievements;
            _tmpTotalAchievements = _cursor.getInt(3);
            final int _tmpTotalPoints;
            _tmpTotalPoints = _cursor.getInt(4);
            final int _tmpEarnedAchievements;
            _tmpEarnedAchievements = _cursor.getInt(5);
            final int _tmpEarnedHardcore;
            _tmpEarnedHardcore = _cursor.getInt(6);
            final int _tmpPointsEarned;
            _tmpPointsEarned = _cursor.getInt(7);
            _item_1 = new RaProgressSnapshotRow(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpTotalAchievements,_tmpTotalPoints,_tmpEarnedAchievements,_tmpEarnedHardcore,_tmpPointsEarned);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns progress snapshots for the compatible sets of the given ROMs rather than for the game
  // each ROM is linked to.
  @Override
  public Object getCompatibleProgressSnapshotsForRomIds(final List<String> romIds,
      final Continuation<? super List<RaProgressSnapshotRow>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT");
    _stringBuilder.append("\n");
    _stringBuilder.append("            rl.romId AS romId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            rl.platformId AS platformId,");
    _stringBuilder.append("\n");
    // raGameId comes from the compatible set's cache row, not from the link, so one ROM yields a
    // row for each of its compatible sets that has cached progress.
    _stringBuilder.append("            gc.raGameId AS raGameId,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.numAchievements AS totalAchievements,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.totalPoints AS totalPoints,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.userEarnedAchievements AS earnedAchievements,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.userEarnedHardcore AS earnedHardcore,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            gc.userPointsEarned AS pointsEarned");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM ra_link rl");
    _stringBuilder.append("\n");
    _stringBuilder.append("        INNER JOIN ra_compatible_set cs");
    _stringBuilder.append("\n");
    // Compatible sets are joined on both romId and platformId, so only sets recorded for the
    // link's own platform are included.
    _stringBuilder.append("            ON cs.romId = rl.romId AND cs.platformId = rl.platformId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        INNER JOIN ra_game_cache gc ON gc.raGameId = cs.raGameId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE rl.romId IN (");
    final int _inputSize = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // The link must itself have a game id and must not be marked 'NONE', even though its own
    // raGameId is not part of the output.
    _stringBuilder.append("          AND rl.raGameId IS NOT NULL");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND rl.linkedVia != 'NONE'");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND gc.userEarnedAchievements IS NOT NULL");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : romIds) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaProgressSnapshotRow>>() {
      @Override
      @NonNull
      public List<RaProgressSnapshotRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RaProgressSnapshotRow> _result = new ArrayList<RaProgressSnapshotRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaProgressSnapshotRow _item_1;
            final String _tmpRomId;
            _tmpRomId = _cursor.getString(0);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(1);
            final int _tmpRaGameId;
            _tmpRaGameId = _cursor.getInt(2);
            final int _tmpTotalAchievements;
            _tmpTotalAchievements = _cursor.getInt(3);
            final int _tmpTotalPoints;
            _tmpTotalPoints = _cursor.getInt(4);
            final int _tmpEarnedAchievements;
            _tmpEarnedAchievements = _cursor.getInt(5);
            final int _tmpEarnedHardcore;
            _tmpEarnedHardcore = _cursor.getInt(6);
            final int _tmpPointsEarned;
            _tmpPointsEarned = _cursor.getInt(7);
            _item_1 = new RaProgressSnapshotRow(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpTotalAchievements,_tmpTotalPoints,_tmpEarnedAchievements,_tmpEarnedHardcore,_tmpPointsEarned);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the links for the given ROM ids across every platform, in no defined order.
  @Override
  public Object getLinksForRomIds(final List<String> romIds,
      final Continuation<? super List<RaLinkEntry>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ra_link WHERE romId IN (");
    final int _inputSize = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : romIds) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaLinkEntry>>() {
      @Override
      @NonNull
      public List<RaLinkEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "raGameId");
          final int _cursorIndexOfSelectedRaGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedRaGameId");
          final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfRaHash = CursorUtil.getColumnIndexOrThrow(_cursor, "raHash");
          final int _cursorIndexOfLinkedVia = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedVia");
          final int _cursorIndexOfLinkedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "linkedAt");
          final int _cursorIndexOfRetryAfter = CursorUtil.getColumnIndexOrThrow(_cursor, "retryAfter");
          final List<RaLinkEntry> _result = new ArrayList<RaLinkEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaLinkEntry _item_1;
            final String _tmpRomId;
            _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final Integer _tmpRaGameId;
            if (_cursor.isNull(_cursorIndexOfRaGameId)) {
              _tmpRaGameId = null;
            } else {
              _tmpRaGameId = _cursor.getInt(_cursorIndexOfRaGameId);
            }
            final Integer _tmpSelectedRaGameId;
            if (_cursor.isNull(_cursorIndexOfSelectedRaGameId)) {
              _tmpSelectedRaGameId = null;
            } else {
              _tmpSelectedRaGameId = _cursor.getInt(_cursorIndexOfSelectedRaGameId);
            }
            final RaSetDisplayMode _tmpDisplayMode;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDisplayMode)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDisplayMode);
            }
            _tmpDisplayMode = __converters.toRaSetDisplayMode(_tmp);
            final Integer _tmpRaConsoleId;
            if (_cursor.isNull(_cursorIndexOfRaConsoleId)) {
              _tmpRaConsoleId = null;
            } else {
              _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            }
            final String _tmpRaHash;
            if (_cursor.isNull(_cursorIndexOfRaHash)) {
              _tmpRaHash = null;
            } else {
              _tmpRaHash = _cursor.getString(_cursorIndexOfRaHash);
            }
            final LinkedVia _tmpLinkedVia;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfLinkedVia);
            _tmpLinkedVia = __converters.toLinkedVia(_tmp_1);
            final long _tmpLinkedAt;
            _tmpLinkedAt = _cursor.getLong(_cursorIndexOfLinkedAt);
            final Long _tmpRetryAfter;
            if (_cursor.isNull(_cursorIndexOfRetryAfter)) {
              _tmpRetryAfter = null;
            } else {
              _tmpRetryAfter = _cursor.getLong(_cursorIndexOfRetryAfter);
            }
            _item_1 = new RaLinkEntry(_tmpRomId,_tmpPlatformId,_tmpRaGameId,_tmpSelectedRaGameId,_tmpDisplayMode,_tmpRaConsoleId,_tmpRaHash,_tmpLinkedVia,_tmpLinkedAt,_tmpRetryAfter);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every console row in table order as stored.
  @Override
  public Object getAllConsoles(final Continuation<? super List<RaConsole>> $completion) {
    final String _sql = "SELECT * FROM ra_console";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RaConsole>>() {
      @Override
      @NonNull
      public List<RaConsole> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRaConsoleId = CursorUtil.getColumnIndexOrThrow(_cursor, "raConsoleId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          final int _cursorIndexOfIsGameSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "isGameSystem");
          final int _cursorIndexOfLastRefreshedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRefreshedAt");
          final List<RaConsole> _result = new ArrayList<RaConsole>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RaConsole _item;
            final int _tmpRaConsoleId;
            _tmpRaConsoleId = _cursor.getInt(_cursorIndexOfRaConsoleId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            final boolean _tmpActive;
            final int _tmp;
            // Any nonzero stored value reads back as true, matching the 1 or 0 the console adapter
            // writes.
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            final boolean _tmpIsGameSystem;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGameSystem);
            _tmpIsGameSystem = _tmp_1 != 0;
            final long _tmpLastRefreshedAt;
            _tmpLastRefreshedAt = _cursor.getLong(_cursorIndexOfLastRefreshedAt);
            _item = new RaConsole(_tmpRaConsoleId,_tmpName,_tmpIconUrl,_tmpActive,_tmpIsGameSystem,_tmpLastRefreshedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list; the converters used here are created by this class itself in the
  // __converters field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
