/*
 * Keeps two sets of URI strings, user-added ROM roots and ignored automatic roots, in the private
 * rom_roots SharedPreferences and mirrors each as a read-only StateFlow. The flows are filled from
 * prefs once at construction. After that, every change goes through MutableStateFlow.update, whose
 * lambda both writes prefs and returns the new set. Add and remove calls that would not change a
 * set return early without writing.
 */
package com.obnelia.launcher.data.repositories

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Stores user-selected ROM library roots and ignored automatic roots.
 */
@Singleton
class RomRootsRepository @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "rom_roots",
        Context.MODE_PRIVATE,
    )

    private val _userRoots = MutableStateFlow<Set<String>>(emptySet())
    val userRoots: StateFlow<Set<String>> = _userRoots.asStateFlow()

    private val _ignoredAutoRoots = MutableStateFlow<Set<String>>(emptySet())
    val ignoredAutoRoots: StateFlow<Set<String>> =
        _ignoredAutoRoots.asStateFlow()

    init {
        load()
    }

    private fun load() {
        // The set from getStringSet is copied with toSet(), because the set SharedPreferences
        // returns must not be modified; a missing key yields the empty default.
        _userRoots.value = prefs.getStringSet(
            KEY_USER_ROOTS,
            emptySet(),
        )?.toSet().orEmpty()

        _ignoredAutoRoots.value = prefs.getStringSet(
            KEY_IGNORED_AUTO_ROOTS,
            emptySet(),
        )?.toSet().orEmpty()
    }

    /**
     * The early return leaves addUserRoot from inside the inline update lambda, so a duplicate
     * changes neither the flow nor prefs. update may run the lambda again if another thread
     * changes the set first, and prefs are then written again with the recomputed set.
     */
    fun addUserRoot(uri: String) {
        _userRoots.update { current ->
            if (current.contains(uri)) return

            val next = current + uri
            prefs.edit()
                .putStringSet(KEY_USER_ROOTS, next)
                .apply()

            next
        }
    }

    fun removeUserRoot(uri: String) {
        _userRoots.update { current ->
            if (!current.contains(uri)) return

            val next = current - uri
            prefs.edit()
                .putStringSet(KEY_USER_ROOTS, next)
                .apply()

            next
        }
    }

    /**
     * Same pattern as addUserRoot, applied to the ignored set; unignoreAutoRoot mirrors
     * removeUserRoot in the same way.
     */
    fun ignoreAutoRoot(uri: String) {
        _ignoredAutoRoots.update { current ->
            if (current.contains(uri)) return

            val next = current + uri
            prefs.edit()
                .putStringSet(KEY_IGNORED_AUTO_ROOTS, next)
                .apply()

            next
        }
    }

    fun unignoreAutoRoot(uri: String) {
        _ignoredAutoRoots.update { current ->
            if (!current.contains(uri)) return

            val next = current - uri
            prefs.edit()
                .putStringSet(KEY_IGNORED_AUTO_ROOTS, next)
                .apply()

            next
        }
    }

    fun clearAllRoots() {
        // Each key is cleared inside update, so a concurrent add ends up the same in the prefs
        // and the flow.
        _userRoots.update {
            // apply() writes to disk asynchronously, so the flow may hold the empty set before the
            // stored file does.
            prefs.edit()
                .remove(KEY_USER_ROOTS)
                .apply()
            emptySet()
        }
        _ignoredAutoRoots.update {
            prefs.edit()
                .remove(KEY_IGNORED_AUTO_ROOTS)
                .apply()
            emptySet()
        }
    }

    companion object {
        private const val KEY_USER_ROOTS = "user_rom_roots"
        private const val KEY_IGNORED_AUTO_ROOTS = "ignored_auto_rom_roots"
    }
}
