/*
 * Groups collection actions: one loads, one toggles a single membership, one applies two sets.
 */
package com.obnelia.launcher.ui.home.gameoptions

interface GameOptionsCollectionCallbacks {
    val onLoadCollections: () -> Unit
    val onToggleCollectionMembership: (String, Boolean) -> Unit
    val onUpdateCollectionMemberships: (Set<String>, Set<String>) -> Unit
}
