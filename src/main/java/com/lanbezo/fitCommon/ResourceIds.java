/*
 * Holds fixed int resource identifiers grouped by kind into nested classes, which the player code
 * passes to getString, Toast.makeText and View.inflate. The values are hard-coded, so each must
 * equal the id the build assigns to the resource of the same name; adding or renaming resources
 * can change those ids and requires updating these constants by hand.
 */
package com.lanbezo.fitCommon;

public final class ResourceIds {
	public ResourceIds() {
	}

	/**
	 * String resource ids, used for toasts and disclaimer text.
	 */
	public static final class StringIds {
		public StringIds() {
		}

		public static final int action_settings = 2131427331;
		public static final int change_m3u8 = 2131427353;
		public static final int content = 2131427380;
		public static final int hasgonecarlor = 2131427394;
		public static final int hello_world = 2131427397;
		public static final int intetnet_disconnect_text = 2131427420;
		public static final int ka = 2131427424;
		public static final int local_play_error = 2131427429;
		public static final int new_version = 2131427438;
		public static final int noquit = 2131427440;
		public static final int player_buffering_text = 2131427452;
		public static final int player_network = 2131427457;
		public static final int player_quit_toast = 2131427462;
		public static final int player_settings_disclaimer = 2131427465;
		public static final int player_settings_disclaimer_iqiyi = 2131427466;
		public static final int player_settings_disclaimer_note = 2131427467;
		public static final int player_settings_disclaimer_tengxun = 2131427468;
		public static final int playlocalvideo = 2131427470;
		public static final int size = 2131427502;
		public static final int txt_get_url_error = 2131427578;
		public static final int txt_result_is_null = 2131427596;
		public static final int update_liangdian = 2131427616;
		public static final int version = 2131427620;
	}

	/**
	 * Layout resource ids; activity_newplayer is inflated as the player root view.
	 */
	public static final class LayoutIds {
		public LayoutIds() {
		}

		public static final int activity_newplayer = 2131296261;
		public static final int media_controller = 2131296283;
	}

	/**
	 * View ids within the player layouts.
	 */
	public static final class ViewIds {
		public ViewIds() {
		}

		public static final int disclaimer = 2131165231;
		public static final int mediacontroller_progress = 2131165264;
		public static final int name = 2131165270;
		public static final int surface_view = 2131165324;
		public static final int time = 2131165333;
		public static final int time_current = 2131165334;
		public static final int timeline = 2131165337;
	}
}
