/*
 * Captures a named SharedPreferences file as a PreferencesSnapshot and writes such a snapshot
 * back. snapshot reads every stored pair, keeps the keys that pass the filter, and tags each value
 * with its type. applySnapshot replays the filtered entries through one editor. In Merge mode it
 * keeps values already on the device; in Overwrite mode it replaces them. readStringSet turns one
 * stored string set into a list.
 */
package com.obnelia.launcher.data.backup

import android.content.Context
import android.content.SharedPreferences

object BackupPreferences {
    fun snapshot(
        context: Context,
        name: String,
        keyFilter: (String) -> Boolean = { true }
    ): PreferencesSnapshot {
        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val all = prefs.all
        // Values whose type matches no case are dropped by mapNotNull. For sets, only String
        // elements are kept, so any non-String element is lost from the copy.
        val entries = all.filterKeys(keyFilter).mapNotNull { (key, value) ->
            when (value) {
                is String -> PreferenceEntry(key, PreferenceValueType.STRING, stringValue = value)
                is Boolean -> PreferenceEntry(key, PreferenceValueType.BOOLEAN, booleanValue = value)
                is Int -> PreferenceEntry(key, PreferenceValueType.INT, intValue = value)
                is Long -> PreferenceEntry(key, PreferenceValueType.LONG, longValue = value)
                is Float -> PreferenceEntry(key, PreferenceValueType.FLOAT, floatValue = value)
                is Set<*> -> PreferenceEntry(key, PreferenceValueType.STRING_SET, stringSetValue = value.filterIsInstance<String>())
                else -> null
            }
        }
        return PreferencesSnapshot(name, entries)
    }

    fun applySnapshot(
        context: Context,
        snapshot: PreferencesSnapshot,
        mode: RestoreMode,
        keyFilter: (String) -> Boolean = { true }
    ) {
        val prefs = context.getSharedPreferences(snapshot.name, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        snapshot.entries
            .filter { keyFilter(it.key) }
            .forEach { entry ->
                when (mode) {
                    // Merge keeps values that already exist on the device
                    RestoreMode.Merge -> {
                        if (prefs.contains(entry.key)) return@forEach
                    }
                    RestoreMode.Overwrite -> Unit
                }
                when (entry.type) {
                    PreferenceValueType.STRING -> editor.putString(entry.key, entry.stringValue)
                    // A null typed field falls back to false, 0, 0L or 0f. For example, an INT
                    // entry with a null intValue is written as 0 rather than skipped.
                    PreferenceValueType.BOOLEAN -> editor.putBoolean(entry.key, entry.booleanValue ?: false)
                    PreferenceValueType.INT -> editor.putInt(entry.key, entry.intValue ?: 0)
                    PreferenceValueType.LONG -> editor.putLong(entry.key, entry.longValue ?: 0L)
                    PreferenceValueType.FLOAT -> editor.putFloat(entry.key, entry.floatValue ?: 0f)
                    PreferenceValueType.STRING_SET -> editor.putStringSet(entry.key, entry.stringSetValue?.toSet())
                }
            }
        // All puts are saved together by this single apply after the loop; without it none of the
        // edits would be stored.
        editor.apply()
    }

    fun readStringSet(prefs: SharedPreferences, key: String): List<String> {
        // An absent key gives an empty list. The result is a new list, so changing it leaves the
        // stored set as it was.
        return prefs.getStringSet(key, emptySet())?.toList().orEmpty()
    }
}
