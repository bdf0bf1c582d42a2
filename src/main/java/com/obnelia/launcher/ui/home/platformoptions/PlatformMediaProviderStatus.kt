/*
 * Progress of one provider's media fetch: loading, loaded or error.
 */
package com.obnelia.launcher.ui.home.platformoptions

enum class PlatformMediaProviderStatus {
    LOADING,
    LOADED,
    ERROR,
}
