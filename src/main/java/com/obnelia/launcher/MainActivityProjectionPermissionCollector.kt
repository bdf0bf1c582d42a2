/*
 * For each Unit emitted, gets MediaProjectionManager and starts its screen-capture consent intent
 * through the activity's launcher. If the service is missing, the request is dropped silently.
 */
package com.obnelia.launcher

import android.content.Context
import android.media.projection.MediaProjectionManager
import kotlinx.coroutines.flow.FlowCollector

internal class MainActivityProjectionPermissionCollector(
    private val activity: MainActivity,
) : FlowCollector<Unit> {
    override suspend fun emit(request: Unit) {
        val mpm = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager ?: return
        activity.mirrorProjectionPermissionLauncher.launch(mpm.createScreenCaptureIntent())
    }
}
