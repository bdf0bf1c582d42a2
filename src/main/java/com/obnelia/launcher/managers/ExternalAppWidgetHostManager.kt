package com.obnelia.launcher.managers

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExternalAppWidgetHostManager @Inject constructor(
    @ApplicationContext private val context: Context
) : ExternalWidgetSelectionHost {

    private val appWidgetManager: AppWidgetManager by lazy { AppWidgetManager.getInstance(context) }
    private val appWidgetHost: AppWidgetHost by lazy {
        AppWidgetHost(context, HOST_ID)
    }
    /**
     * Reference count of clients. The host listens only while the count is above zero.
     */
    private var listeningClients: Int = 0

    fun supportsAppWidgets(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)

    @Synchronized
    fun startListening() {
        if (!supportsAppWidgets()) return
        listeningClients += 1
        if (listeningClients == 1) {
            // Exceptions from the host are swallowed, and the count still rises.
            runCatching { appWidgetHost.startListening() }
        }
    }

    @Synchronized
    fun stopListening() {
        // An unmatched stop is ignored, so the count never goes negative.
        if (!supportsAppWidgets() || listeningClients == 0) return
        listeningClients -= 1
        if (listeningClients == 0) {
            runCatching { appWidgetHost.stopListening() }
        }
    }

    override fun allocateAppWidgetId(): Int = appWidgetHost.allocateAppWidgetId()

    override fun deleteAppWidgetId(appWidgetId: Int) {
        runCatching { appWidgetHost.deleteAppWidgetId(appWidgetId) }
    }

    override fun getProviderInfo(appWidgetId: Int): AppWidgetProviderInfo? =
        appWidgetManager.getAppWidgetInfo(appWidgetId)

    override fun bindAppWidgetIdIfAllowed(appWidgetId: Int, provider: ComponentName): Boolean =
        appWidgetManager.bindAppWidgetIdIfAllowed(
            appWidgetId,
            provider,
            defaultOptions()
        )

    override fun buildPersistedBinding(appWidgetId: Int): WidgetBoardSlotAssignment.ExternalAppWidget? {
        val info = getProviderInfo(appWidgetId) ?: return null
        val providerComponent = info.provider ?: return null
        // A blank or missing label falls back to the simple class name, e.g. "a.b.ClockProvider"
        // gives "ClockProvider". That value is stored as the label; providerClassName keeps the
        // full name.
        val label = info.loadLabel(context.packageManager)?.toString()?.takeIf { it.isNotBlank() }
        val providerClassName = label
            ?: providerComponent.className.substringAfterLast('.')

        return WidgetBoardSlotAssignment.ExternalAppWidget(
            appWidgetId = appWidgetId,
            providerPackageName = providerComponent.packageName,
            providerClassName = providerComponent.className,
            providerLabel = providerClassName
        )
    }

    fun createHostView(
        hostContext: Context,
        appWidgetId: Int
    ): AppWidgetHostView? {
        val providerInfo = getProviderInfo(appWidgetId) ?: return null
        val hostView = appWidgetHost.createView(hostContext, appWidgetId, providerInfo)
        // The widget view can take focus neither by key nor in touch mode.
        hostView.isFocusable = false
        hostView.isFocusableInTouchMode = false
        return hostView
    }

    fun defaultOptions(): Bundle = Bundle().apply {
        // Widgets are bound as home-screen widgets.
        putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN)
    }

    fun isReconfigurable(appWidgetId: Int): Boolean {
        val info = getProviderInfo(appWidgetId) ?: return false
        // Both a configure activity and the reconfigurable feature flag are required.
        return info.configure != null && (info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE) != 0
    }

    companion object {
        private const val HOST_ID = 1380471361
    }
}
