package com.garvenor.statussaver.entity;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the app lists show it: name, package name and icon.
 */
public class AppEntity {

    private String appName;

    private String pkgName;

    private Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
