/*
 * Provides one app-wide CoroutineScope on the default dispatcher, shared by every injection site.
 */
package com.obnelia.launcher.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object CoroutineModule {

    @Provides
    @Singleton
    fun provideApplicationScope(): CoroutineScope {
        // SupervisorJob keeps one failed child coroutine from cancelling the scope and its sibling
        // coroutines.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
