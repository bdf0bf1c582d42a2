/*
 * Renders one row of a lazy game list for the list view and picks between two layouts per call.
 * When the slot geometry is active, the row is handed to the slot-row composable along with
 * optional title metrics. Otherwise the row is drawn in place as an animated, styled Surface. The
 * list, the active index, the settings and every callback are fixed when the instance is built,
 * and each call only takes the item's index. Taps follow a two-step flow: the first tap selects a
 * row, and a later tap on the active row launches the game. A long press on that Surface passes
 * the item and strategy to the long-press callback.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.classic.classicChipRecipeFor
import com.obnelia.launcher.ui.designsystem.style.retro.retroChipRecipeFor
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.home.browse.BrowseMotionTuning
import com.obnelia.launcher.ui.overlay.ChipRole
import com.obnelia.launcher.ui.theme.LocalAccentStyle

import androidx.compose.animation.core.FastOutSlowInEasing

/**
 * Content of one item in the list view's game column.
 *
 * When the slot geometry is active, every row is drawn by [ListSlotRow], with the title
 * metrics measured here when [ListViewStrategy.titleWrap] is on. Otherwise the row is a
 * [Surface] whose scale and alpha animate between the roulette minimum and full size, and
 * whose container, border and content color follow the resolved [ActiveRowRecipe].
 */
@Suppress("LongParameterList")
private class ListViewStrategyGameItemContent(
    private val items: List<GameTile>,
    private val activeIndex: Int,
    private val slot: ListSlotGeometry,
    private val strategy: ListViewStrategy,
    private val boxScope: BoxWithConstraintsScope,
    private val titleMeasurer: TextMeasurer,
    private val coverOnLeft: Boolean,
    private val slotMarqueeSettled: Boolean,
    private val listState: LazyListState,
    private val slotRowActions: ListSlotRowActions,
    private val density: Density,
    private val onGameLongPressed: (GameTile, ListViewStrategy) -> Unit,
    private val canLaunchGame: Boolean,
    private val onStartLaunchAnimation: (Int, GameTile) -> Unit,
    private val onLaunchGame: (GameTile, String) -> Unit,
    private val soundManager: SoundManager,
    private val onGameClicked: (Int) -> Unit,
) {
    /**
     * Declared as an operator so an instance can be called like a function, with the lazy item
     * scope and the row's index.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws; the caller is responsible for
        // keeping the index in range.
        val item = items[index]
        // When activeIndex falls outside the list, no row is active and every row renders in its
        // inactive style.
        val isActive = index == activeIndex
        if (slot.active) {
            // Title metrics are only measured when titles may wrap; otherwise the row
            // keeps a single line with no extra height.
            val titleMetrics =
                if (strategy.titleWrap) {
                    // Titles are measured against the full column width taken from the enclosing
                    // box constraints.
                    rememberListSlotTitleMetrics(
                        title = item.title,
                        isFavorite = item.isFavorite,
                        colWidth = boxScope.maxWidth,
                        titleMeasurer = titleMeasurer,
                    )
                } else {
                    null
                }
            // Without metrics the row falls back to one title line and zero extra height. Scroll
            // state is passed as a lambda, so the row reads the current value when it needs it,
            // not the value at this composition.
            ListSlotRow(
                item = item,
                index = index,
                slot = slot,
                coverOnLeft = coverOnLeft,
                marqueeSettled = slotMarqueeSettled,
                isActive = isActive,
                isScrollInProgress = { listState.isScrollInProgress },
                slotRowActions = slotRowActions,
                titleLineCount = titleMetrics?.lines ?: 1,
                extraRowHeight = with(density) { (titleMetrics?.extraRowHeightPx ?: 0f).toDp() },
                titleWraps = strategy.titleWrap,
            )
        } else {
            // Inactive rows shrink and fade to the roulette minimum from the motion tuning.
            val motionSpec = BrowseMotionTuning.DEFAULT
            // Changing activeIndex from 3 to 4 animates both rows at once: row 3 shrinks from 1f
            // toward rouletteMinScale while row 4 grows back to 1f, each over
            // listActivationTweenMs.
            val scaleAnim by animateFloatAsState(
                targetValue = if (isActive) 1f else motionSpec.rouletteMinScale,
                animationSpec = tween(
                    durationMillis = motionSpec.listActivationTweenMs,
                    easing = FastOutSlowInEasing,
                ),
                label = "listItemScale",
            )
            // The condition is negated compared with the scale animation, but the result is the
            // same: the active row targets full opacity and every other row targets
            // rouletteMinAlpha.
            val alphaAnim by animateFloatAsState(
                targetValue = if (!isActive) motionSpec.rouletteMinAlpha else 1f,
                animationSpec = tween(
                    durationMillis = motionSpec.listActivationTweenMs,
                    easing = FastOutSlowInEasing,
                ),
                label = "listItemAlpha",
            )
            val hazeState = LocalHazeState.current
            val accentStyle = LocalAccentStyle.current
            // Haze only counts as available when the composition provides a non-null haze state,
            // so a missing provider leads to a non-glass recipe.
            val activeRowRecipe =
                resolveActiveRowRecipe(
                    style = accentStyle,
                    hazeAvailable = hazeState != null,
                    isActive = isActive,
                )
            // Only the two glass recipes get an emphasized chip recipe. Fallback and Inactive get
            // null, which removes the border and switches the content color to the theme default.
            val activeRowChipRecipe =
                when (activeRowRecipe) {
                    ActiveRowRecipe.MaterialGlass ->
                        classicChipRecipeFor(role = ChipRole.Emphasized)
                    ActiveRowRecipe.RetroGlass -> retroChipRecipeFor(role = ChipRole.Emphasized)
                    else -> null
                }
            val activeRowShape = LIST_ACTIVE_ROW_SHAPE
            // The container is translucent for glass rows (0.5 alpha), more opaque for the
            // fallback (0.8), and fully transparent for inactive rows.
            val activeRowContainer =
                when (activeRowRecipe) {
                    ActiveRowRecipe.MaterialGlass,
                    ActiveRowRecipe.RetroGlass,
                    ->
                        MaterialTheme.colorScheme.primaryContainer
                            .copy(alpha = 0.5f)
                    ActiveRowRecipe.Fallback ->
                        MaterialTheme.colorScheme.primaryContainer
                            .copy(alpha = 0.8f)
                    ActiveRowRecipe.Inactive -> Color.Transparent
                }
            val activeRowBorder = activeRowChipRecipe?.border
            // Only RetroGlass rows get a glow, drawn as an 18 dp shadow elevation; every other
            // recipe has no shadow.
            val activeRowGlow =
                if (activeRowRecipe == ActiveRowRecipe.RetroGlass) 18.dp else 0.dp
            // With no chip recipe, the text color falls back to onPrimaryContainer, which matches
            // the primaryContainer-based backgrounds above.
            val activeRowContent = activeRowChipRecipe?.accentContentColor
                ?: MaterialTheme.colorScheme.onPrimaryContainer
            // The clip sits before combinedClickable, so the press indication stays inside the row
            // shape. The scale and alpha are read inside the graphicsLayer block, so animation
            // frames update the layer rather than this whole composable.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .graphicsLayer {
                        scaleX = scaleAnim
                        scaleY = scaleAnim
                        alpha = alphaAnim
                    }
                    .clip(activeRowShape)
                    .combinedClickable(
                        onClick = {
                            when {
                                // Tapping another row selects it.
                                !isActive -> onGameClicked(index)
                                // When the row is already active but canLaunchGame is false, a tap
                                // does nothing.
                                canLaunchGame -> {
                                    soundManager.play(CoinReturnSound)
                                    // When the animation is OFF, launch directly without
                                    // going through the transition.
                                    if (strategy.launchAnimationEnabled) {
                                        onStartLaunchAnimation(index, item)
                                    } else {
                                        // A direct launch passes the item together with its
                                        // platformShortName.
                                        onLaunchGame(item, item.platformShortName)
                                    }
                                }
                            }
                        },
                        onLongClick = { onGameLongPressed(item, strategy) },
                    ),
                shape = activeRowShape,
                color = activeRowContainer,
                tonalElevation = 0.dp,
                shadowElevation = activeRowGlow,
                border = activeRowBorder,
            ) {
                // The inner content gets the nullable haze state and chip recipe, plus the
                // resolved text color.
                ListViewStrategyItemContent(
                    hazeState = hazeState,
                    recipe = activeRowChipRecipe,
                    coverOnLeft = coverOnLeft,
                    item = item,
                    isActive = isActive,
                    activeTextColor = activeRowContent,
                )
            }
        }
    }
}
