/*
 * Carries a token and key pair for an on-demand video, on top of what BaseBO provides.
 */
package com.calmevio.putianapp.model;

/**
 * 类描述: 点播视频信息
 */
public class PostVideoBO extends BaseBO {

    public String token;
    public String key;

}
