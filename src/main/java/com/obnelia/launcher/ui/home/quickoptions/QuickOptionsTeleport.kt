package com.obnelia.launcher.ui.home.quickoptions

/**
 * Sequences the two steps of leaving the Quick Options panel for another destination: dismiss the
 * panel first, then run the destination once [onDismissed] reports the panel has gone away.
 */
internal class QuickOptionsTeleport {
    private var pendingDestination: (() -> Unit)? = null

    /** A destination is already recorded and waiting for the dismissal to finish. */
    val hasPendingDestination: Boolean get() = pendingDestination != null

    /**
     * Records [destination] and dismisses the panel; [onDismissed] runs it afterwards.
     *
     * Ignores further calls until that happens, so a repeated press cannot record a second target.
     */
    fun leaveFor(destination: () -> Unit, requestDismiss: () -> Unit) {
        // A second press before dismissal completes is dropped, so the first destination wins.
        if (pendingDestination != null) return
        pendingDestination = destination
        requestDismiss()
    }

    /** Call once the panel has been dismissed; runs the pending destination, if any, exactly once. */
    fun onDismissed() {
        // Clearing before running means a destination that dismisses again or calls onDismissed
        // re-entrantly cannot run twice.
        val destination = pendingDestination ?: return
        pendingDestination = null
        destination()
    }
}
