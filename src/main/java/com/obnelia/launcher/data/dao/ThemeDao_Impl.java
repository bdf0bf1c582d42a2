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

import com.obnelia.launcher.data.entities.GameOverlayOverride;
import com.obnelia.launcher.data.entities.InstalledTheme;
import com.obnelia.launcher.data.entities.OverlayPlatformSource;
import com.obnelia.launcher.data.entities.ThemeComponentSelection;
import com.obnelia.launcher.data.entities.ThemePlatformOverride;
import com.obnelia.launcher.data.entities.UserOverlay;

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
 * Room implementation of ThemeDao over the theme tables: installed themes, component
 * selections, per-platform overrides, overlay sources, per-game overlay overrides and the overlay
 * library. Writes run in a transaction on Room's coroutine executor; reads are one-shot suspend
 * calls or Flows that re-run when their table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ThemeDao_Impl implements ThemeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InstalledTheme> __insertionAdapterOfInstalledThemeReplace;

  private final EntityInsertionAdapter<ThemeComponentSelection> __insertionAdapterOfThemeComponentSelectionReplace;

  private final EntityInsertionAdapter<ThemePlatformOverride> __insertionAdapterOfThemePlatformOverrideReplace;

  private final EntityInsertionAdapter<OverlayPlatformSource> __insertionAdapterOfOverlayPlatformSourceReplace;

  private final EntityInsertionAdapter<GameOverlayOverride> __insertionAdapterOfGameOverlayOverrideReplace;

  private final EntityInsertionAdapter<UserOverlay> __insertionAdapterOfUserOverlayReplace;

  public ThemeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInstalledThemeReplace = new EntityInsertionAdapter<InstalledTheme>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `installed_themes` (`id`,`name`,`author`,`version`,`schemaVersion`,`containsCsv`,`installedAtEpochMs`,`sourceUrl`,`originProvider`,`description`,`sizeBytes`,`lastAppliedEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InstalledTheme entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getAuthor());
        statement.bindLong(4, entity.getVersion());
        statement.bindLong(5, entity.getSchemaVersion());
        statement.bindString(6, entity.getContainsCsv());
        statement.bindLong(7, entity.getInstalledAtEpochMs());
        if (entity.getSourceUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSourceUrl());
        }
        statement.bindString(9, entity.getOriginProvider());
        if (entity.getDescription() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getDescription());
        }
        if (entity.getSizeBytes() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getSizeBytes());
        }
        if (entity.getLastAppliedEpochMs() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getLastAppliedEpochMs());
        }
      }
    };
    this.__insertionAdapterOfThemeComponentSelectionReplace = new EntityInsertionAdapter<ThemeComponentSelection>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `theme_component_selections` (`componentType`,`themeId`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ThemeComponentSelection entity) {
        statement.bindString(1, entity.getComponentType());
        statement.bindString(2, entity.getThemeId());
      }
    };
    this.__insertionAdapterOfThemePlatformOverrideReplace = new EntityInsertionAdapter<ThemePlatformOverride>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `theme_platform_overrides` (`platformId`,`componentType`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ThemePlatformOverride entity) {
        statement.bindString(1, entity.getPlatformId());
        statement.bindString(2, entity.getComponentType());
      }
    };
    this.__insertionAdapterOfOverlayPlatformSourceReplace = new EntityInsertionAdapter<OverlayPlatformSource>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `overlay_platform_source` (`platformId`,`kind`,`presetId`,`sourcePackId`,`sourceEntryId`,`enabled`,`libraryEntryId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OverlayPlatformSource entity) {
        statement.bindString(1, entity.getPlatformId());
        statement.bindString(2, entity.getKind());
        if (entity.getPresetId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPresetId());
        }
        if (entity.getSourcePackId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSourcePackId());
        }
        if (entity.getSourceEntryId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSourceEntryId());
        }
        statement.bindLong(6, entity.getEnabled() ? 1 : 0);
        if (entity.getLibraryEntryId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLibraryEntryId());
        }
      }
    };
    this.__insertionAdapterOfGameOverlayOverrideReplace = new EntityInsertionAdapter<GameOverlayOverride>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `game_overlay_override` (`romId`,`platformId`,`kind`,`presetId`,`sourcePackId`,`sourceEntryId`,`enabled`,`libraryEntryId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GameOverlayOverride entity) {
        statement.bindString(1, entity.getRomId());
        statement.bindString(2, entity.getPlatformId());
        statement.bindString(3, entity.getKind());
        if (entity.getPresetId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPresetId());
        }
        if (entity.getSourcePackId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSourcePackId());
        }
        if (entity.getSourceEntryId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSourceEntryId());
        }
        statement.bindLong(7, entity.getEnabled() ? 1 : 0);
        if (entity.getLibraryEntryId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLibraryEntryId());
        }
      }
    };
    this.__insertionAdapterOfUserOverlayReplace = new EntityInsertionAdapter<UserOverlay>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `user_overlay` (`id`,`name`,`imageUri`,`maskUri`,`enabled`,`scaleX`,`scaleY`,`offsetX`,`offsetY`,`maskRoundness`,`spinEnabled`,`spinOverlayEnabled`,`preserveAspectRatio`,`fitMode`,`coverAspectRatio`,`frameAspectRatio`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UserOverlay entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getImageUri());
        if (entity.getMaskUri() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMaskUri());
        }
        statement.bindLong(5, entity.getEnabled() ? 1 : 0);
        statement.bindDouble(6, entity.getScaleX());
        statement.bindDouble(7, entity.getScaleY());
        statement.bindDouble(8, entity.getOffsetX());
        statement.bindDouble(9, entity.getOffsetY());
        statement.bindDouble(10, entity.getMaskRoundness());
        statement.bindLong(11, entity.getSpinEnabled() ? 1 : 0);
        statement.bindLong(12, entity.getSpinOverlayEnabled() ? 1 : 0);
        statement.bindLong(13, entity.getPreserveAspectRatio() ? 1 : 0);
        if (entity.getFitMode() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getFitMode());
        }
        if (entity.getCoverAspectRatio() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, entity.getCoverAspectRatio());
        }
        if (entity.getFrameAspectRatio() == null) {
          statement.bindNull(16);
        } else {
          statement.bindDouble(16, entity.getFrameAspectRatio());
        }
        statement.bindLong(17, entity.getCreatedAt());
      }
    };
  }

  @Override
  public Object getInstalledTheme(final String themeId, final Continuation<? super InstalledTheme> $completion) {
    final String _sql = "SELECT * FROM installed_themes WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, themeId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<InstalledTheme>() {
      @Override
      @Nullable
      public InstalledTheme call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final InstalledTheme _result;
          if (_cursor.moveToFirst()) {
            final InstalledTheme _item = __entityCursorConverter_comObneliaLauncherDataEntitiesInstalledTheme(_cursor);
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
  public Object getInstalledThemes(final Continuation<? super List<InstalledTheme>> $completion) {
    final String _sql = "SELECT * FROM installed_themes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InstalledTheme>>() {
      @Override
      @NonNull
      public List<InstalledTheme> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InstalledTheme> _result = new ArrayList<InstalledTheme>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InstalledTheme _item = __entityCursorConverter_comObneliaLauncherDataEntitiesInstalledTheme(_cursor);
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
  public Flow<List<InstalledTheme>> observeInstalledThemes() {
    final String _sql = "SELECT * FROM installed_themes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"installed_themes"}, new Callable<List<InstalledTheme>>() {
      @Override
      @NonNull
      public List<InstalledTheme> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InstalledTheme> _result = new ArrayList<InstalledTheme>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InstalledTheme _item = __entityCursorConverter_comObneliaLauncherDataEntitiesInstalledTheme(_cursor);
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
  public Object updateLastApplied(final String themeId, final long epochMs, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE installed_themes SET lastAppliedEpochMs = ? WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, epochMs);
      _argIndex++;
      _stmt.bindString(_argIndex, themeId);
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
  public Object upsertInstalledTheme(final InstalledTheme theme, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfInstalledThemeReplace.insert(theme);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteInstalledTheme(final String themeId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM installed_themes WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, themeId);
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
  public Object getSelection(final String componentType, final Continuation<? super ThemeComponentSelection> $completion) {
    final String _sql = "SELECT * FROM theme_component_selections WHERE componentType = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, componentType);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ThemeComponentSelection>() {
      @Override
      @Nullable
      public ThemeComponentSelection call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ThemeComponentSelection _result;
          if (_cursor.moveToFirst()) {
            final ThemeComponentSelection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesThemeComponentSelection(_cursor);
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
  public Object getSelections(final Continuation<? super List<ThemeComponentSelection>> $completion) {
    final String _sql = "SELECT * FROM theme_component_selections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThemeComponentSelection>>() {
      @Override
      @NonNull
      public List<ThemeComponentSelection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ThemeComponentSelection> _result = new ArrayList<ThemeComponentSelection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThemeComponentSelection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesThemeComponentSelection(_cursor);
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
  public Flow<List<ThemeComponentSelection>> observeSelections() {
    final String _sql = "SELECT * FROM theme_component_selections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"theme_component_selections"}, new Callable<List<ThemeComponentSelection>>() {
      @Override
      @NonNull
      public List<ThemeComponentSelection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ThemeComponentSelection> _result = new ArrayList<ThemeComponentSelection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThemeComponentSelection _item = __entityCursorConverter_comObneliaLauncherDataEntitiesThemeComponentSelection(_cursor);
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
  public Object upsertSelection(final ThemeComponentSelection selection, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfThemeComponentSelectionReplace.insert(selection);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearSelection(final String componentType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM theme_component_selections WHERE componentType = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, componentType);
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
  public Object hasAnySelection(final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT COUNT(*) > 0 FROM theme_component_selections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object clearSelectionsForTheme(final String themeId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM theme_component_selections WHERE themeId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, themeId);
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
  public Object isOverridden(final String platformId, final String componentType, final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM theme_platform_overrides WHERE platformId = ? AND componentType = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    _statement.bindString(_argIndex, componentType);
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
  public Object getOverrides(final Continuation<? super List<ThemePlatformOverride>> $completion) {
    final String _sql = "SELECT * FROM theme_platform_overrides";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThemePlatformOverride>>() {
      @Override
      @NonNull
      public List<ThemePlatformOverride> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ThemePlatformOverride> _result = new ArrayList<ThemePlatformOverride>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThemePlatformOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesThemePlatformOverride(_cursor);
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
  public Flow<List<ThemePlatformOverride>> observeOverrides() {
    final String _sql = "SELECT * FROM theme_platform_overrides";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"theme_platform_overrides"}, new Callable<List<ThemePlatformOverride>>() {
      @Override
      @NonNull
      public List<ThemePlatformOverride> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ThemePlatformOverride> _result = new ArrayList<ThemePlatformOverride>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThemePlatformOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesThemePlatformOverride(_cursor);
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
  public Object upsertOverride(final ThemePlatformOverride override, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfThemePlatformOverrideReplace.insert(override);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object removeOverride(final String platformId, final String componentType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM theme_platform_overrides WHERE platformId = ? AND componentType = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, platformId);
      _argIndex++;
      _stmt.bindString(_argIndex, componentType);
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
  public Object deleteOverridesForType(final String componentType, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM theme_platform_overrides WHERE componentType = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, componentType);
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
      final String _sql = "DELETE FROM theme_platform_overrides WHERE platformId = ?";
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
  public Object getOverlaySource(final String platformId, final Continuation<? super OverlayPlatformSource> $completion) {
    final String _sql = "SELECT * FROM overlay_platform_source WHERE platformId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<OverlayPlatformSource>() {
      @Override
      @Nullable
      public OverlayPlatformSource call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final OverlayPlatformSource _result;
          if (_cursor.moveToFirst()) {
            final OverlayPlatformSource _item = __entityCursorConverter_comObneliaLauncherDataEntitiesOverlayPlatformSource(_cursor);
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
  public Object getOverlaySources(final Continuation<? super List<OverlayPlatformSource>> $completion) {
    final String _sql = "SELECT * FROM overlay_platform_source";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OverlayPlatformSource>>() {
      @Override
      @NonNull
      public List<OverlayPlatformSource> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<OverlayPlatformSource> _result = new ArrayList<OverlayPlatformSource>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OverlayPlatformSource _item = __entityCursorConverter_comObneliaLauncherDataEntitiesOverlayPlatformSource(_cursor);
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
  public Flow<List<OverlayPlatformSource>> observeOverlaySources() {
    final String _sql = "SELECT * FROM overlay_platform_source";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"overlay_platform_source"}, new Callable<List<OverlayPlatformSource>>() {
      @Override
      @NonNull
      public List<OverlayPlatformSource> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<OverlayPlatformSource> _result = new ArrayList<OverlayPlatformSource>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final OverlayPlatformSource _item = __entityCursorConverter_comObneliaLauncherDataEntitiesOverlayPlatformSource(_cursor);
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
  public Object upsertOverlaySource(final OverlayPlatformSource source, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOverlayPlatformSourceReplace.insert(source);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteOverlaySource(final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM overlay_platform_source WHERE platformId = ?";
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
  public Object setOverlaySourceEnabled(final String platformId, final boolean enabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE overlay_platform_source SET enabled = ? WHERE platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, enabled ? 1 : 0);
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
  public Object hasAnyOverlaySource(final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT COUNT(*) > 0 FROM overlay_platform_source";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object deletePackOverlaySourcesForPack(final String packId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM overlay_platform_source WHERE sourcePackId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, packId);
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
  public Object deleteLibraryOverlaySourcesForEntry(final String entryId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM overlay_platform_source WHERE libraryEntryId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, entryId);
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
  public Object countPlatformsUsingLibraryEntry(final String entryId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM overlay_platform_source WHERE libraryEntryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, entryId);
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
  public Object getGameOverlayOverride(final String romId, final String platformId, final Continuation<? super GameOverlayOverride> $completion) {
    final String _sql = "SELECT * FROM game_overlay_override WHERE romId = ? AND platformId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, romId);
    _argIndex++;
    _statement.bindString(_argIndex, platformId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GameOverlayOverride>() {
      @Override
      @Nullable
      public GameOverlayOverride call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final GameOverlayOverride _result;
          if (_cursor.moveToFirst()) {
            final GameOverlayOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameOverlayOverride(_cursor);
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
  public Object getGameOverlayOverrides(final Continuation<? super List<GameOverlayOverride>> $completion) {
    final String _sql = "SELECT * FROM game_overlay_override";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GameOverlayOverride>>() {
      @Override
      @NonNull
      public List<GameOverlayOverride> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameOverlayOverride> _result = new ArrayList<GameOverlayOverride>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameOverlayOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameOverlayOverride(_cursor);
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
  public Flow<List<GameOverlayOverride>> observeGameOverlayOverrides() {
    final String _sql = "SELECT * FROM game_overlay_override";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"game_overlay_override"}, new Callable<List<GameOverlayOverride>>() {
      @Override
      @NonNull
      public List<GameOverlayOverride> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<GameOverlayOverride> _result = new ArrayList<GameOverlayOverride>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GameOverlayOverride _item = __entityCursorConverter_comObneliaLauncherDataEntitiesGameOverlayOverride(_cursor);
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
  public Object upsertGameOverlayOverride(final GameOverlayOverride override, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGameOverlayOverrideReplace.insert(override);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteGameOverlayOverride(final String romId, final String platformId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_overlay_override WHERE romId = ? AND platformId = ?";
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
  public Object hasAnyGameOverlayOverride(final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM game_overlay_override LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object deletePackGameOverlayOverridesForPack(final String packId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_overlay_override WHERE sourcePackId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, packId);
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
  public Object deleteLibraryGameOverlayOverridesForEntry(final String entryId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM game_overlay_override WHERE libraryEntryId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, entryId);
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
  public Object countGamesUsingLibraryEntry(final String entryId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM game_overlay_override WHERE libraryEntryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, entryId);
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
  public Flow<List<UserOverlay>> observeUserOverlays() {
    final String _sql = "SELECT * FROM user_overlay";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"user_overlay"}, new Callable<List<UserOverlay>>() {
      @Override
      @NonNull
      public List<UserOverlay> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserOverlay> _result = new ArrayList<UserOverlay>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserOverlay _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserOverlay(_cursor);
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
  public Object getUserOverlays(final Continuation<? super List<UserOverlay>> $completion) {
    final String _sql = "SELECT * FROM user_overlay";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserOverlay>>() {
      @Override
      @NonNull
      public List<UserOverlay> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<UserOverlay> _result = new ArrayList<UserOverlay>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserOverlay _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserOverlay(_cursor);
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
  public Object getUserOverlay(final String id, final Continuation<? super UserOverlay> $completion) {
    final String _sql = "SELECT * FROM user_overlay WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserOverlay>() {
      @Override
      @Nullable
      public UserOverlay call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UserOverlay _result;
          if (_cursor.moveToFirst()) {
            final UserOverlay _item = __entityCursorConverter_comObneliaLauncherDataEntitiesUserOverlay(_cursor);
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
  public Object upsertUserOverlay(final UserOverlay entry, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserOverlayReplace.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteUserOverlay(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM user_overlay WHERE id = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, id);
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
  public Object hasAnyUserOverlay(final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM user_overlay LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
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
  public Object reassignGameOverlayOverrideRomId(final String platformId, final String oldRomId, final String newRomId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE game_overlay_override SET romId = ? WHERE romId = ? AND platformId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, newRomId);
      _argIndex++;
      _stmt.bindString(_argIndex, oldRomId);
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

  private GameOverlayOverride __entityCursorConverter_comObneliaLauncherDataEntitiesGameOverlayOverride(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfRomId = CursorUtil.getColumnIndexOrThrow(_cursor, "romId");
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
    final int _cursorIndexOfPresetId = CursorUtil.getColumnIndexOrThrow(_cursor, "presetId");
    final int _cursorIndexOfSourcePackId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePackId");
    final int _cursorIndexOfSourceEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceEntryId");
    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
    final int _cursorIndexOfLibraryEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryEntryId");
    final String _tmpRomId = _cursor.getString(_cursorIndexOfRomId);
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpKind = _cursor.getString(_cursorIndexOfKind);
    final String _tmpPresetId;
    if (_cursor.isNull(_cursorIndexOfPresetId)) {
      _tmpPresetId = null;
    } else {
      _tmpPresetId = _cursor.getString(_cursorIndexOfPresetId);
    }
    final String _tmpSourcePackId;
    if (_cursor.isNull(_cursorIndexOfSourcePackId)) {
      _tmpSourcePackId = null;
    } else {
      _tmpSourcePackId = _cursor.getString(_cursorIndexOfSourcePackId);
    }
    final String _tmpSourceEntryId;
    if (_cursor.isNull(_cursorIndexOfSourceEntryId)) {
      _tmpSourceEntryId = null;
    } else {
      _tmpSourceEntryId = _cursor.getString(_cursorIndexOfSourceEntryId);
    }
    final boolean _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
    final String _tmpLibraryEntryId;
    if (_cursor.isNull(_cursorIndexOfLibraryEntryId)) {
      _tmpLibraryEntryId = null;
    } else {
      _tmpLibraryEntryId = _cursor.getString(_cursorIndexOfLibraryEntryId);
    }
    return new GameOverlayOverride(_tmpRomId,_tmpPlatformId,_tmpKind,_tmpPresetId,_tmpSourcePackId,_tmpSourceEntryId,_tmpEnabled,_tmpLibraryEntryId);
  }

  private InstalledTheme __entityCursorConverter_comObneliaLauncherDataEntitiesInstalledTheme(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
    final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
    final int _cursorIndexOfContainsCsv = CursorUtil.getColumnIndexOrThrow(_cursor, "containsCsv");
    final int _cursorIndexOfInstalledAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "installedAtEpochMs");
    final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
    final int _cursorIndexOfOriginProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "originProvider");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeBytes");
    final int _cursorIndexOfLastAppliedEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAppliedEpochMs");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
    final int _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
    final int _tmpSchemaVersion = _cursor.getInt(_cursorIndexOfSchemaVersion);
    final String _tmpContainsCsv = _cursor.getString(_cursorIndexOfContainsCsv);
    final long _tmpInstalledAtEpochMs = _cursor.getLong(_cursorIndexOfInstalledAtEpochMs);
    final String _tmpSourceUrl;
    if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
      _tmpSourceUrl = null;
    } else {
      _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
    }
    final String _tmpOriginProvider = _cursor.getString(_cursorIndexOfOriginProvider);
    final String _tmpDescription;
    if (_cursor.isNull(_cursorIndexOfDescription)) {
      _tmpDescription = null;
    } else {
      _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
    }
    final Long _tmpSizeBytes;
    if (_cursor.isNull(_cursorIndexOfSizeBytes)) {
      _tmpSizeBytes = null;
    } else {
      _tmpSizeBytes = _cursor.getLong(_cursorIndexOfSizeBytes);
    }
    final Long _tmpLastAppliedEpochMs;
    if (_cursor.isNull(_cursorIndexOfLastAppliedEpochMs)) {
      _tmpLastAppliedEpochMs = null;
    } else {
      _tmpLastAppliedEpochMs = _cursor.getLong(_cursorIndexOfLastAppliedEpochMs);
    }
    return new InstalledTheme(_tmpId,_tmpName,_tmpAuthor,_tmpVersion,_tmpSchemaVersion,_tmpContainsCsv,_tmpInstalledAtEpochMs,_tmpSourceUrl,_tmpOriginProvider,_tmpDescription,_tmpSizeBytes,_tmpLastAppliedEpochMs);
  }

  private OverlayPlatformSource __entityCursorConverter_comObneliaLauncherDataEntitiesOverlayPlatformSource(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
    final int _cursorIndexOfPresetId = CursorUtil.getColumnIndexOrThrow(_cursor, "presetId");
    final int _cursorIndexOfSourcePackId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePackId");
    final int _cursorIndexOfSourceEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceEntryId");
    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
    final int _cursorIndexOfLibraryEntryId = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryEntryId");
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpKind = _cursor.getString(_cursorIndexOfKind);
    final String _tmpPresetId;
    if (_cursor.isNull(_cursorIndexOfPresetId)) {
      _tmpPresetId = null;
    } else {
      _tmpPresetId = _cursor.getString(_cursorIndexOfPresetId);
    }
    final String _tmpSourcePackId;
    if (_cursor.isNull(_cursorIndexOfSourcePackId)) {
      _tmpSourcePackId = null;
    } else {
      _tmpSourcePackId = _cursor.getString(_cursorIndexOfSourcePackId);
    }
    final String _tmpSourceEntryId;
    if (_cursor.isNull(_cursorIndexOfSourceEntryId)) {
      _tmpSourceEntryId = null;
    } else {
      _tmpSourceEntryId = _cursor.getString(_cursorIndexOfSourceEntryId);
    }
    final boolean _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
    final String _tmpLibraryEntryId;
    if (_cursor.isNull(_cursorIndexOfLibraryEntryId)) {
      _tmpLibraryEntryId = null;
    } else {
      _tmpLibraryEntryId = _cursor.getString(_cursorIndexOfLibraryEntryId);
    }
    return new OverlayPlatformSource(_tmpPlatformId,_tmpKind,_tmpPresetId,_tmpSourcePackId,_tmpSourceEntryId,_tmpEnabled,_tmpLibraryEntryId);
  }

  private ThemeComponentSelection __entityCursorConverter_comObneliaLauncherDataEntitiesThemeComponentSelection(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfComponentType = CursorUtil.getColumnIndexOrThrow(_cursor, "componentType");
    final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
    final String _tmpComponentType = _cursor.getString(_cursorIndexOfComponentType);
    final String _tmpThemeId = _cursor.getString(_cursorIndexOfThemeId);
    return new ThemeComponentSelection(_tmpComponentType,_tmpThemeId);
  }

  private ThemePlatformOverride __entityCursorConverter_comObneliaLauncherDataEntitiesThemePlatformOverride(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
    final int _cursorIndexOfComponentType = CursorUtil.getColumnIndexOrThrow(_cursor, "componentType");
    final String _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
    final String _tmpComponentType = _cursor.getString(_cursorIndexOfComponentType);
    return new ThemePlatformOverride(_tmpPlatformId,_tmpComponentType);
  }

  private UserOverlay __entityCursorConverter_comObneliaLauncherDataEntitiesUserOverlay(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUri");
    final int _cursorIndexOfMaskUri = CursorUtil.getColumnIndexOrThrow(_cursor, "maskUri");
    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
    final int _cursorIndexOfScaleX = CursorUtil.getColumnIndexOrThrow(_cursor, "scaleX");
    final int _cursorIndexOfScaleY = CursorUtil.getColumnIndexOrThrow(_cursor, "scaleY");
    final int _cursorIndexOfOffsetX = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetX");
    final int _cursorIndexOfOffsetY = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetY");
    final int _cursorIndexOfMaskRoundness = CursorUtil.getColumnIndexOrThrow(_cursor, "maskRoundness");
    final int _cursorIndexOfSpinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "spinEnabled");
    final int _cursorIndexOfSpinOverlayEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "spinOverlayEnabled");
    final int _cursorIndexOfPreserveAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "preserveAspectRatio");
    final int _cursorIndexOfFitMode = CursorUtil.getColumnIndexOrThrow(_cursor, "fitMode");
    final int _cursorIndexOfCoverAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "coverAspectRatio");
    final int _cursorIndexOfFrameAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "frameAspectRatio");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final String _tmpId = _cursor.getString(_cursorIndexOfId);
    final String _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpImageUri = _cursor.getString(_cursorIndexOfImageUri);
    final String _tmpMaskUri;
    if (_cursor.isNull(_cursorIndexOfMaskUri)) {
      _tmpMaskUri = null;
    } else {
      _tmpMaskUri = _cursor.getString(_cursorIndexOfMaskUri);
    }
    final boolean _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
    final float _tmpScaleX = _cursor.getFloat(_cursorIndexOfScaleX);
    final float _tmpScaleY = _cursor.getFloat(_cursorIndexOfScaleY);
    final float _tmpOffsetX = _cursor.getFloat(_cursorIndexOfOffsetX);
    final float _tmpOffsetY = _cursor.getFloat(_cursorIndexOfOffsetY);
    final float _tmpMaskRoundness = _cursor.getFloat(_cursorIndexOfMaskRoundness);
    final boolean _tmpSpinEnabled = _cursor.getInt(_cursorIndexOfSpinEnabled) != 0;
    final boolean _tmpSpinOverlayEnabled = _cursor.getInt(_cursorIndexOfSpinOverlayEnabled) != 0;
    final boolean _tmpPreserveAspectRatio = _cursor.getInt(_cursorIndexOfPreserveAspectRatio) != 0;
    final String _tmpFitMode;
    if (_cursor.isNull(_cursorIndexOfFitMode)) {
      _tmpFitMode = null;
    } else {
      _tmpFitMode = _cursor.getString(_cursorIndexOfFitMode);
    }
    final Float _tmpCoverAspectRatio;
    if (_cursor.isNull(_cursorIndexOfCoverAspectRatio)) {
      _tmpCoverAspectRatio = null;
    } else {
      _tmpCoverAspectRatio = _cursor.getFloat(_cursorIndexOfCoverAspectRatio);
    }
    final Float _tmpFrameAspectRatio;
    if (_cursor.isNull(_cursorIndexOfFrameAspectRatio)) {
      _tmpFrameAspectRatio = null;
    } else {
      _tmpFrameAspectRatio = _cursor.getFloat(_cursorIndexOfFrameAspectRatio);
    }
    final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
    return new UserOverlay(_tmpId,_tmpName,_tmpImageUri,_tmpMaskUri,_tmpEnabled,_tmpScaleX,_tmpScaleY,_tmpOffsetX,_tmpOffsetY,_tmpMaskRoundness,_tmpSpinEnabled,_tmpSpinOverlayEnabled,_tmpPreserveAspectRatio,_tmpFitMode,_tmpCoverAspectRatio,_tmpFrameAspectRatio,_tmpCreatedAt);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
