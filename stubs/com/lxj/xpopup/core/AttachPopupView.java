// Stand-in for XPopup (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import com.lxj.xpopup.enums.PopupAnimation;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) { super(context); }

    @Override
    int gravity() { return Gravity.TOP | Gravity.LEFT; }

    @Override
    void animateIn() {
        View a = info().atView;
        if (a != null && root != null) {
            int[] al = new int[2], rl = new int[2];
            a.getLocationOnScreen(al);
            root.getLocationOnScreen(rl);
            int ax = al[0] - rl[0], ay = al[1] - rl[1], w = getWidth(), h = getHeight();
            PopupAnimation pa = info().popupAnimation;
            boolean right = pa == PopupAnimation.ScaleAlphaFromRightTop || pa == null && ax + a.getWidth() / 2 > root.getWidth() / 2;
            float x = right ? ax + a.getWidth() - w : ax, y = ay + a.getHeight() + info().offsetY;
            boolean below = y + h <= root.getHeight() || ay - h - info().offsetY < 0;
            if (!below) y = ay - h - info().offsetY;
            setTranslationX(Math.max(0, Math.min(x, root.getWidth() - w)));
            setTranslationY(Math.max(0, y));
            setPivotX(right ? w : 0);
            setPivotY(below ? 0 : h);
        }
        super.animateIn();
    }
}
