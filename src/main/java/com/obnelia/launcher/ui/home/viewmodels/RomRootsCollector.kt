/*
 * Passes each emitted pair of ROM root sets to the view model's folder refresh.
 */
package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for ROM roots changes
 */
class RomRootsCollector(private val viewModel: SettingsViewModel) : FlowCollector<Pair<Set<String>, Set<String>>> {
    override suspend fun emit(romRoots: Pair<Set<String>, Set<String>>) {
        // The first element is the internal set and the second the external, matching the refresh
        // call's argument order.
        val (internal, external) = romRoots
        viewModel.refreshRomRootFolders(internal, external)
    }
}
