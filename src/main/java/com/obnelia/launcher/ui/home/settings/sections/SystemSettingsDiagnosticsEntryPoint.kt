/*
 * Hilt entry point that lets code without constructor injection pull AppDiagnostics from the
 * singleton component.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.diagnostics.AppDiagnostics
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface SystemSettingsDiagnosticsEntryPoint {
    fun appDiagnostics(): AppDiagnostics
}
