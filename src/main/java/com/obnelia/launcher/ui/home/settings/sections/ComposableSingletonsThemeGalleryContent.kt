/*
 * Defines two fixed composable contents that show a check-circle icon beside the "in use" label in
 * a vertically centred row. The first is a pill with onSurface colors and labelLarge text. The
 * second is a compact badge with onPrimary colors and single-line labelSmall text. Neither takes
 * parameters, so each is built once and can fill any no-argument composable slot.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.obnelia.launcher.R

/**
 * Padding and icon size come from pill and source-option dimension resources, but the icon-to-text
 * gap reuses the badge spacing resource, so changing that one value moves both variants.
 */
@Suppress("ktlint:standard:function-naming")
internal val `lambda-1`: @Composable () -> Unit = {
    Row(
        modifier =
            Modifier.padding(
                horizontal = dimensionResource(R.dimen.theme_active_pill_padding_h),
                vertical = dimensionResource(R.dimen.theme_active_pill_padding_v),
            ),
        horizontalArrangement =
            Arrangement.spacedBy(dimensionResource(R.dimen.theme_active_badge_icon_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription makes accessibility services skip the icon, so only the label
        // text is announced.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.theme_source_option_check_size)),
            tint = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = stringResource(R.string.theme_hub_in_use),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * This has the same layout as lambda-1, but every size comes from badge dimension resources.
 */
@Suppress("ktlint:standard:property-naming")
internal val `lambda-2`: @Composable () -> Unit = {
    Row(
        modifier =
            Modifier.padding(
                horizontal = dimensionResource(R.dimen.theme_active_badge_padding_h),
                vertical = dimensionResource(R.dimen.theme_active_badge_padding_v),
            ),
        horizontalArrangement =
            Arrangement.spacedBy(dimensionResource(R.dimen.theme_active_badge_icon_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tint matches the text color, so the icon and label read as one unit on the badge
        // background.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.theme_active_badge_icon_size)),
            tint = MaterialTheme.colorScheme.onPrimary,
        )
        // With maxLines = 1, a long translation is clipped to one line instead of making the badge
        // taller.
        Text(
            text = stringResource(R.string.theme_hub_in_use),
            color = MaterialTheme.colorScheme.onPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
    }
}
