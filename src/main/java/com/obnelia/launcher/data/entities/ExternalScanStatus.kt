/*
 * Names the four states that ExternalMediaSource.lastScanStatus can record.
 */
package com.obnelia.launcher.data.entities

enum class ExternalScanStatus { IN_PROGRESS, SUCCESS, ERROR, MISSING }
