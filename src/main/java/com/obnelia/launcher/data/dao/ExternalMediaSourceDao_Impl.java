/*
 * Stores and reads ExternalMediaSource records in the SQLite table external_media_sources through
 * Room. Writes take one of two paths: the insertion adapter for whole entities, or one of six
 * reusable shared statements for column-level updates and deletes. Each write runs inside its own
 * transaction through CoroutinesRoom.execute. Reads bind their arguments into a RoomSQLiteQuery
 * and map each row's sixteen columns back into an entity, using the same Converters instance the
 * writes use for enum columns. The suspend-style methods return Object and take a Continuation.
 * The two Flow methods re-run their query whenever Room reports a change to the table.
 */
package com.obnelia.launcher.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnelia.launcher.data.Converters;
import com.obnelia.launcher.data.entities.ExternalFrontendId;
import com.obnelia.launcher.data.entities.ExternalMediaSource;
import com.obnelia.launcher.data.entities.ExternalScanStatus;
import com.obnelia.launcher.data.entities.ExternalSourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * One instance serves one RoomDatabase, and every member is built once, in the constructor. Calls
 * made concurrently on different coroutines share these objects. The shared statements are made
 * safe for that by their acquire/release pairing, and each read method acquires its own
 * RoomSQLiteQuery per call. All sixteen columns are listed by name in the insert and looked up by
 * name in every read. A column added to the entity must therefore be added to the insert text, to
 * bind, and to each of the five row-mapping blocks.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExternalMediaSourceDao_Impl implements ExternalMediaSourceDao {
  // Every adapter, statement, transaction and query in this class runs against this database. It
  // is assigned first in the constructor because the adapter and statement constructors below take
  // it as their argument.
  private final RoomDatabase __db;

  // The single converter instance translates the enum-typed fields to stored text on write and
  // back on read. The from-methods feed bindString and the to-methods receive the cursor strings.
  // Because both directions share this one object, any change to its mapping must stay reversible,
  // or existing rows will no longer read back as the value that was written.
  private final Converters __converters = new Converters();

  // Holds the compiled INSERT OR REPLACE statement together with the bind logic for one entity.
  // Both insert and insertAll use it, so any change to the column list affects single and batch
  // inserts alike.
  private final EntityInsertionAdapter<ExternalMediaSource> __insertionAdapterOfExternalMediaSource;

  // A SharedSQLiteStatement keeps one compiled statement for reuse. A caller takes it with
  // acquire, binds arguments, runs it, and hands it back with release. The remaining fields below
  // follow the same pattern, one for each UPDATE or DELETE this class issues.
  private final SharedSQLiteStatement __preparedStmtOfDeactivateAllOfType;

  private final SharedSQLiteStatement __preparedStmtOfActivateById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlatform;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

  // Used only by updateScanState. It rewrites the three scan-result columns of one row and leaves
  // all other columns alone.
  private final SharedSQLiteStatement __preparedStmtOfUpdateScanState;

  // Nothing in the constructor touches the database yet. The statements' SQL is supplied through
  // createQuery overrides, and each object compiles that SQL only when it is first used.
  public ExternalMediaSourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExternalMediaSource = new EntityInsertionAdapter<ExternalMediaSource>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a new row that collides with an existing row on a uniqueness constraint
        // deletes the old row first, instead of failing the insert. Inserting an entity whose id
        // already exists therefore overwrites all sixteen columns. The column order here fixes the
        // placeholder numbers that bind uses below, 1 for id through 16 for enableVideos.
        return "INSERT OR REPLACE INTO `external_media_sources` (`id`,`frontendId`,`type`,`treeUri`,`displayPath`,`platformId`,`isActive`,`createdAt`,`lastScanAt`,`lastScanStatus`,`lastScanSummaryJson`,`enableCovers`,`enableScreenshots`,`enableFanart`,`enableLogos`,`enableVideos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ExternalMediaSource entity) {
        // The first five values, including the two converter results, are bound with bindString
        // without a null check. Each of them must therefore be non-null when an entity is
        // inserted.
        statement.bindString(1, entity.getId());
        statement.bindString(2, __converters.fromExternalFrontendId(entity.getFrontendId()));
        statement.bindString(3, __converters.fromExternalSourceType(entity.getType()));
        statement.bindString(4, entity.getTreeUri());
        statement.bindString(5, entity.getDisplayPath());
        // A null platformId is stored as SQL NULL, not as an empty string. The platformId = ?
        // queries below never match NULL, so rows without a platform can be removed only by id or
        // by type.
        if (entity.getPlatformId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPlatformId());
        }
        // The boolean is stored as integer 1 or 0. The read side maps any non-zero value back to
        // true, so a stored 1 reads as true and a stored 0 reads as false.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(7, _tmp);
        statement.bindLong(8, entity.getCreatedAt());
        // lastScanAt is a boxed Long, so null means no scan has been recorded. A null is written
        // as SQL NULL rather than 0, which keeps "never scanned" distinct from a scan at time
        // zero.
        if (entity.getLastScanAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getLastScanAt());
        }
        // The status is converted before the null check. Storage is NULL whenever the converter's
        // result is null, whether or not the status field itself was null.
        final String _tmp_1 = __converters.fromExternalScanStatus(entity.getLastScanStatus());
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, _tmp_1);
        }
        if (entity.getLastScanSummaryJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLastScanSummaryJson());
        }
        // Placeholders 12 to 16 hold the five enable flags, each stored as integer 1 or 0 in the
        // same way as isActive.
        final int _tmp_2 = entity.getEnableCovers() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        final int _tmp_3 = entity.getEnableScreenshots() ? 1 : 0;
        statement.bindLong(13, _tmp_3);
        final int _tmp_4 = entity.getEnableFanart() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        final int _tmp_5 = entity.getEnableLogos() ? 1 : 0;
        statement.bindLong(15, _tmp_5);
        final int _tmp_6 = entity.getEnableVideos() ? 1 : 0;
        statement.bindLong(16, _tmp_6);
      }
    };
    // Clears isActive on every row of the given type, whatever its id or platform. A type with no
    // rows is updated without error and changes nothing.
    this.__preparedStmtOfDeactivateAllOfType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE external_media_sources SET isActive = 0 WHERE type = ?";
        return _query;
      }
    };
    // Sets isActive on one row only and leaves every other row's flag unchanged. If several rows
    // of a type end up active, getActiveByType and observeActiveByType return just one of them,
    // because of their LIMIT 1.
    this.__preparedStmtOfActivateById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE external_media_sources SET isActive = 1 WHERE id = ?";
        return _query;
      }
    };
    // Removes at most the single row whose id matches. An unknown id changes nothing and raises no
    // error.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM external_media_sources WHERE id = ?";
        return _query;
      }
    };
    // Both conditions must hold. Because NULL = ? is never true in SQL, rows whose platformId is
    // NULL are never removed by this statement.
    this.__preparedStmtOfDeleteByPlatform = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM external_media_sources WHERE type = ? AND platformId = ?";
        return _query;
      }
    };
    // Removes every row of the type, including rows that have a platformId and rows that are
    // active.
    this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM external_media_sources WHERE type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateScanState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are numbered in text order: 1 to 3 are the SET values and 4 is the id in
        // WHERE, and updateScanState binds them in that order. The leading and trailing whitespace
        // in the SQL text does not affect execution.
        final String _query = "\n"
                + "        UPDATE external_media_sources\n"
                + "        SET lastScanAt = ?,\n"
                + "            lastScanStatus = ?,\n"
                + "            lastScanSummaryJson = ?\n"
                + "        WHERE id = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  // The true argument marks the work as transactional, so Room runs the callable on its
  // transaction executor rather than on the caller's thread. The explicit begin/end pair below
  // sets the commit boundary.
  @Override
  public Object insert(final ExternalMediaSource source,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction is opened before the insert so that setTransactionSuccessful can mark
        // it. If the insert throws, that marking step is skipped, and endTransaction in finally
        // rolls the insert back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfExternalMediaSource.insert(source);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Every entity in the list is written inside the one transaction. If any row fails, all rows
  // from this call are rolled back. An empty list opens and commits a transaction that writes
  // nothing. Duplicate ids within the list leave the later entity stored, because of OR REPLACE.
  @Override
  public Object insertAll(final List<ExternalMediaSource> sources,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfExternalMediaSource.insert(sources);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The body comes from the interface's default implementation, reached through DefaultImpls with
  // this object as the receiver. Wrapping it in withTransaction places every DAO call that body
  // makes inside one transaction. Those calls commit together or roll back together, and other
  // readers do not see a partial result.
  @Override
  public Object setActiveRoot(final ExternalMediaSource source,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> ExternalMediaSourceDao.DefaultImpls.setActiveRoot(ExternalMediaSourceDao_Impl.this, source, __cont), $completion);
  }

  // Runs the interface's default setPlatformOverride body inside one withTransaction block, for
  // the same all-or-nothing effect as setActiveRoot.
  @Override
  public Object setPlatformOverride(final ExternalMediaSource source,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> ExternalMediaSourceDao.DefaultImpls.setPlatformOverride(ExternalMediaSourceDao_Impl.this, source, __cont), $completion);
  }

  // The statement is acquired and bound before the transaction begins, then released in the outer
  // finally. That ordering returns it to the shared slot even when the update or the transaction
  // fails. Without that release, the next caller would compile a separate statement instead of
  // reusing this one.
  @Override
  public Object deactivateAllOfType(final ExternalSourceType type,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateAllOfType.acquire();
        int _argIndex = 1;
        // The enum is bound as the same text that bind wrote into the type column. Rows match only
        // while the converter's mapping stays the same.
        final String _tmp = __converters.fromExternalSourceType(type);
        _stmt.bindString(_argIndex, _tmp);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of changed rows, and that count is discarded.
            // Callers cannot tell whether any row of the type existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release happens after endTransaction, because the inner finally runs first. The
          // statement is handed back only once the transaction is closed.
          __preparedStmtOfDeactivateAllOfType.release(_stmt);
        }
      }
    }, $completion);
  }

  // An id that matches no row changes nothing and still completes normally, so callers get no
  // signal that the id was missing. Rows of other types are untouched.
  @Override
  public Object activateById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfActivateById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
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
          __preparedStmtOfActivateById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes through the shared statement inside its own transaction. A missing id completes
  // normally and has no effect.
  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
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
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Binding order follows the SQL: type goes to placeholder 1 and platformId to placeholder 2.
  // Swapping the two would compare the type text against platformId and match nothing.
  @Override
  public Object deleteByPlatform(final ExternalSourceType type, final String platformId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlatform.acquire();
        int _argIndex = 1;
        final String _tmp = __converters.fromExternalSourceType(type);
        _stmt.bindString(_argIndex, _tmp);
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
          __preparedStmtOfDeleteByPlatform.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes every row of the type in one statement and one transaction. Unlike deleteByPlatform,
  // it also removes rows whose platformId is NULL.
  @Override
  public Object deleteByType(final ExternalSourceType type,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
        int _argIndex = 1;
        final String _tmp = __converters.fromExternalSourceType(type);
        _stmt.bindString(_argIndex, _tmp);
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
          __preparedStmtOfDeleteByType.release(_stmt);
        }
      }
    }, $completion);
  }

  // Passing null for lastScanAt, status or summaryJson stores SQL NULL in that column, so a call
  // can also clear earlier scan results. For example, updateScanState("a", null, null, null)
  // leaves row a with no scan time, status or summary, and keeps its other columns.
  @Override
  public Object updateScanState(final String id, final Long lastScanAt,
      final ExternalScanStatus status, final String summaryJson,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Values are bound in SQL text order: 1 lastScanAt, 2 status, 3 summaryJson, 4 id. The id
        // is bound last, with bindString, and must be non-null.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScanState.acquire();
        int _argIndex = 1;
        if (lastScanAt == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, lastScanAt);
        }
        _argIndex = 2;
        // The status goes through the converter first. A null result, from a null status or from
        // the converter itself, is bound as NULL.
        final String _tmp = __converters.fromExternalScanStatus(status);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 3;
        if (summaryJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, summaryJson);
        }
        _argIndex = 4;
        _stmt.bindString(_argIndex, id);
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
          __preparedStmtOfUpdateScanState.release(_stmt);
        }
      }
    }, $completion);
  }

  // The query object is acquired and bound on the calling thread. Only the cursor work runs inside
  // execute. The false flag means no transaction is opened for this read. The result is null when
  // no row has the id.
  @Override
  public Object getById(final String id,
      final Continuation<? super ExternalMediaSource> $completion) {
    final String _sql = "SELECT * FROM external_media_sources WHERE id = ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument. It must be
    // released exactly once, which the finally block below does after the single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // The signal is handed to CoroutinesRoom.execute, which ties query cancellation to
    // cancellation of the calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ExternalMediaSource>() {
      @Override
      public ExternalMediaSource call() throws Exception {
        // The false argument asks DBUtil.query not to copy the cursor into memory, so rows are
        // read straight from the open cursor until the finally closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, not by position, so the SELECT * column order does not
          // matter. A missing column makes getColumnIndexOrThrow throw before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrontendId = CursorUtil.getColumnIndexOrThrow(_cursor, "frontendId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayPath = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPath");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastScanAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanAt");
          final int _cursorIndexOfLastScanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanStatus");
          final int _cursorIndexOfLastScanSummaryJson = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanSummaryJson");
          final int _cursorIndexOfEnableCovers = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCovers");
          final int _cursorIndexOfEnableScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "enableScreenshots");
          final int _cursorIndexOfEnableFanart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableFanart");
          final int _cursorIndexOfEnableLogos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableLogos");
          final int _cursorIndexOfEnableVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableVideos");
          final ExternalMediaSource _result;
          // moveToFirst returns false on an empty result. The method then yields null instead of
          // throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final ExternalFrontendId _tmpFrontendId;
            final String _tmp;
            // frontendId and type are read without an isNull check and passed straight to the
            // converters. How a stored NULL maps back is left to the converter.
            _tmp = _cursor.getString(_cursorIndexOfFrontendId);
            _tmpFrontendId = __converters.toExternalFrontendId(_tmp);
            final ExternalSourceType _tmpType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toExternalSourceType(_tmp_1);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayPath;
            _tmpDisplayPath = _cursor.getString(_cursorIndexOfDisplayPath);
            final String _tmpPlatformId;
            // Nullable columns are checked with isNull before reading. Cursor.getLong on a NULL
            // column returns 0, so a never-set lastScanAt would otherwise come back as 0 instead
            // of null.
            if (_cursor.isNull(_cursorIndexOfPlatformId)) {
              _tmpPlatformId = null;
            } else {
              _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            }
            final boolean _tmpIsActive;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero stored value reads as true. A stored 1 gives true and a stored 0 gives
            // false, matching the 1/0 written by bind.
            _tmpIsActive = _tmp_2 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpLastScanAt;
            if (_cursor.isNull(_cursorIndexOfLastScanAt)) {
              _tmpLastScanAt = null;
            } else {
              _tmpLastScanAt = _cursor.getLong(_cursorIndexOfLastScanAt);
            }
            final ExternalScanStatus _tmpLastScanStatus;
            final String _tmp_3;
            // A NULL status column is passed to the converter as null, and the converter decides
            // the resulting ExternalScanStatus value.
            if (_cursor.isNull(_cursorIndexOfLastScanStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfLastScanStatus);
            }
            _tmpLastScanStatus = __converters.toExternalScanStatus(_tmp_3);
            final String _tmpLastScanSummaryJson;
            if (_cursor.isNull(_cursorIndexOfLastScanSummaryJson)) {
              _tmpLastScanSummaryJson = null;
            } else {
              _tmpLastScanSummaryJson = _cursor.getString(_cursorIndexOfLastScanSummaryJson);
            }
            final boolean _tmpEnableCovers;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfEnableCovers);
            _tmpEnableCovers = _tmp_4 != 0;
            final boolean _tmpEnableScreenshots;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableScreenshots);
            _tmpEnableScreenshots = _tmp_5 != 0;
            final boolean _tmpEnableFanart;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableFanart);
            _tmpEnableFanart = _tmp_6 != 0;
            final boolean _tmpEnableLogos;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableLogos);
            _tmpEnableLogos = _tmp_7 != 0;
            final boolean _tmpEnableVideos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfEnableVideos);
            _tmpEnableVideos = _tmp_8 != 0;
            // Arguments are passed by position. Their order must match the ExternalMediaSource
            // constructor field for field, or values would land in the wrong fields without any
            // error for fields of the same type.
            _result = new ExternalMediaSource(_tmpId,_tmpFrontendId,_tmpType,_tmpTreeUri,_tmpDisplayPath,_tmpPlatformId,_tmpIsActive,_tmpCreatedAt,_tmpLastScanAt,_tmpLastScanStatus,_tmpLastScanSummaryJson,_tmpEnableCovers,_tmpEnableScreenshots,_tmpEnableFanart,_tmpEnableLogos,_tmpEnableVideos);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the one-shot query object released even when mapping throws.
          // Releasing returns the query to the shared pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one row of the type whose isActive is non-zero, or null when none is active. The query
  // has LIMIT 1 and no ORDER BY, so when several rows are active the query does not fix which one
  // comes back.
  @Override
  public Object getActiveByType(final ExternalSourceType type,
      final Continuation<? super ExternalMediaSource> $completion) {
    final String _sql = "SELECT * FROM external_media_sources WHERE type = ? AND isActive = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The type text is produced by the same converter used by bind, so this filter matches what
    // insert stored.
    final String _tmp = __converters.fromExternalSourceType(type);
    _statement.bindString(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ExternalMediaSource>() {
      @Override
      public ExternalMediaSource call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrontendId = CursorUtil.getColumnIndexOrThrow(_cursor, "frontendId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayPath = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPath");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastScanAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanAt");
          final int _cursorIndexOfLastScanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanStatus");
          final int _cursorIndexOfLastScanSummaryJson = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanSummaryJson");
          final int _cursorIndexOfEnableCovers = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCovers");
          final int _cursorIndexOfEnableScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "enableScreenshots");
          final int _cursorIndexOfEnableFanart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableFanart");
          final int _cursorIndexOfEnableLogos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableLogos");
          final int _cursorIndexOfEnableVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableVideos");
          final ExternalMediaSource _result;
          // Only the first row is mapped. LIMIT 1 already ensures the cursor holds at most one
          // row.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final ExternalFrontendId _tmpFrontendId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFrontendId);
            _tmpFrontendId = __converters.toExternalFrontendId(_tmp_1);
            final ExternalSourceType _tmpType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toExternalSourceType(_tmp_2);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayPath;
            _tmpDisplayPath = _cursor.getString(_cursorIndexOfDisplayPath);
            final String _tmpPlatformId;
            if (_cursor.isNull(_cursorIndexOfPlatformId)) {
              _tmpPlatformId = null;
            } else {
              _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            }
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpLastScanAt;
            if (_cursor.isNull(_cursorIndexOfLastScanAt)) {
              _tmpLastScanAt = null;
            } else {
              _tmpLastScanAt = _cursor.getLong(_cursorIndexOfLastScanAt);
            }
            final ExternalScanStatus _tmpLastScanStatus;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLastScanStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLastScanStatus);
            }
            _tmpLastScanStatus = __converters.toExternalScanStatus(_tmp_4);
            final String _tmpLastScanSummaryJson;
            if (_cursor.isNull(_cursorIndexOfLastScanSummaryJson)) {
              _tmpLastScanSummaryJson = null;
            } else {
              _tmpLastScanSummaryJson = _cursor.getString(_cursorIndexOfLastScanSummaryJson);
            }
            final boolean _tmpEnableCovers;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableCovers);
            _tmpEnableCovers = _tmp_5 != 0;
            final boolean _tmpEnableScreenshots;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableScreenshots);
            _tmpEnableScreenshots = _tmp_6 != 0;
            final boolean _tmpEnableFanart;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableFanart);
            _tmpEnableFanart = _tmp_7 != 0;
            final boolean _tmpEnableLogos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfEnableLogos);
            _tmpEnableLogos = _tmp_8 != 0;
            final boolean _tmpEnableVideos;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfEnableVideos);
            _tmpEnableVideos = _tmp_9 != 0;
            _result = new ExternalMediaSource(_tmpId,_tmpFrontendId,_tmpType,_tmpTreeUri,_tmpDisplayPath,_tmpPlatformId,_tmpIsActive,_tmpCreatedAt,_tmpLastScanAt,_tmpLastScanStatus,_tmpLastScanSummaryJson,_tmpEnableCovers,_tmpEnableScreenshots,_tmpEnableFanart,_tmpEnableLogos,_tmpEnableVideos);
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

  // Returns immediately without running any query. The query runs when the Flow is collected, and
  // again after each change to external_media_sources. Each run emits the current active row of
  // the type, or null when none is active.
  @Override
  public Flow<ExternalMediaSource> observeActiveByType(final ExternalSourceType type) {
    final String _sql = "SELECT * FROM external_media_sources WHERE type = ? AND isActive = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromExternalSourceType(type);
    _statement.bindString(_argIndex, _tmp);
    // The table array is what Room watches. Any write to external_media_sources, even to rows of a
    // different type, triggers a re-run and a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"external_media_sources"}, new Callable<ExternalMediaSource>() {
      @Override
      public ExternalMediaSource call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrontendId = CursorUtil.getColumnIndexOrThrow(_cursor, "frontendId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayPath = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPath");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastScanAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanAt");
          final int _cursorIndexOfLastScanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanStatus");
          final int _cursorIndexOfLastScanSummaryJson = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanSummaryJson");
          final int _cursorIndexOfEnableCovers = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCovers");
          final int _cursorIndexOfEnableScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "enableScreenshots");
          final int _cursorIndexOfEnableFanart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableFanart");
          final int _cursorIndexOfEnableLogos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableLogos");
          final int _cursorIndexOfEnableVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableVideos");
          final ExternalMediaSource _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final ExternalFrontendId _tmpFrontendId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFrontendId);
            _tmpFrontendId = __converters.toExternalFrontendId(_tmp_1);
            final ExternalSourceType _tmpType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toExternalSourceType(_tmp_2);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayPath;
            _tmpDisplayPath = _cursor.getString(_cursorIndexOfDisplayPath);
            final String _tmpPlatformId;
            if (_cursor.isNull(_cursorIndexOfPlatformId)) {
              _tmpPlatformId = null;
            } else {
              _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            }
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpLastScanAt;
            if (_cursor.isNull(_cursorIndexOfLastScanAt)) {
              _tmpLastScanAt = null;
            } else {
              _tmpLastScanAt = _cursor.getLong(_cursorIndexOfLastScanAt);
            }
            final ExternalScanStatus _tmpLastScanStatus;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLastScanStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLastScanStatus);
            }
            _tmpLastScanStatus = __converters.toExternalScanStatus(_tmp_4);
            final String _tmpLastScanSummaryJson;
            if (_cursor.isNull(_cursorIndexOfLastScanSummaryJson)) {
              _tmpLastScanSummaryJson = null;
            } else {
              _tmpLastScanSummaryJson = _cursor.getString(_cursorIndexOfLastScanSummaryJson);
            }
            final boolean _tmpEnableCovers;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableCovers);
            _tmpEnableCovers = _tmp_5 != 0;
            final boolean _tmpEnableScreenshots;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableScreenshots);
            _tmpEnableScreenshots = _tmp_6 != 0;
            final boolean _tmpEnableFanart;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableFanart);
            _tmpEnableFanart = _tmp_7 != 0;
            final boolean _tmpEnableLogos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfEnableLogos);
            _tmpEnableLogos = _tmp_8 != 0;
            final boolean _tmpEnableVideos;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfEnableVideos);
            _tmpEnableVideos = _tmp_9 != 0;
            _result = new ExternalMediaSource(_tmpId,_tmpFrontendId,_tmpType,_tmpTreeUri,_tmpDisplayPath,_tmpPlatformId,_tmpIsActive,_tmpCreatedAt,_tmpLastScanAt,_tmpLastScanStatus,_tmpLastScanSummaryJson,_tmpEnableCovers,_tmpEnableScreenshots,_tmpEnableFanart,_tmpEnableLogos,_tmpEnableVideos);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query object stays bound, because this callable
          // runs again on every change to the table.
          _cursor.close();
        }
      }

      // The pooled query is handed back only when this callable object is finalized, since every
      // emission of the Flow reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the full list of rows of the type on collection and after each table change. With no
  // matching rows it emits an empty list, not null.
  @Override
  public Flow<List<ExternalMediaSource>> observeByType(final ExternalSourceType type) {
    final String _sql = "SELECT * FROM external_media_sources WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromExternalSourceType(type);
    _statement.bindString(_argIndex, _tmp);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"external_media_sources"}, new Callable<List<ExternalMediaSource>>() {
      @Override
      public List<ExternalMediaSource> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrontendId = CursorUtil.getColumnIndexOrThrow(_cursor, "frontendId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayPath = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPath");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastScanAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanAt");
          final int _cursorIndexOfLastScanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanStatus");
          final int _cursorIndexOfLastScanSummaryJson = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanSummaryJson");
          final int _cursorIndexOfEnableCovers = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCovers");
          final int _cursorIndexOfEnableScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "enableScreenshots");
          final int _cursorIndexOfEnableFanart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableFanart");
          final int _cursorIndexOfEnableLogos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableLogos");
          final int _cursorIndexOfEnableVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableVideos");
          // The list is sized to the cursor's row count before iteration, so adding the rows does
          // not grow it.
          final List<ExternalMediaSource> _result = new ArrayList<ExternalMediaSource>(_cursor.getCount());
          // A fresh cursor starts before the first row, so moveToNext visits every row once and
          // stops after the last.
          while (_cursor.moveToNext()) {
            final ExternalMediaSource _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final ExternalFrontendId _tmpFrontendId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFrontendId);
            _tmpFrontendId = __converters.toExternalFrontendId(_tmp_1);
            final ExternalSourceType _tmpType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toExternalSourceType(_tmp_2);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayPath;
            _tmpDisplayPath = _cursor.getString(_cursorIndexOfDisplayPath);
            final String _tmpPlatformId;
            if (_cursor.isNull(_cursorIndexOfPlatformId)) {
              _tmpPlatformId = null;
            } else {
              _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            }
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpLastScanAt;
            if (_cursor.isNull(_cursorIndexOfLastScanAt)) {
              _tmpLastScanAt = null;
            } else {
              _tmpLastScanAt = _cursor.getLong(_cursorIndexOfLastScanAt);
            }
            final ExternalScanStatus _tmpLastScanStatus;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLastScanStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLastScanStatus);
            }
            _tmpLastScanStatus = __converters.toExternalScanStatus(_tmp_4);
            final String _tmpLastScanSummaryJson;
            if (_cursor.isNull(_cursorIndexOfLastScanSummaryJson)) {
              _tmpLastScanSummaryJson = null;
            } else {
              _tmpLastScanSummaryJson = _cursor.getString(_cursorIndexOfLastScanSummaryJson);
            }
            final boolean _tmpEnableCovers;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableCovers);
            _tmpEnableCovers = _tmp_5 != 0;
            final boolean _tmpEnableScreenshots;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableScreenshots);
            _tmpEnableScreenshots = _tmp_6 != 0;
            final boolean _tmpEnableFanart;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableFanart);
            _tmpEnableFanart = _tmp_7 != 0;
            final boolean _tmpEnableLogos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfEnableLogos);
            _tmpEnableLogos = _tmp_8 != 0;
            final boolean _tmpEnableVideos;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfEnableVideos);
            _tmpEnableVideos = _tmp_9 != 0;
            _item = new ExternalMediaSource(_tmpId,_tmpFrontendId,_tmpType,_tmpTreeUri,_tmpDisplayPath,_tmpPlatformId,_tmpIsActive,_tmpCreatedAt,_tmpLastScanAt,_tmpLastScanStatus,_tmpLastScanSummaryJson,_tmpEnableCovers,_tmpEnableScreenshots,_tmpEnableFanart,_tmpEnableLogos,_tmpEnableVideos);
            // Rows are added in cursor order. With no ORDER BY in the query, SQLite does not
            // guarantee that order.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in observeActiveByType, the query object lives as long as the Flow's callable and is
      // handed back when that callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // A one-shot version of observeByType: it reads the rows of the type once and returns them as a
  // list, empty when none exist. The query object is released after this single use.
  @Override
  public Object getByType(final ExternalSourceType type,
      final Continuation<? super List<ExternalMediaSource>> $completion) {
    final String _sql = "SELECT * FROM external_media_sources WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = __converters.fromExternalSourceType(type);
    _statement.bindString(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ExternalMediaSource>>() {
      @Override
      public List<ExternalMediaSource> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrontendId = CursorUtil.getColumnIndexOrThrow(_cursor, "frontendId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayPath = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPath");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastScanAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanAt");
          final int _cursorIndexOfLastScanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanStatus");
          final int _cursorIndexOfLastScanSummaryJson = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanSummaryJson");
          final int _cursorIndexOfEnableCovers = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCovers");
          final int _cursorIndexOfEnableScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "enableScreenshots");
          final int _cursorIndexOfEnableFanart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableFanart");
          final int _cursorIndexOfEnableLogos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableLogos");
          final int _cursorIndexOfEnableVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableVideos");
          // Starting with capacity equal to getCount avoids resizing while rows are copied. A
          // count of zero gives an empty list.
          final List<ExternalMediaSource> _result = new ArrayList<ExternalMediaSource>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExternalMediaSource _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final ExternalFrontendId _tmpFrontendId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFrontendId);
            _tmpFrontendId = __converters.toExternalFrontendId(_tmp_1);
            final ExternalSourceType _tmpType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toExternalSourceType(_tmp_2);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayPath;
            _tmpDisplayPath = _cursor.getString(_cursorIndexOfDisplayPath);
            final String _tmpPlatformId;
            if (_cursor.isNull(_cursorIndexOfPlatformId)) {
              _tmpPlatformId = null;
            } else {
              _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            }
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpLastScanAt;
            if (_cursor.isNull(_cursorIndexOfLastScanAt)) {
              _tmpLastScanAt = null;
            } else {
              _tmpLastScanAt = _cursor.getLong(_cursorIndexOfLastScanAt);
            }
            final ExternalScanStatus _tmpLastScanStatus;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLastScanStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLastScanStatus);
            }
            _tmpLastScanStatus = __converters.toExternalScanStatus(_tmp_4);
            final String _tmpLastScanSummaryJson;
            if (_cursor.isNull(_cursorIndexOfLastScanSummaryJson)) {
              _tmpLastScanSummaryJson = null;
            } else {
              _tmpLastScanSummaryJson = _cursor.getString(_cursorIndexOfLastScanSummaryJson);
            }
            final boolean _tmpEnableCovers;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableCovers);
            _tmpEnableCovers = _tmp_5 != 0;
            final boolean _tmpEnableScreenshots;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableScreenshots);
            _tmpEnableScreenshots = _tmp_6 != 0;
            final boolean _tmpEnableFanart;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableFanart);
            _tmpEnableFanart = _tmp_7 != 0;
            final boolean _tmpEnableLogos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfEnableLogos);
            _tmpEnableLogos = _tmp_8 != 0;
            final boolean _tmpEnableVideos;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfEnableVideos);
            _tmpEnableVideos = _tmp_9 != 0;
            _item = new ExternalMediaSource(_tmpId,_tmpFrontendId,_tmpType,_tmpTreeUri,_tmpDisplayPath,_tmpPlatformId,_tmpIsActive,_tmpCreatedAt,_tmpLastScanAt,_tmpLastScanStatus,_tmpLastScanSummaryJson,_tmpEnableCovers,_tmpEnableScreenshots,_tmpEnableFanart,_tmpEnableLogos,_tmpEnableVideos);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the Flow methods, this query object runs only once, so it is released here
          // together with the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up the row for the exact type and platformId pair, with both values required to match. A
  // null is returned when no row matches. Rows stored with a NULL platformId are never returned,
  // because NULL never equals the bound value.
  @Override
  public Object getOverrideForPlatform(final ExternalSourceType type, final String platformId,
      final Continuation<? super ExternalMediaSource> $completion) {
    final String _sql = "SELECT * FROM external_media_sources WHERE type = ? AND platformId = ? LIMIT 1";
    // The pool slot is sized for two arguments because the SQL has two placeholders. Type is bound
    // first and platformId second, in text order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __converters.fromExternalSourceType(type);
    _statement.bindString(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindString(_argIndex, platformId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ExternalMediaSource>() {
      @Override
      public ExternalMediaSource call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFrontendId = CursorUtil.getColumnIndexOrThrow(_cursor, "frontendId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayPath = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPath");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfLastScanAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanAt");
          final int _cursorIndexOfLastScanStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanStatus");
          final int _cursorIndexOfLastScanSummaryJson = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanSummaryJson");
          final int _cursorIndexOfEnableCovers = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCovers");
          final int _cursorIndexOfEnableScreenshots = CursorUtil.getColumnIndexOrThrow(_cursor, "enableScreenshots");
          final int _cursorIndexOfEnableFanart = CursorUtil.getColumnIndexOrThrow(_cursor, "enableFanart");
          final int _cursorIndexOfEnableLogos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableLogos");
          final int _cursorIndexOfEnableVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "enableVideos");
          final ExternalMediaSource _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final ExternalFrontendId _tmpFrontendId;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfFrontendId);
            _tmpFrontendId = __converters.toExternalFrontendId(_tmp_1);
            final ExternalSourceType _tmpType;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toExternalSourceType(_tmp_2);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayPath;
            _tmpDisplayPath = _cursor.getString(_cursorIndexOfDisplayPath);
            final String _tmpPlatformId;
            if (_cursor.isNull(_cursorIndexOfPlatformId)) {
              _tmpPlatformId = null;
            } else {
              _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            }
            final boolean _tmpIsActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_3 != 0;
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final Long _tmpLastScanAt;
            if (_cursor.isNull(_cursorIndexOfLastScanAt)) {
              _tmpLastScanAt = null;
            } else {
              _tmpLastScanAt = _cursor.getLong(_cursorIndexOfLastScanAt);
            }
            final ExternalScanStatus _tmpLastScanStatus;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfLastScanStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfLastScanStatus);
            }
            _tmpLastScanStatus = __converters.toExternalScanStatus(_tmp_4);
            final String _tmpLastScanSummaryJson;
            if (_cursor.isNull(_cursorIndexOfLastScanSummaryJson)) {
              _tmpLastScanSummaryJson = null;
            } else {
              _tmpLastScanSummaryJson = _cursor.getString(_cursorIndexOfLastScanSummaryJson);
            }
            final boolean _tmpEnableCovers;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEnableCovers);
            _tmpEnableCovers = _tmp_5 != 0;
            final boolean _tmpEnableScreenshots;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfEnableScreenshots);
            _tmpEnableScreenshots = _tmp_6 != 0;
            final boolean _tmpEnableFanart;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfEnableFanart);
            _tmpEnableFanart = _tmp_7 != 0;
            final boolean _tmpEnableLogos;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfEnableLogos);
            _tmpEnableLogos = _tmp_8 != 0;
            final boolean _tmpEnableVideos;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfEnableVideos);
            _tmpEnableVideos = _tmp_9 != 0;
            // The same column-to-constructor mapping as in the other read methods. A change to the
            // entity's fields must be applied to all five copies of this block.
            _result = new ExternalMediaSource(_tmpId,_tmpFrontendId,_tmpType,_tmpTreeUri,_tmpDisplayPath,_tmpPlatformId,_tmpIsActive,_tmpCreatedAt,_tmpLastScanAt,_tmpLastScanStatus,_tmpLastScanSummaryJson,_tmpEnableCovers,_tmpEnableScreenshots,_tmpEnableFanart,_tmpEnableLogos,_tmpEnableVideos);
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

  // An empty list tells Room that no type converter instance has to be supplied from outside for
  // this DAO. The class creates its own Converters in the field initializer above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
