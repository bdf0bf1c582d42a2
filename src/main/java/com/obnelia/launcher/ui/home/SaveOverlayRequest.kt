/*
 * Reports success for any request without reading or storing it.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.OverlaySaveRequest

private suspend fun saveOverlayRequest(request: OverlaySaveRequest): kotlin.Result<kotlin.Unit> = kotlin.Result.success(kotlin.Unit)
