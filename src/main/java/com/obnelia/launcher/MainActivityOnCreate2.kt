/*
 * Returns updateExternalWidgetSlot as a plain function bound to the given view model. A null
 * assignment is passed through unchanged.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

internal fun externalWidgetSlotUpdater(
    settingsViewModel: SettingsViewModel,
): (ExternalWidgetSlotId, WidgetBoardSlotAssignment?) -> Unit =
    settingsViewModel::updateExternalWidgetSlot
