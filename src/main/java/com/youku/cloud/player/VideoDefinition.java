package com.youku.cloud.player;

/**
 * Video definition asked for when adding a download (IDownLoadDelegate); the values come with the
 * UI plugin, which can't be had.
 */
public enum VideoDefinition {
}
