/*
 * Serializable read-only live record: id, integer status, cover, title, content, play URL, chat
 * room, looks count as text and a category.
 */
package com.selnotec.bean;

import java.io.Serializable;

/**
 * description：直播信息
 */

public class LiveBean implements Serializable{

	private String id;
    private int status;
    private String cover;
    private String title;
    private String content;
    private String playUrl;
    private String chatRoom;
    /**
     * Looks is text, not a number, so any count math must parse it.
     */
    private String looks;
    
    public String getChatRoom() {
		return chatRoom;
	}

	/**
	 * Declared after a getter but still an ordinary field; like the others it has no setter.
	 */
	private CategoryLive category;

    public CategoryLive getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPlayUrl() {
        return playUrl;
    }
    
	public String getLooks() {
		return looks;
	}
}
