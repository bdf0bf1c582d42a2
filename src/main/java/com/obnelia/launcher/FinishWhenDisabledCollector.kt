/*
 * Flow collector that finishes the activity on each false value and ignores true.
 */
package com.obnelia.launcher

import kotlinx.coroutines.flow.FlowCollector

private class FinishWhenDisabledCollector(
    private val activity: SecondaryDisplayActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            activity.finish()
        }
    }
}
