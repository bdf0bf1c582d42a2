/*
 * Returns a successful empty Result without reading the request.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.OverlaySaveRequest

internal suspend fun GameOptionsViewModel.openOverlayPickerRequestLambda(request: OverlaySaveRequest): Result<Unit> = Result.success(Unit)
