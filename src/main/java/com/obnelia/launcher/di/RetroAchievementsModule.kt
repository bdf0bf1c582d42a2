/*
 * Makes RetroAchievementsProviderImpl available under the RetroAchievementsProvider interface.
 */
package com.obnelia.launcher.di

import com.obnelia.launcher.data.retroachievements.RetroAchievementsProvider
import com.obnelia.launcher.data.retroachievements.RetroAchievementsProviderImpl

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object RetroAchievementsModule {
    
    @Provides
    @Singleton
    fun provideRetroAchievementsProvider(
        impl: RetroAchievementsProviderImpl
    ): RetroAchievementsProvider {
        return impl
    }
}
