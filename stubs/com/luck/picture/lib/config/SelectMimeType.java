// Stand-in for PictureSelector v3 (com.luck.picture.lib), not served by any registry here: only the members this app calls.
package com.luck.picture.lib.config;

public final class SelectMimeType {
    public static int ofImage() { return 1; }
}
