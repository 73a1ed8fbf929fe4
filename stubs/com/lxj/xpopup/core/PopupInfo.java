// Stand-in for XPopup (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup.core;

import android.view.View;
import com.lxj.xpopup.enums.PopupAnimation;

public class PopupInfo {
    public View atView;
    public PopupAnimation popupAnimation;
    public boolean hasShadowBg = true, isViewMode, isDestroyOnDismiss, moveUpToKeyboard = true, enableDrag = true,
            dismissOnBackPressed = true, dismissOnTouchOutside = true;
    public int animationDuration = 300, offsetY, maxWidth;
}
