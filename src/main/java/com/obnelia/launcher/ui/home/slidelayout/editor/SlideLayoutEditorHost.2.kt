package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideBoundsSink
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideWidgetBoundsSink
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress

@Composable
fun rememberSlideLayoutEditorHost(
    store: SlideLayoutEditorSessionStore,
    inputs: SlideLayoutEditorHostInputs
): SlideLayoutEditorHost {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The host is remembered across input changes, so it reads inputs through this state and
    // always sees the latest values without being rebuilt.
    val currentInputs = rememberUpdatedState(inputs)
    // These pending bounds are remembered here rather than inside the host, so they survive a host
    // rebuilt for a new store, scope or context.
    val pendingPositions = remember { mutableStateMapOf<SlideWidgetAddress, Rect>() }
    val pendingSlideFrame = remember { mutableStateOf<Rect?>(null) }

    val host = remember(store, scope, context) {
        SlideLayoutEditorHost(
            store,
            currentInputs,
            scope,
            context,
            pendingPositions,
            pendingSlideFrame
        )
    }

    val pendingSurface = store.pendingSurface
    LaunchedEffect(pendingSurface) {
        val surface = pendingSurface ?: return@LaunchedEffect
        // The request is consumed before opening, so the same pending surface cannot start a
        // second open. A null surface starts nothing.
        store.consumeEditorRequest()
        host.open(surface)
    }
    return host
}

@Composable
fun SlideLayoutEditorOverlay(host: SlideLayoutEditorHost) {
    val activeSession = host.session ?: return
    val surface = host.wallSlideScreen
    val aspect = rememberSecondScreenAspect(surface)
    val canvasHost = slideEditorCanvasHost(
        activeSession.surface,
        host.wallHasOwnScreen
    )
    val isWallSlide = host.editingSurface?.isWall() == true
    // The wall preview is shown only when a wall slide is edited on this screen.
    val showWallPreview = isWallSlide && canvasHost == SlideEditorCanvasHost.ThisScreen
    val wallPreview = host.wallPreview()
    val wallPreviewAspect = if (showWallPreview) aspect else null
    SlideCanvasEditorOverlay(
        session = activeSession,
        canvasHost = canvasHost,
        createDefaultDocument = { metrics ->
            host.defaultDocumentFor(activeSession.surface, metrics)
        },
        pendingPositions = host.widgetBounds,
        pendingSlideFrame = host.slideBounds,
        onExit = { document, discardDraft, defaultDocument ->
            host.finish(activeSession.surface, document, discardDraft, defaultDocument)
        },
        wallPreview = if (showWallPreview) {
            {
                // The sinks are provided here so bounds measured inside the wall preview reach the
                // host.
                CompositionLocalProvider(
                    LocalSlideWidgetBoundsSink provides host.widgetBoundsSink,
                    LocalSlideBoundsSink provides host.slideBoundsSink
                ) {
                    wallPreview()
                }
            }
        } else {
            null
        },
        wallPreviewAspectRatio = wallPreviewAspect
    )
}
