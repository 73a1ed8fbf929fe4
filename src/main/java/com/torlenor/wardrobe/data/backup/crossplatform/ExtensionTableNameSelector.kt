/*
 * Maps an extension-table export to its manifest entry's table name, as a function returning a
 * CharSequence.
 */
package com.torlenor.wardrobe.data.backup.crossplatform

private object ExtensionTableNameSelector : (AndroidCrossPlatformBackupExporter.ExtensionTableExport) -> CharSequence {
    override fun invoke(export: AndroidCrossPlatformBackupExporter.ExtensionTableExport): CharSequence =
        export.manifestEntry.tableName
}
