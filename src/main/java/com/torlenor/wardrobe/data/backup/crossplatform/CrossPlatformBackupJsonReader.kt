/*
 * Loads a backup package from disk. readManifest parses manifest.json into a
 * CrossPlatformBackupManifest, and readTable and readTableArray parse one table file found by the
 * table's relativePath under the same root. When the JSON has the wrong top-level shape, each
 * reader fails through require with IllegalArgumentException, and Gson parse errors propagate
 * unchanged.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.File
import java.io.InputStreamReader

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CrossPlatformBackupJsonReader @Inject constructor() {

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    fun readManifest(rootDir: File): CrossPlatformBackupManifest {
        return InputStreamReader(File(rootDir, "manifest.json").inputStream(), Charsets.UTF_8).use { reader ->
            val json = JsonParser.parseReader(reader)
            require(json.isJsonObject) { "manifest.json 格式无效，必须是 JSON 对象" }
            val manifestObject = json.asJsonObject
            // Gson builds the manifest without running the Kotlin constructor, so its defaults
            // would not apply. These three keys are therefore filled on the parsed tree first, so
            // a missing or null key reads as false, an empty list or the full feature list.
            if (!manifestObject.has("protocol_sync_required") || manifestObject.get("protocol_sync_required").isJsonNull) {
                manifestObject.addProperty("protocol_sync_required", false)
            }
            if (!manifestObject.has("extension_tables") || manifestObject.get("extension_tables").isJsonNull) {
                manifestObject.add("extension_tables", com.google.gson.JsonArray())
            }
            if (!manifestObject.has("supported_features") || manifestObject.get("supported_features").isJsonNull) {
                val defaultFeatures = com.google.gson.JsonArray()
                CrossPlatformBackupSpec.SUPPORTED_FEATURES.forEach(defaultFeatures::add)
                manifestObject.add("supported_features", defaultFeatures)
            }
            gson.fromJson(manifestObject, CrossPlatformBackupManifest::class.java)
        }
    }

    fun readTable(rootDir: File, table: CrossPlatformBackupTable): List<JsonObject> {
        // 如果文件不存在，返回空列表
        val tableFile = File(rootDir, table.relativePath())
        if (!tableFile.exists()) {
            return emptyList()
        }

        val json = JsonParser.parseString(tableFile.readText(Charsets.UTF_8))
        require(json.isJsonArray) { "${table.fileName} 格式无效，必须是 JSON 数组" }
        // Each element must be an object. For a file holding [{}, 5], the check fails at index 1
        // and the message reports item 2.
        return json.asJsonArray.mapIndexed { index, element ->
            require(element.isJsonObject) {
                "${table.fileName} 第 ${index + 1} 项格式无效，必须是 JSON 对象"
            }
            element.asJsonObject
        }
    }

    fun readTableArray(rootDir: File, table: CrossPlatformBackupTable): com.google.gson.JsonArray {
        // Unlike readTable, a missing file is not treated as empty, because readText throws.
        // Elements are returned without a per-object check.
        val json = JsonParser.parseString(File(rootDir, table.relativePath()).readText(Charsets.UTF_8))
        require(json.isJsonArray) { "${table.fileName} 格式无效，必须是 JSON 数组" }
        return json.asJsonArray
    }
}
