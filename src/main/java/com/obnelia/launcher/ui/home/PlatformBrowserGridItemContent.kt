package com.obnelia.launcher.ui.home

import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.reorder.PlatformGridReorderHandle
import com.obnelia.launcher.ui.home.reorder.ReorderDragController
import com.obnelia.launcher.ui.home.reorder.REORDER_DISPLACEMENT_STIFFNESS
import com.obnelia.launcher.ui.home.reorder.editModeBadgeModifier
import com.obnelia.launcher.ui.home.reorder.rememberJiggle
import com.obnelia.launcher.ui.home.reorder.EditModeBadge

// Content of one platform card cell in the platform browser grid, including the
// reorder-mode jiggle, the drag layer and the edit badge.
class PlatformBrowserGridItemContent {
    /**
     * Every value is taken once at construction and kept in a private read-only field. One
     * instance therefore renders all cells from the same snapshot of the list, the active index,
     * the callbacks and the flags. A later change to any of them is only seen by invoke through a
     * new instance.
     */
    @Suppress("LongParameterList")
    constructor(
        items: List<PlatformWithDetails>,
        activePlatformIndex: Int,
        dragController: ReorderDragController,
        jiggleClock: State<Float>?,
        columns: Int,
        reorderHandle: PlatformGridReorderHandle,
        jiggleAmplitudeDelegate: State<Float>,
        gridConfig: PlatformBrowserGridConfig,
        suspendAnimations: Boolean,
        globalPlatformBackgroundUri: String?,
        useGlobalBackgroundForAll: Boolean,
        showBackground: Boolean,
        foreground: PlatformCardForeground,
        captureActiveCardFrameSnapshot: Boolean,
        hideActiveCard: Boolean,
        onActiveCardBoundsChanged: (Rect) -> Unit,
        onActiveCardFrameSnapshotChanged: (PlatformCardFrameSnapshot) -> Unit,
        isPassive: Boolean,
        soundManager: SoundManager,
        onDisplayIndexChanged: (Int) -> Unit,
        onPlatformIndexChanged: (Int) -> Unit,
        onEnterPlatform: (Int) -> Unit,
        isRapidScrolling: MutableState<Boolean>,
    ) {
        this.items = items
        this.activePlatformIndex = activePlatformIndex
        this.dragController = dragController
        this.jiggleClock = jiggleClock
        this.columns = columns
        this.reorderHandle = reorderHandle
        this.jiggleAmplitudeDelegate = jiggleAmplitudeDelegate
        this.gridConfig = gridConfig
        this.suspendAnimations = suspendAnimations
        this.globalPlatformBackgroundUri = globalPlatformBackgroundUri
        this.useGlobalBackgroundForAll = useGlobalBackgroundForAll
        this.showBackground = showBackground
        this.foreground = foreground
        this.captureActiveCardFrameSnapshot = captureActiveCardFrameSnapshot
        this.hideActiveCard = hideActiveCard
        this.onActiveCardBoundsChanged = onActiveCardBoundsChanged
        this.onActiveCardFrameSnapshotChanged = onActiveCardFrameSnapshotChanged
        this.isPassive = isPassive
        this.soundManager = soundManager
        this.onDisplayIndexChanged = onDisplayIndexChanged
        this.onPlatformIndexChanged = onPlatformIndexChanged
        this.onEnterPlatform = onEnterPlatform
        this.isRapidScrolling = isRapidScrolling
    }

    /**
     * invoke indexes this list directly with the grid's index. It must hold at least as many
     * entries as the grid has cells, or items[index] throws IndexOutOfBoundsException.
     */
    private val items: List<PlatformWithDetails>
    private val activePlatformIndex: Int
    private val dragController: ReorderDragController
    /**
     * Nullable. When it is null, rememberJiggle receives null for every cell, which is the same
     * input the dragged cell always gets.
     */
    private val jiggleClock: State<Float>?
    private val columns: Int
    private val reorderHandle: PlatformGridReorderHandle
    private val jiggleAmplitudeDelegate: State<Float>
    private val gridConfig: PlatformBrowserGridConfig
    private val suspendAnimations: Boolean
    private val globalPlatformBackgroundUri: String?
    private val useGlobalBackgroundForAll: Boolean
    private val showBackground: Boolean
    private val foreground: PlatformCardForeground
    private val captureActiveCardFrameSnapshot: Boolean
    private val hideActiveCard: Boolean
    private val onActiveCardBoundsChanged: (Rect) -> Unit
    private val onActiveCardFrameSnapshotChanged: (PlatformCardFrameSnapshot) -> Unit
    private val isPassive: Boolean
    private val soundManager: SoundManager
    private val onDisplayIndexChanged: (Int) -> Unit
    private val onPlatformIndexChanged: (Int) -> Unit
    private val onEnterPlatform: (Int) -> Unit
    /**
     * Only read here. Each read of .value inside invoke is a snapshot-state read, so a change to
     * it recomposes every cell that read it.
     */
    private val isRapidScrolling: MutableState<Boolean>

    /**
     * Called once per composed grid cell. The scope is needed only so that animateItem, an
     * extension on LazyGridItemScope, can be called in the reorder branch.
     */
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Focus is decided by list position, while drag state is decided by platform id. A card
        // that shifts slots during a reorder therefore stays marked as dragging even though its
        // index changes.
        val isActive = index == activePlatformIndex
        val isDragging = item.platform.id == dragController.draggingKey
        // The dragged card gets no jiggle clock, so its movement comes only from
        // DraggedCardGraphicsLayer and is not mixed with the jiggle.
        val jiggleF = if (isDragging) null else jiggleClock
        // Rotation and translation depend only on the column count. The per-cell difference in the
        // jiggle comes from the index passed to rememberJiggle.
        val rotation = reorderJiggleRotationDeg(columns)
        val translation = reorderJiggleTranslateDp(columns)
        val jiggle = rememberJiggle(jiggleF, index, rotation, translation)
        // Exactly one of the three branches below assigns layer, which is what lets it be a val
        // without an initialiser.
        val layer: Modifier
        // Dragging takes precedence over reorder mode. The dragged cell is placed at zIndex 1
        // while every other cell stays at 0, so it draws above the neighbours it passes over.
        if (isDragging) {
            layer = Modifier
                .zIndex(1f)
                .graphicsLayer(remember(dragController) { DraggedCardGraphicsLayer(dragController) })
        } else if (reorderHandle.isActive) {
            // Remembered against both the jiggle and the amplitude state. The same layer block is
            // reused across recompositions and is rebuilt only when either input changes.
            val jiggleLayer =
                remember(jiggle, jiggleAmplitudeDelegate) {
                    JiggleGraphicsLayer(jiggle, jiggleAmplitudeDelegate)
                }
            // Only in this branch are placement changes animated, using a spring at
            // REORDER_DISPLACEMENT_STIFFNESS, so cells slide into their new slots as the order
            // changes. Passing null for both fade specs means items appear and vanish without a
            // fade.
            layer = with(scope) {
                Modifier
                    .zIndex(0f)
                    .graphicsLayer(jiggleLayer)
                    .animateItem(
                        fadeInSpec = null,
                        placementSpec =
                            spring(
                                stiffness = REORDER_DISPLACEMENT_STIFFNESS,
                                visibilityThreshold = IntOffset.VisibilityThreshold,
                            ),
                        fadeOutSpec = null,
                    )
            }
        } else {
            // Outside reorder mode, no graphics layer or placement animation is applied, so
            // position changes in the grid are not animated.
            layer = Modifier.zIndex(0f)
        }
        // A one-slot array remembered for the life of the cell. The same array is handed to
        // ItemBoundsCapture, the position callback, and to EditPlatformAction. A plain array is
        // not snapshot state, so storing bounds in it causes no recomposition.
        val cellRectStore =
            remember {
                arrayOfNulls<Rect>(1)
            }
        val onCellRect =
            remember(cellRectStore) {
                ItemBoundsCapture(cellRectStore)
            }
        Box(
            modifier =
                layer
                    .onGloballyPositioned(onCellRect),
            contentAlignment = Alignment.TopStart,
        ) {
            // Several flags depend on rapid scrolling and reorder mode. For example, with
            // gridConfig.animateActiveCard true, isActive is true only while neither
            // isRapidScrolling.value nor reorderHandle.isActive holds, so entering reorder mode
            // turns it off for every card at once. Only the focused card receives the real bounds
            // and snapshot callbacks; every other card gets a remembered no-op lambda, which keeps
            // the same instance across recompositions.
            PlatformGridCard(
                details = item,
                isFocused = isActive,
                isActive =
                    gridConfig.animateActiveCard &&
                        !isRapidScrolling.value &&
                        !reorderHandle.isActive,
                isPrimary =
                    shouldAnimateAllPlatformGridBackgrounds(
                        enabled = gridConfig.animateAllBackgrounds && !reorderHandle.isActive,
                        columns = columns,
                        isRapidScrolling = isRapidScrolling.value,
                        suspendAnimations = suspendAnimations),
                isAnimated = reorderHandle.isActive,
                isMuted = isRapidScrolling.value,
                isSelected = gridConfig.showCardOutline && !isRapidScrolling.value,
                columns = columns,
                shape = gridConfig.cardShape,
                backgroundUriOverride = globalPlatformBackgroundUri,
                isPlaceholder = useGlobalBackgroundForAll,
                showTitle = showBackground,
                foreground = foreground,
                isLocked = suspendAnimations,
                captureFrameSnapshot = captureActiveCardFrameSnapshot && isActive,
                isHidden = hideActiveCard && isActive,
                onRectChanged = if (isActive) onActiveCardBoundsChanged else remember { { _: Rect -> } },
                onFrameSnapshotChanged = if (isActive) onActiveCardFrameSnapshotChanged else remember { { _: PlatformCardFrameSnapshot -> } },
                onClick =
                    remember(
                        isPassive,
                        reorderHandle,
                        isActive,
                        soundManager,
                        onDisplayIndexChanged,
                        index,
                        onPlatformIndexChanged,
                        onEnterPlatform,
                    ) {
                        // The action is rebuilt only when one of its eight keys changes. Because
                        // index and isActive are keys, a focus change gives both the previously
                        // focused cell and the newly focused cell a fresh action.
                        EnterOrSwitchAction(
                            isPassive,
                            reorderHandle,
                            isActive,
                            soundManager,
                            onDisplayIndexChanged,
                            index,
                            onPlatformIndexChanged,
                            onEnterPlatform,
                        )
                    },
            )
            // Like the jiggle, the badge is left off the dragged card, so in reorder mode only the
            // resting cards show it.
            if (reorderHandle.isActive && !isDragging) {
                val editIcon = Icons.Filled.Edit
                // The description is formatted with the platform's display name, so each badge
                // carries a description naming its own platform.
                val reorderHint = stringResource(
                    R.string.platform_reorder_edit_badge_description,
                    item.platform.displayName,
                )
                // Both colours are read from the current MaterialTheme, so the badge follows the
                // theme in effect where the grid is composed.
                val containerColor = MaterialTheme.colorScheme.primary
                val contentColor = MaterialTheme.colorScheme.onPrimary
                // The badge is aligned TopStart, which matches the Box's contentAlignment, so it
                // sits at the card's top-start corner.
                val badgeModifier = editModeBadgeModifier(Alignment.TopStart)
                EditModeBadge(
                    icon = editIcon,
                    contentDescription = reorderHint,
                    onClick =
                        remember(reorderHandle, index, cellRectStore) {
                            // Keyed on index as well as the handle. A cell that now holds a
                            // different position gets an action built for that index, and it reads
                            // the same cellRectStore that the position callback above is given.
                            EditPlatformAction(reorderHandle, index, cellRectStore)
                        },
                    modifier = badgeModifier,
                    containerColor = containerColor,
                    contentColor = contentColor,
                )
            }
        }
    }
}
