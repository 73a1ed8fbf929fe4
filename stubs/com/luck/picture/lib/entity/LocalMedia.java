// Stand-in for PictureSelector v3 (com.luck.picture.lib), not served by any registry here: only the members this app calls.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path, realPath;

    public LocalMedia(String path, String realPath) {
        this.path = path;
        this.realPath = realPath;
    }

    public String getPath() { return path; }

    public String getRealPath() { return realPath; }

    /**
     * Always returns path here, while the library prefers a compressed, cropped or sandbox copy
     * when one exists.
     */
    public String getAvailablePath() { return path; }
}
