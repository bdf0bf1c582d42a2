/*
 * Draws one Wall pane as a composable function object, chosen by the WallViewDisplay variant it is
 * given. Each call first decides whether this pane hosts the slide editor canvas. That single flag
 * routes the editor's bounds sinks into composition locals for the content below. It also controls
 * whether the editor canvas layer is drawn above that content. The constructor holds callbacks and
 * state passed straight through to the game and platform content, so this class owns no state of
 * its own.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideBoundsSink
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideWidgetBoundsSink
import com.obnelia.launcher.ui.home.slidelayout.editor.SlideCanvasEditorCanvasLayer
import com.obnelia.launcher.ui.home.slidelayout.editor.SlideCanvasEditorSession
import com.obnelia.launcher.ui.secondary.WallWidgetState

/**
 * Renders a resolved [WallViewDisplay] in the Wall view pane, with the slide editor's canvas
 * layer drawn on top when this pane hosts the editor canvas.
 */
internal class WallViewDisplayContent(
    private val editingThisWall: Boolean,
    private val resolvedTarget: WallViewTarget,
    private val editor: WallSlideEditor,
    private val editorSession: SlideCanvasEditorSession?,
    private val wallWidgetState: WallWidgetState,
    private val onOpenAchievements: (DualScreenManager.GameInfo) -> Unit,
    private val contentBottomInset: () -> Dp,
    private val onLaunchGame: (GameTile, Boolean) -> Unit,
    private val onStartLaunchAnimation: (GameTile, Rect) -> Unit,
    private val onLastPlayedSpinRotationChanged: ((() -> Float)?) -> Unit,
    private val animatingGameId: String?,
) : @Composable (WallViewDisplay) -> Unit {

    /**
     * The display passed here can differ from resolvedTarget.display, and both are compared when
     * deciding whether this render belongs to the editor.
     */
    @Composable
    override operator fun invoke(display: WallViewDisplay) {
        // Centre alignment is what places the Empty placeholder text in the middle of the pane.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Computed once per call, so the bounds sinks and the canvas layer below always agree
            // on whether this is the editor render.
            val isEditorRender = wallPaneHostsEditorCanvas(
                isGlobal = editingThisWall,
                installTarget = display,
                paneTarget = resolvedTarget.display,
            )
            // When this is not the editor render, both locals are provided as null, and content
            // composed inside receives null instead of the editor's sinks.
            val widgetBoundsSink = if (isEditorRender) editor.widgetBoundsSink else null
            val slideBoundsSink = if (isEditorRender) editor.slideBoundsSink else null
            CompositionLocalProvider(
                LocalSlideWidgetBoundsSink provides widgetBoundsSink,
                LocalSlideBoundsSink provides slideBoundsSink,
            ) {
                // The when covers every variant of the sealed interface, so adding a new display
                // type forces a branch here.
                when (display) {
                    is WallViewDisplay.Game -> WallGameContent(
                        game = display.game,
                        settings = wallWidgetState.settings.game,
                        onOpenAchievements = onOpenAchievements,
                        contentBottomInset = contentBottomInset,
                    )
                    is WallViewDisplay.Platform -> WallPlatformContent(
                        state = display.state,
                        settings = wallWidgetState.settings.platform,
                        onLaunchGame = onLaunchGame,
                        onStartLaunchAnimation = onStartLaunchAnimation,
                        onLastPlayedSpinRotationChanged = onLastPlayedSpinRotationChanged,
                        animatingGameId = animatingGameId,
                        isEditing = editingThisWall,
                    )
                    // The placeholder uses onSurfaceVariant at 60% alpha with titleLarge type.
                    WallViewDisplay.Empty -> {
                        Text(
                            text = stringResource(R.string.wall_view_no_game_selected),
                            modifier = Modifier.padding(WALL_GAME_TEXT_PADDING),
                            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                }
            }
            // The editor's canvas layer draws over the pane only when this pane hosts the editor canvas.
            editorSession?.let { session ->
                if (isEditorRender) {
                    // This is emitted after the content inside the same Box, so it stacks on top
                    // of it. It reads the editor's widget and slide bounds.
                    SlideCanvasEditorCanvasLayer(
                        session = session,
                        bounds = editor.widgetBounds,
                        slideBounds = editor.slideBounds,
                    )
                }
            }
        }
    }
}
