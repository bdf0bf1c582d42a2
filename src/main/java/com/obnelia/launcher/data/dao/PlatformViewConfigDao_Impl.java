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

import com.obnelia.launcher.data.entities.PlatformViewConfig;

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
 * Room implementation of PlatformViewConfigDao over the `platform_view_config` table, one row of
 * view overrides per target id. Writes run in a transaction on Room's coroutine executor; reads
 * are one-shot suspend calls or Flows.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlatformViewConfigDao_Impl implements PlatformViewConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlatformViewConfig> __insertionAdapterOfPlatformViewConfig;

  private final EntityDeletionOrUpdateAdapter<PlatformViewConfig> __updateAdapterOfPlatformViewConfig;

  private final EntityUpsertionAdapter<PlatformViewConfig> __upsertionAdapterOfPlatformViewConfig;

  public PlatformViewConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlatformViewConfig = new EntityInsertionAdapter<PlatformViewConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `platform_view_config` (`targetId`,`viewMode`,`carouselVerticalAlignment`,`carouselHorizontalAlignment`,`carouselTitlePosition`,`carouselNameDisplay`,`carouselTitleStyle`,`carouselMetadataFields`,`carouselShowCardOutline`,`carouselReverseOrderWhenRightAligned`,`carouselBasePageSpacing`,`carouselTranslationMultiplier`,`carouselHeightRatio`,`carouselFocusScale`,`carouselTitleAnchor`,`carouselAnimateActiveCard`,`carouselBalancedLogo`,`carouselMetadataFirst`,`carouselShowAchievements`,`carouselTitleReadabilityShadingEnabled`,`carouselTitleReadabilityShadingStrength`,`gridCardSizeDp`,`gridShowCardOutline`,`gridAnimateActiveCard`,`gridDetailPaneMode`,`gridTitleDisplay`,`gridPaneShowCover`,`gridPaneShowVideo`,`gridPaneShowLogo`,`gridMetadataFields`,`listAnimateActiveCard`,`listShowCoverArt`,`listShowVideo`,`listShowLogo`,`listMetadataFields`,`listShowCardOutline`,`listTitleReadabilityShadingEnabled`,`listTitleReadabilityShadingStrength`,`listCoverSide`,`listPaneWidth`,`listNameDisplay`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlatformViewConfig entity) {
        statement.bindString(1, entity.getTargetId());
        if (entity.getViewMode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getViewMode());
        }
        if (entity.getCarouselVerticalAlignment() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCarouselVerticalAlignment());
        }
        if (entity.getCarouselHorizontalAlignment() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCarouselHorizontalAlignment());
        }
        if (entity.getCarouselTitlePosition() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCarouselTitlePosition());
        }
        if (entity.getCarouselNameDisplay() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCarouselNameDisplay());
        }
        if (entity.getCarouselTitleStyle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCarouselTitleStyle());
        }
        if (entity.getCarouselMetadataFields() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCarouselMetadataFields());
        }
        if (entity.getCarouselShowCardOutline() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getCarouselShowCardOutline() ? 1 : 0);
        }
        if (entity.getCarouselReverseOrderWhenRightAligned() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getCarouselReverseOrderWhenRightAligned() ? 1 : 0);
        }
        if (entity.getCarouselBasePageSpacing() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getCarouselBasePageSpacing());
        }
        if (entity.getCarouselTranslationMultiplier() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getCarouselTranslationMultiplier());
        }
        if (entity.getCarouselHeightRatio() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getCarouselHeightRatio());
        }
        if (entity.getCarouselFocusScale() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getCarouselFocusScale());
        }
        if (entity.getCarouselTitleAnchor() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCarouselTitleAnchor());
        }
        if (entity.getCarouselAnimateActiveCard() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getCarouselAnimateActiveCard() ? 1 : 0);
        }
        if (entity.getCarouselBalancedLogo() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getCarouselBalancedLogo() ? 1 : 0);
        }
        if (entity.getCarouselMetadataFirst() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getCarouselMetadataFirst() ? 1 : 0);
        }
        if (entity.getCarouselShowAchievements() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getCarouselShowAchievements() ? 1 : 0);
        }
        if (entity.getCarouselTitleReadabilityShadingEnabled() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getCarouselTitleReadabilityShadingEnabled() ? 1 : 0);
        }
        if (entity.getCarouselTitleReadabilityShadingStrength() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCarouselTitleReadabilityShadingStrength());
        }
        if (entity.getGridCardSizeDp() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getGridCardSizeDp());
        }
        if (entity.getGridShowCardOutline() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getGridShowCardOutline() ? 1 : 0);
        }
        if (entity.getGridAnimateActiveCard() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getGridAnimateActiveCard() ? 1 : 0);
        }
        if (entity.getGridDetailPaneMode() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getGridDetailPaneMode());
        }
        if (entity.getGridTitleDisplay() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getGridTitleDisplay());
        }
        if (entity.getGridPaneShowCover() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getGridPaneShowCover() ? 1 : 0);
        }
        if (entity.getGridPaneShowVideo() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getGridPaneShowVideo() ? 1 : 0);
        }
        if (entity.getGridPaneShowLogo() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getGridPaneShowLogo() ? 1 : 0);
        }
        if (entity.getGridMetadataFields() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getGridMetadataFields());
        }
        if (entity.getListAnimateActiveCard() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getListAnimateActiveCard() ? 1 : 0);
        }
        if (entity.getListShowCoverArt() == null) {
          statement.bindNull(32);
        } else {
          statement.bindLong(32, entity.getListShowCoverArt() ? 1 : 0);
        }
        if (entity.getListShowVideo() == null) {
          statement.bindNull(33);
        } else {
          statement.bindLong(33, entity.getListShowVideo() ? 1 : 0);
        }
        if (entity.getListShowLogo() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getListShowLogo() ? 1 : 0);
        }
        if (entity.getListMetadataFields() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getListMetadataFields());
        }
        if (entity.getListShowCardOutline() == null) {
          statement.bindNull(36);
        } else {
          statement.bindLong(36, entity.getListShowCardOutline() ? 1 : 0);
        }
        if (entity.getListTitleReadabilityShadingEnabled() == null) {
          statement.bindNull(37);
        } else {
          statement.bindLong(37, entity.getListTitleReadabilityShadingEnabled() ? 1 : 0);
        }
        if (entity.getListTitleReadabilityShadingStrength() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getListTitleReadabilityShadingStrength());
        }
        if (entity.getListCoverSide() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getListCoverSide());
        }
        if (entity.getListPaneWidth() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getListPaneWidth());
        }
        if (entity.getListNameDisplay() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getListNameDisplay());
        }
      }
    };
    this.__updateAdapterOfPlatformViewConfig = new EntityDeletionOrUpdateAdapter<PlatformViewConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `platform_view_config` SET `targetId` = ?,`viewMode` = ?,`carouselVerticalAlignment` = ?,`carouselHorizontalAlignment` = ?,`carouselTitlePosition` = ?,`carouselNameDisplay` = ?,`carouselTitleStyle` = ?,`carouselMetadataFields` = ?,`carouselShowCardOutline` = ?,`carouselReverseOrderWhenRightAligned` = ?,`carouselBasePageSpacing` = ?,`carouselTranslationMultiplier` = ?,`carouselHeightRatio` = ?,`carouselFocusScale` = ?,`carouselTitleAnchor` = ?,`carouselAnimateActiveCard` = ?,`carouselBalancedLogo` = ?,`carouselMetadataFirst` = ?,`carouselShowAchievements` = ?,`carouselTitleReadabilityShadingEnabled` = ?,`carouselTitleReadabilityShadingStrength` = ?,`gridCardSizeDp` = ?,`gridShowCardOutline` = ?,`gridAnimateActiveCard` = ?,`gridDetailPaneMode` = ?,`gridTitleDisplay` = ?,`gridPaneShowCover` = ?,`gridPaneShowVideo` = ?,`gridPaneShowLogo` = ?,`gridMetadataFields` = ?,`listAnimateActiveCard` = ?,`listShowCoverArt` = ?,`listShowVideo` = ?,`listShowLogo` = ?,`listMetadataFields` = ?,`listShowCardOutline` = ?,`listTitleReadabilityShadingEnabled` = ?,`listTitleReadabilityShadingStrength` = ?,`listCoverSide` = ?,`listPaneWidth` = ?,`listNameDisplay` = ? WHERE `targetId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlatformViewConfig entity) {
        statement.bindString(1, entity.getTargetId());
        if (entity.getViewMode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getViewMode());
        }
        if (entity.getCarouselVerticalAlignment() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCarouselVerticalAlignment());
        }
        if (entity.getCarouselHorizontalAlignment() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCarouselHorizontalAlignment());
        }
        if (entity.getCarouselTitlePosition() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCarouselTitlePosition());
        }
        if (entity.getCarouselNameDisplay() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCarouselNameDisplay());
        }
        if (entity.getCarouselTitleStyle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCarouselTitleStyle());
        }
        if (entity.getCarouselMetadataFields() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getCarouselMetadataFields());
        }
        if (entity.getCarouselShowCardOutline() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getCarouselShowCardOutline() ? 1 : 0);
        }
        if (entity.getCarouselReverseOrderWhenRightAligned() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getCarouselReverseOrderWhenRightAligned() ? 1 : 0);
        }
        if (entity.getCarouselBasePageSpacing() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getCarouselBasePageSpacing());
        }
        if (entity.getCarouselTranslationMultiplier() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getCarouselTranslationMultiplier());
        }
        if (entity.getCarouselHeightRatio() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getCarouselHeightRatio());
        }
        if (entity.getCarouselFocusScale() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getCarouselFocusScale());
        }
        if (entity.getCarouselTitleAnchor() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getCarouselTitleAnchor());
        }
        if (entity.getCarouselAnimateActiveCard() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getCarouselAnimateActiveCard() ? 1 : 0);
        }
        if (entity.getCarouselBalancedLogo() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getCarouselBalancedLogo() ? 1 : 0);
        }
        if (entity.getCarouselMetadataFirst() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getCarouselMetadataFirst() ? 1 : 0);
        }
        if (entity.getCarouselShowAchievements() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getCarouselShowAchievements() ? 1 : 0);
        }
        if (entity.getCarouselTitleReadabilityShadingEnabled() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getCarouselTitleReadabilityShadingEnabled() ? 1 : 0);
        }
        if (entity.getCarouselTitleReadabilityShadingStrength() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCarouselTitleReadabilityShadingStrength());
        }
        if (entity.getGridCardSizeDp() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getGridCardSizeDp());
        }
        if (entity.getGridShowCardOutline() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getGridShowCardOutline() ? 1 : 0);
        }
        if (entity.getGridAnimateActiveCard() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getGridAnimateActiveCard() ? 1 : 0);
        }
        if (entity.getGridDetailPaneMode() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getGridDetailPaneMode());
        }
        if (entity.getGridTitleDisplay() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getGridTitleDisplay());
        }
        if (entity.getGridPaneShowCover() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getGridPaneShowCover() ? 1 : 0);
        }
        if (entity.getGridPaneShowVideo() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getGridPaneShowVideo() ? 1 : 0);
        }
        if (entity.getGridPaneShowLogo() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getGridPaneShowLogo() ? 1 : 0);
        }
        if (entity.getGridMetadataFields() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getGridMetadataFields());
        }
        if (entity.getListAnimateActiveCard() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getListAnimateActiveCard() ? 1 : 0);
        }
        if (entity.getListShowCoverArt() == null) {
          statement.bindNull(32);
        } else {
          statement.bindLong(32, entity.getListShowCoverArt() ? 1 : 0);
        }
        if (entity.getListShowVideo() == null) {
          statement.bindNull(33);
        } else {
          statement.bindLong(33, entity.getListShowVideo() ? 1 : 0);
        }
        if (entity.getListShowLogo() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getListShowLogo() ? 1 : 0);
        }
        if (entity.getListMetadataFields() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getListMetadataFields());
        }
        if (entity.getListShowCardOutline() == null) {
          statement.bindNull(36);
        } else {
          statement.bindLong(36, entity.getListShowCardOutline() ? 1 : 0);
        }
        if (entity.getListTitleReadabilityShadingEnabled() == null) {
          statement.bindNull(37);
        } else {
          statement.bindLong(37, entity.getListTitleReadabilityShadingEnabled() ? 1 : 0);
        }
        if (entity.getListTitleReadabilityShadingStrength() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getListTitleReadabilityShadingStrength());
        }
        if (entity.getListCoverSide() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getListCoverSide());
        }
        if (entity.getListPaneWidth() == null) {
          statement.bindNull(40);
        } else {
          statement.bindString(40, entity.getListPaneWidth());
        }
        if (entity.getListNameDisplay() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getListNameDisplay());
        }
        statement.bindString(42, entity.getTargetId());
      }
    };
    // An insert that hits the primary key falls back to an update of that row, so the row is
    // never deleted and rows that reference it are kept.
    this.__upsertionAdapterOfPlatformViewConfig = new EntityUpsertionAdapter<PlatformViewConfig>(__insertionAdapterOfPlatformViewConfig, __updateAdapterOfPlatformViewConfig);
  }

  @Override
  public Object getViewConfig(final String targetId, final Continuation<? super PlatformViewConfig> $completion) {
    final String _sql = "SELECT * FROM platform_view_config WHERE targetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, targetId);
    _argIndex++;
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlatformViewConfig>() {
      @Override
      @Nullable
      public PlatformViewConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final PlatformViewConfig _result;
          if (_cursor.moveToFirst()) {
            final PlatformViewConfig _item = __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformViewConfig(_cursor);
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
  public Flow<PlatformViewConfig> observeViewConfig(final String targetId) {
    final String _sql = "SELECT * FROM platform_view_config WHERE targetId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, targetId);
    _argIndex++;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"platform_view_config"}, new Callable<PlatformViewConfig>() {
      @Override
      @Nullable
      public PlatformViewConfig call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final PlatformViewConfig _result;
          if (_cursor.moveToFirst()) {
            final PlatformViewConfig _item = __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformViewConfig(_cursor);
            _result = _item;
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
  public Object getViewConfigsForTargets(final List<String> targetIds, final Continuation<? super List<PlatformViewConfig>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM platform_view_config WHERE targetId IN (");
    final int _inputSizeTargetIds = targetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSizeTargetIds);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSizeTargetIds);
    int _argIndex = 1;
    for (String _item_targetIds : targetIds) {
      _statement.bindString(_argIndex, _item_targetIds);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlatformViewConfig>>() {
      @Override
      @NonNull
      public List<PlatformViewConfig> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PlatformViewConfig> _result = new ArrayList<PlatformViewConfig>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlatformViewConfig _item = __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformViewConfig(_cursor);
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
  public Object getAllOverriddenTargetIds(final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT targetId FROM platform_view_config";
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
  public Flow<List<PlatformViewConfig>> observeAllOverrides() {
    final String _sql = "SELECT * FROM platform_view_config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"platform_view_config"}, new Callable<List<PlatformViewConfig>>() {
      @Override
      @NonNull
      public List<PlatformViewConfig> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PlatformViewConfig> _result = new ArrayList<PlatformViewConfig>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlatformViewConfig _item = __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformViewConfig(_cursor);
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
  public Object upsert(final PlatformViewConfig config, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfPlatformViewConfig.upsert(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final String targetId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM platform_view_config WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      _stmt.bindString(_argIndex, targetId);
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
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "DELETE FROM platform_view_config";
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
  public Object updateViewMode(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET viewMode = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridCardSizeDp(final String targetId, final Float value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridCardSizeDp = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindDouble(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridShowCardOutline(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridShowCardOutline = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridAnimateActiveCard(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridAnimateActiveCard = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridTitleDisplay(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridTitleDisplay = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridDetailPaneMode(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridDetailPaneMode = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridPaneShowCover(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridPaneShowCover = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridPaneShowScreenshotVideo(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridPaneShowVideo = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridPaneShowLogo(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridPaneShowLogo = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateGridMetadataFields(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET gridMetadataFields = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListShowCoverArt(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listShowCoverArt = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListPaneWidth(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listPaneWidth = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListCoverSide(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listCoverSide = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListNameDisplay(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listNameDisplay = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListShowCardOutline(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listShowCardOutline = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListShowScreenshotVideo(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listShowVideo = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListShowLogo(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listShowLogo = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListMetadataFields(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listMetadataFields = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListAnimateActiveCard(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listAnimateActiveCard = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListTitleReadabilityShadingEnabled(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listTitleReadabilityShadingEnabled = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateListTitleReadabilityShadingStrength(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET listTitleReadabilityShadingStrength = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselTitleStyle(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselTitleStyle = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselTitlePosition(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselTitlePosition = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselTitleAnchor(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselTitleAnchor = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselMetadataFields(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselMetadataFields = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselHorizontalAlignment(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselHorizontalAlignment = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselVerticalAlignment(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselVerticalAlignment = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselShowCardOutline(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselShowCardOutline = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselHeightRatio(final String targetId, final Float value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselHeightRatio = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindDouble(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselBasePageSpacing(final String targetId, final Float value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselBasePageSpacing = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindDouble(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselTranslationMultiplier(final String targetId, final Float value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselTranslationMultiplier = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindDouble(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselReverseOrderWhenRightAligned(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselReverseOrderWhenRightAligned = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselNameDisplay(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselNameDisplay = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselAnimateActiveCard(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselAnimateActiveCard = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselFocusScale(final String targetId, final Float value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselFocusScale = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindDouble(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselTitleReadabilityShadingEnabled(final String targetId, final Boolean value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselTitleReadabilityShadingEnabled = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, value ? 1 : 0);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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
  public Object updateCarouselTitleReadabilityShadingStrength(final String targetId, final String value, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
      final String _sql = "UPDATE platform_view_config SET carouselTitleReadabilityShadingStrength = ? WHERE targetId = ?";
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      if (value == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, value);
      }
      _argIndex++;
      _stmt.bindString(_argIndex, targetId);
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

  private PlatformViewConfig __entityCursorConverter_comObneliaLauncherDataEntitiesPlatformViewConfig(@NonNull final Cursor _cursor) {
    // Columns are looked up by name, so this reads both SELECT * rows and raw queries.
    final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
    final int _cursorIndexOfViewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "viewMode");
    final int _cursorIndexOfCarouselVerticalAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselVerticalAlignment");
    final int _cursorIndexOfCarouselHorizontalAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselHorizontalAlignment");
    final int _cursorIndexOfCarouselTitlePosition = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselTitlePosition");
    final int _cursorIndexOfCarouselNameDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselNameDisplay");
    final int _cursorIndexOfCarouselTitleStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselTitleStyle");
    final int _cursorIndexOfCarouselMetadataFields = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselMetadataFields");
    final int _cursorIndexOfCarouselShowCardOutline = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselShowCardOutline");
    final int _cursorIndexOfCarouselReverseOrderWhenRightAligned = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselReverseOrderWhenRightAligned");
    final int _cursorIndexOfCarouselBasePageSpacing = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselBasePageSpacing");
    final int _cursorIndexOfCarouselTranslationMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselTranslationMultiplier");
    final int _cursorIndexOfCarouselHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselHeightRatio");
    final int _cursorIndexOfCarouselFocusScale = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselFocusScale");
    final int _cursorIndexOfCarouselTitleAnchor = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselTitleAnchor");
    final int _cursorIndexOfCarouselAnimateActiveCard = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselAnimateActiveCard");
    final int _cursorIndexOfCarouselBalancedLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselBalancedLogo");
    final int _cursorIndexOfCarouselMetadataFirst = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselMetadataFirst");
    final int _cursorIndexOfCarouselShowAchievements = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselShowAchievements");
    final int _cursorIndexOfCarouselTitleReadabilityShadingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselTitleReadabilityShadingEnabled");
    final int _cursorIndexOfCarouselTitleReadabilityShadingStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "carouselTitleReadabilityShadingStrength");
    final int _cursorIndexOfGridCardSizeDp = CursorUtil.getColumnIndexOrThrow(_cursor, "gridCardSizeDp");
    final int _cursorIndexOfGridShowCardOutline = CursorUtil.getColumnIndexOrThrow(_cursor, "gridShowCardOutline");
    final int _cursorIndexOfGridAnimateActiveCard = CursorUtil.getColumnIndexOrThrow(_cursor, "gridAnimateActiveCard");
    final int _cursorIndexOfGridDetailPaneMode = CursorUtil.getColumnIndexOrThrow(_cursor, "gridDetailPaneMode");
    final int _cursorIndexOfGridTitleDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "gridTitleDisplay");
    final int _cursorIndexOfGridPaneShowCover = CursorUtil.getColumnIndexOrThrow(_cursor, "gridPaneShowCover");
    final int _cursorIndexOfGridPaneShowVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "gridPaneShowVideo");
    final int _cursorIndexOfGridPaneShowLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "gridPaneShowLogo");
    final int _cursorIndexOfGridMetadataFields = CursorUtil.getColumnIndexOrThrow(_cursor, "gridMetadataFields");
    final int _cursorIndexOfListAnimateActiveCard = CursorUtil.getColumnIndexOrThrow(_cursor, "listAnimateActiveCard");
    final int _cursorIndexOfListShowCoverArt = CursorUtil.getColumnIndexOrThrow(_cursor, "listShowCoverArt");
    final int _cursorIndexOfListShowVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "listShowVideo");
    final int _cursorIndexOfListShowLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "listShowLogo");
    final int _cursorIndexOfListMetadataFields = CursorUtil.getColumnIndexOrThrow(_cursor, "listMetadataFields");
    final int _cursorIndexOfListShowCardOutline = CursorUtil.getColumnIndexOrThrow(_cursor, "listShowCardOutline");
    final int _cursorIndexOfListTitleReadabilityShadingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "listTitleReadabilityShadingEnabled");
    final int _cursorIndexOfListTitleReadabilityShadingStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "listTitleReadabilityShadingStrength");
    final int _cursorIndexOfListCoverSide = CursorUtil.getColumnIndexOrThrow(_cursor, "listCoverSide");
    final int _cursorIndexOfListPaneWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "listPaneWidth");
    final int _cursorIndexOfListNameDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "listNameDisplay");
    final String _tmpTargetId = _cursor.getString(_cursorIndexOfTargetId);
    final String _tmpViewMode;
    if (_cursor.isNull(_cursorIndexOfViewMode)) {
      _tmpViewMode = null;
    } else {
      _tmpViewMode = _cursor.getString(_cursorIndexOfViewMode);
    }
    final String _tmpCarouselVerticalAlignment;
    if (_cursor.isNull(_cursorIndexOfCarouselVerticalAlignment)) {
      _tmpCarouselVerticalAlignment = null;
    } else {
      _tmpCarouselVerticalAlignment = _cursor.getString(_cursorIndexOfCarouselVerticalAlignment);
    }
    final String _tmpCarouselHorizontalAlignment;
    if (_cursor.isNull(_cursorIndexOfCarouselHorizontalAlignment)) {
      _tmpCarouselHorizontalAlignment = null;
    } else {
      _tmpCarouselHorizontalAlignment = _cursor.getString(_cursorIndexOfCarouselHorizontalAlignment);
    }
    final String _tmpCarouselTitlePosition;
    if (_cursor.isNull(_cursorIndexOfCarouselTitlePosition)) {
      _tmpCarouselTitlePosition = null;
    } else {
      _tmpCarouselTitlePosition = _cursor.getString(_cursorIndexOfCarouselTitlePosition);
    }
    final String _tmpCarouselNameDisplay;
    if (_cursor.isNull(_cursorIndexOfCarouselNameDisplay)) {
      _tmpCarouselNameDisplay = null;
    } else {
      _tmpCarouselNameDisplay = _cursor.getString(_cursorIndexOfCarouselNameDisplay);
    }
    final String _tmpCarouselTitleStyle;
    if (_cursor.isNull(_cursorIndexOfCarouselTitleStyle)) {
      _tmpCarouselTitleStyle = null;
    } else {
      _tmpCarouselTitleStyle = _cursor.getString(_cursorIndexOfCarouselTitleStyle);
    }
    final String _tmpCarouselMetadataFields;
    if (_cursor.isNull(_cursorIndexOfCarouselMetadataFields)) {
      _tmpCarouselMetadataFields = null;
    } else {
      _tmpCarouselMetadataFields = _cursor.getString(_cursorIndexOfCarouselMetadataFields);
    }
    final Boolean _tmpCarouselShowCardOutline;
    if (_cursor.isNull(_cursorIndexOfCarouselShowCardOutline)) {
      _tmpCarouselShowCardOutline = null;
    } else {
      _tmpCarouselShowCardOutline = _cursor.getInt(_cursorIndexOfCarouselShowCardOutline) != 0;
    }
    final Boolean _tmpCarouselReverseOrderWhenRightAligned;
    if (_cursor.isNull(_cursorIndexOfCarouselReverseOrderWhenRightAligned)) {
      _tmpCarouselReverseOrderWhenRightAligned = null;
    } else {
      _tmpCarouselReverseOrderWhenRightAligned = _cursor.getInt(_cursorIndexOfCarouselReverseOrderWhenRightAligned) != 0;
    }
    final Float _tmpCarouselBasePageSpacing;
    if (_cursor.isNull(_cursorIndexOfCarouselBasePageSpacing)) {
      _tmpCarouselBasePageSpacing = null;
    } else {
      _tmpCarouselBasePageSpacing = _cursor.getFloat(_cursorIndexOfCarouselBasePageSpacing);
    }
    final Float _tmpCarouselTranslationMultiplier;
    if (_cursor.isNull(_cursorIndexOfCarouselTranslationMultiplier)) {
      _tmpCarouselTranslationMultiplier = null;
    } else {
      _tmpCarouselTranslationMultiplier = _cursor.getFloat(_cursorIndexOfCarouselTranslationMultiplier);
    }
    final Float _tmpCarouselHeightRatio;
    if (_cursor.isNull(_cursorIndexOfCarouselHeightRatio)) {
      _tmpCarouselHeightRatio = null;
    } else {
      _tmpCarouselHeightRatio = _cursor.getFloat(_cursorIndexOfCarouselHeightRatio);
    }
    final Float _tmpCarouselFocusScale;
    if (_cursor.isNull(_cursorIndexOfCarouselFocusScale)) {
      _tmpCarouselFocusScale = null;
    } else {
      _tmpCarouselFocusScale = _cursor.getFloat(_cursorIndexOfCarouselFocusScale);
    }
    final String _tmpCarouselTitleAnchor;
    if (_cursor.isNull(_cursorIndexOfCarouselTitleAnchor)) {
      _tmpCarouselTitleAnchor = null;
    } else {
      _tmpCarouselTitleAnchor = _cursor.getString(_cursorIndexOfCarouselTitleAnchor);
    }
    final Boolean _tmpCarouselAnimateActiveCard;
    if (_cursor.isNull(_cursorIndexOfCarouselAnimateActiveCard)) {
      _tmpCarouselAnimateActiveCard = null;
    } else {
      _tmpCarouselAnimateActiveCard = _cursor.getInt(_cursorIndexOfCarouselAnimateActiveCard) != 0;
    }
    final Boolean _tmpCarouselBalancedLogo;
    if (_cursor.isNull(_cursorIndexOfCarouselBalancedLogo)) {
      _tmpCarouselBalancedLogo = null;
    } else {
      _tmpCarouselBalancedLogo = _cursor.getInt(_cursorIndexOfCarouselBalancedLogo) != 0;
    }
    final Boolean _tmpCarouselMetadataFirst;
    if (_cursor.isNull(_cursorIndexOfCarouselMetadataFirst)) {
      _tmpCarouselMetadataFirst = null;
    } else {
      _tmpCarouselMetadataFirst = _cursor.getInt(_cursorIndexOfCarouselMetadataFirst) != 0;
    }
    final Boolean _tmpCarouselShowAchievements;
    if (_cursor.isNull(_cursorIndexOfCarouselShowAchievements)) {
      _tmpCarouselShowAchievements = null;
    } else {
      _tmpCarouselShowAchievements = _cursor.getInt(_cursorIndexOfCarouselShowAchievements) != 0;
    }
    final Boolean _tmpCarouselTitleReadabilityShadingEnabled;
    if (_cursor.isNull(_cursorIndexOfCarouselTitleReadabilityShadingEnabled)) {
      _tmpCarouselTitleReadabilityShadingEnabled = null;
    } else {
      _tmpCarouselTitleReadabilityShadingEnabled = _cursor.getInt(_cursorIndexOfCarouselTitleReadabilityShadingEnabled) != 0;
    }
    final String _tmpCarouselTitleReadabilityShadingStrength;
    if (_cursor.isNull(_cursorIndexOfCarouselTitleReadabilityShadingStrength)) {
      _tmpCarouselTitleReadabilityShadingStrength = null;
    } else {
      _tmpCarouselTitleReadabilityShadingStrength = _cursor.getString(_cursorIndexOfCarouselTitleReadabilityShadingStrength);
    }
    final Float _tmpGridCardSizeDp;
    if (_cursor.isNull(_cursorIndexOfGridCardSizeDp)) {
      _tmpGridCardSizeDp = null;
    } else {
      _tmpGridCardSizeDp = _cursor.getFloat(_cursorIndexOfGridCardSizeDp);
    }
    final Boolean _tmpGridShowCardOutline;
    if (_cursor.isNull(_cursorIndexOfGridShowCardOutline)) {
      _tmpGridShowCardOutline = null;
    } else {
      _tmpGridShowCardOutline = _cursor.getInt(_cursorIndexOfGridShowCardOutline) != 0;
    }
    final Boolean _tmpGridAnimateActiveCard;
    if (_cursor.isNull(_cursorIndexOfGridAnimateActiveCard)) {
      _tmpGridAnimateActiveCard = null;
    } else {
      _tmpGridAnimateActiveCard = _cursor.getInt(_cursorIndexOfGridAnimateActiveCard) != 0;
    }
    final String _tmpGridDetailPaneMode;
    if (_cursor.isNull(_cursorIndexOfGridDetailPaneMode)) {
      _tmpGridDetailPaneMode = null;
    } else {
      _tmpGridDetailPaneMode = _cursor.getString(_cursorIndexOfGridDetailPaneMode);
    }
    final String _tmpGridTitleDisplay;
    if (_cursor.isNull(_cursorIndexOfGridTitleDisplay)) {
      _tmpGridTitleDisplay = null;
    } else {
      _tmpGridTitleDisplay = _cursor.getString(_cursorIndexOfGridTitleDisplay);
    }
    final Boolean _tmpGridPaneShowCover;
    if (_cursor.isNull(_cursorIndexOfGridPaneShowCover)) {
      _tmpGridPaneShowCover = null;
    } else {
      _tmpGridPaneShowCover = _cursor.getInt(_cursorIndexOfGridPaneShowCover) != 0;
    }
    final Boolean _tmpGridPaneShowVideo;
    if (_cursor.isNull(_cursorIndexOfGridPaneShowVideo)) {
      _tmpGridPaneShowVideo = null;
    } else {
      _tmpGridPaneShowVideo = _cursor.getInt(_cursorIndexOfGridPaneShowVideo) != 0;
    }
    final Boolean _tmpGridPaneShowLogo;
    if (_cursor.isNull(_cursorIndexOfGridPaneShowLogo)) {
      _tmpGridPaneShowLogo = null;
    } else {
      _tmpGridPaneShowLogo = _cursor.getInt(_cursorIndexOfGridPaneShowLogo) != 0;
    }
    final String _tmpGridMetadataFields;
    if (_cursor.isNull(_cursorIndexOfGridMetadataFields)) {
      _tmpGridMetadataFields = null;
    } else {
      _tmpGridMetadataFields = _cursor.getString(_cursorIndexOfGridMetadataFields);
    }
    final Boolean _tmpListAnimateActiveCard;
    if (_cursor.isNull(_cursorIndexOfListAnimateActiveCard)) {
      _tmpListAnimateActiveCard = null;
    } else {
      _tmpListAnimateActiveCard = _cursor.getInt(_cursorIndexOfListAnimateActiveCard) != 0;
    }
    final Boolean _tmpListShowCoverArt;
    if (_cursor.isNull(_cursorIndexOfListShowCoverArt)) {
      _tmpListShowCoverArt = null;
    } else {
      _tmpListShowCoverArt = _cursor.getInt(_cursorIndexOfListShowCoverArt) != 0;
    }
    final Boolean _tmpListShowVideo;
    if (_cursor.isNull(_cursorIndexOfListShowVideo)) {
      _tmpListShowVideo = null;
    } else {
      _tmpListShowVideo = _cursor.getInt(_cursorIndexOfListShowVideo) != 0;
    }
    final Boolean _tmpListShowLogo;
    if (_cursor.isNull(_cursorIndexOfListShowLogo)) {
      _tmpListShowLogo = null;
    } else {
      _tmpListShowLogo = _cursor.getInt(_cursorIndexOfListShowLogo) != 0;
    }
    final String _tmpListMetadataFields;
    if (_cursor.isNull(_cursorIndexOfListMetadataFields)) {
      _tmpListMetadataFields = null;
    } else {
      _tmpListMetadataFields = _cursor.getString(_cursorIndexOfListMetadataFields);
    }
    final Boolean _tmpListShowCardOutline;
    if (_cursor.isNull(_cursorIndexOfListShowCardOutline)) {
      _tmpListShowCardOutline = null;
    } else {
      _tmpListShowCardOutline = _cursor.getInt(_cursorIndexOfListShowCardOutline) != 0;
    }
    final Boolean _tmpListTitleReadabilityShadingEnabled;
    if (_cursor.isNull(_cursorIndexOfListTitleReadabilityShadingEnabled)) {
      _tmpListTitleReadabilityShadingEnabled = null;
    } else {
      _tmpListTitleReadabilityShadingEnabled = _cursor.getInt(_cursorIndexOfListTitleReadabilityShadingEnabled) != 0;
    }
    final String _tmpListTitleReadabilityShadingStrength;
    if (_cursor.isNull(_cursorIndexOfListTitleReadabilityShadingStrength)) {
      _tmpListTitleReadabilityShadingStrength = null;
    } else {
      _tmpListTitleReadabilityShadingStrength = _cursor.getString(_cursorIndexOfListTitleReadabilityShadingStrength);
    }
    final String _tmpListCoverSide;
    if (_cursor.isNull(_cursorIndexOfListCoverSide)) {
      _tmpListCoverSide = null;
    } else {
      _tmpListCoverSide = _cursor.getString(_cursorIndexOfListCoverSide);
    }
    final String _tmpListPaneWidth;
    if (_cursor.isNull(_cursorIndexOfListPaneWidth)) {
      _tmpListPaneWidth = null;
    } else {
      _tmpListPaneWidth = _cursor.getString(_cursorIndexOfListPaneWidth);
    }
    final String _tmpListNameDisplay;
    if (_cursor.isNull(_cursorIndexOfListNameDisplay)) {
      _tmpListNameDisplay = null;
    } else {
      _tmpListNameDisplay = _cursor.getString(_cursorIndexOfListNameDisplay);
    }
    return new PlatformViewConfig(_tmpTargetId,_tmpViewMode,_tmpCarouselVerticalAlignment,_tmpCarouselHorizontalAlignment,_tmpCarouselTitlePosition,_tmpCarouselNameDisplay,_tmpCarouselTitleStyle,_tmpCarouselMetadataFields,_tmpCarouselShowCardOutline,_tmpCarouselReverseOrderWhenRightAligned,_tmpCarouselBasePageSpacing,_tmpCarouselTranslationMultiplier,_tmpCarouselHeightRatio,_tmpCarouselFocusScale,_tmpCarouselTitleAnchor,_tmpCarouselAnimateActiveCard,_tmpCarouselBalancedLogo,_tmpCarouselMetadataFirst,_tmpCarouselShowAchievements,_tmpCarouselTitleReadabilityShadingEnabled,_tmpCarouselTitleReadabilityShadingStrength,_tmpGridCardSizeDp,_tmpGridShowCardOutline,_tmpGridAnimateActiveCard,_tmpGridDetailPaneMode,_tmpGridTitleDisplay,_tmpGridPaneShowCover,_tmpGridPaneShowVideo,_tmpGridPaneShowLogo,_tmpGridMetadataFields,_tmpListAnimateActiveCard,_tmpListShowCoverArt,_tmpListShowVideo,_tmpListShowLogo,_tmpListMetadataFields,_tmpListShowCardOutline,_tmpListTitleReadabilityShadingEnabled,_tmpListTitleReadabilityShadingStrength,_tmpListCoverSide,_tmpListPaneWidth,_tmpListNameDisplay);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps to a string, number or boolean, so no type converters are needed.
    return Collections.emptyList();
  }
}
