// Stand-in for PictureSelector v3 (com.luck.picture.lib), not served by any registry here: only the members this app calls.
package com.luck.picture.lib.basic;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import java.util.ArrayList;

public final class PictureSelectionModel {
    private final FragmentManager fm;
    private final String mimeType;
    private int selectionMode = SelectModeConfig.MULTIPLE, maxSelectNum = 9, minSelectNum = 1;
    private boolean gif = true;
    private OnPermissionsInterceptListener permissionListener;

    PictureSelectionModel(FragmentManager fm, String mimeType) {
        this.fm = fm;
        this.mimeType = mimeType;
    }

    /**
     * Ignored, like the camera, preview and direct-return flags: the stub opens the system content
     * picker, not the library's gallery screen.
     */
    public PictureSelectionModel setImageEngine(ImageEngine engine) { return this; }
    public PictureSelectionModel setSelectionMode(int mode) { selectionMode = mode; return this; }
    public PictureSelectionModel isDirectReturnSingle(boolean b) { return this; }
    public PictureSelectionModel isDisplayCamera(boolean b) { return this; }
    public PictureSelectionModel isPreviewImage(boolean b) { return this; }
    public PictureSelectionModel isGif(boolean b) { gif = b; return this; }
    public PictureSelectionModel setMaxSelectNum(int n) { maxSelectNum = n; return this; }
    public PictureSelectionModel setMinSelectNum(int n) { minSelectNum = n; return this; }
    public PictureSelectionModel setPermissionsInterceptListener(OnPermissionsInterceptListener l) { permissionListener = l; return this; }

    public void forResult(OnResultCallbackListener<LocalMedia> call) {
        PickerFragment f = new PickerFragment();
        f.model = this;
        f.call = call;
        fm.beginTransaction().add(f, "PictureSelector").commitNowAllowingStateLoss();
    }

    int max() { return selectionMode == SelectModeConfig.SINGLE ? 1 : Math.max(1, maxSelectNum); }

    public static class PickerFragment extends Fragment {
        PictureSelectionModel model;
        OnResultCallbackListener<LocalMedia> call;
        private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                r -> deliver(r.getResultCode() == Activity.RESULT_OK ? r.getData() : null));

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (model == null) {
                deliver(null);
                return;
            }
            String[] perms = {Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
            OnPermissionsInterceptListener l = model.permissionListener;
            // With no intercept listener the picker opens without asking for any permission, where
            // the library requests it itself.
            if (l == null || l.hasPermissions(this, perms)) open();
            else l.requestPermission(this, perms, (p, granted) -> { if (granted) open(); else deliver(null); });
        }

        private void open() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType(model.mimeType).addCategory(Intent.CATEGORY_OPENABLE);
            if (model.max() > 1) i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            try {
                launcher.launch(i);
            } catch (RuntimeException e) {
                deliver(null);
            }
        }

        private void deliver(Intent data) {
            OnResultCallbackListener<LocalMedia> c = call;
            call = null;
            ArrayList<LocalMedia> list = new ArrayList<>();
            if (data != null && model != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) for (int k = 0; k < clip.getItemCount(); k++) uris.add(clip.getItemAt(k).getUri());
                else if (data.getData() != null) uris.add(data.getData());
                ContentResolver cr = requireContext().getContentResolver();
                for (Uri u : uris) {
                    // The system picker does not enforce max(), so extra URIs are dropped, and in
                    // single mode only the first pick is kept.
                    if (u == null || list.size() >= model.max() || !model.gif && "image/gif".equals(cr.getType(u))) continue;
                    list.add(new LocalMedia(u.toString(), ContentResolver.SCHEME_FILE.equals(u.getScheme()) ? u.getPath() : null));
                }
            }
            if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (c == null) return;
            // Too few picks end in onCancel, where the library stops the user from finishing below
            // the minimum.
            if (list.isEmpty() || list.size() < (model != null ? model.minSelectNum : 1)) c.onCancel();
            else c.onResult(list);
        }
    }
}
