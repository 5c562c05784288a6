package com.youku.cloud.player.ui;

/**
 * ui resource class
 *
 */
public final class R {
	/**
	 * Color class
	 *
	 */
	public static final class color {
		public static final int black                     = 0x7f06002a;
		public static final int player_controller_background           = 0x7f0600af;
		public static final int transparent               = 0x7f0600f2;	
	}
	
	/**
	 * Id class
	 *
	 */
	public static final class id {
		public static final int bar_loading_normal           		= 0x7f0900cc;
		public static final int bar_loading_youku           		= 0x7f0900cd;
		public static final int btn_ad_audio_vol               	= 0x7f0900ec;
		public static final int btn_ad_back                     	= 0x7f0900ed;
		public static final int btn_ad_fullscreen               	= 0x7f0900ee;
		public static final int btn_ad_pause_close           	    = 0x7f0900ef;
		public static final int btn_player_back           			= 0x7f0900f9;
		public static final int btn_player_back2           			= 0x7f0900fa;
		public static final int btn_player_fullscreen           	= 0x7f0900fb;
		public static final int btn_player_play           			= 0x7f0900fc;
		public static final int btn_player_replay           		= 0x7f0900fd;
		public static final int img_ad_pause 					= 0x7f09032c;
		public static final int img_player_headlogo 				= 0x7f09032f;
		public static final int img_watermarker 				    = 0x7f090330;
		public static final int layout_ad_head 					= 0x7f09041d;
		public static final int layout_ad_more 				    = 0x7f09041e;
		public static final int layout_ad_pause 					= 0x7f09041f;
		public static final int layout_ad_pre 					= 0x7f090420;
		public static final int layout_ad_sec 					= 0x7f090421;
		public static final int layout_loading_head 				= 0x7f09043a;
		public static final int layout_player_foot 				= 0x7f09043f;
		public static final int layout_player_head 				= 0x7f090440;
		public static final int layout_player_loading 			= 0x7f090441;
		public static final int my_ad_bottom 					= 0x7f09050d;
		public static final int sb_player_progress           	= 0x7f090717;
		public static final int txt_ad_pause_hint           		= 0x7f090949;
		public static final int txt_ad_sec           			= 0x7f09094a;
		public static final int txt_player_ctime           		= 0x7f09094b;
		public static final int txt_player_title           		= 0x7f09094c;
		public static final int txt_player_ttime           		= 0x7f09094d;
		public static final int txt_player_vq           			= 0x7f09094e;
		public static final int vq0           					= 0x7f0909d5;
		public static final int vq1           					= 0x7f0909d6;
		public static final int vq2           					= 0x7f0909d7;
	}
	
	/**
	 * Dimen class
	 * 
	 */
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f07004b;
		public static final int activity_vertical_margin   = 0x7f07004c;
		public static final int back_btn_padding  		   = 0x7f07004d;
		public static final int player_head_height = 0x7f0700d1;
		public static final int seekbar_max_height    = 0x7f0700da;
		public static final int seekbar_min_height    = 0x7f0700db;
		public static final int text_size_a    = 0x7f0700ec;
		public static final int text_size_b    = 0x7f0700ed;
		public static final int text_size_c    = 0x7f0700ee;
		public static final int text_size_d    = 0x7f0700ef;
		public static final int text_size_e    = 0x7f0700f0;
		public static final int text_size_f    = 0x7f0700f1;
		public static final int text_size_g    = 0x7f0700f2;
		public static final int text_size_h    = 0x7f0700f3;
		public static final int text_size_i    = 0x7f0700f4;
		public static final int vq_height    = 0x7f070117;
		public static final int vq_width    = 0x7f070118;
		public static final int watermaker_height    = 0x7f070119;
		public static final int watermaker_width    = 0x7f07011a;
	}
	
	/**
	 * Drawable class
	 * 
	 */
	public static final class drawable {
		public static final int ic_launcher                      	= 0x7f080248;
		public static final int ycloud_ad_bg_back                      	= 0x7f08050c;
		public static final int ycloud_ad_bg_full                    = 0x7f08050d;
		public static final int ycloud_ad_close                    = 0x7f08050e;
		public static final int ycloud_ad_icon_arrow                    = 0x7f08050f;
		public static final int ycloud_ad_icon_fullscreen                    = 0x7f080510;
		public static final int ycloud_ad_icon_out                   = 0x7f080511;
		public static final int ycloud_ad_icon_volume                   = 0x7f080512;
		public static final int ycloud_ad_icon_volume_off                    = 0x7f080513;
		public static final int ycloud_full_icon_back                   = 0x7f080514;
		public static final int ycloud_icon_fullscreen                    = 0x7f080515;
		public static final int ycloud_icon_pause                    = 0x7f080516;
		public static final int ycloud_icon_pause_noband             = 0x7f080517;
		public static final int ycloud_icon_play                    = 0x7f080518;
		public static final int ycloud_icon_play_noband             = 0x7f080519;
		public static final int ycloud_icon_scrubbarslider          = 0x7f08051a;
		public static final int ycloud_icon_smallscreen            = 0x7f08051b;
		public static final int ycloud_loading                   = 0x7f08051c;
		public static final int ycloud_loading_normal            = 0x7f08051d;
		public static final int ycloud_nonedrawable                   = 0x7f08051e;
		public static final int ycloud_play_title_bkg                   = 0x7f08051f;
		public static final int ycloud_player_control_bg                   = 0x7f080520;
		public static final int ycloud_player_loading             = 0x7f080521;
		public static final int ycloud_player_loading_normal             = 0x7f080522;
		public static final int ycloud_player_logo_tudou             = 0x7f080523;
		public static final int ycloud_player_logo_youku              = 0x7f080524;
		public static final int ycloud_player_replay              = 0x7f080525;
		public static final int ycloud_plugin_ad_more_youku             = 0x7f080526;
		public static final int ycloud_popwinselector             = 0x7f080527;
		public static final int ycloud_quality_bkg            = 0x7f080528;
		public static final int ycloud_seekbar_bkg             = 0x7f080529;
		public static final int ycloud_seekbar_front_progress            = 0x7f08052a;
		public static final int ycloud_seekbar_second_progress    = 0x7f08052b;
		public static final int ycloud_vertical_icon_back            = 0x7f08052c;
		public static final int ycloud_vertical_logo              = 0x7f08052d;
		public static final int ycloud_vertical_logo_tudou              = 0x7f08052e;
		public static final int ycloud_vidqbg               = 0x7f08052f;
		public static final int ycloud_vidqtxt               = 0x7f080530;
		public static final int yp_progress_holo_light        = 0x7f080545;
		public static final int yp_progressbarstyle        = 0x7f080546;
		public static final int yp_progressthumbstyle        = 0x7f080547;
		public static final int yw_1222_0335_mwua               = 0x7f08054a;
	}
	
	/**
	 * String class
	 * 
	 */
	public static final class string {
		public static final int app_name                         = 0x7f0f001e;
	}
	
	/**
	 * Layout class
	 * 
	 */
	public static final class layout {
		public static final int ycloud_layout_ad                   = 0x7f0b0280;
		public static final int ycloud_layout_mid                  = 0x7f0b0281;
		public static final int ycloud_layout_player               = 0x7f0b0282;
		public static final int ycloud_vidqitem                    = 0x7f0b0283;
	}
}
