package ja.burhanrashid52.photoeditor;

public final class R {
    private R() {}

    public static final class attr {
        public static int photo_src = 2130969531;

        private attr() {}
    }

    public static final class drawable {
        public static int ic_remove = 2131231104;
        public static int rounded_border_tv = 2131231316;

        private drawable() {}
    }

    public static final class id {
        public static int frmBorder = 2131296864;
        public static int imgPhotoEditorClose = 2131296908;
        public static int imgPhotoEditorImage = 2131296909;
        public static int tvPhotoEditorText = 2131297726;

        private id() {}
    }

    public static final class layout {
        public static int view_photo_editor_image = 2131493264;
        public static int view_photo_editor_text = 2131493265;

        private layout() {}
    }

    public static final class styleable {
        public static int PhotoEditorView_photo_src = 0;
        public static int[] PhotoEditorView = { R.attr.photo_src };

        private styleable() {}
    }

}
