/*
 * Declares one method that takes an ExcelImportActivity to be injected.
 */
package com.torlenor.wardrobe.ui.itemimport;

public interface ExcelImportActivity_GeneratedInjector {
  void injectExcelImportActivity(ExcelImportActivity excelImportActivity);
}
