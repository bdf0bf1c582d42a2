package com.obnelia.launcher.di

import com.obnelia.launcher.webupload.WebUploadEdits
import com.obnelia.launcher.webupload.WebUploadEditsImpl
import com.obnelia.launcher.webupload.WebUploadLibrary
import com.obnelia.launcher.webupload.WebUploadLibraryImpl
import com.obnelia.launcher.webupload.WebUploadUploads
import com.obnelia.launcher.webupload.WebUploadUploadsImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Binds the web-upload implementations to their interfaces in the Hilt graph.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class WebUploadModule {

    /** Provides [WebUploadEdits] via [WebUploadEditsImpl]. */
    @Binds
    @Singleton
    abstract fun bindWebUploadEdits(impl: WebUploadEditsImpl): WebUploadEdits

    /** Provides [WebUploadLibrary] via [WebUploadLibraryImpl]. */
    @Binds
    @Singleton
    abstract fun bindWebUploadLibrary(impl: WebUploadLibraryImpl): WebUploadLibrary

    /** Provides [WebUploadUploads] via [WebUploadUploadsImpl]. */
    @Binds
    @Singleton
    abstract fun bindWebUploadUploads(impl: WebUploadUploadsImpl): WebUploadUploads
}
