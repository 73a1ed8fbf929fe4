/*
 * Computes a SHA-256 hex checksum over the backup payload in the data, images and extensions
 * subdirectories of a root directory. Files are sorted by forward-slash relative path, and each
 * one feeds its path, a zero byte and its contents into a single digest. The result therefore
 * depends on both file names and contents, but not on platform separators or directory listing
 * order.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

import java.io.File
import java.security.MessageDigest

object CrossPlatformBackupChecksum {

    fun calculatePayloadChecksum(rootDir: File): String {
        val digest = MessageDigest.getInstance("SHA-256")

        // If none of the subdirectories exist, the digest receives no input.
        collectPayloadFiles(rootDir).forEach { file ->
            val relativePath = file.relativeTo(rootDir).invariantSeparatorsPath
            digest.update(relativePath.toByteArray(Charsets.UTF_8))
            // Separator byte between the path and the file contents
            digest.update(0)

            file.inputStream().buffered().use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) {
                        break
                    }
                    // Only the first read bytes are hashed, because the final read can fill the
                    // buffer partway.
                    digest.update(buffer, 0, read)
                }
            }
        }

        // Java's formatter prints a negative byte as unsigned, so -1 becomes "ff", and the result
        // is always 64 characters.
        return digest.digest().joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    private fun collectPayloadFiles(rootDir: File): List<File> {
        val files = mutableListOf<File>()
        val dataDir = File(rootDir, "data")
        val imagesDir = File(rootDir, "images")
        val extensionsDir = File(rootDir, "extensions")

        if (dataDir.exists()) {
            files += dataDir.walkTopDown().filter { it.isFile }.toList()
        }
        if (imagesDir.exists()) {
            files += imagesDir.walkTopDown().filter { it.isFile }.toList()
        }
        if (extensionsDir.exists()) {
            files += extensionsDir.walkTopDown().filter { it.isFile }.toList()
        }

        // Sorting on the relative path string makes the order the same on every platform.
        return files.sortedBy { it.relativeTo(rootDir).invariantSeparatorsPath }
    }
}
