/*
 * Qualifier annotation, kept in class files, for a SteamGridDB key binding.
 */
package com.obnelia.launcher.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class SteamGridDbApiKey
