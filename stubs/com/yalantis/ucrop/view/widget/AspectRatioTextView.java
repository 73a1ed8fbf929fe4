// Stand-in for uCrop (com.yalantis.ucrop), not served by any registry here: only the members this app calls.
package com.yalantis.ucrop.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AspectRatioTextView extends TextView {
    private final String title;
    private float x, y;

    public AspectRatioTextView(Context context, String title, float x, float y) {
        super(context);
        this.title = title;
        this.x = x;
        this.y = y;
        setGravity(Gravity.CENTER);
        update();
    }

    public float getAspectRatio(boolean toggleRatio) {
        if (toggleRatio && x > 0 && y > 0) {
            float t = x;
            x = y;
            y = t;
            update();
        }
        return x > 0 && y > 0 ? x / y : 0f;
    }

    private void update() { setText(title != null ? title : (int) x + ":" + (int) y); }
}
