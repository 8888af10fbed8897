/*
 * A mutable, serializable bag of share parameters with plain getters and setters and no
 * validation. SocialShareImpl.shareCustomContentByType reads sharePlatform to pick a target. It
 * then passes title, content, url and imgUrl, plus shareWeixinImgResId for the two WeiXin
 * platforms or shareQQLocalImageUrl for QQ and QZone. The other fields are only stored here and
 * returned by their getters.
 */
package com.renvivex.mobile.socialshare;

import com.renvivex.mobile.socialshare.platform.SharePlatform;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ShareDataModel implements Serializable {
    /**
     * This is the common title; shareCustomContentByType sends it to every platform and does not
     * read friendTitle or momentTitle.
     */
    private String title;           //分享标题
    private String friendTitle;     //好友分享标题
    private String momentTitle;     //朋友圈分享标题
    private String content;         //分享内容
    private String friendContent;   //好友分享内容
    private String momentContent;   //朋友圈分享内容
    private String url;             //分享的url地址
    private String imgUrl;          //分享图片url
    private String callbackUrl;     //回调url
    /**
     * Boxed so it can be null when unset; nothing in this class interprets its values.
     */
    private Integer isSupportShare; //是否支持分享功能
    /**
     * The getter and setter hand over the same array reference, so later changes a caller makes to
     * the array show through the model.
     */
    private String[] appKeys;       //分享到哪些平台
    private String shareQQLocalImageUrl;  //自定义分享到qq好友和空间的本地图片路径
    /**
     * Boxed here, but SocialShareImpl passes it to an int parameter for WEIXIN and WEIXIN_MOMENT.
     * A null value therefore throws NullPointerException on unboxing, before any listener callback
     * fires.
     */
    private Integer shareWeixinImgResId; //自定义分享到微信好友和朋友圈的图片id
    private String extras;
    private String shareActivityTitle;
    /**
     * Selects the branch in shareCustomContentByType and must be non-null there, since a switch on
     * a null enum throws NullPointerException. Values other than WEIXIN, WEIXIN_MOMENT, QQ and
     * QZONE get onFail with "Not support platform".
     */
    private SharePlatform sharePlatform;
    /**
     * shareCustomContentByType does not read these per-platform URLs; it always sends url.
     */
    private String shareWeixinUrl;
    private String shareWeixinMomentUrl;
    private String shareQzoneUrl;
    private String shareQQUrl;
    private String shareContactUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFriendTitle() {
        return friendTitle;
    }

    public void setFriendTitle(String friendTitle) {
        this.friendTitle = friendTitle;
    }

    public String getMomentTitle() {
        return momentTitle;
    }

    public void setMomentTitle(String momentTitle) {
        this.momentTitle = momentTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFriendContent() {
        return friendContent;
    }

    public void setFriendContent(String friendContent) {
        this.friendContent = friendContent;
    }

    public String getMomentContent() {
        return momentContent;
    }

    public void setMomentContent(String momentContent) {
        this.momentContent = momentContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public Integer getIsSupportShare() {
        return isSupportShare;
    }

    public void setIsSupportShare(Integer isSupportShare) {
        this.isSupportShare = isSupportShare;
    }

    public String[] getAppKeys() {
        return appKeys;
    }

    public void setAppKeys(String[] appKeys) {
        this.appKeys = appKeys;
    }

    public String getShareQQLocalImageUrl() {
        return shareQQLocalImageUrl;
    }

    public void setShareQQLocalImageUrl(String shareQQLocalImageUrl) {
        this.shareQQLocalImageUrl = shareQQLocalImageUrl;
    }

    public Integer getShareWeixinImgResId() {
        return shareWeixinImgResId;
    }

    public void setShareWeixinImgResId(Integer shareWeixinImgResId) {
        this.shareWeixinImgResId = shareWeixinImgResId;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getShareActivityTitle() {
        return shareActivityTitle;
    }

    public void setShareActivityTitle(String shareActivityTitle) {
        this.shareActivityTitle = shareActivityTitle;
    }

    public SharePlatform getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(SharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public String getShareWeixinUrl() {
        return shareWeixinUrl;
    }

    public void setShareWeixinUrl(String shareWeixinUrl) {
        this.shareWeixinUrl = shareWeixinUrl;
    }

    public String getShareWeixinMomentUrl() {
        return shareWeixinMomentUrl;
    }

    public void setShareWeixinMomentUrl(String shareWeixinMomentUrl) {
        this.shareWeixinMomentUrl = shareWeixinMomentUrl;
    }

    public String getShareQzoneUrl() {
        return shareQzoneUrl;
    }

    public void setShareQzoneUrl(String shareQzoneUrl) {
        this.shareQzoneUrl = shareQzoneUrl;
    }

    public String getShareQQUrl() {
        return shareQQUrl;
    }

    public void setShareQQUrl(String shareQQUrl) {
        this.shareQQUrl = shareQQUrl;
    }

    public String getShareContactUrl() {
        return shareContactUrl;
    }

    public void setShareContactUrl(String shareContactUrl) {
        this.shareContactUrl = shareContactUrl;
    }
}
