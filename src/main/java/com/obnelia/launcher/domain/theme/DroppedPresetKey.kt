/*
 * Records a dropped preset key with its scope and a text reason.
 */
package com.obnelia.launcher.domain.theme

data class DroppedPresetKey(val scope: String, val key: String, val reason: String)
