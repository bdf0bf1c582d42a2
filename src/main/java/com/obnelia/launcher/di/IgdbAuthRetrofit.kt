/*
 * Dagger qualifier, kept in class files, that tags one injected binding as IgdbAuthRetrofit.
 */
package com.obnelia.launcher.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IgdbAuthRetrofit
