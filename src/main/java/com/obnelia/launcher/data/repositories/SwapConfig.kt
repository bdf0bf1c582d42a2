/*
 * Names which side, primary or secondary, hosts Home.
 */
package com.obnelia.launcher.data.repositories

enum class SwapConfig {
    HomeOnPrimary,
    HomeOnSecondary
}
