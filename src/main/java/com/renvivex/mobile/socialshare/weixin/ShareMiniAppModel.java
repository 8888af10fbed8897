/*
 * Holds the fields of a WeChat mini-program share. It has only getters and an empty constructor,
 * so its values come from JSON binding that writes the fields directly, and any absent key reads
 * as null.
 */
package com.renvivex.mobile.socialshare.weixin;

/**
 * 微信小程序分享数据，由 H5 的 JSON 解析而来
 */
public class ShareMiniAppModel {
    private String webpageUrl;
    private String userName;
    private String path;
    private String title;
    private String description;
    private String thumbUrl;

    public ShareMiniAppModel() {
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
