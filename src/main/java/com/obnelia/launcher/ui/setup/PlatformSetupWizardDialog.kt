/*
 * Shows a screen where the user ticks detected platforms, then returns the chosen ones through
 * onConfirm. The dialog entry point wraps the shared content in a gamepad overlay shell. The
 * content owns the only state, a set of selected platforms, and passes replace-selection callbacks
 * to the heading and bulk-action rows and a per-tile toggle to the grid. Onboarding and settings
 * modes differ in the header, in where the bulk buttons sit and in the footer buttons.
 * Library-scaffold mode hides game counts and the with-games filter, and small internal helpers
 * derive the select-all state, the grid column count and the toggle-all result.
 */
package com.obnelia.launcher.ui.setup

import android.view.KeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.VideogameAsset
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ScreenSizeClass
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.SettingsControlShapeProfile
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.utils.PlatformDetector

// Alpha constants
private const val ALPHA_SELECTED_BG = 0.2f
/**
 * These alphas are applied to theme colours, and the tile backgrounds are then composited over the
 * surface colour.
 */
private const val ALPHA_UNSELECTED_BG = 0.3f
private const val ALPHA_BORDER_UNSELECTED = 0.5f
private const val ALPHA_DIVIDER = 0.5f
private const val ALPHA_HINT = 0.7f

/**
 * Platform Setup Wizard Dialog
 * Lets the user pick which detected platforms to add; fills 95% of the window height.
 */
@Composable
fun PlatformSetupWizardDialog(
    detectedPlatforms: List<PlatformDetector.DetectedPlatform>,
    onConfirm: (List<PlatformDetector.DetectedPlatform>) -> Unit,
    isLibraryScaffold: Boolean = false,
    destinationName: String? = null,
    onBack: (() -> Unit)? = null,
    isOnboarding: Boolean,
    onSkip: () -> Unit
) {
    // Shared with the content so the shell can focus the first platform tile when the overlay
    // opens; the content attaches it to the item at index 0 only.
    val initialFocusRequester = remember { FocusRequester() }
    val dismissScale = OverlayAnimation.CenterScale()
    val dialogModifier = Modifier
        .setupWindowWidth()
        .fillMaxHeight(DIALOG_HEIGHT_FRACTION)
    // The same corner radius resource is used for the platform tiles, so the dialog and its tiles
    // have matching corners.
    val shape = dimensionResource(R.dimen.setup_card_corner_radius)
    val elevation = dimensionResource(R.dimen.setup_card_elevation)
    // Decides what dismissing does: during onboarding it always calls onSkip, otherwise it calls
    // onBack if one is given. With neither, secondaryAction is null, the shell is made
    // non-dismissible and its onDismiss gets a no-op.
    val secondaryAction = when {
        isOnboarding -> onSkip
        onBack != null -> onBack
        else -> null
    }

    GamepadOverlayShell(
        onDismiss = secondaryAction ?: {},
        initialFocusRequester = initialFocusRequester,
        animation = dismissScale,
        modifier = dialogModifier,
        cornerRadius = shape,
        tonalElevation = elevation,
        dismissible = secondaryAction != null
    ) {
        // onBack is still passed through, so during onboarding the footer's back button calls
        // onBack while dismissing the overlay calls onSkip.
        PlatformSetupWizardContent(
            isOnboarding = isOnboarding,
            onBack = onBack,
            detectedPlatforms = detectedPlatforms,
            onConfirm = onConfirm,
            isLibraryScaffold = isLibraryScaffold,
            destinationName = destinationName,
            initialFocusRequester = initialFocusRequester
        )
    }
}

/**
 * Stacks the header, the optional summary row, the platform grid and the footer in a column, and
 * owns the selection state. It can be hosted outside the dialog; there initialFocusRequester may
 * be null, and then no tile carries a focus requester.
 */
@Composable
fun PlatformSetupWizardContent(
    detectedPlatforms: List<PlatformDetector.DetectedPlatform>,
    onConfirm: (List<PlatformDetector.DetectedPlatform>) -> Unit,
    onBack: (() -> Unit)?,
    isLibraryScaffold: Boolean = false,
    destinationName: String? = null,
    isOnboarding: Boolean = false,
    modifier: Modifier = Modifier,
    initialFocusRequester: FocusRequester? = null
) {
    val soundManager = LocalSoundManager.current
    // State: which platforms are selected for import
    var selectedPlatforms by remember {
        // Starts empty each time the content enters composition. remember has no key, so passing a
        // new detectedPlatforms list does not reset it. Membership checks rely on DetectedPlatform
        // equality.
        mutableStateOf<Set<PlatformDetector.DetectedPlatform>>(emptySet())
    }
    // Recomputed on every recomposition from the two sizes only. For example, 4 detected and 4
    // selected gives true, and 3 of 4 gives false.
    val allPlatformsSelected = areAllPlatformsSelected(
        selectedCount = selectedPlatforms.size,
        platformCount = detectedPlatforms.size
    )
    // Used only by the onboarding footer. It captures allPlatformsSelected from this
    // recomposition, so one press clears the set when everything is selected and otherwise selects
    // every detected platform.
    val selectAll = { selectedPlatforms = toggleAllSelection(allPlatformsSelected, detectedPlatforms) }

    Column(
        modifier = modifier.padding(dimensionResource(R.dimen.setup_content_padding)),
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Both header variants get a replace-selection callback, so their bulk buttons overwrite
        // the set rather than merge into it.
        PlatformSetupStepHeading(
            isOnboarding = isOnboarding,
            isLibraryScaffold = isLibraryScaffold,
            destinationName = destinationName,
            detectedPlatforms = detectedPlatforms,
            allPlatformsSelected = allPlatformsSelected,
            soundManager = soundManager,
            onReplaceSelection = { selectedPlatforms = it }
        )

        // Outside onboarding the bulk buttons sit in this summary row. During onboarding they go
        // in the step header instead, so only one copy is on screen.
        if (!isOnboarding) {
            PlatformSelectionSummaryAndBulkActions(
                detectedPlatforms = detectedPlatforms,
                isLibraryScaffold = isLibraryScaffold,
                allPlatformsSelected = allPlatformsSelected,
                soundManager = soundManager,
                onReplaceSelection = { selectedPlatforms = it }
            )
        }

        // Platform grid selection
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.setup_grid_spacing)))

        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = ALPHA_DIVIDER)
        )

        // Reads the current screen size class on each recomposition, so the column count follows
        // window size changes.
        val gridColumns = platformSetupGridColumns(currentScreenSizeClass())

        // weight(1f) gives the grid whatever height the header and footer leave. Only the grid
        // scrolls, and the footer stays pinned inside the dialog's height.
        LazyVerticalGrid(
            columns = GridCells.Fixed(gridColumns),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(dimensionResource(R.dimen.setup_grid_focus_safe_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_grid_spacing)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_grid_spacing))
        ) {
            // Lazy grids need unique item keys. The key joins the template's internal name with
            // the ROM folder URI, so the same platform found in two folders still gets two
            // distinct keys.
            itemsIndexed(
                items = detectedPlatforms,
                key = { _, platform -> "${platform.template.internalName}_${platform.romFolderUri}" }
            ) { index, platform ->
                PlatformItem(
                    platform = platform,
                    isSelected = platform in selectedPlatforms,
                    onToggle = {
                        selectedPlatforms = if (platform in selectedPlatforms) {
                            // Removing or adding builds a new set and assigns it to the state,
                            // which triggers recomposition. The plus and minus operators keep
                            // insertion order, so the set lists platforms in the order they were
                            // picked.
                            selectedPlatforms - platform
                        } else {
                            selectedPlatforms + platform
                        }
                    },
                    requester = if (index == 0) initialFocusRequester else null,
                    showGameCount = !isLibraryScaffold
                )
            }
        }

        // Bottom action buttons; select-all is only offered in the footer during onboarding
        val selectAllAction = OnboardingFooterAction(
            label = stringResource(
                if (allPlatformsSelected) R.string.setup_platform_deselect_all
                else R.string.setup_platform_select_all
            ),
            onClick = selectAll
        )
        // The primary label embeds the selected count, and the button is disabled while nothing is
        // selected, so this path never passes an empty list to onConfirm. toList keeps the set's
        // iteration order.
        OnboardingStepFooter(
            primaryAction = OnboardingFooterAction(
                label = stringResource(R.string.setup_platform_add_selected, selectedPlatforms.size),
                onClick = { onConfirm(selectedPlatforms.toList()) },
                enabled = selectedPlatforms.isNotEmpty()
            ),
            secondaryAction = if (isOnboarding) selectAllAction else null,
            backAction = onBack?.let {
                // Labelled Back with an arrow icon during onboarding and Skip otherwise, but both
                // call onBack. When onBack is null there is no back button at all.
                OnboardingFooterAction(
                    label = stringResource(
                        if (isOnboarding) R.string.onboarding_back else R.string.setup_skip
                    ),
                    onClick = it,
                    icon = if (isOnboarding) Icons.AutoMirrored.Filled.ArrowBack else null
                )
            }
        )
    }
}

/**
 * Chooses between the onboarding step header, which carries the bulk actions, and a plain
 * icon-and-title row for settings. It also adds a destination line in settings scaffold mode.
 */
@Composable
private fun PlatformSetupStepHeading(
    isOnboarding: Boolean,
    isLibraryScaffold: Boolean,
    destinationName: String?,
    detectedPlatforms: List<PlatformDetector.DetectedPlatform>,
    allPlatformsSelected: Boolean,
    soundManager: com.obnelia.launcher.audio.SoundManager,
    onReplaceSelection: (Set<PlatformDetector.DetectedPlatform>) -> Unit
) {
    if (isOnboarding) {
        // The step counter reads 3 of 3 for the scaffold flow and 2 of 2 for the existing-library
        // flow. The description is empty text unless the flow is scaffolding and a destination
        // name is present.
        OnboardingStepHeader(
            stage = OnboardingJourneyStage.Library,
            title = stringResource(
                if (isLibraryScaffold) {
                    R.string.onboarding_platform_scaffold_title
                } else {
                    R.string.onboarding_platform_existing_title
                }
            ),
            description = if (isLibraryScaffold && destinationName != null) {
                stringResource(R.string.onboarding_platform_scaffold_destination, destinationName)
            } else {
                ""
            },
            icon = Icons.Default.SportsEsports,
            modifier = Modifier.padding(bottom = dimensionResource(R.dimen.onboarding_header_spacing)),
            currentStep = if (isLibraryScaffold) 3 else 2,
            totalSteps = if (isLibraryScaffold) 3 else 2,
            actions = {
                PlatformBulkActions(
                    detectedPlatforms = detectedPlatforms,
                    isLibraryScaffold = isLibraryScaffold,
                    allPlatformsSelected = allPlatformsSelected,
                    soundManager = soundManager,
                    onReplaceSelection = onReplaceSelection,
                    showControllerPrompt = true
                )
            }
        )
    }

    // In settings mode, the scaffold case reuses the onboarding scaffold title string, and the
    // other case uses the setup title.
    if (!isOnboarding) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_header_spacing))
        ) {
            Icon(
                Icons.Default.SportsEsports,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.setup_header_icon_size)),
                tint = MaterialTheme.colorScheme.primary
            )
            Text(
                text = stringResource(
                    if (isLibraryScaffold) {
                        R.string.onboarding_platform_scaffold_title
                    } else {
                        R.string.setup_platform_title
                    }
                ),
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
    // This destination line appears only outside onboarding, since during onboarding the same
    // string goes into the header description. It is limited to one ellipsized line so a long name
    // cannot push the grid down.
    if (!isOnboarding && isLibraryScaffold && destinationName != null) {
        Text(
            text = stringResource(R.string.onboarding_platform_scaffold_destination, destinationName),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Bulk selection buttons shared by both header layouts. They keep no state and only report a
 * complete new set through onReplaceSelection.
 */
@Composable
private fun PlatformBulkActions(
    detectedPlatforms: List<PlatformDetector.DetectedPlatform>,
    isLibraryScaffold: Boolean,
    allPlatformsSelected: Boolean,
    soundManager: com.obnelia.launcher.audio.SoundManager,
    onReplaceSelection: (Set<PlatformDetector.DetectedPlatform>) -> Unit,
    showControllerPrompt: Boolean
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_grid_spacing)),
        verticalAlignment = Alignment.Top
    ) {
        // The label reflects the current state. A click replaces the selection through
        // toggleAllSelection: with 5 of 5 selected it becomes empty, otherwise it becomes all 5.
        SettingsOutlinedActionButton(
            text = stringResource(
                if (allPlatformsSelected) R.string.setup_platform_deselect_all
                else R.string.setup_platform_select_all
            ),
            onClick = {
                onReplaceSelection(
                    toggleAllSelection(
                        allItemsSelected = allPlatformsSelected,
                        items = detectedPlatforms
                    )
                )
            },
            soundManager = soundManager,
            minHeight = dimensionResource(R.dimen.setup_select_action_min_height),
            prompt = if (showControllerPrompt) {
                // The Y-button prompt appears only on the onboarding header copy, because the
                // summary-row copy passes false.
                controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y)
            } else {
                null
            }
        )
        if (!isLibraryScaffold) {
            // Replaces the selection with the platforms whose gameCount is above zero, rather than
            // adding them to it; if none has games, the selection becomes empty. It is hidden in
            // scaffold mode, where counts are not shown.
            SettingsOutlinedActionButton(
                text = stringResource(R.string.setup_platform_select_with_games),
                onClick = {
                    onReplaceSelection(
                        detectedPlatforms.filter { it.gameCount > 0 }.toSet()
                    )
                },
                soundManager = soundManager,
                minHeight = dimensionResource(R.dimen.setup_select_action_min_height)
            )
        }
    }
}

/**
 * Settings-mode summary. The count text and the hint take the remaining width on the left, and the
 * bulk buttons sit on the right.
 */
@Composable
private fun PlatformSelectionSummaryAndBulkActions(
    detectedPlatforms: List<PlatformDetector.DetectedPlatform>,
    isLibraryScaffold: Boolean,
    allPlatformsSelected: Boolean,
    soundManager: com.obnelia.launcher.audio.SoundManager,
    onReplaceSelection: (Set<PlatformDetector.DetectedPlatform>) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_header_spacing))
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Uses the catalog wording in scaffold mode and the found wording otherwise. The size
            // is passed both as the plural quantity and as the format argument.
            Text(
                text = if (isLibraryScaffold) {
                    pluralStringResource(
                        R.plurals.setup_platform_catalog_count,
                        detectedPlatforms.size,
                        detectedPlatforms.size
                    )
                } else {
                    pluralStringResource(
                        R.plurals.setup_platform_found_count,
                        detectedPlatforms.size,
                        detectedPlatforms.size
                    )
                },
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            if (!isLibraryScaffold) {
                Text(
                    text = stringResource(R.string.setup_platform_manual_hint),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = ALPHA_HINT)
                )
            }
        }

        // This copy has no controller prompt, unlike the one in the onboarding header.
        PlatformBulkActions(
            detectedPlatforms = detectedPlatforms,
            isLibraryScaffold = isLibraryScaffold,
            allPlatformsSelected = allPlatformsSelected,
            soundManager = soundManager,
            onReplaceSelection = onReplaceSelection,
            showControllerPrompt = false
        )
    }
}

/**
 * One selectable grid tile. It holds no state: it renders isSelected and calls onToggle, and the
 * caller owns the selection set.
 */
@Composable
internal fun PlatformItem(
    platform: PlatformDetector.DetectedPlatform,
    isSelected: Boolean,
    onToggle: () -> Unit,
    requester: FocusRequester? = null,
    showGameCount: Boolean = true
) {
    val soundManager = LocalSoundManager.current
    // One shape is shared by the focus modifier and the card, so the focus indicator follows the
    // card's corners.
    val shape = RoundedCornerShape(dimensionResource(R.dimen.setup_card_corner_radius))
    // The whole card is the click target. The focus requester is chained after the focus styling
    // and is attached only when a requester is passed, which the grid does for the first item
    // only.
    Card(
        onClick = onToggle,
        modifier = Modifier
            .fillMaxWidth()
            .settingsInteractiveFocus(
                soundManager = soundManager,
                shape = shape,
                shapeProfile = SettingsControlShapeProfile.Tile,
                focusStyle = SettingsControlFocusStyle.Detached
            )
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier),
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) {
                // The translucent tint is composited over surface to give an opaque container
                // colour, so the tile looks the same whatever is behind it.
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = ALPHA_SELECTED_BG)
                    .compositeOver(MaterialTheme.colorScheme.surface)
            } else {
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = ALPHA_UNSELECTED_BG)
                    .compositeOver(MaterialTheme.colorScheme.surface)
            }
        ),
        border = if (isSelected) {
            // Selected and unselected borders use separate width resources, and only the selected
            // one uses the full primary colour.
            BorderStroke(
                dimensionResource(R.dimen.setup_selection_border_width),
                MaterialTheme.colorScheme.primary
            )
        } else {
            BorderStroke(
                dimensionResource(R.dimen.setup_border_width),
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = ALPHA_BORDER_UNSELECTED)
            )
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.setup_item_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_item_spacing)),
            horizontalAlignment = Alignment.Start
        ) {
            // Header: Platform name + selection checkbox
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The name takes all width not used by the checkbox and is ellipsized on one line,
                // so the checkbox stays aligned across tiles.
                Text(
                    text = platform.template.displayName,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Excluded from focus so D-pad navigation lands only on the card. Tapping it calls
                // the same onToggle and ignores the new checked value, because the parent state
                // decides.
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { onToggle() },
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.setup_checkbox_size))
                        .focusProperties { canFocus = false }
                )
            }

            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = ALPHA_DIVIDER)
            )

            // Game count
            if (showGameCount) {
                // Shown only when showGameCount is true, which the grid sets outside scaffold
                // mode.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_item_spacing)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.VideogameAsset,
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.setup_game_icon_size)),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = pluralStringResource(
                            R.plurals.setup_platform_games_count,
                            platform.gameCount,
                            platform.gameCount
                        ),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // Emulator status
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.setup_item_spacing)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Android platforms count as runnable without an emulator, so they get the check
                // icon, primary tint and the native label.
                val isAndroidApp = platform.isAndroidPlatform
                Icon(
                    if (platform.hasEmulator || isAndroidApp) {
                        Icons.Default.CheckCircle
                    } else {
                        Icons.Default.Warning
                    },
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.setup_game_icon_size)),
                    tint = if (platform.hasEmulator || isAndroidApp) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.error
                    }
                )
                // The order of cases matters: Android comes before the emulator name. If
                // hasEmulator is true but emulatorApp is null, the label falls back to the
                // no-emulator text while the icon still shows the check.
                val emulatorName = when {
                    isAndroidApp -> stringResource(R.string.setup_platform_native)
                    platform.hasEmulator -> platform.emulatorApp?.name ?: stringResource(R.string.setup_platform_no_emulator)
                    else -> stringResource(R.string.setup_platform_no_emulator)
                }
                Text(
                    text = emulatorName,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (platform.hasEmulator || isAndroidApp) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Requires at least one platform, so an empty list never reads as all selected. At 0 of 0 it gives
 * false, the buttons offer select all, and pressing one yields an empty set.
 */
internal fun areAllPlatformsSelected(
    selectedCount: Int,
    platformCount: Int
): Boolean = platformCount > 0 && selectedCount == platformCount

/**
 * Passed to fillMaxHeight, so the dialog takes 95% of the available height.
 */
private const val DIALOG_HEIGHT_FRACTION = 0.95f
private const val PLATFORM_GRID_COLUMN_COUNT = 3
private const val PLATFORM_GRID_COLUMN_COUNT_COMPACT = 2

/**
 * Returns two columns on compact screens and three otherwise, whatever the number of platforms.
 */
internal fun platformSetupGridColumns(sizeClass: ScreenSizeClass): Int {
    return if (sizeClass.isCompact) {
        PLATFORM_GRID_COLUMN_COUNT_COMPACT
    } else {
        PLATFORM_GRID_COLUMN_COUNT
    }
}

/**
 * Generic so the same rule serves any item type. It clears when everything is selected and
 * otherwise selects every item, with toSet collapsing equal items into one entry.
 */
internal fun <T> toggleAllSelection(
    allItemsSelected: Boolean,
    items: List<T>
): Set<T> = if (allItemsSelected) emptySet() else items.toSet()
