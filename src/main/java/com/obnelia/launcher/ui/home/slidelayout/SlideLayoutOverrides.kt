package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner

/** The stored document of an active override; null for none or a rejected one. */
fun SlideLayoutOverrideStatus.documentOrNull(): SlideCanvasDocument? =
    (this as? SlideLayoutOverrideStatus.Active)?.document

/**
 * The editor opens over no override or an active one. A rejected file blocks it until the user
 * removes it, so the editor never silently replaces a file it could not read.
 */
fun SlideLayoutOverrideStatus.slideLayoutEditorMayOpen(): Boolean =
    this !is SlideLayoutOverrideStatus.Rejected

@JvmName("slideLayoutEditorMayOpenFor")
fun slideLayoutEditorMayOpen(status: SlideLayoutOverrideStatus): Boolean = status.slideLayoutEditorMayOpen()

/**
 * What finishing an edit does: an untouched or unusable document saves nothing, a document equal
 * to the built-in [default] drops the override, anything else is written.
 */
fun resolveSaveOutcome(
    document: SlideCanvasDocument,
    default: SlideCanvasDocument,
    dirty: Boolean,
    usable: Boolean,
): SlideLayoutSaveOutcome = when {
    !dirty || !usable -> SlideLayoutSaveOutcome.Nothing
    document == default -> SlideLayoutSaveOutcome.Delete
    else -> SlideLayoutSaveOutcome.Write
}

/**
 * The surface's override status, read through the store's cache and re-read after each save that
 * changed the file. Until the first read lands it is the cached status, or None.
 */
@Composable
fun SlideSurface.rememberOverrideStatus(): SlideLayoutOverrideStatus {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    remember(lifecycle) { SlideLayoutStore.observeCacheLifecycle(lifecycle) }
    val revision = SlideLayoutStore.revision(this)
    val status by produceState(SlideLayoutStore.cachedStatus(this) ?: SlideLayoutOverrideStatus.None, this, revision) {
        value = SlideLayoutStore.overrideStatus(context, this@rememberOverrideStatus)
    }
    return status
}

@Composable
@JvmName("rememberOverrideStatusOf")
fun rememberOverrideStatus(surface: SlideSurface): SlideLayoutOverrideStatus = surface.rememberOverrideStatus()

/** The surface's stored override document, or null. */
@Composable
fun rememberOverrideDocument(surface: SlideSurface): SlideCanvasDocument? =
    surface.rememberOverrideStatus().documentOrNull()

/**
 * The layout a surface draws: the editor's live [preview], else the stored override, compiled onto
 * [metrics] (the canvas is active); else the built-in [preset].
 */
@Composable
fun rememberSlideLayout(
    surface: SlideSurface,
    preset: SlideLayout,
    preview: SlideCanvasDocument?,
    metrics: SlideCanvasMetrics,
): SlideLayoutSource {
    val document = preview ?: rememberOverrideDocument(surface)
    return remember(preset, document, metrics) {
        if (document == null) {
            SlideLayoutSource(layout = preset, canvasActive = false)
        } else {
            SlideLayoutSource(layout = SlideCanvasCompiler.compile(document, metrics), canvasActive = true)
        }
    }
}

/** The scrim of the surface's platform shadow: from the editor's live [preview], else the stored override; null without one. */
@Composable
fun rememberSlidePlatformShadow(surface: SlideSurface, preview: SlideCanvasDocument?): SlideScrim? {
    val shadow = (preview ?: rememberOverrideDocument(surface))?.shadow
    return remember(shadow) { shadow?.let { SlideCanvasCompiler.scrim(it) } }
}
