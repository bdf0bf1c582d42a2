/*
 * Forwards each second-screen launch request from a flow to the activity, passing only its target
 * display id.
 */
package com.obnelia.launcher

import com.obnelia.launcher.managers.DualScreenManager
import kotlinx.coroutines.flow.FlowCollector

internal class MainActivitySecondScreenLaunchCollector(
    private val activity: MainActivity,
) : FlowCollector<DualScreenManager.SecondScreenLaunchRequest> {
    override suspend fun emit(request: DualScreenManager.SecondScreenLaunchRequest) {
        activity.launchSecondScreen(request.targetDisplayId)
    }
}
