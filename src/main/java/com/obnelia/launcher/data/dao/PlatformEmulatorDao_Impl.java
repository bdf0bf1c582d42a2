package com.obnelia.launcher.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnelia.launcher.data.entities.PlatformEmulator;

import java.lang.Class;
import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of PlatformEmulatorDao over the `platform_emulators` table. Writes run
 * in a transaction on Room's coroutine executor; reads are one-shot suspend calls or Flows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlatformEmulatorDao_Impl implements PlatformEmulatorDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlatformEmulator> __insertionAdapterOfPlatformEmulatorReplace;

  private final EntityDeletionOrUpdateAdapter<PlatformEmulator> __updateAdapterOfPlatformEmulator;

  private final EntityDeletionOrUpdateAdapter<PlatformEmulator> __deletionAdapterOfPlatformEmulator;

  public PlatformEmulatorDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlatformEmulatorReplace = new EntityInsertionAdapter<PlatformEmulator>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `platform_emulators` (`id`,`platformId`,`emulatorPackage`,`coreName`,`playerUniqueId`,`isPrimary`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlatformEmulator entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getEmulatorPackage());
        if (entity.getCoreName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCoreName());
        }
        if (entity.getPlayerUniqueId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlayerUniqueId());
        }
        statement.bindLong(6, entity.isPrimary() ? 1 : 0);
      }
    };
    this.__updateAdapterOfPlatformEmulator = new EntityDeletionOrUpdateAdapter<PlatformEmulator>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `platform_emulators` SET `id` = ?,`platformId` = ?,`emulatorPackage` = ?,`coreName` = ?,`playerUniqueId` = ?,`isPrimary` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlatformEmulator entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getEmulatorPackage());
        if (entity.getCoreName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCoreName());
        }
        if (entity.getPlayerUniqueId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlayerUniqueId());
        }
        statement.bindLong(6, entity.isPrimary() ? 1 : 0);
        statement.bindString(7, entity.getId());
      }
    };
    this.__deletionAdapterOfPlatformEmulator = new EntityDeletionOrUpdateAdapter<PlatformEmulator>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `platform_emulators` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlatformEmulator entity) {
        statement.bindString(1, entity.getId());
      }
    };
  }

  @Override
  public Flow<List<PlatformEmulator>> getEmulatorsForPlatform(final String platformId) {
    final String _sql = "SELECT * FROM platform_emulators WHERE platformId = ? ORDER BY isPrimary DESC, rowid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"platform_emulators"}, new Callable<List<PlatformEmulator>>() {
      @Override
      @NonNull
      public List<PlatformEmulator> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PlatformEmulator> _result = new ArrayList<PlatformEmulator>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlatformEmulator _item = __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformEmulator(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getEmulatorsForPlatformList(final String platformId, final Continuation<? super List<PlatformEmulator>> $completion) {
    final String _sql = "SELECT * FROM platform_emulators WHERE platformId = ? ORDER BY isPrimary DESC, rowid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlatformEmulator>>() {
      @Override
      @NonNull
      public List<PlatformEmulator> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PlatformEmulator> _result = new ArrayList<PlatformEmulator>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlatformEmulator _item = __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformEmulator(_cursor);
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

  @Override
  public Object getPrimaryEmulator(final String platformId, final Continuation<? super PlatformEmulator> $completion) {
    final String _sql = "SELECT * FROM platform_emulators WHERE platformId = ? AND isPrimary = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlatformEmulator>() {
      @Override
      @Nullable
      public PlatformEmulator call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final PlatformEmulator _result;
          if (_cursor.moveToFirst()) {
            final PlatformEmulator _item = __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformEmulator(_cursor);
            _result = _item;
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

  @Override
  public Object insert(final PlatformEmulator platformEmulator, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfPlatformEmulatorReplace.insertAndReturnId(platformEmulator);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<PlatformEmulator> platformEmulators, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlatformEmulatorReplace.insert(platformEmulators);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final PlatformEmulator platformEmulator, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPlatformEmulator.handle(platformEmulator);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final PlatformEmulator platformEmulator, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPlatformEmulator.handle(platformEmulator);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEmulatorsForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM platform_emulators WHERE platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          _stmt.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM platform_emulators";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          _stmt.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearPrimaryEmulator(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_emulators SET isPrimary = 0 WHERE platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          _stmt.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object markAsPrimary(final String emulatorId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_emulators SET isPrimary = 1 WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, emulatorId);
      _argIndex++;
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          _stmt.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object hasEmulators(final String platformId, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM platform_emulators WHERE platformId = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0) != 0;
          } else {
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object setPrimaryEmulator(final String platformId, final String emulatorId,
      final Continuation<? super Unit> $completion) {
    // Clearing the old primary and marking the new one share one transaction, so readers never
    // see a platform with no primary or with two.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PlatformEmulatorDao.DefaultImpls.setPrimaryEmulator(PlatformEmulatorDao_Impl.this, platformId, emulatorId, __cont), $completion);
  }

  private PlatformEmulator __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformEmulator(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfEmulatorPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "emulatorPackage");
    final int _cursorIndexOfCoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "coreName");
    final int _cursorIndexOfPlayerUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "playerUniqueId");
    final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrimary");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpEmulatorPackage = _cursor.getString(_cursorIndexOfEmulatorPackage);
    final String _tmpCoreName;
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
    final boolean _tmpIsPrimary = _cursor.getInt(_cursorIndexOfIsPrimary) != 0;
    return new PlatformEmulator(_tmpId,_tmpPlatformId,_tmpEmulatorPackage,_tmpCoreName,_tmpPlayerUniqueId,_tmpIsPrimary);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
