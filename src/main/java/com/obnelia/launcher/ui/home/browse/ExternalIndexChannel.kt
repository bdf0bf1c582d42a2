package com.obnelia.launcher.ui.home.browse

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * External index feedback channel: [command] carries epoched commands, while the
 * separate [index] is only an echo of the list's position.
 */
class ExternalIndexChannel {
    private val _index = MutableStateFlow(0)

    /** The list's position. */
    val index: StateFlow<Int> = _index.asStateFlow()

    private val _command = MutableStateFlow(ExternalIndexCommand.INITIAL)

    /** The latest command; each one carries a fresh epoch. */
    val command: StateFlow<ExternalIndexCommand> = _command.asStateFlow()

    /** Updates only the echo; never issues a command. */
    fun echo(index: Int) {
        // Collectors of command are not woken, so this never triggers a jump.
        _index.value = index
    }

    /** Forces current echo → [index] without coalescing identical indices. */
    fun command(index: Int, reason: ExternalIndexReason) {
        // The echo is set first, so a reader reacting to the new command already sees the matching
        // index.
        _index.value = index
        // A new epoch makes each command unequal to the last, so StateFlow's equality conflation
        // never drops a repeated index.
        _command.value = ExternalIndexCommand(
            index = index,
            epoch = _command.value.epoch + 1,
            reason = reason,
        )
    }
}
