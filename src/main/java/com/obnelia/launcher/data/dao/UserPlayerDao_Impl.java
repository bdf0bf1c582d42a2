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

import com.obnelia.launcher.data.entities.UserPlayer;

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
 * Room implementation of UserPlayerDao over the `user_players` table. Writes run in a
 * transaction on Room's coroutine executor; reads are one-shot suspend calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserPlayerDao_Impl implements UserPlayerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserPlayer> __insertionAdapterOfUserPlayerReplace;

  private final EntityDeletionOrUpdateAdapter<UserPlayer> __updateAdapterOfUserPlayer;

  private final EntityDeletionOrUpdateAdapter<UserPlayer> __deletionAdapterOfUserPlayer;

  public UserPlayerDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserPlayerReplace = new EntityInsertionAdapter<UserPlayer>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `user_players` (`id`,`platformId`,`uniqueId`,`name`,`emulatorPackage`,`amStartArguments`,`acceptedFilenameRegex`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserPlayer entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getUniqueId());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getEmulatorPackage());
        statement.bindString(6, entity.getAmStartArguments());
        statement.bindString(7, entity.getAcceptedFilenameRegex());
        statement.bindLong(8, entity.getCreatedAt());
      }
    };
    this.__updateAdapterOfUserPlayer = new EntityDeletionOrUpdateAdapter<UserPlayer>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `user_players` SET `id` = ?,`platformId` = ?,`uniqueId` = ?,`name` = ?,`emulatorPackage` = ?,`amStartArguments` = ?,`acceptedFilenameRegex` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserPlayer entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getUniqueId());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getEmulatorPackage());
        statement.bindString(6, entity.getAmStartArguments());
        statement.bindString(7, entity.getAcceptedFilenameRegex());
        statement.bindLong(8, entity.getCreatedAt());
        statement.bindString(9, entity.getId());
      }
    };
    this.__deletionAdapterOfUserPlayer = new EntityDeletionOrUpdateAdapter<UserPlayer>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `user_players` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserPlayer entity) {
        statement.bindString(1, entity.getId());
      }
    };
  }

  @Override
  public Object getPlayerByUniqueId(final String uniqueId, final Continuation<? super UserPlayer> $completion) {
    final String _sql = "SELECT * FROM user_players WHERE uniqueId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uniqueId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserPlayer>() {
      @Override
      @Nullable
      public UserPlayer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UserPlayer _result;
          if (_cursor.moveToFirst()) {
            final UserPlayer _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserPlayer(_cursor);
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
  public Object getPlayersByPlatformId(final String platformId, final Continuation<? super List<UserPlayer>> $completion) {
    final String _sql = "SELECT * FROM user_players WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserPlayer>>() {
      @Override
      @NonNull
      public List<UserPlayer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserPlayer> _result = new ArrayList<UserPlayer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserPlayer _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserPlayer(_cursor);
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
  public Object getAllUserPlayers(final Continuation<? super List<UserPlayer>> $completion) {
    final String _sql = "SELECT * FROM user_players";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserPlayer>>() {
      @Override
      @NonNull
      public List<UserPlayer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserPlayer> _result = new ArrayList<UserPlayer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserPlayer _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserPlayer(_cursor);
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
  public Object insert(final UserPlayer userPlayer, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfUserPlayerReplace.insertAndReturnId(userPlayer);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final UserPlayer userPlayer, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfUserPlayer.handle(userPlayer);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final UserPlayer userPlayer, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfUserPlayer.handle(userPlayer);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deletePlayersForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM user_players WHERE platformId = ?";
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

  private UserPlayer __entityCursorConverter_comObneliaLauncherDataEntitiesUserPlayer(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfEmulatorPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "emulatorPackage");
    final int _cursorIndexOfAmStartArguments = CursorUtil.getColumnIndexOrThrow(_cursor, "amStartArguments");
    final int _cursorIndexOfAcceptedFilenameRegex = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptedFilenameRegex");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpEmulatorPackage = _cursor.getString(_cursorIndexOfEmulatorPackage);
    final String _tmpAmStartArguments = _cursor.getString(_cursorIndexOfAmStartArguments);
    final String _tmpAcceptedFilenameRegex = _cursor.getString(_cursorIndexOfAcceptedFilenameRegex);
    final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
    return new UserPlayer(_tmpId,_tmpPlatformId,_tmpUniqueId,_tmpName,_tmpEmulatorPackage,_tmpAmStartArguments,_tmpAcceptedFilenameRegex,_tmpCreatedAt);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
