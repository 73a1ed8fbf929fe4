// Stand-in for XPopup (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    FrameLayout root;
    private Dialog dialog;
    private boolean created;
    private final LifecycleEventObserver hostObserver = (o, e) -> { if (e == Lifecycle.Event.ON_DESTROY) dismiss(); };

    public BasePopupView(Context context) {
        super(context);
        setClickable(true);
    }

    PopupInfo info() {
        if (popupInfo == null) popupInfo = new PopupInfo();
        return popupInfo;
    }

    protected int getImplLayoutId() { return 0; }

    protected void initPopupContent() {}

    protected void onCreate() {}

    protected void onDestroy() {}

    protected int getMaxWidth() { return info().maxWidth; }

    protected int getMaxHeight() { return 0; }

    protected int getPopupWidth() { return 0; }

    protected int getPopupHeight() { return 0; }

    protected int getAnimationDuration() { return info().animationDuration; }

    int gravity() { return Gravity.CENTER; }

    public BasePopupView show() {
        if (isShow()) return this;
        PopupInfo pi = info();
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            initPopupContent();
            onCreate();
            if (getContext() instanceof LifecycleOwner) ((LifecycleOwner) getContext()).getLifecycle().addObserver(hostObserver);
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        root = new FrameLayout(getContext());
        if (pi.hasShadowBg) root.setBackgroundColor(0x7F000000);
        root.setOnClickListener(v -> { if (info().dismissOnTouchOutside) dismiss(); });
        int w = gravity() == Gravity.BOTTOM ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        root.addView(this, new LayoutParams(w, LayoutParams.WRAP_CONTENT, gravity()));
        Dialog d = dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        d.setContentView(root);
        d.setCancelable(pi.dismissOnBackPressed);
        d.setOnDismissListener(x -> {
            if (dialog == d) dialog = null;
            if (!info().isDestroyOnDismiss) return;
            if (getContext() instanceof LifecycleOwner) ((LifecycleOwner) getContext()).getLifecycle().removeObserver(hostObserver);
            onDestroy();
        });
        Window win = d.getWindow();
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        win.setSoftInputMode(pi.moveUpToKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setAlpha(0f);
        d.show();
        post(this::animateIn);
        return this;
    }

    /**
     * Every popup except bottom and attach ones gets this scale-and-fade entry, and the builder's
     * popupAnimation is not consulted, unlike the library, which picks its animator from it.
     */
    void animateIn() {
        setScaleX(.85f);
        setScaleY(.85f);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(getAnimationDuration()).start();
    }

    public void dismiss() {
        Dialog d = dialog;
        if (d == null) return;
        // No exit animation runs: the entry animation is cancelled and the dialog closes at once,
        // where the library animates the popup out first.
        animate().cancel();
        try {
            d.dismiss();
        } catch (RuntimeException ignored) {
            dialog = null;
        }
    }

    public boolean isShow() { return dialog != null && dialog.isShowing(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(spec(widthMeasureSpec, getPopupWidth(), getMaxWidth()),
                spec(heightMeasureSpec, getPopupHeight(), getMaxHeight()));
    }

    private static int spec(int spec, int exact, int max) {
        if (exact > 0) return MeasureSpec.makeMeasureSpec(exact, MeasureSpec.EXACTLY);
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec), size = MeasureSpec.getSize(spec);
        return MeasureSpec.makeMeasureSpec(mode == MeasureSpec.UNSPECIFIED ? max : Math.min(size, max),
                mode == MeasureSpec.EXACTLY ? mode : MeasureSpec.AT_MOST);
    }
}
