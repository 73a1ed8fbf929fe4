// Stand-in for PictureSelector v3 (com.luck.picture.lib), not served by any registry here: only the members this app calls.
package com.luck.picture.lib.app;

import android.content.Context;
import com.luck.picture.lib.engine.PictureSelectorEngine;

public interface IApp {
    Context getAppContext();

    PictureSelectorEngine getPictureSelectorEngine();
}
