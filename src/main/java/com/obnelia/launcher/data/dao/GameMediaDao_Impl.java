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

import com.obnelia.launcher.data.Converters;
import com.obnelia.launcher.data.entities.MediaType;
import com.obnelia.launcher.data.entities.MediaSource;
import com.obnelia.launcher.data.entities.GameMedia;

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
 * Room implementation of GameMediaDao over the `game_media` table (covers, screenshots, fanart,
 * logos and videos per ROM), joined with `roms` for the per-ROM lists. Writes run in a transaction
 * on Room's coroutine executor; reads are one-shot suspend calls or Flows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GameMediaDao_Impl implements GameMediaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GameMedia> __insertionAdapterOfGameMediaReplace;

  private final Converters __converters = new Converters();

  public GameMediaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGameMediaReplace = new EntityInsertionAdapter<GameMedia>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `game_media` (`id`,`romId`,`platformId`,`mediaType`,`uri`,`source`,`externalSourceId`,`isActive`,`sortOrder`,`width`,`height`,`providerName`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GameMedia entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getRomId());
        statement.bindString(3, entity.getPlatformId());
        statement.bindString(4, __converters.fromMediaType(entity.getMediaType()));
        statement.bindString(5, entity.getUri());
        statement.bindString(6, __converters.fromMediaSource(entity.getSource()));
        if (entity.getExternalSourceId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getExternalSourceId());
        }
        statement.bindLong(8, entity.isActive() ? 1 : 0);
        statement.bindLong(9, entity.getSortOrder());
        if (entity.getWidth() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getWidth());
        }
        if (entity.getHeight() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getHeight());
        }
        if (entity.getProviderName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getProviderName());
        }
        statement.bindLong(13, entity.getCreatedAt());
      }
    };
  }

  @Override
  public Object insert(final GameMedia media, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGameMediaReplace.insert(media);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<GameMedia> mediaList, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGameMediaReplace.insert(mediaList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getById(final String mediaId, final Continuation<? super GameMedia> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, mediaId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GameMedia>() {
      @Override
      @Nullable
      public GameMedia call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final GameMedia _result;
          if (_cursor.moveToFirst()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object deleteById(final String mediaId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, mediaId);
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
  public Object updateSortOrder(final String mediaId, final int sortOrder, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_media SET sortOrder = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sortOrder);
      _argIndex++;
      _stmt.bindString(_argIndex, mediaId);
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
  public Object getAllCovers(final String romId, final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'COVER' AND isActive = 1 ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getAllScreenshots(final String romId, final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'SCREENSHOT' ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getAllFanart(final String romId, final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'FANART' ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getAllVideos(final String romId, final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'VIDEO' ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getActiveMedia(final String romId, final String platformId, final MediaType mediaType, final Continuation<? super GameMedia> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = ? AND isActive = 1 ORDER BY sortOrder, id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, __converters.fromMediaType(mediaType));
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GameMedia>() {
      @Override
      @Nullable
      public GameMedia call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final GameMedia _result;
          if (_cursor.moveToFirst()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Flow<List<GameMedia>> observeAllMediaForRom(final String romId, final String platformId) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? ORDER BY mediaType, sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"game_media"}, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getAllMediaForRom(final String romId, final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? ORDER BY mediaType, sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getMediaByType(final String romId, final String platformId, final MediaType mediaType, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = ? ORDER BY isActive DESC, sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, __converters.fromMediaType(mediaType));
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getMediaByTypeForPlatform(final String platformId, final MediaType mediaType, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE platformId = ? AND mediaType = ? ORDER BY romId, isActive DESC, sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, __converters.fromMediaType(mediaType));
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object deactivateAllOfType(final String romId, final String platformId, final MediaType mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_media SET isActive = 0 WHERE romId = ? AND platformId = ? AND mediaType = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, romId);
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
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
  public Object activateMedia(final String mediaId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_media SET isActive = 1 WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, mediaId);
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
  public Object deleteByType(final String romId, final String platformId, final MediaType mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, romId);
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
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
  public Object deleteBySourceForRom(final String romId, final String platformId, final MediaSource source, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE romId = ? AND platformId = ? AND source = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, romId);
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaSource(source));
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
  public Object deleteByTypeAndSourceForRom(final String romId, final String platformId, final MediaType mediaType, final MediaSource source, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = ? AND source = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, romId);
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaSource(source));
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
  public Object deleteBySourceForPlatform(final String platformId, final MediaSource source, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ? AND source = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaSource(source));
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
  public Object deleteByTypeForPlatform(final String platformId, final MediaType mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ? AND mediaType = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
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
  public Object clearScrapedMediaForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ? AND source = 'SCRAPED'";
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
  public Object clearScrapedMediaByTypeForPlatform(final String platformId, final MediaType mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ? AND mediaType = ? AND source = 'SCRAPED'";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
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
  public Object clearScrapedMediaByTypesForPlatform(final String platformId, final List<? extends MediaType> mediaTypes, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM game_media WHERE platformId = ");
      _stringBuilder.append("?");
      _stringBuilder.append(" AND mediaType IN (");
      final int _inputSizeMediaTypes = mediaTypes.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMediaTypes);
      _stringBuilder.append(") AND source = 'SCRAPED'");
      final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      for (MediaType _item_mediaTypes : mediaTypes) {
        _stmt.bindString(_argIndex, __converters.fromMediaType(_item_mediaTypes));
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
  public Object getScrapedMediaUrisForPlatform(final String platformId, final List<? extends MediaType> mediaTypes, final Continuation<? super List<String>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT uri FROM game_media WHERE platformId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND mediaType IN (");
    final int _inputSizeMediaTypes = mediaTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeMediaTypes);
    _stringBuilder.append(") AND source = 'SCRAPED'");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSizeMediaTypes);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    for (MediaType _item_mediaTypes : mediaTypes) {
      _statement.bindString(_argIndex, __converters.fromMediaType(_item_mediaTypes));
      _argIndex++;
    }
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
  public Object getUserMediaKeysForPlatform(final String platformId, final Continuation<? super List<UserMediaKey>> $completion) {
    final String _sql = "SELECT romId, mediaType FROM game_media WHERE platformId = ? AND source != 'SCRAPED'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserMediaKey>>() {
      @Override
      @NonNull
      public List<UserMediaKey> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserMediaKey> _result = new ArrayList<UserMediaKey>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final MediaType _tmpMediaType = __converters.toMediaType(_cursor.getString(1));
            _result.add(new UserMediaKey(_tmpRomId,_tmpMediaType));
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
  public Object getMediaKeysForPlatform(final String platformId, final Continuation<? super List<UserMediaKey>> $completion) {
    final String _sql = "SELECT romId, mediaType FROM game_media WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserMediaKey>>() {
      @Override
      @NonNull
      public List<UserMediaKey> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserMediaKey> _result = new ArrayList<UserMediaKey>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final MediaType _tmpMediaType = __converters.toMediaType(_cursor.getString(1));
            _result.add(new UserMediaKey(_tmpRomId,_tmpMediaType));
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
  public Object getPlatformIdsForExternalSource(final String externalSourceId, final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT platformId FROM game_media WHERE externalSourceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, externalSourceId);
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

  @Override
  public Object deleteByExternalSourceId(final String externalSourceId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE externalSourceId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, externalSourceId);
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
  public Object deleteByExternalSourceIdAndType(final String externalSourceId, final MediaType mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE externalSourceId = ? AND mediaType = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, externalSourceId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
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
  public Object deleteByExternalSourceIdForPlatform(final String externalSourceId, final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE externalSourceId = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, externalSourceId);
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
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOrphanExternalMedia(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE externalSourceId IS NOT NULL AND externalSourceId != '' AND externalSourceId NOT IN (SELECT id FROM external_media_sources)";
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

  @Override
  public Object deleteStaleExternalMedia(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE externalSourceId IS NOT NULL AND externalSourceId != '' AND NOT EXISTS (SELECT 1 FROM roms re WHERE re.id = game_media.romId AND re.platformId = game_media.platformId)";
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

  @Override
  public Object deleteOrphanExternalMediaForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ? AND externalSourceId IS NOT NULL AND externalSourceId != '' AND externalSourceId NOT IN (SELECT id FROM external_media_sources)";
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
  public Object deleteStaleExternalMediaForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ? AND externalSourceId IS NOT NULL AND externalSourceId != '' AND NOT EXISTS (SELECT 1 FROM roms re WHERE re.id = game_media.romId AND re.platformId = game_media.platformId)";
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
  public Object clearScrapedMediaByType(final String platformId, final String mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ? AND mediaType = ? AND source = 'SCRAPED'";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, mediaType);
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
  public Object countRomsMissingCover(final String platformId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms re WHERE re.platformId = ? AND NOT EXISTS (SELECT 1 FROM game_media gm WHERE gm.romId = re.id AND gm.platformId = ? AND gm.mediaType = 'COVER' AND gm.isActive = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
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

  @Override
  public Object countRomsMissingMediaType(final String platformId, final String mediaType, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms re WHERE re.platformId = ? AND NOT EXISTS (SELECT 1 FROM game_media gm WHERE gm.romId = re.id AND gm.platformId = ? AND gm.mediaType = ? AND gm.isActive = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, mediaType);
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

  @Override
  public Object getRomIdsMissingCoverChunk(final String platformId, final int limit, final int offset, final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT re.id FROM roms re WHERE re.platformId = ? AND NOT EXISTS (SELECT 1 FROM game_media gm WHERE gm.romId = re.id AND gm.platformId = ? AND gm.mediaType = 'COVER' AND gm.isActive = 1) LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, limit);
    _argIndex++;
    _statement.bindLong(_argIndex, offset);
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

  @Override
  public Object countRomsMissingAnyMediaTypeOrMetadata(final String platformId, final int includeCover, final int includeScreenshots, final int includeFanart, final int includeLogo, final int includeVideo, final int includeMetadata, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms re WHERE re.platformId = ? AND ( (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'COVER' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'FANART' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1)) OR (? = 1 AND (re.scrapedDescription IS NULL OR re.scrapedDescription = '' OR re.scrapedGenre IS NULL OR re.scrapedGenre = '' OR re.scrapedDeveloper IS NULL OR re.scrapedDeveloper = '')) )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 12);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeCover);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeScreenshots);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeFanart);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeLogo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeVideo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeMetadata);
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

  @Override
  public Object getRomIdsMissingAnyMediaTypeOrMetadataChunk(final String platformId, final int includeCover, final int includeScreenshots, final int includeFanart, final int includeLogo, final int includeVideo, final int includeMetadata, final int limit, final int offset, final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT re.id FROM roms re WHERE re.platformId = ? AND ( (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'COVER' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'FANART' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1)) OR (? = 1 AND (re.scrapedDescription IS NULL OR re.scrapedDescription = '' OR re.scrapedGenre IS NULL OR re.scrapedGenre = '' OR re.scrapedDeveloper IS NULL OR re.scrapedDeveloper = '')) ) LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 14);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeCover);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeScreenshots);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeFanart);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeLogo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeVideo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeMetadata);
    _argIndex++;
    _statement.bindLong(_argIndex, limit);
    _argIndex++;
    _statement.bindLong(_argIndex, offset);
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

  @Override
  public Object countRomsMissingAnyMediaType(final String platformId, final int includeCover, final int includeScreenshots, final int includeFanart, final int includeLogo, final int includeVideo, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms re WHERE re.platformId = ? AND ( (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'COVER' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'FANART' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1)) )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 11);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeCover);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeScreenshots);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeFanart);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeLogo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeVideo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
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

  @Override
  public Object getRomIdsMissingAnyMediaTypeChunk(final String platformId, final int includeCover, final int includeScreenshots, final int includeFanart, final int includeLogo, final int includeVideo, final int limit, final int offset, final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT re.id FROM roms re WHERE re.platformId = ? AND ( (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'COVER' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'SCREENSHOT' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'FANART' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'LOGO' AND gm2.isActive = 1)) OR (? = 1 AND NOT EXISTS (SELECT 1 FROM game_media gm2 WHERE gm2.romId = re.id AND gm2.platformId = ? AND gm2.mediaType = 'VIDEO' AND gm2.isActive = 1)) ) LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 13);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeCover);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeScreenshots);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeFanart);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeLogo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, includeVideo);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, limit);
    _argIndex++;
    _statement.bindLong(_argIndex, offset);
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

  @Override
  public Object getMissingMediaTypes(final String romId, final String platformId, final Continuation<? super MissingMediaTypes> $completion) {
    final String _sql = "SELECT CASE WHEN TOTAL(CASE WHEN mediaType = 'COVER' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingCover, CASE WHEN TOTAL(CASE WHEN mediaType = 'SCREENSHOT' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingScreenshots, CASE WHEN TOTAL(CASE WHEN mediaType = 'FANART' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingFanart, CASE WHEN TOTAL(CASE WHEN mediaType = 'LOGO' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingLogo, CASE WHEN TOTAL(CASE WHEN mediaType = 'VIDEO' AND isActive = 1 THEN 1 ELSE 0 END) = 0 THEN 1 ELSE 0 END AS missingVideo FROM game_media WHERE romId = ? AND platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MissingMediaTypes>() {
      @Override
      @Nullable
      public MissingMediaTypes call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MissingMediaTypes _result;
          if (_cursor.moveToFirst()) {
            final boolean _tmpMissingCover = _cursor.getInt(0) != 0;
            final boolean _tmpMissingScreenshots = _cursor.getInt(1) != 0;
            final boolean _tmpMissingFanart = _cursor.getInt(2) != 0;
            final boolean _tmpMissingLogo = _cursor.getInt(3) != 0;
            final boolean _tmpMissingVideo = _cursor.getInt(4) != 0;
            _result = new MissingMediaTypes(_tmpMissingCover,_tmpMissingScreenshots,_tmpMissingFanart,_tmpMissingLogo,_tmpMissingVideo);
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
  public Object getAllLogos(final String romId, final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'LOGO' AND isActive = 1 ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getScreenshots(final String romId, final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'SCREENSHOT' AND isActive = 1 ORDER BY sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getEffectiveCoverUri(final String romId, final String platformId, final Continuation<? super String> $completion) {
    final String _sql = "SELECT uri FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'COVER' AND isActive = 1 ORDER BY sortOrder, id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getString(0);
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
  public Object getEffectiveLogoUri(final String romId, final String platformId, final Continuation<? super String> $completion) {
    final String _sql = "SELECT uri FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'LOGO' AND isActive = 1 ORDER BY sortOrder, id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getString(0);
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
  public Object countMediaByType(final String romId, final String platformId, final MediaType mediaType, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, __converters.fromMediaType(mediaType));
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

  @Override
  public Object hasCover(final String romId, final String platformId, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'COVER' AND isActive = 1 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
  public Object hasLogo(final String romId, final String platformId, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'LOGO' AND isActive = 1 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
  public Flow<String> observeEffectiveCoverUri(final String romId, final String platformId) {
    final String _sql = "SELECT uri FROM game_media WHERE romId = ? AND platformId = ? AND mediaType = 'COVER' AND isActive = 1 ORDER BY sortOrder, id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"game_media"}, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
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
  public Object deleteAllForRom(final String romId, final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE romId = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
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
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_media WHERE platformId = ?";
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
  public Object getAllCoversForPlatform(final String platformId, final Continuation<? super List<GameMedia>> $completion) {
    final String _sql = "SELECT * FROM game_media WHERE platformId = ? AND mediaType = 'COVER' AND isActive = 1 ORDER BY romId, sortOrder, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameMedia>>() {
      @Override
      @NonNull
      public List<GameMedia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameMedia> _result = new ArrayList<GameMedia>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameMedia _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(_cursor);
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
  public Object getEffectiveCoverUrisForRoms(final String platformId, final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.platformId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'COVER' AND gm.isActive = 1");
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
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object getEffectiveCoverUrisForRomsBatch(final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'COVER' AND gm.isActive = 1");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizeRomIds);
    int _argIndex = 1;
    for (String _item_romIds : romIds) {
      _statement.bindString(_argIndex, _item_romIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object getEffectiveLogoUrisForRoms(final String platformId, final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.platformId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'LOGO' AND gm.isActive = 1");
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
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object getEffectiveLogoUrisForRomsBatch(final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'LOGO' AND gm.isActive = 1");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizeRomIds);
    int _argIndex = 1;
    for (String _item_romIds : romIds) {
      _statement.bindString(_argIndex, _item_romIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object getEffectiveScreenshotUrisForRoms(final String platformId, final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.platformId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'SCREENSHOT' AND gm.isActive = 1");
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
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object getEffectiveScreenshotUrisForRomsBatch(final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'SCREENSHOT' AND gm.isActive = 1");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizeRomIds);
    int _argIndex = 1;
    for (String _item_romIds : romIds) {
      _statement.bindString(_argIndex, _item_romIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object getEffectiveVideoUrisForRoms(final String platformId, final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.platformId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'VIDEO' AND gm.isActive = 1");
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
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object getEffectiveVideoUrisForRomsBatch(final List<String> romIds, final Continuation<? super List<RomCoverResult>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT gm.romId, COALESCE(re.customName, re.displayName) AS romTitle, gm.uri FROM game_media gm INNER JOIN roms re ON re.id = gm.romId AND re.platformId = gm.platformId WHERE gm.romId IN (");
    final int _inputSizeRomIds = romIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
    _stringBuilder.append(") AND gm.mediaType = 'VIDEO' AND gm.isActive = 1");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizeRomIds);
    int _argIndex = 1;
    for (String _item_romIds : romIds) {
      _statement.bindString(_argIndex, _item_romIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomCoverResult>>() {
      @Override
      @NonNull
      public List<RomCoverResult> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RomCoverResult> _result = new ArrayList<RomCoverResult>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpRomId = _cursor.getString(0);
            final String _tmpRomTitle;
            if (_cursor.isNull(1)) {
              _tmpRomTitle = null;
            } else {
              _tmpRomTitle = _cursor.getString(1);
            }
            final String _tmpUri = _cursor.getString(2);
            _result.add(new RomCoverResult(_tmpRomId,_tmpRomTitle,_tmpUri));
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
  public Object reactivateBestMediaForPlatform(final String platformId, final MediaType mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_media SET isActive = 1 WHERE platformId = ? AND mediaType = ? AND source = 'SCRAPED' AND id = ( SELECT id FROM game_media WHERE platformId = ? AND mediaType = ? AND source = 'SCRAPED' ORDER BY sortOrder, id LIMIT 1 ) AND NOT EXISTS ( SELECT 1 FROM game_media WHERE platformId = ? AND mediaType = ? AND source = 'SCRAPED' AND isActive = 1 )";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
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
  public Object reactivateNonScrapedMediaForPlatform(final String platformId, final MediaType mediaType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_media SET isActive = 1 WHERE platformId = ? AND mediaType = ? AND source != 'SCRAPED' AND id = ( SELECT id FROM game_media WHERE platformId = ? AND mediaType = ? AND source != 'SCRAPED' ORDER BY sortOrder, id LIMIT 1 )";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, __converters.fromMediaType(mediaType));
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
  public Object attachExternalSourceIdForPlatform(final String platformId, final String externalSourceId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_media SET externalSourceId = ? WHERE platformId = ? AND source = 'SCRAPED' AND (externalSourceId IS NULL OR externalSourceId = '')";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, externalSourceId);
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
        }
      }
    }, $completion);
  }

  @Override
  public Object reassignRomId(final String platformId, final String oldRomId, final String newRomId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_media SET romId = ? WHERE platformId = ? AND romId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, newRomId);
      _argIndex++;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, oldRomId);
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
  public Object setActiveMedia(final String mediaId, final String romId, final String platformId, final MediaType mediaType,
      final Continuation<? super Unit> $completion) {
    // Deactivating the others and activating this one share one transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> GameMediaDao.DefaultImpls.setActiveMedia(GameMediaDao_Impl.this, mediaId, romId, platformId, mediaType, __cont), $completion);
  }

  private GameMedia __entityCursorConverter_comObneliaLauncherDataEntitiesGameMedia(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
    final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
    final int _cursorIndexOfExternalSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalSourceId");
    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
    final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
    final int _cursorIndexOfProviderName = CursorUtil.getColumnIndexOrThrow(_cursor, "providerName");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final MediaType _tmpMediaType = __converters.toMediaType(_cursor.getString(_cursorIndexOfMediaType));
    final String _tmpUri = _cursor.getString(_cursorIndexOfUri);
    final MediaSource _tmpSource = __converters.toMediaSource(_cursor.getString(_cursorIndexOfSource));
    final String _tmpExternalSourceId;
    if (_cursor.isNull(_cursorIndexOfExternalSourceId)) {
      _tmpExternalSourceId = null;
    } else {
      _tmpExternalSourceId = _cursor.getString(_cursorIndexOfExternalSourceId);
    }
    final boolean _tmpIsActive = _cursor.getInt(_cursorIndexOfIsActive) != 0;
    final int _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
    final Integer _tmpWidth;
    if (_cursor.isNull(_cursorIndexOfWidth)) {
      _tmpWidth = null;
    } else {
      _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
    }
    final Integer _tmpHeight;
    if (_cursor.isNull(_cursorIndexOfHeight)) {
      _tmpHeight = null;
    } else {
      _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
    }
    final String _tmpProviderName;
    if (_cursor.isNull(_cursorIndexOfProviderName)) {
      _tmpProviderName = null;
    } else {
      _tmpProviderName = _cursor.getString(_cursorIndexOfProviderName);
    }
    final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
    return new GameMedia(_tmpId,_tmpRomId,_tmpPlatformId,_tmpMediaType,_tmpUri,_tmpSource,_tmpExternalSourceId,_tmpIsActive,_tmpSortOrder,_tmpWidth,_tmpHeight,_tmpProviderName,_tmpCreatedAt);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
