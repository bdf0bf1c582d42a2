/*
 * Shares one Gson instance that writes indented, multi-line JSON.
 */
package com.obnelia.launcher.data.backup

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object BackupJson {
    val gson: Gson = GsonBuilder().setPrettyPrinting().create()
}
