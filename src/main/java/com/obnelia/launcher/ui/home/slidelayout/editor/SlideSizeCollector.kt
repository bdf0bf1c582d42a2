/*
 * Collects measured slide bounds in a LaunchedEffect and converts them to dp with the current
 * density. Null or empty sizes are dropped. Each remaining size becomes SlideCanvasMetrics, built
 * from the given size table and insets.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasInsets
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideElementSizeTable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

/** Reports the slide's [SlideCanvasMetrics] each time a non-empty size is measured. */
@Composable
fun TrackSlideSize(
    key: Any,
    flow: Flow<Rect?>,
    sizes: SlideElementSizeTable,
    insets: SlideCanvasInsets,
    onMeasured: (SlideCanvasMetrics) -> Unit,
) {
    // The running collector always calls the latest onMeasured, so a new callback does not restart
    // the effect.
    val currentOnMeasured by rememberUpdatedState(onMeasured)
    val density = LocalDensity.current
    LaunchedEffect(key, flow) {
        flow.rectToDpSize(density).filterNotNull().collect { size ->
            currentOnMeasured(SlideCanvasMetrics.of(size, sizes, insets))
        }
    }
}
