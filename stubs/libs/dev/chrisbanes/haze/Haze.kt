// Replacement for the dev.chrisbanes.haze library, which no reachable registry serves: only the
// members this app calls. It blurs nothing. hazeSource records its content into a graphics layer
// and publishes it, with its position and z-index, as a HazeArea of its HazeState; hazeEffect draws
// the style's background colour and tints behind the content as a plain translucent fill.
package dev.chrisbanes.haze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.requireGraphicsContext

/** The haze sources drawn under one state, in the order they were attached. */
@Stable
class HazeState {
    internal val sources = mutableStateListOf<HazeArea>()

    val areas: List<HazeArea> get() = sources
}

@Composable
fun rememberHazeState(): HazeState = remember { HazeState() }

/** One haze source: its recorded content, where it sits on screen and its z-index. */
@Stable
class HazeArea internal constructor(zIndex: Float) {
    var positionOnScreen: Offset by mutableStateOf(Offset.Unspecified)
        internal set

    var zIndex: Float by mutableFloatStateOf(zIndex)
        internal set

    var contentLayer: GraphicsLayer? by mutableStateOf(null)
        internal set
}

/** Input scale of a haze effect's blur; a plain fill samples no input, so it changes nothing. */
sealed interface HazeInputScale {
    data object None : HazeInputScale

    data class Fixed(val scale: Float) : HazeInputScale
}

interface HazeEffectScope {
    var inputScale: HazeInputScale
}

/** Registers this node's content as a source of [state], ordered by [zIndex]. */
fun Modifier.hazeSource(state: HazeState, zIndex: Float = 0f): Modifier =
    this then HazeSourceElement(state, zIndex)

/**
 * Fills the node's bounds with [style]'s background colour and tints, drawn behind the content.
 * [state] and [block] are accepted for the callers' sake: a plain fill reads neither the sources
 * nor an input scale.
 */
@Suppress("UNUSED_PARAMETER")
fun Modifier.hazeEffect(
    state: HazeState,
    style: HazeStyle,
    block: (HazeEffectScope.() -> Unit)? = null,
): Modifier = drawBehind {
    if (style.backgroundColor.isSpecified) drawRect(style.backgroundColor)
    for (tint in style.tints) {
        if (tint.isSpecified) drawRect(tint.color, blendMode = tint.blendMode)
    }
}

private data class HazeSourceElement(
    val state: HazeState,
    val zIndex: Float,
) : ModifierNodeElement<HazeSourceNode>() {
    override fun create(): HazeSourceNode = HazeSourceNode(state, zIndex)

    override fun update(node: HazeSourceNode) = node.update(state, zIndex)
}

private class HazeSourceNode(
    private var state: HazeState,
    zIndex: Float,
) : Modifier.Node(), DrawModifierNode, GlobalPositionAwareModifierNode {
    private val area = HazeArea(zIndex)

    override fun onAttach() {
        area.contentLayer = requireGraphicsContext().createGraphicsLayer()
        state.sources += area
    }

    override fun onDetach() {
        state.sources -= area
        area.contentLayer?.let { requireGraphicsContext().releaseGraphicsLayer(it) }
        area.contentLayer = null
    }

    fun update(state: HazeState, zIndex: Float) {
        if (state !== this.state && isAttached) {
            this.state.sources -= area
            state.sources += area
        }
        this.state = state
        area.zIndex = zIndex
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        area.positionOnScreen = coordinates.positionOnScreen()
    }

    override fun ContentDrawScope.draw() {
        val layer = area.contentLayer
        if (layer == null) {
            drawContent()
            return
        }
        // The content is drawn once into the layer, which both this node and the effects read.
        layer.record { this@draw.drawContent() }
        drawLayer(layer)
    }
}
