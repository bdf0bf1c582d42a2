/*
 * The fetch state of one provider: loading, loaded, or failed.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

enum class GameMediaProviderStatus { LOADING, LOADED, ERROR }
