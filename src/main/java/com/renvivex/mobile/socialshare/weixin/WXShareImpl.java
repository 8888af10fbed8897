/*
 * Sends web page, mini program and image shares through the WX open SDK and passes the result on
 * to an IOnShareListener. The constructor creates the IWXAPI for the app id from
 * SocialShareModule. register must run before sharing, so that the id is registered and a
 * ResponseReceiver listens for ACTION_SHARE_RESPONSE. Results arrive only as such a broadcast,
 * carrying a Response parcel under EXTRA_RESULT. Link and mini program shares first get a
 * thumbnail from the module's external bitmap loader, falling back to a resource image, and
 * sendReq then fits it under a size cap and sends the request.
 */
package com.renvivex.mobile.socialshare.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.renvivex.mobile.socialshare.IOnBitmapLoadCallback;
import com.renvivex.mobile.socialshare.IOnShareListener;
import com.renvivex.mobile.socialshare.R;
import com.renvivex.mobile.socialshare.SocialShareModule;
import com.renvivex.mobile.socialshare.platform.SharePlatform;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享接口类
 */
public class WXShareImpl {

    /**
     * 日志标签
     */
    private static final String TAG = "WXShareImpl";

    /**
     * 响应结果广播
     */
    public static final String ACTION_SHARE_RESPONSE = "action_wx_share_response";

    /**
     * 响应参数key
     */
    public static final String EXTRA_RESULT = "result";

    /**
     * 默认缩略图宽高， 单位像素
     */
    public static final int DEFAULT_SHARE_PICTURE_SIZE = 150;

    /**
     * 微信普通分享缩略图最大限制大小， 单位B
     */
    public static final int MAX_NORMAL_PICTURE_SIZE = 32 * 1024; //32kb

    /**
     * 微信小程序分享缩略图最大限制大小，单位B
     */
    public static final int MAX_MIN_PROGRAM_PICTURE_SIZE = 128 * 1024; //128kb

    /**
     * 微信核心接口类
     */
    private final IWXAPI api;

    /**
     * 广播接收器
     */
    private ResponseReceiver receiver;

    /**
     * 分享结果回调监听器
     */
    private IOnShareListener listener;

    /**
     * Context 引用
     */
    private Context context;


    /**
     * 构造器
     *
     * @param context 上下文
     */
    public WXShareImpl(Context context) {
        // The app id is read from the module at construction, and register registers the same id
        // again.
        api = WXAPIFactory.createWXAPI(context, SocialShareModule.getInstance().getWeiXinId());
        // Kept for registering the receiver and for drawing the default thumbnail. shareUrl and
        // shareToMinProgram take a separate Context only to decode their fallback resource.
        this.context = context;
    }

    /**
     * 微信注册
     *
     * @return 微信接口类引用
     */
    public WXShareImpl register() {
        try {
            api.registerApp(SocialShareModule.getInstance().getWeiXinId());
            receiver = new ResponseReceiver();
            IntentFilter intentFilter = new IntentFilter(ACTION_SHARE_RESPONSE);
            // From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it. Older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            context.unregisterReceiver(receiver);
            Log.e(TAG, TAG, e);
        }
        // The instance is returned even when registration failed, which allows chains such as new
        // WXShareImpl(ctx).register().shareUrl(...).
        return this;
    }

    /**
     * 取消微信注册
     */
    public void unregister() {
        // Called by users of this class and also by ResponseReceiver after the first result. A
        // second call makes unregisterReceiver throw, and the catch below logs and swallows that
        // exception.
        try {
            api.unregisterApp();
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(TAG, TAG, e);
        }
    }

    /**
     * 设置分享监听器
     *
     * @param listener 监听器对象
     */
    public void setListener(IOnShareListener listener) {
        // May stay null. The receiver and sendReq both check for null before reporting.
        this.listener = listener;
    }

    /**
     * 分享网页
     *
     * @param context         上下文， 用于获取默认资源图片
     * @param shareTo         分享类型
     * @param title           分享标题
     * @param description     分享描述
     * @param pageUrl         网页地址
     * @param defaultImgResId 网络图片加载失败后要设置的默认图片id
     * @param netUrl          缩略图网络地址
     * @return 微信分享接口类的引用
     */
    public WXShareImpl shareUrl(final Context context, final int shareTo,
                                final String title, final String description, final String pageUrl,
                                final int defaultImgResId, final String netUrl) {
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = pageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The message is built first and captured by the callback, so the request is sent whenever
        // the external loader calls back, possibly after this method has returned. If the loader
        // never calls back, nothing is sent.
        SocialShareModule.getInstance().getOnOuterBitmapLoadListener().onLoad(netUrl, new IOnBitmapLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFailed() {
                // On load failure the caller's resource is decoded instead. If decoding yields
                // null, setShareImage falls back to the module's default drawable.
                final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultImgResId);
                // false selects the 32 KB normal thumbnail cap.
                sendReq(bitmap, msg, shareTo, false);
            }

            @Override
            public void onLoadCompleted(Bitmap bitmap) {
                sendReq(bitmap, msg, shareTo, false);
            }
        });
        return this;
    }

    /**
     * Always sends to WXSceneSession, whatever the caller wants, with the larger 128 KB thumbnail
     * cap. Fields are read from shareModel, so it must be non-null.
     */
    public WXShareImpl shareToMinProgram(final Context context, final ShareMiniAppModel shareModel, final int defaultImgResId) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        final WXMediaMessage msg = new WXMediaMessage();
        miniProgramObj.webpageUrl = shareModel.getWebpageUrl();//低版本网页链接
        miniProgramObj.userName = shareModel.getUserName();// 小程序原始id
        miniProgramObj.path = shareModel.getPath();//小程序页面路径
        msg.mediaObject = miniProgramObj;
        msg.title = shareModel.getTitle(); // 小程序消息title
        msg.description = shareModel.getDescription(); // 小程序消息desc

        SocialShareModule.getInstance().getOnOuterBitmapLoadListener().onLoad(shareModel.getThumbUrl(), new IOnBitmapLoadCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFailed() {
                final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultImgResId);
                sendReq(bitmap, msg, SendMessageToWX.Req.WXSceneSession, true);
            }

            @Override
            public void onLoadCompleted(Bitmap bitmap) {
                sendReq(bitmap, msg, SendMessageToWX.Req.WXSceneSession, true);
            }
        });
        return this;
    }

    /**
     * Final step shared by the link and mini program shares. Any exception while building the
     * thumbnail or sending is reported to the listener as a WEIXIN failure with the exception
     * message, rather than thrown into the loader callback.
     */
    private void sendReq(Bitmap bitmap, WXMediaMessage msg, int shareTo, boolean isMiniProgram) {
        try {
            setShareImage(bitmap, msg, isMiniProgram);
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // The current time in milliseconds serves as the transaction id, so two requests in
            // the same millisecond get the same id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            // Only WXSceneSession is kept as given; any other shareTo value posts to
            // WXSceneTimeline.
            req.scene = shareTo == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(SharePlatform.WEIXIN, e.getMessage());
            }
        }
    }


    /**
     * Chooses the thumbnail in three cases. Null or recycled input gets the default drawable.
     * Input whose in-memory size is below the cap is attached as it is. Larger input is
     * JPEG-compressed at falling quality until it fits, and if it never fits, the default is used.
     */
    private void setShareImage(Bitmap bitmap, WXMediaMessage msg, boolean isMiniProgram) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                setDefaultThumbImage(msg);
                return;
            }
            int maxSize = isMiniProgram ? MAX_MIN_PROGRAM_PICTURE_SIZE : MAX_NORMAL_PICTURE_SIZE;
            // getByteCount measures uncompressed pixel memory, not encoded size. A 150x150
            // ARGB_8888 bitmap takes 150*150*4 = 90,000 bytes, which is over the normal cap of
            // 32,768 but under the mini program cap of 131,072.
            if (bitmap.getByteCount() < maxSize) {
                msg.setThumbImage(bitmap);
                return;
            }
            //大于要求图片大小
            Bitmap copy = Bitmap.createBitmap(bitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            // 质量压缩方法，把压缩后的数据存放到baos中
            copy.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            //循环判断压缩后图片是否达到要求的大小以内
            while (baos.toByteArray().length > maxSize && quality > 10) {
                // reset discards the previous attempt, so the length check sees only the latest
                // encoding.
                baos.reset();
                copy.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // Quality is lowered after each encoding. The first loop encodes at 100, 100, 90,
                // ..., 20 and stops with quality at 10. The second loop then tries 10, 8, 6 and 4
                // and stops with quality at 2. Either loop ends early once an encoding fits.
                quality -= 10;//每次都减少10
            }
            while (baos.toByteArray().length > maxSize && quality > 2) {
                baos.reset();
                copy.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 2;//每次都减少2
            }
            // If the last encoding tried still exceeds the cap, the default thumbnail is used
            // instead.
            if (baos.toByteArray().length > maxSize) {
                setDefaultThumbImage(msg);
            } else {
                // The compressed JPEG bytes go straight into thumbData instead of being passed as
                // a bitmap to setThumbImage.
                msg.thumbData = baos.toByteArray();
            }
        } catch (Exception e) {
            //压缩失败，使用默认bitmap
            setDefaultThumbImage(msg);
            Log.e(TAG, TAG, e);
        }
    }

    private void setDefaultThumbImage(WXMediaMessage msg) {
        if (msg != null) {
            // The default thumbnail is the module's share_module_default drawable drawn at 150x150
            // pixels.
            msg.setThumbImage(drawableToBitmap(context.getResources().getDrawable(R.drawable.share_module_default), DEFAULT_SHARE_PICTURE_SIZE, DEFAULT_SHARE_PICTURE_SIZE));
        }
    }

    /**
     * Works for any Drawable, not only bitmap-backed ones. It stretches the drawable to the given
     * bounds on a new ARGB_8888 canvas, so the aspect ratio is not kept.
     */
    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 分享图片
     *
     * @param bitmap  位图对象
     * @param shareTo 分享场景，直接作为 req.scene
     */
    public void sharePhoto(Bitmap bitmap, int shareTo) {
        // Sends the full bitmap as the content and also derives a thumbnail from it under the 32
        // KB cap. Unlike sendReq, exceptions reach the caller, shareTo is used without mapping,
        // and the listener gets no failure callback.
        final WXImageObject imageObj = new WXImageObject(bitmap);
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        setShareImage(bitmap, msg, false);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = shareTo;
        api.sendReq(req);
    }

    /**
     * 广播接收器
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The Response is read before unregistering. The receiver is removed on the first
            // broadcast even when it carries no result, so later results are not delivered until
            // register runs again.
            final Response result = intent.getParcelableExtra(EXTRA_RESULT);
            unregister();
            if (listener == null || result == null) {
                return;
            }
            // ERR_OK maps to onSuccess and ERR_USER_CANCEL to onCancel. Every other code becomes
            // onFail with a fixed message chosen by the switch below.
            if (result.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess(SharePlatform.WEIXIN);
            } else if (result.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel(SharePlatform.WEIXIN);
            } else {
                String reason;
                switch (result.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        reason = "发送被拒绝";
                        break;
                    case BaseResp.ErrCode.ERR_UNSUPPORT:
                        reason = "不支持错误";
                        break;
                    default:
                        reason = "发送返回";
                        break;
                }
                listener.onFail(SharePlatform.WEIXIN, reason);
            }
        }
    }

    /**
     * 微信分享回调对象
     */
    public static class Response extends BaseResp implements Parcelable {

        /**
         * Lets a Response travel as an Intent extra. createFromParcel hands the work to the
         * protected Parcel constructor.
         */
        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel source) {
                return new Response(source);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };
        /**
         * These fields hide the same-named fields inherited from BaseResp. The receiver reads
         * errCode through the Response type, so it sees this copy, which the constructors fill.
         */
        public int errCode;
        public String errStr;
        public String transaction;
        public String openId;
        private int type;
        private boolean checkResult;

        /**
         * Copies a BaseResp, including the results of its getType and checkArgs calls, so the
         * overrides below can answer without the original object.
         */
        public Response(BaseResp resp) {
            this.errCode = resp.errCode;
            this.errStr = resp.errStr;
            this.transaction = resp.transaction;
            this.openId = resp.openId;
            type = resp.getType();
            checkResult = resp.checkArgs();
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public boolean checkArgs() {
            return checkResult;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in Response(Parcel): an int, three
            // strings, an int, then the boolean as one byte (1 for true, 0 for false).
            dest.writeInt(this.errCode);
            dest.writeString(this.errStr);
            dest.writeString(this.transaction);
            dest.writeString(this.openId);
            dest.writeInt(this.type);
            dest.writeByte(this.checkResult ? (byte) 1 : (byte) 0);
        }

        protected Response(Parcel in) {
            this.errCode = in.readInt();
            this.errStr = in.readString();
            this.transaction = in.readString();
            this.openId = in.readString();
            this.type = in.readInt();
            // Any non-zero byte reads back as true.
            this.checkResult = in.readByte() != 0;
        }
    }
}
