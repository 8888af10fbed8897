package com.renvivex.mobile.socialshare;

import android.graphics.Bitmap;

import com.renvivex.mobile.socialshare.weixin.ShareMiniAppModel;

/**
 * desc: 分享处理接口
 *
 * @hide
 */
public interface ISocialShareHandler {

    /**
     * 小程序分享
     *
     * @param shareModel 小程序分享模型
     */
    void shareCustomContentToMiniApp(ShareMiniAppModel shareModel);

    /**
     * 根据不同的平台分享
     *
     * @param shareModel 分享数据模型
     */
    void shareCustomContentByType(ShareDataModel shareModel);
    /**
     * 分享到微信
     *
     * @param title   标题
     * @param content 内容
     * @param url     url
     * @param resId   预览图
     * @param imgUrl  预览图 url
     */
    void shareUrlToWeiXinFriends(String title, String content, String url, int resId, String imgUrl);

    /**
     * 分享到朋友圈
     *
     * @param title   标题
     * @param content 内容
     * @param url     url
     * @param resId   预览图
     * @param imgUrl  预览图 url
     */
    void shareUrlToWeiXinMoment(String title, String content, String url, int resId, String imgUrl);

    /**
     * 分享到 QQ 好友
     *
     * @param title         标题
     * @param content       内容
     * @param url           url
     * @param localImageUrl 预览图
     * @param imgUrl        预览图 url
     */
    void shareUrlToQQ(String title, String content, String url, String localImageUrl, String imgUrl);

    /**
     * 分享到 QQ 空间
     *
     * @param title         标题
     * @param content       内容
     * @param url           url
     * @param localImageUrl 预览图
     * @param imgUrl        预览图 url
     */
    void shareUrlToQZone(String title, String content, String url, String localImageUrl, String imgUrl);

    /**
     * 分享图片到微信
     *
     * @param bitmap 图片 bitmap
     */
    void shareImageToWeiXinFriends(Bitmap bitmap);

    /**
     * 分享图片到微信朋友圈
     *
     * @param bitmap 图片 bitmap
     */
    void shareImageToWeiXinMoment(Bitmap bitmap);

    /**
     * 分享图片到 QQ 好友
     *
     * @param bitmapPath 图片本地地址
     */
    void shareImageToQQ(String bitmapPath);

    /**
     * 分享图片到 QQ 空间
     *
     * @param bitmapPath 图片本地地址
     */
    void shareImageToQZone(String bitmapPath);
}
