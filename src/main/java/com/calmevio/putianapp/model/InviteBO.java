/*
 * Holds an invite code, share text and an is_invite flag as public fields.
 */
package com.calmevio.putianapp.model;

/**
 * 邀请好友
 */
public class InviteBO extends BaseBO {
    private static final long serialVersionUID = -3152211826247208673L;

    public String invite_code;

    public String shareText;

    public int is_invite;

}
