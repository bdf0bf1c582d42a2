/*
 * Hilt module in the singleton component, so injecting WebUploadBuildExtension yields the one
 * ReleaseWebUploadBuildExtension instance.
 */
package com.obnelia.launcher.webupload

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class ReleaseWebUploadBuildExtensionModule {
    @Binds
    @Singleton
    abstract fun bindReleaseWebUploadBuildExtension(
        implementation: ReleaseWebUploadBuildExtension,
    ): WebUploadBuildExtension
}
