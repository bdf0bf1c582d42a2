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

import com.obnelia.launcher.data.entities.GameReference;
import com.obnelia.launcher.data.entities.CollectionGame;
import com.obnelia.launcher.data.entities.RomEntry;
import com.obnelia.launcher.data.entities.UserCollection;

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
 * Room implementation of UserCollectionDao over `user_collections` and `collection_games`. Writes
 * run in a transaction on Room's coroutine executor; reads are one-shot suspend calls or Flows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserCollectionDao_Impl implements UserCollectionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserCollection> __insertionAdapterOfUserCollectionIgnore;

  private final EntityDeletionOrUpdateAdapter<UserCollection> __updateAdapterOfUserCollection;

  private final EntityInsertionAdapter<CollectionGame> __insertionAdapterOfCollectionGameIgnore;

  public UserCollectionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserCollectionIgnore = new EntityInsertionAdapter<UserCollection>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `user_collections` (`id`,`name`,`description`,`coverUri`,`backgroundUri`,`logoUri`,`display_order`,`isVisible`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserCollection entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        if (entity.getCoverUri() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCoverUri());
        }
        if (entity.getBackgroundUri() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBackgroundUri());
        }
        if (entity.getLogoUri() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLogoUri());
        }
        statement.bindLong(7, entity.getDisplayOrder());
        statement.bindLong(8, entity.isVisible() ? 1 : 0);
        statement.bindLong(9, entity.getCreatedAt());
      }
    };
    this.__updateAdapterOfUserCollection = new EntityDeletionOrUpdateAdapter<UserCollection>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `user_collections` SET `id` = ?,`name` = ?,`description` = ?,`coverUri` = ?,`backgroundUri` = ?,`logoUri` = ?,`display_order` = ?,`isVisible` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserCollection entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        if (entity.getCoverUri() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCoverUri());
        }
        if (entity.getBackgroundUri() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBackgroundUri());
        }
        if (entity.getLogoUri() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLogoUri());
        }
        statement.bindLong(7, entity.getDisplayOrder());
        statement.bindLong(8, entity.isVisible() ? 1 : 0);
        statement.bindLong(9, entity.getCreatedAt());
        statement.bindString(10, entity.getId());
      }
    };
    this.__insertionAdapterOfCollectionGameIgnore = new EntityInsertionAdapter<CollectionGame>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `collection_games` (`collectionId`,`romId`,`platformId`,`addedAt`,`customOrder`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CollectionGame entity) {
        statement.bindString(1, entity.getCollectionId());
        statement.bindString(2, entity.getRomId());
        statement.bindString(3, entity.getPlatformId());
        statement.bindLong(4, entity.getAddedAt());
        if (entity.getCustomOrder() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getCustomOrder());
        }
      }
    };
  }

  @Override
  public Flow<List<UserCollection>> getAllCollections() {
    final String _sql = "SELECT * FROM user_collections ORDER BY display_order ASC, createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user_collections"}, new Callable<List<UserCollection>>() {
      @Override
      @NonNull
      public List<UserCollection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserCollection> _result = new ArrayList<UserCollection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserCollection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserCollection(_cursor);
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
  public Object getAllCollectionsSync(final Continuation<? super List<UserCollection>> $completion) {
    final String _sql = "SELECT * FROM user_collections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserCollection>>() {
      @Override
      @NonNull
      public List<UserCollection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserCollection> _result = new ArrayList<UserCollection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserCollection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserCollection(_cursor);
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
  public Flow<List<UserCollection>> getVisibleCollections() {
    final String _sql = "SELECT * FROM user_collections WHERE isVisible = 1 ORDER BY display_order ASC, createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user_collections"}, new Callable<List<UserCollection>>() {
      @Override
      @NonNull
      public List<UserCollection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserCollection> _result = new ArrayList<UserCollection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserCollection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserCollection(_cursor);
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
  public Object getVisibleCollectionsSync(final Continuation<? super List<UserCollection>> $completion) {
    final String _sql = "SELECT * FROM user_collections WHERE isVisible = 1 ORDER BY display_order ASC, createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserCollection>>() {
      @Override
      @NonNull
      public List<UserCollection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserCollection> _result = new ArrayList<UserCollection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserCollection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserCollection(_cursor);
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
  public Object getCollectionById(final String collectionId, final Continuation<? super UserCollection> $completion) {
    final String _sql = "SELECT * FROM user_collections WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserCollection>() {
      @Override
      @Nullable
      public UserCollection call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UserCollection _result;
          if (_cursor.moveToFirst()) {
            final UserCollection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserCollection(_cursor);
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
  public Object getNextDisplayOrder(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT MAX(display_order) FROM user_collections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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
  public Object insertCollection(final UserCollection collection, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserCollectionIgnore.insert(collection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateCollection(final UserCollection collection, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfUserCollection.handle(collection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateCollectionName(final String collectionId, final String name, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE user_collections SET name = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, name);
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object updateCollectionCover(final String collectionId, final String coverUri, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE user_collections SET coverUri = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (coverUri == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, coverUri);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object updateCollectionLogo(final String collectionId, final String logoUri, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE user_collections SET logoUri = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (logoUri == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, logoUri);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object updateCollectionBackground(final String collectionId, final String backgroundUri, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE user_collections SET backgroundUri = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (backgroundUri == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, backgroundUri);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object updateCollectionDescription(final String collectionId, final String description, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE user_collections SET description = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (description == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, description);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object updateCollectionVisibility(final String collectionId, final boolean isVisible, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE user_collections SET isVisible = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, isVisible ? 1 : 0);
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object updateCollectionOrder(final String collectionId, final int order, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE user_collections SET display_order = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, order);
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object deleteCollection(final String collectionId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM user_collections WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object addGameToCollection(final CollectionGame entry, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCollectionGameIgnore.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object addGamesToCollection(final List<CollectionGame> entries, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCollectionGameIgnore.insert(entries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object removeGameFromCollection(final String collectionId, final String romId, final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM collection_games WHERE collectionId = ? AND romId = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, collectionId);
      _argIndex++;
      _stmt.bindString(_argIndex, romId);
      _argIndex++;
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
  public Object removeAllGamesFromCollection(final String collectionId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM collection_games WHERE collectionId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, collectionId);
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
  public Object getGamesInCollectionForUserOrder(final String collectionId, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT r.* FROM roms r INNER JOIN collection_games cg ON r.id = cg.romId AND r.platformId = cg.platformId WHERE cg.collectionId = ? ORDER BY cg.customOrder IS NULL ASC, cg.customOrder ASC, COALESCE(r.customName, r.displayName) COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomEntry>>() {
      @Override
      @NonNull
      public List<RomEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomEntry> _result = new ArrayList<RomEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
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
  public Object getGamesInCollectionLastChunk(final String collectionId, final int limit, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT r.* FROM roms r INNER JOIN collection_games cg ON r.id = cg.romId AND r.platformId = cg.platformId WHERE cg.collectionId = ? ORDER BY cg.customOrder IS NULL DESC, cg.customOrder DESC, COALESCE(r.customName, r.displayName) COLLATE NOCASE DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    _statement.bindLong(_argIndex, limit);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomEntry>>() {
      @Override
      @NonNull
      public List<RomEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomEntry> _result = new ArrayList<RomEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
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
  public Object getGamesInCollectionChunk(final String collectionId, final int limit, final int offset, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT r.* FROM roms r INNER JOIN collection_games cg ON r.id = cg.romId AND r.platformId = cg.platformId WHERE cg.collectionId = ? ORDER BY cg.customOrder IS NULL ASC, cg.customOrder ASC, COALESCE(r.customName, r.displayName) COLLATE NOCASE ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    _statement.bindLong(_argIndex, limit);
    _argIndex++;
    _statement.bindLong(_argIndex, offset);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomEntry>>() {
      @Override
      @NonNull
      public List<RomEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomEntry> _result = new ArrayList<RomEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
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
  public Object getCollectionGameEntries(final String collectionId, final Continuation<? super List<CollectionGame>> $completion) {
    final String _sql = "SELECT * FROM collection_games WHERE collectionId = ? ORDER BY customOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CollectionGame>>() {
      @Override
      @NonNull
      public List<CollectionGame> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CollectionGame> _result = new ArrayList<CollectionGame>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CollectionGame _item = __entityCursorConverter_comObneliaLauncherDataEntitiesCollectionGame(_cursor);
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
  public Object getGameReferencesForOrderInitialization(final String collectionId, final Continuation<? super List<GameReference>> $completion) {
    final String _sql = "SELECT r.id, r.platformId FROM roms r INNER JOIN collection_games cg ON r.id = cg.romId AND r.platformId = cg.platformId WHERE cg.collectionId = ? ORDER BY COALESCE(r.customName, r.displayName) COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameReference>>() {
      @Override
      @NonNull
      public List<GameReference> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameReference> _result = new ArrayList<GameReference>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpPlatformId = _cursor.getString(1);
            _result.add(new GameReference(_tmpRomId,_tmpPlatformId));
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
  public Object getNextCollectionGameOrder(final String collectionId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT MAX(customOrder) FROM collection_games WHERE collectionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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
  public Object updateGameOrder(final String collectionId, final String romId, final String platformId, final Integer order, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE collection_games SET customOrder = ? WHERE collectionId = ? AND romId = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (order == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, order);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, collectionId);
      _argIndex++;
      _stmt.bindString(_argIndex, romId);
      _argIndex++;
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
  public Object hasCollectionGamesWithMissingOrder(final String collectionId, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM collection_games WHERE collectionId = ? AND customOrder IS NULL)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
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
  public Object isGameInCollection(final String collectionId, final String romId, final String platformId, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM collection_games WHERE collectionId = ? AND romId = ? AND platformId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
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
  public Object getCollectionMembershipExports(final List<String> collectionIds, final Continuation<? super List<CollectionMembershipExport>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT cg.collectionId, cg.platformId, cg.addedAt, cg.customOrder, r.crc32, r.sizeBytes, r.fileName FROM collection_games cg INNER JOIN roms r ON r.id = cg.romId AND r.platformId = cg.platformId WHERE cg.collectionId IN (");
    final int _inputSizeCollectionIds = collectionIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeCollectionIds);
    _stringBuilder.append(") ORDER BY cg.collectionId ASC, cg.customOrder ASC");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizeCollectionIds);
    int _argIndex = 1;
    for (String _item_collectionIds : collectionIds) {
      _statement.bindString(_argIndex, _item_collectionIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CollectionMembershipExport>>() {
      @Override
      @NonNull
      public List<CollectionMembershipExport> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CollectionMembershipExport> _result = new ArrayList<CollectionMembershipExport>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpCollectionId = _cursor.getString(0);
            final String _tmpPlatformId = _cursor.getString(1);
            final Long _tmpAddedAt;
            if (_cursor.isNull(2)) {
              _tmpAddedAt = null;
            } else {
              _tmpAddedAt = _cursor.getLong(2);
            }
            final Integer _tmpCustomOrder;
            if (_cursor.isNull(3)) {
              _tmpCustomOrder = null;
            } else {
              _tmpCustomOrder = _cursor.getInt(3);
            }
            final String _tmpCrc32;
            if (_cursor.isNull(4)) {
              _tmpCrc32 = null;
            } else {
              _tmpCrc32 = _cursor.getString(4);
            }
            final Long _tmpSizeBytes;
            if (_cursor.isNull(5)) {
              _tmpSizeBytes = null;
            } else {
              _tmpSizeBytes = _cursor.getLong(5);
            }
            final String _tmpFileName = _cursor.getString(6);
            _result.add(new CollectionMembershipExport(_tmpCollectionId,_tmpPlatformId,_tmpAddedAt,_tmpCustomOrder,_tmpCrc32,_tmpSizeBytes,_tmpFileName));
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
  public Object getCollectionMembershipSnapshotsForRoms(final String platformId, final List<String> romIds, final Continuation<? super List<CollectionMembershipSnapshot>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT cg.collectionId, cg.romId, cg.platformId, cg.addedAt, cg.customOrder, r.fileName, r.sizeBytes, r.crc32 FROM collection_games cg INNER JOIN roms r ON r.id = cg.romId AND r.platformId = cg.platformId WHERE cg.platformId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND cg.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSizeRomIds);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    for (String _item_romIds : romIds) {
      _statement.bindString(_argIndex, _item_romIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CollectionMembershipSnapshot>>() {
      @Override
      @NonNull
      public List<CollectionMembershipSnapshot> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<CollectionMembershipSnapshot> _result = new ArrayList<CollectionMembershipSnapshot>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpCollectionId = _cursor.getString(0);
            final String _tmpOldRomId = _cursor.getString(1);
            final String _tmpPlatformId = _cursor.getString(2);
            final long _tmpAddedAt = _cursor.getLong(3);
            final Integer _tmpCustomOrder;
            if (_cursor.isNull(4)) {
              _tmpCustomOrder = null;
            } else {
              _tmpCustomOrder = _cursor.getInt(4);
            }
            final String _tmpFileName = _cursor.getString(5);
            final Long _tmpSizeBytes;
            if (_cursor.isNull(6)) {
              _tmpSizeBytes = null;
            } else {
              _tmpSizeBytes = _cursor.getLong(6);
            }
            final String _tmpCrc32;
            if (_cursor.isNull(7)) {
              _tmpCrc32 = null;
            } else {
              _tmpCrc32 = _cursor.getString(7);
            }
            _result.add(new CollectionMembershipSnapshot(_tmpCollectionId,_tmpOldRomId,_tmpPlatformId,_tmpAddedAt,_tmpCustomOrder,_tmpFileName,_tmpSizeBytes,_tmpCrc32));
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
  public Object getCollectionsForGame(final String romId, final String platformId, final Continuation<? super List<UserCollection>> $completion) {
    final String _sql = "SELECT c.* FROM user_collections c INNER JOIN collection_games cg ON c.id = cg.collectionId WHERE cg.romId = ? AND cg.platformId = ? ORDER BY c.name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserCollection>>() {
      @Override
      @NonNull
      public List<UserCollection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserCollection> _result = new ArrayList<UserCollection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserCollection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserCollection(_cursor);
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
  public Object countGamesInCollection(final String collectionId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM collection_games WHERE collectionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, collectionId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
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

  private CollectionGame __entityCursorConverter_comObneliaLauncherDataEntitiesCollectionGame(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionId");
    final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfAddedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAt");
    final int _cursorIndexOfCustomOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "customOrder");
    final String _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
    final String _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final long _tmpAddedAt = _cursor.getLong(_cursorIndexOfAddedAt);
    final Integer _tmpCustomOrder;
    if (_cursor.isNull(_cursorIndexOfCustomOrder)) {
      _tmpCustomOrder = null;
    } else {
      _tmpCustomOrder = _cursor.getInt(_cursorIndexOfCustomOrder);
    }
    return new CollectionGame(_tmpCollectionId,_tmpRomId,_tmpPlatformId,_tmpAddedAt,_tmpCustomOrder);
  }

  private RomEntry __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
    final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
    final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
    final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
    final int _cursorIndexOfCrc32 = CursorUtil.getColumnIndexOrThrow(_cursor, "crc32");
    final int _cursorIndexOfScrapedTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedTitle");
    final int _cursorIndexOfScrapedGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedGenre");
    final int _cursorIndexOfScrapedReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedReleaseDate");
    final int _cursorIndexOfScrapedPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedPublisher");
    final int _cursorIndexOfScrapedDeveloper = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedDeveloper");
    final int _cursorIndexOfScrapedDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "scrapedDescription");
    final int _cursorIndexOfLastScraped = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScraped");
    final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
    final int _cursorIndexOfCustomPlayerUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "customPlayerUniqueId");
    final int _cursorIndexOfBackgroundMusicUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundMusicUri");
    final int _cursorIndexOfParentM3uRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentM3uRomId");
    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
    final int _cursorIndexOfLastLaunched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLaunched");
    final int _cursorIndexOfDisplayPreference = CursorUtil.getColumnIndexOrThrow(_cursor, "displayPreference");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpUri = _cursor.getString(_cursorIndexOfUri);
    final String _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
    final String _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
    final String _tmpCustomName;
    if (_cursor.isNull(_cursorIndexOfCustomName)) {
      _tmpCustomName = null;
    } else {
      _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
    }
    final Long _tmpSizeBytes;
    if (_cursor.isNull(_cursorIndexOfSizeBytes)) {
      _tmpSizeBytes = null;
    } else {
      _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
    }
    final Long _tmpLastModified;
    if (_cursor.isNull(_cursorIndexOfLastModified)) {
      _tmpLastModified = null;
    } else {
      _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
    }
    final String _tmpCrc32;
    if (_cursor.isNull(_cursorIndexOfCrc32)) {
      _tmpCrc32 = null;
    } else {
      _tmpCrc32 = _cursor.getString(_cursorIndexOfCrc32);
    }
    final String _tmpScrapedTitle;
    if (_cursor.isNull(_cursorIndexOfScrapedTitle)) {
      _tmpScrapedTitle = null;
    } else {
      _tmpScrapedTitle = _cursor.getString(_cursorIndexOfScrapedTitle);
    }
    final String _tmpScrapedGenre;
    if (_cursor.isNull(_cursorIndexOfScrapedGenre)) {
      _tmpScrapedGenre = null;
    } else {
      _tmpScrapedGenre = _cursor.getString(_cursorIndexOfScrapedGenre);
    }
    final String _tmpScrapedReleaseDate;
    if (_cursor.isNull(_cursorIndexOfScrapedReleaseDate)) {
      _tmpScrapedReleaseDate = null;
    } else {
      _tmpScrapedReleaseDate = _cursor.getString(_cursorIndexOfScrapedReleaseDate);
    }
    final String _tmpScrapedPublisher;
    if (_cursor.isNull(_cursorIndexOfScrapedPublisher)) {
      _tmpScrapedPublisher = null;
    } else {
      _tmpScrapedPublisher = _cursor.getString(_cursorIndexOfScrapedPublisher);
    }
    final String _tmpScrapedDeveloper;
    if (_cursor.isNull(_cursorIndexOfScrapedDeveloper)) {
      _tmpScrapedDeveloper = null;
    } else {
      _tmpScrapedDeveloper = _cursor.getString(_cursorIndexOfScrapedDeveloper);
    }
    final String _tmpScrapedDescription;
    if (_cursor.isNull(_cursorIndexOfScrapedDescription)) {
      _tmpScrapedDescription = null;
    } else {
      _tmpScrapedDescription = _cursor.getString(_cursorIndexOfScrapedDescription);
    }
    final Long _tmpLastScraped;
    if (_cursor.isNull(_cursorIndexOfLastScraped)) {
      _tmpLastScraped = null;
    } else {
      _tmpLastScraped = _cursor.getLong(_cursorIndexOfLastScraped);
    }
    final boolean _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
    final String _tmpCustomPlayerUniqueId;
    if (_cursor.isNull(_cursorIndexOfCustomPlayerUniqueId)) {
      _tmpCustomPlayerUniqueId = null;
    } else {
      _tmpCustomPlayerUniqueId = _cursor.getString(_cursorIndexOfCustomPlayerUniqueId);
    }
    final String _tmpBackgroundMusicUri;
    if (_cursor.isNull(_cursorIndexOfBackgroundMusicUri)) {
      _tmpBackgroundMusicUri = null;
    } else {
      _tmpBackgroundMusicUri = _cursor.getString(_cursorIndexOfBackgroundMusicUri);
    }
    final String _tmpParentM3uRomId;
    if (_cursor.isNull(_cursorIndexOfParentM3uRomId)) {
      _tmpParentM3uRomId = null;
    } else {
      _tmpParentM3uRomId = _cursor.getString(_cursorIndexOfParentM3uRomId);
    }
    final boolean _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
    final Long _tmpLastLaunched;
    if (_cursor.isNull(_cursorIndexOfLastLaunched)) {
      _tmpLastLaunched = null;
    } else {
      _tmpLastLaunched = _cursor.getLong(_cursorIndexOfLastLaunched);
    }
    final String _tmpDisplayPreference;
    if (_cursor.isNull(_cursorIndexOfDisplayPreference)) {
      _tmpDisplayPreference = null;
    } else {
      _tmpDisplayPreference = _cursor.getString(_cursorIndexOfDisplayPreference);
    }
    return new RomEntry(_tmpId,_tmpPlatformId,_tmpUri,_tmpFileName,_tmpDisplayName,_tmpCustomName,_tmpSizeBytes,_tmpLastModified,_tmpCrc32,_tmpScrapedTitle,_tmpScrapedGenre,_tmpScrapedReleaseDate,_tmpScrapedPublisher,_tmpScrapedDeveloper,_tmpScrapedDescription,_tmpLastScraped,_tmpIsHidden,_tmpCustomPlayerUniqueId,_tmpBackgroundMusicUri,_tmpParentM3uRomId,_tmpIsFavorite,_tmpLastLaunched,_tmpDisplayPreference);
  }

  private UserCollection __entityCursorConverter_comObneliaLauncherDataEntitiesUserCollection(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfCoverUri = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUri");
    final int _cursorIndexOfBackgroundUri = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundUri");
    final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
    final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "display_order");
    final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpDescription;
    if (_cursor.isNull(_cursorIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
    }
    final String _tmpCoverUri;
    if (_cursor.isNull(_cursorIndexOfCoverUri)) {
      _tmpCoverUri = null;
    } else {
      _tmpCoverUri = _cursor.getString(_cursorIndexOfCoverUri);
    }
    final String _tmpBackgroundUri;
    if (_cursor.isNull(_cursorIndexOfBackgroundUri)) {
      _tmpBackgroundUri = null;
    } else {
      _tmpBackgroundUri = _cursor.getString(_cursorIndexOfBackgroundUri);
    }
    final String _tmpLogoUri;
    if (_cursor.isNull(_cursorIndexOfLogoUri)) {
      _tmpLogoUri = null;
    } else {
      _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
    }
    final int _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
    final boolean _tmpIsVisible = _cursor.getInt(_cursorIndexOfIsVisible) != 0;
    final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
    return new UserCollection(_tmpId,_tmpName,_tmpDescription,_tmpCoverUri,_tmpBackgroundUri,_tmpLogoUri,_tmpDisplayOrder,_tmpIsVisible,_tmpCreatedAt);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
