/*
 * Maps each media picker type to its UI resources (delete dialog title and message, count string
 * and aspect ratio dimen) and turns each media source into a display label. mediaAspectRatio goes
 * through uiConfig, so the ratio a caller gets always comes from the dimen named in that mapping.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.utils.getFloatCompat

/**
 * Because this when has no else branch, adding a MediaPickerType value stops compilation until it
 * gets a case here. Only cover and logo have their own ratio dimens; screenshot, fanart and video
 * share the wide one.
 */
fun MediaPickerType.uiConfig(): MediaTypeUi = when (this) {
    MediaPickerType.COVER -> MediaTypeUi(
        deleteTitleRes = R.string.game_options_delete_cover_title,
        deleteMessageRes = R.string.game_options_delete_cover_message,
        countRes = R.string.game_options_covers_count,
        aspectRatioRes = R.dimen.game_options_media_aspect_ratio_cover,
    )
    MediaPickerType.SCREENSHOT -> MediaTypeUi(
        deleteTitleRes = R.string.game_options_delete_screenshot_title,
        deleteMessageRes = R.string.game_options_delete_screenshot_message,
        countRes = R.string.game_options_screenshots_count,
        aspectRatioRes = R.dimen.game_options_media_aspect_ratio_wide,
    )
    MediaPickerType.FANART -> MediaTypeUi(
        deleteTitleRes = R.string.game_options_delete_fanart_title,
        deleteMessageRes = R.string.game_options_delete_fanart_message,
        countRes = R.string.game_options_fanart_count,
        aspectRatioRes = R.dimen.game_options_media_aspect_ratio_wide,
    )
    MediaPickerType.LOGO -> MediaTypeUi(
        deleteTitleRes = R.string.game_options_delete_logo_title,
        deleteMessageRes = R.string.game_options_delete_logo_message,
        countRes = R.string.game_options_logos_count,
        aspectRatioRes = R.dimen.game_options_media_aspect_ratio_logo,
    )
    MediaPickerType.VIDEO -> MediaTypeUi(
        deleteTitleRes = R.string.game_options_delete_video_title,
        deleteMessageRes = R.string.game_options_delete_video_message,
        countRes = R.string.game_options_videos_count,
        aspectRatioRes = R.dimen.game_options_media_aspect_ratio_wide,
    )
}

/**
 * Needs a Context because the ratio is stored in a dimen resource and read as a float through
 * getFloatCompat. For SCREENSHOT, this resolves game_options_media_aspect_ratio_wide.
 */
fun mediaAspectRatio(context: Context, type: MediaPickerType): Float {
    return context.resources.getFloatCompat(type.uiConfig().aspectRatioRes)
}

@Composable
fun mediaSourceLabel(source: MediaSource): String = when (source) {
    MediaSource.USER_FILE -> stringResource(R.string.game_options_source_custom)
    MediaSource.EXTERNAL_FOLDER -> stringResource(R.string.game_options_source_external)
    MediaSource.SCRAPED -> stringResource(R.string.game_options_source_scraped)
    MediaSource.APP_ICON -> stringResource(R.string.game_options_source_app_icon)
}
