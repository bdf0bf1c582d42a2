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

import com.obnelia.launcher.data.entities.RomFolder;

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
 * Room implementation of RomFolderDao over the `rom_folders` table. Writes run in a transaction
 * on Room's coroutine executor; reads are one-shot suspend calls or Flows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RomFolderDao_Impl implements RomFolderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RomFolder> __insertionAdapterOfRomFolderReplace;

  private final EntityDeletionOrUpdateAdapter<RomFolder> __deletionAdapterOfRomFolder;

  public RomFolderDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRomFolderReplace = new EntityInsertionAdapter<RomFolder>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `rom_folders` (`id`,`platformId`,`folderPath`,`subfolderDocId`,`addedAt`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RomFolder entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getFolderPath());
        if (entity.getSubfolderDocId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSubfolderDocId());
        }
        statement.bindLong(5, entity.getAddedAt());
      }
    };
    this.__deletionAdapterOfRomFolder = new EntityDeletionOrUpdateAdapter<RomFolder>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `rom_folders` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RomFolder entity) {
        statement.bindString(1, entity.getId());
      }
    };
  }

  @Override
  public Flow<List<RomFolder>> getFoldersForPlatform(final String platformId) {
    final String _sql = "SELECT * FROM rom_folders WHERE platformId = ? ORDER BY addedAt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"rom_folders"}, new Callable<List<RomFolder>>() {
      @Override
      @NonNull
      public List<RomFolder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomFolder> _result = new ArrayList<RomFolder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomFolder _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomFolder(_cursor);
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
  public Object getFoldersForPlatformList(final String platformId, final Continuation<? super List<RomFolder>> $completion) {
    final String _sql = "SELECT * FROM rom_folders WHERE platformId = ? ORDER BY addedAt";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomFolder>>() {
      @Override
      @NonNull
      public List<RomFolder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomFolder> _result = new ArrayList<RomFolder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomFolder _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomFolder(_cursor);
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
  public Object getAllDistinctFolderPaths(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT folderPath FROM rom_folders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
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
  public Object getFoldersByRootPath(final String rootPath, final Continuation<? super List<RomFolder>> $completion) {
    final String _sql = "SELECT * FROM rom_folders WHERE folderPath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, rootPath);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomFolder>>() {
      @Override
      @NonNull
      public List<RomFolder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomFolder> _result = new ArrayList<RomFolder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomFolder _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomFolder(_cursor);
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
  public Object getFoldersByRootPaths(final List<String> rootPaths, final Continuation<? super List<RomFolder>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM rom_folders WHERE folderPath IN (");
    final int _inputSizeRootPaths = rootPaths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRootPaths);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizeRootPaths);
    int _argIndex = 1;
    for (String _item_rootPaths : rootPaths) {
      _statement.bindString(_argIndex, _item_rootPaths);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomFolder>>() {
      @Override
      @NonNull
      public List<RomFolder> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomFolder> _result = new ArrayList<RomFolder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomFolder _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomFolder(_cursor);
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
  public Object insert(final RomFolder folder, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRomFolderReplace.insert(folder);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<RomFolder> folders, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRomFolderReplace.insert(folders);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final RomFolder folder, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfRomFolder.handle(folder);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFoldersByRootPath(final String rootPath, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM rom_folders WHERE folderPath = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, rootPath);
      _argIndex++;
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFoldersByRootPaths(final List<String> rootPaths, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM rom_folders WHERE folderPath IN (");
      final int _inputSizeRootPaths = rootPaths.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRootPaths);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      for (String _item_rootPaths : rootPaths) {
        _stmt.bindString(_argIndex, _item_rootPaths);
        _argIndex++;
      }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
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
      final String _sql = "DELETE FROM rom_folders";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  private RomFolder __entityCursorConverter_comObneliaLauncherDataEntitiesRomFolder(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folderPath");
    final int _cursorIndexOfSubfolderDocId = CursorUtil.getColumnIndexOrThrow(_cursor, "subfolderDocId");
    final int _cursorIndexOfAddedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAt");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpFolderPath = _cursor.getString(_cursorIndexOfFolderPath);
    final String _tmpSubfolderDocId;
    if (_cursor.isNull(_cursorIndexOfSubfolderDocId)) {
      _tmpSubfolderDocId = null;
    } else {
      _tmpSubfolderDocId = _cursor.getString(_cursorIndexOfSubfolderDocId);
    }
    final long _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt);
    return new RomFolder(_tmpId,_tmpPlatformId,_tmpFolderPath,_tmpSubfolderDocId,_tmpAddedAt);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
