/*
 * Holds a set of integer ids, one per private field, which callers fill through setters and read
 * back through getters; the names point to layouts, buttons, text views, images, icons and logos
 * of a player and its ad screens. Each setter except setLayout_mid writes only while the instance
 * flag canset is true. lock clears that flag, and nothing sets it again, so the order the code
 * expects is: construct, call setters, call lock, then only read. Every id field starts at 0, so a
 * getter returns 0 for any id left unset when lock ran. The three public static fields sit outside
 * this scheme and are shared by every instance.
 */
package com.youku.cloud.player;

import android.content.Context;

public class YoukuPlayerResId {

    /**
     * These three are class-wide and public, so any code can reassign them at any time. Neither
     * canset nor lock guards them, and a change is seen at once through every instance.
     */
    public static int title_margin_left_noback_dp = 15;
    public static int title_margin_left_hasback_dp = 0;
    public static int title_fontsize_sp = 0;
    /**
     * Read and written only through getLayout_mid and setLayout_mid at the end of the class; like
     * the other ids it starts at 0.
     */
    private int layout_mid;

    /**
     * One-way switch: after this call every guarded setter below returns without writing. No
     * method sets canset back to true, so the lock lasts for the life of the instance.
     */
    public void lock(Context activity) {
        this.canset = false;
    }

    /**
     * Field initializers run during construction, before any method can be called, so declaring
     * this after lock changes nothing; a fresh instance always accepts writes.
     */
    private boolean canset = true;

    /**
     * Returns the stored id, or 0 if setLayout_ad was never called before lock.
     */
    public int getLayout_ad() {
        return layout_ad;
    }

    /**
     * The write happens only while canset is true, so a call after lock leaves the old value in
     * place; no exception or return value shows that it was dropped. Example: set 5, lock, set 9,
     * and the getter still returns 5. Every setter down to setIcon_fullscreen follows this same
     * pattern.
     */
    public void setLayout_ad(int layout_ad) {
        if(this.canset){
            this.layout_ad = layout_ad;
        }
    }

    public int getLayout_ad_pre() {
        return layout_ad_pre;
    }

    public void setLayout_ad_pre(int layout_ad_pre) {
        if(this.canset){
            this.layout_ad_pre = layout_ad_pre;
        }
    }

    public int getLayout_ad_pause() {
        return layout_ad_pause;
    }

    /**
     * Before lock, repeated calls simply overwrite each other, so the last write before lock wins;
     * each setter touches only its own field.
     */
    public void setLayout_ad_pause(int layout_ad_pause) {
        if(this.canset){
            this.layout_ad_pause = layout_ad_pause;
        }
    }

    public int getLayout_ad_sec() {
        return layout_ad_sec;
    }

    public void setLayout_ad_sec(int layout_ad_sec) {
        if(this.canset){
            this.layout_ad_sec = layout_ad_sec;
        }
    }

    public int getLayout_ad_more() {
        return layout_ad_more;
    }

    public void setLayout_ad_more(int layout_ad_more) {
        if(this.canset){
            this.layout_ad_more = layout_ad_more;
        }
    }

    public int getBtn_ad_back() {
        return btn_ad_back;
    }

    public void setBtn_ad_back(int btn_ad_back) {
        if(this.canset){
            this.btn_ad_back = btn_ad_back;
        }
    }

    public int getBtn_ad_audio_vol() {
        return btn_ad_audio_vol;
    }

    public void setBtn_ad_audio_vol(int btn_ad_audio_vol) {
        if(this.canset){
            this.btn_ad_audio_vol = btn_ad_audio_vol;
        }
    }

    public int getBtn_ad_fullscreen() {
        return btn_ad_fullscreen;
    }

    public void setBtn_ad_fullscreen(int btn_ad_fullscreen) {
        if(this.canset){
            this.btn_ad_fullscreen = btn_ad_fullscreen;
        }
    }

    public int getImg_ad_pause() {
        return img_ad_pause;
    }

    public void setImg_ad_pause(int img_ad_pause) {
        if(this.canset){
            this.img_ad_pause = img_ad_pause;
        }
    }

    public int getTxt_ad_pause_hint() {
        return txt_ad_pause_hint;
    }

    public void setTxt_ad_pause_hint(int txt_ad_pause_hint) {
        if(this.canset){
            this.txt_ad_pause_hint = txt_ad_pause_hint;
        }
    }

    public int getBtn_ad_pause_close() {
        return btn_ad_pause_close;
    }

    public void setBtn_ad_pause_close(int btn_ad_pause_close) {
        if(this.canset){
            this.btn_ad_pause_close = btn_ad_pause_close;
        }
    }

    public int getTxt_ad_sec() {
        return txt_ad_sec;
    }

    public void setTxt_ad_sec(int txt_ad_sec) {
        if(this.canset){
            this.txt_ad_sec = txt_ad_sec;
        }
    }

    /**
     * Getters never check canset, so reads work the same before and after lock.
     */
    public int getLayout_player() {
        return layout_player;
    }

    public void setLayout_player(int layout_player) {
        if(this.canset){
            this.layout_player = layout_player;
        }
    }

    public int getLayout_player_head() {
        return layout_player_head;
    }

    public void setLayout_player_head(int layout_player_head) {
        if(this.canset){
            this.layout_player_head = layout_player_head;
        }
    }

    public int getLayout_loading_head() {
        return layout_loading_head;
    }

    public void setLayout_loading_head(int layout_loading_head) {
        if(this.canset){
            this.layout_loading_head = layout_loading_head;
        }
    }

    public int getLayout_player_loading() {
        return layout_player_loading;
    }

    public void setLayout_player_loading(int layout_player_loading) {
        if(this.canset){
            this.layout_player_loading = layout_player_loading;
        }
    }

    public int getLayout_player_foot() {
        return layout_player_foot;
    }

    public void setLayout_player_foot(int layout_player_foot) {
        if(this.canset){
            this.layout_player_foot = layout_player_foot;
        }
    }

    public int getBtn_player_back() {
        return btn_player_back;
    }

    public void setBtn_player_back(int btn_player_back) {
        if(this.canset){
            this.btn_player_back = btn_player_back;
        }
    }

    public int getBtn_player_back2() {
        return btn_player_back2;
    }

    public void setBtn_player_back2(int btn_player_back2) {
        if(this.canset){
            this.btn_player_back2 = btn_player_back2;
        }
    }

    public int getBtn_player_play() {
        return btn_player_play;
    }

    public void setBtn_player_play(int btn_player_play) {
        if(this.canset){
            this.btn_player_play = btn_player_play;
        }
    }

    public int getBtn_player_fullscreen() {
        return btn_player_fullscreen;
    }

    public void setBtn_player_fullscreen(int btn_player_fullscreen) {
        if(this.canset){
            this.btn_player_fullscreen = btn_player_fullscreen;
        }
    }

    public int getTxt_player_title() {
        return txt_player_title;
    }

    public void setTxt_player_title(int txt_player_title) {
        if(this.canset){
            this.txt_player_title = txt_player_title;
        }
    }

    public int getTxt_player_vq() {
        return txt_player_vq;
    }

    public void setTxt_player_vq(int txt_player_vq) {
        if(this.canset){
            this.txt_player_vq = txt_player_vq;
        }
    }

    public int getBtn_player_replay() {
        return btn_player_replay;
    }

    public void setBtn_player_replay(int btn_player_replay) {
        if(this.canset){
            this.btn_player_replay = btn_player_replay;
        }
    }

    public int getTxt_player_ctime() {
        return txt_player_ctime;
    }

    public void setTxt_player_ctime(int txt_player_ctime) {
        if(this.canset){
            this.txt_player_ctime = txt_player_ctime;
        }
    }

    public int getTxt_player_ttime() {
        return txt_player_ttime;
    }

    public void setTxt_player_ttime(int txt_player_ttime) {
        if(this.canset){
            this.txt_player_ttime = txt_player_ttime;
        }
    }

    public int getImg_player_headlogo() {
        return img_player_headlogo;
    }

    /**
     * Declared final, so a subclass can override any other accessor here but not this one. Its
     * body keeps the same canset guard.
     */
    public final void setImg_player_headlogo(int img_player_headlogo) {
        if(this.canset){
            this.img_player_headlogo = img_player_headlogo;
        }
    }

    public int getSb_player_progress() {
        return sb_player_progress;
    }

    public void setSb_player_progress(int sb_player_progress) {
        if(this.canset){
            this.sb_player_progress = sb_player_progress;
        }
    }

    public int getImg_player_watermaker() {
        return img_player_watermaker;
    }

    public void setImg_player_watermaker(int img_player_watermaker) {
        if(this.canset){
            this.img_player_watermaker = img_player_watermaker;
        }
    }

    public int getBar_loading_youku() {
        return bar_loading_youku;
    }

    public void setBar_loading_youku(int bar_loading_youku) {
        if(this.canset){
            this.bar_loading_youku = bar_loading_youku;
        }
    }

    public int getBar_loading_normal() {
        return bar_loading_normal;
    }

    public void setBar_loading_normal(int bar_loading_normal) {
        if(this.canset){
            this.bar_loading_normal = bar_loading_normal;
        }
    }

    public int getLayout_pop_vq() {
        return layout_pop_vq;
    }

    public void setLayout_pop_vq(int layout_pop_vq) {
        if(this.canset){
            this.layout_pop_vq = layout_pop_vq;
        }
    }

    /**
     * vq0, vq1 and vq2 are three independent fields; setting one leaves the other two unchanged,
     * and each obeys the same lock rule.
     */
    public int getVq0() {
        return vq0;
    }

    public void setVq0(int vq0) {
        if(this.canset){
            this.vq0 = vq0;
        }
    }

    public int getVq1() {
        return vq1;
    }

    public void setVq1(int vq1) {
        if(this.canset){
            this.vq1 = vq1;
        }
    }

    public int getVq2() {
        return vq2;
    }

    public void setVq2(int vq2) {
        if(this.canset){
            this.vq2 = vq2;
        }
    }



    /**
     * Stored and returned like any other id; nothing in this class reads it, looks it up or checks
     * it.
     */
    public int getNonedrawable() {
        return nonedrawable;
    }

    public void setNonedrawable(int nonedrawable) {
        if(this.canset){
            this.nonedrawable = nonedrawable;
        }
    }

    /**
     * The ad volume pair, like the play, pause and screen icon pairs below, is two separate
     * fields; this class never chooses between them, it only stores and returns both.
     */
    public int getAd_icon_volume_off() {
        return ad_icon_volume_off;
    }

    public void setAd_icon_volume_off(int ad_icon_volume_off) {
        if(this.canset){
            this.ad_icon_volume_off = ad_icon_volume_off;
        }
    }

    public int getAd_icon_volume() {
        return ad_icon_volume;
    }

    public void setAd_icon_volume(int ad_icon_volume) {
        if(this.canset){
            this.ad_icon_volume = ad_icon_volume;
        }
    }

    public int getIcon_pause_noband() {
        return icon_pause_noband;
    }

    public void setIcon_pause_noband(int icon_pause_noband) {
        if(this.canset){
            this.icon_pause_noband = icon_pause_noband;
        }
    }

    public int getIcon_pause() {
        return icon_pause;
    }

    public void setIcon_pause(int icon_pause) {
        if(this.canset){
            this.icon_pause = icon_pause;
        }
    }

    public int getIcon_play_noband() {
        return icon_play_noband;
    }

    public void setIcon_play_noband(int icon_play_noband) {
        if(this.canset){
            this.icon_play_noband = icon_play_noband;
        }
    }

    public int getIcon_play() {
        return icon_play;
    }

    public void setIcon_play(int icon_play) {
        if(this.canset){
            this.icon_play = icon_play;
        }
    }

    /**
     * The four logo ids are set and read independently; a caller that wants one of them must ask
     * for it by its own getter.
     */
    public int getVertical_logo() {
        return vertical_logo;
    }

    public void setVertical_logo(int vertical_logo) {
        if(this.canset){
            this.vertical_logo = vertical_logo;
        }
    }

    public int getPlayer_logo_youku() {
        return player_logo_youku;
    }

    public void setPlayer_logo_youku(int player_logo_youku) {
        if(this.canset){
            this.player_logo_youku = player_logo_youku;
        }
    }

    public int getVertical_logo_tudou() {
        return vertical_logo_tudou;
    }

    public void setVertical_logo_tudou(int vertical_logo_tudou) {
        if(this.canset){
            this.vertical_logo_tudou = vertical_logo_tudou;
        }
    }

    public int getPlayer_logo_tudou() {
        return player_logo_tudou;
    }

    public void setPlayer_logo_tudou(int player_logo_tudou) {
        if(this.canset){
            this.player_logo_tudou = player_logo_tudou;
        }
    }

    public int getIcon_smallscreen() {
        return icon_smallscreen;
    }

    public void setIcon_smallscreen(int icon_smallscreen) {
        if(this.canset){
            this.icon_smallscreen = icon_smallscreen;
        }
    }

    public int getIcon_fullscreen() {
        return icon_fullscreen;
    }

    public void setIcon_fullscreen(int icon_fullscreen) {
        if(this.canset){
            this.icon_fullscreen = icon_fullscreen;
        }
    }

    /**
     * Backing fields for the guarded accessors above. Each is written only by its own setter and
     * only before lock, and holds 0 until then.
     */
    private int layout_ad;
    private int layout_ad_pre;
    private int layout_ad_pause;
    private int layout_ad_sec;
    private int layout_ad_more;
    private int btn_ad_back;
    private int btn_ad_audio_vol;
    private int btn_ad_fullscreen;
    private int img_ad_pause;
    private int btn_ad_pause_close;
    private int txt_ad_sec;
    private int txt_ad_pause_hint;
    private int layout_player;
    private int layout_player_head;
    private int layout_loading_head;
    private int layout_player_loading;
    private int layout_player_foot;
    private int btn_player_back;
    private int btn_player_back2;
    private int btn_player_play;
    private int btn_player_fullscreen;
    private int txt_player_title;
    private int txt_player_vq;
    private int btn_player_replay;
    private int txt_player_ctime;
    private int txt_player_ttime;
    private int img_player_headlogo;
    private int sb_player_progress;
    private int img_player_watermaker;
    private int bar_loading_youku;
    private int bar_loading_normal;
    private int layout_pop_vq;
    private int vq0;
    private int vq1;
    private int vq2;

    /**
     * Declared apart from the block above but handled the same way: default 0, guarded setter,
     * plain getter.
     */
    private int ad_icon_volume;
    private int ad_icon_volume_off;

    private int nonedrawable;

    /**
     * Only the paired setters write these; an icon left unset reads as 0 after lock.
     */
    private int icon_play;
    private int icon_play_noband;
    private int icon_pause;
    private int icon_pause_noband;
    private int icon_fullscreen;
    private int icon_smallscreen;



    /**
     * Declaration order here has no effect on the accessors, which reach each field by name.
     */
    private int vertical_logo;
    private int player_logo_youku;
    private int vertical_logo_tudou;
    private int player_logo_tudou;


	/**
	 * May return a value written after lock, since its setter has no canset check.
	 */
	public int getLayout_mid() {
		return layout_mid;
	}
	/**
	 * The only instance setter without the canset guard, so it writes both before and after lock;
	 * a caller relying on lock to freeze every id must not count on this one.
	 */
	public void setLayout_mid(int layout_mid) {
		this.layout_mid = layout_mid;
	}

}
