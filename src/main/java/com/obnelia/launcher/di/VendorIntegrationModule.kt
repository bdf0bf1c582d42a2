package com.obnelia.launcher.di

import android.content.Context
import com.obnelia.launcher.managers.DualScreenVendorBrightness
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt module for vendor-specific dual-screen integration hooks.
 */
@Module
@InstallIn(SingletonComponent::class)
object VendorIntegrationModule {

    /**
     * Detects the supported vendor brightness integration; provided as a singleton so
     * detection runs once per process.
     */
    @Provides
    @Singleton
    fun provideDualScreenVendorBrightness(
        @ApplicationContext context: Context,
    ): com.obnelia.launcher.managers.DualScreenVendorBrightness =
        com.obnelia.launcher.managers.DualScreenVendorBrightness.detect(context)
}
