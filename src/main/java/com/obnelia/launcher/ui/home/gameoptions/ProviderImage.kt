package com.obnelia.launcher.ui.home.gameoptions

/** An image from the provider, with its dimensions. */
data class ProviderImage(val url: String, val width: Int, val height: Int)
