/*
 * Checks a backup in separate stages: the manifest fields, the extracted directory layout and
 * required table files, the extension files the manifest lists, and a payload checksum recomputed
 * over the root directory. Each method stops at its first failing check and returns Invalid with a
 * user-facing reason, or Valid otherwise. The extension and checksum checks need a manifest that
 * has already been parsed. No method throws for a missing file; missing files are reported through
 * the result.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import java.io.File

/**
 * 跨端备份协议结构与版本校验。
 */
object CrossPlatformBackupValidator {

    fun validateManifest(manifest: CrossPlatformBackupManifest): ValidationResult {
        if (manifest.formatVersion !in CrossPlatformBackupSpec.SUPPORTED_FORMAT_VERSIONS) {
            return ValidationResult.Invalid("不支持的跨端备份协议版本: ${manifest.formatVersion}")
        }
        // Only a 1.1 manifest must declare hierarchical_scoped_locations. A 1.0 manifest passes
        // without it.
        if (manifest.formatVersion == CrossPlatformBackupSpec.FORMAT_VERSION
            && !manifest.supportedFeatures.contains(CrossPlatformBackupSpec.HIERARCHICAL_SCOPED_LOCATIONS)
        ) {
            return ValidationResult.Invalid("跨端备份缺少分层位置能力标识")
        }
        if (manifest.backupType != CrossPlatformBackupSpec.BACKUP_TYPE) {
            return ValidationResult.Invalid("无效的备份类型: ${manifest.backupType}")
        }
        if (manifest.sourcePlatform.isBlank()) {
            return ValidationResult.Invalid("缺少来源平台标识")
        }
        if (manifest.sourceAppVersion.isBlank()) {
            return ValidationResult.Invalid("缺少来源应用版本号")
        }
        // A database version of zero or below counts as missing.
        if (manifest.sourceDatabaseVersion <= 0) {
            return ValidationResult.Invalid("缺少有效的来源数据库版本号")
        }
        if (manifest.createdAt.isBlank()) {
            return ValidationResult.Invalid("缺少备份创建时间")
        }
        // An image count of zero is allowed; only a negative count fails.
        if (manifest.imageCount < 0) {
            return ValidationResult.Invalid("图片数量不能为负数")
        }
        // Checks only that a checksum is present. Whether it matches the payload is tested in
        // validatePayloadChecksum.
        if (manifest.checksum.isBlank()) {
            return ValidationResult.Invalid("缺少备份载荷校验和")
        }
        // The flag and the list must agree. A true flag with an empty list fails, and so does a
        // false flag with entries, which the next check catches.
        if (manifest.protocolSyncRequired && manifest.extensionTables.isEmpty()) {
            return ValidationResult.Invalid("manifest 标记存在协议差异，但缺少 extension_tables")
        }
        if (!manifest.protocolSyncRequired && manifest.extensionTables.isNotEmpty()) {
            return ValidationResult.Invalid("manifest 中 extension_tables 非空，但 protocol_sync_required 未开启")
        }

        return ValidationResult.Valid
    }

    fun validateExtractedPackage(rootDir: File): ValidationResult {
        if (!rootDir.exists() || !rootDir.isDirectory) {
            return ValidationResult.Invalid("备份目录不存在")
        }

        val manifestFile = File(rootDir, CrossPlatformBackupSpec.MANIFEST_FILE_NAME)
        if (!manifestFile.exists() || !manifestFile.isFile) {
            return ValidationResult.Invalid("缺少 ${CrossPlatformBackupSpec.MANIFEST_FILE_NAME}")
        }

        val dataDir = File(rootDir, CrossPlatformBackupSpec.DATA_DIR_NAME)
        if (!dataDir.exists() || !dataDir.isDirectory) {
            return ValidationResult.Invalid("缺少 ${CrossPlatformBackupSpec.DATA_DIR_NAME} 目录")
        }

        // Optional tables are skipped, so a package without the inspiration or size-detail files
        // still passes.
        val requiredFiles = CrossPlatformBackupTable.getRequiredTables()
            .map { File(rootDir, it.relativePath()) }

        val missingFiles = requiredFiles.filterNot { file ->
            file.exists() && file.isFile
        }

        // Reports every missing file at once, by bare file name, for example "items.json,
        // tags.json".
        if (missingFiles.isNotEmpty()) {
            return ValidationResult.Invalid(
                "缺少数据文件: ${missingFiles.joinToString(", ") { it.name }}"
            )
        }

        return ValidationResult.Valid
    }

    fun validateExtensionFiles(
        rootDir: File,
        manifest: CrossPlatformBackupManifest
    ): ValidationResult {
        // Blank dataPath or schemaPath values are dropped, so a table may declare only one of
        // them. An empty extensionTables list yields Valid.
        val missingFiles = manifest.extensionTables
            .flatMap { table ->
                listOf(table.dataPath, table.schemaPath).filter { it.isNotBlank() }
            }
            .map { relativePath -> File(rootDir, relativePath) }
            .filterNot { file -> file.exists() && file.isFile }

        if (missingFiles.isNotEmpty()) {
            // Paths are shown relative to rootDir with forward slashes on every platform.
            val relativePaths = missingFiles.joinToString(", ") { file ->
                file.relativeTo(rootDir).invariantSeparatorsPath
            }
            return ValidationResult.Invalid("缺少扩展表文件: $relativePaths")
        }

        return ValidationResult.Valid
    }

    fun validatePayloadChecksum(
        rootDir: File,
        manifest: CrossPlatformBackupManifest
    ): ValidationResult {
        // Repeats the blank check, so this method gives a clear reason even when validateManifest
        // was not run first.
        if (manifest.checksum.isBlank()) {
            return ValidationResult.Invalid("缺少备份载荷校验和")
        }

        // Compares by exact string equality, so any difference in case or formatting of the stored
        // checksum counts as a mismatch.
        val payloadChecksum = CrossPlatformBackupChecksum.calculatePayloadChecksum(rootDir)
        return if (payloadChecksum == manifest.checksum) {
            ValidationResult.Valid
        } else {
            ValidationResult.Invalid("备份载荷校验和不匹配")
        }
    }
}
