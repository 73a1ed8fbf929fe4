// Stand-in for PictureSelector v3 (com.luck.picture.lib), not served by any registry here: only the members this app calls.
package com.luck.picture.lib.basic;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.luck.picture.lib.config.SelectMimeType;

public final class PictureSelector {
    private final Fragment fragment;
    private final FragmentActivity activity;

    private PictureSelector(Fragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public static PictureSelector create(Fragment fragment) { return new PictureSelector(fragment, null); }

    public static PictureSelector create(FragmentActivity activity) { return new PictureSelector(null, activity); }

    public PictureSelectionModel openGallery(int selectMimeType) {
        // Any type but image opens on all files, where the library would limit video or audio
        // selections.
        return new PictureSelectionModel(fragment != null ? fragment.getChildFragmentManager() : activity.getSupportFragmentManager(),
                selectMimeType == SelectMimeType.ofImage() ? "image/*" : "*/*");
    }
}
