// Stand-in for XPopup (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) { super(context); }

    @Override
    int gravity() { return Gravity.BOTTOM; }

    /**
     * Slides in only; XPopup's drag-to-dismiss is absent.
     */
    @Override
    void animateIn() {
        setTranslationY(getHeight());
        animate().alpha(1f).translationY(0f).setDuration(getAnimationDuration()).start();
    }
}
