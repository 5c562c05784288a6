package com.youku.cloud.module;

/**
 * Data that the client fetches itself for on-demand playback (see IPlayerCustomCallback.onSuccess).
 */
public class CustomInfo {
}
