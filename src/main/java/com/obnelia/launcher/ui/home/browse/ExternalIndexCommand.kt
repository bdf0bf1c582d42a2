/*
 * Holds one index command; a fresh epoch keeps repeated commands to one index distinct.
 */
package com.obnelia.launcher.ui.home.browse

data class ExternalIndexCommand(
    val index: Int,
    val epoch: Int,
    val reason: ExternalIndexReason? = null,
) {
    companion object {
        val INITIAL = ExternalIndexCommand(index = 0, epoch = 0)
    }
}
