/*
 * Manages a slide layout editing session from request to save. rememberSlideLayoutEditorHost
 * builds one host per store, scope and context, and turns the store's pending editor request into
 * a call to open. open reads the stored override status in a coroutine and, if editing is allowed,
 * starts a session with the current and default documents. finish decides whether to write, delete
 * or skip the override, and only on success ends the session and clears the bounds collected while
 * editing. SlideLayoutEditorOverlay draws the editor only while a session exists, and feeds bounds
 * from the wall preview back into the host's maps.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasValidator
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutSaveOutcome
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutStore
import com.obnelia.launcher.ui.home.slidelayout.documentOrNull
import com.obnelia.launcher.ui.home.slidelayout.resolveSaveOutcome
import com.obnelia.launcher.ui.home.slidelayout.slideLayoutEditorMayOpen
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideBoundsSink
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideWidgetBoundsSink

/**
 * The session lives in store, not here; inputs is read through State so each call sees the
 * caller's latest configuration, and widgetBounds and slideBounds are the same objects the overlay
 * receives as pending positions and slide frame.
 */
class SlideLayoutEditorHost internal constructor(
    private val store: SlideLayoutEditorSessionStore,
    private val inputs: State<SlideLayoutEditorHostInputs>,
    private val scope: CoroutineScope,
    private val context: Context,
    internal val widgetBounds: MutableMap<SlideWidgetAddress, Rect>,
    internal val slideBounds: MutableState<Rect?>,
) {
    val editingSurface: SlideSurface? get() = store.session?.surface
    fun isEditing(surface: SlideSurface): Boolean = store.isEditing(surface)
    internal val session: SlideCanvasEditorSession? get() = store.session

    fun open(surface: SlideSurface) {
        // Only one session at a time: while one is active, open does nothing and onOpening is not
        // called.
        if (store.session != null) return
        // Runs before the status is read, so it fires even when the editor then declines to open.
        inputs.value.onOpening()
        scope.launch {
            val status = SlideLayoutStore.overrideStatus(context, surface)
            // Leaving here creates no session and does not call onFinished.
            if (!status.slideLayoutEditorMayOpen()) return@launch
            // Without a stored override the session starts from the built-in
            // layout for this surface.
            val current = status.documentOrNull() ?: inputs.value.defaultDocumentFor(
                surface,
                SlideCanvasMetrics.reference,
            )
            // The default is passed separately from current; with no stored override both come
            // from the same defaultDocumentFor arguments.
            store.openSession(
                surface,
                current,
                inputs.value.defaultDocumentFor(surface, SlideCanvasMetrics.reference),
            )
        }
    }

    /**
     * Any surface other than WallGame, including no session at all, gets the ordinary wall
     * preview.
     */
    internal fun wallPreview(): @Composable () -> Unit =
        if (editingSurface == SlideSurface.WallGame) {
            inputs.value.wallGamePreview
        } else {
            inputs.value.wallPreview
        }

    internal val wallHasOwnScreen: Boolean
        get() = store.wallHasOwnScreen
    internal val wallSlideScreen: WallSlideScreen get() = inputs.value.wallSlideScreen

    // Sinks that record the element and slide bounds reported by the canvas
    // while editing.
    val widgetBoundsSink = { address: SlideWidgetAddress, bounds: Rect ->
        widgetBounds[address] = bounds
    }
    val slideBoundsSink = { bounds: Rect -> slideBounds.value = bounds }

    internal fun defaultDocumentFor(
        surface: SlideSurface,
        metrics: SlideCanvasMetrics,
    ): SlideCanvasDocument = inputs.value.defaultDocumentFor(surface, metrics)

    /**
     * The save result is ignored, and any open session is left untouched.
     */
    fun removeOverride(surface: SlideSurface) {
        scope.launch { SlideLayoutStore.saveOverride(context, surface, null) }
    }

    internal fun finish(
        surface: SlideSurface,
        document: SlideCanvasDocument,
        dirty: Boolean,
        default: SlideCanvasDocument,
    ) {
        // The outcome is decided at once from the document, the default, the dirty flag and the
        // validator, before any storage work starts.
        val outcome = resolveSaveOutcome(
            document,
            default,
            dirty,
            SlideCanvasValidator.isUsable(document),
        )
        scope.launch {
            val saved = when (outcome) {
                SlideLayoutSaveOutcome.Write -> SlideLayoutStore.saveOverride(context, surface, document)
                SlideLayoutSaveOutcome.Delete -> SlideLayoutStore.saveOverride(context, surface, null)
                // Skipping storage counts as a successful save, so the session still ends.
                SlideLayoutSaveOutcome.Nothing -> true
            }
            // On a failed write or delete the session stays open with its state marked failed, and
            // the bounds and onFinished are left alone.
            if (!saved) {
                // Keep the session open and mark the save as failed.
                store.session?.let { it.state = it.state.saveFailed() }
                return@launch
            }
            // The session ends before the bounds are cleared and onFinished runs, so the caller is
            // told only after the store has no session.
            store.endSession()
            // Element bounds belong to the session that just ended.
            widgetBounds.clear()
            slideBounds.value = null
            inputs.value.onFinished()
        }
    }
}

@Composable
fun rememberSlideLayoutEditorHost(
    store: SlideLayoutEditorSessionStore,
    inputs: SlideLayoutEditorHostInputs
): SlideLayoutEditorHost {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The host is remembered once, so it reads inputs through this State instead of being rebuilt
    // when inputs change.
    val currentInputs = rememberUpdatedState(inputs)
    val pendingPositions = remember { mutableStateMapOf<SlideWidgetAddress, Rect>() }
    val pendingSlideFrame = remember { mutableStateOf<Rect?>(null) }

    // New inputs do not rebuild the host; a change of store, scope or context builds a new host
    // that still shares the remembered bounds map and frame.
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
    // Restarts whenever the pending surface changes; a null value means there is no request.
    LaunchedEffect(pendingSurface) {
        val surface = pendingSurface ?: return@LaunchedEffect
        // The request is consumed before opening so the same request is not handled twice.
        store.consumeEditorRequest()
        host.open(surface)
    }
    return host
}

@Composable
fun SlideLayoutEditorOverlay(host: SlideLayoutEditorHost) {
    // Without an active session the overlay draws nothing.
    val activeSession = host.session ?: return
    val surface = host.wallSlideScreen
    val aspect = rememberSecondScreenAspect(surface)
    val canvasHost = slideEditorCanvasHost(
        activeSession.surface,
        host.wallHasOwnScreen
    )
    val isWallSlide = host.editingSurface?.isWall == true
    // The wall preview and its aspect ratio are given only when a wall surface is edited on this
    // screen; otherwise both are null.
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
                // Bounds reported by composables inside the preview land in the host's maps, which
                // the editor reads as pending positions and slide frame.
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
