/*
 * Builds the settings card where the user picks a background style for one display, plus the extra
 * controls for the chosen style. buildBackgroundCardUiState works out the effective style,
 * wallpaper URI and editability for a target display, and the caller passes those values into
 * BackgroundSettingsCard. The card holds no state of its own: it draws a style dropdown, an
 * optional "use primary" checkbox, and then either the platform background options or the custom
 * wallpaper controls. A picked file goes from the system document picker through
 * handleUserImageOrVideoSelection and reaches onCustomWallpaperUriChanged as a string, while
 * clearing the wallpaper reports an empty string.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import coil.compose.AsyncImage

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.background.BackgroundDisplayTarget
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.background.resolveDisplayBackgroundConfig
import com.obnelia.launcher.ui.home.settings.SettingsDropdownSelector
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.image.handleUserImageOrVideoSelection
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus

/**
 * Opacity of the backing behind the delete button on the wallpaper preview, so the icon stays
 * readable over any image: 0.70 means 70% opaque, letting some of the preview show through.
 */
private const val BACKGROUND_WALLPAPER_ACTION_SURFACE_ALPHA = 0.70f

/**
 * Pure function that turns the stored settings for both displays into what one card should show.
 * controlsEnabled is false in only one case: the target is PhysicalSecondaryDisplay and it mirrors
 * the primary. For example, a primary target gives true whatever the flag, a secondary target with
 * usesPrimary = true gives false, and a secondary target with usesPrimary = false gives true.
 */
internal fun buildBackgroundCardUiState(
    target: BackgroundDisplayTarget,
    primaryBackgroundStyle: BackgroundStyle,
    primaryCustomWallpaperUri: String?,
    secondaryBackgroundUsesPrimary: Boolean,
    secondaryBackgroundStyle: BackgroundStyle,
    secondaryCustomWallpaperUri: String?
): BackgroundCardUiState {
    // Both displays' settings and the mirroring flag go in, and the call returns the style and
    // wallpaper URI in effect for target, so the card shows what that display will actually use.
    val config = resolveDisplayBackgroundConfig(
        target = target,
        primaryStyle = primaryBackgroundStyle,
        primaryCustomWallpaperUri = primaryCustomWallpaperUri,
        secondaryBackgroundUsesPrimary = secondaryBackgroundUsesPrimary,
        secondaryStyle = secondaryBackgroundStyle,
        secondaryCustomWallpaperUri = secondaryCustomWallpaperUri
    )
    // The secondary display's controls are locked while it mirrors the primary background.
    return BackgroundCardUiState(
        backgroundStyle = config.style,
        customWallpaperUri = config.customWallpaperUri,
        controlsEnabled = target != BackgroundDisplayTarget.PhysicalSecondaryDisplay || !secondaryBackgroundUsesPrimary
    )
}

/**
 * Stateless card: every value comes from the caller and every change goes back out through a
 * callback, so the caller must recompose with new values for the UI to update. The mirroring
 * checkbox appears only when both secondaryBackgroundUsesPrimary and its callback are non-null,
 * and the platform options appear only when options is non-null.
 */
@Composable
internal fun BackgroundSettingsCard(
    title: String,
    description: String,
    backgroundStyle: BackgroundStyle,
    onBackgroundStyleChanged: (BackgroundStyle) -> Unit,
    options: PlatformBackgroundOptions? = null,
    customWallpaperUri: String?,
    onCustomWallpaperUriChanged: (String) -> Unit,
    soundManager: SoundManager,
    controlsEnabled: Boolean = true,
    secondaryBackgroundUsesPrimary: Boolean? = null,
    onSecondaryBackgroundUsesPrimaryChanged: ((Boolean) -> Unit)? = null
) {
    // Captured during composition because the picker's result callback runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    val cardInnerPadding = dimensionResource(R.dimen.settings_card_inner_padding)
    val verticalGap = dimensionResource(R.dimen.settings_item_spacing)
    val tileCornerRadius = dimensionResource(R.dimen.settings_control_tile_corner_radius)
    val previewHeight = dimensionResource(R.dimen.settings_background_wallpaper_preview_height)
    // The preview shares the tile corner radius so it matches the other control tiles in the card.
    val previewCornerRadius = tileCornerRadius
    val actionPadding = dimensionResource(R.dimen.settings_background_wallpaper_action_padding)
    val actionCornerRadius = dimensionResource(R.dimen.settings_background_wallpaper_action_corner_radius)
    val settingsIconSize = dimensionResource(R.dimen.settings_background_effects_icon_button_size)
    val toggleTextEndPadding = dimensionResource(R.dimen.settings_background_card_toggle_text_end_padding)
    val settingHorizontalPadding = dimensionResource(R.dimen.settings_background_card_row_padding_horizontal)
    val settingVerticalPadding = dimensionResource(R.dimen.settings_background_card_row_padding_vertical)
    // OpenDocument launcher for the wallpaper picker. A cancelled pick returns a null uri, which
    // is ignored so the current wallpaper stays unchanged.
    val pickBackgroundWallpaper = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Only a URI handed to onAccepted reaches the setting, converted to its string form, so
        // the stored value is whatever the selection handler accepts.
        handleUserImageOrVideoSelection(
            context = context,
            uri = uri,
            onAccepted = { acceptedUri ->
                onCustomWallpaperUriChanged(acceptedUri.toString())
            }
        )
    }

    SettingsSectionCard(
        title = title,
        description = description,
        modifier = Modifier.fillMaxWidth(),
        contentPadding = cardInnerPadding,
        spacing = verticalGap
    ) {
        // Lists every BackgroundStyle value. It is disabled when controlsEnabled is false, such as
        // on a secondary display that mirrors the primary.
        SettingsDropdownSelector<BackgroundStyle>(
            label = stringResource(R.string.settings_background_label),
            description = "",
            options = BackgroundStyle.values,
            selected = backgroundStyle,
            displayText = { style -> style.displayName() },
            onSelected = onBackgroundStyleChanged,
            enabled = controlsEnabled
        )

        if (
            secondaryBackgroundUsesPrimary != null &&
            onSecondaryBackgroundUsesPrimaryChanged != null
        ) {
            // Kept enabled even when the other controls are locked, because turning mirroring off
            // is the only way to unlock them again.
            SettingsCheckboxRow(
                label = stringResource(R.string.settings_secondary_background_use_primary_label),
                checked = secondaryBackgroundUsesPrimary,
                onCheckedChange = onSecondaryBackgroundUsesPrimaryChanged,
                soundManager = soundManager,
                enabled = true,
                horizontalPadding = settingHorizontalPadding,
                verticalPadding = settingVerticalPadding,
                trailingPadding = toggleTextEndPadding
            )
        }

        // Only PlatformBackground and CustomWallpaper have extra controls. Every other style shows
        // just the dropdown and the optional checkbox.
        when (backgroundStyle) {
            BackgroundStyle.PlatformBackground -> {
                if (options != null) {
                    // Fallback entries are labelled through
                    // PlatformBackgroundFallback.displayName, defined at the end of this file.
                    PlatformBackgroundOptionsSection(
                        options = options,
                        controlsEnabled = controlsEnabled,
                        soundManager = soundManager,
                        settingsIconSize = settingsIconSize,
                        backgroundIconSize = tileCornerRadius,
                        itemSpacing = verticalGap,
                        fallbackLabel = { fallback -> fallback.displayName() }
                    )
                }
            }

            BackgroundStyle.CustomWallpaper -> {
                // Clearing reports an empty string rather than null. The picker accepts images of
                // any type plus MP4 and WebM video.
                CustomWallpaperControls(
                    customWallpaperUri = customWallpaperUri,
                    onClearWallpaper = { onCustomWallpaperUriChanged("") },
                    onSelectWallpaper = {
                        pickBackgroundWallpaper.launch(
                            arrayOf("image/*", "video/mp4", "video/webm")
                        )
                    },
                    controlsEnabled = controlsEnabled,
                    soundManager = soundManager,
                    wallpaperPreviewCornerRadius = previewCornerRadius,
                    wallpaperPreviewHeight = previewHeight,
                    wallpaperActionPadding = actionPadding,
                    wallpaperActionCornerRadius = actionCornerRadius,
                    wallpaperActionButtonSize = settingsIconSize
                )
            }

            else -> Unit
        }
    }
}

/**
 * Emits the title, preview surface and action button as siblings inside the caller's layout, which
 * sets their spacing. The preview shows the wallpaper only when customWallpaperUri is non-null,
 * and the delete button appears only when there is a wallpaper and controlsEnabled is true.
 */
@Composable
internal fun CustomWallpaperControls(
    customWallpaperUri: String?,
    onClearWallpaper: () -> Unit,
    onSelectWallpaper: () -> Unit,
    controlsEnabled: Boolean,
    soundManager: SoundManager,
    wallpaperPreviewCornerRadius: Dp,
    wallpaperPreviewHeight: Dp,
    wallpaperActionPadding: Dp,
    wallpaperActionCornerRadius: Dp,
    wallpaperActionButtonSize: Dp
) {
    Text(
        text = stringResource(R.string.settings_custom_wallpaper_title),
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(wallpaperPreviewHeight),
        shape = RoundedCornerShape(wallpaperPreviewCornerRadius),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        // Only null counts as "no wallpaper" here: any non-null string, whatever its content,
        // takes the image branch.
        if (customWallpaperUri != null) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Coil loads the URI string directly. Crop fills the fixed-height preview while
                // keeping the aspect ratio, trimming whichever edges overflow.
                AsyncImage(
                    model = customWallpaperUri,
                    contentDescription = stringResource(R.string.settings_wallpaper_preview_content_description),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // When the controls are locked, the delete button is removed entirely rather than
                // greyed out, so a mirrored display shows a read-only preview.
                if (controlsEnabled) {
                    // The selection sound plays before the clear callback. In the modifier chain,
                    // padding comes before background so the translucent backing is inset from the
                    // preview's corner, and size then fixes the button to the shared icon button
                    // size.
                    IconButton(
                        onClick = {
                            soundManager.playSelectionSound()
                            onClearWallpaper()
                        },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(wallpaperActionPadding)
                            .background(
                                color = MaterialTheme.colorScheme.surface.copy(
                                    alpha = BACKGROUND_WALLPAPER_ACTION_SURFACE_ALPHA
                                ),
                                shape = RoundedCornerShape(wallpaperActionCornerRadius)
                            )
                            .size(wallpaperActionButtonSize)
                            .settingsInteractiveFocus(
                                soundManager = soundManager,
                                shape = RoundedCornerShape(wallpaperActionCornerRadius)
                            )
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = stringResource(R.string.settings_clear_wallpaper),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
        } else {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Centered placeholder shown when no wallpaper URI is set.
                Text(
                    text = stringResource(R.string.settings_no_wallpaper_selected),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }

    // The label reads "select" when there is no wallpaper and "change" otherwise. Unlike the
    // delete button, this button stays visible when locked and is only disabled.
    SettingsOutlinedActionButton(
        text = stringResource(
            if (customWallpaperUri == null) R.string.settings_select_wallpaper
            else R.string.settings_change_wallpaper
        ),
        onClick = onSelectWallpaper,
        soundManager = soundManager,
        modifier = Modifier.fillMaxWidth(),
        enabled = controlsEnabled,
        icon = Icons.Default.Image
    )
}

/**
 * Maps each style to its localized label. Because the when expression has no else branch, adding a
 * BackgroundStyle entry without a label here fails to compile.
 */
@Composable
private fun BackgroundStyle.displayName(): String = when (this) {
    BackgroundStyle.None -> stringResource(R.string.settings_background_style_none)
    BackgroundStyle.Waves -> stringResource(R.string.settings_background_style_waves)
    BackgroundStyle.Particles -> stringResource(R.string.settings_background_style_particles)
    BackgroundStyle.FloatingSymbols -> stringResource(R.string.settings_background_style_symbols)
    BackgroundStyle.FloatingSymbolsColorful -> stringResource(R.string.settings_background_style_symbols_colorful)
    BackgroundStyle.PlatformBackground -> stringResource(R.string.settings_background_style_platform_background)
    BackgroundStyle.CustomWallpaper -> stringResource(R.string.settings_background_style_custom_wallpaper)
    BackgroundStyle.SystemWallpaper -> stringResource(R.string.settings_background_style_system_wallpaper)
}

/**
 * Fallback labels reuse the matching style strings. GlobalPlatformBackground is the only entry
 * with its own string, and the exhaustive when likewise forces any new fallback entry to get a
 * label.
 */
@Composable
private fun PlatformBackgroundFallback.displayName(): String = when (this) {
    PlatformBackgroundFallback.GlobalPlatformBackground -> stringResource(R.string.settings_platform_background_fallback_global)
    PlatformBackgroundFallback.None -> stringResource(R.string.settings_background_style_none)
    PlatformBackgroundFallback.Waves -> stringResource(R.string.settings_background_style_waves)
    PlatformBackgroundFallback.Particles -> stringResource(R.string.settings_background_style_particles)
    PlatformBackgroundFallback.FloatingSymbols -> stringResource(R.string.settings_background_style_symbols)
    PlatformBackgroundFallback.FloatingSymbolsColorful -> stringResource(R.string.settings_background_style_symbols_colorful)
    PlatformBackgroundFallback.CustomWallpaper -> stringResource(R.string.settings_background_style_custom_wallpaper)
    PlatformBackgroundFallback.SystemWallpaper -> stringResource(R.string.settings_background_style_system_wallpaper)
}
