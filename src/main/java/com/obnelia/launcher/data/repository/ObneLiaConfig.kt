/*
 * Holds launcher configuration as one immutable value that Gson builds from JSON: string-keyed
 * player lists, custom platforms, file-exclusion patterns, launch rules, extra packages,
 * display-name overrides, package forks and extra players.
 */
package com.obnelia.launcher.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Each JSON key is fixed by its SerializedName, so renaming a property does not change the key it
 * reads. Every field defaults to an empty collection.
 */
data class ObneLiaConfig(
    @SerializedName("preferredPlayers") val preferredPlayers: Map<String, List<String>> = emptyMap(),
    @SerializedName("customPlatforms") val customPlatforms: List<CustomPlatform> = emptyList(),
    @SerializedName("excludeFilePatterns") val excludeFilePatterns: Map<String, List<String>> = emptyMap(),
    @SerializedName("windowsLaunchRules") val windowsLaunchRules: List<WindowsLaunchRule> = emptyList(),
    @SerializedName("extraEmulatorPackages") val extraEmulatorPackages: List<String> = emptyList(),
    @SerializedName("platformDisplayNameOverrides") val platformDisplayNameOverrides: Map<String, String> = emptyMap(),
    @SerializedName("playerPackageForks") val playerPackageForks: List<PlayerPackageFork> = emptyList(),
    @SerializedName("extraPlayers") val extraPlayers: Map<String, List<ExtraPlayer>> = emptyMap(),
)
