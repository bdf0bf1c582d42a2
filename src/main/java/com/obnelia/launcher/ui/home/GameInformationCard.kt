package com.obnelia.launcher.ui.home

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip

/**
 * Chrome card that hosts game information blocks (metadata, achievement summaries) on the wall,
 * pane and carousel views. The size comes from [modifier]; [content] draws inside the card.
 */
@Composable
fun GameInformationCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    LauncherChromeChip(
        role = ChromeSurfaceRole.Chrome,
        modifier = modifier,
        shape = RoundedCornerShape(dimensionResource(R.dimen.wall_ra_strip_corner_radius)),
        content = content,
    )
}
