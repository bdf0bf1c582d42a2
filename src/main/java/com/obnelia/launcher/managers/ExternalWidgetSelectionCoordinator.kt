/*
 * Runs the flow of picking an external app widget for a board slot as a state machine that returns
 * Effects instead of acting on them. startSelection allocates an id through the host, stores a
 * pending selection and returns a Launch for the picker. The caller starts each Launch intent and
 * routes the activity result to handlePickResult, handleBindResult or handleConfigureResult
 * according to its Stage. The flow may move on to binding or configuration, and every path that
 * ends it yields Commit or Cleanup and clears the pending state. saveState and restoreState carry
 * the pending selection across activity recreation.
 */
package com.obnelia.launcher.managers

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

/**
 * Holds at most one pending selection; each call to startSelection replaces any earlier one.
 */
class ExternalWidgetSelectionCoordinator(
    private val host: ExternalWidgetSelectionHost
) {
    /**
     * previousBinding is kept only so Commit can report replacedAppWidgetId, and newAppWidgetId is
     * the id every later stage checks results against.
     */
    private data class PendingSelection(
        val slotId: ExternalWidgetSlotId,
        val previousBinding: WidgetBoardSlotAssignment.ExternalAppWidget?,
        val newAppWidgetId: Int
    )

    /**
     * Null when no flow is running; every public handler then returns NoOp, so results that arrive
     * after the flow has ended are ignored.
     */
    private var pendingSelection: PendingSelection? = null

    fun startSelection(
        slotId: ExternalWidgetSlotId,
        existingBinding: WidgetBoardSlotAssignment.ExternalAppWidget?
    ): Effect.Launch {
        // The id is allocated before the picker opens because ACTION_APPWIDGET_PICK needs
        // EXTRA_APPWIDGET_ID.
        val appWidgetId = host.allocateAppWidgetId()
        pendingSelection = PendingSelection(
            slotId = slotId,
            previousBinding = existingBinding,
            newAppWidgetId = appWidgetId
        )
        return Effect.Launch(
            stage = Stage.Pick,
            intent = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        )
    }

    /**
     * The pending selection as a Bundle, so a recreated activity can resume it through
     * [restoreState]; empty when no flow is running.
     */
    fun saveState(): Bundle = Bundle().apply {
        // With no pending selection the bundle stays empty, and restoreState then finds no slotId
        // and leaves its state untouched.
        val pending = pendingSelection ?: return@apply
        putString("slotId", pending.slotId.name)
        putInt("newAppWidgetId", pending.newAppWidgetId)
        pending.previousBinding?.let {
            putInt("previousAppWidgetId", it.appWidgetId)
            // restoreState destructures these three strings positionally, so this order must match
            // the one it reads.
            putStringArray("previousProvider", arrayOf(it.providerPackageName, it.providerClassName, it.providerLabel))
        }
    }

    fun restoreState(state: Bundle) {
        val slotId = state.getString("slotId") ?: return
        // previousAppWidgetId is read only when the provider array is present, because saveState
        // writes the two together.
        val previousBinding = state.getStringArray("previousProvider")?.let { (packageName, className, label) ->
            WidgetBoardSlotAssignment.ExternalAppWidget(state.getInt("previousAppWidgetId"), packageName, className, label)
        }
        pendingSelection = PendingSelection(
            slotId = ExternalWidgetSlotId.valueOf(slotId),
            previousBinding = previousBinding,
            newAppWidgetId = state.getInt("newAppWidgetId")
        )
    }

    /**
     * Returns null unless the provider info exists, names a configure activity and sets
     * WIDGET_FEATURE_RECONFIGURABLE; for example, a configure activity with widgetFeatures 0 gives
     * null. It does not read or change pendingSelection.
     */
    fun buildReconfigureIntent(
        binding: WidgetBoardSlotAssignment.ExternalAppWidget
    ): Intent? {
        val info = host.getProviderInfo(binding.appWidgetId) ?: return null
        val configureComponent = info.configure ?: return null
        if ((info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_RECONFIGURABLE) == 0) {
            return null
        }
        return Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setComponent(configureComponent)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, binding.appWidgetId)
    }

    /**
     * A cancelled picker ends the flow with Cleanup. Otherwise the flow goes on to binding, or
     * straight to continueAfterBound when the host already has provider info for the id.
     */
    fun handlePickResult(resultCode: Int, data: Intent?): Effect {
        val pending = pendingSelection ?: return Effect.NoOp
        if (resultCode != Activity.RESULT_OK) {
            pendingSelection = null
            return Effect.Cleanup(pending.newAppWidgetId)
        }

        // The picker may return only a provider component; a null providerInfo means the host has
        // no provider for the id yet.
        val returnedId = getParcelableExtra<ComponentName>(data, AppWidgetManager.EXTRA_APPWIDGET_PROVIDER)
        val providerInfo = host.getProviderInfo(pending.newAppWidgetId)
        // With neither a provider nor a returned component there is nothing to bind, so the
        // allocated id is handed back for cleanup.
        if (providerInfo == null && returnedId == null) {
            pendingSelection = null
            return Effect.Cleanup(pending.newAppWidgetId)
        }

        if (returnedId != null && providerInfo == null) {
            // Binding is first tried without a prompt. If the host refuses, the system bind screen
            // is launched, and pendingSelection is kept so handleBindResult can resume the flow.
            val canBindImmediately = host.bindAppWidgetIdIfAllowed(pending.newAppWidgetId, returnedId)
            if (!canBindImmediately) {
                return Effect.Launch(
                    stage = Stage.Bind,
                    intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pending.newAppWidgetId)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, returnedId)
                )
            }
        }

        return continueAfterBound()
    }

    /**
     * The bound id falls back to the pending id when data or the extra is missing. A different id
     * counts as failure: an OK result carrying id 42 while 17 is pending gives Cleanup(17).
     */
    fun handleBindResult(resultCode: Int, data: Intent?): Effect {
        val pending = pendingSelection ?: return Effect.NoOp
        val boundId = data?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            pending.newAppWidgetId
        ) ?: pending.newAppWidgetId
        if (resultCode != Activity.RESULT_OK || boundId != pending.newAppWidgetId) {
            pendingSelection = null
            return Effect.Cleanup(pending.newAppWidgetId)
        }

        return continueAfterBound()
    }

    /**
     * Uses the same id check as handleBindResult. On success the binding is built here, because
     * continueAfterBound stopped at the Configure launch without committing.
     */
    fun handleConfigureResult(resultCode: Int, data: Intent?): Effect {
        val pending = pendingSelection ?: return Effect.NoOp
        val configuredId = data?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            pending.newAppWidgetId
        ) ?: pending.newAppWidgetId
        if (resultCode != Activity.RESULT_OK || configuredId != pending.newAppWidgetId) {
            pendingSelection = null
            return Effect.Cleanup(pending.newAppWidgetId)
        }

        val binding = host.buildPersistedBinding(pending.newAppWidgetId)
        // Cleared before returning either outcome, so any later result for this flow yields NoOp.
        pendingSelection = null
        return if (binding != null) {
            Effect.Commit(
                slotId = pending.slotId,
                binding = binding,
                replacedAppWidgetId = pending.previousBinding?.appWidgetId
            )
        } else {
            Effect.Cleanup(pending.newAppWidgetId)
        }
    }

    /**
     * Shared by the pick and bind paths. A provider with a configure activity gets a Configure
     * launch while the pending state is kept; otherwise the selection is committed at once.
     */
    private fun continueAfterBound(): Effect {
        val pending = pendingSelection ?: return Effect.NoOp
        val providerInfo = host.getProviderInfo(pending.newAppWidgetId)
            ?: return Effect.Cleanup(pending.newAppWidgetId).also { pendingSelection = null }

        val configureComponent = providerInfo.configure
        if (configureComponent != null) {
            return Effect.Launch(
                stage = Stage.Configure,
                intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setComponent(configureComponent)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pending.newAppWidgetId)
            )
        }

        // Same commit-or-cleanup logic as the end of handleConfigureResult; change both together.
        val binding = host.buildPersistedBinding(pending.newAppWidgetId)
        pendingSelection = null
        return if (binding != null) {
            Effect.Commit(
                slotId = pending.slotId,
                binding = binding,
                replacedAppWidgetId = pending.previousBinding?.appWidgetId
            )
        } else {
            Effect.Cleanup(pending.newAppWidgetId)
        }
    }

    /**
     * From API 33 (TIRAMISU) the typed overload is used, and older versions use the deprecated
     * untyped one; a null intent gives null.
     */
    private inline fun <reified T : Parcelable> getParcelableExtra(intent: Intent?, key: String): T? {
        intent ?: return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(key, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(key)
        }
    }

    /**
     * Tells the caller which handler receives the activity result: Pick goes to handlePickResult,
     * Bind to handleBindResult, Configure to handleConfigureResult.
     */
    enum class Stage {
        Pick,
        Bind,
        Configure
    }

    /**
     * Commit and Cleanup end the flow. Cleanup carries the allocated id that was not committed,
     * and this coordinator never calls host.deleteAppWidgetId itself.
     */
    sealed interface Effect {
        data object NoOp : Effect

        data class Launch(
            val stage: Stage,
            val intent: Intent
        ) : Effect

        data class Commit(
            val slotId: ExternalWidgetSlotId,
            val binding: WidgetBoardSlotAssignment.ExternalAppWidget,
            val replacedAppWidgetId: Int?
        ) : Effect

        data class Cleanup(
            val appWidgetId: Int
        ) : Effect
    }
}
