package androidx.recyclerview;

public final class R {
	public static final class attr {
		public static int fastScrollEnabled 			 = 0x7F0301B9;
		public static int fastScrollHorizontalThumbDrawable = 0x7F0301BA;
		public static int fastScrollHorizontalTrackDrawable = 0x7F0301BB;
		public static int fastScrollVerticalThumbDrawable 	= 0x7F0301BC;
		public static int fastScrollVerticalTrackDrawable 	= 0x7F0301BD;
		public static int layoutManager 		= 0x7F03024D; 
		public static int recyclerViewStyle 	= 0x7F03035D; 
		public static int reverseLayout 		= 0x7F030363;
		public static int spanCount 			= 0x7F030399;
		public static int stackFromEnd 			= 0x7F03039F;
		private attr() {}
	}

	public static final class dimen {
		public static int fastscroll_default_thickness 		 = 0x7F060090;
		public static int fastscroll_margin 				 = 0x7F060091;
		public static int fastscroll_minimum_range 			 = 0x7F060092;
		public static int item_touch_helper_max_drag_scroll_per_frame = 0x7F06009A;
		public static int item_touch_helper_swipe_escape_max_velocity = 0x7F06009B;
		public static int item_touch_helper_swipe_escape_velocity 	  = 0x7F06009C;
		private dimen() {}
	}

	public static final class id {
		public static int item_touch_helper_previous_elevation = 0x7F08013C;
		private id() {}
	}

	public static final class styleable {
		public static int[] RecyclerView = { 
				0x010100C4,
				0x010100EB,
				0x010100F1,
				0x7F0301B9,
				0x7F0301BA,
				0x7F0301BB,
				0x7F0301BC,
				0x7F0301BD,
				0x7F03024D,
				0x7F030363,
				0x7F030399,
				0x7F03039F,
		};
		public static int RecyclerView_android_orientation 		 = 0;
		public static int RecyclerView_android_clipToPadding 	 = 1;
		public static int RecyclerView_android_descendantFocusability = 2;
		public static int RecyclerView_fastScrollEnabled 				= 3;
		public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
		public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
		public static int RecyclerView_fastScrollVerticalThumbDrawable   = 6;
		public static int RecyclerView_fastScrollVerticalTrackDrawable   = 7;
		public static int RecyclerView_layoutManager 	  = 8;
		public static int RecyclerView_reverseLayout 	  = 9;
		public static int RecyclerView_spanCount 	  	  = 10;
		public static int RecyclerView_stackFromEnd       = 11;

		private styleable() {}
	}

	private R() {}
}
