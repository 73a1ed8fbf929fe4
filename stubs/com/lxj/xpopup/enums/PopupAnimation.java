// Stand-in for XPopup (com.lxj.xpopup), not served by any registry here: only the members this app calls.
package com.lxj.xpopup.enums;

public enum PopupAnimation { ScaleAlphaFromCenter, ScaleAlphaFromRightTop, TranslateFromBottom }
