/*
 * Bundles a nullable URI with a volume into a Pair.
 */
package com.obnelia.launcher.audio

internal fun pairWithVolume(uri: String?, volume: Float): Pair<String?, Float> = uri to volume
