// Stand-in for XPopup (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {
    public static class Builder {
        private final Context context;
        private final PopupInfo info = new PopupInfo();

        public Builder(Context context) { this.context = context; }

        public Builder atView(View v) { info.atView = v; return this; }
        public Builder hasShadowBg(boolean b) { info.hasShadowBg = b; return this; }
        /**
         * Stored but never read here: every popup shows in a Dialog, where the library's view mode
         * attaches to the activity window instead.
         */
        public Builder isViewMode(boolean b) { info.isViewMode = b; return this; }
        public Builder isDestroyOnDismiss(boolean b) { info.isDestroyOnDismiss = b; return this; }
        public Builder animationDuration(int ms) { info.animationDuration = ms; return this; }
        public Builder popupAnimation(PopupAnimation a) { info.popupAnimation = a; return this; }
        public Builder offsetY(int px) { info.offsetY = px; return this; }
        public Builder moveUpToKeyboard(boolean b) { info.moveUpToKeyboard = b; return this; }
        /**
         * Stored but never read here, so bottom popups cannot be dragged down to dismiss as they
         * can in the library.
         */
        public Builder enableDrag(boolean b) { info.enableDrag = b; return this; }
        public Builder maxWidth(int px) { info.maxWidth = px; return this; }
        public Builder dismissOnBackPressed(boolean b) { info.dismissOnBackPressed = b; return this; }
        public Builder dismissOnTouchOutside(boolean b) { info.dismissOnTouchOutside = b; return this; }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = info;
            return popup;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                       CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
            int screen = context.getResources().getDisplayMetrics().widthPixels;
            // Built from plain views instead of the library's confirm layout; without maxWidth it
            // spans four fifths of the screen, e.g. 864 px of 1080.
            BasePopupView p = asCustom(new BasePopupView(context) {
                @Override
                protected int getPopupWidth() { return info.maxWidth > 0 ? Math.min(info.maxWidth, screen) : screen * 4 / 5; }
            });
            LinearLayout box = box(LinearLayout.VERTICAL, 24, 20, 12, 8);
            if (!TextUtils.isEmpty(title)) {
                TextView t = text(title, 18);
                t.setTypeface(Typeface.DEFAULT_BOLD);
                t.setPadding(0, 0, 0, dp(12));
                box.addView(t);
            }
            if (!TextUtils.isEmpty(content)) box.addView(text(content, 15));
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.END);
            row.setPadding(0, dp(8), 0, 0);
            if (!isHideCancel) row.addView(button(cancelBtnText != null ? cancelBtnText : context.getText(android.R.string.cancel), v -> {
                if (cancelListener != null) cancelListener.onCancel();
                p.dismiss();
            }));
            row.addView(button(confirmBtnText != null ? confirmBtnText : context.getText(android.R.string.ok), v -> {
                if (confirmListener != null) confirmListener.onConfirm();
                p.dismiss();
            }));
            box.addView(row);
            p.addView(box);
            return p;
        }

        public BasePopupView asLoading(CharSequence title) {
            BasePopupView p = asCustom(new BasePopupView(context));
            LinearLayout box = box(LinearLayout.HORIZONTAL, 20, 16, 24, 16);
            box.setGravity(Gravity.CENTER_VERTICAL);
            box.addView(new ProgressBar(context), dp(36), dp(36));
            if (!TextUtils.isEmpty(title)) {
                TextView t = text(title, 15);
                t.setPadding(dp(16), 0, 0, 0);
                box.addView(t);
            }
            p.addView(box);
            return p;
        }

        private int dp(int v) { return Math.round(v * context.getResources().getDisplayMetrics().density); }

        private LinearLayout box(int orientation, int l, int t, int r, int b) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(orientation);
            box.setPadding(dp(l), dp(t), dp(r), dp(b));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(12));
            box.setBackground(bg);
            return box;
        }

        private TextView text(CharSequence s, int sp) {
            TextView t = new TextView(context);
            t.setText(s);
            t.setTextSize(sp);
            t.setTextColor(0xFF333333);
            return t;
        }

        private Button button(CharSequence s, View.OnClickListener l) {
            Button b = new Button(context, null, android.R.attr.borderlessButtonStyle);
            b.setText(s);
            b.setOnClickListener(l);
            return b;
        }
    }
}
