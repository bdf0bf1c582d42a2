/*
 * Renders the body of the background settings card as a composable that runs with the card's
 * ColumnScope. It shows up to four groups in order: an optional toggle for reusing the primary
 * background, a background style dropdown, a platform-background fallback dropdown with optional
 * global background controls, and custom wallpaper controls. Which groups appear depends on the
 * chosen style, the chosen fallback and which optional arguments are non-null. The class keeps no
 * mutable state of its own. Every change goes out through the supplied callbacks, so the caller
 * must pass new values back in for the screen to reflect it.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.settings.SettingsGamepadDropdown
import com.obnelia.launcher.ui.home.settings.SettingsSwitch

/**
 * Implements a composable function type taking a ColumnScope, so an instance can be passed
 * wherever such a content lambda is accepted. All constructor values are read-only inputs. The Dp
 * values are passed unchanged to the child tiles and wallpaper controls.
 */
private class BackgroundSettingsCardContent(
    private val cardItemSpacing: Dp,
    private val usePrimaryBackground: Boolean?,
    private val onUsePrimaryBackgroundChanged: ((Boolean) -> Unit)?,
    private val backgroundStyle: BackgroundStyle,
    private val onBackgroundStyleChanged: (BackgroundStyle) -> Unit,
    private val controlsEnabled: Boolean,
    private val platformBackgroundOptions: PlatformBackgroundOptions?,
    private val customWallpaperUri: String?,
    private val onCustomWallpaperUriChanged: (String?) -> Unit,
    private val imagePickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val soundManager: SoundManager,
    private val controlTileCornerRadius: Dp,
    private val wallpaperPreviewHeight: Dp,
    private val wallpaperActionPadding: Dp,
    private val wallpaperActionCornerRadius: Dp,
    private val wallpaperActionButtonSize: Dp,
    private val toggleTextEndPadding: Dp,
    private val rowPaddingHorizontal: Dp,
    private val rowPaddingVertical: Dp,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(settingsSectionCard: ColumnScope): Unit = with(settingsSectionCard) {
                    // spacedBy inserts cardItemSpacing only between children that are actually
                    // emitted, so hidden groups leave no empty gaps.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(cardItemSpacing),
                    ) {
                        // The toggle row needs both the value and its callback. If either is null,
                        // the whole row is omitted rather than shown without a working handler.
                        // Both are private vals, so the null check smart-casts them for use below.
                        if (usePrimaryBackground != null && onUsePrimaryBackgroundChanged != null) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // weight(1f) gives the text all width left over after the switch.
                                // The end padding keeps long descriptions from running into it.
                                Column(
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(end = toggleTextEndPadding),
                                    verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_text_spacing)),
                                ) {
                                    Text(
                                        text = stringResource(R.string.settings_secondary_background_use_primary_title),
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    Text(
                                        text = stringResource(R.string.settings_secondary_background_use_primary_description),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                SettingsSwitch(
                                    checked = usePrimaryBackground,
                                    onCheckedChange = onUsePrimaryBackgroundChanged,
                                    soundManager = soundManager,
                                )
                            }
                        }

                        // Section heading for the style dropdown, styled as a label rather than
                        // body text.
                        Text(
                            text = stringResource(R.string.settings_background_style_title),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        // The dropdown takes a predicate rather than a single selected value. It
                        // is remembered with backgroundStyle as key, so a new lambda is built only
                        // when the style changes. The predicate and the tile's selected flag both
                        // compare against backgroundStyle and must stay in step, or the
                        // highlighted tile and the dropdown's selection would disagree.
                        SettingsGamepadDropdown(
                            values = BackgroundStyle.values,
                            selectedValue = remember(backgroundStyle) { { style: BackgroundStyle -> style == backgroundStyle } },
                            optionLabel = { style -> stringResource(style.labelRes()) },
                            onValueSelected = onBackgroundStyleChanged,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = controlsEnabled,
                        ) { style, isFocused, onSelect ->
                            SettingsDropdownOptionTile(
                                label = stringResource(style.labelRes()),
                                selected = style == backgroundStyle,
                                focused = isFocused,
                                onClick = onSelect,
                                soundManager = soundManager,
                                cornerRadius = controlTileCornerRadius,
                                horizontalPadding = rowPaddingHorizontal,
                                verticalPadding = rowPaddingVertical,
                            )
                        }

                        // The fallback group needs both PlatformBackground as the style and a
                        // non-null options object. A caller that passes null options gets no
                        // fallback dropdown even when PlatformBackground is chosen.
                        if (backgroundStyle == BackgroundStyle.PlatformBackground && platformBackgroundOptions != null) {
                            Text(
                                text = stringResource(R.string.settings_platform_background_fallback_title),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            // The predicate is remembered with the whole options object as key. It
                            // is rebuilt when the caller supplies a different instance, for
                            // example one whose fallback changed. Selections go straight to the
                            // options' own onFallbackChanged callback.
                            SettingsGamepadDropdown(
                                values = PlatformBackgroundFallback.valuesForPicker,
                                selectedValue = remember(platformBackgroundOptions) { { fallback: PlatformBackgroundFallback -> fallback == platformBackgroundOptions.fallback } },
                                optionLabel = { fallback -> stringResource(fallback.labelRes()) },
                                onValueSelected = platformBackgroundOptions.onFallbackChanged,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = controlsEnabled,
                            ) { fallback, isFocused, onSelect ->
                                SettingsDropdownOptionTile(
                                    label = stringResource(fallback.labelRes()),
                                    selected = fallback == platformBackgroundOptions.fallback,
                                    focused = isFocused,
                                    onClick = onSelect,
                                    soundManager = soundManager,
                                    cornerRadius = controlTileCornerRadius,
                                    horizontalPadding = rowPaddingHorizontal,
                                    verticalPadding = rowPaddingVertical,
                                )
                            }
                            // Explanatory text stays below the dropdown whichever fallback is
                            // chosen.
                            Text(
                                text = stringResource(R.string.settings_platform_background_fallback_description),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )

                            // Global background controls show only for the
                            // GlobalPlatformBackground fallback. Picking any other fallback
                            // removes them on the next recomposition.
                            if (platformBackgroundOptions.fallback == PlatformBackgroundFallback.GlobalPlatformBackground) {
                                Text(
                                    text = stringResource(R.string.settings_global_background_title),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                                // All values and callbacks come straight from the options object.
                                // Unlike the other controls here, this call is given neither
                                // controlsEnabled nor soundManager.
                                GlobalPlatformBackgroundControls(
                                    currentBackgroundUri = platformBackgroundOptions.globalPlatformBackgroundUri,
                                    useGlobalBackgroundForAll = platformBackgroundOptions.useGlobalBackgroundForAll,
                                    onSelectBackground = platformBackgroundOptions.onGlobalBackgroundSelected,
                                    onClearBackground = platformBackgroundOptions.onGlobalBackgroundCleared,
                                    onUseGlobalBackgroundForAllChanged = platformBackgroundOptions.onUseGlobalBackgroundForAllChanged,
                                )
                            }
                        }

                        // Wallpaper controls show in two cases: the CustomWallpaper style, or the
                        // PlatformBackground style with the CustomWallpaper fallback. With
                        // PlatformBackground and null options, the safe call gives null, which
                        // does not equal CustomWallpaper, so the controls stay hidden.
                        if (backgroundStyle == BackgroundStyle.CustomWallpaper ||
                            (backgroundStyle == BackgroundStyle.PlatformBackground &&
                                platformBackgroundOptions?.fallback == PlatformBackgroundFallback.CustomWallpaper)
                        ) {
                            // Clearing reports null through onCustomWallpaperUriChanged. Selecting
                            // launches the picker with image and video MIME filters. The picked
                            // Uri goes to whoever registered the launcher, not to this code. Both
                            // lambdas are remembered with their callback or launcher as key, so
                            // they stay the same across recompositions until those inputs change.
                            CustomWallpaperControls(
                                customWallpaperUri = customWallpaperUri,
                                onClearWallpaper = remember(onCustomWallpaperUriChanged) { { onCustomWallpaperUriChanged(null) } },
                                onSelectWallpaper = remember(imagePickerLauncher) { { imagePickerLauncher.launch(arrayOf("image/*", "video/*")) } },
                                controlsEnabled = controlsEnabled,
                                soundManager = soundManager,
                                wallpaperPreviewCornerRadius = controlTileCornerRadius,
                                wallpaperPreviewHeight = wallpaperPreviewHeight,
                                wallpaperActionPadding = wallpaperActionPadding,
                                wallpaperActionCornerRadius = wallpaperActionCornerRadius,
                                wallpaperActionButtonSize = wallpaperActionButtonSize,
                            )
                        }
                    }
    }

}
