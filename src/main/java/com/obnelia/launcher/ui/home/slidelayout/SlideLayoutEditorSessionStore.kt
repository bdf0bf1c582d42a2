package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

import com.obnelia.launcher.ui.home.slidelayout.editor.SlideCanvasEditorSession
import com.obnelia.launcher.ui.home.slidelayout.editor.SlideCanvasEditorState

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the slide-layout editor's transient state: the open
 * [SlideCanvasEditorSession], the per-surface claims of editor sub-screens, and a
 * one-shot request to open the editor on a surface.
 */
@Singleton
class SlideLayoutEditorSessionStore @Inject constructor() {
    var session by mutableStateOf<SlideCanvasEditorSession?>(null)
        private set

    /** Previews derived from the open session, or empty previews when none is open. */
    val previews: SlideLayoutPreviews by derivedStateOf {
        // derivedStateOf re-evaluates when snapshot state read here changes, such as session. With
        // no session open it yields default empty previews.
        session?.let { SlideLayoutPreviews.of(it.surface, it.state.document) } ?: SlideLayoutPreviews()
    }

    /** Number of editor sub-screens currently claiming each surface. */
    private val wallOwnScreenClaims = mutableStateMapOf<SlideSurface, Int>()

    /** One-shot editor request, set by [requestEditor] and cleared by [consumeEditorRequest]. */
    var pendingSurface: SlideSurface? by mutableStateOf(null)
        private set

    /** Whether the editor session belongs to [surface] (false when no session is open). */
    fun isEditing(surface: SlideSurface): Boolean = session?.surface == surface

    /** Opens a session, or returns false when one is already open. */
    fun openSession(surface: SlideSurface, document: SlideCanvasDocument, resetTo: SlideCanvasDocument): Boolean =
        if (session != null) {
            // Only one session at a time. A second open is refused and leaves the current session
            // untouched.
            false
        } else {
            // The editor state starts from document and keeps resetTo as the document to reset to.
            session = SlideCanvasEditorSession(
                surface = surface,
                initial = SlideCanvasEditorState(document, surface.catalog, resetTo = resetTo),
            )
            true
        }

    fun endSession() {
        session = null
    }

    /** Whether the session's surface (the Wall when none is open) is claimed by an editor sub-screen. */
    val wallHasOwnScreen: Boolean get() = wallHasOwnScreenFor(session?.surface ?: SlideSurface.Wall)

    /**
     * A surface with no entry counts as zero claims. Any positive count means claimed.
     */
    fun wallHasOwnScreenFor(surface: SlideSurface): Boolean = (wallOwnScreenClaims[surface] ?: 0) > 0

    /** Adds a claim of [surface] by an editor sub-screen. */
    fun claimWallOwnScreen(surface: SlideSurface) {
        // Claims are counted, not flagged, so a surface stays claimed until every sub-screen that
        // claimed it has released.
        wallOwnScreenClaims[surface] = (wallOwnScreenClaims[surface] ?: 0) + 1
    }

    /** Removes a claim of [surface], never going below zero. */
    fun releaseWallOwnScreen(surface: SlideSurface) {
        // An unmatched release stores zero rather than a negative count, so the next claim makes
        // the surface claimed again.
        wallOwnScreenClaims[surface] = ((wallOwnScreenClaims[surface] ?: 0) - 1).coerceAtLeast(0)
    }

    /** Arms the one-shot editor request for [surface]. */
    fun requestEditor(surface: SlideSurface) {
        // A later request overwrites one not yet consumed; only the last surface is kept.
        pendingSurface = surface
    }

    /** Consumes the one-shot editor request. */
    fun consumeEditorRequest() {
        pendingSurface = null
    }
}

/** The store the editors read from, supplied above them so it outlives any of them. */
val LocalSlideLayoutEditorStore: ProvidableCompositionLocal<SlideLayoutEditorSessionStore> =
    staticCompositionLocalOf {
        // Anything composed without a provider shares this one process-wide store.
        PreviewSlideLayoutEditorSessionStore
    }

private val PreviewSlideLayoutEditorSessionStore = SlideLayoutEditorSessionStore()

/** The document drawn for [surface] — the last thing its editor composited, if any. */
@Composable
internal fun slideLayoutPreview(surface: SlideSurface): SlideCanvasDocument? =
    LocalSlideLayoutEditorStore.current.previews.forSurface(surface)
