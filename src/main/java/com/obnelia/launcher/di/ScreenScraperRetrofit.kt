/*
 * Qualifier that marks the ScreenScraper Retrofit among several Retrofit bindings.
 */
package com.obnelia.launcher.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ScreenScraperRetrofit
