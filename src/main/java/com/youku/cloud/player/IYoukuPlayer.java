package com.youku.cloud.player;

/**
 * The player view that the UI plugin (PlayerUIApk) provides; PlayerUiUtile.getYoukuPlayer loads it.
 */
public interface IYoukuPlayer {
}
