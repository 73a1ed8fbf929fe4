// Stand-in for uCrop (com.yalantis.ucrop), not served by any registry here: only the members this app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context) {
        super(context);
        setBackgroundColor(0xFF1A1A1A);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        addView(cropImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(overlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cropImageView.overlay = overlayView;
        overlayView.setOverlayViewChangeListener(cropImageView::setCropRect);
    }

    public GestureCropImageView getCropImageView() { return cropImageView; }

    public OverlayView getOverlayView() { return overlayView; }
}
