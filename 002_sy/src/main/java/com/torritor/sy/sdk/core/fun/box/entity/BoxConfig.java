/*
 * Mutable box description used by BoxModule. The package path serves both as the installed-app
 * check and as the downloaded file name. An empty download URL stops the install path.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * 盒子信息：名称、包名、下载地址
 */
public class BoxConfig {

    private String boxName;
    private String packagePath;
    private String boxDownloadUrl;

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public String getBoxDownloadUrl() {
        return boxDownloadUrl;
    }

    public void setBoxDownloadUrl(String boxDownloadUrl) {
        this.boxDownloadUrl = boxDownloadUrl;
    }
}
