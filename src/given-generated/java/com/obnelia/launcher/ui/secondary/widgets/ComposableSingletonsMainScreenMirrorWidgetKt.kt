/*
 * Holds six row-scoped composable lambdas as fixed values on an object. Each one only emits a Text
 * whose string comes from a resource: re-request projection permission, open accessibility
 * settings, start capture, start trackpad, reset, or close. Because they are vals on an object,
 * each lambda is built once and the same instance is reused on every recomposition.
 */
package com.obnelia.launcher.ui.secondary.widgets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

object `ComposableSingletons$MainScreenMirrorWidgetKt` {
    /**
     * stringResource resolves the text during composition, so it follows the current locale and
     * configuration.
     */
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mirror_widget_rerequest_projection_permission))
    }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mirror_widget_open_accessibility_settings))
    }

    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mirror_widget_start_capture))
    }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mirror_widget_start_trackpad))
    }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mirror_widget_reset_button))
    }

    internal val `lambda-6`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.mirror_widget_overlay_close))
    }
}
