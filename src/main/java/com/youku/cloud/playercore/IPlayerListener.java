/*
 * Receives player events: preparation, real video start, loading and buffer percent, position and
 * count ticks, seek completion, ad and mid-roll ad phases, quality changes, connect and 302
 * delays, hardware decode faults, errors and timeouts. MediaPlayerProxy passes an implementation
 * straight to its wrapped player.
 */
package com.youku.cloud.playercore;

public interface IPlayerListener {
    void OnPrepared();
    void onRealVideoStart();
    void onNotifyChangeVideoQuality();
    void OnHwDecodeError();
    void onVideoIndexUpdate(int prevIndex, int nextIndex);
    void onVideoSizeChanged(int width, int height);
    void onSpeedUpdate(int speed);
    void onLoadingMidADStart();
    void onStartLoading();
    void onEndLoading();
    void onBufferPercentUpdate(int percent);
    void onCountUpdate(int countSecond);
    void onCurrentPositionUpdate(int second);
    void onSeekComplete();
    /**
     * Only the ad hooks return boolean, so the listener can answer the player.
     */
    boolean onStartPlayMidAD(int type);
    boolean onEndPlayMidAD(int type);
    void onCompletion();
    boolean onStartPlayAD(int type);
    boolean onEndPlayAD(int type);
    void onQualityChangeSuccess();
    void onQualitySmoothChangeFail();
    void onDropVideoFrames();
    void onVideoConnectDelay(int second);
    void onAdConnectDelay(int second);
    void onVideo302Delay(int second);
    void onAd302Delay(int second);
    void onError(int arg1, int arg2);
    void onHwPlayError();
    void onTimeOut();
}
