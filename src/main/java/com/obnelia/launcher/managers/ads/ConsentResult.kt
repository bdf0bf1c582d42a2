/*
 * Three outcomes of a consent check: ads allowed, ads not allowed, or an update error.
 */
package com.obnelia.launcher.managers.ads

enum class ConsentResult {
    CAN_REQUEST_ADS,
    CANNOT_REQUEST_ADS,
    ERROR
}
