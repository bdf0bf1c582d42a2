/*
 * Groups IdChurnStateTransfer elements by the id of their newEntry, so Grouping operations such as
 * eachCount can find ids shared by several transfers.
 */
package com.obnelia.launcher.data.repository

import kotlin.collections.Grouping

private class IdChurnStateTransferGrouping(
    private val source: Iterable<RomRepository.IdChurnStateTransfer>,
) : Grouping<RomRepository.IdChurnStateTransfer, String> {
    override fun sourceIterator(): Iterator<RomRepository.IdChurnStateTransfer> = source.iterator()

    override fun keyOf(element: RomRepository.IdChurnStateTransfer): String {
        return element.newEntry.id
    }
}
