package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideAlignAxis
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasCompiler
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasElement
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideElementAlign
import com.obnelia.launcher.ui.home.slidelayout.SlideElementCatalog
import com.obnelia.launcher.ui.home.slidelayout.SlideElementKind
import com.obnelia.launcher.ui.home.slidelayout.SlideElementStyle
import com.obnelia.launcher.ui.home.slidelayout.SlideEnvelope
import com.obnelia.launcher.ui.home.slidelayout.SlideEnvelopes
import com.obnelia.launcher.ui.home.slidelayout.SlideShadow
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress

/**
 * The canvas model the editor works against.
 *
 * `openedWith` is what the draft was loaded from (to know whether anything
 * changed); `resetTo` is what a reset reverts to. `cursor` walks [strip]: one
 * entry per catalog kind, then a single synthetic `SHADOW` entry.
 */
data class SlideCanvasEditorState(
    val document: SlideCanvasDocument,
    val catalog: SlideElementCatalog,
    val openedWith: SlideCanvasDocument = document,
    val resetTo: SlideCanvasDocument = document,
    val cursor: Int = 0,
    val done: Boolean = false,
    /** The current block verdict, or `null` when nothing is blocked. */
    val blocked: EditorBlock? = null,
    /** Whether the reset is armed and awaits a confirming press. */
    val resetArmed: Boolean = false,
    /** Whether the resize mode is on. */
    val resizing: Boolean = false,
    /** The bump readout flag. */
    val bump: Boolean = false,
    /** The no-space readout flag. */
    val noSpace: Boolean = false,
    /** The canvas size the fraction geometry maps against. */
    val metrics: SlideCanvasMetrics = SlideCanvasMetrics.reference,
) {
    /** True once the draft differs from the opened canvas. */
    val dirty: Boolean get() = document != openedWith

    /** The rotary steps: one entry per catalog kind, then the synthetic `SHADOW` entry. */
    val strip: List<SlideStripEntry> get() = elementStrip + SlideStripEntry.shadow(document.shadow != null)

    /** One entry per catalog kind, each carrying the first renderable element of that kind, if any. */
    private val elementStrip: List<SlideStripEntry>
        get() {
            // renderable recompiles the document on every read, so it is fetched once here rather
            // than once per kind.
            val rendered = renderable
            // Only the first renderable element of a kind is reachable from the strip. A kind with
            // nothing rendered still gets an entry with a null element, so the strip size is
            // always the kind count plus one.
            return catalog.kinds.map { kind -> SlideStripEntry(kind, rendered.firstOrNull { it.kind == kind }) }
        }

    /** Index into [strip], clamped to its bounds. */
    val cursorIndex: Int get() = cursor.coerceIn(0, strip.lastIndex)

    /**
     * The strip always holds at least the SHADOW entry, so lastIndex is never negative and the
     * clamp cannot throw. With 5 kinds, a cursor of 99 lands on index 5, the SHADOW step.
     */
    val entry: SlideStripEntry get() = strip[cursorIndex]

    val kind: SlideElementKind? get() = entry.kind

    /** Is the SHADOW step focused? */
    val isShadow: Boolean get() = entry.isShadow

    /** The document's shadow while the SHADOW step is focused, otherwise `null`. */
    val selectedShadow: SlideShadow? get() = document.shadow.takeIf { isShadow }

    /** The focused entry's element, or `null` when none is placed. */
    val selected: SlideCanvasElement? get() = entry.element

    /** Whether the focused entry is placed: a shadow exists for the SHADOW step, an element for the others. */
    val isPlaced: Boolean get() = if (isShadow) document.shadow != null else selected != null

    /** The selected element's envelope, or `null` when nothing is selected. */
    val selectedEnvelope: SlideEnvelope? get() = selected?.let(metrics::envelope)

    /**
     * True only while the SHADOW step is focused and the document has a shadow.
     */
    val canCycleShadowEdge: Boolean get() = isPlaced && isShadow

    /** A placed entry whose kind is boxed. */
    val canResizeBox: Boolean get() = isPlaced && (kind?.isBoxed ?: false)

    /** A placed non-shadow entry whose kind offers more than one style. */
    val canCycleStyle: Boolean get() = isPlaced && !isShadow && (kind?.styles?.size ?: 0) > 1

    /** The selected element's style, or the default style. */
    val selectedStyle: SlideElementStyle get() = selected?.let { element ->
        SlideEnvelopes.style(element.kind, element.style)
    } ?: SlideElementStyle.Default

    /** The selected element's envelope while its box can be resized, otherwise `null`. */
    val selectedBox: SlideEnvelope? get() = selected?.takeIf { canResizeBox }?.let(metrics::envelope)

    /** A placed shadow, or a placed element whose kind is alignable. */
    val canAlign: Boolean get() = isPlaced && (isShadow || kind?.isAlignable == true)

    /** The selected element's alignment, defaulting to Center. */
    val selectedAlign: SlideElementAlign get() = selected?.let { element ->
        SlideEnvelopes.alignment(element.kind, element.align)
    } ?: SlideElementAlign.Center

    /** The alignment axis of the selected element's kind, or `null`. */
    val selectedAlignAxis: SlideAlignAxis? get() = selected?.kind?.alignAxis

    /** The selected element's position among the renderable elements, or `null` when it is not rendered. */
    val selectedAddress: SlideWidgetAddress? get() {
        val element = selected ?: return null
        // The match uses isSameElementAs against a freshly compiled list, not the list that
        // produced the selection.
        val index = renderable.indexOfFirst { it.isSameElementAs(element) }
        // A selected element with no match in the renderable list has no address.
        if (index < 0) return null
        // Only the first component varies here: it is the renderable index, and the other two are
        // always 0.
        return SlideWidgetAddress(index, 0, 0)
    }

    /**
     * This is not cached. Each read runs the compiler again, so callers that need it repeatedly
     * should hold it in a local.
     */
    internal val renderable: List<SlideCanvasElement> get() = SlideCanvasCompiler.renderable(document, metrics)
}
