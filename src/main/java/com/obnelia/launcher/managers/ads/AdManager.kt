package com.obnelia.launcher.managers.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Runs the rewarded support ad: consent first, then the ad. The build carries no ad network SDK
 * (the consent SDK is a stand-in, see the README), so a flow that gets past consent ends with
 * the ad unavailable, and [messages] tells the user so.
 */
@Singleton
class AdManager @Inject constructor(
    @ApplicationContext context: Context,
    private val consentManager: ConsentManager,
    private val scope: CoroutineScope,
) {
    private var flow: Job? = null

    private val _messages = MutableSharedFlow<AdUserMessage>(extraBufferCapacity = 1)
    val messages: SharedFlow<AdUserMessage> = _messages.asSharedFlow()

    /**
     * A preload may start only once consent allows ads; with no ad network a preload that may
     * proceed has nothing to fetch.
     */
    fun preloadRewardedAd(activity: Activity) {
        val decision =
            if (consentManager.canRequestAds) PreloadDecision.PROCEED else PreloadDecision.SKIP_NOT_CONSENTED
        Log.d(TAG, "Rewarded ad preload for ${activity.localClassName}: $decision")
    }

    /** A call made while a flow is still running is ignored. */
    fun watchRewardedAd(activity: Activity) {
        if (flow?.isActive == true) return
        flow = scope.launch {
            val message = when (consentManager.ensureConsent(activity)) {
                ConsentResult.CANNOT_REQUEST_ADS -> AdUserMessage.ConsentDeclined
                ConsentResult.ERROR -> AdUserMessage.Unavailable
                // Consent allows ads, but no ad network can serve one.
                ConsentResult.CAN_REQUEST_ADS -> AdUserMessage.Unavailable
            }
            _messages.emit(message)
        }
    }

    private companion object {
        const val TAG = "AdManager"
    }
}
