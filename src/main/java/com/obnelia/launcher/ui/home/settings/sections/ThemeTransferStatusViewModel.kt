package com.obnelia.launcher.ui.home.settings.sections

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.themes.ThemeTransferManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Hands the app-wide theme transfer manager to settings rows that show download progress. */
@HiltViewModel
class ThemeTransferStatusViewModel @Inject constructor(
    val manager: ThemeTransferManager,
) : ViewModel()
