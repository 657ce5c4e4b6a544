package com.garvenor.statussaver.entity;

import java.io.Serializable;

/**
 * One media file shown in a grid or slideshow: its path, its date text, and whether it is an image
 * (false for a video or audio file). Serializable so a list of them can travel in a Bundle.
 */
public class StatusImage implements Serializable {

    private String path;

    private String date;

    private boolean imageFlag;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getImageFlag() {
        return imageFlag;
    }

    public void setImageFlag(boolean imageFlag) {
        this.imageFlag = imageFlag;
    }
}
