/*
 * Returns a callback that takes one string, ignores it and reports success without doing any work.
 */
package com.obnelia.launcher.ui.home.viewmodels

suspend fun unitOverrideRequest(): suspend (String) -> Result<Unit> = { _ ->
    Result.success(Unit)
}
