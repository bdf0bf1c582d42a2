/*
 * Five game metadata fields, each a singleton object; because the class is sealed, a when over
 * them needs no else branch.
 */
package com.obnelia.launcher.ui.home.gameoptions

/** A metadata field of a game. */
sealed class MetadataField {
    data object Description : MetadataField()
    data object Genre : MetadataField()
    data object ReleaseDate : MetadataField()
    data object Publisher : MetadataField()
    data object Developer : MetadataField()
}
