package com.obnelia.launcher.launcher.strategies

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Interface for launching ROMs in different emulators.
 * Each emulator has its own protocol for receiving ROM paths and launch parameters.
 */
interface EmulatorLauncherStrategy {
    
    /**
     * Create an intent to launch a ROM in the specified emulator.
     * 
     * @param context Application context
     * @param romUri URI of the ROM file
     * @param emulatorPackage Package name of the emulator
     * @param coreName Core/plugin name for the emulator (if applicable)
     * @param platformInternalName Platform identifier (if applicable)
     * @return Intent configured to launch the ROM in the emulator
     */
    fun createLaunchIntent(
        context: Context,
        romUri: Uri,
        emulatorPackage: String,
        coreName: String?,
        platformInternalName: String?
    ): Intent
    
    /**
     * Check if this strategy can handle the given emulator package.
     * 
     * @param emulatorPackage The emulator package name
     * @return true if this strategy can handle the emulator
     */
    fun canHandle(emulatorPackage: String): Boolean
}
