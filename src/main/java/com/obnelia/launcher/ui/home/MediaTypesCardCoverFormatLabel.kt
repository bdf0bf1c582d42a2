/*
 * Turns a cover format preference into its localised display label by resolving the format's
 * labelRes string resource.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.data.scraping.CoverFormatPreference

@Composable
private fun coverFormatLabel(format: CoverFormatPreference): String =
    stringResource(format.labelRes)
