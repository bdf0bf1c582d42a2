/*
 * Persists the secondary screen's widget layouts for the virtual and physical modes, plus four
 * external widget board slots, in one SharedPreferences file, and mirrors each in a StateFlow. All
 * three are loaded at construction and again by reload. Every save writes the preferences and then
 * replaces the matching flow value. The update and reorder calls build a new board config and pass
 * it through saveExternalWidgetBoardConfig. Each board slot is stored as a group of keys that
 * share a per-slot prefix, and an assignment type key selects which of the other keys are read.
 */
package com.obnelia.launcher.data.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.SecondaryScreenMode
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import com.obnelia.launcher.ui.secondary.widgets.WidgetRegistry
import com.obnelia.launcher.ui.secondary.widgets.board.WidgetBoardReorderLogic
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SecondaryScreenPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * This is read once from PackageManager. It must be declared before the config flows, because
     * their initializers call loadConfig, which passes it to WidgetRegistry to choose the
     * available and default widgets.
     */
    private val appWidgetsSupported =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)

    private val _virtualScreenConfig = MutableStateFlow(
        loadConfig(SecondaryScreenMode.VIRTUAL)
    )
    val virtualScreenConfig: StateFlow<ScreenConfig> = _virtualScreenConfig.asStateFlow()

    private val _physicalScreenConfig = MutableStateFlow(
        loadConfig(SecondaryScreenMode.PHYSICAL)
    )
    val physicalScreenConfig: StateFlow<ScreenConfig> = _physicalScreenConfig.asStateFlow()

    private val _externalWidgetBoardConfig = MutableStateFlow(loadExternalWidgetBoardConfig())
    val externalWidgetBoardConfig: StateFlow<ExternalWidgetBoardConfig> =
        _externalWidgetBoardConfig.asStateFlow()

    val supportsExternalAppWidgets: Boolean = appWidgetsSupported

    private fun loadConfig(mode: SecondaryScreenMode): ScreenConfig {
        val widgetsKey = getWidgetsKey(mode)
        val pageKey = getPageKey(mode)

        val widgetsStr = prefs.getString(widgetsKey, null)
        // The stored page index is used as is, and only when a widget list exists; with no list,
        // the default widgets start on page 0.
        val page = prefs.getInt(pageKey, 0)

        return if (widgetsStr != null) {
            // Parse stored widget IDs, keeping only widgets available in this mode
            val widgetIds = widgetsStr.split(",").filter { it.isNotEmpty() }
            val availableWidgets = WidgetRegistry.getAvailableWidgets(
                mode = mode,
                supportsAndroidWidgets = appWidgetsSupported
            )
            val config = ScreenConfig.fromWidgetIds(widgetIds, page)
            // Stored ids that are not among this mode's available widgets are dropped from the
            // in-memory config only; the preference string keeps them until the next saveConfig.
            config.copy(
                widgets = config.widgets
                    .filter { it in availableWidgets }
            )
        } else {
            ScreenConfig(
                widgets = WidgetRegistry.getDefaultWidgets(
                    mode = mode,
                    supportsAndroidWidgets = appWidgetsSupported
                ),
                currentPageIndex = 0
            )
        }
    }

    fun saveConfig(mode: SecondaryScreenMode, config: ScreenConfig) {
        val widgetsKey = getWidgetsKey(mode)
        val pageKey = getPageKey(mode)

        // apply() makes the disk write asynchronous, while the flow below is updated immediately.
        prefs.edit()
            .putString(widgetsKey, config.toWidgetIds().joinToString(","))
            .putInt(pageKey, config.currentPageIndex)
            .apply()

        when (mode) {
            SecondaryScreenMode.VIRTUAL -> _virtualScreenConfig.value = config
            SecondaryScreenMode.PHYSICAL -> _physicalScreenConfig.value = config
        }
    }

    fun saveExternalWidgetBoardConfig(config: ExternalWidgetBoardConfig) {
        val editor = prefs.edit()
        // Every slot is written, including empty ones, so a slot that is cleared in the new config
        // also has its stored keys removed.
        ExternalWidgetSlotId.entries.forEach { slotId ->
            editor.applySlotAssignment(
                prefix = slotKeyPrefix(slotId),
                assignment = config.assignmentFor(slotId)
            )
        }
        // commit() writes synchronously on the calling thread before the flow changes, unlike the
        // apply() used by saveConfig.
        editor.commit()
        _externalWidgetBoardConfig.value = config
    }

    fun updateExternalWidgetSlot(
        slotId: ExternalWidgetSlotId,
        assignment: WidgetBoardSlotAssignment?
    ) {
        // This starts from the current in-memory board config rather than re-reading preferences,
        // then saves the whole board.
        saveExternalWidgetBoardConfig(_externalWidgetBoardConfig.value.withAssignment(slotId, assignment))
    }

    fun reorderExternalWidgetSlots(orderedAssignments: List<WidgetBoardSlotAssignment>) {
        // The reordered config replaces the whole board, so the keys of every slot are rewritten,
        // not only those of the moved slots.
        val newConfig = WidgetBoardReorderLogic.buildReorderedConfig(orderedAssignments)
        saveExternalWidgetBoardConfig(newConfig)
    }

    /**
     * Save a new page index, keeping the current widgets
     */
    fun updatePageIndex(mode: SecondaryScreenMode, pageIndex: Int) {
        // This starts from the in-memory config, so any widgets filtered out at load stay removed
        // once this saves.
        val current = when (mode) {
            SecondaryScreenMode.VIRTUAL -> _virtualScreenConfig.value
            SecondaryScreenMode.PHYSICAL -> _physicalScreenConfig.value
        }
        saveConfig(mode, current.copy(currentPageIndex = pageIndex))
    }

    /**
     * Reload all configs from SharedPreferences
     */
    fun reload() {
        // Overwrites the in-memory values with what is stored, so the widget filtering in
        // loadConfig runs again.
        _virtualScreenConfig.value = loadConfig(SecondaryScreenMode.VIRTUAL)
        _physicalScreenConfig.value = loadConfig(SecondaryScreenMode.PHYSICAL)
        _externalWidgetBoardConfig.value = loadExternalWidgetBoardConfig()
    }

    private fun loadExternalWidgetBoardConfig(): ExternalWidgetBoardConfig {
        return ExternalWidgetBoardConfig(
            slotA = loadSlotAssignment(slotKeyPrefix(ExternalWidgetSlotId.SlotA)),
            slotB = loadSlotAssignment(slotKeyPrefix(ExternalWidgetSlotId.SlotB)),
            slotC = loadSlotAssignment(slotKeyPrefix(ExternalWidgetSlotId.SlotC)),
            slotD = loadSlotAssignment(slotKeyPrefix(ExternalWidgetSlotId.SlotD))
        )
    }

    private fun loadSlotAssignment(prefix: String): WidgetBoardSlotAssignment? {
        val rawAssignmentType = prefs.getString("${prefix}_assignment_type", null)
        // When a type key is present, an unrecognized value leaves the slot empty. Without a type
        // key, the slot is read as an external app widget, so entries that hold only the app
        // widget keys still load.
        return when {
            rawAssignmentType != null -> when (rawAssignmentType) {
                ASSIGNMENT_TYPE_RETRO_WIDGET -> loadBoardWidgetAssignment(prefix)
                ASSIGNMENT_TYPE_EXTERNAL_APP_WIDGET -> loadExternalAppWidgetAssignment(prefix)
                else -> null
            }
            else -> loadExternalAppWidgetAssignment(prefix)
        }
    }

    private fun loadExternalAppWidgetAssignment(prefix: String): WidgetBoardSlotAssignment.ExternalAppWidget? {
        val appWidgetId = prefs.getInt("${prefix}_app_widget_id", INVALID_APP_WIDGET_ID)
        // When the key is absent, getInt returns the -1 sentinel, which marks the slot as empty.
        if (appWidgetId == INVALID_APP_WIDGET_ID) return null
        // Each "?: return null" in the argument list returns from the whole function. A missing
        // package, class or label therefore leaves the slot empty even when the widget id is
        // valid.
        return WidgetBoardSlotAssignment.ExternalAppWidget(
            appWidgetId = appWidgetId,
            providerPackageName = prefs.getString("${prefix}_provider_package", null) ?: return null,
            providerClassName = prefs.getString("${prefix}_provider_class", null) ?: return null,
            providerLabel = prefs.getString("${prefix}_provider_label", null) ?: return null
        )
    }

    private fun loadBoardWidgetAssignment(prefix: String): WidgetBoardSlotAssignment.BoardWidget? {
        val widgetTypeId = prefs.getString("${prefix}_retro_widget_type", null) ?: return null
        // A stored id that fromId cannot resolve leaves the slot empty.
        val widgetType = BoardWidgetType.fromId(widgetTypeId) ?: return null
        return WidgetBoardSlotAssignment.BoardWidget(widgetType)
    }

    /**
     * Each key is the prefix plus a suffix; for example, "external_widget_slot_b" becomes
     * "external_widget_slot_b_provider_class". Each variant branch removes the other variant's
     * keys, so a later load cannot pick up stale values.
     */
    private fun SharedPreferences.Editor.applySlotAssignment(
        prefix: String,
        assignment: WidgetBoardSlotAssignment?
    ) {
        when (assignment) {
            // All six keys must be removed. If the type key were removed but the app widget keys
            // stayed, the untyped fallback in loadSlotAssignment would restore the old external
            // widget.
            null -> {
                remove("${prefix}_assignment_type")
                remove("${prefix}_app_widget_id")
                remove("${prefix}_provider_package")
                remove("${prefix}_provider_class")
                remove("${prefix}_provider_label")
                remove("${prefix}_retro_widget_type")
            }
            is WidgetBoardSlotAssignment.ExternalAppWidget -> {
                putString("${prefix}_assignment_type", ASSIGNMENT_TYPE_EXTERNAL_APP_WIDGET)
                putInt("${prefix}_app_widget_id", assignment.appWidgetId)
                putString("${prefix}_provider_package", assignment.providerPackageName)
                putString("${prefix}_provider_class", assignment.providerClassName)
                putString("${prefix}_provider_label", assignment.providerLabel)
                remove("${prefix}_retro_widget_type")
            }
            is WidgetBoardSlotAssignment.BoardWidget -> {
                putString("${prefix}_assignment_type", ASSIGNMENT_TYPE_RETRO_WIDGET)
                putString("${prefix}_retro_widget_type", assignment.widgetType.id)
                remove("${prefix}_app_widget_id")
                remove("${prefix}_provider_package")
                remove("${prefix}_provider_class")
                remove("${prefix}_provider_label")
            }
        }
    }

    private fun getWidgetsKey(mode: SecondaryScreenMode): String = when (mode) {
        SecondaryScreenMode.VIRTUAL -> KEY_VIRTUAL_WIDGETS
        SecondaryScreenMode.PHYSICAL -> KEY_PHYSICAL_WIDGETS
    }

    private fun getPageKey(mode: SecondaryScreenMode): String = when (mode) {
        SecondaryScreenMode.VIRTUAL -> KEY_VIRTUAL_PAGE
        SecondaryScreenMode.PHYSICAL -> KEY_PHYSICAL_PAGE
    }

    /**
     * Each slot needs a distinct prefix, because all slots share one preferences file.
     */
    private fun slotKeyPrefix(slotId: ExternalWidgetSlotId): String = when (slotId) {
        ExternalWidgetSlotId.SlotA -> KEY_EXTERNAL_SLOT_A_PREFIX
        ExternalWidgetSlotId.SlotB -> KEY_EXTERNAL_SLOT_B_PREFIX
        ExternalWidgetSlotId.SlotC -> KEY_EXTERNAL_SLOT_C_PREFIX
        ExternalWidgetSlotId.SlotD -> KEY_EXTERNAL_SLOT_D_PREFIX
    }

    /**
     * These strings are the stored key names. Changing one leaves existing saved data unread, so
     * loads fall back to defaults or empty slots.
     */
    companion object {
        private const val PREFS_NAME = "secondary_screen_prefs"
        private const val KEY_VIRTUAL_WIDGETS = "virtual_widgets"
        private const val KEY_VIRTUAL_PAGE = "virtual_page"
        private const val KEY_PHYSICAL_WIDGETS = "physical_widgets"
        private const val KEY_PHYSICAL_PAGE = "physical_page"
        private const val KEY_EXTERNAL_SLOT_A_PREFIX = "external_widget_slot_a"
        private const val KEY_EXTERNAL_SLOT_B_PREFIX = "external_widget_slot_b"
        private const val KEY_EXTERNAL_SLOT_C_PREFIX = "external_widget_slot_c"
        private const val KEY_EXTERNAL_SLOT_D_PREFIX = "external_widget_slot_d"
        /**
         * Serves as the getInt default so that an absent app widget id can be told apart from a
         * stored one.
         */
        private const val INVALID_APP_WIDGET_ID = -1
        private const val ASSIGNMENT_TYPE_RETRO_WIDGET = "retro_widget"
        private const val ASSIGNMENT_TYPE_EXTERNAL_APP_WIDGET = "external_app_widget"
    }
}
