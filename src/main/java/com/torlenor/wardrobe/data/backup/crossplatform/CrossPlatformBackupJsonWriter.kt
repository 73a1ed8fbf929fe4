/*
 * Serializes any value with Gson as pretty-printed JSON without HTML escaping and writes it as
 * UTF-8, replacing any existing content.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CrossPlatformBackupJsonWriter @Inject constructor() {

    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create()

    fun writeJson(targetFile: File, value: Any) {
        // A bare file name has no parent, so the directory step is skipped.
        targetFile.parentFile?.mkdirs()
        targetFile.writeText(gson.toJson(value), Charsets.UTF_8)
    }
}
