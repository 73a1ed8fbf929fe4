package com.torlenor.wardrobe.utils

import androidx.core.content.FileProvider

/**
 * 应用内部统一的文件 URI 提供者。
 */
class AppFileProvider : FileProvider()
