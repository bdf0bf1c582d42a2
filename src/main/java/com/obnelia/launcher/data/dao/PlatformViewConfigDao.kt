/*
 * Reads, observes and writes rows of the platform_view_config table, each looked up by a targetId
 * string. Reads come either as one-shot suspend calls or as Room Flows that emit again whenever
 * the table changes. A row is created or fully replaced through upsert. Each update method
 * rewrites a single column on a row that must already exist. When no row matches, an update
 * changes nothing and creates nothing, so a caller setting one field for a new target must upsert
 * first and update afterwards.
 */
package com.obnelia.launcher.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.obnelia.launcher.data.entities.PlatformViewConfig
import kotlinx.coroutines.flow.Flow

@Dao
interface PlatformViewConfigDao {

    /**
     * Returns null when no row has this targetId, so callers must treat null as a missing row.
     */
    @Query("SELECT * FROM platform_view_config WHERE targetId = :targetId")
    suspend fun getViewConfig(targetId: String): PlatformViewConfig?

    @Query("SELECT * FROM platform_view_config WHERE targetId = :targetId")
    fun observeViewConfig(targetId: String): Flow<PlatformViewConfig?>

    /**
     * Returns rows only for ids that have one, so the result can be shorter than the input.
     * Duplicate ids still give each row once, an empty input gives an empty list, and the order is
     * not guaranteed.
     */
    @Query("SELECT * FROM platform_view_config WHERE targetId IN (:targetIds)")
    suspend fun getViewConfigsForTargets(targetIds: List<String>): List<PlatformViewConfig>

    /**
     * Returns one id per stored row, with no ordering guaranteed.
     */
    @Query("SELECT targetId FROM platform_view_config")
    suspend fun getAllOverriddenTargetIds(): List<String>

    /**
     * Emits the whole table again after every write to it, so collectors receive the full list
     * rather than a change.
     */
    @Query("SELECT * FROM platform_view_config")
    fun observeAllOverrides(): Flow<List<PlatformViewConfig>>

    /**
     * Inserts the row, or on a primary-key conflict overwrites every column of the stored row with
     * this object's values. Null fields in config therefore replace stored values rather than
     * keeping them.
     */
    @Upsert
    suspend fun upsert(config: PlatformViewConfig)

    /**
     * Deleting a targetId that has no row changes nothing. Once a row is deleted,
     * observeViewConfig for that target emits null.
     */
    @Query("DELETE FROM platform_view_config WHERE targetId = :targetId")
    suspend fun delete(targetId: String)

    /**
     * Clears every row, so observeViewConfig collectors see null and observeAllOverrides emits an
     * empty list.
     */
    @Query("DELETE FROM platform_view_config")
    suspend fun deleteAll()

    /**
     * This and every update below set exactly one column and leave the others as stored. A null
     * value writes SQL NULL into that column. With no row for targetId, the statement matches
     * nothing and reports no error.
     */
    @Query("UPDATE platform_view_config SET viewMode = :value WHERE targetId = :targetId")
    suspend fun updateViewMode(targetId: String, value: String?)

    /**
     * Stores the Float as given, with no range check in the query.
     */
    @Query("UPDATE platform_view_config SET gridCardSizeDp = :value WHERE targetId = :targetId")
    suspend fun updateGridCardSizeDp(targetId: String, value: Float?)

    @Query("UPDATE platform_view_config SET gridShowCardOutline = :value WHERE targetId = :targetId")
    suspend fun updateGridShowCardOutline(targetId: String, value: Boolean?)

    @Query("UPDATE platform_view_config SET gridAnimateActiveCard = :value WHERE targetId = :targetId")
    suspend fun updateGridAnimateActiveCard(targetId: String, value: Boolean?)

    @Query("UPDATE platform_view_config SET gridTitleDisplay = :value WHERE targetId = :targetId")
    suspend fun updateGridTitleDisplay(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET gridDetailPaneMode = :value WHERE targetId = :targetId")
    suspend fun updateGridDetailPaneMode(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET gridPaneShowCover = :value WHERE targetId = :targetId")
    suspend fun updateGridPaneShowCover(targetId: String, value: Boolean?)

    @Query("UPDATE platform_view_config SET gridPaneShowScreenshotVideo = :value WHERE targetId = :targetId")
    suspend fun updateGridPaneShowScreenshotVideo(targetId: String, value: Boolean?)

    @Query("UPDATE platform_view_config SET gridPaneShowLogo = :value WHERE targetId = :targetId")
    suspend fun updateGridPaneShowLogo(targetId: String, value: Boolean?)

    /**
     * The field selection is kept in one String column, and the query neither parses nor checks
     * its content.
     */
    @Query("UPDATE platform_view_config SET gridMetadataFields = :value WHERE targetId = :targetId")
    suspend fun updateGridMetadataFields(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET listShowCoverArt = :value WHERE targetId = :targetId")
    suspend fun updateListShowCoverArt(targetId: String, value: Boolean?)

    /**
     * The method name and the column differ here: this writes listPaneSideWidth.
     */
    @Query("UPDATE platform_view_config SET listPaneSideWidth = :value WHERE targetId = :targetId")
    suspend fun updateListPaneWidth(targetId: String, value: String?)

    /**
     * Writes the listPaneCoverSide column.
     */
    @Query("UPDATE platform_view_config SET listPaneCoverSide = :value WHERE targetId = :targetId")
    suspend fun updateListCoverSide(targetId: String, value: String?)

    /**
     * Writes listTitleDisplay, even though the method is named for name display.
     */
    @Query("UPDATE platform_view_config SET listTitleDisplay = :value WHERE targetId = :targetId")
    suspend fun updateListNameDisplay(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET listShowCardOutline = :value WHERE targetId = :targetId")
    suspend fun updateListShowCardOutline(targetId: String, value: Boolean?)

    /**
     * Writes the listPane-prefixed column, unlike the grid counterpart
     * gridPaneShowScreenshotVideo.
     */
    @Query("UPDATE platform_view_config SET listPaneShowScreenshotVideo = :value WHERE targetId = :targetId")
    suspend fun updateListShowScreenshotVideo(targetId: String, value: Boolean?)

    /**
     * Writes listPaneShowLogo.
     */
    @Query("UPDATE platform_view_config SET listPaneShowLogo = :value WHERE targetId = :targetId")
    suspend fun updateListShowLogo(targetId: String, value: Boolean?)

    @Query("UPDATE platform_view_config SET listMetadataFields = :value WHERE targetId = :targetId")
    suspend fun updateListMetadataFields(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET listAnimateActiveCard = :value WHERE targetId = :targetId")
    suspend fun updateListAnimateActiveCard(targetId: String, value: Boolean?)

    @Query("UPDATE platform_view_config SET listTitleReadabilityShadingEnabled = :value WHERE targetId = :targetId")
    suspend fun updateListTitleReadabilityShadingEnabled(targetId: String, value: Boolean?)

    /**
     * Strength is stored as a String, not a number, so any text passes through unchecked.
     */
    @Query("UPDATE platform_view_config SET listTitleReadabilityShadingStrength = :value WHERE targetId = :targetId")
    suspend fun updateListTitleReadabilityShadingStrength(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselTitleStyle = :value WHERE targetId = :targetId")
    suspend fun updateCarouselTitleStyle(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselTitlePosition = :value WHERE targetId = :targetId")
    suspend fun updateCarouselTitlePosition(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselTitleAnchor = :value WHERE targetId = :targetId")
    suspend fun updateCarouselTitleAnchor(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselMetadataFields = :value WHERE targetId = :targetId")
    suspend fun updateCarouselMetadataFields(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselHorizontalAlignment = :value WHERE targetId = :targetId")
    suspend fun updateCarouselHorizontalAlignment(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselVerticalAlignment = :value WHERE targetId = :targetId")
    suspend fun updateCarouselVerticalAlignment(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselShowCardOutline = :value WHERE targetId = :targetId")
    suspend fun updateCarouselShowCardOutline(targetId: String, value: Boolean?)

    /**
     * The ratio is written as given, and no bounds are applied at this layer.
     */
    @Query("UPDATE platform_view_config SET carouselHeightRatio = :value WHERE targetId = :targetId")
    suspend fun updateCarouselHeightRatio(targetId: String, value: Float?)

    @Query("UPDATE platform_view_config SET carouselBasePageSpacing = :value WHERE targetId = :targetId")
    suspend fun updateCarouselBasePageSpacing(targetId: String, value: Float?)

    @Query("UPDATE platform_view_config SET carouselTranslationMultiplier = :value WHERE targetId = :targetId")
    suspend fun updateCarouselTranslationMultiplier(targetId: String, value: Float?)

    @Query("UPDATE platform_view_config SET carouselReverseOrderWhenRightAligned = :value WHERE targetId = :targetId")
    suspend fun updateCarouselReverseOrderWhenRightAligned(targetId: String, value: Boolean?)

    /**
     * Unlike the list variant, the method name and the column match here.
     */
    @Query("UPDATE platform_view_config SET carouselNameDisplay = :value WHERE targetId = :targetId")
    suspend fun updateCarouselNameDisplay(targetId: String, value: String?)

    @Query("UPDATE platform_view_config SET carouselAnimateActiveCard = :value WHERE targetId = :targetId")
    suspend fun updateCarouselAnimateActiveCard(targetId: String, value: Boolean?)

    @Query("UPDATE platform_view_config SET carouselFocusScale = :value WHERE targetId = :targetId")
    suspend fun updateCarouselFocusScale(targetId: String, value: Float?)

    @Query("UPDATE platform_view_config SET carouselTitleReadabilityShadingEnabled = :value WHERE targetId = :targetId")
    suspend fun updateCarouselTitleReadabilityShadingEnabled(targetId: String, value: Boolean?)

    /**
     * Like the list variant, shading strength is stored as a String.
     */
    @Query("UPDATE platform_view_config SET carouselTitleReadabilityShadingStrength = :value WHERE targetId = :targetId")
    suspend fun updateCarouselTitleReadabilityShadingStrength(targetId: String, value: String?)
}
