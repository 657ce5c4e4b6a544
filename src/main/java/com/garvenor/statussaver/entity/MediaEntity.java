package com.garvenor.statussaver.entity;

/**
 * Record of one recovered media file: its name, type, folder, the time it was recorded and the
 * file's own modify time. All are Strings and null until set.
 */
public class MediaEntity {

    private String mediaName;

    private String mediaType;

    private String mediaPath;

    private String time;

    private String modifyTime;

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
