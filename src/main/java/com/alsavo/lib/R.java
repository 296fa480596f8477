package com.alsavo.lib;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 0x7f04000e;
        public static final int slide_in_from_top = 0x7f04000f;
        public static final int slide_in_left = 0x7f040010;
        public static final int slide_in_right = 0x7f040011;
        public static final int slide_out_left = 0x7f040013;
        public static final int slide_out_right = 0x7f040014;
        public static final int slide_out_to_bottom = 0x7f040015;
        public static final int slide_out_to_top = 0x7f040016;
    }

    public static final class attr {
        public static final int actionbarStyle = 0x7f010015;
        public static final int background = 0x7f010017;
        public static final int dividerColor = 0x7f010019;
        public static final int dividerVisible = 0x7f01001a;
        public static final int drawSelectorOnTop = 0x7f010000;
        public static final int height = 0x7f010016;
        public static final int leftPadding = 0x7f01001d;
        public static final int numColumns = 0x7f010001;
        public static final int ptrAdapterViewBackground = 0x7f010012;
        public static final int ptrAnimationStyle = 0x7f01000e;
        public static final int ptrDrawable = 0x7f010008;
        public static final int ptrDrawableBottom = 0x7f010014;
        public static final int ptrDrawableEnd = 0x7f01000a;
        public static final int ptrDrawableStart = 0x7f010009;
        public static final int ptrDrawableTop = 0x7f010013;
        public static final int ptrHeaderBackground = 0x7f010003;
        public static final int ptrHeaderSubTextColor = 0x7f010005;
        public static final int ptrHeaderTextAppearance = 0x7f01000c;
        public static final int ptrHeaderTextColor = 0x7f010004;
        public static final int ptrListViewExtrasEnabled = 0x7f010010;
        public static final int ptrMode = 0x7f010006;
        public static final int ptrOverScroll = 0x7f01000b;
        public static final int ptrRefreshableViewBackground = 0x7f010002;
        public static final int ptrRotateDrawableWhilePulling = 0x7f010011;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000f;
        public static final int ptrShowIndicator = 0x7f010007;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000d;
        public static final int rightPadding = 0x7f01001e;
        public static final int titleColor = 0x7f010018;
        public static final int titleGravity = 0x7f01001c;
        public static final int titleTextSize = 0x7f01001b;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 0x7f020079;
        public static final int default_ptr_rotate = 0x7f02007a;
        public static final int ic_launcher = 0x7f02008d;
        public static final int indicator_arrow = 0x7f020091;
        public static final int indicator_bg_bottom = 0x7f020092;
        public static final int indicator_bg_top = 0x7f020093;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 0x7f090004;
        public static final int header_footer_top_bottom_padding = 0x7f090005;
        public static final int indicator_corner_radius = 0x7f090002;
        public static final int indicator_internal_padding = 0x7f090003;
        public static final int indicator_right_padding = 0x7f090001;
        public static final int stgv_margin = 0x7f090000;
    }

    public static final class id {
        public static final int both = 0x7f080003;
        public static final int center = 0x7f08000e;
        public static final int disabled = 0x7f080000;
        public static final int fl_inner = 0x7f0800f3;
        public static final int flip = 0x7f080008;
        public static final int gridview = 0x7f080009;
        public static final int left = 0x7f08000f;
        public static final int manualOnly = 0x7f080004;
        public static final int pullDownFromTop = 0x7f080005;
        public static final int pullFromEnd = 0x7f080002;
        public static final int pullFromStart = 0x7f080001;
        public static final int pullUpFromBottom = 0x7f080006;
        public static final int pull_to_refresh_image = 0x7f0800f4;
        public static final int pull_to_refresh_progress = 0x7f0800f5;
        public static final int pull_to_refresh_sub_text = 0x7f0800f7;
        public static final int pull_to_refresh_text = 0x7f0800f6;
        public static final int right = 0x7f080010;
        public static final int rotate = 0x7f080007;
        public static final int scrollview = 0x7f08000b;
        public static final int stgv = 0x7f08000d;
        public static final int viewpager = 0x7f08000c;
        public static final int webview = 0x7f08000a;
    }

    public static final class layout {
        public static final int pull_to_refresh_header_horizontal = 0x7f030043;
        public static final int pull_to_refresh_header_vertical = 0x7f030044;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f060004;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f060006;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f060005;
        public static final int pull_to_refresh_pull_label = 0x7f060001;
        public static final int pull_to_refresh_refreshing_label = 0x7f060003;
        public static final int pull_to_refresh_release_label = 0x7f060002;
    }

    public static final class style {
        public static final int AnimationActivity = 0x7f070003;
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int HogeActionBar = 0x7f070002;
    }

    public static final class styleable {
        public static final int[] HogeActionBar = {0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
                0x7f01001d, 0x7f01001e};
        public static final int HogeActionBar_actionbarStyle = 0;
        public static final int HogeActionBar_background = 2;
        public static final int HogeActionBar_dividerColor = 4;
        public static final int HogeActionBar_dividerVisible = 5;
        public static final int HogeActionBar_height = 1;
        public static final int HogeActionBar_leftPadding = 8;
        public static final int HogeActionBar_rightPadding = 9;
        public static final int HogeActionBar_titleColor = 3;
        public static final int HogeActionBar_titleGravity = 7;
        public static final int HogeActionBar_titleTextSize = 6;
        public static final int[] PullToRefresh = {0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014};
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] StaggeredGridView = {0x7f010000, 0x7f010001};
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        public static final int StaggeredGridView_numColumns = 1;
    }
}
