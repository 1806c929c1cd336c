/*
 * Serializable read-only member profile: id, nickname, head photo, integer level and sign text,
 * with no setters.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * 会员
 */
public class Member implements Serializable{

    private String id;
    private String nickname;
    private String headphoto;
    private int level;
    private String sign;

    public String getSign() {
        return sign;
    }

    public int getLevel() {
        return level;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadphoto() {
        return headphoto;
    }
}
