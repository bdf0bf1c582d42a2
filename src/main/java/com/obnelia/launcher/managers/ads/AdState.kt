/*
 * A closed set of states for an ad flow; only Failed and Unavailable carry a reason string.
 */
package com.obnelia.launcher.managers.ads

sealed interface AdState {
    data object Idle : AdState
    data object PreparingConsent : AdState
    data object Loading : AdState
    data object Ready : AdState
    data object Showing : AdState
    data object Earned : AdState
    data object Dismissed : AdState
    data class Failed(val reason: String) : AdState
    data class Unavailable(val reason: String) : AdState
}
