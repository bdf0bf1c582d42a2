/*
 * Names the two kinds of source stored in ExternalMediaSource.type.
 */
package com.obnelia.launcher.data.entities

enum class ExternalSourceType { ROOT, PLATFORM_OVERRIDE }
