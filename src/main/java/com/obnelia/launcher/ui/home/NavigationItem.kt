/*
 * Puts platforms, built-in collections and user collections behind one set of navigation
 * properties: id, name, order, visibility and artwork URIs. Platform and user items read each
 * value through getters on the wrapped object. System collection items take their order,
 * visibility and artwork as constructor values, and their id and name from their type.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails

sealed class NavigationItem {
    abstract val id: String
    abstract val displayName: String
    abstract val displayOrder: Int
    abstract val isVisible: Boolean
    abstract val coverUri: String?
    abstract val backgroundUri: String?
    abstract val logoUri: String?

    data class PlatformItem(
        val platform: PlatformWithDetails,
    ) : NavigationItem() {
        override val id: String get() = platform.platform.id
        override val displayName: String get() = platform.platform.displayName
        override val displayOrder: Int get() = platform.platform.order
        override val isVisible: Boolean get() = platform.platform.isVisible
        // A platform item never has a cover; only its background and logo come from the platform
        // record.
        override val coverUri: String? get() = null
        override val backgroundUri: String? get() = platform.platform.backgroundImageUri
        override val logoUri: String? get() = platform.platform.logoUri
    }

    /**
     * Order, visibility and artwork are constructor fields, so they take part in equals and copy;
     * id and name, derived from type, do not.
     */
    data class SystemCollectionItem(
        val type: SystemCollectionType,
        override val displayOrder: Int,
        override val isVisible: Boolean,
        override val coverUri: String? = null,
        override val backgroundUri: String? = null,
        override val logoUri: String? = null,
    ) : NavigationItem() {
        override val id: String get() = type.id
        override val displayName: String get() = type.defaultName
    }

    data class UserCollectionItem(
        val collection: UserCollection,
    ) : NavigationItem() {
        override val id: String get() = collection.id
        override val displayName: String get() = collection.name
        override val displayOrder: Int get() = collection.displayOrder
        override val isVisible: Boolean get() = collection.isVisible
        override val coverUri: String? get() = collection.coverUri
        override val backgroundUri: String? get() = collection.backgroundUri
        override val logoUri: String? get() = collection.logoUri
    }
}
