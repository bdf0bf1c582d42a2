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

import com.obnelia.launcher.data.entities.RomEntry;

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
 * Room implementation of RomDao over the `roms` table, whose key is (id, platformId). Writes run
 * in a transaction on Room's coroutine executor; reads are one-shot suspend calls or Flows that
 * re-run their query when `roms` changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RomDao_Impl implements RomDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RomEntry> __insertionAdapterOfRomEntryIgnore;

  private final EntityInsertionAdapter<RomEntry> __insertionAdapterOfRomEntry;

  private final EntityDeletionOrUpdateAdapter<RomEntry> __updateAdapterOfRomEntry;

  private final EntityUpsertionAdapter<RomEntry> __upsertionAdapterOfRomEntry;

  public RomDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRomEntryIgnore = new EntityInsertionAdapter<RomEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `roms` (`id`,`platformId`,`uri`,`fileName`,`displayName`,`customName`,`sizeBytes`,`lastModified`,`crc32`,`scrapedTitle`,`scrapedGenre`,`scrapedReleaseDate`,`scrapedPublisher`,`scrapedDeveloper`,`scrapedDescription`,`lastScraped`,`isHidden`,`customPlayerUniqueId`,`backgroundMusicUri`,`parentM3uRomId`,`isFavorite`,`lastLaunched`,`displayPreference`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RomEntry entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getUri());
        statement.bindString(4, entity.getFileName());
        statement.bindString(5, entity.getDisplayName());
        if (entity.getCustomName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCustomName());
        }
        if (entity.getSizeBytes() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getSizeBytes());
        }
        if (entity.getLastModified() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastModified());
        }
        if (entity.getCrc32() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCrc32());
        }
        if (entity.getScrapedTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getScrapedTitle());
        }
        if (entity.getScrapedGenre() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getScrapedGenre());
        }
        if (entity.getScrapedReleaseDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getScrapedReleaseDate());
        }
        if (entity.getScrapedPublisher() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getScrapedPublisher());
        }
        if (entity.getScrapedDeveloper() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getScrapedDeveloper());
        }
        if (entity.getScrapedDescription() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getScrapedDescription());
        }
        if (entity.getLastScraped() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLastScraped());
        }
        statement.bindLong(17, entity.isHidden() ? 1 : 0);
        if (entity.getCustomPlayerUniqueId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomPlayerUniqueId());
        }
        if (entity.getBackgroundMusicUri() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getBackgroundMusicUri());
        }
        if (entity.getParentM3uRomId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getParentM3uRomId());
        }
        statement.bindLong(21, entity.isFavorite() ? 1 : 0);
        if (entity.getLastLaunched() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getLastLaunched());
        }
        if (entity.getDisplayPreference() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getDisplayPreference());
        }
      }
    };
    this.__insertionAdapterOfRomEntry = new EntityInsertionAdapter<RomEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `roms` (`id`,`platformId`,`uri`,`fileName`,`displayName`,`customName`,`sizeBytes`,`lastModified`,`crc32`,`scrapedTitle`,`scrapedGenre`,`scrapedReleaseDate`,`scrapedPublisher`,`scrapedDeveloper`,`scrapedDescription`,`lastScraped`,`isHidden`,`customPlayerUniqueId`,`backgroundMusicUri`,`parentM3uRomId`,`isFavorite`,`lastLaunched`,`displayPreference`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RomEntry entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getUri());
        statement.bindString(4, entity.getFileName());
        statement.bindString(5, entity.getDisplayName());
        if (entity.getCustomName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCustomName());
        }
        if (entity.getSizeBytes() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getSizeBytes());
        }
        if (entity.getLastModified() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastModified());
        }
        if (entity.getCrc32() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCrc32());
        }
        if (entity.getScrapedTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getScrapedTitle());
        }
        if (entity.getScrapedGenre() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getScrapedGenre());
        }
        if (entity.getScrapedReleaseDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getScrapedReleaseDate());
        }
        if (entity.getScrapedPublisher() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getScrapedPublisher());
        }
        if (entity.getScrapedDeveloper() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getScrapedDeveloper());
        }
        if (entity.getScrapedDescription() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getScrapedDescription());
        }
        if (entity.getLastScraped() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLastScraped());
        }
        statement.bindLong(17, entity.isHidden() ? 1 : 0);
        if (entity.getCustomPlayerUniqueId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomPlayerUniqueId());
        }
        if (entity.getBackgroundMusicUri() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getBackgroundMusicUri());
        }
        if (entity.getParentM3uRomId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getParentM3uRomId());
        }
        statement.bindLong(21, entity.isFavorite() ? 1 : 0);
        if (entity.getLastLaunched() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getLastLaunched());
        }
        if (entity.getDisplayPreference() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getDisplayPreference());
        }
      }
    };
    this.__updateAdapterOfRomEntry = new EntityDeletionOrUpdateAdapter<RomEntry>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `roms` SET `id` = ?,`platformId` = ?,`uri` = ?,`fileName` = ?,`displayName` = ?,`customName` = ?,`sizeBytes` = ?,`lastModified` = ?,`crc32` = ?,`scrapedTitle` = ?,`scrapedGenre` = ?,`scrapedReleaseDate` = ?,`scrapedPublisher` = ?,`scrapedDeveloper` = ?,`scrapedDescription` = ?,`lastScraped` = ?,`isHidden` = ?,`customPlayerUniqueId` = ?,`backgroundMusicUri` = ?,`parentM3uRomId` = ?,`isFavorite` = ?,`lastLaunched` = ?,`displayPreference` = ? WHERE `id` = ? AND `platformId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RomEntry entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getUri());
        statement.bindString(4, entity.getFileName());
        statement.bindString(5, entity.getDisplayName());
        if (entity.getCustomName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCustomName());
        }
        if (entity.getSizeBytes() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getSizeBytes());
        }
        if (entity.getLastModified() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastModified());
        }
        if (entity.getCrc32() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCrc32());
        }
        if (entity.getScrapedTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getScrapedTitle());
        }
        if (entity.getScrapedGenre() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getScrapedGenre());
        }
        if (entity.getScrapedReleaseDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getScrapedReleaseDate());
        }
        if (entity.getScrapedPublisher() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getScrapedPublisher());
        }
        if (entity.getScrapedDeveloper() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getScrapedDeveloper());
        }
        if (entity.getScrapedDescription() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getScrapedDescription());
        }
        if (entity.getLastScraped() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getLastScraped());
        }
        statement.bindLong(17, entity.isHidden() ? 1 : 0);
        if (entity.getCustomPlayerUniqueId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomPlayerUniqueId());
        }
        if (entity.getBackgroundMusicUri() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getBackgroundMusicUri());
        }
        if (entity.getParentM3uRomId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getParentM3uRomId());
        }
        statement.bindLong(21, entity.isFavorite() ? 1 : 0);
        if (entity.getLastLaunched() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getLastLaunched());
        }
        if (entity.getDisplayPreference() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getDisplayPreference());
        }
        statement.bindString(24, entity.getId());
        statement.bindString(25, entity.getPlatformId());
      }
    };
    // An insert that hits the primary key falls back to an update of that row, so the row is
    // never deleted and rows that reference it are kept.
    this.__upsertionAdapterOfRomEntry = new EntityUpsertionAdapter<RomEntry>(__insertionAdapterOfRomEntry, __updateAdapterOfRomEntry);
  }

  @Override
  public Flow<List<RomEntry>> getRomsForPlatform(final String platformId) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"roms"}, new Callable<List<RomEntry>>() {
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<RomEntry>> getAllRoms() {
    final String _sql = "SELECT * FROM roms WHERE isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"roms"}, new Callable<List<RomEntry>>() {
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getRomsForPlatformChunk(final String platformId, final int limit, final int offset, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND isHidden = 0 ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getRomsForPlatformLastChunk(final String platformId, final int limit, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND isHidden = 0 ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getAllRomsChunk(final int limit, final int offset, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isHidden = 0 ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getAllRomsLastChunk(final int limit, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isHidden = 0 ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getVisibleRomsForPlatformChunk(final String platformId, final int limit, final int offset, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getVisibleRomsForPlatformLastChunk(final String platformId, final int limit, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getVisibleRomsChunk(final int limit, final int offset, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END DESC, COALESCE(customName, displayName) COLLATE NOCASE LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getVisibleRomsLastChunk(final int limit, final boolean favoritesFirst, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL ORDER BY CASE WHEN ? THEN isFavorite ELSE 0 END ASC, COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoritesFirst ? 1 : 0);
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
  public Object getAllRomsIncludingHiddenChunk(final int limit, final int offset, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms ORDER BY platformId, id LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
  public Object searchVisibleRoms(final String query, final int limit, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL AND (COALESCE(customName, displayName) LIKE '%' || ? || '%' OR fileName LIKE '%' || ? || '%' OR scrapedTitle LIKE '%' || ? || '%') ORDER BY COALESCE(customName, displayName) COLLATE NOCASE LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    _argIndex++;
    _statement.bindString(_argIndex, query);
    _argIndex++;
    _statement.bindString(_argIndex, query);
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
  public Object searchRomsRaw(final SupportSQLiteQuery query, final Continuation<? super List<RomEntry>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RomEntry>>() {
      @Override
      @NonNull
      public List<RomEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, _cancellationSignal);
        try {
          final List<RomEntry> _result = new ArrayList<RomEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, $completion);
  }

  @Override
  public Object getDistinctGenres(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT scrapedGenre FROM roms WHERE isHidden = 0 AND scrapedGenre IS NOT NULL AND scrapedGenre != '' ORDER BY scrapedGenre COLLATE NOCASE";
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
  public Object getGenreCounts(final Continuation<? super List<RawGenreCount>> $completion) {
    final String _sql = "SELECT scrapedGenre, COUNT(*) AS gameCount FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL AND scrapedGenre IS NOT NULL AND scrapedGenre != '' GROUP BY scrapedGenre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RawGenreCount>>() {
      @Override
      @NonNull
      public List<RawGenreCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RawGenreCount> _result = new ArrayList<RawGenreCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpScrapedGenre = _cursor.getString(0);
            final int _tmpGameCount = _cursor.getInt(1);
            _result.add(new RawGenreCount(_tmpScrapedGenre,_tmpGameCount));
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
  public Object getGenreCountsForPlatforms(final Collection<String> platformIds, final Continuation<? super List<RawGenreCount>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT scrapedGenre, COUNT(*) AS gameCount FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL AND scrapedGenre IS NOT NULL AND scrapedGenre != '' AND platformId IN (");
    final int _inputSizePlatformIds = platformIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizePlatformIds);
    _stringBuilder.append(") GROUP BY scrapedGenre");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizePlatformIds);
    int _argIndex = 1;
    for (String _item_platformIds : platformIds) {
      _statement.bindString(_argIndex, _item_platformIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RawGenreCount>>() {
      @Override
      @NonNull
      public List<RawGenreCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RawGenreCount> _result = new ArrayList<RawGenreCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpScrapedGenre = _cursor.getString(0);
            final int _tmpGameCount = _cursor.getInt(1);
            _result.add(new RawGenreCount(_tmpScrapedGenre,_tmpGameCount));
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
  public Object countForPlatform(final String platformId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE platformId = ? AND isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
  public Object countVisibleForPlatform(final String platformId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE platformId = ? AND isHidden = 0 AND parentM3uRomId IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
  public Object countAll(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object countVisibleAll(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Flow<Integer> observeVisibleGameCount() {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE isHidden = 0 AND parentM3uRomId IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"roms"}, new Callable<Integer>() {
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object countRomsByUriPrefix(final String uriPattern, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE uri GLOB ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uriPattern);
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
  public Object deleteRomsByUriPrefix(final String uriPattern, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM roms WHERE uri GLOB ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, uriPattern);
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
  public Object getRomById(final String romId, final String platformId, final Continuation<? super RomEntry> $completion) {
    final String _sql = "SELECT * FROM roms WHERE id = ? AND platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RomEntry>() {
      @Override
      @Nullable
      public RomEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RomEntry _result;
          if (_cursor.moveToFirst()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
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
  public Object getRomsByIds(final List<String> romIds, final String platformId, final Continuation<? super List<RomEntry>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM roms WHERE platformId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND id IN (");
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
  public Object getRomIdsForPlatform(final String platformId, final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT id FROM roms WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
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
  public Object getAllRomsForPlatformIncludingHidden(final String platformId, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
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
  public Object getAllRomsForPlatformSync(final String platformId, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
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
  public Object getRomsByPlatformList(final String platformId, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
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
  public Object getAllRomsList(final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object getRomsMissingCrc32(final String platformId, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND crc32 IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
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
  public Object insertAll(final List<RomEntry> roms, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRomEntryIgnore.insert(roms);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final RomEntry rom, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfRomEntry.upsert(rom);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateRom(final RomEntry rom, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfRomEntry.handle(rom);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByIds(final String platformId, final List<String> romIds, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM roms WHERE platformId = ");
      _stringBuilder.append("?");
      _stringBuilder.append(" AND id IN (");
      final int _inputSizeRomIds = romIds.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSizeRomIds);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      for (String _item_romIds : romIds) {
        _stmt.bindString(_argIndex, _item_romIds);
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
  public Object deleteRom(final String romId, final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM roms WHERE id = ? AND platformId = ?";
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
  public Object deleteByPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM roms WHERE platformId = ?";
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
  public Object deleteOrphanedRoms(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM roms WHERE platformId NOT IN (SELECT id FROM platforms)";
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
  public Object updateFileMetadata(final String romId, final String platformId, final String uri, final String displayName, final Long sizeBytes, final Long lastModified, final String crc32, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET uri = ?, displayName = ?, crc32 = CASE WHEN sizeBytes IS ? AND lastModified IS ? THEN COALESCE(?, crc32) ELSE ? END, sizeBytes = ?, lastModified = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, uri);
      _argIndex++;
      _stmt.bindString(_argIndex, displayName);
      _argIndex++;
      if (sizeBytes == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, sizeBytes);
      }
      _argIndex++;
      if (lastModified == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, lastModified);
      }
      _argIndex++;
      if (crc32 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, crc32);
      }
      _argIndex++;
      if (crc32 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, crc32);
      }
      _argIndex++;
      if (sizeBytes == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, sizeBytes);
      }
      _argIndex++;
      if (lastModified == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, lastModified);
      }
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
        }
      }
    }, $completion);
  }

  @Override
  public Object assignPlayerIfUnset(final String romId, final String platformId, final String playerUniqueId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET customPlayerUniqueId = ? WHERE id = ? AND platformId = ? AND customPlayerUniqueId IS NULL";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, playerUniqueId);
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
        }
      }
    }, $completion);
  }

  @Override
  public Object updateCrc32(final String romId, final String platformId, final String crc32, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET crc32 = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, crc32);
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
        }
      }
    }, $completion);
  }

  @Override
  public Object updateCustomName(final String romId, final String platformId, final String customName, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET customName = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (customName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, customName);
      }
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
        }
      }
    }, $completion);
  }

  @Override
  public Object updateGameHidden(final String romId, final String platformId, final boolean isHidden, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET isHidden = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, isHidden ? 1 : 0);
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
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<RomEntry>> getHiddenRomsForPlatform(final String platformId) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND isHidden = 1 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"roms"}, new Callable<List<RomEntry>>() {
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object countHiddenForPlatform(final String platformId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE platformId = ? AND isHidden = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
  public Object toggleFavoriteAtomic(final String romId, final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET isFavorite = CASE WHEN isFavorite = 1 THEN 0 ELSE 1 END WHERE id = ? AND platformId = ?";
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
  public Object getFavoriteStatus(final String romId, final String platformId, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT isFavorite FROM roms WHERE id = ? AND platformId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @Nullable
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0) != 0;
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
  public Object updateFavoriteStatus(final String romId, final String platformId, final boolean isFavorite, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET isFavorite = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, isFavorite ? 1 : 0);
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
        }
      }
    }, $completion);
  }

  @Override
  public Object getFavoriteRomsChunk(final int limit, final int offset, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isFavorite = 1 AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
  public Object getFavoriteRomsForPlatformChunk(final String platformId, final int limit, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND isFavorite = 1 AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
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
  public Object getFavoriteRomsLastChunk(final int limit, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isFavorite = 1 AND isHidden = 0 ORDER BY COALESCE(customName, displayName) COLLATE NOCASE DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
  public Object countFavorites(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE isFavorite = 1 AND isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object updateLastLaunched(final String romId, final String platformId, final long timestamp, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET lastLaunched = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, timestamp);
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
        }
      }
    }, $completion);
  }

  @Override
  public Object getRecentlyPlayedRoms(final int limit, final Continuation<? super List<RomEntry>> $completion) {
    final String _sql = "SELECT * FROM roms WHERE lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
  public Object getLastPlayedRomForPlatform(final String platformId, final Continuation<? super RomEntry> $completion) {
    final String _sql = "SELECT * FROM roms WHERE platformId = ? AND lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RomEntry>() {
      @Override
      @Nullable
      public RomEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RomEntry _result;
          if (_cursor.moveToFirst()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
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
  public Object getLastPlayedRomGlobal(final Continuation<? super RomEntry> $completion) {
    final String _sql = "SELECT * FROM roms WHERE lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RomEntry>() {
      @Override
      @Nullable
      public RomEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RomEntry _result;
          if (_cursor.moveToFirst()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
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
  public Object getLastPlayedFavoriteRom(final Continuation<? super RomEntry> $completion) {
    final String _sql = "SELECT * FROM roms WHERE isFavorite = 1 AND lastLaunched IS NOT NULL AND isHidden = 0 ORDER BY lastLaunched DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RomEntry>() {
      @Override
      @Nullable
      public RomEntry call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RomEntry _result;
          if (_cursor.moveToFirst()) {
            final RomEntry _item = __entityCursorConverter_comObneliaLauncherDataEntitiesRomEntry(_cursor);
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
  public Object countRecentlyPlayed(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM roms WHERE lastLaunched IS NOT NULL AND isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object updateGameEmulator(final String romId, final String platformId, final String playerUniqueId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET customPlayerUniqueId = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (playerUniqueId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, playerUniqueId);
      }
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
        }
      }
    }, $completion);
  }

  @Override
  public Object clearCustomPlayerReferences(final String playerUniqueId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET customPlayerUniqueId = NULL WHERE customPlayerUniqueId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, playerUniqueId);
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
  public Object updateGameBackgroundMusic(final String romId, final String platformId, final String backgroundMusicUri, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET backgroundMusicUri = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (backgroundMusicUri == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, backgroundMusicUri);
      }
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
        }
      }
    }, $completion);
  }

  @Override
  public Object getGameBackgroundMusicUri(final String romId, final String platformId, final Continuation<? super String> $completion) {
    final String _sql = "SELECT backgroundMusicUri FROM roms WHERE id = ? AND platformId = ?";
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
  public Object setDisplayPreference(final String romId, final String platformId, final String displayPreference, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET displayPreference = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (displayPreference == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, displayPreference);
      }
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
        }
      }
    }, $completion);
  }

  @Override
  public Object getDisplayPreference(final String romId, final String platformId, final Continuation<? super String> $completion) {
    final String _sql = "SELECT displayPreference FROM roms WHERE id = ? AND platformId = ?";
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
  public Object clearMultiDiscParentsForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET parentM3uRomId = NULL WHERE platformId = ?";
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
  public Object setMultiDiscParent(final String childRomId, final String platformId, final String parentRomId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET parentM3uRomId = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, parentRomId);
      _argIndex++;
      _stmt.bindString(_argIndex, childRomId);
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
  public Object clearParentM3uReferences(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET parentM3uRomId = NULL WHERE platformId = ?";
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
  public Object updateParentM3uRomId(final String id, final String platformId, final String parentM3uRomId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET parentM3uRomId = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (parentM3uRomId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, parentM3uRomId);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, id);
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
  public Object updateScrapedMetadata(final String romId, final String platformId, final long lastScraped, final String scrapedTitle, final String scrapedGenre, final String scrapedReleaseDate, final String scrapedPublisher, final String scrapedDeveloper, final String scrapedDescription, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET lastScraped = ?, scrapedTitle = COALESCE(?, scrapedTitle), scrapedGenre = COALESCE(?, scrapedGenre), scrapedReleaseDate = COALESCE(?, scrapedReleaseDate), scrapedPublisher = COALESCE(?, scrapedPublisher), scrapedDeveloper = COALESCE(?, scrapedDeveloper), scrapedDescription = COALESCE(?, scrapedDescription) WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, lastScraped);
      _argIndex++;
      if (scrapedTitle == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedTitle);
      }
      _argIndex++;
      if (scrapedGenre == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedGenre);
      }
      _argIndex++;
      if (scrapedReleaseDate == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedReleaseDate);
      }
      _argIndex++;
      if (scrapedPublisher == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedPublisher);
      }
      _argIndex++;
      if (scrapedDeveloper == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedDeveloper);
      }
      _argIndex++;
      if (scrapedDescription == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedDescription);
      }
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
        }
      }
    }, $completion);
  }

  @Override
  public Object clearMetadataForPlatform(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET lastScraped = NULL, scrapedTitle = NULL, scrapedGenre = NULL, scrapedReleaseDate = NULL, scrapedPublisher = NULL, scrapedDeveloper = NULL, scrapedDescription = NULL WHERE platformId = ?";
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
  public Object updateUserEditedMetadata(final String romId, final String platformId, final String userGenre, final String userReleaseDate, final String userPublisher, final String userDeveloper, final String userDescription, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET scrapedGenre = ?, scrapedReleaseDate = ?, scrapedPublisher = ?, scrapedDeveloper = ?, scrapedDescription = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (userGenre == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userGenre);
      }
      _argIndex++;
      if (userReleaseDate == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userReleaseDate);
      }
      _argIndex++;
      if (userPublisher == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userPublisher);
      }
      _argIndex++;
      if (userDeveloper == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userDeveloper);
      }
      _argIndex++;
      if (userDescription == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userDescription);
      }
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
        }
      }
    }, $completion);
  }

  @Override
  public Object updateUserMetadata(final String romId, final String platformId, final String customName, final boolean isFavorite, final Long lastLaunched, final boolean isHidden, final String customPlayerUniqueId, final String scrapedTitle, final String scrapedGenre, final String scrapedReleaseDate, final String scrapedPublisher, final String scrapedDeveloper, final String scrapedDescription, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE roms SET customName = ?, isFavorite = ?, lastLaunched = ?, isHidden = ?, customPlayerUniqueId = ?, scrapedTitle = ?, scrapedGenre = ?, scrapedReleaseDate = ?, scrapedPublisher = ?, scrapedDeveloper = ?, scrapedDescription = ? WHERE id = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (customName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, customName);
      }
      _argIndex++;
      _stmt.bindLong(_argIndex, isFavorite ? 1 : 0);
      _argIndex++;
      if (lastLaunched == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, lastLaunched);
      }
      _argIndex++;
      _stmt.bindLong(_argIndex, isHidden ? 1 : 0);
      _argIndex++;
      if (customPlayerUniqueId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, customPlayerUniqueId);
      }
      _argIndex++;
      if (scrapedTitle == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedTitle);
      }
      _argIndex++;
      if (scrapedGenre == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedGenre);
      }
      _argIndex++;
      if (scrapedReleaseDate == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedReleaseDate);
      }
      _argIndex++;
      if (scrapedPublisher == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedPublisher);
      }
      _argIndex++;
      if (scrapedDeveloper == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedDeveloper);
      }
      _argIndex++;
      if (scrapedDescription == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scrapedDescription);
      }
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
        }
      }
    }, $completion);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
