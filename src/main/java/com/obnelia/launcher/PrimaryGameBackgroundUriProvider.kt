/*
 * Composable that collects the primary game background as state and yields its uri, or null when
 * the background or its uri is null.
 */
package com.obnelia.launcher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState

private class PrimaryGameBackgroundUriProvider(
    private val activity: SecondaryDisplayActivity,
) {
    @Composable
    operator fun invoke(): String? = activity.dualScreenManager.primaryGameBackground.collectAsState().value?.uri
}
