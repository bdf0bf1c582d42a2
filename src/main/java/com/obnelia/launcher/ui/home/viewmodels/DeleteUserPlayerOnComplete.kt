/*
 * Runs the caller's completion callback at once and does nothing else.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal suspend fun deleteUserPlayerOnComplete(onComplete: () -> Unit) {
    onComplete()
}
