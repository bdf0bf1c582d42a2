/*
 * Lists what the selection coordinator needs from its environment: allocating ids, binding without
 * a prompt, looking up provider info and building the binding to persist.
 */
package com.obnelia.launcher.managers

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

interface ExternalWidgetSelectionHost {
    fun allocateAppWidgetId(): Int
    fun deleteAppWidgetId(appWidgetId: Int)
    /**
     * False makes the coordinator launch ACTION_APPWIDGET_BIND for user consent.
     */
    fun bindAppWidgetIdIfAllowed(appWidgetId: Int, provider: ComponentName): Boolean
    /**
     * The coordinator reads null as an unbound or unusable id.
     */
    fun getProviderInfo(appWidgetId: Int): AppWidgetProviderInfo?
    fun buildPersistedBinding(appWidgetId: Int): WidgetBoardSlotAssignment.ExternalAppWidget?
}
