/*
 * Runs the multi-step flow of choosing an external app widget for a board slot. Each activity
 * result goes to the selection coordinator, which returns an effect. This class carries out that
 * effect by launching the next stage, persisting a binding or deleting a widget id. Slot bindings
 * are read through currentConfig and written only through persistSlotBinding.
 */
package com.obnelia.launcher.managers

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

class ExternalWidgetPickerLauncher(
    activity: ComponentActivity,
    private val hostManager: ExternalAppWidgetHostManager,
    private val currentConfig: () -> ExternalWidgetBoardConfig,
    private val persistSlotBinding: (ExternalWidgetSlotId, WidgetBoardSlotAssignment?) -> Unit
) {
    private val coordinator = ExternalWidgetSelectionCoordinator(hostManager)

    init {
        // A selection still open when the activity is recreated resumes in the new one, so its
        // result commits or releases the allocated id.
        activity.savedStateRegistry.consumeRestoredStateForKey(SAVED_STATE_KEY)?.let(coordinator::restoreState)
        activity.savedStateRegistry.registerSavedStateProvider(SAVED_STATE_KEY, coordinator::saveState)
    }

    /**
     * These launchers are registered while the object is constructed, so it must be built before
     * the activity reaches STARTED, as registerForActivityResult requires.
     */
    private val pickLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleEffect(coordinator.handlePickResult(result.resultCode, result.data))
    }
    private val bindLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleEffect(coordinator.handleBindResult(result.resultCode, result.data))
    }
    private val configureLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleEffect(coordinator.handleConfigureResult(result.resultCode, result.data))
    }
    /**
     * The result of reconfiguration is ignored, so the stored binding and its widget id stay
     * unchanged.
     */
    private val reconfigureLauncher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    fun pick(slotId: ExternalWidgetSlotId) {
        // The slot's current binding, or null for an empty slot, is passed in so the coordinator
        // knows what the slot holds now.
        val launch = coordinator.startSelection(slotId, currentConfig().bindingFor(slotId))
        pickLauncher.launch(launch.intent)
    }

    fun clear(slotId: ExternalWidgetSlotId) {
        // The host id is deleted before the slot is persisted as empty. An empty slot skips the
        // delete but still persists null.
        currentConfig().bindingFor(slotId)?.let { hostManager.deleteAppWidgetId(it.appWidgetId) }
        persistSlotBinding(slotId, null)
    }

    fun reconfigure(slotId: ExternalWidgetSlotId) {
        val binding = currentConfig().bindingFor(slotId) ?: return
        // Nothing is launched when the slot is empty or the coordinator builds no intent.
        val intent = coordinator.buildReconfigureIntent(binding) ?: return
        reconfigureLauncher.launch(intent)
    }

    private fun handleEffect(effect: ExternalWidgetSelectionCoordinator.Effect) {
        when (effect) {
            is ExternalWidgetSelectionCoordinator.Effect.Launch -> when (effect.stage) {
                ExternalWidgetSelectionCoordinator.Stage.Pick -> pickLauncher.launch(effect.intent)
                ExternalWidgetSelectionCoordinator.Stage.Bind -> bindLauncher.launch(effect.intent)
                ExternalWidgetSelectionCoordinator.Stage.Configure -> configureLauncher.launch(effect.intent)
            }

            is ExternalWidgetSelectionCoordinator.Effect.Commit -> {
                // For example, replacing id 7 with new id 9 deletes 7, while a replaced id of 7
                // with new id 7 keeps it, since the slot still uses it.
                persistSlotBinding(effect.slotId, effect.binding)
                // Release the previously bound widget id when it was replaced by a different one
                effect.replacedAppWidgetId
                    ?.takeIf { it != effect.binding.appWidgetId }
                    ?.let(hostManager::deleteAppWidgetId)
            }

            is ExternalWidgetSelectionCoordinator.Effect.Cleanup -> {
                // The coordinator decides which id to release, and this branch only deletes it
                // from the host.
                hostManager.deleteAppWidgetId(effect.appWidgetId)
            }

            ExternalWidgetSelectionCoordinator.Effect.NoOp -> Unit
        }
    }

    private companion object {
        /**
         * The coordinator's in-progress selection is saved and restored under this key, so
         * renaming it drops any state saved with the old key.
         */
        const val SAVED_STATE_KEY = "external_widget_selection"
    }
}
