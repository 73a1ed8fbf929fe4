// Stand-in for PictureSelector v3 (com.luck.picture.lib), not served by any registry here: only the members this app calls.
package com.luck.picture.lib.interfaces;

public interface OnRequestPermissionListener {
    void onCall(String[] permissionArray, boolean isResult);
}
