/*
 * Defines three Quick Options header priority constants, whose ordinals follow declaration order:
 * Protected, Identity, Title.
 */
package com.obnelia.launcher.ui.home.quickoptions

enum class QuickOptionsHeaderPriority { Protected, Identity, Title }
