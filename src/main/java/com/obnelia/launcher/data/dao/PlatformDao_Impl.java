/*
 * Stores and loads platform rows through Room, converting each Platform object to the 38 columns
 * of the platforms table and back. It can also join each platform with its platform_emulators and
 * rom_folders rows to build PlatformWithDetails. The constructor builds the write adapters and
 * shared statements once; every write then reuses them inside its own transaction on the single
 * __db handle. Each read acquires a pooled query, finds columns by name and rebuilds entities one
 * field at a time. Flow reads keep their query for reruns when watched tables change and release
 * it on finalization, while one-shot reads release it in finally. Detail reads run the platform
 * query, collect ids, batch-load child rows with IN queries, then rewind the cursor to put the
 * results together.
 */
package com.obnelia.launcher.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnelia.launcher.data.entities.Platform;
import com.obnelia.launcher.data.entities.PlatformEmulator;
import com.obnelia.launcher.data.entities.RomFolder;
import com.obnelia.launcher.data.models.PlatformWithDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements PlatformDao by hand-binding every column. The column order in each SQL string, the
 * bind positions and the Platform constructor argument order all have to agree, or values land in
 * the wrong fields without any error.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlatformDao_Impl implements PlatformDao {
  // The one database handle behind every method here. Adapters, shared statements, transactions
  // and cursors all run through it, so writes from different methods serialize through its
  // transaction machinery.
  private final RoomDatabase __db;

  // Binds all 38 Platform fields into one INSERT OR REPLACE statement. It is used only by insert,
  // which wraps it in an explicit transaction.
  private final EntityInsertionAdapter<Platform> __insertionAdapterOfPlatform;

  // Deletes by primary key alone. Only the id of the passed Platform matters; all its other field
  // values are ignored.
  private final EntityDeletionOrUpdateAdapter<Platform> __deletionAdapterOfPlatform;

  // Rewrites every column of the row whose id matches the entity. It binds 39 values: the 38 SET
  // values plus the id once more for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<Platform> __updateAdapterOfPlatform;

  // Reusable single-column update of `order`. It is acquired, bound and released on each
  // updatePlatformOrder call, so the compiled statement is kept between calls and not rebuilt each
  // time.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlatformOrder;

  // Reusable update of isVisible alone. It is paired with updatePlatformVisibility, which writes 1
  // or 0 into it.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlatformVisibility;

  // Reusable unfiltered DELETE over the platforms table. It takes no arguments, so nothing is
  // bound between acquire and execute.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable update of displayPreference by id. It accepts NULL in its first placeholder so that
  // the preference can be cleared.
  private final SharedSQLiteStatement __preparedStmtOfSetDisplayPreference;

  // Builds every write helper eagerly but runs no SQL. Each helper's createQuery only supplies the
  // text that the helper compiles when it is first used.
  public PlatformDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: Room calls createQuery for the SQL and then bind once per entity before
    // executing.
    this.__insertionAdapterOfPlatform = new EntityInsertionAdapter<Platform>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Lists 38 columns and 38 placeholders, and bind fills positions 1 to 38 in exactly this
        // order. OR REPLACE means that a row conflicting with a unique constraint is deleted and
        // the new one is inserted, instead of the insert failing. Adding a column means changing
        // this list, the placeholder count, both bind bodies and every reader's constructor call.
        return "INSERT OR REPLACE INTO `platforms` (`id`,`internalName`,`displayName`,`colorHex`,`iconIdentifier`,`order`,`createdAt`,`aspectRatio`,`overlayUri`,`overlayMaskUri`,`overlayEnabled`,`overlayScaleX`,`overlayScaleY`,`overlayOffsetX`,`overlayOffsetY`,`overlayMaskRoundness`,`overlaySpinEnabled`,`overlaySpinOverlayEnabled`,`overlayPreserveAspectRatio`,`overlayBlurFillEnabled`,`overlayFitMode`,`overlayAspectRatio`,`overlayCoverAspectRatio`,`backgroundImageUri`,`logoUri`,`iconUri`,`backgroundMusicUri`,`launchAnimationStyle`,`introVideoUri`,`coverSpinEnabled`,`isNativeAndroid`,`isVisible`,`includeSubfolders`,`displayPreference`,`isCustom`,`customExtensions`,`excludedExtensions`,`screenScraperSystemId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Platform entity) {
        // The first four string columns are bound with no null check, so these getters are treated
        // as never returning null for a stored platform.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getInternalName());
        statement.bindString(3, entity.getDisplayName());
        statement.bindString(4, entity.getColorHex());
        // Nullable strings follow one pattern: a null field is stored as SQL NULL, and the readers
        // below turn NULL back into null through isNull. Without the branch, bindString would be
        // handed a null.
        if (entity.getIconIdentifier() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getIconIdentifier());
        }
        // Both order and createdAt go in as 64-bit integers. order is an int widened here and
        // narrowed back with getInt on read.
        statement.bindLong(6, entity.getOrder());
        statement.bindLong(7, entity.getCreatedAt());
        // aspectRatio is a nullable boxed float. bindDouble widens it exactly, and getFloat in the
        // readers narrows it back to the same float, so 1.5f is stored as 1.5 and read as 1.5f.
        if (entity.getAspectRatio() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getAspectRatio());
        }
        // Overlay image and mask URIs are plain strings; NULL means the platform has none set.
        if (entity.getOverlayUri() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOverlayUri());
        }
        if (entity.getOverlayMaskUri() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOverlayMaskUri());
        }
        // Booleans are stored as INTEGER 1 or 0. The readers turn any nonzero value back into
        // true.
        final int _tmp = entity.getOverlayEnabled() ? 1 : 0;
        statement.bindLong(11, _tmp);
        // The scale, offset and roundness floats are bound without a null check, so each row
        // always holds a number in these five columns.
        statement.bindDouble(12, entity.getOverlayScaleX());
        statement.bindDouble(13, entity.getOverlayScaleY());
        statement.bindDouble(14, entity.getOverlayOffsetX());
        statement.bindDouble(15, entity.getOverlayOffsetY());
        statement.bindDouble(16, entity.getOverlayMaskRoundness());
        // Ten boolean fields in all use this 1/0 encoding, at bind positions 11, 17, 18, 19, 20,
        // 30, 31, 32, 33 and 35.
        final int _tmp_1 = entity.getOverlaySpinEnabled() ? 1 : 0;
        statement.bindLong(17, _tmp_1);
        final int _tmp_2 = entity.getOverlaySpinOverlayEnabled() ? 1 : 0;
        statement.bindLong(18, _tmp_2);
        final int _tmp_3 = entity.getOverlayPreserveAspectRatio() ? 1 : 0;
        statement.bindLong(19, _tmp_3);
        final int _tmp_4 = entity.getOverlayBlurFillEnabled() ? 1 : 0;
        statement.bindLong(20, _tmp_4);
        // The fit mode is stored as free text; this code neither parses nor checks it.
        if (entity.getOverlayFitMode() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getOverlayFitMode());
        }
        // Two optional ratio floats share the aspectRatio treatment: NULL when absent, otherwise
        // widened to double.
        if (entity.getOverlayAspectRatio() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getOverlayAspectRatio());
        }
        if (entity.getOverlayCoverAspectRatio() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getOverlayCoverAspectRatio());
        }
        // Positions 24 to 29 hold six optional URI or style strings, each bound NULL when unset.
        if (entity.getBackgroundImageUri() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getBackgroundImageUri());
        }
        if (entity.getLogoUri() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getLogoUri());
        }
        if (entity.getIconUri() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getIconUri());
        }
        if (entity.getBackgroundMusicUri() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getBackgroundMusicUri());
        }
        if (entity.getLaunchAnimationStyle() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getLaunchAnimationStyle());
        }
        if (entity.getIntroVideoUri() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getIntroVideoUri());
        }
        final int _tmp_5 = entity.getCoverSpinEnabled() ? 1 : 0;
        statement.bindLong(30, _tmp_5);
        // isNativeAndroid and isVisible use Kotlin-style is-getters, but they are stored in the
        // same 1/0 form as the others.
        final int _tmp_6 = entity.isNativeAndroid() ? 1 : 0;
        statement.bindLong(31, _tmp_6);
        final int _tmp_7 = entity.isVisible() ? 1 : 0;
        statement.bindLong(32, _tmp_7);
        final int _tmp_8 = entity.getIncludeSubfolders() ? 1 : 0;
        statement.bindLong(33, _tmp_8);
        // This is the same column that setDisplayPreference and getDisplayPreference touch on
        // their own, so a full insert or update overwrites whatever those methods wrote.
        if (entity.getDisplayPreference() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getDisplayPreference());
        }
        final int _tmp_9 = entity.isCustom() ? 1 : 0;
        statement.bindLong(35, _tmp_9);
        // The custom and excluded extension lists are each stored as a single string. Any
        // splitting or format lives outside this class.
        if (entity.getCustomExtensions() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getCustomExtensions());
        }
        if (entity.getExcludedExtensions() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getExcludedExtensions());
        }
        // An optional boxed Integer. When present it is stored with bindLong, and the readers
        // recover it with getInt.
        if (entity.getScreenScraperSystemId() == null) {
          statement.bindNull(38);
        } else {
          statement.bindLong(38, entity.getScreenScraperSystemId());
        }
      }
    };
    // Delete adapter: handle() binds the id and runs the DELETE once for the given entity.
    this.__deletionAdapterOfPlatform = new EntityDeletionOrUpdateAdapter<Platform>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only rows whose id equals the entity's id are removed. An id with no matching row
        // removes nothing and raises no error.
        return "DELETE FROM `platforms` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Platform entity) {
        statement.bindString(1, entity.getId());
      }
    };
    // Update adapter: handle() binds the entity and runs the UPDATE once.
    this.__updateAdapterOfPlatform = new EntityDeletionOrUpdateAdapter<Platform>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and undo its own change. The
        // exception then propagates out of update, before the transaction is marked successful.
        // The extra 39th placeholder belongs to the WHERE clause.
        return "UPDATE OR ABORT `platforms` SET `id` = ?,`internalName` = ?,`displayName` = ?,`colorHex` = ?,`iconIdentifier` = ?,`order` = ?,`createdAt` = ?,`aspectRatio` = ?,`overlayUri` = ?,`overlayMaskUri` = ?,`overlayEnabled` = ?,`overlayScaleX` = ?,`overlayScaleY` = ?,`overlayOffsetX` = ?,`overlayOffsetY` = ?,`overlayMaskRoundness` = ?,`overlaySpinEnabled` = ?,`overlaySpinOverlayEnabled` = ?,`overlayPreserveAspectRatio` = ?,`overlayBlurFillEnabled` = ?,`overlayFitMode` = ?,`overlayAspectRatio` = ?,`overlayCoverAspectRatio` = ?,`backgroundImageUri` = ?,`logoUri` = ?,`iconUri` = ?,`backgroundMusicUri` = ?,`launchAnimationStyle` = ?,`introVideoUri` = ?,`coverSpinEnabled` = ?,`isNativeAndroid` = ?,`isVisible` = ?,`includeSubfolders` = ?,`displayPreference` = ?,`isCustom` = ?,`customExtensions` = ?,`excludedExtensions` = ?,`screenScraperSystemId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Platform entity) {
        // Position 1 writes the id column with the id that also selects the row, so the key itself
        // is left unchanged.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getInternalName());
        statement.bindString(3, entity.getDisplayName());
        statement.bindString(4, entity.getColorHex());
        if (entity.getIconIdentifier() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getIconIdentifier());
        }
        statement.bindLong(6, entity.getOrder());
        statement.bindLong(7, entity.getCreatedAt());
        if (entity.getAspectRatio() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getAspectRatio());
        }
        if (entity.getOverlayUri() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOverlayUri());
        }
        if (entity.getOverlayMaskUri() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOverlayMaskUri());
        }
        final int _tmp = entity.getOverlayEnabled() ? 1 : 0;
        statement.bindLong(11, _tmp);
        statement.bindDouble(12, entity.getOverlayScaleX());
        statement.bindDouble(13, entity.getOverlayScaleY());
        statement.bindDouble(14, entity.getOverlayOffsetX());
        statement.bindDouble(15, entity.getOverlayOffsetY());
        statement.bindDouble(16, entity.getOverlayMaskRoundness());
        final int _tmp_1 = entity.getOverlaySpinEnabled() ? 1 : 0;
        statement.bindLong(17, _tmp_1);
        final int _tmp_2 = entity.getOverlaySpinOverlayEnabled() ? 1 : 0;
        statement.bindLong(18, _tmp_2);
        final int _tmp_3 = entity.getOverlayPreserveAspectRatio() ? 1 : 0;
        statement.bindLong(19, _tmp_3);
        final int _tmp_4 = entity.getOverlayBlurFillEnabled() ? 1 : 0;
        statement.bindLong(20, _tmp_4);
        if (entity.getOverlayFitMode() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getOverlayFitMode());
        }
        if (entity.getOverlayAspectRatio() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getOverlayAspectRatio());
        }
        if (entity.getOverlayCoverAspectRatio() == null) {
          statement.bindNull(23);
        } else {
          statement.bindDouble(23, entity.getOverlayCoverAspectRatio());
        }
        if (entity.getBackgroundImageUri() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getBackgroundImageUri());
        }
        if (entity.getLogoUri() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getLogoUri());
        }
        if (entity.getIconUri() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getIconUri());
        }
        if (entity.getBackgroundMusicUri() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getBackgroundMusicUri());
        }
        if (entity.getLaunchAnimationStyle() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getLaunchAnimationStyle());
        }
        if (entity.getIntroVideoUri() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getIntroVideoUri());
        }
        final int _tmp_5 = entity.getCoverSpinEnabled() ? 1 : 0;
        statement.bindLong(30, _tmp_5);
        final int _tmp_6 = entity.isNativeAndroid() ? 1 : 0;
        statement.bindLong(31, _tmp_6);
        final int _tmp_7 = entity.isVisible() ? 1 : 0;
        statement.bindLong(32, _tmp_7);
        final int _tmp_8 = entity.getIncludeSubfolders() ? 1 : 0;
        statement.bindLong(33, _tmp_8);
        if (entity.getDisplayPreference() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getDisplayPreference());
        }
        final int _tmp_9 = entity.isCustom() ? 1 : 0;
        statement.bindLong(35, _tmp_9);
        if (entity.getCustomExtensions() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getCustomExtensions());
        }
        if (entity.getExcludedExtensions() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getExcludedExtensions());
        }
        if (entity.getScreenScraperSystemId() == null) {
          statement.bindNull(38);
        } else {
          statement.bindLong(38, entity.getScreenScraperSystemId());
        }
        // The WHERE id is bound from the same getter as position 1. If no row has that id, zero
        // rows change and handle returns 0, which update discards.
        statement.bindString(39, entity.getId());
      }
    };
    // Statement for updatePlatformOrder: the new order value first, then the id.
    this.__preparedStmtOfUpdatePlatformOrder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // `order` is back-quoted because ORDER is an SQL keyword; unquoted, the statement would
        // not parse.
        final String _query = "UPDATE platforms SET `order` = ? WHERE id = ?";
        return _query;
      }
    };
    // Statement for updatePlatformVisibility: the flag as 1 or 0, then the id.
    this.__preparedStmtOfUpdatePlatformVisibility = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // isVisible is compared against 1 in observeVisiblePlatformCount, so writers must store
        // exactly 1 for visible rows.
        final String _query = "UPDATE platforms SET isVisible = ? WHERE id = ?";
        return _query;
      }
    };
    // Statement for deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This statement names only platforms. Whatever happens to rows in other tables depends on
        // the schema, not on this SQL.
        final String _query = "DELETE FROM platforms";
        return _query;
      }
    };
    // Statement for setDisplayPreference: the value or NULL, then the id.
    this.__preparedStmtOfSetDisplayPreference = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Touches one column only, so none of the other 37 fields of the row change.
        final String _query = "UPDATE platforms SET displayPreference = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Suspends until the insert commits. The true flag has CoroutinesRoom run the callable on Room's
  // transaction executor, not on the caller's thread.
  @Override
  public Object insert(final Platform platform, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Opens an explicit transaction so the insert commits on its own. A rollback happens
        // unless setTransactionSuccessful is reached first.
        __db.beginTransaction();
        try {
          // The returned Long is SQLite's rowid, not the platform's string id. When OR REPLACE
          // swaps out an existing row, the replacement gets a new rowid.
          final Long _result = __insertionAdapterOfPlatform.insertAndReturnId(platform);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs even when the insert throws. setTransactionSuccessful was then skipped, so ending
          // here rolls the change back and the exception reaches the caller.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row matching platform's id inside its own transaction and completes with Unit.
  @Override
  public Object delete(final Platform platform, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows deleted, and it is dropped, so callers can't tell
          // whether a row was actually removed.
          __deletionAdapterOfPlatform.handle(platform);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites every stored column of the matching row inside its own transaction.
  @Override
  public Object update(final Platform platform, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If no row has this id, nothing changes and no exception is thrown. The update never
          // inserts a missing platform.
          __updateAdapterOfPlatform.handle(platform);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Delegates to the interface's default body, passing this DAO as the receiver. DAO calls made by
  // that body go through the methods below and join the withTransaction scope, so if it throws,
  // every write made in the scope is rolled back together.
  @Override
  public Object reorderPlatforms(final List<String> orderedIds,
      final Continuation<? super Unit> $completion) {
    // Runs the interface's default reorder logic inside a single transaction
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PlatformDao.DefaultImpls.reorderPlatforms(PlatformDao_Impl.this, orderedIds, __cont), $completion);
  }

  // Sets one platform's sort position. getAllPlatforms and the other ordered reads sort ascending
  // by this value.
  @Override
  public Object updatePlatformOrder(final String platformId, final int newOrder,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared compiled statement. It must be returned through release in the outer
        // finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlatformOrder.acquire();
        int _argIndex = 1;
        // Index 1 is the new `order` value and index 2 the id, matching the placeholder order in
        // the SQL.
        _stmt.bindLong(_argIndex, newOrder);
        _argIndex = 2;
        _stmt.bindString(_argIndex, platformId);
        // The outer try sits outside the transaction so the statement goes back for reuse even
        // when beginTransaction or the update throws.
        try {
          __db.beginTransaction();
          try {
            // The count of changed rows is ignored. An unknown id changes 0 rows and completes
            // normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its wrapper so the next call can reuse the compiled form.
          __preparedStmtOfUpdatePlatformOrder.release(_stmt);
        }
      }
    }, $completion);
  }

  // Flips one platform's visibility flag. Because observeVisiblePlatformCount watches the
  // platforms table, its Flow re-emits after this commits.
  @Override
  public Object updatePlatformVisibility(final String platformId, final boolean isVisible,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlatformVisibility.acquire();
        int _argIndex = 1;
        // true becomes 1 and false becomes 0, the only two values the visible-count query expects.
        final int _tmp = isVisible ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, platformId);
        try {
          __db.beginTransaction();
          try {
            // An id with no row changes nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release happens after endTransaction, whether the update committed or rolled back.
          __preparedStmtOfUpdatePlatformVisibility.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the platforms table in one transaction. Flows over platforms then emit an empty list
  // or a zero count.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // No arguments to bind; the SQL has no placeholders.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Room's invalidation tracking sees the change to platforms once the transaction
            // commits, so the Flow readers rerun their queries.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes or clears the displayPreference column of one row, leaving every other column as it is.
  @Override
  public Object setDisplayPreference(final String platformId, final String displayPreference,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetDisplayPreference.acquire();
        int _argIndex = 1;
        // A null argument stores SQL NULL, and getDisplayPreference then reads it back as null.
        if (displayPreference == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, displayPreference);
        }
        _argIndex = 2;
        // The id goes at index 2, after the preference value, matching the SQL placeholder order.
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
          __preparedStmtOfSetDisplayPreference.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that queries all platforms sorted by `order`, and queries again every time the
  // platforms table changes.
  @Override
  public Flow<List<Platform>> getAllPlatforms() {
    // Rows with equal `order` values have no second sort key, so their relative order is whatever
    // SQLite returns.
    final String _sql = "SELECT * FROM platforms ORDER BY `order` ASC";
    // Borrows a pooled query with zero bind arguments. It is kept for the life of the Flow and
    // returned in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each run is a plain read with no transaction. The table array names what Room
    // watches; only changes to platforms trigger a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"platforms"}, new Callable<List<Platform>>() {
      @Override
      @NonNull
      public List<Platform> call() throws Exception {
        // Opens a fresh cursor on each run. No cancellation signal is passed, so stopping happens
        // at the Flow level between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * doesn't matter. A missing
          // column throws IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfInternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "internalName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
          final int _cursorIndexOfIconIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "iconIdentifier");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfOverlayUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayUri");
          final int _cursorIndexOfOverlayMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskUri");
          final int _cursorIndexOfOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayEnabled");
          final int _cursorIndexOfOverlayScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleX");
          final int _cursorIndexOfOverlayScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleY");
          final int _cursorIndexOfOverlayOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetX");
          final int _cursorIndexOfOverlayOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetY");
          final int _cursorIndexOfOverlayMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskRoundness");
          final int _cursorIndexOfOverlaySpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinEnabled");
          final int _cursorIndexOfOverlaySpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinOverlayEnabled");
          final int _cursorIndexOfOverlayPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayPreserveAspectRatio");
          final int _cursorIndexOfOverlayBlurFillEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayBlurFillEnabled");
          final int _cursorIndexOfOverlayFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayFitMode");
          final int _cursorIndexOfOverlayAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayAspectRatio");
          final int _cursorIndexOfOverlayCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayCoverAspectRatio");
          final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUri");
          final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
          final int _cursorIndexOfLaunchAnimationStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAnimationStyle");
          final int _cursorIndexOfIntroVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "introVideoUri");
          final int _cursorIndexOfCoverSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "coverSpinEnabled");
          final int _cursorIndexOfIsNativeAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "isNativeAndroid");
          final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
          final int _cursorIndexOfIncludeSubfolders = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSubfolders");
          final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
          final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
          final int _cursorIndexOfCustomExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "customExtensions");
          final int _cursorIndexOfExcludedExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludedExtensions");
          final int _cursorIndexOfScreenScraperSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "screenScraperSystemId");
          // Presized to the row count so adding rows doesn't grow the list. An empty table gives
          // an empty list, never null.
          final List<Platform> _result = new ArrayList<Platform>(_cursor.getCount());
          // moveToNext starts from before the first row, so the loop visits every row exactly
          // once.
          while (_cursor.moveToNext()) {
            final Platform _item;
            final String _tmpId;
            // The id and the three name and color strings are read without an isNull check,
            // matching the writers, which bind them with no null branch.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpInternalName;
            _tmpInternalName = _cursor.getString(_cursorIndexOfInternalName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpColorHex;
            _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
            final String _tmpIconIdentifier;
            // Nullable columns are checked with isNull first, because getString on NULL would not
            // yield a Java null for the constructor on every cursor type.
            if (_cursor.isNull(_cursorIndexOfIconIdentifier)) {
              _tmpIconIdentifier = null;
            } else {
              _tmpIconIdentifier = _cursor.getString(_cursorIndexOfIconIdentifier);
            }
            final int _tmpOrder;
            // order comes back through getInt, the reverse of the long widening done when it was
            // bound.
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Float _tmpAspectRatio;
            // Boxed Float: NULL stays null, so an unset ratio differs from 0.0.
            if (_cursor.isNull(_cursorIndexOfAspectRatio)) {
              _tmpAspectRatio = null;
            } else {
              _tmpAspectRatio = _cursor.getFloat(_cursorIndexOfAspectRatio);
            }
            final String _tmpOverlayUri;
            if (_cursor.isNull(_cursorIndexOfOverlayUri)) {
              _tmpOverlayUri = null;
            } else {
              _tmpOverlayUri = _cursor.getString(_cursorIndexOfOverlayUri);
            }
            final String _tmpOverlayMaskUri;
            if (_cursor.isNull(_cursorIndexOfOverlayMaskUri)) {
              _tmpOverlayMaskUri = null;
            } else {
              _tmpOverlayMaskUri = _cursor.getString(_cursorIndexOfOverlayMaskUri);
            }
            // Booleans are rebuilt as value != 0, so 1 reads as true, 0 as false, and any other
            // nonzero integer such as 2 also as true.
            final boolean _tmpOverlayEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOverlayEnabled);
            _tmpOverlayEnabled = _tmp != 0;
            final float _tmpOverlayScaleX;
            // The five overlay geometry floats are read directly. They are never NULL here because
            // they are bound without null checks.
            _tmpOverlayScaleX = _cursor.getFloat(_cursorIndexOfOverlayScaleX);
            final float _tmpOverlayScaleY;
            _tmpOverlayScaleY = _cursor.getFloat(_cursorIndexOfOverlayScaleY);
            final float _tmpOverlayOffsetX;
            _tmpOverlayOffsetX = _cursor.getFloat(_cursorIndexOfOverlayOffsetX);
            final float _tmpOverlayOffsetY;
            _tmpOverlayOffsetY = _cursor.getFloat(_cursorIndexOfOverlayOffsetY);
            final float _tmpOverlayMaskRoundness;
            _tmpOverlayMaskRoundness = _cursor.getFloat(_cursorIndexOfOverlayMaskRoundness);
            final boolean _tmpOverlaySpinEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOverlaySpinEnabled);
            _tmpOverlaySpinEnabled = _tmp_1 != 0;
            final boolean _tmpOverlaySpinOverlayEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOverlaySpinOverlayEnabled);
            _tmpOverlaySpinOverlayEnabled = _tmp_2 != 0;
            final boolean _tmpOverlayPreserveAspectRatio;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOverlayPreserveAspectRatio);
            _tmpOverlayPreserveAspectRatio = _tmp_3 != 0;
            final boolean _tmpOverlayBlurFillEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfOverlayBlurFillEnabled);
            _tmpOverlayBlurFillEnabled = _tmp_4 != 0;
            final String _tmpOverlayFitMode;
            if (_cursor.isNull(_cursorIndexOfOverlayFitMode)) {
              _tmpOverlayFitMode = null;
            } else {
              _tmpOverlayFitMode = _cursor.getString(_cursorIndexOfOverlayFitMode);
            }
            final Float _tmpOverlayAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayAspectRatio)) {
              _tmpOverlayAspectRatio = null;
            } else {
              _tmpOverlayAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayAspectRatio);
            }
            final Float _tmpOverlayCoverAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayCoverAspectRatio)) {
              _tmpOverlayCoverAspectRatio = null;
            } else {
              _tmpOverlayCoverAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayCoverAspectRatio);
            }
            final String _tmpBackgroundImageUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
              _tmpBackgroundImageUri = null;
            } else {
              _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpIconUri;
            if (_cursor.isNull(_cursorIndexOfIconUri)) {
              _tmpIconUri = null;
            } else {
              _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
            }
            final String _tmpBackgroundMusicUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
              _tmpBackgroundMusicUri = null;
            } else {
              _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
            }
            final String _tmpLaunchAnimationStyle;
            if (_cursor.isNull(_cursorIndexOfLaunchAnimationStyle)) {
              _tmpLaunchAnimationStyle = null;
            } else {
              _tmpLaunchAnimationStyle = _cursor.getString(_cursorIndexOfLaunchAnimationStyle);
            }
            final String _tmpIntroVideoUri;
            if (_cursor.isNull(_cursorIndexOfIntroVideoUri)) {
              _tmpIntroVideoUri = null;
            } else {
              _tmpIntroVideoUri = _cursor.getString(_cursorIndexOfIntroVideoUri);
            }
            final boolean _tmpCoverSpinEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCoverSpinEnabled);
            _tmpCoverSpinEnabled = _tmp_5 != 0;
            final boolean _tmpIsNativeAndroid;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsNativeAndroid);
            _tmpIsNativeAndroid = _tmp_6 != 0;
            final boolean _tmpIsVisible;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsVisible);
            _tmpIsVisible = _tmp_7 != 0;
            final boolean _tmpIncludeSubfolders;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIncludeSubfolders);
            _tmpIncludeSubfolders = _tmp_8 != 0;
            final String _tmpDisplayPreference;
            if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
              _tmpDisplayPreference = null;
            } else {
              _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
            }
            final boolean _tmpIsCustom;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsCustom);
            _tmpIsCustom = _tmp_9 != 0;
            final String _tmpCustomExtensions;
            if (_cursor.isNull(_cursorIndexOfCustomExtensions)) {
              _tmpCustomExtensions = null;
            } else {
              _tmpCustomExtensions = _cursor.getString(_cursorIndexOfCustomExtensions);
            }
            final String _tmpExcludedExtensions;
            if (_cursor.isNull(_cursorIndexOfExcludedExtensions)) {
              _tmpExcludedExtensions = null;
            } else {
              _tmpExcludedExtensions = _cursor.getString(_cursorIndexOfExcludedExtensions);
            }
            // A boxed Integer so that a stored NULL comes back as null and not 0.
            final Integer _tmpScreenScraperSystemId;
            if (_cursor.isNull(_cursorIndexOfScreenScraperSystemId)) {
              _tmpScreenScraperSystemId = null;
            } else {
              _tmpScreenScraperSystemId = _cursor.getInt(_cursorIndexOfScreenScraperSystemId);
            }
            // Arguments are positional and must follow Platform's constructor order, which is the
            // same order as the column list in the insert SQL.
            _item = new Platform(_tmpId,_tmpInternalName,_tmpDisplayName,_tmpColorHex,_tmpIconIdentifier,_tmpOrder,_tmpCreatedAt,_tmpAspectRatio,_tmpOverlayUri,_tmpOverlayMaskUri,_tmpOverlayEnabled,_tmpOverlayScaleX,_tmpOverlayScaleY,_tmpOverlayOffsetX,_tmpOverlayOffsetY,_tmpOverlayMaskRoundness,_tmpOverlaySpinEnabled,_tmpOverlaySpinOverlayEnabled,_tmpOverlayPreserveAspectRatio,_tmpOverlayBlurFillEnabled,_tmpOverlayFitMode,_tmpOverlayAspectRatio,_tmpOverlayCoverAspectRatio,_tmpBackgroundImageUri,_tmpLogoUri,_tmpIconUri,_tmpBackgroundMusicUri,_tmpLaunchAnimationStyle,_tmpIntroVideoUri,_tmpCoverSpinEnabled,_tmpIsNativeAndroid,_tmpIsVisible,_tmpIncludeSubfolders,_tmpDisplayPreference,_tmpIsCustom,_tmpCustomExtensions,_tmpExcludedExtensions,_tmpScreenScraperSystemId);
            _result.add(_item);
          }
          // Each run builds a new list. Earlier emissions are never modified afterwards.
          return _result;
        } finally {
          // The cursor is closed after every run, but the query itself stays acquired for the next
          // run of this Flow.
          _cursor.close();
        }
      }

      // The Flow can rerun this callable any number of times, so the pooled query is returned only
      // once the callable itself is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads the same ordered list as getAllPlatforms once, instead of as a stream.
  @Override
  public Object getAllPlatformsList(final Continuation<? super List<Platform>> $completion) {
    // Same SQL and ordering as the Flow version, so both give identical lists for the same table
    // state.
    final String _sql = "SELECT * FROM platforms ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Tied to the calling coroutine: if it is cancelled, Room uses this signal to cancel the
    // running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps the read outside any transaction; the result is a single snapshot read by one
    // query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Platform>>() {
      @Override
      @NonNull
      public List<Platform> call() throws Exception {
        // A single pass over the cursor is enough here, so no copy of the cursor is asked for.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once per call before the row loop and then reused
          // for every row.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfInternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "internalName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
          final int _cursorIndexOfIconIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "iconIdentifier");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfOverlayUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayUri");
          final int _cursorIndexOfOverlayMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskUri");
          final int _cursorIndexOfOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayEnabled");
          final int _cursorIndexOfOverlayScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleX");
          final int _cursorIndexOfOverlayScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleY");
          final int _cursorIndexOfOverlayOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetX");
          final int _cursorIndexOfOverlayOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetY");
          final int _cursorIndexOfOverlayMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskRoundness");
          final int _cursorIndexOfOverlaySpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinEnabled");
          final int _cursorIndexOfOverlaySpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinOverlayEnabled");
          final int _cursorIndexOfOverlayPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayPreserveAspectRatio");
          final int _cursorIndexOfOverlayBlurFillEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayBlurFillEnabled");
          final int _cursorIndexOfOverlayFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayFitMode");
          final int _cursorIndexOfOverlayAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayAspectRatio");
          final int _cursorIndexOfOverlayCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayCoverAspectRatio");
          final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUri");
          final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
          final int _cursorIndexOfLaunchAnimationStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAnimationStyle");
          final int _cursorIndexOfIntroVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "introVideoUri");
          final int _cursorIndexOfCoverSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "coverSpinEnabled");
          final int _cursorIndexOfIsNativeAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "isNativeAndroid");
          final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
          final int _cursorIndexOfIncludeSubfolders = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSubfolders");
          final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
          final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
          final int _cursorIndexOfCustomExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "customExtensions");
          final int _cursorIndexOfExcludedExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludedExtensions");
          final int _cursorIndexOfScreenScraperSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "screenScraperSystemId");
          // Presized from the cursor count; no rows gives an empty list.
          final List<Platform> _result = new ArrayList<Platform>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Platform _item;
            final String _tmpId;
            // The row is rebuilt field by field in the same order the insert binds columns.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpInternalName;
            _tmpInternalName = _cursor.getString(_cursorIndexOfInternalName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpColorHex;
            _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
            final String _tmpIconIdentifier;
            if (_cursor.isNull(_cursorIndexOfIconIdentifier)) {
              _tmpIconIdentifier = null;
            } else {
              _tmpIconIdentifier = _cursor.getString(_cursorIndexOfIconIdentifier);
            }
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Float _tmpAspectRatio;
            if (_cursor.isNull(_cursorIndexOfAspectRatio)) {
              _tmpAspectRatio = null;
            } else {
              _tmpAspectRatio = _cursor.getFloat(_cursorIndexOfAspectRatio);
            }
            final String _tmpOverlayUri;
            if (_cursor.isNull(_cursorIndexOfOverlayUri)) {
              _tmpOverlayUri = null;
            } else {
              _tmpOverlayUri = _cursor.getString(_cursorIndexOfOverlayUri);
            }
            final String _tmpOverlayMaskUri;
            if (_cursor.isNull(_cursorIndexOfOverlayMaskUri)) {
              _tmpOverlayMaskUri = null;
            } else {
              _tmpOverlayMaskUri = _cursor.getString(_cursorIndexOfOverlayMaskUri);
            }
            final boolean _tmpOverlayEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOverlayEnabled);
            // A stored value of 0 gives false and 1 gives true; any other nonzero value also gives
            // true.
            _tmpOverlayEnabled = _tmp != 0;
            final float _tmpOverlayScaleX;
            _tmpOverlayScaleX = _cursor.getFloat(_cursorIndexOfOverlayScaleX);
            final float _tmpOverlayScaleY;
            _tmpOverlayScaleY = _cursor.getFloat(_cursorIndexOfOverlayScaleY);
            final float _tmpOverlayOffsetX;
            _tmpOverlayOffsetX = _cursor.getFloat(_cursorIndexOfOverlayOffsetX);
            final float _tmpOverlayOffsetY;
            _tmpOverlayOffsetY = _cursor.getFloat(_cursorIndexOfOverlayOffsetY);
            final float _tmpOverlayMaskRoundness;
            _tmpOverlayMaskRoundness = _cursor.getFloat(_cursorIndexOfOverlayMaskRoundness);
            final boolean _tmpOverlaySpinEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOverlaySpinEnabled);
            _tmpOverlaySpinEnabled = _tmp_1 != 0;
            final boolean _tmpOverlaySpinOverlayEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOverlaySpinOverlayEnabled);
            _tmpOverlaySpinOverlayEnabled = _tmp_2 != 0;
            final boolean _tmpOverlayPreserveAspectRatio;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOverlayPreserveAspectRatio);
            _tmpOverlayPreserveAspectRatio = _tmp_3 != 0;
            final boolean _tmpOverlayBlurFillEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfOverlayBlurFillEnabled);
            _tmpOverlayBlurFillEnabled = _tmp_4 != 0;
            final String _tmpOverlayFitMode;
            if (_cursor.isNull(_cursorIndexOfOverlayFitMode)) {
              _tmpOverlayFitMode = null;
            } else {
              _tmpOverlayFitMode = _cursor.getString(_cursorIndexOfOverlayFitMode);
            }
            final Float _tmpOverlayAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayAspectRatio)) {
              _tmpOverlayAspectRatio = null;
            } else {
              _tmpOverlayAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayAspectRatio);
            }
            final Float _tmpOverlayCoverAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayCoverAspectRatio)) {
              _tmpOverlayCoverAspectRatio = null;
            } else {
              _tmpOverlayCoverAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayCoverAspectRatio);
            }
            final String _tmpBackgroundImageUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
              _tmpBackgroundImageUri = null;
            } else {
              _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpIconUri;
            if (_cursor.isNull(_cursorIndexOfIconUri)) {
              _tmpIconUri = null;
            } else {
              _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
            }
            final String _tmpBackgroundMusicUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
              _tmpBackgroundMusicUri = null;
            } else {
              _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
            }
            final String _tmpLaunchAnimationStyle;
            if (_cursor.isNull(_cursorIndexOfLaunchAnimationStyle)) {
              _tmpLaunchAnimationStyle = null;
            } else {
              _tmpLaunchAnimationStyle = _cursor.getString(_cursorIndexOfLaunchAnimationStyle);
            }
            final String _tmpIntroVideoUri;
            if (_cursor.isNull(_cursorIndexOfIntroVideoUri)) {
              _tmpIntroVideoUri = null;
            } else {
              _tmpIntroVideoUri = _cursor.getString(_cursorIndexOfIntroVideoUri);
            }
            final boolean _tmpCoverSpinEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCoverSpinEnabled);
            _tmpCoverSpinEnabled = _tmp_5 != 0;
            final boolean _tmpIsNativeAndroid;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsNativeAndroid);
            _tmpIsNativeAndroid = _tmp_6 != 0;
            final boolean _tmpIsVisible;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsVisible);
            _tmpIsVisible = _tmp_7 != 0;
            final boolean _tmpIncludeSubfolders;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIncludeSubfolders);
            _tmpIncludeSubfolders = _tmp_8 != 0;
            final String _tmpDisplayPreference;
            if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
              _tmpDisplayPreference = null;
            } else {
              _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
            }
            final boolean _tmpIsCustom;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsCustom);
            _tmpIsCustom = _tmp_9 != 0;
            final String _tmpCustomExtensions;
            if (_cursor.isNull(_cursorIndexOfCustomExtensions)) {
              _tmpCustomExtensions = null;
            } else {
              _tmpCustomExtensions = _cursor.getString(_cursorIndexOfCustomExtensions);
            }
            final String _tmpExcludedExtensions;
            if (_cursor.isNull(_cursorIndexOfExcludedExtensions)) {
              _tmpExcludedExtensions = null;
            } else {
              _tmpExcludedExtensions = _cursor.getString(_cursorIndexOfExcludedExtensions);
            }
            final Integer _tmpScreenScraperSystemId;
            if (_cursor.isNull(_cursorIndexOfScreenScraperSystemId)) {
              _tmpScreenScraperSystemId = null;
            } else {
              _tmpScreenScraperSystemId = _cursor.getInt(_cursorIndexOfScreenScraperSystemId);
            }
            // Same positional constructor call as every other reader, so they all have to change
            // together.
            _item = new Platform(_tmpId,_tmpInternalName,_tmpDisplayName,_tmpColorHex,_tmpIconIdentifier,_tmpOrder,_tmpCreatedAt,_tmpAspectRatio,_tmpOverlayUri,_tmpOverlayMaskUri,_tmpOverlayEnabled,_tmpOverlayScaleX,_tmpOverlayScaleY,_tmpOverlayOffsetX,_tmpOverlayOffsetY,_tmpOverlayMaskRoundness,_tmpOverlaySpinEnabled,_tmpOverlaySpinOverlayEnabled,_tmpOverlayPreserveAspectRatio,_tmpOverlayBlurFillEnabled,_tmpOverlayFitMode,_tmpOverlayAspectRatio,_tmpOverlayCoverAspectRatio,_tmpBackgroundImageUri,_tmpLogoUri,_tmpIconUri,_tmpBackgroundMusicUri,_tmpLaunchAnimationStyle,_tmpIntroVideoUri,_tmpCoverSpinEnabled,_tmpIsNativeAndroid,_tmpIsVisible,_tmpIncludeSubfolders,_tmpDisplayPreference,_tmpIsCustom,_tmpCustomExtensions,_tmpExcludedExtensions,_tmpScreenScraperSystemId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed first and then the pooled query is released at once, since this
          // query runs only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fetches a single platform by primary key and completes with null when no row matches.
  @Override
  public Object getPlatformById(final String id, final Continuation<? super Platform> $completion) {
    // Filters on id, so at most the rows with this id come back.
    final String _sql = "SELECT * FROM platforms WHERE id = ?";
    // A pooled query with room for one bound argument, the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as text at index 1, the only placeholder.
    _statement.bindString(_argIndex, id);
    // Lets cancelling the awaiting coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Platform>() {
      @Override
      @Nullable
      public Platform call() throws Exception {
        // Runs the lookup on Room's query executor, outside any transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfInternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "internalName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
          final int _cursorIndexOfIconIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "iconIdentifier");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfOverlayUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayUri");
          final int _cursorIndexOfOverlayMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskUri");
          final int _cursorIndexOfOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayEnabled");
          final int _cursorIndexOfOverlayScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleX");
          final int _cursorIndexOfOverlayScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleY");
          final int _cursorIndexOfOverlayOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetX");
          final int _cursorIndexOfOverlayOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetY");
          final int _cursorIndexOfOverlayMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskRoundness");
          final int _cursorIndexOfOverlaySpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinEnabled");
          final int _cursorIndexOfOverlaySpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinOverlayEnabled");
          final int _cursorIndexOfOverlayPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayPreserveAspectRatio");
          final int _cursorIndexOfOverlayBlurFillEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayBlurFillEnabled");
          final int _cursorIndexOfOverlayFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayFitMode");
          final int _cursorIndexOfOverlayAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayAspectRatio");
          final int _cursorIndexOfOverlayCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayCoverAspectRatio");
          final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUri");
          final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
          final int _cursorIndexOfLaunchAnimationStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAnimationStyle");
          final int _cursorIndexOfIntroVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "introVideoUri");
          final int _cursorIndexOfCoverSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "coverSpinEnabled");
          final int _cursorIndexOfIsNativeAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "isNativeAndroid");
          final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
          final int _cursorIndexOfIncludeSubfolders = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSubfolders");
          final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
          final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
          final int _cursorIndexOfCustomExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "customExtensions");
          final int _cursorIndexOfExcludedExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludedExtensions");
          final int _cursorIndexOfScreenScraperSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "screenScraperSystemId");
          // Declared final and set once in each branch below, so it is either a built Platform or
          // null.
          final Platform _result;
          // moveToFirst is false for an empty result, which leads to the null branch. Only the
          // first row is used even if more came back.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpInternalName;
            _tmpInternalName = _cursor.getString(_cursorIndexOfInternalName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpColorHex;
            _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
            final String _tmpIconIdentifier;
            if (_cursor.isNull(_cursorIndexOfIconIdentifier)) {
              _tmpIconIdentifier = null;
            } else {
              _tmpIconIdentifier = _cursor.getString(_cursorIndexOfIconIdentifier);
            }
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Float _tmpAspectRatio;
            if (_cursor.isNull(_cursorIndexOfAspectRatio)) {
              _tmpAspectRatio = null;
            } else {
              _tmpAspectRatio = _cursor.getFloat(_cursorIndexOfAspectRatio);
            }
            final String _tmpOverlayUri;
            if (_cursor.isNull(_cursorIndexOfOverlayUri)) {
              _tmpOverlayUri = null;
            } else {
              _tmpOverlayUri = _cursor.getString(_cursorIndexOfOverlayUri);
            }
            final String _tmpOverlayMaskUri;
            if (_cursor.isNull(_cursorIndexOfOverlayMaskUri)) {
              _tmpOverlayMaskUri = null;
            } else {
              _tmpOverlayMaskUri = _cursor.getString(_cursorIndexOfOverlayMaskUri);
            }
            final boolean _tmpOverlayEnabled;
            final int _tmp;
            // Booleans are rebuilt with the same nonzero test as the list readers.
            _tmp = _cursor.getInt(_cursorIndexOfOverlayEnabled);
            _tmpOverlayEnabled = _tmp != 0;
            final float _tmpOverlayScaleX;
            _tmpOverlayScaleX = _cursor.getFloat(_cursorIndexOfOverlayScaleX);
            final float _tmpOverlayScaleY;
            _tmpOverlayScaleY = _cursor.getFloat(_cursorIndexOfOverlayScaleY);
            final float _tmpOverlayOffsetX;
            _tmpOverlayOffsetX = _cursor.getFloat(_cursorIndexOfOverlayOffsetX);
            final float _tmpOverlayOffsetY;
            _tmpOverlayOffsetY = _cursor.getFloat(_cursorIndexOfOverlayOffsetY);
            final float _tmpOverlayMaskRoundness;
            _tmpOverlayMaskRoundness = _cursor.getFloat(_cursorIndexOfOverlayMaskRoundness);
            final boolean _tmpOverlaySpinEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOverlaySpinEnabled);
            _tmpOverlaySpinEnabled = _tmp_1 != 0;
            final boolean _tmpOverlaySpinOverlayEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOverlaySpinOverlayEnabled);
            _tmpOverlaySpinOverlayEnabled = _tmp_2 != 0;
            final boolean _tmpOverlayPreserveAspectRatio;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOverlayPreserveAspectRatio);
            _tmpOverlayPreserveAspectRatio = _tmp_3 != 0;
            final boolean _tmpOverlayBlurFillEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfOverlayBlurFillEnabled);
            _tmpOverlayBlurFillEnabled = _tmp_4 != 0;
            final String _tmpOverlayFitMode;
            if (_cursor.isNull(_cursorIndexOfOverlayFitMode)) {
              _tmpOverlayFitMode = null;
            } else {
              _tmpOverlayFitMode = _cursor.getString(_cursorIndexOfOverlayFitMode);
            }
            final Float _tmpOverlayAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayAspectRatio)) {
              _tmpOverlayAspectRatio = null;
            } else {
              _tmpOverlayAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayAspectRatio);
            }
            final Float _tmpOverlayCoverAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayCoverAspectRatio)) {
              _tmpOverlayCoverAspectRatio = null;
            } else {
              _tmpOverlayCoverAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayCoverAspectRatio);
            }
            final String _tmpBackgroundImageUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
              _tmpBackgroundImageUri = null;
            } else {
              _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpIconUri;
            if (_cursor.isNull(_cursorIndexOfIconUri)) {
              _tmpIconUri = null;
            } else {
              _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
            }
            final String _tmpBackgroundMusicUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
              _tmpBackgroundMusicUri = null;
            } else {
              _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
            }
            final String _tmpLaunchAnimationStyle;
            if (_cursor.isNull(_cursorIndexOfLaunchAnimationStyle)) {
              _tmpLaunchAnimationStyle = null;
            } else {
              _tmpLaunchAnimationStyle = _cursor.getString(_cursorIndexOfLaunchAnimationStyle);
            }
            final String _tmpIntroVideoUri;
            if (_cursor.isNull(_cursorIndexOfIntroVideoUri)) {
              _tmpIntroVideoUri = null;
            } else {
              _tmpIntroVideoUri = _cursor.getString(_cursorIndexOfIntroVideoUri);
            }
            final boolean _tmpCoverSpinEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCoverSpinEnabled);
            _tmpCoverSpinEnabled = _tmp_5 != 0;
            final boolean _tmpIsNativeAndroid;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsNativeAndroid);
            _tmpIsNativeAndroid = _tmp_6 != 0;
            final boolean _tmpIsVisible;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsVisible);
            _tmpIsVisible = _tmp_7 != 0;
            final boolean _tmpIncludeSubfolders;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIncludeSubfolders);
            _tmpIncludeSubfolders = _tmp_8 != 0;
            final String _tmpDisplayPreference;
            if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
              _tmpDisplayPreference = null;
            } else {
              _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
            }
            final boolean _tmpIsCustom;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsCustom);
            _tmpIsCustom = _tmp_9 != 0;
            final String _tmpCustomExtensions;
            if (_cursor.isNull(_cursorIndexOfCustomExtensions)) {
              _tmpCustomExtensions = null;
            } else {
              _tmpCustomExtensions = _cursor.getString(_cursorIndexOfCustomExtensions);
            }
            final String _tmpExcludedExtensions;
            if (_cursor.isNull(_cursorIndexOfExcludedExtensions)) {
              _tmpExcludedExtensions = null;
            } else {
              _tmpExcludedExtensions = _cursor.getString(_cursorIndexOfExcludedExtensions);
            }
            final Integer _tmpScreenScraperSystemId;
            if (_cursor.isNull(_cursorIndexOfScreenScraperSystemId)) {
              _tmpScreenScraperSystemId = null;
            } else {
              _tmpScreenScraperSystemId = _cursor.getInt(_cursorIndexOfScreenScraperSystemId);
            }
            // Builds the single Platform from the first row's values.
            _result = new Platform(_tmpId,_tmpInternalName,_tmpDisplayName,_tmpColorHex,_tmpIconIdentifier,_tmpOrder,_tmpCreatedAt,_tmpAspectRatio,_tmpOverlayUri,_tmpOverlayMaskUri,_tmpOverlayEnabled,_tmpOverlayScaleX,_tmpOverlayScaleY,_tmpOverlayOffsetX,_tmpOverlayOffsetY,_tmpOverlayMaskRoundness,_tmpOverlaySpinEnabled,_tmpOverlaySpinOverlayEnabled,_tmpOverlayPreserveAspectRatio,_tmpOverlayBlurFillEnabled,_tmpOverlayFitMode,_tmpOverlayAspectRatio,_tmpOverlayCoverAspectRatio,_tmpBackgroundImageUri,_tmpLogoUri,_tmpIconUri,_tmpBackgroundMusicUri,_tmpLaunchAnimationStyle,_tmpIntroVideoUri,_tmpCoverSpinEnabled,_tmpIsNativeAndroid,_tmpIsVisible,_tmpIncludeSubfolders,_tmpDisplayPreference,_tmpIsCustom,_tmpCustomExtensions,_tmpExcludedExtensions,_tmpScreenScraperSystemId);
          } else {
            // An unknown id gives null, not an exception.
            _result = null;
          }
          return _result;
        } finally {
          // The pooled query is released together with the cursor, on success and on failure
          // alike.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks a platform up by internalName instead of id.
  @Override
  public Object getPlatformByInternalName(final String internalName,
      final Continuation<? super Platform> $completion) {
    // No ORDER BY and no LIMIT. If several rows share the name, which one is returned is not fixed
    // by this query.
    final String _sql = "SELECT * FROM platforms WHERE internalName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The name is bound as text, so the comparison is against the stored string.
    _statement.bindString(_argIndex, internalName);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Platform>() {
      @Override
      @Nullable
      public Platform call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfInternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "internalName");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
          final int _cursorIndexOfIconIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "iconIdentifier");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfOverlayUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayUri");
          final int _cursorIndexOfOverlayMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskUri");
          final int _cursorIndexOfOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayEnabled");
          final int _cursorIndexOfOverlayScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleX");
          final int _cursorIndexOfOverlayScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleY");
          final int _cursorIndexOfOverlayOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetX");
          final int _cursorIndexOfOverlayOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetY");
          final int _cursorIndexOfOverlayMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskRoundness");
          final int _cursorIndexOfOverlaySpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinEnabled");
          final int _cursorIndexOfOverlaySpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinOverlayEnabled");
          final int _cursorIndexOfOverlayPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayPreserveAspectRatio");
          final int _cursorIndexOfOverlayBlurFillEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayBlurFillEnabled");
          final int _cursorIndexOfOverlayFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayFitMode");
          final int _cursorIndexOfOverlayAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayAspectRatio");
          final int _cursorIndexOfOverlayCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayCoverAspectRatio");
          final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUri");
          final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
          final int _cursorIndexOfLaunchAnimationStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAnimationStyle");
          final int _cursorIndexOfIntroVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "introVideoUri");
          final int _cursorIndexOfCoverSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "coverSpinEnabled");
          final int _cursorIndexOfIsNativeAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "isNativeAndroid");
          final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
          final int _cursorIndexOfIncludeSubfolders = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSubfolders");
          final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
          final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
          final int _cursorIndexOfCustomExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "customExtensions");
          final int _cursorIndexOfExcludedExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludedExtensions");
          final int _cursorIndexOfScreenScraperSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "screenScraperSystemId");
          final Platform _result;
          // Only the first matching row becomes the result; any later rows are skipped.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpInternalName;
            _tmpInternalName = _cursor.getString(_cursorIndexOfInternalName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final String _tmpColorHex;
            _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
            final String _tmpIconIdentifier;
            if (_cursor.isNull(_cursorIndexOfIconIdentifier)) {
              _tmpIconIdentifier = null;
            } else {
              _tmpIconIdentifier = _cursor.getString(_cursorIndexOfIconIdentifier);
            }
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Float _tmpAspectRatio;
            if (_cursor.isNull(_cursorIndexOfAspectRatio)) {
              _tmpAspectRatio = null;
            } else {
              _tmpAspectRatio = _cursor.getFloat(_cursorIndexOfAspectRatio);
            }
            final String _tmpOverlayUri;
            if (_cursor.isNull(_cursorIndexOfOverlayUri)) {
              _tmpOverlayUri = null;
            } else {
              _tmpOverlayUri = _cursor.getString(_cursorIndexOfOverlayUri);
            }
            final String _tmpOverlayMaskUri;
            if (_cursor.isNull(_cursorIndexOfOverlayMaskUri)) {
              _tmpOverlayMaskUri = null;
            } else {
              _tmpOverlayMaskUri = _cursor.getString(_cursorIndexOfOverlayMaskUri);
            }
            final boolean _tmpOverlayEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOverlayEnabled);
            _tmpOverlayEnabled = _tmp != 0;
            final float _tmpOverlayScaleX;
            _tmpOverlayScaleX = _cursor.getFloat(_cursorIndexOfOverlayScaleX);
            final float _tmpOverlayScaleY;
            _tmpOverlayScaleY = _cursor.getFloat(_cursorIndexOfOverlayScaleY);
            final float _tmpOverlayOffsetX;
            _tmpOverlayOffsetX = _cursor.getFloat(_cursorIndexOfOverlayOffsetX);
            final float _tmpOverlayOffsetY;
            _tmpOverlayOffsetY = _cursor.getFloat(_cursorIndexOfOverlayOffsetY);
            final float _tmpOverlayMaskRoundness;
            _tmpOverlayMaskRoundness = _cursor.getFloat(_cursorIndexOfOverlayMaskRoundness);
            final boolean _tmpOverlaySpinEnabled;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOverlaySpinEnabled);
            _tmpOverlaySpinEnabled = _tmp_1 != 0;
            final boolean _tmpOverlaySpinOverlayEnabled;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfOverlaySpinOverlayEnabled);
            _tmpOverlaySpinOverlayEnabled = _tmp_2 != 0;
            final boolean _tmpOverlayPreserveAspectRatio;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfOverlayPreserveAspectRatio);
            _tmpOverlayPreserveAspectRatio = _tmp_3 != 0;
            final boolean _tmpOverlayBlurFillEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfOverlayBlurFillEnabled);
            _tmpOverlayBlurFillEnabled = _tmp_4 != 0;
            final String _tmpOverlayFitMode;
            if (_cursor.isNull(_cursorIndexOfOverlayFitMode)) {
              _tmpOverlayFitMode = null;
            } else {
              _tmpOverlayFitMode = _cursor.getString(_cursorIndexOfOverlayFitMode);
            }
            final Float _tmpOverlayAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayAspectRatio)) {
              _tmpOverlayAspectRatio = null;
            } else {
              _tmpOverlayAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayAspectRatio);
            }
            final Float _tmpOverlayCoverAspectRatio;
            if (_cursor.isNull(_cursorIndexOfOverlayCoverAspectRatio)) {
              _tmpOverlayCoverAspectRatio = null;
            } else {
              _tmpOverlayCoverAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayCoverAspectRatio);
            }
            final String _tmpBackgroundImageUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
              _tmpBackgroundImageUri = null;
            } else {
              _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpIconUri;
            if (_cursor.isNull(_cursorIndexOfIconUri)) {
              _tmpIconUri = null;
            } else {
              _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
            }
            final String _tmpBackgroundMusicUri;
            if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
              _tmpBackgroundMusicUri = null;
            } else {
              _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
            }
            final String _tmpLaunchAnimationStyle;
            if (_cursor.isNull(_cursorIndexOfLaunchAnimationStyle)) {
              _tmpLaunchAnimationStyle = null;
            } else {
              _tmpLaunchAnimationStyle = _cursor.getString(_cursorIndexOfLaunchAnimationStyle);
            }
            final String _tmpIntroVideoUri;
            if (_cursor.isNull(_cursorIndexOfIntroVideoUri)) {
              _tmpIntroVideoUri = null;
            } else {
              _tmpIntroVideoUri = _cursor.getString(_cursorIndexOfIntroVideoUri);
            }
            final boolean _tmpCoverSpinEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCoverSpinEnabled);
            _tmpCoverSpinEnabled = _tmp_5 != 0;
            final boolean _tmpIsNativeAndroid;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsNativeAndroid);
            _tmpIsNativeAndroid = _tmp_6 != 0;
            final boolean _tmpIsVisible;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsVisible);
            _tmpIsVisible = _tmp_7 != 0;
            final boolean _tmpIncludeSubfolders;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIncludeSubfolders);
            _tmpIncludeSubfolders = _tmp_8 != 0;
            final String _tmpDisplayPreference;
            if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
              _tmpDisplayPreference = null;
            } else {
              _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
            }
            final boolean _tmpIsCustom;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsCustom);
            _tmpIsCustom = _tmp_9 != 0;
            final String _tmpCustomExtensions;
            if (_cursor.isNull(_cursorIndexOfCustomExtensions)) {
              _tmpCustomExtensions = null;
            } else {
              _tmpCustomExtensions = _cursor.getString(_cursorIndexOfCustomExtensions);
            }
            final String _tmpExcludedExtensions;
            if (_cursor.isNull(_cursorIndexOfExcludedExtensions)) {
              _tmpExcludedExtensions = null;
            } else {
              _tmpExcludedExtensions = _cursor.getString(_cursorIndexOfExcludedExtensions);
            }
            final Integer _tmpScreenScraperSystemId;
            if (_cursor.isNull(_cursorIndexOfScreenScraperSystemId)) {
              _tmpScreenScraperSystemId = null;
            } else {
              _tmpScreenScraperSystemId = _cursor.getInt(_cursorIndexOfScreenScraperSystemId);
            }
            _result = new Platform(_tmpId,_tmpInternalName,_tmpDisplayName,_tmpColorHex,_tmpIconIdentifier,_tmpOrder,_tmpCreatedAt,_tmpAspectRatio,_tmpOverlayUri,_tmpOverlayMaskUri,_tmpOverlayEnabled,_tmpOverlayScaleX,_tmpOverlayScaleY,_tmpOverlayOffsetX,_tmpOverlayOffsetY,_tmpOverlayMaskRoundness,_tmpOverlaySpinEnabled,_tmpOverlaySpinOverlayEnabled,_tmpOverlayPreserveAspectRatio,_tmpOverlayBlurFillEnabled,_tmpOverlayFitMode,_tmpOverlayAspectRatio,_tmpOverlayCoverAspectRatio,_tmpBackgroundImageUri,_tmpLogoUri,_tmpIconUri,_tmpBackgroundMusicUri,_tmpLaunchAnimationStyle,_tmpIntroVideoUri,_tmpCoverSpinEnabled,_tmpIsNativeAndroid,_tmpIsVisible,_tmpIncludeSubfolders,_tmpDisplayPreference,_tmpIsCustom,_tmpCustomExtensions,_tmpExcludedExtensions,_tmpScreenScraperSystemId);
          } else {
            // Null when no platform has this internal name.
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

  // Counts every row in platforms once, including the rows that observeVisiblePlatformCount leaves
  // out.
  @Override
  public Object getPlatformCount(final Continuation<? super Integer> $completion) {
    // COUNT(*) over the whole table, with no visibility or id filter.
    final String _sql = "SELECT COUNT(*) FROM platforms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT returns one row even for an empty table, so this branch normally runs and yields
          // 0 there; the else only guards a missing row.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // Index 0 because the query has a single unnamed result column.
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

  // Streams the number of visible platforms, recounted whenever the platforms table changes.
  @Override
  public Flow<Integer> observeVisiblePlatformCount() {
    // Counts rows stored with isVisible = 1, minus the four listed collection ids. With rows
    // all_collection (visible), a (visible) and b (hidden), the count is 1.
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM platforms\n"
            + "        WHERE isVisible = 1\n"
            + "          AND id NOT IN ('all_collection', 'favorites_collection', 'recent_collection', 'collections_platform')\n"
            + "    ";
    // Held for the life of the Flow and returned in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only platforms, so updatePlatformVisibility, insert, delete and deleteAll all
    // trigger a new count.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"platforms"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // A COUNT query always yields one row, so this produces the count, and 0 for no matching
          // rows.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query must stay valid for the Flow's next run.
          _cursor.close();
        }
      }

      // Returns the pooled query once the Flow's callable is collected, as in getAllPlatforms.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the largest `order` value, or null when there are no platforms.
  @Override
  public Object getMaxOrder(final Continuation<? super Integer> $completion) {
    // MAX over an empty table yields one row holding NULL. With orders 0, 3 and 5 the result is 5.
    final String _sql = "SELECT MAX(`order`) FROM platforms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // An empty table reaches this branch and gives null, so callers must handle null
            // instead of treating 0 as the maximum.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // getInt narrows the stored value to an int, matching how order is read elsewhere.
              _result = _cursor.getInt(0);
            }
          } else {
            // Reached only if no row came back at all; it gives the same null as the empty-table
            // case.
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

  // Streams every platform with its emulator and ROM folder lists, in `order`, refreshed when any
  // of the three tables changes.
  @Override
  public Flow<List<PlatformWithDetails>> getAllPlatformsWithDetails() {
    final String _sql = "SELECT * FROM platforms ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // true makes each run a transactional read. The watched tables include both child tables, so
    // adding an emulator or folder re-emits even when platforms is unchanged.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"platform_emulators","rom_folders","platforms"}, new Callable<List<PlatformWithDetails>>() {
      @Override
      @NonNull
      public List<PlatformWithDetails> call() throws Exception {
        // One transaction covers the platform query and both child queries, so the child lists
        // match the platforms read in the same run.
        __db.beginTransaction();
        try {
          // true lets Room copy the result into memory when needed, so the two passes over this
          // cursor below see the same rows.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Indices are found by name once and shared by both passes over the cursor.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfInternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "internalName");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfIconIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "iconIdentifier");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
            final int _cursorIndexOfOverlayUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayUri");
            final int _cursorIndexOfOverlayMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskUri");
            final int _cursorIndexOfOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayEnabled");
            final int _cursorIndexOfOverlayScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleX");
            final int _cursorIndexOfOverlayScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleY");
            final int _cursorIndexOfOverlayOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetX");
            final int _cursorIndexOfOverlayOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetY");
            final int _cursorIndexOfOverlayMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskRoundness");
            final int _cursorIndexOfOverlaySpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinEnabled");
            final int _cursorIndexOfOverlaySpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinOverlayEnabled");
            final int _cursorIndexOfOverlayPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayPreserveAspectRatio");
            final int _cursorIndexOfOverlayBlurFillEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayBlurFillEnabled");
            final int _cursorIndexOfOverlayFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayFitMode");
            final int _cursorIndexOfOverlayAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayAspectRatio");
            final int _cursorIndexOfOverlayCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayCoverAspectRatio");
            final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
            final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
            final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUri");
            final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
            final int _cursorIndexOfLaunchAnimationStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAnimationStyle");
            final int _cursorIndexOfIntroVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "introVideoUri");
            final int _cursorIndexOfCoverSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "coverSpinEnabled");
            final int _cursorIndexOfIsNativeAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "isNativeAndroid");
            final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
            final int _cursorIndexOfIncludeSubfolders = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSubfolders");
            final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
            final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
            final int _cursorIndexOfCustomExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "customExtensions");
            final int _cursorIndexOfExcludedExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludedExtensions");
            final int _cursorIndexOfScreenScraperSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "screenScraperSystemId");
            // Maps from platform id to the list that collects that platform's emulators. The fetch
            // helper fills the lists in place.
            final ArrayMap<String, ArrayList<PlatformEmulator>> _collectionEmulators = new ArrayMap<String, ArrayList<PlatformEmulator>>();
            // Same key scheme, for ROM folder rows.
            final ArrayMap<String, ArrayList<RomFolder>> _collectionFolders = new ArrayMap<String, ArrayList<RomFolder>>();
            // First pass: registers one empty list per platform id, so platforms with no child
            // rows end up with empty lists instead of null.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              // containsKey keeps a repeated id from replacing a list that is already registered.
              if (!_collectionEmulators.containsKey(_tmpKey)) {
                _collectionEmulators.put(_tmpKey, new ArrayList<PlatformEmulator>());
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              if (!_collectionFolders.containsKey(_tmpKey_1)) {
                _collectionFolders.put(_tmpKey_1, new ArrayList<RomFolder>());
              }
            }
            // Rewinds to before the first row. Without this, the second loop would start past the
            // end and return an empty list.
            _cursor.moveToPosition(-1);
            // Loads all emulators for the collected ids with batched IN queries instead of one
            // query per platform.
            __fetchRelationshipplatformEmulatorsAscomObneliaLauncherDataEntitiesPlatformEmulator(_collectionEmulators);
            // Loads all ROM folders the same way into the second map.
            __fetchRelationshipromFoldersAscomObneliaLauncherDataEntitiesRomFolder(_collectionFolders);
            // Presized to the platform count; one PlatformWithDetails is produced per row.
            final List<PlatformWithDetails> _result = new ArrayList<PlatformWithDetails>(_cursor.getCount());
            // Second pass: rebuilds each Platform and joins it with its child lists.
            while (_cursor.moveToNext()) {
              final PlatformWithDetails _item;
              final Platform _tmpPlatform;
              final String _tmpId;
              // The row is rebuilt exactly as in the plain readers.
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpInternalName;
              _tmpInternalName = _cursor.getString(_cursorIndexOfInternalName);
              final String _tmpDisplayName;
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
              final String _tmpColorHex;
              _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
              final String _tmpIconIdentifier;
              if (_cursor.isNull(_cursorIndexOfIconIdentifier)) {
                _tmpIconIdentifier = null;
              } else {
                _tmpIconIdentifier = _cursor.getString(_cursorIndexOfIconIdentifier);
              }
              final int _tmpOrder;
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
              final long _tmpCreatedAt;
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
              final Float _tmpAspectRatio;
              if (_cursor.isNull(_cursorIndexOfAspectRatio)) {
                _tmpAspectRatio = null;
              } else {
                _tmpAspectRatio = _cursor.getFloat(_cursorIndexOfAspectRatio);
              }
              final String _tmpOverlayUri;
              if (_cursor.isNull(_cursorIndexOfOverlayUri)) {
                _tmpOverlayUri = null;
              } else {
                _tmpOverlayUri = _cursor.getString(_cursorIndexOfOverlayUri);
              }
              final String _tmpOverlayMaskUri;
              if (_cursor.isNull(_cursorIndexOfOverlayMaskUri)) {
                _tmpOverlayMaskUri = null;
              } else {
                _tmpOverlayMaskUri = _cursor.getString(_cursorIndexOfOverlayMaskUri);
              }
              final boolean _tmpOverlayEnabled;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfOverlayEnabled);
              // Same nonzero-means-true rule as everywhere else.
              _tmpOverlayEnabled = _tmp != 0;
              final float _tmpOverlayScaleX;
              _tmpOverlayScaleX = _cursor.getFloat(_cursorIndexOfOverlayScaleX);
              final float _tmpOverlayScaleY;
              _tmpOverlayScaleY = _cursor.getFloat(_cursorIndexOfOverlayScaleY);
              final float _tmpOverlayOffsetX;
              _tmpOverlayOffsetX = _cursor.getFloat(_cursorIndexOfOverlayOffsetX);
              final float _tmpOverlayOffsetY;
              _tmpOverlayOffsetY = _cursor.getFloat(_cursorIndexOfOverlayOffsetY);
              final float _tmpOverlayMaskRoundness;
              _tmpOverlayMaskRoundness = _cursor.getFloat(_cursorIndexOfOverlayMaskRoundness);
              final boolean _tmpOverlaySpinEnabled;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfOverlaySpinEnabled);
              _tmpOverlaySpinEnabled = _tmp_1 != 0;
              final boolean _tmpOverlaySpinOverlayEnabled;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfOverlaySpinOverlayEnabled);
              _tmpOverlaySpinOverlayEnabled = _tmp_2 != 0;
              final boolean _tmpOverlayPreserveAspectRatio;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfOverlayPreserveAspectRatio);
              _tmpOverlayPreserveAspectRatio = _tmp_3 != 0;
              final boolean _tmpOverlayBlurFillEnabled;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfOverlayBlurFillEnabled);
              _tmpOverlayBlurFillEnabled = _tmp_4 != 0;
              final String _tmpOverlayFitMode;
              if (_cursor.isNull(_cursorIndexOfOverlayFitMode)) {
                _tmpOverlayFitMode = null;
              } else {
                _tmpOverlayFitMode = _cursor.getString(_cursorIndexOfOverlayFitMode);
              }
              final Float _tmpOverlayAspectRatio;
              if (_cursor.isNull(_cursorIndexOfOverlayAspectRatio)) {
                _tmpOverlayAspectRatio = null;
              } else {
                _tmpOverlayAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayAspectRatio);
              }
              final Float _tmpOverlayCoverAspectRatio;
              if (_cursor.isNull(_cursorIndexOfOverlayCoverAspectRatio)) {
                _tmpOverlayCoverAspectRatio = null;
              } else {
                _tmpOverlayCoverAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayCoverAspectRatio);
              }
              final String _tmpBackgroundImageUri;
              if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
                _tmpBackgroundImageUri = null;
              } else {
                _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
              }
              final String _tmpLogoUri;
              if (_cursor.isNull(_cursorIndexOfLogoUri)) {
                _tmpLogoUri = null;
              } else {
                _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
              }
              final String _tmpIconUri;
              if (_cursor.isNull(_cursorIndexOfIconUri)) {
                _tmpIconUri = null;
              } else {
                _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
              }
              final String _tmpBackgroundMusicUri;
              if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
                _tmpBackgroundMusicUri = null;
              } else {
                _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
              }
              final String _tmpLaunchAnimationStyle;
              if (_cursor.isNull(_cursorIndexOfLaunchAnimationStyle)) {
                _tmpLaunchAnimationStyle = null;
              } else {
                _tmpLaunchAnimationStyle = _cursor.getString(_cursorIndexOfLaunchAnimationStyle);
              }
              final String _tmpIntroVideoUri;
              if (_cursor.isNull(_cursorIndexOfIntroVideoUri)) {
                _tmpIntroVideoUri = null;
              } else {
                _tmpIntroVideoUri = _cursor.getString(_cursorIndexOfIntroVideoUri);
              }
              final boolean _tmpCoverSpinEnabled;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfCoverSpinEnabled);
              _tmpCoverSpinEnabled = _tmp_5 != 0;
              final boolean _tmpIsNativeAndroid;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsNativeAndroid);
              _tmpIsNativeAndroid = _tmp_6 != 0;
              final boolean _tmpIsVisible;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsVisible);
              _tmpIsVisible = _tmp_7 != 0;
              final boolean _tmpIncludeSubfolders;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIncludeSubfolders);
              _tmpIncludeSubfolders = _tmp_8 != 0;
              final String _tmpDisplayPreference;
              if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
                _tmpDisplayPreference = null;
              } else {
                _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
              }
              final boolean _tmpIsCustom;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsCustom);
              _tmpIsCustom = _tmp_9 != 0;
              final String _tmpCustomExtensions;
              if (_cursor.isNull(_cursorIndexOfCustomExtensions)) {
                _tmpCustomExtensions = null;
              } else {
                _tmpCustomExtensions = _cursor.getString(_cursorIndexOfCustomExtensions);
              }
              final String _tmpExcludedExtensions;
              if (_cursor.isNull(_cursorIndexOfExcludedExtensions)) {
                _tmpExcludedExtensions = null;
              } else {
                _tmpExcludedExtensions = _cursor.getString(_cursorIndexOfExcludedExtensions);
              }
              final Integer _tmpScreenScraperSystemId;
              if (_cursor.isNull(_cursorIndexOfScreenScraperSystemId)) {
                _tmpScreenScraperSystemId = null;
              } else {
                _tmpScreenScraperSystemId = _cursor.getInt(_cursorIndexOfScreenScraperSystemId);
              }
              // Same positional constructor as the other readers.
              _tmpPlatform = new Platform(_tmpId,_tmpInternalName,_tmpDisplayName,_tmpColorHex,_tmpIconIdentifier,_tmpOrder,_tmpCreatedAt,_tmpAspectRatio,_tmpOverlayUri,_tmpOverlayMaskUri,_tmpOverlayEnabled,_tmpOverlayScaleX,_tmpOverlayScaleY,_tmpOverlayOffsetX,_tmpOverlayOffsetY,_tmpOverlayMaskRoundness,_tmpOverlaySpinEnabled,_tmpOverlaySpinOverlayEnabled,_tmpOverlayPreserveAspectRatio,_tmpOverlayBlurFillEnabled,_tmpOverlayFitMode,_tmpOverlayAspectRatio,_tmpOverlayCoverAspectRatio,_tmpBackgroundImageUri,_tmpLogoUri,_tmpIconUri,_tmpBackgroundMusicUri,_tmpLaunchAnimationStyle,_tmpIntroVideoUri,_tmpCoverSpinEnabled,_tmpIsNativeAndroid,_tmpIsVisible,_tmpIncludeSubfolders,_tmpDisplayPreference,_tmpIsCustom,_tmpCustomExtensions,_tmpExcludedExtensions,_tmpScreenScraperSystemId);
              // Looks up by the row's id. The first pass registered every id it read, so a list is
              // found, possibly empty.
              final ArrayList<PlatformEmulator> _tmpEmulatorsCollection = _collectionEmulators.get(_cursor.getString(_cursorIndexOfId));
              // The folder list is found the same way; both lists are shared objects held by the
              // maps.
              final ArrayList<RomFolder> _tmpFoldersCollection = _collectionFolders.get(_cursor.getString(_cursorIndexOfId));
              // Pairs the platform with its two lists, in the order PlatformWithDetails takes
              // them.
              _item = new PlatformWithDetails(_tmpPlatform,_tmpEmulatorsCollection,_tmpFoldersCollection);
              _result.add(_item);
            }
            // Marks success only after both passes finish, so an exception during assembly rolls
            // back the read transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor closes before endTransaction runs in the outer finally.
            _cursor.close();
          }
        } finally {
          // Ends the transaction on every path; it commits only if success was marked.
          __db.endTransaction();
        }
      }

      // Releases the Flow's pooled query on collection, as in the other Flow readers.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot version of getAllPlatformsWithDetails with the same two-pass assembly.
  @Override
  public Object getAllPlatformsWithDetailsList(
      final Continuation<? super List<PlatformWithDetails>> $completion) {
    final String _sql = "SELECT * FROM platforms ORDER BY `order` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs as a transactional read on Room's transaction executor, and the signal lets coroutine
    // cancellation stop the query.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<PlatformWithDetails>>() {
      @Override
      @NonNull
      public List<PlatformWithDetails> call() throws Exception {
        // Keeps the three queries consistent with each other, as in the Flow version.
        __db.beginTransaction();
        try {
          // true again so the cursor can be walked twice.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfInternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "internalName");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfIconIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "iconIdentifier");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
            final int _cursorIndexOfOverlayUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayUri");
            final int _cursorIndexOfOverlayMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskUri");
            final int _cursorIndexOfOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayEnabled");
            final int _cursorIndexOfOverlayScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleX");
            final int _cursorIndexOfOverlayScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleY");
            final int _cursorIndexOfOverlayOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetX");
            final int _cursorIndexOfOverlayOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetY");
            final int _cursorIndexOfOverlayMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskRoundness");
            final int _cursorIndexOfOverlaySpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinEnabled");
            final int _cursorIndexOfOverlaySpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinOverlayEnabled");
            final int _cursorIndexOfOverlayPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayPreserveAspectRatio");
            final int _cursorIndexOfOverlayBlurFillEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayBlurFillEnabled");
            final int _cursorIndexOfOverlayFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayFitMode");
            final int _cursorIndexOfOverlayAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayAspectRatio");
            final int _cursorIndexOfOverlayCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayCoverAspectRatio");
            final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
            final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
            final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUri");
            final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
            final int _cursorIndexOfLaunchAnimationStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAnimationStyle");
            final int _cursorIndexOfIntroVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "introVideoUri");
            final int _cursorIndexOfCoverSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "coverSpinEnabled");
            final int _cursorIndexOfIsNativeAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "isNativeAndroid");
            final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
            final int _cursorIndexOfIncludeSubfolders = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSubfolders");
            final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
            final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
            final int _cursorIndexOfCustomExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "customExtensions");
            final int _cursorIndexOfExcludedExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludedExtensions");
            final int _cursorIndexOfScreenScraperSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "screenScraperSystemId");
            // Id-to-emulator-list map filled by the first pass and the fetch helper.
            final ArrayMap<String, ArrayList<PlatformEmulator>> _collectionEmulators = new ArrayMap<String, ArrayList<PlatformEmulator>>();
            final ArrayMap<String, ArrayList<RomFolder>> _collectionFolders = new ArrayMap<String, ArrayList<RomFolder>>();
            // Creates an empty list for each platform id before any child rows are loaded.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              if (!_collectionEmulators.containsKey(_tmpKey)) {
                _collectionEmulators.put(_tmpKey, new ArrayList<PlatformEmulator>());
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              if (!_collectionFolders.containsKey(_tmpKey_1)) {
                _collectionFolders.put(_tmpKey_1, new ArrayList<RomFolder>());
              }
            }
            // The rewind that the second pass depends on.
            _cursor.moveToPosition(-1);
            // Batch-fills emulator lists; an empty map makes the helper return at once.
            __fetchRelationshipplatformEmulatorsAscomObneliaLauncherDataEntitiesPlatformEmulator(_collectionEmulators);
            // Batch-fills folder lists the same way.
            __fetchRelationshipromFoldersAscomObneliaLauncherDataEntitiesRomFolder(_collectionFolders);
            final List<PlatformWithDetails> _result = new ArrayList<PlatformWithDetails>(_cursor.getCount());
            // Builds results in cursor order, which the SQL sorts by `order`.
            while (_cursor.moveToNext()) {
              final PlatformWithDetails _item;
              final Platform _tmpPlatform;
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpInternalName;
              _tmpInternalName = _cursor.getString(_cursorIndexOfInternalName);
              final String _tmpDisplayName;
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
              final String _tmpColorHex;
              _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
              final String _tmpIconIdentifier;
              if (_cursor.isNull(_cursorIndexOfIconIdentifier)) {
                _tmpIconIdentifier = null;
              } else {
                _tmpIconIdentifier = _cursor.getString(_cursorIndexOfIconIdentifier);
              }
              final int _tmpOrder;
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
              final long _tmpCreatedAt;
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
              final Float _tmpAspectRatio;
              if (_cursor.isNull(_cursorIndexOfAspectRatio)) {
                _tmpAspectRatio = null;
              } else {
                _tmpAspectRatio = _cursor.getFloat(_cursorIndexOfAspectRatio);
              }
              final String _tmpOverlayUri;
              if (_cursor.isNull(_cursorIndexOfOverlayUri)) {
                _tmpOverlayUri = null;
              } else {
                _tmpOverlayUri = _cursor.getString(_cursorIndexOfOverlayUri);
              }
              final String _tmpOverlayMaskUri;
              if (_cursor.isNull(_cursorIndexOfOverlayMaskUri)) {
                _tmpOverlayMaskUri = null;
              } else {
                _tmpOverlayMaskUri = _cursor.getString(_cursorIndexOfOverlayMaskUri);
              }
              final boolean _tmpOverlayEnabled;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfOverlayEnabled);
              // Booleans decode by the nonzero test.
              _tmpOverlayEnabled = _tmp != 0;
              final float _tmpOverlayScaleX;
              _tmpOverlayScaleX = _cursor.getFloat(_cursorIndexOfOverlayScaleX);
              final float _tmpOverlayScaleY;
              _tmpOverlayScaleY = _cursor.getFloat(_cursorIndexOfOverlayScaleY);
              final float _tmpOverlayOffsetX;
              _tmpOverlayOffsetX = _cursor.getFloat(_cursorIndexOfOverlayOffsetX);
              final float _tmpOverlayOffsetY;
              _tmpOverlayOffsetY = _cursor.getFloat(_cursorIndexOfOverlayOffsetY);
              final float _tmpOverlayMaskRoundness;
              _tmpOverlayMaskRoundness = _cursor.getFloat(_cursorIndexOfOverlayMaskRoundness);
              final boolean _tmpOverlaySpinEnabled;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfOverlaySpinEnabled);
              _tmpOverlaySpinEnabled = _tmp_1 != 0;
              final boolean _tmpOverlaySpinOverlayEnabled;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfOverlaySpinOverlayEnabled);
              _tmpOverlaySpinOverlayEnabled = _tmp_2 != 0;
              final boolean _tmpOverlayPreserveAspectRatio;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfOverlayPreserveAspectRatio);
              _tmpOverlayPreserveAspectRatio = _tmp_3 != 0;
              final boolean _tmpOverlayBlurFillEnabled;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfOverlayBlurFillEnabled);
              _tmpOverlayBlurFillEnabled = _tmp_4 != 0;
              final String _tmpOverlayFitMode;
              if (_cursor.isNull(_cursorIndexOfOverlayFitMode)) {
                _tmpOverlayFitMode = null;
              } else {
                _tmpOverlayFitMode = _cursor.getString(_cursorIndexOfOverlayFitMode);
              }
              final Float _tmpOverlayAspectRatio;
              if (_cursor.isNull(_cursorIndexOfOverlayAspectRatio)) {
                _tmpOverlayAspectRatio = null;
              } else {
                _tmpOverlayAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayAspectRatio);
              }
              final Float _tmpOverlayCoverAspectRatio;
              if (_cursor.isNull(_cursorIndexOfOverlayCoverAspectRatio)) {
                _tmpOverlayCoverAspectRatio = null;
              } else {
                _tmpOverlayCoverAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayCoverAspectRatio);
              }
              final String _tmpBackgroundImageUri;
              if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
                _tmpBackgroundImageUri = null;
              } else {
                _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
              }
              final String _tmpLogoUri;
              if (_cursor.isNull(_cursorIndexOfLogoUri)) {
                _tmpLogoUri = null;
              } else {
                _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
              }
              final String _tmpIconUri;
              if (_cursor.isNull(_cursorIndexOfIconUri)) {
                _tmpIconUri = null;
              } else {
                _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
              }
              final String _tmpBackgroundMusicUri;
              if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
                _tmpBackgroundMusicUri = null;
              } else {
                _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
              }
              final String _tmpLaunchAnimationStyle;
              if (_cursor.isNull(_cursorIndexOfLaunchAnimationStyle)) {
                _tmpLaunchAnimationStyle = null;
              } else {
                _tmpLaunchAnimationStyle = _cursor.getString(_cursorIndexOfLaunchAnimationStyle);
              }
              final String _tmpIntroVideoUri;
              if (_cursor.isNull(_cursorIndexOfIntroVideoUri)) {
                _tmpIntroVideoUri = null;
              } else {
                _tmpIntroVideoUri = _cursor.getString(_cursorIndexOfIntroVideoUri);
              }
              final boolean _tmpCoverSpinEnabled;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfCoverSpinEnabled);
              _tmpCoverSpinEnabled = _tmp_5 != 0;
              final boolean _tmpIsNativeAndroid;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsNativeAndroid);
              _tmpIsNativeAndroid = _tmp_6 != 0;
              final boolean _tmpIsVisible;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsVisible);
              _tmpIsVisible = _tmp_7 != 0;
              final boolean _tmpIncludeSubfolders;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIncludeSubfolders);
              _tmpIncludeSubfolders = _tmp_8 != 0;
              final String _tmpDisplayPreference;
              if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
                _tmpDisplayPreference = null;
              } else {
                _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
              }
              final boolean _tmpIsCustom;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsCustom);
              _tmpIsCustom = _tmp_9 != 0;
              final String _tmpCustomExtensions;
              if (_cursor.isNull(_cursorIndexOfCustomExtensions)) {
                _tmpCustomExtensions = null;
              } else {
                _tmpCustomExtensions = _cursor.getString(_cursorIndexOfCustomExtensions);
              }
              final String _tmpExcludedExtensions;
              if (_cursor.isNull(_cursorIndexOfExcludedExtensions)) {
                _tmpExcludedExtensions = null;
              } else {
                _tmpExcludedExtensions = _cursor.getString(_cursorIndexOfExcludedExtensions);
              }
              final Integer _tmpScreenScraperSystemId;
              if (_cursor.isNull(_cursorIndexOfScreenScraperSystemId)) {
                _tmpScreenScraperSystemId = null;
              } else {
                _tmpScreenScraperSystemId = _cursor.getInt(_cursorIndexOfScreenScraperSystemId);
              }
              _tmpPlatform = new Platform(_tmpId,_tmpInternalName,_tmpDisplayName,_tmpColorHex,_tmpIconIdentifier,_tmpOrder,_tmpCreatedAt,_tmpAspectRatio,_tmpOverlayUri,_tmpOverlayMaskUri,_tmpOverlayEnabled,_tmpOverlayScaleX,_tmpOverlayScaleY,_tmpOverlayOffsetX,_tmpOverlayOffsetY,_tmpOverlayMaskRoundness,_tmpOverlaySpinEnabled,_tmpOverlaySpinOverlayEnabled,_tmpOverlayPreserveAspectRatio,_tmpOverlayBlurFillEnabled,_tmpOverlayFitMode,_tmpOverlayAspectRatio,_tmpOverlayCoverAspectRatio,_tmpBackgroundImageUri,_tmpLogoUri,_tmpIconUri,_tmpBackgroundMusicUri,_tmpLaunchAnimationStyle,_tmpIntroVideoUri,_tmpCoverSpinEnabled,_tmpIsNativeAndroid,_tmpIsVisible,_tmpIncludeSubfolders,_tmpDisplayPreference,_tmpIsCustom,_tmpCustomExtensions,_tmpExcludedExtensions,_tmpScreenScraperSystemId);
              // Every id met in the first pass has an entry, so this get returns a list.
              final ArrayList<PlatformEmulator> _tmpEmulatorsCollection = _collectionEmulators.get(_cursor.getString(_cursorIndexOfId));
              final ArrayList<RomFolder> _tmpFoldersCollection = _collectionFolders.get(_cursor.getString(_cursorIndexOfId));
              // Pairs each platform with its two child lists.
              _item = new PlatformWithDetails(_tmpPlatform,_tmpEmulatorsCollection,_tmpFoldersCollection);
              _result.add(_item);
            }
            // Marked successful only after every row is built.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // One-shot, so the pooled query is released with the cursor.
            _statement.release();
          }
        } finally {
          // Always ends the transaction, which rolls back if an exception skipped the success
          // mark.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Loads one platform with its emulators and folders, or null when the id has no row.
  @Override
  public Object getPlatformWithDetailsById(final String id,
      final Continuation<? super PlatformWithDetails> $completion) {
    // Filters by id; the result is built from the first matching row only.
    final String _sql = "SELECT * FROM platforms WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id fills the single placeholder.
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A transactional one-shot read that can be cancelled with the coroutine.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<PlatformWithDetails>() {
      @Override
      @Nullable
      public PlatformWithDetails call() throws Exception {
        // Keeps the platform row and its child rows from the same committed state.
        __db.beginTransaction();
        try {
          // true, because this cursor is also read twice: once to collect keys, then through
          // moveToFirst.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfInternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "internalName");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfColorHex = CursorUtil.getColumnIndexOrThrow(_cursor, "colorHex");
            final int _cursorIndexOfIconIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "iconIdentifier");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
            final int _cursorIndexOfOverlayUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayUri");
            final int _cursorIndexOfOverlayMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskUri");
            final int _cursorIndexOfOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayEnabled");
            final int _cursorIndexOfOverlayScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleX");
            final int _cursorIndexOfOverlayScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayScaleY");
            final int _cursorIndexOfOverlayOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetX");
            final int _cursorIndexOfOverlayOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayOffsetY");
            final int _cursorIndexOfOverlayMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayMaskRoundness");
            final int _cursorIndexOfOverlaySpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinEnabled");
            final int _cursorIndexOfOverlaySpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlaySpinOverlayEnabled");
            final int _cursorIndexOfOverlayPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayPreserveAspectRatio");
            final int _cursorIndexOfOverlayBlurFillEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayBlurFillEnabled");
            final int _cursorIndexOfOverlayFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayFitMode");
            final int _cursorIndexOfOverlayAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayAspectRatio");
            final int _cursorIndexOfOverlayCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "overlayCoverAspectRatio");
            final int _cursorIndexOfBackgroundImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUri");
            final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
            final int _cursorIndexOfIconUri = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUri");
            final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
            final int _cursorIndexOfLaunchAnimationStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "launchAnimationStyle");
            final int _cursorIndexOfIntroVideoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "introVideoUri");
            final int _cursorIndexOfCoverSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "coverSpinEnabled");
            final int _cursorIndexOfIsNativeAndroid = CursorUtil.getColumnIndexOrThrow(_cursor, "isNativeAndroid");
            final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
            final int _cursorIndexOfIncludeSubfolders = CursorUtil.getColumnIndexOrThrow(_cursor, "includeSubfolders");
            final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
            final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom");
            final int _cursorIndexOfCustomExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "customExtensions");
            final int _cursorIndexOfExcludedExtensions = CursorUtil.getColumnIndexOrThrow(_cursor, "excludedExtensions");
            final int _cursorIndexOfScreenScraperSystemId = CursorUtil.getColumnIndexOrThrow(_cursor, "screenScraperSystemId");
            // Keyed by platform id and filled in place by the fetch helper.
            final ArrayMap<String, ArrayList<PlatformEmulator>> _collectionEmulators = new ArrayMap<String, ArrayList<PlatformEmulator>>();
            final ArrayMap<String, ArrayList<RomFolder>> _collectionFolders = new ArrayMap<String, ArrayList<RomFolder>>();
            // Walks every matching row to collect keys, even though only the first is turned into
            // a result.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              if (!_collectionEmulators.containsKey(_tmpKey)) {
                _collectionEmulators.put(_tmpKey, new ArrayList<PlatformEmulator>());
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              if (!_collectionFolders.containsKey(_tmpKey_1)) {
                _collectionFolders.put(_tmpKey_1, new ArrayList<RomFolder>());
              }
            }
            // Rewinds. moveToFirst below would reposition anyway, but this keeps the cursor state
            // the same as in the list readers.
            _cursor.moveToPosition(-1);
            // With no matching row the map is empty and the helper returns without querying.
            __fetchRelationshipplatformEmulatorsAscomObneliaLauncherDataEntitiesPlatformEmulator(_collectionEmulators);
            __fetchRelationshipromFoldersAscomObneliaLauncherDataEntitiesRomFolder(_collectionFolders);
            final PlatformWithDetails _result;
            // False when the id has no row, which gives a null result.
            if (_cursor.moveToFirst()) {
              final Platform _tmpPlatform;
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpInternalName;
              _tmpInternalName = _cursor.getString(_cursorIndexOfInternalName);
              final String _tmpDisplayName;
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
              final String _tmpColorHex;
              _tmpColorHex = _cursor.getString(_cursorIndexOfColorHex);
              final String _tmpIconIdentifier;
              if (_cursor.isNull(_cursorIndexOfIconIdentifier)) {
                _tmpIconIdentifier = null;
              } else {
                _tmpIconIdentifier = _cursor.getString(_cursorIndexOfIconIdentifier);
              }
              final int _tmpOrder;
              _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
              final long _tmpCreatedAt;
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
              final Float _tmpAspectRatio;
              if (_cursor.isNull(_cursorIndexOfAspectRatio)) {
                _tmpAspectRatio = null;
              } else {
                _tmpAspectRatio = _cursor.getFloat(_cursorIndexOfAspectRatio);
              }
              final String _tmpOverlayUri;
              if (_cursor.isNull(_cursorIndexOfOverlayUri)) {
                _tmpOverlayUri = null;
              } else {
                _tmpOverlayUri = _cursor.getString(_cursorIndexOfOverlayUri);
              }
              final String _tmpOverlayMaskUri;
              if (_cursor.isNull(_cursorIndexOfOverlayMaskUri)) {
                _tmpOverlayMaskUri = null;
              } else {
                _tmpOverlayMaskUri = _cursor.getString(_cursorIndexOfOverlayMaskUri);
              }
              final boolean _tmpOverlayEnabled;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfOverlayEnabled);
              // Decodes the stored 1/0 into a boolean.
              _tmpOverlayEnabled = _tmp != 0;
              final float _tmpOverlayScaleX;
              _tmpOverlayScaleX = _cursor.getFloat(_cursorIndexOfOverlayScaleX);
              final float _tmpOverlayScaleY;
              _tmpOverlayScaleY = _cursor.getFloat(_cursorIndexOfOverlayScaleY);
              final float _tmpOverlayOffsetX;
              _tmpOverlayOffsetX = _cursor.getFloat(_cursorIndexOfOverlayOffsetX);
              final float _tmpOverlayOffsetY;
              _tmpOverlayOffsetY = _cursor.getFloat(_cursorIndexOfOverlayOffsetY);
              final float _tmpOverlayMaskRoundness;
              _tmpOverlayMaskRoundness = _cursor.getFloat(_cursorIndexOfOverlayMaskRoundness);
              final boolean _tmpOverlaySpinEnabled;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfOverlaySpinEnabled);
              _tmpOverlaySpinEnabled = _tmp_1 != 0;
              final boolean _tmpOverlaySpinOverlayEnabled;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfOverlaySpinOverlayEnabled);
              _tmpOverlaySpinOverlayEnabled = _tmp_2 != 0;
              final boolean _tmpOverlayPreserveAspectRatio;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfOverlayPreserveAspectRatio);
              _tmpOverlayPreserveAspectRatio = _tmp_3 != 0;
              final boolean _tmpOverlayBlurFillEnabled;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfOverlayBlurFillEnabled);
              _tmpOverlayBlurFillEnabled = _tmp_4 != 0;
              final String _tmpOverlayFitMode;
              if (_cursor.isNull(_cursorIndexOfOverlayFitMode)) {
                _tmpOverlayFitMode = null;
              } else {
                _tmpOverlayFitMode = _cursor.getString(_cursorIndexOfOverlayFitMode);
              }
              final Float _tmpOverlayAspectRatio;
              if (_cursor.isNull(_cursorIndexOfOverlayAspectRatio)) {
                _tmpOverlayAspectRatio = null;
              } else {
                _tmpOverlayAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayAspectRatio);
              }
              final Float _tmpOverlayCoverAspectRatio;
              if (_cursor.isNull(_cursorIndexOfOverlayCoverAspectRatio)) {
                _tmpOverlayCoverAspectRatio = null;
              } else {
                _tmpOverlayCoverAspectRatio = _cursor.getFloat(_cursorIndexOfOverlayCoverAspectRatio);
              }
              final String _tmpBackgroundImageUri;
              if (_cursor.isNull(_cursorIndexOfBackgroundImageUri)) {
                _tmpBackgroundImageUri = null;
              } else {
                _tmpBackgroundImageUri = _cursor.getString(_cursorIndexOfBackgroundImageUri);
              }
              final String _tmpLogoUri;
              if (_cursor.isNull(_cursorIndexOfLogoUri)) {
                _tmpLogoUri = null;
              } else {
                _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
              }
              final String _tmpIconUri;
              if (_cursor.isNull(_cursorIndexOfIconUri)) {
                _tmpIconUri = null;
              } else {
                _tmpIconUri = _cursor.getString(_cursorIndexOfIconUri);
              }
              final String _tmpBackgroundMusicUri;
              if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
                _tmpBackgroundMusicUri = null;
              } else {
                _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
              }
              final String _tmpLaunchAnimationStyle;
              if (_cursor.isNull(_cursorIndexOfLaunchAnimationStyle)) {
                _tmpLaunchAnimationStyle = null;
              } else {
                _tmpLaunchAnimationStyle = _cursor.getString(_cursorIndexOfLaunchAnimationStyle);
              }
              final String _tmpIntroVideoUri;
              if (_cursor.isNull(_cursorIndexOfIntroVideoUri)) {
                _tmpIntroVideoUri = null;
              } else {
                _tmpIntroVideoUri = _cursor.getString(_cursorIndexOfIntroVideoUri);
              }
              final boolean _tmpCoverSpinEnabled;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfCoverSpinEnabled);
              _tmpCoverSpinEnabled = _tmp_5 != 0;
              final boolean _tmpIsNativeAndroid;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsNativeAndroid);
              _tmpIsNativeAndroid = _tmp_6 != 0;
              final boolean _tmpIsVisible;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsVisible);
              _tmpIsVisible = _tmp_7 != 0;
              final boolean _tmpIncludeSubfolders;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIncludeSubfolders);
              _tmpIncludeSubfolders = _tmp_8 != 0;
              final String _tmpDisplayPreference;
              if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
                _tmpDisplayPreference = null;
              } else {
                _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
              }
              final boolean _tmpIsCustom;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsCustom);
              _tmpIsCustom = _tmp_9 != 0;
              final String _tmpCustomExtensions;
              if (_cursor.isNull(_cursorIndexOfCustomExtensions)) {
                _tmpCustomExtensions = null;
              } else {
                _tmpCustomExtensions = _cursor.getString(_cursorIndexOfCustomExtensions);
              }
              final String _tmpExcludedExtensions;
              if (_cursor.isNull(_cursorIndexOfExcludedExtensions)) {
                _tmpExcludedExtensions = null;
              } else {
                _tmpExcludedExtensions = _cursor.getString(_cursorIndexOfExcludedExtensions);
              }
              final Integer _tmpScreenScraperSystemId;
              if (_cursor.isNull(_cursorIndexOfScreenScraperSystemId)) {
                _tmpScreenScraperSystemId = null;
              } else {
                _tmpScreenScraperSystemId = _cursor.getInt(_cursorIndexOfScreenScraperSystemId);
              }
              // The same positional constructor call as in the other readers.
              _tmpPlatform = new Platform(_tmpId,_tmpInternalName,_tmpDisplayName,_tmpColorHex,_tmpIconIdentifier,_tmpOrder,_tmpCreatedAt,_tmpAspectRatio,_tmpOverlayUri,_tmpOverlayMaskUri,_tmpOverlayEnabled,_tmpOverlayScaleX,_tmpOverlayScaleY,_tmpOverlayOffsetX,_tmpOverlayOffsetY,_tmpOverlayMaskRoundness,_tmpOverlaySpinEnabled,_tmpOverlaySpinOverlayEnabled,_tmpOverlayPreserveAspectRatio,_tmpOverlayBlurFillEnabled,_tmpOverlayFitMode,_tmpOverlayAspectRatio,_tmpOverlayCoverAspectRatio,_tmpBackgroundImageUri,_tmpLogoUri,_tmpIconUri,_tmpBackgroundMusicUri,_tmpLaunchAnimationStyle,_tmpIntroVideoUri,_tmpCoverSpinEnabled,_tmpIsNativeAndroid,_tmpIsVisible,_tmpIncludeSubfolders,_tmpDisplayPreference,_tmpIsCustom,_tmpCustomExtensions,_tmpExcludedExtensions,_tmpScreenScraperSystemId);
              // The first pass registered this id, so the list is present even when the platform
              // has no emulators.
              final ArrayList<PlatformEmulator> _tmpEmulatorsCollection = _collectionEmulators.get(_cursor.getString(_cursorIndexOfId));
              final ArrayList<RomFolder> _tmpFoldersCollection = _collectionFolders.get(_cursor.getString(_cursorIndexOfId));
              // Wraps the platform with its emulator and folder lists.
              _result = new PlatformWithDetails(_tmpPlatform,_tmpEmulatorsCollection,_tmpFoldersCollection);
            } else {
              // Null result for an unknown id, with no child queries run.
              _result = null;
            }
            // Marks success on both paths, including the null result.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Released here because this query runs only once.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Reads a single column of one platform instead of the whole row.
  @Override
  public Object getDisplayPreference(final String platformId,
      final Continuation<? super String> $completion) {
    // LIMIT 1 stops at the first matching row.
    final String _sql = "SELECT displayPreference FROM platforms WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The platform id is bound as the only argument.
    _statement.bindString(_argIndex, platformId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            // A NULL column and a missing row both give null, so a null result can't tell "no
            // preference" apart from "no such platform".
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // Index 0 is the only column selected.
              _result = _cursor.getString(0);
            }
          } else {
            // No row for this id gives the same null as a NULL column.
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

  // Lists the type converter classes this DAO needs. It is empty because every column maps to a
  // primitive, a boxed number or a String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in _map with the platform_emulators rows whose platformId equals that list's
  // key. It returns nothing; its output is the mutated lists.
  private void __fetchRelationshipplatformEmulatorsAscomObneliaLauncherDataEntitiesPlatformEmulator(
      @NonNull final ArrayMap<String, ArrayList<PlatformEmulator>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means no query, which avoids building an empty IN () clause.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite limits bound parameters per statement. Room's limit (999) is the highest number of
    // keys one IN query gets here.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Splits the map into chunks of at most the limit and calls this method on each chunk,
      // merging the results back. 2,000 keys become chunks of 999, 999 and 2.
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipplatformEmulatorsAscomObneliaLauncherDataEntitiesPlatformEmulator(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Starts the SELECT whose column order fixes the indices used below.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Names the six columns explicitly so the fixed indices 0 to 5 line up.
    _stringBuilder.append("SELECT `id`,`platformId`,`emulatorPackage`,`coreName`,`playerUniqueId`,`isPrimary` FROM `platform_emulators` WHERE `platformId` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one ? per key, so three keys give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only the keys are bound; the query has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in key-set order. Order doesn't matter for IN, but there must be exactly one bind
    // per placeholder.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // Runs inside whatever transaction the caller holds, so it sees the same state as the platform
    // query.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Looks up the key column by name. Its absence ends the fetch with every list left as it
      // was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "platformId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions taken from the explicit SELECT list, with no name lookup needed.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfPlatformId = 1;
      final int _cursorIndexOfEmulatorPackage = 2;
      final int _cursorIndexOfCoreName = 3;
      final int _cursorIndexOfPlayerUniqueId = 4;
      final int _cursorIndexOfIsPrimary = 5;
      // The SQL has no ORDER BY, so emulators are appended in whatever order SQLite returns them.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Maps the row to its platform's list. A key with no list is skipped.
        final ArrayList<PlatformEmulator> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final PlatformEmulator _item_1;
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          final String _tmpPlatformId;
          _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
          final String _tmpEmulatorPackage;
          _tmpEmulatorPackage = _cursor.getString(_cursorIndexOfEmulatorPackage);
          final String _tmpCoreName;
          // coreName and playerUniqueId are optional and stay null when the column is NULL.
          if (_cursor.isNull(_cursorIndexOfCoreName)) {
            _tmpCoreName = null;
          } else {
            _tmpCoreName = _cursor.getString(_cursorIndexOfCoreName);
          }
          final String _tmpPlayerUniqueId;
          if (_cursor.isNull(_cursorIndexOfPlayerUniqueId)) {
            _tmpPlayerUniqueId = null;
          } else {
            _tmpPlayerUniqueId = _cursor.getString(_cursorIndexOfPlayerUniqueId);
          }
          final boolean _tmpIsPrimary;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
          // isPrimary is stored as an integer; any nonzero value reads as true.
          _tmpIsPrimary = _tmp != 0;
          // Builds the emulator in the constructor order id, platformId, package, core, player id,
          // primary flag.
          _item_1 = new PlatformEmulator(_tmpId,_tmpPlatformId,_tmpEmulatorPackage,_tmpCoreName,_tmpPlayerUniqueId,_tmpIsPrimary);
          // Adds into the list object held by the caller's map, so the caller sees the row without
          // any return value.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor on every path, including the early return when the key column is
      // missing.
      _cursor.close();
    }
  }

  // Same batched fill as the emulator helper, for rom_folders rows keyed by platformId.
  private void __fetchRelationshipromFoldersAscomObneliaLauncherDataEntitiesRomFolder(
      @NonNull final ArrayMap<String, ArrayList<RomFolder>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // Returns when there are no keys, so no empty IN clause is built.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Splits oversized key sets into chunks within the parameter limit and calls this method on
    // each chunk.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipromFoldersAscomObneliaLauncherDataEntitiesRomFolder(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Five explicit columns, which fix the indices 0 to 4 used below.
    _stringBuilder.append("SELECT `id`,`platformId`,`folderPath`,`subfolderDocId`,`addedAt` FROM `rom_folders` WHERE `platformId` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder per platform id.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each key binds in order to its own placeholder, starting at index 1.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Finds the key column by name and gives up without changes if it is absent.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "platformId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Positions follow the SELECT list: id, platformId, folderPath, subfolderDocId, addedAt.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfPlatformId = 1;
      final int _cursorIndexOfFolderPath = 2;
      final int _cursorIndexOfSubfolderDocId = 3;
      final int _cursorIndexOfAddedAt = 4;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only rows whose platform has a list in this map are kept.
        final ArrayList<RomFolder> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final RomFolder _item_1;
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          final String _tmpPlatformId;
          _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
          final String _tmpFolderPath;
          _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
          final String _tmpSubfolderDocId;
          // subfolderDocId is optional; NULL stays null.
          if (_cursor.isNull(_cursorIndexOfSubfolderDocId)) {
            _tmpSubfolderDocId = null;
          } else {
            _tmpSubfolderDocId = _cursor.getString(_cursorIndexOfSubfolderDocId);
          }
          final long _tmpAddedAt;
          // addedAt is read as a 64-bit integer with no null check.
          _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt);
          // Constructor arguments follow the column order of the SELECT.
          _item_1 = new RomFolder(_tmpId,_tmpPlatformId,_tmpFolderPath,_tmpSubfolderDocId,_tmpAddedAt);
          // Appends into the caller's list in place, so the result reaches PlatformWithDetails
          // through the map.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor whether the loop finished or an early return happened.
      _cursor.close();
    }
  }
}
