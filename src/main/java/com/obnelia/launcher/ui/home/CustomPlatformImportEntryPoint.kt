/*
 * A Hilt entry point on the singleton component that supplies ImportCustomPlatformUseCase to code
 * that cannot use constructor injection.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.domain.usecase.ImportCustomPlatformUseCase
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface CustomPlatformImportEntryPoint {
    fun importUseCase(): ImportCustomPlatformUseCase
}
