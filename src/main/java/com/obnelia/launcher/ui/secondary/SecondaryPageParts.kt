package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

/**
 * Pages whose content holds nothing focusable of its own (hosted app widgets, the mirror image),
 * so the container takes focus to keep gamepad input on the secondary screen.
 */
internal fun shouldFocusContainer(widgets: List<SecondaryWidget>, page: Int): Boolean =
    when (widgets.getOrNull(page)) {
        SecondaryWidget.ExternalWidgetBoard, SecondaryWidget.MainScreenMirror -> true
        else -> false
    }

/** One dot per page; the current page's dot is larger and in the primary colour. */
@Composable
internal fun SecondaryPageIndicator(
    pageCount: Int,
    currentPage: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(pageCount) { index ->
            val selected = index == currentPage
            Box(
                modifier = Modifier
                    .size(if (selected) 8.dp else 6.dp)
                    .background(
                        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                        shape = CircleShape,
                    ),
            )
        }
    }
}

/** The content of one secondary page, chosen by its widget. */
@Composable
internal fun WidgetContent(
    widget: SecondaryWidget,
    isActive: Boolean,
    wallBottomInsetProvider: () -> Dp,
    wallViewContent: @Composable (isActive: Boolean, wallBottomInsetProvider: () -> Dp) -> Unit,
    appDrawerContent: @Composable (isActive: Boolean) -> Unit,
    mainScreenMirrorContent: @Composable (isActive: Boolean) -> Unit,
    externalWidgetBoardContent: @Composable () -> Unit,
) {
    when (widget) {
        SecondaryWidget.Wall -> wallViewContent(isActive, wallBottomInsetProvider)
        SecondaryWidget.AppDrawer -> appDrawerContent(isActive)
        SecondaryWidget.MainScreenMirror -> mainScreenMirrorContent(isActive)
        SecondaryWidget.ExternalWidgetBoard -> externalWidgetBoardContent()
    }
}
