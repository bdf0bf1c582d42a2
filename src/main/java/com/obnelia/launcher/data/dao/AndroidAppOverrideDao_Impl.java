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

import com.obnelia.launcher.data.entities.AndroidAppOverride;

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
 * Room implementation of AndroidAppOverrideDao over the `android_app_overrides` table. Writes
 * run in a transaction on Room's coroutine executor; reads are one-shot suspend calls or Flows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AndroidAppOverrideDao_Impl implements AndroidAppOverrideDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AndroidAppOverride> __insertionAdapterOfAndroidAppOverrideReplace;

  public AndroidAppOverrideDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAndroidAppOverrideReplace = new EntityInsertionAdapter<AndroidAppOverride>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `android_app_overrides` (`id`,`platformId`,`packageName`,`isEnabled`,`overriddenAt`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AndroidAppOverride entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getPackageName());
        statement.bindLong(4, entity.isEnabled() ? 1 : 0);
        statement.bindLong(5, entity.getOverriddenAt());
      }
    };
  }

  @Override
  public Flow<List<AndroidAppOverride>> getOverridesForPlatform(final String platformId) {
    final String _sql = "SELECT * FROM android_app_overrides WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"android_app_overrides"}, new Callable<List<AndroidAppOverride>>() {
      @Override
      @NonNull
      public List<AndroidAppOverride> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AndroidAppOverride> _result = new ArrayList<AndroidAppOverride>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AndroidAppOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesAndroidAppOverride(_cursor);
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
  public Object getOverridesForPlatformList(final String platformId, final Continuation<? super List<AndroidAppOverride>> $completion) {
    final String _sql = "SELECT * FROM android_app_overrides WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AndroidAppOverride>>() {
      @Override
      @NonNull
      public List<AndroidAppOverride> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AndroidAppOverride> _result = new ArrayList<AndroidAppOverride>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AndroidAppOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesAndroidAppOverride(_cursor);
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
  public Object getAllOverridesList(final Continuation<? super List<AndroidAppOverride>> $completion) {
    final String _sql = "SELECT * FROM android_app_overrides";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AndroidAppOverride>>() {
      @Override
      @NonNull
      public List<AndroidAppOverride> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AndroidAppOverride> _result = new ArrayList<AndroidAppOverride>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AndroidAppOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesAndroidAppOverride(_cursor);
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
  public Object upsert(final AndroidAppOverride override, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAndroidAppOverrideReplace.insert(override);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOverride(final String platformId, final String packageName, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM android_app_overrides WHERE platformId = ? AND packageName = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, packageName);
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
  public Object deleteOverridesForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM android_app_overrides WHERE platformId = ?";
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
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllShortcutOverrides(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM android_app_overrides WHERE platformId = ? AND packageName LIKE 'shortcut:%'";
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
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOverridesForUnavailableShortcuts(final String platformId, final List<String> validShortcutKeys, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM android_app_overrides WHERE platformId = ");
      _stringBuilder.append("?");
      _stringBuilder.append(" AND packageName LIKE 'shortcut:%' AND packageName NOT IN (");
      final int _inputSizeValidShortcutKeys = validShortcutKeys.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSizeValidShortcutKeys);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      for (String _item_validShortcutKeys : validShortcutKeys) {
        _stmt.bindString(_argIndex, _item_validShortcutKeys);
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
  public Object deleteOverridesForUninstalledApps(final String platformId, final List<String> installedPackageNames, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM android_app_overrides WHERE platformId = ");
      _stringBuilder.append("?");
      _stringBuilder.append(" AND packageName NOT LIKE 'shortcut:%' AND packageName NOT IN (");
      final int _inputSizeInstalledPackageNames = installedPackageNames.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSizeInstalledPackageNames);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      for (String _item_installedPackageNames : installedPackageNames) {
        _stmt.bindString(_argIndex, _item_installedPackageNames);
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
  public Object getOverride(final String platformId, final String packageName, final Continuation<? super AndroidAppOverride> $completion) {
    final String _sql = "SELECT * FROM android_app_overrides WHERE platformId = ? AND packageName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, packageName);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AndroidAppOverride>() {
      @Override
      @Nullable
      public AndroidAppOverride call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final AndroidAppOverride _result;
          if (_cursor.moveToFirst()) {
            final AndroidAppOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesAndroidAppOverride(_cursor);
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
  public Object getEnabledPlatformIdsForSelectionKey(final String selectionKey, final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT platformId FROM android_app_overrides WHERE packageName = ? AND packageName LIKE 'shortcut:%' AND isEnabled = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, selectionKey);
    _argIndex++;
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

  private AndroidAppOverride __entityCursorConverter_comObneliaLauncherDataEntitiesAndroidAppOverride(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
    final int _cursorIndexOfOverriddenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "overriddenAt");
    final long _tmpId = _cursor.getLong(_cursorIndexOfId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
    final boolean _tmpIsEnabled = _cursor.getInt(_cursorIndexOfIsEnabled) != 0;
    final long _tmpOverriddenAt = _cursor.getLong(_cursorIndexOfOverriddenAt);
    return new AndroidAppOverride(_tmpId,_tmpPlatformId,_tmpPackageName,_tmpIsEnabled,_tmpOverriddenAt);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
