/*
 * Reads the app's own package info to report its version name, its version code and a combined
 * label. A failed lookup yields a fallback text or 0 instead of throwing.
 */
package com.torlenor.wardrobe.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object AppVersionHelper {
    fun getVersionName(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: "未知版本"
        } catch (e: PackageManager.NameNotFoundException) {
            "未知版本"
        }
    }

    fun getVersionCode(context: Context): Long {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 on and also carries the major-version bits; older
            // releases offer only the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    fun getFormattedVersion(context: Context): String {
        val name = getVersionName(context)
        val code = getVersionCode(context)
        // For example, name "1.2.0" and code 15 give "V1.2.0(15)".
        return "V$name($code)"
    }
}
