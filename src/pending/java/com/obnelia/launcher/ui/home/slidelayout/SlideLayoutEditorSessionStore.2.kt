package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The loaded editor sessions, one per edited shape kind.
 *
 * Sessions and the previews they drew are held here rather than in the editor composables, so
 * they outlive an editor leaving composition.
 *
 * Both [sessions] and [previews] hold snapshot state, so reading them from a composition re-runs it
 * on change. A surface whose session has been released keeps its last preview.
 */
class SlideLayoutEditorSessionStore {

    /** The loaded session for each edited surface, absent until that editor has read. */
    val sessions = Sessions()

    /** What each slide's editor last drew, kept after the editors are disposed. */
    val previews = Previews()

    fun sessionOf(surface: SlideSurface): SlideLayoutEditorSession? = sessions.of(surface)

    /** Begin holding [session] for [surface], with [preview] as what it is rendering. */
    fun track(surface: SlideSurface, session: SlideLayoutEditorSession, preview: SlideCanvasDocument) {
        sessions.remember(surface, session)
        if (sessions.of(surface) === session) previews.remember(surface, preview)
    }

    /** Stop holding the session for [surface] once nothing edits it, keeping what was drawn. */
    fun release(surface: SlideSurface, session: SlideLayoutEditorSession) {
        if (sessions.release(surface, session)) {
            previews.keep(surface)
        }
    }

    /** Show the document as composed, if [owner] still holds the session that composited it. */
    fun showIfOwned(owner: SlideLayoutEditorSession, preview: SlideCanvasDocument) {
        // A replaced or released session can still finish compositing; its late preview is dropped
        // here rather than overwriting the current one.
        if (sessions.holds(owner)) previews.remember(owner.surface, preview)
    }

    /** The loaded session for each edited surface, by shape. */
    class Sessions {

        /**
         * Keyed by shape, so every surface of one shape shares a single session slot.
         */
        private val byShape = mutableStateMapOf<SlideShape, SlideLayoutEditorSession>()

        fun of(surface: SlideSurface): SlideLayoutEditorSession? = byShape[surface.shape]

        /**
         * Begin holding [session].
         *
         * Only a session at least as recent as the one already held for its shape replaces it.
         */
        fun remember(surface: SlideSurface, session: SlideLayoutEditorSession) {
            // An empty slot counts as captured at 0, and a tie goes to the incoming session, so
            // re-tracking the same capture replaces it.
            if (byShape[surface.shape]?.value?.capturedAtMs ?: 0L <= session.value.capturedAtMs) {
                byShape[surface.shape] = session
            }
        }

        /**
         * Stop holding the session for [surface].
         *
         * Releases only when [session] is the one held for that shape; returns whether it did.
         */
        fun release(surface: SlideSurface, session: SlideLayoutEditorSession): Boolean {
            // Identity, not equality: a disposed editor releasing a session that a newer one has
            // replaced leaves the newer one held.
            if (byShape[surface.shape] !== session) return false
            byShape.remove(surface.shape)
            return true
        }

        /** Whether [session] is still the one held for its shape. */
        fun holds(session: SlideLayoutEditorSession): Boolean = byShape[session.surface.shape] === session
    }

    /** What each surface's editor last drew, by shape. */
    class Previews {

        private val byShape = mutableStateMapOf<SlideShape, SlideCanvasDocument>()

        /**
         * Falls back to the default document until something is remembered for this shape; entries
         * are never removed, so a released surface keeps its last preview.
         */
        fun forSurface(surface: SlideSurface): SlideCanvasDocument = byShape[surface.shape] ?: Resident

        fun remember(surface: SlideSurface, document: SlideCanvasDocument) {
            byShape[surface.shape] = document
        }

        fun keep(coveredShape: SlideSurface) {
            // what was on screen is still what is on screen
        }
    }

    // What a surface shows before any editor has drawn it.
    private companion object {

        val Resident = defaultSlideDocument
    }
}
