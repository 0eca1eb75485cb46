/*
 * Holds fixed int identifiers, grouped by kind into three nested constant classes: Id, Layout and
 * Color.
 */
package com.torvizo.wkupdate.lib;

public final class Resources {

	public static final class Id {
		/**
		 * These are compile-time constants, so the compiler inlines them into the code that uses
		 * them. Changing a value here means recompiling that code.
		 */
		public static final int line=0x7f0d0028; // 横线
		public static final int update_title=0x7f0d0069;//标题
		public static final int update_progress=0x7f0d006b;//进度条
		public static final int button_layout=0x7f0d006c;
		/**
		 * Refer to no and yes by name: their numeric order is the reverse of their order in this
		 * list.
		 */
		public static final int no=0x7f0d006e;
		public static final int yes=0x7f0d006d;
		public static final int tv_update_text=0x7f0d006a;
	}

	public static final class Layout {
		public static final int dialog_layout=0x7f03000f;
	}

	public static final class Color {
		public static final int button=0x7f090001; // 按钮背景
		public static final int button_focused=0x7f090002; // 按钮背景焦点
		public static final int button_pressed=0x7f090003; // 按钮背景按下
		public static final int progress_color=0x7f090029; // 进度条
		public static final int contentTextColor=0x7f09000f;
		public static final int line=0x7f090021; // 分隔线
		public static final int titleColor=0x7f090035; // 标题颜色
		public static final int update_text_selector=0x7f090041; // 按钮文字
	}
}
