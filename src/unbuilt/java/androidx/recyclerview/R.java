package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 2130969083;
        public static int fastScrollHorizontalThumbDrawable = 2130969084;
        public static int fastScrollHorizontalTrackDrawable = 2130969085;
        public static int fastScrollVerticalThumbDrawable = 2130969086;
        public static int fastScrollVerticalTrackDrawable = 2130969087;
        public static int layoutManager = 2130969249;
        public static int recyclerViewStyle = 2130969575;
        public static int reverseLayout = 2130969582;
        public static int spanCount = 2130969659;
        public static int stackFromEnd = 2130969675;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131165373;
        public static int fastscroll_margin = 2131165374;
        public static int fastscroll_minimum_range = 2131165375;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165386;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165387;
        public static int item_touch_helper_swipe_escape_velocity = 2131165388;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131296925;

        private id() {
        }
    }

    public static final class styleable {
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        public static int[] RecyclerView = new int[]{
                android.R.attr.orientation,
                android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability,
                attr.fastScrollEnabled,
                attr.fastScrollHorizontalThumbDrawable,
                attr.fastScrollHorizontalTrackDrawable,
                attr.fastScrollVerticalThumbDrawable,
                attr.fastScrollVerticalTrackDrawable,
                attr.layoutManager,
                attr.reverseLayout,
                attr.spanCount,
                attr.stackFromEnd
        };

        private styleable() {
        }
    }
}
