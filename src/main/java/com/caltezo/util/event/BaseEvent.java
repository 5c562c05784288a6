/*
 * Immutable payload for EventBusHelper.post: all four fields are set once in the constructor and
 * only read afterwards. Subscribers tell events apart by getType, and fields that a type does not
 * use hold whatever the sender passed.
 */
package com.caltezo.util.event;

/**
 * EventBus 事件：type 区分事件种类；发布视频（type 1）时带标题、封面路径和视频路径。
 */
public class BaseEvent {
    private int type;
    private String content;
    private String thumbPath;
    private String videoPath;

    public BaseEvent(int type, String content, String thumbPath, String videoPath) {
        this.type = type;
        this.content = content;
        this.thumbPath = thumbPath;
        this.videoPath = videoPath;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
