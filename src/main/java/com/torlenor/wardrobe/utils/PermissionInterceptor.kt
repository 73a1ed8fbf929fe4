/*
 * Adapts PermissionUtils to PictureSelector's permission hook: hasPermissions checks the requested
 * permissions against the fragment's context, and requestPermission asks for them under the
 * photo-library purpose and reports the outcome with the same array.
 */
package com.torlenor.wardrobe.utils

import androidx.fragment.app.Fragment
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener

private class PermissionInterceptor : OnPermissionsInterceptListener {
    override fun requestPermission(fragment: Fragment, permissionArray: Array<String>, call: OnRequestPermissionListener) {
        PermissionUtils.requestPermissions(
            fragment = fragment,
            permissions = permissionArray.toList(),
            purpose = PermissionUtils.PermissionPurpose.PHOTO_LIBRARY,
            onGranted = {
                call.onCall(permissionArray, true)
            },
            onDenied = {
                call.onCall(permissionArray, false)
            }
        )
    }

    override fun hasPermissions(fragment: Fragment, permissionArray: Array<String>): Boolean {
        // requireContext throws if the fragment is detached.
        return PermissionUtils.hasPermissions(fragment.requireContext(), permissionArray.toList())
    }
}
