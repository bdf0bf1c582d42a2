/*
 * Wraps the User Messaging Platform consent SDK as an app-wide singleton and turns its callback
 * APIs into suspending calls. ensureConsent runs the full sequence: update consent info, show the
 * consent form if the SDK requires it, then report whether ads may be requested.
 * refreshConsentInfo and showPrivacyOptions cover later refreshes and the privacy form. These
 * paths recompute the privacyOptionsRequired StateFlow, except an ensureConsent whose info update
 * fails.
 */
package com.obnelia.launcher.managers.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class ConsentManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Created on first use, so the SDK is not touched until a member needs it; it uses the
     * application context, so the singleton holds no Activity.
     */
    private val consentInformation: ConsentInformation by lazy {
        UserMessagingPlatform.getConsentInformation(context)
    }

    /**
     * Stays false until the first refresh reads the SDK status.
     */
    private val _privacyOptionsRequired = MutableStateFlow(false)
    val privacyOptionsRequired: StateFlow<Boolean> = _privacyOptionsRequired.asStateFlow()

    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    private fun refreshPrivacyOptionsStatus() {
        _privacyOptionsRequired.value =
            consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    suspend fun refreshConsentInfo(activity: Activity) {
        val params = ConsentRequestParameters.Builder().build()
        suspendCancellableCoroutine<Unit> { cont ->
            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                ConsentInformation.OnConsentInfoUpdateSuccessListener { cont.resume(Unit) },
                ConsentInformation.OnConsentInfoUpdateFailureListener { e ->
                    Log.w(TAG, "Consent info refresh failed: ${e.message}")
                    // Failure still resumes so the caller never hangs; the status read below then
                    // uses whatever the SDK last held.
                    cont.resume(Unit)
                }
            )
        }
        refreshPrivacyOptionsStatus()
    }

    fun showPrivacyOptions(activity: Activity, onComplete: () -> Unit = {}) {
        // The callback runs whether or not the form errored, so in both cases the status is
        // refreshed and onComplete is called.
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
            if (formError != null) {
                Log.w(TAG, "Privacy options form error: ${formError.message}")
            }
            refreshPrivacyOptionsStatus()
            onComplete()
        }
    }

    suspend fun ensureConsent(activity: Activity): ConsentResult {
        val params = ConsentRequestParameters.Builder().build()

        val infoUpdated = suspendCancellableCoroutine<Boolean> { cont ->
            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                ConsentInformation.OnConsentInfoUpdateSuccessListener { cont.resume(true) },
                ConsentInformation.OnConsentInfoUpdateFailureListener { e ->
                    Log.w(TAG, "Consent info update failed: ${e.message}")
                    cont.resume(false)
                }
            )
        }

        // Without updated info, the form step is skipped and ERROR is returned, which is distinct
        // from a definite CANNOT_REQUEST_ADS.
        if (!infoUpdated) return ConsentResult.ERROR

        // Suspends until the form finishes or is not needed; a form error is only logged, so the
        // canRequestAds check alone decides the result.
        suspendCancellableCoroutine<Unit> { cont ->
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                if (formError != null) {
                    Log.w(TAG, "Consent form error: ${formError.message}")
                }
                cont.resume(Unit)
            }
        }

        refreshPrivacyOptionsStatus()

        return if (canRequestAds) ConsentResult.CAN_REQUEST_ADS
        else ConsentResult.CANNOT_REQUEST_ADS
    }

    private companion object {
        const val TAG = "ConsentManager"
    }
}
