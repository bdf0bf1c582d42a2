/*
 * Links a platform to an emulator package and start arguments, generating a random id and creation
 * timestamp by default.
 */
package com.obnelia.launcher.data.entities

import java.util.UUID

data class UserPlayer(
    val id: String = UUID.randomUUID().toString(),

    val platformId: String,
    val uniqueId: String,
    val name: String,
    val emulatorPackage: String,
    val amStartArguments: String,
    val acceptedFilenameRegex: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
